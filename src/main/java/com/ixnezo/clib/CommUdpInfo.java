/*
 * Holds the full state reported by one UDP-connected device, from power and room temperature to
 * network configuration, timers and electricity statistics, and implements TimerApi and ElecApi on
 * top of that state. The is_support_* flags say which feature blocks the device offers, and the
 * electricity getters return data only when is_suppport_elec_stat is set. Commands and refreshes
 * go by device handle straight to CLib native calls and return their status codes without touching
 * these fields. getTimerNextAction combines the next event in timer_info with the device's power
 * state, looked up through ShareData, into one display string.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;

import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

public class CommUdpInfo implements TimerApi, ElecApi{
	public int is_all_data_update;
	
	public int is_lan_connect;
	public boolean dev_link_state_support;
	public byte dev_link_state[];
	public int current_power;
	public int cur_milli_power; //unit mW
	public int cur_milli_vol; //unit mV
	public int cur_milli_cur; //unit mA
	public byte ap_mode;
	public boolean has_recv_flag_pkt;
	public Object device_info;
	public boolean flag_stat_update_ok;
	public boolean is_system_info_valid;
	public boolean is_stat_info_valid;
	public byte dev_wifi_state;
	public boolean enable;
	public int sub_type;
	
	public byte boot_temp;
	public short elec_ajust_value;
	public short env_temp_ajust_value;
	
	public DevConfigBackupInfo dev_conf_backup;

	public Line24Hour room_temp_line;
	public byte temp_alarm_min;
	public byte temp_alarm_max;
	public boolean temp_alarm_onoff;

	public short env_room_temp_low;
	public short env_room_temp_high;

	public byte room_temp;
	public byte room_temp_dot;
	public byte child_lock_value;
	public byte ac_mode;
	public AcTempCurve[] temp_curve;
	public int temp_curve_len;
	public AcTempCtrl tac;
	public Line24Hour humi_line;
	public byte temp_humidity;
	public boolean has_utc_temp_curve_data;
	public boolean has_utc_temp_ctrl_data;
	public boolean smart_on;
	public boolean repeat_onoff;
	public ElectItemInfo total_elec;
	public ElectItemInfo period_elec;
	public ElectItemInfo last_on_elec;
	public ElecDaysStatInfo elec_days_info;
	public ElecStatInfo elec_stat_info;
	public CommTimerInfo comm_timer;
	public CommDevHistoryInfo dev_history;
	public CommWanConfig wan_config;
	public CommDhcpConfig dhcp_Config;
	public CommApConfig ap_config;
	public CommApItemList ap_list;
	public DevErrInfo dev_err_info;
	public int ext_type;
	public CommApTemplateList ap_templet;
	public ShortcutPower shortcuts_onoff;
	
	public boolean is_support_boot_temp;
	public boolean is_support_elec_ajust;
	public boolean is_support_wan_config;
	public boolean is_support_dev_err_info;
	public boolean is_support_rc;
	public boolean is_support_la;
	public boolean is_support_custom_la;
	public boolean is_support_comm_timer;
	public boolean is_support_dhcp_server;
	public boolean is_support_dev_history;
	public boolean is_suppport_elec_stat;
	public boolean is_support_room_temp_ajust;
	public boolean is_support_upgrade_self;
	public boolean is_support_dev_wifi_state;
	public boolean is_support_dev_restory_factory;
	public boolean is_support_dev_set_wifi_param;
	public boolean is_support_ap_config;
	public boolean is_support_upgrade_allow;
	public boolean is_support_ap_list;
	public boolean is_support_ap_mode;
	public boolean is_support_ap_templet;
	public boolean is_support_ap_control_by_ac;
	public boolean is_support_new_doname;
	public boolean is_support_public_child_lock;
	public boolean is_support_public_temp_alarm;
	public boolean is_support_public_smart_on;
	public boolean is_support_public_shortcuts_onoff;
	public boolean is_support_utc_temp_curve;
	public boolean is_support_ac_mode;
	public boolean is_support_public_utc_temp_ac_ctrl;
	
	public byte ap_control_by_ac;
	public boolean is_support_repeat;
	public boolean is_support_period_timer;
	public boolean support_lanusers_manage;
	public LanUserManage lum_info;
	public DevTimer[] getTimers() {
		return null;
	}

	public TimerInfo timer_info;
	@Override
	public ElecStatInfo getElecStatInfo(){
		return is_suppport_elec_stat?elec_stat_info:null;
	}
	public ElecDaysStatInfo getElecDaysInfo() {
		// Same three-part rule as in the other electricity holders: the stat flag is set, the
		// object is non-null and is_info_valid is true, otherwise the result is null.
		return (is_suppport_elec_stat && elec_days_info!=null && elec_days_info.is_info_valid == true)?elec_days_info:null;
	}
	@Override
    public int getCurPower() {
        // A non-zero cur_milli_power is returned as is, e.g. 1500; if it is 0, current_power is
        // scaled, e.g. 2 gives 2000.
        return cur_milli_power != 0 ? cur_milli_power : current_power * 1000;
    }
	@Override
	public  ElectItemInfo getPeriodElec() {
		return is_suppport_elec_stat?period_elec:null;
	}
	@Override
	public ElectItemInfo getLastOnElec() {
		return is_suppport_elec_stat?last_on_elec:null;
	}
	@Override
	public  int getElecValueByMonth(int type, int month) {
    	
		// type 1 selects peak, type 2 valley and anything else normal; a month above 12 yields 0.
		// This method does not check is_suppport_elec_stat.
		return month > 12 ? 0 : (type==1?elec_stat_info.month_peak[month]:(type==2?elec_stat_info.month_valley[month]:elec_stat_info.month_normal[month]));
		
	}

	@Override
	public void gotoElecMonthPage(Activity act,int elec_type,int dev_handle,int month_sel)
	{
	}
	@Override
	public ElectItemInfo getTotalElec() {
		return is_suppport_elec_stat?total_elec:null;
	}
	/**
	 * Asks CLib to refresh every block of device information in one call; only a status code comes
	 * back.
	 */
	public int refreshData(int dev_handle){
		return CLib.ClCommUdpRefreshDevAllInfo(dev_handle);
		
	}
	@Override
	public int refreshTimer(int dev_handle){
		return CLib.ClCommUdpRefreshTimer(dev_handle);
	}
	@Override
	public int refreshElecInfo(int dev_handle) {
		return CLib.ClCommUdpRefreshElecInfo(dev_handle);
	}
	@Override
	public int clearElecInfo(int dev_handle,int clr_monthday) {
		return CLib.ClCommUdpClearElecStatInfo(dev_handle, clr_monthday);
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
	@Override
	public boolean isLedTimer() {
		return false;
	}
	
	@Override
	public boolean isPeriodTimer(){
		return is_support_period_timer;
	}
	@Override
	public int[] getSupportTimerSytle() {
		// Timer style codes 0 and 1 are offered for every device of this type.
		return new int[]{0,1};
	}
	@Override
	public DevTimer   generateTimer() {
		
		return null;
	}

	@Override
	public PeriodTimer   generatePeriodTimer() {
		return null;
	}

	
	/**
	 * Common timers go through the RF timer native call with a fixed third argument of 1;
	 * ClCommTimerDel passes the same 1.
	 */
	public static int ClCommTimerSet(int dev_handler, CommTimer cts){
		return CLib.ClRfTimerSet(dev_handler, cts, 1);
	}
	public static int ClCommTimerDel(int dev_handler, byte timer_id){
		return CLib.ClRfTimerDel(dev_handler, timer_id,1);
	}
	@Override
	public PeriodTimer[] getPeriodTimers() {
		return null;
	}

	@Override
	public  void gotoTimerEditPage(Activity act,int timer_pattern,int dev_handle,int timer_id){
		
	}
	@Override
    public String getTimerNextAction(Context context, DevInfo devInfo) {
		// The result stays empty in five cases: timer_info is null, devInfo is null, no device
		// type class is found, the power state is neither 0 nor 1, or the matching effect flag is
		// false.
		String action = "";
		if(timer_info != null && devInfo != null){
	    	String strOnoff = "";
	    	String strWeekDay = "";
	    	String strHour = "";
	    	String strMin = "";
			// The device type object supplies the power state, which decides whether the next off
			// event or the next on event is described.
			WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
			if(dev == null){
	    		return action;
	    	}
			int powerStatus = dev.getPowerStat(devInfo);
			// Power state 0 describes the next off event; state 1 describes the next on event.
			if(powerStatus == 0 ){
				if(timer_info.off_effect){
		        	// Hour and minute are zero-padded to two digits, e.g. 7 and 5 become 07 and
		        	// 05.
		        	strHour += String.format("%02d", timer_info.next_off_hour);
		        	strMin += String.format("%02d", timer_info.next_off_min);
		        	strWeekDay = "";
	                // next_off_day 0 adds no day text, 1 adds the tomorrow string, and any other
	                // value is turned into a weekday name by TimeUtils.
	                if(timer_info.next_off_day == 0){
	                		strWeekDay = "";
	                }
	                else if(timer_info.next_off_day == 1){
	                		strWeekDay = context.getString(R.string.e_plug_task_tomorrow);
	                }
	                else{
	                		strWeekDay = TimeUtils.getWeekDay(context, timer_info.next_off_day);
	                } 
	                strOnoff = context.getString(R.string.timer_poweroff);
	                // The pieces are joined without spaces: with next_off_day 1 at 7:05 the result
	                // is the tomorrow text, then 07:05, then the power-off text.
	                action = strWeekDay +strHour + ":"+strMin+strOnoff;
				}				
			}
			else if(powerStatus == 1 ){
				if(timer_info.on_effect){
		        	strHour += String.format("%02d", timer_info.next_on_hour);
		        	strMin += String.format("%02d", timer_info.next_on_min);
		        	strWeekDay = "";
	                // Same day rule as the off branch, applied to next_on_day and followed by the
	                // power-on text.
	                if(timer_info.next_on_day == 0){
	                		strWeekDay = "";
	                }
	                else if(timer_info.next_on_day == 1){
	                		strWeekDay = context.getString(R.string.e_plug_task_tomorrow);
	                }
	                else{
	                		strWeekDay = TimeUtils.getWeekDay(context, timer_info.next_on_day);
	                }
	                strOnoff = context.getString(R.string.timer_poweron);
	                action = strWeekDay +strHour + ":"+strMin+strOnoff;
				}
			}
		}
		
		return action;
	}
}
