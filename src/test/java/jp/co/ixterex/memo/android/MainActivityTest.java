/*
 * Checks MainActivity's launch timeline by advancing the main looper clock. The ad view is added
 * at once, the splash is still visible at 1900 ms, and by 3100 ms it is gone and the notify dialog
 * is up. launchAndWaitForDialog jumps straight past 3100 ms for tests that only need the dialog.
 * assertOpens pops the next started activity, so each call consumes one intent.
 */
package jp.co.ixterex.memo.android;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity launchAndWaitForDialog() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 3100 ms is past the point where the first test finds the splash gone and the dialog
		// shown.
		ShadowLooper.idleMainLooper(3100, MILLISECONDS);
		return activity;
	}

	private void assertOpens(MainActivity activity, String address) {
		// getNextStartedActivity removes the intent it returns, so two calls in a row see two
		// different starts.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(address, started.getDataString());
	}

	@Test
	public void launchShowsAdThenSplashThenNotifyDialogWhoseOkOpensTheStore() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout adLayout = activity.findViewById(R.id.LinearLayout1);
		// The AdView is the last child of LinearLayout1, after the about and logo buttons at
		// positions 0 and 1.
		assertTrue(adLayout.getChildAt(adLayout.getChildCount() - 1) instanceof AdView);
		View splash = activity.findViewById(R.id.linear1);

		// At 1900 ms the splash must still show, and no dialog may exist yet.
		ShadowLooper.idleMainLooper(1900, MILLISECONDS);
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertNull(ShadowDialog.getLatestDialog());

		ShadowLooper.idleMainLooper(1200, MILLISECONDS);
		assertEquals(View.GONE, splash.getVisibility());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.dialogtitle), shadowOf(dialog).getTitle());

		// NEGATIVE is the button that opens the store page; POSITIVE only closes, as the next test
		// checks.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog sends its button clicks through a posted message, so the looper must idle
		// before the started activity is read.
		ShadowLooper.idleMainLooper();
		assertOpens(activity,
				"https://play.google.com/store/apps/details?id=com.example.android.memoapp.free");
	}

	@Test
	public void notifyDialogNoClosesItWithoutOpeningAnything() {
		MainActivity activity = launchAndWaitForDialog();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aboutAndLogoButtonsOpenTheAboutPage() {
		MainActivity activity = launchAndWaitForDialog();
		LinearLayout buttons = activity.findViewById(R.id.LinearLayout1);
		buttons.getChildAt(0).performClick();
		assertOpens(activity, "http://memo-maker.example/about");
		// Both the first and the second child open the same about page.
		buttons.getChildAt(1).performClick();
		assertOpens(activity, "http://memo-maker.example/about");
	}
}
