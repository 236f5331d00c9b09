/*
 * Gathers the steps the Robolectric tests share. Some are what the system and launcher would do:
 * binding widget ids, starting and focusing activities, and sending touch strokes. Others are
 * fixtures (a 320 square PNG with a blue top band, memo_data rows) and readers for saved results.
 * A typical test binds a widget, stores a memo, starts a screen, strokes, then decodes the file or
 * opens the dao. Each dao() call opens a new helper on the same memo.db, so rows the app wrote are
 * visible through it.
 */
package jp.co.ixterex.memo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.ixterex.memo.android.database.DatabaseDao;
import jp.co.ixterex.memo.android.database.DatabaseOpenHelper;
import jp.co.ixterex.memo.android.database.MemoData;

/** What Android and the launcher do for the app in the tests, and reading what it saved. */
public final class Host {
	/**
	 * The widget id most tests use; ModifyActivityTest and MyBootServiceTest bind 43 and 44 beside
	 * it.
	 */
	static final int WIDGET_ID = 42;

	private Host() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Binds a widget id to the app's widget provider, as the launcher does when one is added. */
	static void bindWidget(int widgetId) {
		// OnUpgradeReceiver is the provider component the id is bound to.
		shadowOf(AppWidgetManager.getInstance(app()))
				.bindAppWidgetId(widgetId, new ComponentName(app(), OnUpgradeReceiver.class));
	}

	/** Starts an activity and gives its window focus, as Android does once it shows. */
	static <T extends Activity> ActivityController<T> showFocused(Class<T> type, Intent intent) {
		// setup runs create, start, postCreate, resume and visible; focus is then given, and
		// idling runs whatever those steps posted.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controller.windowFocusChanged(true);
		ShadowLooper.idleMainLooper();
		return controller;
	}

	static View widgetView(int widgetId) {
		// Returns the view built from the last RemoteViews pushed for that id, or null if none was
		// pushed, as the cancelled-drawing test relies on.
		return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widgetId);
	}

	/** The widget shows a memo, and a tap on it opens ModifyActivity for that widget. */
	static ImageView assertMemoOpensEditor(int widgetId) {
		ImageView memo = widgetView(widgetId).findViewById(R.id.memo_image);
		assertNotNull(memo.getDrawable());
		// Clicking fires the image's pending intent, which Robolectric records as the
		// application's next started activity.
		memo.performClick();
		Intent tapped = shadowOf(app()).getNextStartedActivity();
		assertEquals(ModifyActivity.class.getName(), tapped.getComponent().getClassName());
		// The default 0 differs from every id the tests bind, so a missing extra fails.
		assertEquals(widgetId, tapped.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		return memo;
	}

	/** A save asks for a media scan of its file, not the system-only media-mounted broadcast. */
	static void assertNoMediaMountedBroadcast() {
		// Covers every broadcast the app has sent so far in the test.
		for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
			assertNotEquals(Intent.ACTION_MEDIA_MOUNTED, sent.getAction());
		}
	}

	/** A finger drawn across the view at height y, from x1 to x2. */
	static void stroke(View view, int x1, int x2, int y) {
		touch(view, MotionEvent.ACTION_DOWN, x1, y);
		// Moves in 20 pixel steps from x1; for spans that are not a multiple of 20, such as 40 to
		// 290, the loop stops short (at 280), so the extra move at x2 reaches the end.
		for (int x = x1; x <= x2; x += 20) {
			touch(view, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(view, MotionEvent.ACTION_MOVE, x2, y);
		touch(view, MotionEvent.ACTION_UP, x2, y);
	}

	private static void touch(View view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and 0 is the meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	static Bitmap decode(String path) {
		// BitmapFactory returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(path);
	}

	public static MemoData memo(int widgetId, int layoutId, String path, String newVer) {
		MemoData data = new MemoData();
		data.setWidgetId(widgetId);
		data.setLayoutId(layoutId);
		data.setMemoPath(path);
		data.setNewVer(newVer);
		return data;
	}

	static DatabaseDao dao() {
		// getWritableDatabase runs onCreate on first use, so memo_data exists before any query.
		return new DatabaseDao(new DatabaseOpenHelper(app()).getWritableDatabase());
	}

	/** A white 320x320 PNG with a blue band along its top, as a file under the given folder. */
	static String writeMemoPng(File dir, String name) throws IOException {
		// mkdirs makes sure the folder exists; the blue band then fills rows 0 to 39 across the
		// full width.
		dir.mkdirs();
		Bitmap memo = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		memo.eraseColor(Color.WHITE);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(memo).drawRect(0, 0, 320, 40, blue);
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG at quality 100 is lossless, so decoded pixels match these colours exactly.
			memo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** A memo as Drawd's save leaves it: its PNG under handMemoFree/ and its memo_data row. */
	static String storeMemo(int widgetId, int layoutId, String newVer) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "handMemoFree");
		// The file is named after the widget id, for example 42.png, and the row stores its full
		// path.
		String path = writeMemoPng(dir, widgetId + ".png");
		dao().insert(memo(widgetId, layoutId, path, newVer));
		return path;
	}

	/** The colour of a drawable resource, as the placeholders are one colour each. */
	static int colourOf(int drawableId) {
		// The drawable is decoded to a bitmap only to read its top-left pixel.
		return BitmapFactory.decodeResource(app().getResources(), drawableId).getPixel(0, 0);
	}
}
