package com.ixnezo.clib;

/** The sections of one weekday; items is null until the SDK has read that day from the device. */
public class ChiffoDayTimer {
	public ChiffoSectionTimer[] items;
}
