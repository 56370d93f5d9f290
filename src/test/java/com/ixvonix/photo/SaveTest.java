/*
 * Checks saving from the editor and the SaveImageTask behind it. The saved JPEG must hold the
 * photo and its stickers at the root view's size, in the IxvonixPhoto folder, with no handles
 * drawn. The gallery must list each save. Back must be pressed twice within two seconds to leave.
 * A failed write must toast an error and share nothing. setUp opens the editor on a flat photo, so
 * any pixel away from a sticker should read back near PHOTO.
 */
package com.ixvonix.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixvonix.photo.CustomView.MyViewSticker;
import com.ixvonix.photo.anims.TransAnimation;
import com.ixvonix.photo.asynctask.SaveImageTask;
import com.ixvonix.photo.gallery.MainGalleryAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
	/**
	 * The single colour of the test photo, used to tell photo pixels from sticker pixels.
	 */
	private static final int PHOTO = 0xfff0e0c0;
	private EffectActivity editor;
	private File folder;

	@Before
	public void setUp() throws Exception {
		editor = Editor.open(Editor.jpeg("p.jpg", 640, 480, PHOTO, 0));
		folder = new File(Environment.getExternalStorageDirectory(), "IxvonixPhoto");
	}

	@After
	public void tearDown() {
		Editor.reset();
	}

	@Test
	public void saveWritesThePhotoWithItsStickersAndNoHandles() throws Exception {
		// Sticker 95 of the "other" category is expected to read 0xff555555 at its centre.
		MyViewSticker sticker = Editor.pickSticker(editor, R.id.btn_fragment_btbar_titlelisticon_other, 95);
		View root = editor.findViewById(R.id.frl_fragment_content_imgsticker_rootview);
		// Centres are moved from window coordinates into the root view's own coordinates, because
		// the saved JPEG matches the root's size.
		float[] stickerAt = offset(Editor.center(sticker.getmView()), root);
		float[] handleAt = offset(Editor.center(sticker.getmPushView()), root);
		// The sample is taken 15 px right of and below the rotate handle's centre; the saved image
		// must show the photo colour there.
		handleAt[0] += 15;
		handleAt[1] += 15;

		editor.findViewById(R.id.btn_layout_bottombar_save).performClick();
		// No closes the dialog without writing anything, so the folder is not even created.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(folder.exists());

		String path = Editor.save(editor);
		File saved = new File(path);
		assertEquals(folder, saved.getParentFile());
		assertTrue(saved.getName().matches("Photo_\\d+\\.jpg"));
		Bitmap jpeg = Editor.decode(path);
		assertEquals(root.getWidth(), jpeg.getWidth());
		assertEquals(root.getHeight(), jpeg.getHeight());
		assertNear(0xff555555, jpeg.getPixel((int) stickerAt[0], (int) stickerAt[1]));
		assertNear(PHOTO, jpeg.getPixel((int) handleAt[0], (int) handleAt[1]));
		// After a save the stickers are expected to be flattened into myBitmap, as the grey
		// checked at the sticker centre below shows. The sticker list is then empty and the add
		// view keeps one child.
		assertTrue(EffectActivity.listSticker.isEmpty());
		assertEquals(1, EffectActivity.frlFragmentContentImgstickerAddview.getChildCount());
		ImageView photo = editor.findViewById(R.id.img_fragment_content_imgsticker_photo);
		assertTrue(editor.myBitmap.sameAs(((BitmapDrawable) photo.getDrawable()).getBitmap()));
		assertNear(0xff555555, editor.myBitmap.getPixel((int) stickerAt[0], (int) stickerAt[1]));
	}

	@Test
	public void folderShowsTheSavedPhotos() {
		// Each save adds exactly one file, so the gallery count steps 0, 1, 2.
		assertEquals(0, gallery().getAdapter().getCount());
		Editor.save(editor);
		assertEquals(1, gallery().getAdapter().getCount());
		Editor.save(editor);
		assertEquals(2, gallery().getAdapter().getCount());
	}

	@Test
	public void backTwiceWithinTwoSecondsClosesTheEditor() {
		editor.onBackPressed();
		assertEquals(editor.getString(R.string.str_exit_press), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		// Letting 2001 ms pass expires the first press. The next press therefore only starts a new
		// window, and the third, inside it, closes the editor.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
		editor.onBackPressed();
		assertFalse(editor.isFinishing());
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void saveImageTaskWritesTheCentreAndToastsItsPath() throws Exception {
		// A 100 px red border around an 800 x 600 blue centre. Since the output is 800 x 600 and
		// blue at both corners, the task must crop the centre rather than scale.
		Bitmap bitmap = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(bitmap).drawRect(100, 100, 900, 700, blue);
		new SaveImageTask(Robolectric.setupActivity(MainActivity.class), false, bitmap, null)
				.execute(800, 600);
		Editor.waitFor(() -> ShadowToast.shownToastCount() > 0);
		// This task's toast prefix is lower case and its file name starts with wc_, unlike the
		// editor's Photo_ save.
		String path = ShadowToast.getTextOfLatestToast().replace("image saved to: ", "");
		assertTrue(new File(path).getName().matches("wc_\\d+\\.jpg"));
		assertEquals(folder, new File(path).getParentFile());
		Bitmap jpeg = Editor.decode(path);
		assertEquals(800, jpeg.getWidth());
		assertEquals(600, jpeg.getHeight());
		assertNear(Color.BLUE, jpeg.getPixel(2, 2));
		assertNear(Color.BLUE, jpeg.getPixel(797, 597));
	}

	@Test
	public void saveImageTaskSharesFromTheEditor() {
		String[] called = new String[1];
		new SaveImageTask(editor, true, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888),
				path -> called[0] = path).execute(50, 50);
		Editor.waitFor(() -> called[0] != null);
		assertTrue(new File(called[0]).exists());
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("file://" + called[0], send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
	}

	@Test
	public void saveImageTaskReportsAFailedWriteAndSharesNothing() throws Exception {
		assertTrue(folder.getParentFile().mkdirs() || folder.getParentFile().isDirectory());
		// A plain file named IxvonixPhoto stands where the folder should be, which makes the write
		// fail.
		assertTrue(folder.createNewFile());
		// Clearing earlier started activities lets the null check below see only this task's.
		shadowOf(editor).clearNextStartedActivities();
		boolean[] called = new boolean[1];
		// The path starts out non-null so that assertNull proves the callback was handed null.
		String[] path = { "" };
		new SaveImageTask(editor, true, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888),
				p -> {
					called[0] = true;
					path[0] = p;
				}).execute(50, 50);
		Editor.waitFor(() -> called[0]);
		assertNull(path[0]);
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertEquals("Can't save this image", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// The same error toast is expected when sharing is off and there is no callback.
		new SaveImageTask(editor, false, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888),
				null).execute(50, 50);
		Editor.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("Can't save this image", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void transAnimationStartsTheAnimationOnTheView() {
		View view = editor.findViewById(R.id.vfp_activity_effect);
		TransAnimation.setAnim(editor, view, R.anim.flipper_out_top);
		assertNotNull(view.getAnimation());
		// The flipper_out_top animation is expected to last 300 ms.
		assertEquals(300, view.getAnimation().getDuration());
	}

	private GridView gallery() {
		// The share button starts the gallery activity, which is built here from the intent it
		// started.
		editor.findViewById(R.id.btn_layout_bottombar_share).performClick();
		Intent intent = shadowOf(editor).getNextStartedActivity();
		return Robolectric.buildActivity(MainGalleryAPI.class, intent).setup().get()
				.findViewById(R.id.listGalleryBar);
	}

	/**
	 * Converts a window point to root-local coordinates by measuring from the root's centre.
	 */
	private static float[] offset(float[] point, View root) {
		float[] origin = Editor.center(root);
		return new float[] { point[0] - origin[0] + root.getWidth() / 2f,
				point[1] - origin[1] + root.getHeight() / 2f };
	}

	/**
	 * Sums the absolute red, green and blue differences and ignores alpha. A total under 40
	 * passes, which absorbs JPEG loss.
	 */
	private static void assertNear(int expected, int actual) {
		int diff = Math.abs(Color.red(expected) - Color.red(actual))
				+ Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), diff < 40);
	}
}
