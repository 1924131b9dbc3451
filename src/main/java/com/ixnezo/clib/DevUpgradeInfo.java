package com.ixnezo.clib;

/** Firmware upgrade state of a device. */
public class DevUpgradeInfo {
	public int handle;
	public boolean can_upgrade;

	/** Starts the upgrade that is ready on the device. */
	public int download() {
		return CLib.ClDevUpgradeStart(handle);
	}
}
