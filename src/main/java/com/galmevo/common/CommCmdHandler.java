package com.galmevo.common;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * Paces a page's commands and refreshes on the main looper.
 * <p>
 * The first {@link #onHappened} of a command is sent at once through {@link #doFirst}; further ones
 * within the command delay only keep their argument, and the newest is sent through
 * {@link #doLast} when the delay ends (which starts a new delay). A delay of 0 sends every one
 * through doFirst. While a delay runs, refreshes asked by {@link #doCmdRefresh} and the periodic
 * ones wait for its end, so a device report cannot undo the page's fresh change.
 */
public abstract class CommCmdHandler {
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Running delays by command. */
	private final SparseArray<Runnable> delays = new SparseArray<Runnable>();
	/** Newest argument waiting for doLast, by command. */
	private final SparseArray<Object[]> lastArgs = new SparseArray<Object[]>();
	private int cmdDelayMs = 1000;
	private int refreshDelayMs;
	private boolean refreshWanted;

	private final Runnable periodicRefresh = new Runnable() {
		@Override
		public void run() {
			doCmdRefresh();
			scheduleRefresh();
		}
	};

	/** Sends a command at once. */
	public abstract void doFirst(int cmd, Object arg);

	/** Sends the newest command held back during the delay. */
	public abstract void doLast(int cmd, Object arg);

	/** Reloads the page from the device. */
	public abstract void doRefresh();

	public void onHappened(int cmd, Object arg) {
		if (cmdDelayMs <= 0) {
			doFirst(cmd, arg);
		} else if (delays.get(cmd) != null) {
			lastArgs.put(cmd, new Object[] {arg});
		} else {
			doFirst(cmd, arg);
			startDelay(cmd);
		}
	}

	private void startDelay(final int cmd) {
		Runnable end = new Runnable() {
			@Override
			public void run() {
				delays.remove(cmd);
				Object[] last = lastArgs.get(cmd);
				if (last != null) {
					lastArgs.remove(cmd);
					doLast(cmd, last[0]);
					startDelay(cmd);
				} else if (delays.size() == 0 && refreshWanted) {
					refreshWanted = false;
					doRefresh();
				}
			}
		};
		delays.put(cmd, end);
		handler.postDelayed(end, cmdDelayMs);
	}

	public void setCmdDelayMs(int ms) {
		cmdDelayMs = ms;
	}

	/** Refreshes every ms milliseconds from now on (0 stops it). */
	public void setRefreshDelayMs(int ms) {
		refreshDelayMs = ms;
		scheduleRefresh();
	}

	private void scheduleRefresh() {
		handler.removeCallbacks(periodicRefresh);
		if (refreshDelayMs > 0) {
			handler.postDelayed(periodicRefresh, refreshDelayMs);
		}
	}

	/** Refreshes now and restarts the periodic refresh. */
	public void doRefreshNow() {
		doRefresh();
		scheduleRefresh();
	}

	/** Refreshes now, or at the end of the running command delays. */
	public void doCmdRefresh() {
		if (delays.size() == 0) {
			doRefresh();
		} else {
			refreshWanted = true;
		}
	}

	/** Drops held commands, running delays and the periodic refresh (until doRefreshNow). */
	public void clean() {
		handler.removeCallbacksAndMessages(null);
		delays.clear();
		lastArgs.clear();
		refreshWanted = false;
	}

	/** Same as clean, for a page that stops. */
	public void releaseAll() {
		clean();
	}
}
