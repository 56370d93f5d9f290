/*
 * Drags a sticker image together with its three buttons and marks it as the selected sticker. A
 * first-finger down selects it in EffectActivity.listSticker and saves the current margins of the
 * image and the buttons. Each move then adds the finger's raw offset to those saved margins. mode,
 * start, mid and oldDist are static, so the listeners of all stickers share them.
 */
package com.ixvonix.photo.CustomView;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvonix.photo.EffectActivity;
import com.ixvonix.photo.fragments.BtbarTitleListIconFragment;

public class ViewOnTouchListener implements View.OnTouchListener {
	String TAG = "OnTouchListener";
	private View mPushView;
	private View mDelView;
	private View mFlipView;
	public static final int NONE = 0;
	public static final int DRAG = 1;
	public static final int ZOOM = 2;
	/**
	 * NONE between gestures, DRAG after a down, and ZOOM once a second finger lands more than 5 px
	 * away; moves act only in DRAG.
	 */
	public static int mode = NONE;
	public static int ID_CURENTLY = -1;
	public static PointF start = new PointF();
	public static PointF mid = new PointF();
	public static float oldDist = 1f;

	Point pushPoint;
	Point deletePoint;
	Point flipPoint;
	FrameLayout.LayoutParams viewLP, pushBtnLP, deleteBtnLP, flipBtnLP;
	int lastImgLeft, lastImgTop;
	int lastPushBtnLeft, lastPushBtnTop;
	int lastDeleteBtnLeft, lastDeleteBtnTop;
	int lastFlipBtnLeft, lastFlipBtnTop;

	ViewOnTouchListener(View mPushView, View mDelView, View mFlipView) {
		this.mPushView = mPushView;
		this.mDelView = mDelView;
		this.mFlipView = mFlipView;
	}

	@SuppressLint("ClickableViewAccessibility")
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View view, MotionEvent motion) {
		// Masking drops the pointer index bits, so second-finger events match their cases.
		switch (motion.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (EffectActivity.listSticker.size() != 0) {

				// Every sticker's controls are hidden first, then shown again only on the one
				// whose tag matches; that match also sets ID_CURENTLY and the alpha seek bar.
				for (int i = 0; i < EffectActivity.listSticker.size(); i++) {
					EffectActivity.listSticker.get(i).setShowButton(false);
					if (view.getTag() == EffectActivity.listSticker.get(i)
							.getTag()) {
						EffectActivity.listSticker.get(i).setShowButton(true);
						ID_CURENTLY = (Integer) view.getTag();
						BtbarTitleListIconFragment.mSeekBarAlpha
								.setProgress((int) (EffectActivity.listSticker
										.get(i).getMyAlpha() * 100));
					}
				}
			}
			// Params are cached once and changed in place, so later downs read the margins the
			// last drag left.
			if (viewLP == null) {
				viewLP = (FrameLayout.LayoutParams) view.getLayoutParams();
			}

			if (pushBtnLP == null) {
				pushBtnLP = (FrameLayout.LayoutParams) mPushView.getLayoutParams();
			}
			if (deleteBtnLP == null) {
				deleteBtnLP = (FrameLayout.LayoutParams) mDelView.getLayoutParams();
			}
			if (flipBtnLP == null) {
				flipBtnLP = (FrameLayout.LayoutParams) mFlipView.getLayoutParams();
			}
			// Raw screen coordinates stay fixed while the view moves under the finger, unlike
			// view-relative ones.
			pushPoint = getRawPoint(motion);

			lastImgLeft = viewLP.leftMargin;
			lastImgTop = viewLP.topMargin;

			lastPushBtnLeft = pushBtnLP.leftMargin;
			lastPushBtnTop = pushBtnLP.topMargin;

			lastDeleteBtnLeft = deleteBtnLP.leftMargin;
			lastDeleteBtnTop = deleteBtnLP.topMargin;

			lastFlipBtnLeft = flipBtnLP.leftMargin;
			lastFlipBtnTop = flipBtnLP.topMargin;

			start.set(motion.getX(), motion.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(motion);

			Log.d(TAG, "oldDist=" + oldDist);
			if (oldDist > 5f) {
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:

			if (mode == DRAG) {
				Point newPoint = getRawPoint(motion);

				// Example: a down at raw (100,200) with image margins (30,40), and the finger now
				// at (130,190), gives moveX 30, moveY -10 and margins (60,30).
				float moveX = newPoint.x - pushPoint.x;
				float moveY = newPoint.y - pushPoint.y;

				viewLP.leftMargin = (int) (lastImgLeft + moveX);
				viewLP.topMargin = (int) (lastImgTop + moveY);
				view.setLayoutParams(viewLP);

				pushBtnLP.leftMargin = (int) (lastPushBtnLeft + moveX);
				pushBtnLP.topMargin = (int) (lastPushBtnTop + moveY);

				deleteBtnLP.leftMargin = (int) (lastDeleteBtnLeft + moveX);
				deleteBtnLP.topMargin = (int) (lastDeleteBtnTop + moveY);

				flipBtnLP.leftMargin = (int) (lastFlipBtnLeft + moveX);
				flipBtnLP.topMargin = (int) (lastFlipBtnTop + moveY);

				mPushView.setLayoutParams(pushBtnLP);
				mDelView.setLayoutParams(deleteBtnLP);
				mFlipView.setLayoutParams(flipBtnLP);

			}

			break;

		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

	@SuppressWarnings("deprecation")
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private Point getRawPoint(MotionEvent motion) {
		int x = (int) motion.getRawX();
		int y = (int) motion.getRawY();
		return new Point(x, y);
	}
}
