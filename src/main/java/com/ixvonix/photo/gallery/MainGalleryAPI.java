package com.ixvonix.photo.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvonix.photo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photos saved in the IxvonixPhoto folder of the external storage.
 */
public class MainGalleryAPI extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_activity);
		List<String> listPhoto = new ArrayList<String>();
		File[] files = new File(Environment.getExternalStorageDirectory(),
				"IxvonixPhoto").listFiles();
		// listFiles gives null when the folder is missing or cannot be read, and the grid is then
		// left empty.
		if (files != null) {
			// Entries keep the order listFiles returns, with no sorting or filtering, so every
			// file in the folder gets a cell.
			for (File file : files) {
				listPhoto.add(file.getAbsolutePath());
			}
		}
		GridView listGalleryBar = (GridView) findViewById(R.id.listGalleryBar);
		listGalleryBar.setAdapter(new ArrayAdapter<String>(this,
				R.layout.gallery_item, listPhoto) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.gallery_item,
								parent, false);
				// The whole inflated gallery_item view is cast to ImageView, so that layout's root
				// must itself be the image view.
				ImageLoader.getInstance().displayImage(
						"file://" + getItem(position), (ImageView) view);
				return view;
			}
		});
	}
}
