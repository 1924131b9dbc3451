/*
 * Plain data holder for one area: a handle, a name, a creation time and an array of item handles
 * with its count, plus fixed area-kind codes 1 to 6.
 */
package com.ixnezo.clib;

import com.galmevo.airplug.R;

public class Area {
	public static final int CL_AREA_PARLOR=1;
	public static final int CL_AREA_KITCHEN=2;
	public static final int CL_AREA_BALCONY=3;
	public static final int CL_AREA_MASTER_LIE=4;
	public static final int CL_AREA_LIVING_ROOM=5;
	public static final int CL_AREA_CHILD=6;
	public int area_handle;
	public String area_name;
	
	public int img_resv;
	public int create_time;
	public int item_count;
	public int[] items;
	
	/**
	 * Returns the same bundled drawable for every area; no field is read.
	 */
	public int getAreaDefaultImg(){
		return R.drawable.area_default;
	}
}
