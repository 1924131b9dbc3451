package com.ixnezo.clib;

/** Electricity per month (index 0 to 12) split into peak, valley and normal tariff. */
public class ElecStatInfo {
	public int[] month_peak;
	public int[] month_valley;
	public int[] month_normal;
}
