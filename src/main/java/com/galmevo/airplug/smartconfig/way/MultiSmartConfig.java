package com.galmevo.airplug.smartconfig.way;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;

/**
 * smartlink 配置方式
 */
public class MultiSmartConfig extends BaseSmartConfig {
	private int mTotalConfigTime;

	/** Seconds the smartlink phase is meant to run (the helper stops it). */
	public void setTotalConfigTime(int totalConfigTime) {
		mTotalConfigTime = totalConfigTime;
	}

	@Override
	public int start(byte[] ssid, String pwd) {
		Log.SmartConfig.d("smartlink start, total time " + mTotalConfigTime + " s");
		return CLib.ClSmartConfigStart(ssid, pwd);
	}
}
