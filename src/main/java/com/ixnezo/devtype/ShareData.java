package com.ixnezo.devtype;

/**
 * Holds the app-wide device-type callback, set once at application start.
 */
public class ShareData {
	private static WuJiaTypeHelper devTypeCallback;

	public static void setDevTypeCallback(WuJiaTypeHelper callback) {
		devTypeCallback = callback;
	}

	public static WuJiaTypeHelper getDevTypeCallback() {
		return devTypeCallback;
	}
}
