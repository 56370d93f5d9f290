package com.ixvonix.photo.CustomView;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Turns and scales a sticker image about its centre while its rotate button is dragged: the image
 * turns by the angle the finger sweeps around the centre and scales by the ratio of the finger's
 * distance from the centre to that at touch-down. The rotate button follows the finger; the delete
 * and flip buttons keep the image's top-left and top-right corners.
 */
public class PushTouchListener implements View.OnTouchListener {
	private View mView;
	private View mDelView;
	private View mFlipView;

	Point pushPoint;
	// The image centre, in raw screen coordinates and in the parent's coordinates.
	PointF rawCenter = new PointF();
	PointF center = new PointF();
	float startAngle, startDistance, startRotation;
	int startWidth, startHeight;
	FrameLayout.LayoutParams viewLP, pushBtnLP, deleteBtnLP, flipBtnLP;
	int lastPushBtnLeft, lastPushBtnTop;

	/**
	 * All three views are cast to FrameLayout.LayoutParams on touch-down, so they must sit in a
	 * FrameLayout.
	 */
	PushTouchListener(View mView, View mDelView, View mFlipView) {
		this.mView = mView;
		this.mDelView = mDelView;
		this.mFlipView = mFlipView;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View pushView, MotionEvent motion) {
		// Masking drops the pointer index, so a second finger's actions match neither case. Only
		// the first finger's down and move take effect, but every event is consumed.
		switch (motion.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// The layout params are taken once per drag and changed in place on each move.
			viewLP = (FrameLayout.LayoutParams) mView.getLayoutParams();
			pushBtnLP = (FrameLayout.LayoutParams) pushView.getLayoutParams();
			deleteBtnLP = (FrameLayout.LayoutParams) mDelView.getLayoutParams();
			flipBtnLP = (FrameLayout.LayoutParams) mFlipView.getLayoutParams();
			startWidth = mView.getWidth();
			startHeight = mView.getHeight();
			// The fixed pivot of the whole drag. For example, margins 100, 50 and a 200 x 100
			// image give the centre (200, 100).
			center.set(viewLP.leftMargin + startWidth / 2f, viewLP.topMargin
					+ startHeight / 2f);
			// The finger lies at the button's margins plus the touch point within the button,
			// which places the centre on the screen as well.
			rawCenter.set(motion.getRawX()
					- (pushBtnLP.leftMargin + motion.getX() - center.x),
					motion.getRawY()
							- (pushBtnLP.topMargin + motion.getY() - center.y));
			// The button later moves by the finger's raw offset from this point.
			pushPoint = new Point((int) motion.getRawX(), (int) motion.getRawY());
			// Baselines at touch-down, so that the first move turns and scales by nothing instead
			// of jumping.
			startAngle = angle(motion);
			startDistance = distance(motion);
			startRotation = mView.getRotation();
			lastPushBtnLeft = pushBtnLP.leftMargin;
			lastPushBtnTop = pushBtnLP.topMargin;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger going from 100 px to 150 px from the centre gives scale 1.5, so a 200 x 100
			// image becomes 300 x 150.
			float scale = distance(motion) / startDistance;
			// A sweep across the ±180° seam of atan2 changes the value by 360, which leaves the
			// drawn angle unchanged.
			float rotation = startRotation + angle(motion) - startAngle;
			int width = Math.round(startWidth * scale);
			int height = Math.round(startHeight * scale);
			viewLP.width = width;
			viewLP.height = height;
			// The margins are derived again from the fixed centre, so the image grows about it.
			// Centre x 200 with width 300 gives leftMargin 50.
			viewLP.leftMargin = Math.round(center.x - width / 2f);
			viewLP.topMargin = Math.round(center.y - height / 2f);
			mView.setLayoutParams(viewLP);
			// setRotation turns about the view's default pivot, its centre, which is the same
			// point as center.
			mView.setRotation(rotation);

			// The button moves by the finger's travel rather than to the touch point, so it stays
			// under the finger where it was grabbed.
			pushBtnLP.leftMargin = (int) (lastPushBtnLeft + motion.getRawX() - pushPoint.x);
			pushBtnLP.topMargin = (int) (lastPushBtnTop + motion.getRawY() - pushPoint.y);
			pushView.setLayoutParams(pushBtnLP);
			// The new width and height are used because getWidth changes only after the next
			// layout pass.
			moveToCorner(mDelView, deleteBtnLP, -width / 2f, -height / 2f, rotation);
			moveToCorner(mFlipView, flipBtnLP, width / 2f, -height / 2f, rotation);
			break;
		}
		// Returning true keeps the rest of the gesture coming to this listener.
		return true;
	}

	/**
	 * Centres the button on the image corner that lies (x, y) from the image centre before the
	 * image is turned by rotation degrees.
	 */
	private void moveToCorner(View button, FrameLayout.LayoutParams lp, float x,
			float y, float rotation) {
		// This is a plain 2D rotation. Screen y points down, so a positive angle turns clockwise,
		// as View.setRotation does. Corner (-150, -75) turned by 90 gives (75, -150).
		double radians = Math.toRadians(rotation);
		double cornerX = x * Math.cos(radians) - y * Math.sin(radians);
		double cornerY = x * Math.sin(radians) + y * Math.cos(radians);
		// Uses the button's last laid-out size so that its centre lands on the corner.
		lp.leftMargin = (int) Math.round(center.x + cornerX - button.getWidth() / 2f);
		lp.topMargin = (int) Math.round(center.y + cornerY - button.getHeight() / 2f);
		button.setLayoutParams(lp);
	}

	/**
	 * In degrees, the unit setRotation takes.
	 */
	private float angle(MotionEvent motion) {
		return (float) Math.toDegrees(Math.atan2(motion.getRawY() - rawCenter.y,
				motion.getRawX() - rawCenter.x));
	}

	private float distance(MotionEvent motion) {
		return (float) Math.hypot(motion.getRawX() - rawCenter.x,
				motion.getRawY() - rawCenter.y);
	}
}
