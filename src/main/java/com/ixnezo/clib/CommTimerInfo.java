package com.ixnezo.clib;

import java.util.ArrayList;

/** The appointment timers of a device and the next switch-on and switch-off they lead to. */
public class CommTimerInfo {
	public int max_timer_count;
	public ArrayList<CommTimer> timers = new ArrayList<CommTimer>();
	public NextTimer next_on = new NextTimer();
	public NextTimer next_off = new NextTimer();

	/** One upcoming action: next_day 0 is today, 1 tomorrow, a larger value the days ahead. */
	public static class NextTimer {
		public boolean next_valid;
		public int next_day;
		public int next_hour;
		public int next_min;
	}
}
