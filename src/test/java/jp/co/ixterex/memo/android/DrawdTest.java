/*
 * Drives Drawd, the drawing screen, through Robolectric. Each test opens it with a paper drawable
 * and the widget id, draws with Host.stroke, then taps set. It then checks the PNG decoded from
 * the memoName path, the memo_data row, the result code and any toast. Storage is marked mounted
 * before every test; the failure tests either unmount it or block the handMemoFree folder with a
 * plain file. The pen test also checks that the chosen pen colour outlives one Drawd and reaches
 * the next.
 */
package jp.co.ixterex.memo.android;

import static jp.co.ixterex.memo.android.Host.WIDGET_ID;
import static jp.co.ixterex.memo.android.Host.app;
import static jp.co.ixterex.memo.android.Host.assertNoMediaMountedBroadcast;
import static jp.co.ixterex.memo.android.Host.colourOf;
import static jp.co.ixterex.memo.android.Host.dao;
import static jp.co.ixterex.memo.android.Host.decode;
import static jp.co.ixterex.memo.android.Host.showFocused;
import static jp.co.ixterex.memo.android.Host.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import jp.co.ixterex.memo.android.database.DatabaseDao;

@RunWith(RobolectricTestRunner.class)
public class DrawdTest {

	@Before
	public void mountStorage() {
		// Every test starts with mounted storage; the unmounted test overrides this on its first
		// line, before Drawd opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * layoutId names the paper drawable and mWidgetId the widget the memo is stored for; these are
	 * the extras MyWidgetConfigure passes, as MyWidgetConfigureTest checks.
	 */
	private static ActivityController<Drawd> openDrawd(int layoutId) {
		Intent intent = new Intent(app(), Drawd.class).putExtra("layoutId", layoutId)
				.putExtra("mWidgetId", WIDGET_ID);
		return showFocused(Drawd.class, intent);
	}

	/**
	 * Taps set and reads the saved file path from the result intent's memoName extra; only the
	 * tests where the save succeeds call it.
	 */
	private static String save(Drawd drawd) {
		drawd.findViewById(R.id.btn_menu_set).performClick();
		return shadowOf(drawd).getResultIntent().getStringExtra("memoName");
	}

	/**
	 * Both pixels sit at x 160 inside a stroke drawn from 40 to 280 at height y. The second lies
	 * six rows below the stroke's centre line, so it is covered only by a pen wider than a thin
	 * line, such as the one picked with radio3.
	 */
	private static void assertStroke(Bitmap memo, int colour, int y) {
		assertEquals(colour, memo.getPixel(160, y));
		assertEquals(colour, memo.getPixel(160, y + 6));
	}

	@Test
	public void strokesTakeThePickedPenAndClearRemovesThemAndThePenIsKeptForTheNextMemo() {
		ActivityController<Drawd> controller = openDrawd(R.drawable.pink_light);
		Drawd drawd = controller.get();
		View page = drawd.findViewById(R.id.view_draw_note);
		drawd.findViewById(R.id.btn_menu_pen).performClick();
		// Robolectric keeps the latest shown dialog, which here is the pen settings dialog opened
		// by btn_menu_pen.
		AlertDialog pen = (AlertDialog) ShadowDialog.getLatestDialog();
		pen.findViewById(R.id.penconf_red).performClick();
		pen.findViewById(R.id.radio3).performClick();
		pen.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog delivers button clicks through a posted message, so idling the looper applies
		// the pen choice before any stroke is drawn.
		ShadowLooper.idleMainLooper();

		// The stroke at y 60 is cleared by btn_menu_reset, so at save time only the stroke at y
		// 200 remains, and pixel (160, 60) must show the pink paper.
		stroke(page, 40, 280, 60);
		drawd.findViewById(R.id.btn_menu_reset).performClick();
		stroke(page, 40, 280, 200);
		Bitmap memo = decode(save(drawd));
		int paper = colourOf(R.drawable.pink_light);
		assertEquals(paper, memo.getPixel(160, 60));
		assertStroke(memo, Color.RED, 200);
		// The first Drawd is destroyed before the second opens, so the red pen must survive the
		// activity, not just its view.
		controller.pause().stop().destroy();

		Drawd next = openDrawd(R.drawable.blue_light).get();
		// No pen is picked here, yet the stroke must come out red, and the untouched point at y
		// 200 must be the new blue paper.
		stroke(next.findViewById(R.id.view_draw_note), 40, 280, 100);
		memo = decode(save(next));
		assertStroke(memo, Color.RED, 100);
		assertEquals(colourOf(R.drawable.blue_light), memo.getPixel(160, 200));
	}

	@Test
	public void saveWritesThePngUnderHandMemoFreeAndTheMemoRow() {
		Drawd drawd = openDrawd(R.drawable.leaf_memo_light).get();
		// leaf_memo_light is a one-colour placeholder, so any pixel off the stroke equals its
		// colourOf value.
		stroke(drawd.findViewById(R.id.view_draw_note), 40, 280, 100);
		String memoName = save(drawd);

		assertEquals(Activity.RESULT_OK, shadowOf(drawd).getResultCode());
		// The file must sit directly in handMemoFree under external storage, not in a subfolder.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "handMemoFree"),
				new File(memoName).getParentFile());
		assertTrue(memoName.endsWith(".png"));
		Bitmap memo = decode(memoName);
		// No pen is picked in this test, and the stroke is expected black.
		assertEquals(Color.BLACK, memo.getPixel(160, 100));
		assertEquals(colourOf(R.drawable.leaf_memo_light), memo.getPixel(160, 200));

		DatabaseDao dao = dao();
		// The widget's row must hold the saved path, the layout id from the intent and the "NEW"
		// marker, which tells later readers that the id is in this build's numbering.
		assertEquals(memoName, dao.selectById(WIDGET_ID).getMemoPath());
		assertEquals(R.drawable.leaf_memo_light, dao.selectById(WIDGET_ID).getLayoutId());
		assertEquals("NEW", dao.selectById(WIDGET_ID).getIsNewVer());
		assertTrue(drawd.isFinishing());
		// The save asks the media scanner for exactly this path.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(memoName));
		assertNoMediaMountedBroadcast();
	}

	@Test
	public void saveWithoutMountedStorageShowsTheErrorAndCancels() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Drawd drawd = openDrawd(R.drawable.leaf_memo_light).get();
		drawd.findViewById(R.id.btn_menu_set).performClick();

		assertEquals(Activity.RESULT_CANCELED, shadowOf(drawd).getResultCode());
		assertEquals(drawd.getString(R.string.sdcard_error), ShadowToast.getTextOfLatestToast());
		DatabaseDao dao = dao();
		assertEquals(0, dao.selectAll().size());
	}

	@Test
	public void aFailedWriteShowsTheErrorAndCancelsWithoutARow() throws IOException {
		// A plain file named handMemoFree takes the folder's place, so storage is mounted yet no
		// PNG can be written under it; this must give the same toast and result as unmounted
		// storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "handMemoFree").createNewFile());
		Drawd drawd = openDrawd(R.drawable.leaf_memo_light).get();
		drawd.findViewById(R.id.btn_menu_set).performClick();

		assertEquals(Activity.RESULT_CANCELED, shadowOf(drawd).getResultCode());
		assertEquals(drawd.getString(R.string.sdcard_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, dao().selectAll().size());
	}

	@Test
	public void backCancelsWithoutARow() {
		Drawd drawd = openDrawd(R.drawable.leaf_memo_light).get();
		stroke(drawd.findViewById(R.id.view_draw_note), 40, 280, 100);
		// Back after a stroke still cancels: nothing drawn is kept unless set is tapped.
		drawd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertEquals(Activity.RESULT_CANCELED, shadowOf(drawd).getResultCode());
		assertTrue(drawd.isFinishing());
		DatabaseDao dao = dao();
		assertEquals(0, dao.selectAll().size());
	}

	@Test
	public void buyButtonShowsTheEnglishImageOutsideJapanAndOpensTheProPage() {
		// Sets the JVM default locale to the US before Drawd is created, so the screen is built
		// outside Japan.
		Locale.setDefault(Locale.US);
		Drawd drawd = openDrawd(R.drawable.leaf_memo_light).get();
		View buy = drawd.findViewById(R.id.imageButton1);
		// getCreatedFromResId tells which drawable resource the button's background was loaded
		// from.
		assertEquals(R.drawable.admob_en, shadowOf(buy.getBackground()).getCreatedFromResId());

		buy.performClick();
		Intent started = shadowOf(drawd).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.memo.pro",
				started.getDataString());
		// The tap must start exactly one activity.
		assertNull(shadowOf(drawd).getNextStartedActivity());
	}
}
