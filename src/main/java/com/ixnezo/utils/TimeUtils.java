package com.ixnezo.utils;

import android.content.Context;

import com.galmevo.airplug.R;

import java.util.Calendar;

/** Time texts. */
public class TimeUtils {
	private static final int[] WEEK_DAYS = {R.string.timer_week_sun1, R.string.timer_week_mon1,
			R.string.timer_week_tues1, R.string.timer_week_wed1, R.string.timer_week_thur1,
			R.string.timer_week_fri1, R.string.timer_week_sat1};

	/** "00" .. "23". */
	public static String[] getHourDescs() {
		return numbers(24);
	}

	/** "00" .. "59". */
	public static String[] getMinDescs() {
		return numbers(60);
	}

	private static String[] numbers(int count) {
		String[] texts = new String[count];
		for (int i = 0; i < count; i++) {
			texts[i] = String.format("%02d", i);
		}
		return texts;
	}

	/**
	 * The name of the weekday that is day days after today (the timers' next_day counts days
	 * from today: 0 today, 1 tomorrow; callers use this for day >= 2). E.g. on a Friday, 2 gives
	 * "Sun ". Callers put it straight before "hh:mm", so it ends in a space like the "tomorrow" text.
	 */
	public static String getWeekDay(Context ctx, int day) {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		return ctx.getString(WEEK_DAYS[((today + day) % 7 + 7) % 7]) + " ";
	}
}
