/*
 * Holds the reported state of one heating and hot-water unit and offers static control calls. Each
 * static call forwards a device handle and its arguments straight to the matching CLib native
 * function and returns that int result. Nothing in this class writes the instance fields, so a
 * control call does not change them. The paired constants give minimum and maximum values for the
 * arguments of those calls, but no method here checks arguments against them.
 */
package com.ixnezo.clib;

public class ChiffoWall {
	/**
	 * Inclusive range 48..55, declared only; none of these bounds is enforced in this class.
	 */
	public static final int CHIFFO_VALUE_VAL_MIN=48;
	public static final int CHIFFO_VALUE_VAL_MAX=55;
	/**
	 * The timer tables cover 7 days with 8 sections per day, so a full week holds 56 sections.
	 */
	public static final int CHIFFO_TIMER_DAYS_CNT=7;
	public static final int CHIFFO_TIMER_SECTION_PER_DAY=8;

	public static final int CHIFFO_WATERPERSS_LEGAL_MIN_100=100;
	public static final int CHIFFO_WATERPERSS_LEGAL_MAX_100=300;
	
	public static final int CHIFFO_ZPOWER_WATER_MIN=38;
	public static final int CHIFFO_ZPOWER_WATER_MAX=49;

	public static final int CHIFFO_TEMPER_WATER_MIN=35;
	public static final int CHIFFO_TEMPER_WATER_MAX=65;
	
	public static final int CHIFFO_TEMPER_HEATER_MIN=25;
	public static final int CHIFFO_TEMPER_HEATER_MAX=60;
	
	public static final int CHIFFO_TEMPER_HEATER_RADITOR_MIN=30;
	public static final int CHIFFO_TEMPER_HEATER_RADITOR_MAX=80;
	
	/**
	 * Bath water range 0..990; ChiffoBathWater narrows its int to short, and every value in this
	 * range fits.
	 */
	public static final int CHIFFO_BATHBAR_WATER_MIN=0;
	public static final int CHIFFO_BATHBAR_WATER_MAX=990;
	
	public boolean is_on;
	public boolean is_heater_mode_on;
	public boolean is_water_mode_on;
	public boolean is_fire_working;
	public boolean is_water_working;
	public int fault_code;
	public int heater_current_temp;
	public int heater_setting_temp;
	public int water_current_temp;
	public int water_setting_temp;
	public int cur_water_pressure;
	public byte scene;
	public byte hour;
	public byte min;
	public byte rssi;
	public int next_heat_time;
	public short water_capacity;
	public boolean need_show_water_capacity;
	public byte loop_type;
	public boolean is_pump_working;
	public boolean is_radiator_working;
	public boolean is_floor_heat_working;
	public boolean is_fan_working;
	public byte ele_heat_stat; 
	public byte is_pre_heater_mode_on;
	public byte zpower_mode;
	
	/**
	 * Per-day timer tables; nothing in this class fills them.
	 */
	public ChiffoDayTimer []water_info;
	public ChiffoDayTimer []timer_info;

	/**
	 * Each static method below keeps no state and returns whatever status code CLib gives back.
	 */
	public static int ChiffoSetClock(int dev_handle) {
		return CLib.ClChiffoSetClock(dev_handle);
	}
	
    
	public static int ChiffoCtrlOnOff(int dev_handle, boolean on){
		return CLib.ClChiffoCtrlOnoff(dev_handle, on);
	}

	public static int ChiffoCtrlMode(int dev_handle, boolean water, boolean hot){
		return CLib.ClChiffoCtrlMode(dev_handle, water, hot);
	}
	
	public static int ChiffoCtrlWaterModeTemp(int dev_handle, int temper){
		return CLib.ClChiffoCtrlWaterModeTemp(dev_handle, temper);
	}
	
	public static int ChiffoCtrlHeaterModeTemp(int dev_handle, int temper){
		return CLib.ClChiffoCtrlHeaterModeTemp(dev_handle, temper);
	}

	/**
	 * Unlike ChiffoCtrlWaterModeTemp, this call takes no target temperature, only a boolean flag
	 * that is passed through unchanged.
	 */
	public static int ChiffoCtrlDecWaterModeTemper(int dev_handle, boolean inc){
		return CLib.ClChiffoCtrlDecWaterModeTemper(dev_handle, inc);
	}

	public static int ChiffoCtrlDecHeaterModeTemper(int dev_handle, boolean inc){
		return CLib.ClChiffoCtrlDecHeaterModeTemper(dev_handle, inc);
	}

	public static int ChiffoCtrlScene(int dev_handle, byte sc){
		return CLib.ClChiffoCtrlScene(dev_handle, sc);
	}  
	
	
	/**
	 * Sends the section array for one day as given; its length is not checked here against
	 * CHIFFO_TIMER_SECTION_PER_DAY.
	 */
	public static int ChiffoCtrlTimer(int dev_handle, ChiffoSectionTimer[] tm, int day){
		return CLib.ClChiffoCtrlTimer(dev_handle, tm, day);
	}
	
	public static int ChiffoCtrlWaterTimer(int dev_handle,ChiffoSectionTimer[] tm,int day){
		return CLib.ClChiffoCtrlWaterTimer(dev_handle, tm, day);
	}
	
	/**
	 * Only an int status comes back; the refreshed timer data is not returned by this call.
	 */
	public static int ChiffoRefreshTimerByDay(int dev_handle, int day){
		return CLib.ClChiffoRefreshTimerByDay(dev_handle, day);
	}

	public static int ChiffoRefreshWaterTimerByDay(int dev_handle, int day){
		return CLib.ClChiffoRefreshWaterTimerByDay(dev_handle, day);
	}
	
	
	/**
	 * The amount is cast to short, so a value above 32767 wraps around; within
	 * CHIFFO_BATHBAR_WATER_MAX (990) no information is lost.
	 */
	public static int ChiffoBathWater(int dev_handle,int amount){
		return CLib.ClChiffoSetBathwater(dev_handle, (short)amount);
	}

	public static int ChiffoDecBathWater(int dev_handle,boolean is_add){
		return CLib.ClChiffoDecBathwater(dev_handle, is_add);
	}

	public static int ChiffoCtrlLoopType(int dev_handle,byte type){
		return CLib.ClChiffoCtrlLoop(dev_handle, type);
	}
	
	public static int ChiffoZPowerReset(int dev_handle)
	{
		return CLib.ClChiffoZPowerReset(dev_handle);
	}
	public static int ChiffoZPowerSetMode(int dev_handle,int mode)
	{
		// The mode is cast to byte, which keeps only the low 8 bits: 3 stays 3, but 256 becomes 0.
		return CLib.ClChiffoZPowerSetMode(dev_handle, (byte)mode);
	}
	public static int ChiffoZPowerPreHeat(int dev_handle,boolean on)
	{
		return CLib.ClChiffoZPowerPreHeat(dev_handle, on);
	}
	public static int ChiffoZPowerElecHeat(int dev_handle,boolean on)
	{
		return CLib.ClChiffoZPowerElecHeat(dev_handle, on);
	}
	
}
