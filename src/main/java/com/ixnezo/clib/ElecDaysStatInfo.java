package com.ixnezo.clib;

/** Daily electricity statistics; only the validity flag is read here. */
public class ElecDaysStatInfo {
	public boolean is_info_valid;
}
