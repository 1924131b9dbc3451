package com.ixnezo.clib;

/** A logged-in account; for a device login it holds that one device. */
public class UserInfo {
	public int handle;
	public DevInfo[] dev;

	/** The first device, or null. */
	public DevInfo getMasterDeviceInfo() {
		return dev != null && dev.length > 0 ? dev[0] : null;
	}
}
