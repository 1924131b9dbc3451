package com.ixnezo.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.nio.charset.StandardCharsets;

/** The phone's Wi-Fi connection. */
public class WifiConnect {
	private final WifiManager wifiManager;

	public WifiConnect(Context ctx) {
		wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private WifiInfo info() {
		return wifiManager == null || !wifiManager.isWifiEnabled() ? null : wifiManager.getConnectionInfo();
	}

	/**
	 * The connected network's name without the quotes the system adds, the system's
	 * "&lt;unknown ssid&gt;" when it does not know it, or null when Wi-Fi is off.
	 */
	public String getSSID() {
		WifiInfo info = info();
		if (info == null || info.getSSID() == null) {
			return null;
		}
		String ssid = info.getSSID();
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** The name as UTF-8 bytes (null without Wi-Fi). */
	public byte[] getRawSsid() {
		String ssid = getSSID();
		return ssid == null ? null : ssid.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The network's name octets: the system reports a name that is not UTF-8 as hex digits
	 * without quotes, which are decoded here; any other name gives getRawSsid.
	 */
	public byte[] getOctetSSid() {
		WifiInfo info = info();
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null || !ssid.matches("(0x)?([0-9a-fA-F]{2})+")) {
			return getRawSsid();
		}
		String hex = ssid.startsWith("0x") ? ssid.substring(2) : ssid;
		byte[] octets = new byte[hex.length() / 2];
		for (int i = 0; i < octets.length; i++) {
			octets[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return octets;
	}

	/** True when ssid is the connected network and it runs on the 5 GHz band. */
	public boolean isIn5GFreq(String ssid) {
		WifiInfo info = info();
		int freq = info == null ? 0 : info.getFrequency();
		return ssid != null && ssid.equals(getSSID()) && freq > 4900 && freq < 5900;
	}
}
