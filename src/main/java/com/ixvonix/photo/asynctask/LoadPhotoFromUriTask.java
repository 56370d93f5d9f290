/*
 * Loads a bitmap from a Uri on a background thread and passes it through
 * FileUtil.adjustImageOrientation with the file path found for that Uri. It then scales the result
 * against the screen size read in the constructor. onPreExecute shows a transparent progress
 * dialog before the work starts. onPostExecute hands the bitmap, or null after any exception, to
 * the CommunicatorLoadPhoto callback and then closes the dialog.
 */
package com.ixvonix.photo.asynctask;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Window;

import com.ixvonix.photo.R;
import com.ixvonix.photo.utils.ConvertUtils;
import com.ixvonix.photo.utils.FileUtil;

public class LoadPhotoFromUriTask extends AsyncTask<Uri, Void, Bitmap> {
	private CommunicatorLoadPhoto communicator;
	private int SCREEN_WIDTH;
	private int SCREEN_HEIGHT;
	private Context mContext;
	private int w;
	private int h;
	private Dialog dialog;

	public LoadPhotoFromUriTask(Context context,
			CommunicatorLoadPhoto communicator) {
		super();
		this.mContext = context;
		this.communicator = communicator;
		DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
		SCREEN_WIDTH = displaymetrics.widthPixels;
		SCREEN_HEIGHT = displaymetrics.heightPixels;
	}

	@Override
	protected void onPreExecute() {

		dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.progress_wheel);
		dialog.show();

		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(Uri... params) {
		Uri uri = params[0];
		Bitmap result = null;
		try {
			result = ConvertUtils.loadBitmapFromUri(mContext, uri, null);
			result = FileUtil.adjustImageOrientation(result,
					FileUtil.getRealPathFromUri(mContext, uri));

			// A bitmap smaller than the screen on both sides is scaled up so its longer side
			// matches the screen, keeping the ratio: 800x600 on a 1080-wide screen becomes
			// 1080x810. A square bitmap fits neither branch and keeps its size.
			if (result.getWidth() < SCREEN_WIDTH
					&& result.getHeight() < SCREEN_HEIGHT) {
				if (result.getWidth() > result.getHeight()) {
					w = SCREEN_WIDTH;
					h = w * result.getHeight() / result.getWidth();
					result = Bitmap.createScaledBitmap(result, w, h, true);
				} else if (result.getWidth() < result.getHeight()) {
					h = SCREEN_HEIGHT;
					w = h * result.getWidth() / result.getHeight();
					result = Bitmap.createScaledBitmap(result, w, h, true);
				}
			}
			// Checks the possibly upscaled bitmap. If either side exceeds the screen, a landscape
			// or square bitmap gets the screen width and a portrait one the screen height. For
			// example, 4000x3000 with a screen width of 1080 gives h = 1080*3000/4000 = 810, and
			// integer division drops any fraction.
			if (result.getWidth() > SCREEN_WIDTH
					|| result.getHeight() > SCREEN_HEIGHT) {
				if (result.getWidth() >= result.getHeight()) {
					w = SCREEN_WIDTH;
					h = w * result.getHeight() / result.getWidth();
					result = FileUtil.resize(result, w, h);
				} else {
					h = SCREEN_HEIGHT;
					w = h * result.getWidth() / result.getHeight();
					result = FileUtil.resize(result, w, h);
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// Exceptions from the callback are caught so the progress dialog below is still dismissed.
		try {
			communicator.onPostExecute(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dialog.getWindow() != null) {
			dialog.dismiss();
		}
		super.onPostExecute(result);
	}

	public static interface CommunicatorLoadPhoto {
		public abstract void onPostExecute(Bitmap result);
	}
}
