/*
 * Fills a sticker grid with one row_hlv_sticker view per asset path, reusing any view the grid
 * hands back and loading each image asynchronously through the shared ImageLoader.
 */
package com.ixvonix.photo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvonix.photo.R;

import java.util.List;

/**
 * The sticker grid of a category: one row_hlv_sticker a path under assets/.
 */
public class AnimStickerAdapter extends ArrayAdapter<String> {

	public AnimStickerAdapter(Context context, List<String> listSticker) {
		super(context, R.layout.row_hlv_sticker, listSticker);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(
				getContext()).inflate(R.layout.row_hlv_sticker, parent, false);
		ImageLoader.getInstance().displayImage("assets://" + getItem(position),
				(ImageView) view.findViewById(R.id.img_row_hlv_sticker));
		return view;
	}
}
