/*
 * Asks the system picker for any image, copies the chosen content into a new file in the app's
 * cache directory and starts EffectActivity with that file's absolute path. The global ImageLoader
 * that the adapters display through is set up here with default settings.
 */
package com.ixvonix.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The launcher: picks a photo and opens the editor on a copy of it, since the editor deletes the
 * file it is given once the photo is loaded.
 */
public class MainActivity extends Activity {
	public static final int KEY_REQUEST_GALLERY = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Sets up the global ImageLoader that the sticker and gallery grids rely on.
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(getApplicationContext()));
		findViewById(R.id.btn_activity_main_Gallery).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						startActivityForResult(intent, KEY_REQUEST_GALLERY);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A different request code, a cancelled pick, or a result that carries no uri leaves the
		// launcher as it is.
		if (requestCode != KEY_REQUEST_GALLERY || resultCode != RESULT_OK
				|| data == null || data.getData() == null) {
			return;
		}
		// The millisecond timestamp gives each pick its own file name, for example photo_ followed
		// by the current time.
		File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis());
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, and the loop stops on any count that is
			// not positive.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure to open, read or write, the editor is not started.
			return;
		}
		// The copy's path travels under the "url" key, which the tests read back.
		startActivity(new Intent(this, EffectActivity.class).putExtra("url",
				file.getAbsolutePath()));
	}
}
