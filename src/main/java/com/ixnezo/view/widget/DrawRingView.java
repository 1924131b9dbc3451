/*
 * Draws a spinner by painting the ring colour twice per frame: once faint as a full circle, and
 * once solid as a quarter arc whose start angle the animator moves. startAnim runs mAngle linearly
 * from -90 to 270 degrees and repeats, so the arc sweeps clockwise one full turn per cycle.
 * stopAnim and detaching cancel the animator and reset the angle.
 */
package com.ixnezo.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A faint full ring with a 90 degree arc of the ring colour on it; while animating the arc turns
 * round once every 1.5 s.
 */
public class DrawRingView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mRingColor = 0xff3399ff;
	/**
	 * -90 degrees is the top of the oval, because Canvas angles run clockwise from three o'clock.
	 */
	private float mAngle = -90;
	private ValueAnimator mAnimator;

	public DrawRingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setRingColor(int color) {
		mRingColor = color;
		invalidate();
	}

	public void startAnim() {
		// A running animator is kept, so repeated calls never stack a second animator.
		if (mAnimator != null && mAnimator.isRunning()) {
			return;
		}
		mAnimator = ValueAnimator.ofFloat(-90, 270);
		mAnimator.setDuration(1500);
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mAngle = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.start();
	}

	/** Stops turning and puts the arc back at the top. */
	public void stopAnim() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		mAngle = -90;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnim();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a twentieth of the shorter side, but at least 2 px. For example, a 100 px
		// view gets a 5 px stroke and radius 45, so the outer half of the stroke ends at 47.5 and
		// stays inside the view.
		float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 20f);
		float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
		if (r <= 0) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		mOval.set(cx - r, cy - r, cx + r, cy + r);
		mPaint.setStrokeWidth(stroke);
		// Same colour at 20 % alpha for the track.
		mPaint.setColor((mRingColor & 0x00ffffff) | 0x33000000);
		canvas.drawCircle(cx, cy, r, mPaint);
		mPaint.setColor(mRingColor);
		canvas.drawArc(mOval, mAngle, 90, false, mPaint);
	}
}
