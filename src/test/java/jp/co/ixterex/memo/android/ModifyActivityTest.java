/*
 * Tests ModifyActivity, opened as a widget tap would open it, with only the widget id. It finds
 * that widget's memo row and shows the stored PNG on its paper. On set it writes the strokes back
 * to the same path and updates the widget. Before each test, widget 42 is bound and given a stored
 * memo on pink_light marked "NEW", so the table starts with one row. Further tests cover a missing
 * file, clearing, unmounted storage, a row without the marker and an invalid id.
 */
package jp.co.ixterex.memo.android;

import static jp.co.ixterex.memo.android.Host.WIDGET_ID;
import static jp.co.ixterex.memo.android.Host.app;
import static jp.co.ixterex.memo.android.Host.assertMemoOpensEditor;
import static jp.co.ixterex.memo.android.Host.assertNoMediaMountedBroadcast;
import static jp.co.ixterex.memo.android.Host.bindWidget;
import static jp.co.ixterex.memo.android.Host.colourOf;
import static jp.co.ixterex.memo.android.Host.dao;
import static jp.co.ixterex.memo.android.Host.decode;
import static jp.co.ixterex.memo.android.Host.showFocused;
import static jp.co.ixterex.memo.android.Host.storeMemo;
import static jp.co.ixterex.memo.android.Host.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ModifyActivityTest {

	/**
	 * Path of widget 42's PNG; every save in these tests writes back to it.
	 */
	private String memoPath;

	@Before
	public void storeTheWidgetsMemo() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		bindWidget(WIDGET_ID);
		// storeMemo writes a white 320 square PNG with a blue top band and inserts its row.
		memoPath = storeMemo(WIDGET_ID, R.drawable.pink_light, "NEW");
	}

	/** A tap on the widget: the host starts ModifyActivity with the widget's id. */
	private static ModifyActivity tapWidget(int widgetId) {
		Intent intent = new Intent(app(), ModifyActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return showFocused(ModifyActivity.class, intent).get();
	}

	@Test
	public void theStoredMemoIsDrawnOverSavedToItsFileAndPutBackOnTheWidget() {
		ModifyActivity modify = tapWidget(WIDGET_ID);
		View page = modify.findViewById(R.id.view_modify_note);
		// The view is drawn into a bitmap of its own size to see what it shows before any stroke;
		// blue at y 20 proves the stored file was loaded.
		Bitmap shown = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(shown));
		assertEquals(Color.BLUE, shown.getPixel(160, 20));

		stroke(page, 40, 280, 200);
		modify.findViewById(R.id.btn_menu_set).performClick();
		Bitmap saved = decode(memoPath);
		assertEquals(Color.BLUE, saved.getPixel(160, 20));
		assertEquals(Color.BLACK, saved.getPixel(160, 200));
		// y 100 lies between the band and the stroke, so it stays white.
		assertEquals(Color.WHITE, saved.getPixel(160, 100));

		assertMemoOpensEditor(WIDGET_ID);
		// Two rows after the save: set adds a row for the widget rather than changing the first,
		// and selectById returns a widget's last row, as DatabaseDaoTest shows.
		assertEquals(2, dao().selectAll().size());
		assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
		assertTrue(modify.isFinishing());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(memoPath));
		assertNoMediaMountedBroadcast();
	}

	@Test
	public void aMemoWhoseFileIsGoneOpensAndIsSavedAnew() {
		// The row stays, so the editor opens with a path that has no file behind it.
		assertTrue(new File(memoPath).delete());
		ModifyActivity modify = tapWidget(WIDGET_ID);
		stroke(modify.findViewById(R.id.view_modify_note), 40, 280, 200);
		modify.findViewById(R.id.btn_menu_set).performClick();

		// The save creates the file again at the stored path.
		assertEquals(Color.BLACK, decode(memoPath).getPixel(160, 200));
		assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
	}

	@Test
	public void clearThenSaveLeavesThePaper() {
		ModifyActivity modify = tapWidget(WIDGET_ID);
		stroke(modify.findViewById(R.id.view_modify_note), 40, 280, 200);
		// Reset drops the strokes and the loaded picture, so both the band at y 20 and the stroke
		// at y 200 turn to the paper colour.
		modify.findViewById(R.id.btn_menu_reset).performClick();
		modify.findViewById(R.id.btn_menu_set).performClick();

		Bitmap saved = decode(memoPath);
		int paper = colourOf(R.drawable.pink_light);
		assertEquals(paper, saved.getPixel(160, 20));
		assertEquals(paper, saved.getPixel(160, 200));
	}

	@Test
	public void saveWithoutMountedStorageShowsTheErrorAndCancels() {
		ModifyActivity modify = tapWidget(WIDGET_ID);
		// Storage is removed only after the editor has opened, so only the save meets it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		modify.findViewById(R.id.btn_menu_set).performClick();

		assertEquals(modify.getString(R.string.sdcard_error), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(modify).getResultCode());
		// Still just the one row from setup.
		assertEquals(1, dao().selectAll().size());
	}

	@Test
	public void anOlderMemoWithoutTheNewMarkerGetsTheLightPaperOfItsOldId() throws IOException {
		// The older version numbered the apple paper as this build numbers admob.
		bindWidget(43);
		// With newVer null, the stored id is read the old way and mapped to its light paper. This
		// is checked after reset, when only the paper remains.
		String path = storeMemo(43, R.drawable.admob, null);
		ModifyActivity modify = tapWidget(43);
		modify.findViewById(R.id.btn_menu_reset).performClick();
		modify.findViewById(R.id.btn_menu_set).performClick();
		assertEquals(colourOf(R.drawable.applememo_light), decode(path).getPixel(160, 20));
	}

	@Test
	public void withoutAValidWidgetIdTheEditorFinishes() {
		Intent intent = new Intent(app(), ModifyActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// Only create runs: the editor is already finishing after onCreate when the id is
		// INVALID_APPWIDGET_ID.
		assertTrue(Robolectric.buildActivity(ModifyActivity.class, intent).create().get().isFinishing());
	}
}
