package com.ixnezo.utils;

import android.os.SystemClock;

/** Click timing. */
public class AppTimerManager {
	private static long lastClick = -1;

	/** True when the previous call was less than ms ago; each call counts as a click. */
	public static synchronized boolean clickInTime(long ms) {
		long now = SystemClock.elapsedRealtime();
		boolean inTime = lastClick >= 0 && now - lastClick < ms;
		lastClick = now;
		return inTime;
	}
}
