package jp.co.ixterex.memo.android;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

/** What Android and the launcher do for the app in the tests, and reading what it saved. */
final class Host {
	static final int WIDGET_ID = 42;

	private Host() {
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Binds a widget id to the app's widget provider, as the launcher does when one is added. */
	static AppWidgetManager bindWidget(int widgetId) {
		AppWidgetManager manager = AppWidgetManager.getInstance(app());
		shadowOf(manager).bindAppWidgetId(widgetId, new ComponentName(app(), OnUpgradeReceiver.class));
		return manager;
	}

	static View widgetView(int widgetId) {
		return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widgetId);
	}

	/** A finger drawn across the view at height y, from x1 to x2. */
	static void stroke(View view, int x1, int x2, int y) {
		touch(view, MotionEvent.ACTION_DOWN, x1, y);
		for (int x = x1; x <= x2; x += 20) {
			touch(view, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(view, MotionEvent.ACTION_MOVE, x2, y);
		touch(view, MotionEvent.ACTION_UP, x2, y);
	}

	private static void touch(View view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	static Bitmap decode(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** The colour of a drawable resource, as the placeholders are one colour each. */
	static int colourOf(int drawableId) {
		return BitmapFactory.decodeResource(app().getResources(), drawableId).getPixel(0, 0);
	}
}
