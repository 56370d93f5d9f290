package com.ixvonix.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A category button of the sticker bar: the icon and title given by the layout's android:src and
 * android:text. Its children take no clicks, so a click reaches this view's own listener.
 */
public class CustomBtnTitleSticker extends LinearLayout {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	/**
	 * Both attributes are read as resource references from the android namespace. A literal or
	 * missing value reads as 0.
	 */
	public CustomBtnTitleSticker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// With this view as root, the layout's children are added to this view, so the
		// findViewById calls below find them.
		inflate(context, R.layout.custom_btn_titlesticker, this);
		((ImageView) findViewById(R.id.img_custom_btn_titlesticker))
				.setImageResource(attrs.getAttributeResourceValue(ANDROID_NS,
						"src", 0));
		((TextView) findViewById(R.id.txv_custom_btn_titlesticker))
				.setText(attrs.getAttributeResourceValue(ANDROID_NS, "text", 0));
	}
}
