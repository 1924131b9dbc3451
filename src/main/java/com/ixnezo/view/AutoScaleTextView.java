package com.ixnezo.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size until the text fits its width, never below MIN_SIZE_PX nor
 * above the size it was inflated with.
 */
public class AutoScaleTextView extends TextView {
	private static final float MIN_SIZE_PX = 8;
	private float mMaxSize;
	private final TextPaint mPaint = new TextPaint();

	public AutoScaleTextView(Context context) {
		this(context, null);
	}

	public AutoScaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxSize = getTextSize();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		refit(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refit(w);
		}
	}

	private void refit(int width) {
		// The super constructor sets the text before mMaxSize is known.
		int avail = width - getPaddingLeft() - getPaddingRight();
		if (mMaxSize <= 0 || avail <= 0) {
			return;
		}
		mPaint.set(getPaint());
		mPaint.setTextSize(mMaxSize);
		float textWidth = mPaint.measureText(getText().toString());
		float size = mMaxSize;
		if (textWidth > avail) {
			size = Math.max(MIN_SIZE_PX, mMaxSize * avail / textWidth);
		}
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
