package com.ixvonix.photo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.ixvonix.photo.CustomView.MyViewSticker;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Test helper: walks the app from the launcher into the editor, and waits for its tasks. */
final class Editor {

	/** A one-colour JPEG of w x h, tagged with the EXIF orientation unless it is 0. */
	static File jpeg(String name, int w, int h, int color, int orientation) throws Exception {
		// ARGB_8888 keeps the colour exact before the JPEG step.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return jpeg(name, bitmap, orientation);
	}

	static File jpeg(String name, Bitmap bitmap, int orientation) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 95 keeps colours within the tests' tolerance.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// 0 is not an EXIF orientation value, so here it means no tag. Pass 1 to write an explicit
		// normal tag.
		if (orientation != 0) {
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
			// Rewrites the file in place.
			exif.saveAttributes();
		}
		return file;
	}

	static Bitmap decode(String path) throws Exception {
		try (FileInputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** Starts the launcher, picks the file through its button and returns the editor intent. */
	static Intent pick(File picked) {
		// Goes through the real button and result handling, so the intent points at MainActivity's
		// cache copy, never at the picked file.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btn_activity_main_Gallery).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(request, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		return shadowOf(main).getNextStartedActivity();
	}

	/** The editor on the picked photo, once the photo is loaded and laid out. */
	static EffectActivity open(File picked) {
		EffectActivity editor = Robolectric.buildActivity(EffectActivity.class, pick(picked))
				.setup().get();
		// Loading finishes off the main thread. This waits for either the bitmap or the editor
		// finishing on a failed load.
		waitFor(() -> editor.myBitmap != null || editor.isFinishing());
		return editor;
	}

	static void waitFor(BooleanSupplier done) {
		// Capped at 20 s, so a load that never ends fails instead of hanging the run.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Each round runs posted main-thread work, such as a task's result callback.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				// Gives background threads time to post their results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The centre of a view in window coordinates. */
	static float[] center(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new float[] { at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f };
	}

	/** Sends a touch through the window, as the screen does. */
	static void touch(Activity activity, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		// Dispatching from the decor view routes the touch to whatever view lies at that point.
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the sticker bar if it is closed, the category of the button and taps the sticker at index. */
	static MyViewSticker pickSticker(EffectActivity editor, int category, int index) {
		// Child 0 is the bottom bar, so the sticker button is clicked only while the sticker bar
		// is hidden. waitFor(() -> true) runs one idle pass.
		if (((ViewFlipper) editor.findViewById(R.id.vfp_activity_effect)).getDisplayedChild() == 0) {
			editor.findViewById(R.id.btn_layout_bottombar_sticker).performClick();
			waitFor(() -> true);
		}
		editor.findViewById(category).performClick();
		GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.grv_dialog_anim_sticker);
		grid.performItemClick(null, index, index);
		waitFor(() -> true);
		// The picked sticker is appended last to the static list.
		return EffectActivity.listSticker.get(EffectActivity.listSticker.size() - 1);
	}

	/** Save, then Yes; returns the path the toast names once the task is done. */
	static String save(EffectActivity editor) {
		// Counting first makes the wait end on this save's toast, not an earlier one.
		int toasts = ShadowToast.shownToastCount();
		editor.findViewById(R.id.btn_layout_bottombar_save).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		// The editor's toast starts with a capital "Image", unlike SaveImageTask's own toast.
		return ShadowToast.getTextOfLatestToast().replace("Image saved to: ", "");
	}

	static void reset() {
		// Each test's MainActivity initialises the singleton again, so it is torn down between
		// tests.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}
}
