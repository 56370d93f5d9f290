package com.ixvonix.photo.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.IOException;

public class FileUtil {

	/**
	 * A content uri is looked up in the media store; any other uri gives its own path.
	 */
	public static String getRealPathFromUri(Context context, Uri uri) {
		// A null scheme goes this way too and gives the uri's path.
		if (!"content".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// With no cursor, the path is null, and adjustImageOrientation then leaves the bitmap as
		// it is.
		if (cursor == null) {
			return null;
		}
		try {
			// An empty result gives null, and so may the DATA column itself.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Turns the bitmap upright as the EXIF orientation of the file asks: 3, 6 and 8 turn it by
	 * 180, 90 and 270 degrees; anything else, or no readable file, leaves it as is.
	 */
	public static Bitmap adjustImageOrientation(Bitmap bitmap, String path)
			throws IOException {
		if (path == null) {
			return bitmap;
		}
		int degrees;
		switch (new ExifInterface(path).getAttributeInt(
				ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
		case ExifInterface.ORIENTATION_ROTATE_180:
			degrees = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			degrees = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degrees = 270;
			break;
		default:
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Turning by 90 or 270 swaps the sides, so 640 x 480 becomes 480 x 640. The input bitmap
		// is not recycled.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * Closes the stream if there is one, logging a failed close; a stream already closed is left
	 * as it is.
	 */
	public static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static Bitmap resize(Bitmap bitmap, int width, int height) {
		// Stretches to exactly width x height, with no regard for the aspect ratio.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
