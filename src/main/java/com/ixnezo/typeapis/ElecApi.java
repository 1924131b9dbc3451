package com.ixnezo.typeapis;

import android.app.Activity;

import com.ixnezo.clib.ElecStatInfo;
import com.ixnezo.clib.ElectItemInfo;

/** Electricity side of a device: readings, statistics and tariff settings. */
public interface ElecApi {
	ElecStatInfo getElecStatInfo();

	/** Current power in mW. */
	int getCurPower();

	ElectItemInfo getPeriodElec();

	ElectItemInfo getLastOnElec();

	ElectItemInfo getTotalElec();

	/** Type 1 peak, 2 valley, else normal. */
	int getElecValueByMonth(int type, int month);

	void gotoElecMonthPage(Activity act, int elec_type, int dev_handle, int month_sel);

	int refreshElecInfo(int dev_handle);

	int clearElecInfo(int dev_handle, int clr_monthday);

	int setFlatPrice(int dev_handler, int cents);

	int setPeakPrice(int dev_handler, int price);

	int setPeakTime(int dev_handler, int start_time, int end_time);

	int setValleyPrice(int dev_handler, int price);

	int setValleyTime(int dev_handler, int start_time, int end_time);
}
