package com.ixnezo.typeapis;

import android.app.Activity;
import android.content.Context;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.PeriodTimer;

/** Timer side of a device kind: its timers, their styles and the next action text. */
public interface TimerApi {
	/** The device's timers, or null when it has none. */
	DevTimer[] getTimers();

	int refreshTimer(int dev_handle);

	boolean isLedTimer();

	boolean isPeriodTimer();

	/** Timer styles offered: 0 on/off, 1 period. */
	int[] getSupportTimerSytle();

	DevTimer generateTimer();

	PeriodTimer generatePeriodTimer();

	PeriodTimer[] getPeriodTimers();

	void gotoTimerEditPage(Activity act, int timer_pattern, int dev_handle, int timer_id);

	/** Text of the next switch-on or switch-off, or "" when there is none. */
	String getTimerNextAction(Context context, DevInfo devInfo);
}
