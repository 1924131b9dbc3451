/*
 * Watches the LAN probe list from CLib during a configuration run and reports newly appeared
 * devices, one at a time, through an ISearchResult. startSearch snapshots the current list as a
 * base and starts a TimeCounter. Each tick at or past ten counts, and each event 901, re-reads the
 * list in lanDeviceChanged. A device is reported once per serial number, either when its
 * sm_success_time falls inside the elapsed-search window or, on event 901, when isDirtyLanDev does
 * not reject it. After every pass the list just read becomes the new base. A start time of zero
 * means stopped and suppresses notifications.
 */
package com.galmevo.airplug.smartconfig.way.search;

import android.support.annotation.NonNull;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.devtype.RFGWS4Dev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.smartconfig.TimeCounter;
import com.galmevo.airplug.smartconfig.way.impl.ISearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 局域网设备扫描
 *
 */
public class LanDevSearch implements TimeCounter.ITimeCallBack {
	/**
	 * Tick count at which timeCallBack runs a periodic check; that check skips the isStart pass.
	 */
	private static final int SF_MAX_CHECK_SPACE = 10;
	/**
	 * Elapsed seconds, as getCurrentTimeStamp counts them, during which isDirtyLanDev applies its
	 * device-type rule.
	 */
	private static final int SF_POINT_END_AIRKISS_CONFIG = 95;
	/**
	 * Slack past the current elapsed time when comparing sm_success_time: at 5 s elapsed, times up
	 * to 7 still count.
	 */
	private static final int THRESHOLD_VALID_TIME = 2;
	/**
	 * Probe list from the search start or from the previous pass; null after clear.
	 */
	protected List<LanDevInfo> mBaseLanDevInfos;
	/**
	 * Wall-clock start of the search in ms; 0 means stopped.
	 */
	private long mBeginSearchTimeStamp;
	protected ISearchResult mResultCallBack;
	protected List<FoundLanDev> mSearchLanDev = new ArrayList<FoundLanDev>();
	private TimeCounter mTimeCounter = new TimeCounter();

	public LanDevSearch() {
		mTimeCounter.setTimeCallBack(this);
		mTimeCounter.stop();
	}

	private FoundLanDev findLanDevBySn(long sn) {
		for (FoundLanDev temFoundLanDev : mSearchLanDev) {
			if (sn == temFoundLanDev.getSn()) {
				return temFoundLanDev;
			}
		}
		return null;
	}

	private int getCurrentTimeStamp() {
		return (int) ((System.currentTimeMillis() - mBeginSearchTimeStamp)
				/ 1000 + 1);
	}

	/**
	 * 处理当前扫的设备
	 * 
	 */
	private void handleSearchedLanDev(@NonNull FoundLanDev foundLanDev) {
		// Recording before notifying makes later passes treat this serial as found, so it is never
		// reported twice. A device is recorded even when stopped, but is not notified.
		mSearchLanDev.add(foundLanDev);
		notifySearched(foundLanDev);
	}

	/**
	 * 是否为应忽略的设备
	 * 
	 * @param curLanDevInfo
	 * @return true 表示忽略
	 */
	private boolean isDirtyLanDev(LanDevInfo curLanDevInfo) {
		// Starts as ignored, so an already-found device, and any case no branch clears, stays
		// ignored.
		boolean flag = true;
		if (!isExistedInSearchList(curLanDevInfo.getSn())) {
			// Camera and RF gateway types within the first 95 s are kept only if they have no home
			// id, are absent from the base, and have a success time in [0, now+2] or equal to -1.
			if (getCurrentTimeStamp() <= SF_POINT_END_AIRKISS_CONFIG
					&& wrapSuccessTimeDev(ShareData.getDevTypeCallback()
							.getDevTypeClass(curLanDevInfo.dev_type,
									curLanDevInfo.ext_type))) {
				flag = curLanDevInfo.getHomeId() != 0
						|| isExistedInBase(curLanDevInfo.getSn())
						|| !isWrapInConfigTime(curLanDevInfo);
			} else {
				// Other types, or any type after 95 s: a success time in (0, now+2] keeps the
				// device.
				if (isInExactConfigTime(curLanDevInfo)) {
					flag = false;
				} else {
					// A time of 0 keeps only a device absent from the base. Any other value, such
					// as -1 or a time beyond now+2, leaves it ignored.
					if (curLanDevInfo.sm_success_time != -1
							&& curLanDevInfo.sm_success_time == 0) {
						flag = isExistedInBase(curLanDevInfo.getSn());
					}
				}
			}
		}
		return flag;
	}

	/**
	 * 配置时间内的设备
	 * 
	 * @param curLanDevInfo
	 * @return
	 */
	private boolean isExactConfigDev(LanDevInfo curLanDevInfo) {
		if (isExistedInSearchList(curLanDevInfo.getSn())) {
			return false;
		}
		return isInExactConfigTime(curLanDevInfo);
	}

	/**
	 * 存在基础库的判断
	 * 
	 * @return
	 */
	private boolean isExistedInBase(long sn) {
		if (mBaseLanDevInfos != null) {
			for (LanDevInfo baseLanDevInfo : mBaseLanDevInfos) {
				if (baseLanDevInfo != null && baseLanDevInfo.getSn() == sn) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 是否存在已经扫描到的设备内
	 * 
	 * @param sn
	 * @return
	 */
	private boolean isExistedInSearchList(long sn) {
		return findLanDevBySn(sn) != null;
	}

	private boolean isInConfigTime(@NonNull LanDevInfo curLanDevInfo) {
		// Example: at 5 s elapsed, times 0 through 7 pass; isInExactConfigTime below also rejects
		// 0.
		return curLanDevInfo.sm_success_time <= getCurrentTimeStamp()
				+ THRESHOLD_VALID_TIME
				&& curLanDevInfo.sm_success_time >= 0;
	}

	private boolean isInExactConfigTime(@NonNull LanDevInfo curLanDevInfo) {
		return curLanDevInfo.sm_success_time <= getCurrentTimeStamp()
				+ THRESHOLD_VALID_TIME
				&& curLanDevInfo.sm_success_time > 0;
	}

	private boolean isWrapInConfigTime(@NonNull LanDevInfo curLanDevInfo) {
		return isInConfigTime(curLanDevInfo)
				|| curLanDevInfo.sm_success_time == -1;
	}

	/**
	 * 通知当前扫描的设备
	 * 
	 */
	private void notifySearched(@NonNull FoundLanDev foundLanDev) {
		if (mResultCallBack != null && !isStopped()) {
			mResultCallBack.resultCallBack(foundLanDev);
		}
	}

	/**
	 * 是否可以获取到成功时间的设备
	 * 
	 * @param dev
	 * @return
	 */
	private boolean wrapSuccessTimeDev(WuDev dev) {
		// Null, for an unknown type, fails this check.
		return dev != null
				&& (dev instanceof CameraDev || dev instanceof RFGWS3Dev || dev instanceof RFGWS4Dev);
	}

	/**
	 * 清空内存
	 * 
	 */
	public void clear() {
		mSearchLanDev.clear();
		// Without a base, no device counts as pre-existing until the next pass stores a list.
		mBaseLanDevInfos = null;
		mBeginSearchTimeStamp = 0;
		mTimeCounter.stop();
	}

	public void eventCallBack(int eventType, int value1, int value2) {
		// Event 901 restarts the interval count and runs a check that includes the isStart pass.
		if (!isStopped()) {
			switch (eventType) {
			case 901:
				mTimeCounter.resetTimer();
				lanDeviceChanged(true);
				break;

			default:
				break;
			}
		}
	}

	public boolean isStopped() {
		return mBeginSearchTimeStamp == 0;
	}

	protected void lanDeviceChanged(boolean isStart) {
		String snList = "sn list:";
		// A null probe list is treated as empty.
		LanDevInfo[] lanDevInfos = CLib.ClGetProbeList();
		List<LanDevInfo> curLanDevInfos = new ArrayList<LanDevInfo>();
		if (lanDevInfos != null) {
			curLanDevInfos = Arrays.asList(lanDevInfos);
		}
		for (LanDevInfo lanDevInfo : curLanDevInfos) {
			Log.SmartConfig.d("lan dev sn " + lanDevInfo.getSn()
					+ ", probTime=" + lanDevInfo.getProbeTime()
					+ ", curProbTime=" + getCurrentTimeStamp());
			snList = snList + lanDevInfo.getSn() + " ";
		}
		Log.SmartConfig.d("current lan dev " + curLanDevInfos.size() + ","
				+ snList);
		// Reports at most one device whose success time lies in the exact window.
		for (LanDevInfo lanDevInfo : curLanDevInfos) {
			if (isExactConfigDev(lanDevInfo)) {
				handleSearchedLanDev(new FoundLanDev(lanDevInfo));
				break;
			}
		}
		// Reports at most one device that isDirtyLanDev lets through; a device reported just above
		// is already found and is skipped.
		if (isStart) {
			for (LanDevInfo lanDevInfo : curLanDevInfos) {
				if (isDirtyLanDev(lanDevInfo)) {
					continue;
				}
				handleSearchedLanDev(new FoundLanDev(lanDevInfo));
				break;
			}
		}

		mBaseLanDevInfos = curLanDevInfos;
	}

	public void recordBaseLanDev() {
		// 清空基础库
		mSearchLanDev.clear();
		mBeginSearchTimeStamp = 0;
		mTimeCounter.stop();
		// On a null list the previous base is kept.
		LanDevInfo[] baseLanDevInfos = CLib.ClGetProbeList();
		if (baseLanDevInfos != null) {
			mBaseLanDevInfos = Arrays.asList(baseLanDevInfos);
		}
	}

	public final void setResultCallBack(ISearchResult resultCallBack) {
		mResultCallBack = resultCallBack;
	}

	/**
	 * 记录基础库后开始扫描
	 * 
	 */
	public void startSearch() {
		recordBaseLanDev();

		Log.SmartConfig.d("start search lan dev");
		// Set after recordBaseLanDev zeroes it, so the search counts as running only from here.
		mBeginSearchTimeStamp = System.currentTimeMillis();
		mTimeCounter.start();
	}

	/**
	 * 不记录基础库直接开始扫描
	 * 
	 */
	public void startSearchWithoutBaseLanDev() {
		Log.SmartConfig.d("start search lan dev without clear base");
		// The base from an earlier search or pass is kept; after stopSearch it is null.
		mSearchLanDev.clear();
		mBeginSearchTimeStamp = System.currentTimeMillis();
		mTimeCounter.start();
	}

	public void stopSearch() {
		clear();
	}

	@Override
	public void timeCallBack(int counterTime) {
		if (counterTime >= SF_MAX_CHECK_SPACE) {
			mTimeCounter.resetTimer();
			lanDeviceChanged(false);
		}
	}
}
