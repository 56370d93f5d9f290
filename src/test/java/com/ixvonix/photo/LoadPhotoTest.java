/*
 * Checks how the editor loads a picked photo. The photo must be fitted to the 320 x 470 test
 * screen, turned by its EXIF orientation, kept across a screen turn, and refused when the file is
 * not an image. The size and orientation tables run LoadPhotoFromUriTask directly and collect its
 * callback result. The other cases go through the launcher's pick into the editor.
 */
package com.ixvonix.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.ixvonix.photo.asynctask.LoadPhotoFromUriTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoadPhotoTest {

	/**
	 * Destroys the global ImageLoader so that the next test's launcher can initialise it again.
	 */
	@After
	public void tearDown() {
		Editor.reset();
	}

	@Test
	public void theEditorShowsThePhotoUprightAndFitted() throws Exception {
		// The screen here is 320 x 470.
		EffectActivity landscape = Editor.open(Editor.jpeg("a.jpg", 640, 480, Color.RED, 0));
		// 640 x 480 scaled by 320 / 640 = 0.5 gives 320 x 240.
		assertSize(320, 240, landscape.myBitmap);
		EffectActivity upright = Editor.open(Editor.jpeg("b.jpg", 640, 480, Color.RED, 6));
		// Orientation 6 makes the photo 480 x 640, and 470 / 640 scales it to 352.5 x 470, shown
		// as 352 x 470.
		assertSize(352, 470, upright.myBitmap);
	}

	@Test
	public void turningTheScreenKeepsTheEditorWithItsPhotoAndStickers() throws Exception {
		// A controller is kept here so that a configuration change can be pushed into the running
		// editor.
		ActivityController<EffectActivity> controller = Robolectric.buildActivity(
				EffectActivity.class, Editor.pick(Editor.jpeg("a.jpg", 640, 480, Color.RED, 0)))
				.setup();
		EffectActivity editor = controller.get();
		Editor.waitFor(() -> editor.myBitmap != null);
		Editor.pickSticker(editor, R.id.btn_fragment_btbar_titlelisticon_love, 2);
		Configuration turned = new Configuration(editor.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		turned.screenWidthDp = 470;
		turned.screenHeightDp = 320;
		// The screen is turned to 470 x 320 dp in landscape.
		controller.configurationChange(turned);
		Editor.waitFor(() -> true);
		// The same instance means the editor handled the change itself rather than being
		// recreated.
		assertSame(editor, controller.get());
		assertFalse(editor.isFinishing());
		assertSize(320, 240, editor.myBitmap);
		// listSticker is static, so this counts only the one sticker picked above.
		assertEquals(1, EffectActivity.listSticker.size());
	}

	@Test
	public void aFileThatIsNoImageClosesTheEditor() throws Exception {
		File text = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.txt");
		Files.write(text.toPath(), "not a photo".getBytes());
		EffectActivity editor = Editor.open(text);
		assertTrue(editor.isFinishing());
		assertEquals("Can't load this photo", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Expected sizes: 160 x 120 doubles to 320 x 240, and 300 x 940 halves to 150 x 470. A 100 x
	 * 100 photo is expected to stay unchanged.
	 */
	@Test
	public void smallPhotosGrowAndLargeOnesShrinkToTheScreen() throws Exception {
		int[][] cases = { // w, h, then the size shown
				{ 160, 120, 320, 240 }, { 120, 160, 352, 470 }, { 100, 100, 100, 100 },
				{ 1000, 1000, 320, 320 }, { 300, 940, 150, 470 } };
		for (int[] c : cases) {
			assertSize(c[2], c[3], load(Editor.jpeg("c.jpg", c[0], c[1], Color.RED, 0)));
		}
	}

	@Test
	public void exifOrientationTurnsThePhoto() throws Exception {
		// Left half red, right half blue: turning moves the red half to where the EXIF tag says.
		int[][] cases = { // orientation, then where red ends up: x, y on a 3 x 3 grid
				{ 1, 0, 1 }, { 3, 2, 1 }, { 6, 1, 0 }, { 8, 1, 2 } };
		for (int[] c : cases) {
			Bitmap shown = load(halves(c[0]));
			// Takes the centre of grid cell (c[1], c[2]); on a 200 x 100 result, cell (0, 1) is
			// pixel (33, 50).
			int x = shown.getWidth() * (1 + 2 * c[1]) / 6, y = shown.getHeight() * (1 + 2 * c[2]) / 6;
			assertTrue("orientation " + c[0], Color.red(shown.getPixel(x, y)) > 200);
			// Only the quarter turns, orientations 6 and 8, swap the sides and so give a portrait
			// result.
			assertTrue("orientation " + c[0], (c[0] == 6 || c[0] == 8) == shown.getHeight() > shown.getWidth());
		}
		// A file that does not exist makes the task report null.
		assertNull(load(new File("/no/such/photo.jpg")));
	}

	private static void assertSize(int w, int h, Bitmap bitmap) {
		assertEquals(w + "x" + h, bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	private static File halves(int orientation) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		new Canvas(bitmap).drawRect(0, 0, 100, 100, red);
		return Editor.jpeg("h.jpg", bitmap, orientation);
	}

	private static Bitmap load(File file) {
		Bitmap[] result = new Bitmap[1];
		boolean[] done = new boolean[1];
		// The task runs with a freshly set up launcher as its context; the callback stores the
		// bitmap and flags completion.
		new LoadPhotoFromUriTask(Robolectric.setupActivity(MainActivity.class), bitmap -> {
			result[0] = bitmap;
			done[0] = true;
		}).execute(Uri.fromFile(file));
		Editor.waitFor(() -> done[0]);
		return result[0];
	}
}
