package com.galmevo.airplug.smartconfig;

import android.app.Activity;
import android.os.Bundle;

import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.smartconfig.way.BaseSmartConfig;
import com.galmevo.airplug.smartconfig.way.impl.ISearchResult;
import com.galmevo.airplug.smartconfig.way.search.FoundLanDev;
import com.galmevo.airplug.smartconfig.way.search.LanDevSearch;

import java.util.List;

/**
 * 配置流程: runs one configurer for {@code duration} seconds, keeps the LAN search going
 * {@code wait} seconds more, and reports through {@link #pumpEvent(int, int, int)}.
 */
public abstract class SmartConfigHelper implements TimeCounter.ITimeCallBack, ISearchResult {
	/** 配置成功, arg = index of the found device in {@link SmartConfigDataBundle#getFoundDevs()} */
	public static final int EVENT_SUCCESS = 10001;
	/** 配置结束, status {@link #STATUS_TIMEOUT} or {@link #STATUS_FAILED} */
	public static final int EVENT_END = 10002;
	/** 登陆中 */
	public static final int EVENT_LOGIN = 10003;
	/** No device found within duration + wait. */
	public static final int STATUS_TIMEOUT = 1;
	/** The SDK refused to start the configurer. */
	public static final int STATUS_FAILED = -1;

	private static final int EVENT_PROBE_LIST_CHANGED = 901;

	private BaseSmartConfig mSmartConfiger;
	private int mDuration;
	private int mWait;
	private boolean mIsSending;
	private boolean mIsLogin;
	private final TimeCounter mTimeCounter = new TimeCounter();
	private final LanDevSearch mLanDevSearch = new LanDevSearch();

	public SmartConfigHelper() {
		mTimeCounter.setTimeCallBack(this);
		mLanDevSearch.setResultCallBack(this);
	}

	/** Receives the config events (10001, 10002, 10003). */
	public abstract void pumpEvent(int type, int arg, int status);

	/** Seconds passed in the current configurer's send phase (1..duration). */
	public void timeUsage(int sec) {
	}

	public void setSmartConfiger(BaseSmartConfig smartConfiger) {
		mSmartConfiger = smartConfiger;
	}

	/**
	 * @param duration seconds the configurer sends
	 * @param wait     seconds the search goes on after that before the end is reported
	 */
	public void setConfigTime(int duration, int wait) {
		mDuration = duration;
		mWait = wait;
	}

	/** Starts the search (recording the devices already on the LAN) and then the configurer. */
	public void startConfig(byte[] ssid, String pwd) {
		stopConfig();
		SmartConfigDataBundle.getInstance().getFoundDevs().clear();
		mLanDevSearch.startSearch();
		int ret = mSmartConfiger.start(ssid, pwd);
		Log.SmartConfig.d("config start " + mSmartConfiger.getClass().getSimpleName() + " ret=" + ret);
		if (ret < 0) {
			mLanDevSearch.stopSearch();
			pumpEvent(EVENT_END, 0, STATUS_FAILED);
			return;
		}
		mIsSending = true;
		mTimeCounter.start();
	}

	/** Stops the timer, the search and the configurer. */
	public void stopConfig() {
		mTimeCounter.stop();
		mLanDevSearch.stopSearch();
		stopSending();
		mIsLogin = false;
	}

	public void release() {
		stopConfig();
		mSmartConfiger = null;
	}

	/** SDK events forwarded by the activity; the LAN search reacts to 901. */
	public void eventCallBack(int event, int handle, int arg) {
		if (event == EVENT_PROBE_LIST_CHANGED) {
			mLanDevSearch.eventCallBack(event, handle, arg);
		}
	}

	public boolean isLogin() {
		return mIsLogin;
	}

	public boolean isConfigType(Class<?> type) {
		return type.isInstance(mSmartConfiger);
	}

	@Override
	public void timeCallBack(int sec) {
		if (sec <= mDuration) {
			timeUsage(sec);
		}
		if (sec >= mDuration) {
			stopSending();
		}
		if (sec >= mDuration + mWait) {
			stopConfig();
			// Last call: the activity may start the next configurer from here.
			pumpEvent(EVENT_END, 0, STATUS_TIMEOUT);
		}
	}

	/**
	 * The search found the new device in the probe list, so it is on the LAN. Its login needs
	 * the device password, which the next page asks for; so the run ends here: logging in,
	 * then success with the device's index.
	 */
	@Override
	public void resultCallBack(FoundLanDev foundLanDev) {
		stopConfig();
		List<FoundLanDev> foundDevs = SmartConfigDataBundle.getInstance().getFoundDevs();
		foundDevs.add(foundLanDev);
		int index = foundDevs.size() - 1;
		Log.SmartConfig.d("found dev sn " + foundLanDev.getSn() + ", index " + index);
		mIsLogin = true;
		pumpEvent(EVENT_LOGIN, index, 0);
		pumpEvent(EVENT_SUCCESS, index, 0);
	}

	private void stopSending() {
		if (mIsSending) {
			mIsSending = false;
			mSmartConfiger.stop();
		}
	}

	/**
	 * Opens the next page of the found device at {@code index}: its device type's
	 * {@link WuDev#gotoSmartconfigNextPage} with long "sn", int "dev_type" and int "ext_type".
	 */
	public static void gotoNextPage(Activity activity, int index) {
		List<FoundLanDev> foundDevs = SmartConfigDataBundle.getInstance().getFoundDevs();
		if (index < 0 || index >= foundDevs.size()) {
			return;
		}
		FoundLanDev dev = foundDevs.get(index);
		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev.getDevType(), dev.getExtType());
		if (wuDev == null) {
			Log.SmartConfig.d("no device type for " + dev.getDevType() + "/" + dev.getExtType());
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putLong("sn", dev.getSn());
		bundle.putInt("dev_type", dev.getDevType());
		bundle.putInt("ext_type", dev.getExtType());
		wuDev.gotoSmartconfigNextPage((BaseActivity) activity, bundle);
	}
}
