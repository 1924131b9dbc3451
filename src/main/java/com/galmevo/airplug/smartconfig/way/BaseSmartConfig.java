package com.galmevo.airplug.smartconfig.way;

import com.ixnezo.clib.CLib;

/**
 * 配置方式的基类: sends the Wi-Fi ssid and password to a device waiting for setup.
 */
public abstract class BaseSmartConfig {

	/** Starts sending; returns the SDK's result, negative when refused. */
	public abstract int start(byte[] ssid, String pwd);

	/** Stops sending; both ways share the SDK's stop call. */
	public void stop() {
		CLib.ClSmartConfigStop();
	}
}
