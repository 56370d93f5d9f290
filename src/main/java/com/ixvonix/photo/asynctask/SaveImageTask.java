package com.ixvonix.photo.asynctask;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Window;
import android.widget.Toast;

import com.ixvonix.photo.EffectActivity;
import com.ixvonix.photo.R;
import com.ixvonix.photo.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Crops the bitmap to a centered width x height, writes it as JPEG under external storage, then
 * either shares it or shows a toast with the path; a failed write shows a toast saying so instead.
 */
public class SaveImageTask extends AsyncTask<Integer, Void, String> {

	private Context mcontext;
	private boolean shareImage = false;
	private SaveImageTaskCallBack callback;
	private Dialog dialog;
	private Bitmap myBitmap;
	private File file;

	private String imageResultPath; // path of the image once saved

	public SaveImageTask(Context context, boolean shareImage, Bitmap bitmap,
			SaveImageTaskCallBack callback) {
		mcontext = context;
		this.shareImage = shareImage;
		myBitmap = bitmap;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		dialog = new Dialog(mcontext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.progress_wheel);
		dialog.show();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		if (shareImage) {
			share();
			// The callback fires only on the share path; a plain save reports through the toast
			// instead.
			callback.onPostExecute(imageResultPath);
		}
		if (imageResultPath == null) {
			Toast.makeText(mcontext, "Can't save this image",
					Toast.LENGTH_SHORT).show();
		}
		if (shareImage) {
			shareImage = false;
		} else if (imageResultPath != null) {
			Toast.makeText(mcontext, "image saved to: " + imageResultPath,
					Toast.LENGTH_SHORT).show();
		}
		dialog.dismiss();
		super.onPostExecute(result);
	}

	@Override
	protected String doInBackground(Integer... params) {

		// params[0] is the crop width and params[1] the crop height; the offsets center the crop,
		// e.g. a 1000 wide bitmap cropped to 800 starts at x = 100.
		myBitmap = Bitmap.createBitmap(myBitmap,
				(myBitmap.getWidth() - params[0]) / 2,
				(myBitmap.getHeight() - params[1]) / 2, params[0], params[1]);
		SaveImage();
		return imageResultPath;
	}

	private void SaveImage() {

		File myDir = new File(Environment.getExternalStorageDirectory()
				.toString() + "/IxvonixPhoto");
		myDir.mkdirs();

		// The file name comes from the current time in milliseconds, so a save within the same
		// millisecond overwrites the earlier file through the delete below.
		String fname = "wc_" + Calendar.getInstance().getTime().getTime() + ".jpg";

		file = new File(myDir, fname);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// compress reports a failed write, such as a full storage, by returning false.
			if (!myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out))
				throw new IOException("Can't write " + file);
			out.flush();
			out.close();

			refreshGallery(file);
			// Set only once the file is written, so a failed save shows no path and shares nothing.
			imageResultPath = file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the stream when compress or flush threw; a second close does nothing.
			FileUtil.close(out);
		}
	}

	public void share() {
		if (imageResultPath != null) {
			Intent localIntent = new Intent(Intent.ACTION_SEND);
			localIntent.setType("image/jpeg");
			localIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.parse("file://" + imageResultPath));
			((EffectActivity) mcontext).startActivityForResult(
					Intent.createChooser(localIntent, "Share Image"), 3);
		}
	}

	public interface SaveImageTaskCallBack {
		public void onPostExecute(String imageResultPath);
	}

	/**
	 * Asks the media scanner to index the new file so it shows up in the gallery.
	 */
	private void refreshGallery(File file) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(file));
		mcontext.sendBroadcast(mediaScanIntent);
	}
}
