package com.galmevo.airplug.smartconfig.way.search;

import com.ixnezo.clib.LanDevInfo;

/**
 * 扫描到的设备: what the probe list told about a newly configured device.
 */
public class FoundLanDev {
	private final long mSn;
	private final int mDevType;
	private final int mExtType;

	public FoundLanDev(LanDevInfo lanDevInfo) {
		mSn = lanDevInfo.getSn();
		mDevType = lanDevInfo.dev_type;
		mExtType = lanDevInfo.ext_type;
	}

	public long getSn() {
		return mSn;
	}

	public int getDevType() {
		return mDevType;
	}

	public int getExtType() {
		return mExtType;
	}
}
