/*
 * Checks the boot path. A BOOT_COMPLETED broadcast makes the app start MyBootService, and the
 * service, started here by hand, pushes each stored memo back to its bound widget. Three widgets
 * show the paper rule: the "NEW" row leaves layout_image without a drawable, while rows without
 * the marker get the light version of their paper.
 */
package jp.co.ixterex.memo.android;

import static jp.co.ixterex.memo.android.Host.app;
import static jp.co.ixterex.memo.android.Host.assertMemoOpensEditor;
import static jp.co.ixterex.memo.android.Host.bindWidget;
import static jp.co.ixterex.memo.android.Host.storeMemo;
import static jp.co.ixterex.memo.android.Host.widgetView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MyBootServiceTest {

	@Test
	public void bootPutsEveryStoredMemoBackOnItsWidget() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		bindWidget(42);
		bindWidget(43);
		bindWidget(44);
		storeMemo(42, R.drawable.pink_light, "NEW");
		storeMemo(43, R.drawable.applememo, null);
		storeMemo(44, R.drawable.bear_memo, null);

		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		// Robolectric records the started service but does not run it, so it is built from the
		// recorded intent; startCommand passes flags 0 and start id 1.
		Intent start = shadowOf(app()).getNextStartedService();
		assertEquals(MyBootService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(MyBootService.class, start).create().startCommand(0, 1);

		// Widgets 42 and 43 must each show a memo whose tap opens the editor; widget 44 is checked
		// only for its paper.
		assertMemoOpensEditor(42);
		assertMemoOpensEditor(43);
		assertNull(((ImageView) widgetView(42).findViewById(R.id.layout_image)).getDrawable());
		View oldPaper = widgetView(43).findViewById(R.id.layout_image);
		// applememo and bear_memo stored without the marker come back as their light drawables.
		assertEquals(R.drawable.applememo_light,
				shadowOf(((ImageView) oldPaper).getDrawable()).getCreatedFromResId());
		oldPaper = widgetView(44).findViewById(R.id.layout_image);
		assertEquals(R.drawable.bear_memo_light,
				shadowOf(((ImageView) oldPaper).getDrawable()).getCreatedFromResId());
	}
}
