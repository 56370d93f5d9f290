package com.ixvonix.photo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ConvertUtils {

	/**
	 * Decodes the image behind a file or content uri; null when the data is not an image.
	 */
	public static Bitmap loadBitmapFromUri(Context context, Uri uri,
			BitmapFactory.Options options) throws IOException {
		// A missing file throws from here, so the caller gets an IOException rather than null.
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			// Runs whether decoding returns or throws.
			in.close();
		}
	}
}
