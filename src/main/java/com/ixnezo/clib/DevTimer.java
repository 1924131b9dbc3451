package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

/**
 * A timer of the older timer API (week bits as in CommTimer). No boiler kind hands these out, so
 * saving and deleting are left to the kinds that would.
 */
public abstract class DevTimer implements Comparable<DevTimer>, Cloneable {
	public int id;
	public boolean enable;
	/** True switches on, false off. */
	public boolean onoff;
	public int week;
	public int hour;
	public int minute;

	public abstract int modify(int dev_handle);

	public abstract int del(int dev_handle);

	public String getRepeatDescV2(Context context) {
		return CommTimer.weekDesc(context, week);
	}

	public String getAction(Context context) {
		return context.getString(onoff ? R.string.timer_poweron : R.string.timer_poweroff);
	}

	public String getTimerDesc(Context context) {
		return CommTimer.hhmm(hour, minute);
	}

	@Override
	public int compareTo(DevTimer other) {
		return (hour * 60 + minute) - (other.hour * 60 + other.minute);
	}

	@Override
	public DevTimer clone() {
		try {
			return (DevTimer) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
