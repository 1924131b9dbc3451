/*
 * AP way of sending ssid and password; a negative SDK result ends the helper's run as failed.
 */
package com.galmevo.airplug.smartconfig.way;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;

/**
 * ap 配置方式
 */
public class ApSmartConfig extends BaseSmartConfig {

	@Override
	public int start(byte[] ssid, String pwd) {
		Log.SmartConfig.d("ap config start");
		return CLib.ClApConfigStart(ssid, pwd);
	}
}
