package com.ixnezo.clib;

/**
 * A device seen on the LAN. sm_success_time is the second of the running Wi-Fi setup at which the
 * device joined (0 when it was not set up by it).
 */
public class LanDevInfo {
	public long sn;
	public int dev_type;
	public int ext_type;
	public int sm_success_time;
	public int probe_time;
	public int home_id;

	public long getSn() {
		return sn;
	}

	public int getProbeTime() {
		return probe_time;
	}

	public int getHomeId() {
		return home_id;
	}
}
