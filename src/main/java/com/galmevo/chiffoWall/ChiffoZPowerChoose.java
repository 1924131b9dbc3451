/*
 * Shows eight check boxes, one per timer section of a chosen day. Toggles are written into that
 * day's timer array, and the whole array is sent to the device on save. onCreate reads handle and
 * week_index and requests a refresh of that day. onStart and three device callback codes then call
 * getDevInfo, which binds water_timers and schedules a redraw of the boxes 500 ms later. A box
 * toggle sets is_click, which blocks callback reloads after the first load until a pending redraw
 * clears it.
 */
package com.galmevo.chiffoWall;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ChiffoSectionTimer;
import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：
 * ZPower分时段选择界面
 */
public class ChiffoZPowerChoose extends BaseActivity {
	private CheckBox Perod1, Perod2, Perod3, Perod4, Perod5, Perod6, Perod7,
	        Perod8;
	private Button mSave;
	private Bundle Extras;
	private int handle, mode_type;
	/**
	 * Boxes in section order, so index i in this list pairs with water_timers[i]; refreshView
	 * walks all of its entries.
	 */
	private List<CheckBox> mBoxList = new ArrayList<CheckBox>();

	/**
	 * 0 is Sunday through 6 Saturday; -1 when the extra is missing, in which case getDevInfo binds
	 * no timers.
	 */
	private int week_index;
	/**
	 * Holds the same array object as the device's water_info entry, so box toggles edit that array
	 * directly.
	 */
	private ChiffoSectionTimer[] water_timers;

	//设备信息
	private DevInfo dev;

	private boolean is_click = false;
	/**
	 * True until getDevInfo first finishes, so the first callback loads data even when is_click is
	 * already set.
	 */
	private boolean is_first_refresh = true;

	private void addClickListener(CheckBox... boxs) {
		for (CheckBox box : boxs) {
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonview,
				        boolean isChecked) {
					// This is set before the null check, so even a toggle made before data loads
					// stops later device callbacks from overwriting the boxes. A setChecked call
					// from refreshView also reaches here when a box's state changes; the delayed
					// redraw clears is_click again after it.
					is_click = true;
					// 数据尚未加载时忽略
					if (water_timers == null)
						return;
					// For example, toggling chiffo_zpower_3_enable writes water_timers[2].
					if (buttonview.getId() == R.id.chiffo_zpower_1_enable) {
						water_timers[0].is_enable = isChecked;
					} else if (buttonview.getId() == R.id.chiffo_zpower_2_enable) {
						water_timers[1].is_enable = isChecked;
					} else if (buttonview.getId() == R.id.chiffo_zpower_3_enable) {
						water_timers[2].is_enable = isChecked;
					} else if (buttonview.getId() == R.id.chiffo_zpower_4_enable) {
						water_timers[3].is_enable = isChecked;
					} else if (buttonview.getId() == R.id.chiffo_zpower_5_enable) {
						water_timers[4].is_enable = isChecked;
					} else if (buttonview.getId() == R.id.chiffo_zpower_6_enable) {
						water_timers[5].is_enable = isChecked;
					} else if (buttonview.getId() == R.id.chiffo_zpower_7_enable) {
						water_timers[6].is_enable = isChecked;
					} else if (buttonview.getId() == R.id.chiffo_zpower_8_enable) {
						water_timers[7].is_enable = isChecked;
					}
				}
			});
		}
	}

	/**
	 * Phone users resolve the device straight from the handle; others go through the user record's
	 * master device. water_timers is replaced only when the device, its ChiffoWall info and an
	 * index from 0 to 6 are all present. Otherwise it keeps its previous value.
	 */
	private void getDevInfo() {
		if (isPhoneUser) {
			dev = CLib.DevLookup(handle);
		} else {
			UserInfo mUserInfo = UserManager.sharedUserManager()
			        .findUserByHandle(handle);
			if (mUserInfo != null)
				dev = mUserInfo.getMasterDeviceInfo();
		}

		ChiffoWall chiffo_wall = null;
		if (dev != null && dev.com_udp_info != null) {
			chiffo_wall = (ChiffoWall)dev.com_udp_info.device_info;
		}
		if (chiffo_wall != null && chiffo_wall.water_info != null
		        && week_index >= 0 && week_index <= 6) {
			water_timers = chiffo_wall.water_info[week_index].items;
		}

		if (water_timers != null) {
			// After 500 ms, the boxes are redrawn from the loaded timers and is_click is cleared.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshView();
					is_click = false;
				}
			}, 500);
		}

		// Set on every call, even when nothing was bound, so later callbacks reload only while
		// is_click is false.
		is_first_refresh = false;
	}

	/**
	 * 按星期返回标题
	 */
	private String getweekTitle(int day) {
		// An index outside 0 to 6, such as -1 from a missing extra, falls back to the device name.
		String title = "";
		switch (day) {
		case 0:
			title = getString(R.string.timer_week_sun1);
			break;
		case 1:
			title = getString(R.string.timer_week_mon1);
			break;
		case 2:
			title = getString(R.string.timer_week_tues1);
			break;
		case 3:
			title = getString(R.string.timer_week_wed1);
			break;
		case 4:
			title = getString(R.string.timer_week_thur1);
			break;
		case 5:
			title = getString(R.string.timer_week_fri1);
			break;
		case 6:
			title = getString(R.string.timer_week_sat1);
			break;
		default:
			title = WuDev.getDeviceName(handle);
			break;
		}
		return title;
	}

	/**
	 * A setChecked call that changes a box fires its listener, which writes the same value back
	 * and sets is_click. The delayed runnable in getDevInfo clears is_click right after this
	 * returns.
	 */
	private void refreshView() {
		if (water_timers != null) {
			for (int i = 0; i < mBoxList.size(); i++) {
				// A null section leaves its box as it is.
				if (water_timers[i] != null) {
					mBoxList.get(i).setChecked(water_timers[i].is_enable);
				}
			}
		}
	}

	//回调函数
	@Override
	protected void CallbackHandler(int arg0, int arg1, int arg2) {
		super.CallbackHandler(arg0, arg1, arg2);
		switch (arg0) {
		case 4:
		case 1297:
		case 1298:
			// Reloads from any of these three codes only when no toggle is pending, or when the
			// first load has not happened yet.
			if (is_click == false || is_first_refresh)
				getDevInfo();
			break;
		default:
			break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);

	}

	@Override
	protected void initSubView() {
		super.initSubView();
		Perod1 = (CheckBox) findViewById(R.id.chiffo_zpower_1_enable);
		Perod2 = (CheckBox) findViewById(R.id.chiffo_zpower_2_enable);
		Perod3 = (CheckBox) findViewById(R.id.chiffo_zpower_3_enable);
		Perod4 = (CheckBox) findViewById(R.id.chiffo_zpower_4_enable);
		Perod5 = (CheckBox) findViewById(R.id.chiffo_zpower_5_enable);
		Perod6 = (CheckBox) findViewById(R.id.chiffo_zpower_6_enable);
		Perod7 = (CheckBox) findViewById(R.id.chiffo_zpower_7_enable);
		Perod8 = (CheckBox) findViewById(R.id.chiffo_zpower_8_enable);
		mSave = (Button) findViewById(R.id.chiffo_zpower_btn_save);

		mBoxList.add(Perod1);
		mBoxList.add(Perod2);
		mBoxList.add(Perod3);
		mBoxList.add(Perod4);
		mBoxList.add(Perod5);
		mBoxList.add(Perod6);
		mBoxList.add(Perod7);
		mBoxList.add(Perod8);

		addClickListener(Perod1, Perod2, Perod3, Perod4, Perod5, Perod6, Perod7,
		        Perod8);

		mSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends all sections of the day, including untouched ones. Only a return of 0
				// closes the screen; on any other value the screen stays open with the edits kept
				// in water_timers.
				int ret = ChiffoWall.ChiffoCtrlWaterTimer(handle, water_timers,
				        week_index);
				if (ret == 0) {
					AlertToast.showAlert(ChiffoZPowerChoose.this,
					        getString(R.string.chiffo_zpower_save_success));
					finish();
				} else {
					AlertToast.showAlert(ChiffoZPowerChoose.this,
					        getString(R.string.chiffo_zpower_save_failed));
				}
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			mode_type = Extras.getInt("mode_type", 0);
			week_index = Extras.getInt("week_index", -1);
		}

		// The refresh is requested before the layout is set. getDevInfo, run from onStart and from
		// CallbackHandler, reads the device state afterwards.
		ChiffoWall.ChiffoRefreshWaterTimerByDay(handle, week_index);
		setContentView(R.layout.chiffo_zpower_select);
		setTitle(getweekTitle(week_index));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not just the first, and each run schedules its own delayed redraw.
		getDevInfo();
	}

}
