package com.ixnezo.utils.screen;

import android.content.Context;
import android.content.res.Resources;

import com.ixnezo.utils.SystemInfo;

/** dp/px conversions and the screen width. */
public class ScreenUtil {

	public static int dp2px(Context ctx, float dp) {
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dp(Context ctx, float px) {
		return (int) (px / ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Screen width in px as read at start by SystemInfo, else the system's display width. */
	public static int getScreenWidth() {
		int width = SystemInfo.getInstance().screen_width;
		return width > 0 ? width : Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
