package com.ixnezo.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** Phone facts read once at start. */
public class SystemInfo {
	private static final SystemInfo instance = new SystemInfo();
	/** Screen width in px; 0 until initConstantInfo. */
	public int screen_width;

	public static SystemInfo getInstance() {
		return instance;
	}

	public void initConstantInfo(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		screen_width = dm.widthPixels;
	}
}
