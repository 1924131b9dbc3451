package com.ixnezo.devtype;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.CLibApplication;

/**
 * Device-type callback of this edition: maps a device to its WuDev (one object per kind) and sets
 * the edition's Config flags.
 */
public class WuJiaTypeHelper {
	/** dev_type (sub_type) of every Chiffo boiler; ext_type tells the kinds apart. */
	public static final int DEV_TYPE_CHIFFO = 30;

	private final ChiffoDev chiffoDev = new ChiffoDev(new int[] {DEV_TYPE_CHIFFO, 1}, null);
	private final ChiffoWaterDev chiffoWaterDev = new ChiffoWaterDev(new int[] {DEV_TYPE_CHIFFO, 2}, null);
	private final ChiffoZPowerDev chiffoZPowerDev = new ChiffoZPowerDev(new int[] {DEV_TYPE_CHIFFO, 3}, null);
	private final CameraDev cameraDev = new CameraDev(new int[] {55}, null);

	/** The type of a device, or null for a kind this edition does not know. */
	public WuDev getDevTypeClass(DevInfo dev) {
		if (dev == null) {
			return null;
		}
		return getDevTypeClass(dev.sub_type, dev.com_udp_info != null ? dev.com_udp_info.ext_type : 0);
	}

	/**
	 * Cameras are sub_type 55 or 3 (as CameraDev.isCameraDev). A Chiffo with no known ext_type yet
	 * (e.g. before its data arrived) maps to ChiffoDev.
	 */
	public WuDev getDevTypeClass(int dev_type, int ext_type) {
		if (dev_type == 55 || dev_type == 3) {
			return cameraDev;
		}
		if (dev_type != DEV_TYPE_CHIFFO) {
			return null;
		}
		return ext_type == 2 ? chiffoWaterDev : ext_type == 3 ? chiffoZPowerDev : chiffoDev;
	}

	/** Sets the flags of this edition: the WuJia configuration, no linkage. */
	public void setConfig() {
		Config config = Config.getInstance(CLibApplication.getAppContext());
		config.is_wujia = true;
		config.is_support_linkage = false;
	}
}
