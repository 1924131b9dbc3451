package com.galmevo.airplug.smartconfig;

import android.text.TextUtils;

import com.galmevo.airplug.smartconfig.way.search.FoundLanDev;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置数据: the Wi-Fi being configured and the devices found by the current run.
 */
public class SmartConfigDataBundle {
	private static final String UNKNOWN_SSID = "<unknown ssid>";
	private static SmartConfigDataBundle sInstance;

	private String mSsid = "";
	private byte[] mSsidRaw;
	private String mPassword = "";
	private final List<FoundLanDev> mFoundDevs = new ArrayList<FoundLanDev>();

	private SmartConfigDataBundle() {
	}

	public static synchronized SmartConfigDataBundle getInstance() {
		if (sInstance == null) {
			sInstance = new SmartConfigDataBundle();
		}
		return sInstance;
	}

	/** True when the phone reports no usable ssid: empty, "&lt;unknown ssid&gt;" or "0x". */
	public static boolean isUnknownSsid(String ssid) {
		return TextUtils.isEmpty(ssid) || UNKNOWN_SSID.equals(ssid) || "0x".equals(ssid);
	}

	public void setSsid(String ssid) {
		mSsid = ssid;
	}

	public void setSsidRaw(byte[] ssidRaw) {
		mSsidRaw = ssidRaw;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	/** The devices found by the current run; a found device's index here is its page index. */
	public List<FoundLanDev> getFoundDevs() {
		return mFoundDevs;
	}
}
