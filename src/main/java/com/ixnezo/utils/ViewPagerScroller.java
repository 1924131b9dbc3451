package com.ixnezo.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/** A Scroller whose page scrolls always take SCROLL_DURATION ms; set as a ViewPager's mScroller. */
public class ViewPagerScroller extends Scroller {
	private static final int SCROLL_DURATION = 400;

	public ViewPagerScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
	}
}
