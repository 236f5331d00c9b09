/*
 * Tests NoteView and ModifyView directly, built without an activity and sized by hand with layout.
 * NoteView saves under the app's files folder when storage is removed, and palette index 7 draws
 * red. ModifyView loads a PNG, draws over it and writes back to the same path. For both views,
 * clearing drops everything, so the saved pixel turns transparent rather than showing the loaded
 * image.
 */
package jp.co.ixterex.memo.android;

import static jp.co.ixterex.memo.android.Host.app;
import static jp.co.ixterex.memo.android.Host.decode;
import static jp.co.ixterex.memo.android.Host.stroke;
import static jp.co.ixterex.memo.android.Host.writeMemoPng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DrawingViewsTest {

	@Test
	public void noteViewDrawsInThePaletteColourSavesAPngAndClears() {
		// With external storage removed, saveToFile(0) must write under getFilesDir, as the next
		// asserts check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		NoteView note = new NoteView(app(), null);
		// No parent lays the view out, so its 200 by 200 size is given here before any touch.
		note.layout(0, 0, 200, 200);
		note.changeColor(7);
		stroke(note, 20, 180, 100);
		String name = note.saveToFile(0);
		assertEquals(app().getFilesDir(), new File(name).getParentFile());
		assertTrue(name.endsWith(".png"));
		// The stroke runs through (100, 100), so that pixel shows the pen colour of index 7.
		assertEquals(Color.RED, decode(name).getPixel(100, 100));

		note.clearDrawList();
		assertEquals(Color.TRANSPARENT, decode(note.saveToFile(0)).getPixel(100, 100));
	}

	@Test
	public void modifyViewStartsFromItsFileAndWritesTheStrokesBack() throws IOException {
		String path = writeMemoPng(app().getFilesDir(), "edit.png");
		ModifyView edit = new ModifyView(app(), null);
		// The file is set before layout; the failing-file test below shows its warning once layout
		// has run.
		edit.SetBitmapToEdit(path);
		edit.layout(0, 0, 320, 320);
		edit.changeColor(7);
		stroke(edit, 20, 300, 200);
		assertTrue(edit.saveToFile());

		Bitmap saved = decode(path);
		assertEquals(Color.BLUE, saved.getPixel(160, 20));
		assertEquals(Color.RED, saved.getPixel(160, 200));
		// (160, 100) lies between the blue band (rows 0 to 39) and the stroke at y 200, so it
		// keeps the file's white.
		assertEquals(Color.WHITE, saved.getPixel(160, 100));

		edit.clearDrawList();
		edit.saveToFile();
		// After clearing, even the loaded band is gone from the rewritten file.
		assertEquals(Color.TRANSPARENT, decode(path).getPixel(160, 20));
	}

	@Test
	public void modifyViewBuiltInCodeWarnsWhenItsFileCannotBeRead() {
		// Uses the one-argument constructor; the other tests use the two-argument form with a null
		// attribute set.
		ModifyView edit = new ModifyView(app());
		edit.SetBitmapToEdit(new File(app().getFilesDir(), "gone.png").getPath());
		edit.layout(0, 0, 320, 320);
		// The toast is checked after layout, once the view has had the path of a file that does
		// not exist.
		assertEquals(app().getString(R.string.alart_bitmap), ShadowToast.getTextOfLatestToast());
	}
}
