/*
 * Adds the period to the start and wraps at midnight to get the off time; the edit texts reuse the
 * plain hh:mm forms.
 */
package com.ixnezo.clib;

import android.content.Context;

/** A DevTimer that runs duration minutes from hour:minute. */
public abstract class PeriodTimer extends DevTimer {
	public int duration;

	/** A real period is 1 to 1439 minutes long. */
	public boolean checkValid() {
		return duration > 0 && duration < 24 * 60;
	}

	private int getEndMin() {
		return hour * 60 + minute + duration;
	}

	public boolean isCrossDay() {
		return getEndMin() >= 24 * 60;
	}

	public int getOffHour() {
		// 23:30 with 90 minutes ends at minute 1500: 1500 / 60 = 25, 25 % 24 = 1, 1500 % 60 = 0,
		// so 01:00 the next day.
		return getEndMin() / 60 % 24;
	}

	public int getOffMin() {
		return getEndMin() % 60;
	}

	public String getOnTimeDesc() {
		return CommTimer.hhmm(hour, minute);
	}

	public String getOffTimeDesc() {
		return CommTimer.hhmm(getOffHour(), getOffMin());
	}

	public String getEditOnDesc(Context context) {
		return getOnTimeDesc();
	}

	public String getEditOffDesc(Context context) {
		return getOffTimeDesc();
	}
}
