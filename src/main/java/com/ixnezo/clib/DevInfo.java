package com.ixnezo.clib;

/** Snapshot of one device as the SDK reports it. */
public class DevInfo {
	public int handle;
	public long sn;
	public String nickname;
	public int sub_type;
	public boolean is_online;
	public boolean is_login;
	public CommUdpInfo com_udp_info;
	public DevUpgradeInfo upInfo;

	public boolean isDevOnline() {
		return is_login && is_online;
	}

	/** True when a firmware upgrade is ready to start. */
	public boolean isUpgradeRead() {
		return upInfo != null && upInfo.can_upgrade;
	}

	/** Wraps the device info of a gateway's sub-device as a device of its own handle. */
	public static DevInfo buildRFSlaveVirtualDevInfo(int handle, DevInfo info) {
		DevInfo dev = new DevInfo();
		dev.handle = handle;
		if (info != null) {
			dev.sn = info.sn;
			dev.nickname = info.nickname;
			dev.sub_type = info.sub_type;
			dev.is_online = info.is_online;
			dev.is_login = info.is_login;
			dev.com_udp_info = info.com_udp_info;
		}
		return dev;
	}
}
