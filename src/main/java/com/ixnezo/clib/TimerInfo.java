package com.ixnezo.clib;

/**
 * Next timer actions of a device. A day of 0 is today, 1 tomorrow, and a larger value the number
 * of days ahead.
 */
public class TimerInfo {
	public boolean on_effect;
	public int next_on_day;
	public int next_on_hour;
	public int next_on_min;
	public boolean off_effect;
	public int next_off_day;
	public int next_off_hour;
	public int next_off_min;
}
