/*
 * Holds electricity figures for one device and implements ElecApi over them. The getters return
 * the stored figures only while is_support_elec_info is set and return null otherwise. The action
 * methods pass the device handle and values straight to the CommUdp native calls in CLib and
 * return their status codes.
 */
package com.ixnezo.clib;

import android.app.Activity;

import com.ixnezo.typeapis.ElecApi;

public class CommElecInfo implements ElecApi{
	public boolean is_support_elec_info;
	public int current_power;
	public int current_mil_power;
	public ElectItemInfo total_elec;
	public ElectItemInfo period_elec;
	public ElectItemInfo last_on_elec;
	public ElecDaysStatInfo elec_days_info;
	public ElecStatInfo elec_stat_info;
	
	public ElecDaysStatInfo getElecDaysInfo() {
		// Three conditions must all hold: the support flag is set, the object is present and its
		// own is_info_valid is true; if any one fails the result is null.
		return (is_support_elec_info && elec_days_info!=null && elec_days_info.is_info_valid == true)?elec_days_info:null;
	}
	
	public ElecStatInfo getElecStatInfo(){
		return is_support_elec_info?elec_stat_info:null;
	}
	
    public int getCurPower() {
        // The milliwatt value wins when it is non-zero; otherwise current_power is multiplied by
        // 1000, e.g. 15 gives 15000.
        return current_mil_power != 0 ? current_mil_power : current_power * 1000;
    }
	

	public ElectItemInfo getPeriodElec() {
		return is_support_elec_info?period_elec:null;
	}

	
	public ElectItemInfo getLastOnElec() {
		return is_support_elec_info?last_on_elec:null;
	}
	
	public ElectItemInfo getTotalElec() {
		return is_support_elec_info?total_elec:null;
	}

	
	public int getElecValueByMonth(int type, int month) {
    	// type 1 reads month_peak, type 2 reads month_valley and any other type reads
    	// month_normal; a month above 12 returns 0. Unlike the getters, this does not consult
    	// is_support_elec_info.
    	return month > 12 ? 0 : (type==1?elec_stat_info.month_peak[month]:(type==2?elec_stat_info.month_valley[month]:elec_stat_info.month_normal[month]));
	}
	
	
	public void gotoElecMonthPage(Activity act,int elec_type,int month_sel,int dev_handle)
	{
	}
	@Override
	public int clearElecInfo(int dev_handle, int clr_monthday) {
		return CLib.ClCommUdpClearElecStatInfo(dev_handle, clr_monthday);
	}

	@Override
	public int refreshElecInfo(int dev_handle) {
		return CLib.ClCommUdpRefreshElecInfo(dev_handle);
	}

	@Override
	public int setFlatPrice(int dev_handler, int cents) {
		return CLib.ClCommUdpSetFlatPrice(dev_handler, cents);
	}

	@Override
	public int setPeakPrice(int dev_handler, int price) {
		return CLib.ClCommUdpSetPeakPrice(dev_handler, price);
	}

	@Override
	public int setPeakTime(int dev_handler, int start_time, int end_time) {
		return CLib.ClCommUdpSetPeakTime(dev_handler, start_time, end_time);
	}

	@Override
	public int setValleyPrice(int dev_handler, int price) {
		return CLib.ClCommUdpSetValleyPrice(dev_handler, price);
	}

	@Override
	public int setValleyTime(int dev_handler, int start_time, int end_time) {
		return CLib.ClCommUdpSetValleyTimer(dev_handler, start_time, end_time);
	}
	
	
}
