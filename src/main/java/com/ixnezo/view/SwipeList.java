package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows slide left under a horizontal drag, by at most the row's slide width, to
 * show what the row lays out past its right edge (e.g. edit and delete buttons). On release a
 * row snaps open when dragged past half its width, else closed; one row is open at a time. A
 * touch without horizontal drag is left to the list and the rows (normal clicks and scrolling).
 */
public class SwipeList extends ListView {
	private final SparseIntArray mSlideWidths = new SparseIntArray();
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private int mDownPos = INVALID_POSITION;
	private View mTouchRow;
	private View mOpenRow;
	private int mStartScroll;
	private boolean mSwiping;

	public SwipeList(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * The row at adapter position index may slide by width px (0 or unset: it does not slide).
	 */
	public void setSlideWidth(int index, int width) {
		mSlideWidths.put(index, width);
	}

	/**
	 * Slides the open row back.
	 */
	public void cancelSwipe() {
		if (mOpenRow != null) {
			mOpenRow.scrollTo(0, 0);
			mOpenRow = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mSwiping = false;
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPos = pointToPosition((int) mDownX, (int) mDownY);
			mTouchRow = mDownPos == INVALID_POSITION ? null : getChildAt(mDownPos - getFirstVisiblePosition());
			if (mOpenRow != null && mOpenRow != mTouchRow) {
				cancelSwipe();
			}
			mStartScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
		}
		boolean intercept = super.onInterceptTouchEvent(ev);
		return startSwipe(ev) || intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a child taking the touch the list gets the moves here, not in the intercept.
		if (!mSwiping && !startSwipe(ev)) {
			return super.onTouchEvent(ev);
		}
		int width = mSlideWidths.get(mDownPos, 0);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int x = mStartScroll + (int) (mDownX - ev.getX());
			mTouchRow.scrollTo(Math.max(0, Math.min(width, x)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mSwiping = false;
			if (mTouchRow.getScrollX() > width / 2) {
				mTouchRow.scrollTo(width, 0);
				mOpenRow = mTouchRow;
			} else {
				mTouchRow.scrollTo(0, 0);
				if (mOpenRow == mTouchRow) {
					mOpenRow = null;
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * True once a move on a slidable row is mostly horizontal and longer than the touch slop; the
	 * list's own tap, long press and scroll are cancelled then.
	 */
	private boolean startSwipe(MotionEvent ev) {
		if (mSwiping) {
			return true;
		}
		if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || mTouchRow == null
				|| mSlideWidths.get(mDownPos, 0) <= 0) {
			return false;
		}
		float dx = Math.abs(ev.getX() - mDownX);
		if (dx <= mTouchSlop || dx <= Math.abs(ev.getY() - mDownY)) {
			return false;
		}
		mSwiping = true;
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}
}
