package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * An appointment timer kept by the device. type 1 switches on at hour:min, 2 switches off, 3 runs
 * a period of duration minutes from hour:min. week has bit 0 for Sunday up to bit 6 for Saturday;
 * 0 means once. Timers sort by start time.
 */
public class CommTimer implements Comparable<CommTimer>, Cloneable {
	public static final int TYPE_ON = 1;
	public static final int TYPE_OFF = 2;
	public static final int TYPE_PERIOD = 3;
	private static final int[] WEEK_NAMES = {R.string.timer_week_sun1, R.string.timer_week_mon1,
			R.string.timer_week_tues1, R.string.timer_week_wed1, R.string.timer_week_thur1,
			R.string.timer_week_fri1, R.string.timer_week_sat1};

	/** 0 for a timer not yet on the device; the device assigns one. */
	public int id;
	public boolean enable;
	public int type;
	public byte week;
	public byte hour;
	public byte min;
	/** Length of a period in minutes. */
	public short duration;

	/**
	 * A new enabled timer of the type starting now, with a 60-minute period (the edit page turns
	 * new timers of either style into periods).
	 */
	public CommTimer(int type) {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		this.type = type;
		enable = true;
		hour = (byte) now.get(Calendar.HOUR_OF_DAY);
		min = (byte) now.get(Calendar.MINUTE);
		duration = 60;
	}

	/** Start in minutes of the day. */
	public int getStartMin() {
		return hour * 60 + min;
	}

	/** End in minutes from the start day's midnight (past 1440 when it ends the next day). */
	private int getEndMin() {
		return getStartMin() + (type == TYPE_PERIOD ? duration : 0);
	}

	public boolean isCrossDay() {
		return type == TYPE_PERIOD && getEndMin() >= 24 * 60;
	}

	public int getOffHour() {
		return getEndMin() / 60 % 24;
	}

	public int getOffMin() {
		return getEndMin() % 60;
	}

	public String getTimerDesc(Context context) {
		return hhmm(hour, min);
	}

	public String getOffTimeDesc(Context context) {
		return hhmm(getOffHour(), getOffMin());
	}

	public String getAction(Context context) {
		return context.getString(type == TYPE_ON ? R.string.timer_poweron
				: type == TYPE_OFF ? R.string.timer_poweroff : R.string.timer_style_period);
	}

	public String getRepeatDescV2(Context context) {
		return weekDesc(context, week);
	}

	/** Saves the timer on the device (a new one when id is 0); flag 1 device, 0 sub-device. */
	public int modify(int handle, int flag) {
		return CLib.ClRfTimerSet(handle, this, flag);
	}

	public int del(int handle, int flag) {
		return CLib.ClRfTimerDel(handle, id, flag);
	}

	@Override
	public int compareTo(CommTimer other) {
		int d = getStartMin() - other.getStartMin();
		return d != 0 ? d : id - other.id;
	}

	@Override
	public CommTimer clone() {
		try {
			return (CommTimer) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	static String hhmm(int hour, int min) {
		return String.format(Locale.US, "%02d:%02d", hour, min);
	}

	/** "Once", "Every day", or the short day names from Monday to Sunday. */
	static String weekDesc(Context context, int week) {
		week &= 0x7f;
		if (week == 0) {
			return context.getString(R.string.timer_week_no_day);
		}
		if (week == 0x7f) {
			return context.getString(R.string.timer_week_every_day);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= 7; i++) {
			if ((week & (1 << (i % 7))) != 0) {
				sb.append(sb.length() > 0 ? " " : "").append(context.getString(WEEK_NAMES[i % 7]));
			}
		}
		return sb.toString();
	}
}
