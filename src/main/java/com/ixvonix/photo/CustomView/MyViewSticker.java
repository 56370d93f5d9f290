/*
 * Builds one sticker as a frame holding an image and three control icons inflated from the
 * image_view layout. The rotate icon gets a PushTouchListener over the image and the other icons,
 * while the image gets a ViewOnTouchListener that drags it and selects it among the stickers.
 * Flipping reads the bitmap given to setmBitmap, so that bitmap must be set before the flip icon
 * is tapped.
 */
package com.ixvonix.photo.CustomView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvonix.photo.R;

public class MyViewSticker extends FrameLayout {
	private float myAlpha = 1f;
	private Bitmap mBitmap;
	private ImageView mView;
	private ImageView mPushView;
	private ImageView mDelView;
	private ImageView mFlipView;
	private boolean isFlip = true;

	@SuppressWarnings("deprecation")
	public MyViewSticker(Context context, int id) {
		super(context);

		// The inflated root fills this layout.
		View mRoot = View.inflate(context, R.layout.image_view, null);

		addView(mRoot, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mPushView = (ImageView) mRoot.findViewById(R.id.push_view);
		mPushView.setImageResource(R.drawable.rotateicon);

		mDelView = (ImageView) mRoot.findViewById(R.id.delete_view);
		mDelView.setImageResource(R.drawable.deleteicon);

		mFlipView = (ImageView) mRoot.findViewById(R.id.flip_view);
		mFlipView.setImageResource(R.drawable.flipx);

		mView = (ImageView) mRoot.findViewById(R.id.view);
		// The id tag lets ViewOnTouchListener tell which sticker was touched and store it as the
		// current one.
		mView.setTag(id);

		mPushView.setOnTouchListener(new PushTouchListener(mView, mDelView,
				mFlipView));

		mDelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Removes the inflated content from this frame; the frame itself stays in its
				// parent.
				removeAllViews();
			}
		});

		mFlipView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				flipSticker();
			}
		});

		setShowButton(true);

		mView.setOnTouchListener(new ViewOnTouchListener(mPushView, mDelView,
				mFlipView));

	}

	/**
	 * Both branches rebuild from the unchanged mBitmap, so flips never accumulate: the first tap
	 * mirrors it on x, and the next shows an unmirrored copy. A null mBitmap throws
	 * NullPointerException at getWidth().
	 */
	private void flipSticker() {

		if (isFlip) {
			isFlip = false;
			Matrix matrix = new Matrix();
			matrix.preScale(-1, 1);

			Bitmap bOutput = Bitmap.createBitmap(mBitmap, 0, 0,
					mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
			mView.setImageBitmap(bOutput);
			invalidate();
		} else {
			isFlip = true;
			Matrix matrix = new Matrix();
			matrix.preScale(1, 1);

			Bitmap bOutput = Bitmap.createBitmap(mBitmap, 0, 0,
					mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
			mView.setImageBitmap(bOutput);
			invalidate();
		}
	}

	public Bitmap getmBitmap() {
		return mBitmap;
	}

	/**
	 * Sets only the flip source; showing the bitmap still takes setImageBitmap.
	 */
	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}

	public ImageView getmView() {
		return mView;
	}

	/**
	 * Setters like this only swap the reference; listeners wired in the constructor keep the
	 * original views.
	 */
	public void setmView(ImageView mView) {
		this.mView = mView;
	}

	public ImageView getmPushView() {
		return mPushView;
	}

	public void setmPushView(ImageView mPushView) {
		this.mPushView = mPushView;
	}

	public ImageView getmDelView() {
		return mDelView;
	}

	public void setmDelView(ImageView mDelView) {
		this.mDelView = mDelView;
	}

	public ImageView getmFlipView() {
		return mFlipView;
	}

	public void setmFlipView(ImageView mFlipView) {
		this.mFlipView = mFlipView;
	}

	public void setImageResource(int resid) {
		mView.setImageResource(resid);
	}

	public void setImageBitmap(Bitmap bitmap) {
		mView.setImageBitmap(bitmap);
	}

	public boolean isShowSticker() {
		return mView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Affects only the three controls and the selection background; the image stays visible either
	 * way.
	 */
	public void setShowButton(boolean isShow) {
		if (isShow) {
			mDelView.setVisibility(View.VISIBLE);
			mPushView.setVisibility(View.VISIBLE);
			mFlipView.setVisibility(View.VISIBLE);
			mView.setBackgroundResource(R.drawable.bg_color_sticker);
		} else {
			mDelView.setVisibility(View.GONE);
			mPushView.setVisibility(View.GONE);
			mFlipView.setVisibility(View.GONE);
			mView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public float getMyAlpha() {
		return myAlpha;
	}

	/**
	 * Only stored here; ViewOnTouchListener reads it and sets the alpha seek bar to it times 100,
	 * so 0.5 gives 50.
	 */
	public void setMyAlpha(float myAlpha) {
		this.myAlpha = myAlpha;
	}

	public void setHideSticker() {
		mDelView.setVisibility(View.GONE);
		mFlipView.setVisibility(View.GONE);
		mPushView.setVisibility(View.GONE);
		mView.setVisibility(View.GONE);
	}

	public void setShowSticker() {
		mDelView.setVisibility(View.VISIBLE);
		mFlipView.setVisibility(View.VISIBLE);
		mPushView.setVisibility(View.VISIBLE);
		mView.setVisibility(View.VISIBLE);
	}

}
