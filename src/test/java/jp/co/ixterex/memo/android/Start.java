/*
 * Makes no assertions. It builds MainActivity, advances the looper 3100 ms past the splash so the
 * notify dialog shows, and draws first the activity's decor view and then the dialog's into PNGs.
 * The paths are relative, so they resolve against the test run's working directory.
 */
package jp.co.ixterex.memo.android;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The launcher's part, with Robolectric as the host: starts MainActivity, lets the splash pass and
 * saves the screen and the notify dialog as target/main.png and target/dialog.png.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launch() throws IOException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The same 3100 ms wait as MainActivityTest; after it, the notify dialog is the latest
		// dialog.
		ShadowLooper.idleMainLooper(3100, MILLISECONDS);
		save(activity.getWindow().getDecorView(), "target/main.png");
		save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "target/dialog.png");
	}

	private static void save(View view, String path) throws IOException {
		// The bitmap takes the view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
