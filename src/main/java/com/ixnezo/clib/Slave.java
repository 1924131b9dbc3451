package com.ixnezo.clib;

/** A sub-device reached through a gateway (an object handle); none exist for these boilers. */
public class Slave {
	public DevInfo dev_info;
	public CommTimerInfo comm_timer;
}
