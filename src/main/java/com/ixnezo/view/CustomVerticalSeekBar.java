package com.ixnezo.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar standing upright: the horizontal bar is drawn turned by -90 degrees, so the minimum is
 * at the bottom and the maximum at the top. Width and height are swapped for the base class.
 */
public class CustomVerticalSeekBar extends SeekBar {
	private CustomSeekBarProgressListener mChangeListener;
	private CustomSeekBarProgressListener mFinishListener;

	/**
	 * Called with the progress the user's finger sets.
	 */
	public interface CustomSeekBarProgressListener {
		void seekBarProgressListener(int progress);
	}

	public CustomVerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** While dragging, on each progress change. */
	public void setProgressChangeListener(CustomSeekBarProgressListener listener) {
		mChangeListener = listener;
	}

	/** When the finger lifts. */
	public void setProgressChangeFinishListener(CustomSeekBarProgressListener listener) {
		mFinishListener = listener;
	}

	/** Highest value, at the top. */
	public void setMaxProgress(int max) {
		setMax(max);
	}

	/**
	 * Lowest value, at the bottom (Android 8+; before that the bar starts at 0). May be called
	 * before or after setMaxProgress.
	 */
	public void setMinProgress(int min) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (min > getMax()) {
				setMax(min);
			}
			setMin(min);
		}
	}

	private int minProgress() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? getMin() : 0;
	}

	/** Colours the filled part of the bar and the thumb. */
	public void setBarColor(int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setProgressTintList(ColorStateList.valueOf(color));
			setThumbTintList(ColorStateList.valueOf(color));
		} else {
			getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// The base class places the thumb along getWidth(); redo it along the height.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// fall through
		case MotionEvent.ACTION_MOVE:
			if (trackTouch(event.getY()) && mChangeListener != null) {
				mChangeListener.seekBarProgressListener(getProgress());
			}
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event.getY());
			if (mFinishListener != null) {
				mFinishListener.seekBarProgressListener(getProgress());
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** Sets the progress under y (the bar's left padding is at the bottom); true if it changed. */
	private boolean trackTouch(float y) {
		int avail = getHeight() - getPaddingLeft() - getPaddingRight();
		if (avail <= 0) {
			return false;
		}
		float pos = getHeight() - getPaddingLeft() - y;
		int min = minProgress();
		int progress = min + Math.round((getMax() - min) * pos / avail);
		progress = Math.max(min, Math.min(getMax(), progress));
		if (progress == getProgress()) {
			return false;
		}
		setProgress(progress);
		return true;
	}
}
