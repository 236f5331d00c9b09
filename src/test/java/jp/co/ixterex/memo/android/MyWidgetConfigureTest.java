/*
 * Tests MyWidgetConfigure, the screen started with the configure action and a widget id. Each
 * paper button starts Drawd for a result with a light paper and the id, while each wallpaper
 * button sets a wallpaper and shows a toast instead. When the drawing result comes back OK, the
 * screen puts the memo on the widget, returns OK with the id and finishes; a cancelled result
 * changes nothing. The full path is run by hand: the recorded Drawd intent is shown, drawn on and
 * saved, and its result is fed back.
 */
package jp.co.ixterex.memo.android;

import static jp.co.ixterex.memo.android.Host.WIDGET_ID;
import static jp.co.ixterex.memo.android.Host.app;
import static jp.co.ixterex.memo.android.Host.assertMemoOpensEditor;
import static jp.co.ixterex.memo.android.Host.assertNoMediaMountedBroadcast;
import static jp.co.ixterex.memo.android.Host.bindWidget;
import static jp.co.ixterex.memo.android.Host.showFocused;
import static jp.co.ixterex.memo.android.Host.stroke;
import static jp.co.ixterex.memo.android.Host.widgetView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyWidgetConfigureTest {

	private MyWidgetConfigure configure;

	@Before
	public void addWidget() {
		bindWidget(WIDGET_ID);
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID);
		// Every test starts from the configure screen for WIDGET_ID, which is already bound.
		configure = Robolectric.buildActivity(MyWidgetConfigure.class, intent).setup().get();
	}

	@Test
	public void eachPaperOpensDrawdWithItsLightPaperAndTheWidgetId() {
		// Pairs of button id and the light paper drawable that button must pass as layoutId.
		int[][] papers = { { R.id.conf_apple, R.drawable.applememo_light },
				{ R.id.conf_bear, R.drawable.bear_memo_light },
				{ R.id.conf_leaf, R.drawable.leaf_memo_light },
				{ R.id.conf_flour, R.drawable.flour_memo_light },
				{ R.id.conf_butterfly, R.drawable.butterfly_memo_light },
				{ R.id.conf_biscuit, R.drawable.biscuit_light },
				{ R.id.conf_pink, R.drawable.pink_light },
				{ R.id.conf_blue, R.drawable.blue_light } };
		for (int[] paper : papers) {
			configure.findViewById(paper[0]).performClick();
			// Each click's intent is popped at once, so the next pass reads its own.
			Intent started = shadowOf(configure).getNextStartedActivity();
			assertEquals(Drawd.class.getName(), started.getComponent().getClassName());
			assertEquals(paper[1], started.getIntExtra("layoutId", 0));
			assertEquals(WIDGET_ID, started.getIntExtra("mWidgetId", 0));
		}
	}

	@Test
	public void eachWallpaperButtonSetsItsWallpaperWithoutOpeningTheDrawingScreen() {
		int[][] walls = { { R.id.btn_wall_cafe, R.drawable.wall_cafe },
				{ R.id.btn_wall_flower, R.drawable.wall_flower },
				{ R.id.btn_wall_green, R.drawable.wall_green },
				{ R.id.btn_wall_pink, R.drawable.wall_pink },
				{ R.id.btn_wall_tree, R.drawable.wall_tree } };
		// hasResourceWallpaper on the manager tells whether the current wallpaper was set from the
		// given resource.
		WallpaperManager wallpaper = WallpaperManager.getInstance(app());
		for (int[] wall : walls) {
			// Reset so the toast checked is this click's, not one left by the previous button.
			ShadowToast.reset();
			configure.findViewById(wall[0]).performClick();
			assertTrue(wallpaper.hasResourceWallpaper(wall[1]));
			assertEquals(configure.getString(R.string.set_wall), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(configure).getNextStartedActivity());
		}
	}

	@Test
	public void aCancelledDrawingLeavesTheWidgetAloneAndTheScreenOpen() {
		configure.findViewById(R.id.conf_blue).performClick();
		Intent toDraw = shadowOf(configure).getNextStartedActivity();
		// receiveResult hands the cancelled result to the screen as if Drawd had finished.
		shadowOf(configure).receiveResult(toDraw, Activity.RESULT_CANCELED, null);

		// No view for the widget means nothing was pushed to it.
		assertNull(widgetView(WIDGET_ID));
		assertFalse(configure.isFinishing());
	}

	@Test
	public void savedMemoGoesOnTheWidgetWhoseTapOpensItsEditor() {
		// Mounted storage lets Drawd's save succeed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		configure.findViewById(R.id.conf_pink).performClick();
		// The same recorded intent both starts Drawd and identifies the request when the result is
		// delivered.
		ShadowActivity.IntentForResult toDraw = shadowOf(configure).getNextStartedActivityForResult();
		Drawd drawd = showFocused(Drawd.class, toDraw.intent).get();
		stroke(drawd.findViewById(R.id.view_draw_note), 40, 280, 100);
		drawd.findViewById(R.id.btn_menu_set).performClick();
		// Drawd's own result code and intent, which carries memoName, are passed back as its
		// finish would.
		shadowOf(configure).receiveResult(toDraw.intent, shadowOf(drawd).getResultCode(),
				shadowOf(drawd).getResultIntent());

		ImageView memo = assertMemoOpensEditor(WIDGET_ID);
		// The widget's bitmap is 160 wide, narrower than the saved memo, whose stroke reaches x
		// 280, so the memo is scaled before it is pushed.
		assertEquals(160, ((BitmapDrawable) memo.getDrawable()).getBitmap().getWidth());

		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		assertEquals(WIDGET_ID, shadowOf(configure).getResultIntent()
				.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(configure.isFinishing());
		assertNoMediaMountedBroadcast();
	}
}
