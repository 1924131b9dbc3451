package com.ixnezo.clib;

/** One of the eight sections of a day: enabled or not, and its temperature in °C. */
public class ChiffoSectionTimer {
	public boolean is_enable;
	public int temp;
}
