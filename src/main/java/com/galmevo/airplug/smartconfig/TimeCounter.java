package com.galmevo.airplug.smartconfig;

import android.os.Handler;
import android.os.Looper;

/**
 * 秒计数器: ticks once a second on the main looper and reports the seconds counted since
 * {@link #start()} or the last {@link #resetTimer()}.
 */
public class TimeCounter {
	private static final long TICK_MS = 1000L;

	public interface ITimeCallBack {
		/** Called on each tick with the count, 1 on the first tick. */
		void timeCallBack(int counterTime);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ITimeCallBack mTimeCallBack;
	private int mCounterTime;

	private final Runnable mTick = new Runnable() {

		@Override
		public void run() {
			mCounterTime++;
			// The next tick is posted first, so a callback that calls stop() cancels it.
			mHandler.postDelayed(this, TICK_MS);
			if (mTimeCallBack != null) {
				mTimeCallBack.timeCallBack(mCounterTime);
			}
		}
	};

	public void setTimeCallBack(ITimeCallBack timeCallBack) {
		mTimeCallBack = timeCallBack;
	}

	/** Starts counting from 0; a running count is restarted. */
	public void start() {
		stop();
		mCounterTime = 0;
		mHandler.postDelayed(mTick, TICK_MS);
	}

	public void stop() {
		mHandler.removeCallbacks(mTick);
	}

	/** Sets the count back to 0 without stopping the ticks. */
	public void resetTimer() {
		mCounterTime = 0;
	}
}
