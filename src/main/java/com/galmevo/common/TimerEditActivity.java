/*
 * Edits one device timer, either an on/off timer or a period with start and end times, and sends
 * it back to the device. onCreate reads handle, id and style from the intent. refreshData then
 * finds the device and takes either a DevTimer from its TimerApi or a CommTimer from its shared
 * timer info, and initUi wires the save button and the two lists. Each refresh rebuilds the row
 * items into timeItems and detailItems, which two TimerEditAdapter instances show. Tapping a row
 * opens a wheel dialog whose result changes the timer's hour, minute or duration. The repeat days
 * live in tmpWeek until save writes them into the timer and calls modify.
 */
package com.galmevo.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.EplugPeriodTimer;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimerEditActivity extends BaseActivity {
	/**
	 * Dialog kinds passed to showTimeSelecDialog and matched again in its onSure listener to
	 * decide which timer fields the chosen time changes.
	 */
	private final static int TYPE_ONOFF = 0;
	private final static int TYPE_PERIOD_START = 1;
	private final static int TYPE_PERIOD_END = 2;

	public static final int LEDECOLOR_ACTIVITY_REQUEST = 239;

	/**
	 * Device found by refreshDev; it is kept from the last successful lookup when a later lookup
	 * finds nothing.
	 */
	private DevInfo devInfo;
	/**
	 * Exactly one of timer and commTimer is expected to be set after refreshData; every later
	 * branch tests timer first and falls back to commTimer.
	 */
	private DevTimer timer;
	private CommTimer commTimer;
	private CommTimerInfo commTimerInfo;
	private TimerApi timerObj;
	/**
	 * Zero means a new timer is created in refreshData; any other value is looked up in the
	 * device's existing timers.
	 */
	private int timerId;
	private int handle;
	private ArrayList<TimerEditItem> timeItems = new ArrayList<TimerEditActivity.TimerEditItem>();
	private ArrayList<TimerEditItem> detailItems = new ArrayList<TimerEditActivity.TimerEditItem>();
	private ListView listTime;
	private ListView listDetail;
	private TimerEditAdapter timeAdpater = new TimerEditAdapter();
	private TimerEditAdapter detailAdpater = new TimerEditAdapter();
	private int style = 0;// 1: period timer, otherwise on/off timer
	/**
	 * Working copy of the repeat days, seeded from the timer in refreshData and changed by the
	 * week selector; the timer's own week field is overwritten with it only when save is pressed.
	 */
	private int tmpWeek = 0;
	private int tmpR = 0;
	private int tmpG = 0;
	/**
	 * Filled from the colour page's result in onActivityResult.
	 */
	private int tmpB = 0;
	private int tmpL = 0;
	private int tmpAction = 0;
	private int tmpCold = 0;
	private int tmpColdLight = 0;

	/**
	 * Cleared in setTimerPageStyle for one device sub type; it picks the colours in getView and
	 * the dialog style in showTimeSelecDialog.
	 */
	private boolean styleWhite = true;


	@Override
	protected void CallbackHandler(int cmd, int hand, int param) {
		super.CallbackHandler(cmd, hand, param); 
		switch (cmd) {
		// Command 4 re-runs checkStatus with this page's own handle and device; every other
		// command is left to the base class.
		case 4:
			checkStatus(cmd,handle,devInfo);
			break;
		default:
			break;
		}		
	}

	private void getIntentData() {
		Bundle extra = getIntent().getExtras();
		handle = extra.getInt("handle", 0);
		timerId = extra.getInt("id", 0);
		// If the intent has no style extra, the field keeps its default of 0, the on/off layout.
		style = extra.getInt("style", style);

	}

	private CommTimer findCommTimer(int id) {
		CommTimer result = null;
		if (commTimerInfo != null) {
			for (CommTimer ct : commTimerInfo.timers) {
				// Only the low byte of the stored id is compared, so a stored id of 0x0103 matches
				// a requested id of 3.
				if ((ct.id & 0x00FF) == id) {
					result = ct;
					break;
				}
			}
		}
		return result;
	}

	private DevTimer findDevTimer(int id) {
		DevTimer result = null;
		if (timerObj != null) {
			DevTimer[] dt = timerObj.getTimers();
			if (dt != null && dt.length > 0) {
				for (DevTimer dt1 : dt) {
					if (dt1.id == id) {
						// The result of clone() is returned rather than the array element, so
						// edits made on this page act on that returned object until modify is
						// called.
						result = dt1.clone();
						break;
					}
				}
			}
		}
		return result;
	}

	private CommTimer generateCommTimer(){
		CommTimer ct=null;
		// Period style gets a period CommTimer; every other style value gets an on CommTimer.
		if(style==1){
			ct=new CommTimer(CommTimer.TYPE_PERIOD);
		}else{
			ct=new CommTimer(CommTimer.TYPE_ON);
		}
		return ct;
	}

	private void refreshData() {
		refreshDev();
		if (devInfo != null) {
			// A device type with a TimerApi uses the DevTimer path; otherwise the shared comm
			// timer info gathered by refreshDev is used, if there is any.
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
			if (wuDev != null) {
				timerObj = wuDev.getTimerApi(devInfo);
				if (timerObj != null) {
					if(timerId==0){
						timer=timerObj.generateTimer();
						// A new timer starts at the current hour and minute; a new PeriodTimer
						// also gets a 60 minute duration, so its end is one hour after now.
						Calendar calendar=Calendar.getInstance();
						timer.hour=calendar.get(Calendar.HOUR_OF_DAY);
						timer.minute=calendar.get(Calendar.MINUTE);
						if(timer instanceof PeriodTimer){
							((PeriodTimer)timer).duration=60;
						}

					}else{
						timer = findDevTimer(timerId);
					}

				} else if (commTimerInfo != null) {
					if(timerId==0){
						commTimer=generateCommTimer();
						commTimer.type=CommTimer.TYPE_PERIOD;
					}else{
						commTimer = findCommTimer(timerId);
					}
				}
			}
		}

		// When no timer was found or built, the page reports it and calls finish; the week copy is
		// taken only when a timer exists.
		if (timer != null || commTimer != null) {
			tmpWeek = timer != null ? timer.week : commTimer.week;
		} else {
			AlertToast.showAlert(this, getString(R.string.timer_edit_timer_null));
			finish();
		}
	}

	private void initUi() {
		setTitleVisibility(true);

		setTimerPageStyle();

		// Save copies tmpWeek into the timer, enables it and sends it with modify; the page closes
		// after the send whether or not modify returns 0.
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (timer != null) {
					timer.week = tmpWeek;
					timer.enable = true;

					// In on/off style an EplugPeriodTimer gets duration 65535 before it is sent.
					if (timer instanceof EplugPeriodTimer) {
						if (style == 0) {
							((EplugPeriodTimer) timer).duration = 65535;
						}
					}
					int result = timer.modify(handle);
					if (result != 0) {
						AlertToast.showAlert(TimerEditActivity.this, getString(R.string.common_fail));
					}
				} else if (commTimer != null) {
					commTimer.week = (byte)tmpWeek;
					commTimer.enable = true;
					// Returning here skips finish, so the user stays on the page to fix the times.
					if(commTimer.duration<3){// a period needs at least 3 minutes
						AlertToast.showAlert(getString(R.string.chiffo_water_timer_durtion_too_short));
						return;
					}
					// The second argument is 0 for a slave handle and 1 for any other handle.
					int result = commTimer.modify(handle,MyUtils.isSlaveHandle(handle)?0:1);
					if (result != 0) {
						AlertToast.showAlert(TimerEditActivity.this, getString(R.string.common_fail));
					}
				}
				finish();
			}
		});

		// The title is set only when some timer source was found; a period page gets the
		// appointment title and an on/off page the one-way title.
		if (timerObj != null || commTimerInfo != null) {
			if(style==1){
				setTitle(R.string.chiffo_water_appointment_times_setting);
			}else{
				setTitle(R.string.timer_edit_one_way);
			}
		}

		listTime.setAdapter(timeAdpater);
		listDetail.setAdapter(detailAdpater);

	}

	/**
	 * Builds the rows of the upper list: start, end and repeat for a period, or set time and
	 * repeat for on/off. Period style with a DevTimer that is not a PeriodTimer and no CommTimer
	 * adds no rows.
	 */
	private void getTimeListItems() {
		if (style == 1 && timer instanceof PeriodTimer) {
			PeriodTimer pt = (PeriodTimer) timer;
			TimerEditItem item1 = new TimerEditItem();
			item1.title = getString(R.string.v3_electric_begin_time);
			item1.time = pt.getEditOnDesc(this);
			item1.week = null;
			item1.colorVisible = false;
			item1.checkBox = false;
			timeItems.add(item1);

			TimerEditItem item2 = new TimerEditItem();
			item2.title = getString(R.string.v3_electric_end_time);
			item2.time = pt.getEditOffDesc(this);
			// A period that ends past midnight shows a next-day note beside its end time.
			if (pt.isCrossDay()) {
				item2.week = getString(R.string.intell_temp_nextday);
			} else {
				item2.week = null;
			}
			item2.colorVisible = false;
			item2.checkBox = false;
			timeItems.add(item2);

			TimerEditItem item3 = new TimerEditItem();
			item3.title = getString(R.string.time_repeat);
			// The week is swapped to tmpWeek only for the description call and then restored, so
			// the repeat text shows unsaved choices while the timer's stored week stays untouched
			// until save.
			int week = pt.week;
			pt.week = tmpWeek;
			item3.time = pt.getRepeatDescV2(this);
			pt.week = week;
			item3.week = null;
			item3.colorVisible = false;
			item3.checkBox = false;
			timeItems.add(item3);
		} else if (style == 1 && commTimer != null) {
			TimerEditItem item1 = new TimerEditItem();
			item1.title = getString(R.string.v3_electric_begin_time);
			item1.time = commTimer.getTimerDesc(this);
			item1.week = null;
			item1.colorVisible = false;
			item1.checkBox = false;
			timeItems.add(item1);

			TimerEditItem item2 = new TimerEditItem();
			item2.title = getString(R.string.v3_electric_end_time);
			item2.time = commTimer.getOffTimeDesc(this);
			if (commTimer.isCrossDay()) {
				item2.week = getString(R.string.intell_temp_nextday);
			} else {
				item2.week = null;
			}
			item2.colorVisible = false;
			item2.checkBox = false;
			timeItems.add(item2);

			TimerEditItem item3 = new TimerEditItem();
			item3.title = getString(R.string.time_repeat);
			byte week = commTimer.week;
			commTimer.week = (byte)tmpWeek;
			item3.time = commTimer.getRepeatDescV2(this);
			commTimer.week = week;
			item3.week = null;
			item3.colorVisible = false;
			item3.checkBox = false;
			timeItems.add(item3);
		} else if (style == 0) {

			TimerEditItem timeItem = new TimerEditItem();
			timeItem.title = getString(R.string.record_set_time);
			// On/off style uses the DevTimer when there is one; otherwise the CommTimer is read,
			// which must then be non-null.
			timeItem.time = timer != null ? timer.getTimerDesc(this) : commTimer.getTimerDesc(this);
			timeItem.week = null;
			timeItem.colorVisible = false;
			timeItem.checkBox = false;
			timeItems.add(timeItem);

			TimerEditItem timeItem1 = new TimerEditItem();
			timeItem1.title = getString(R.string.time_repeat);
			if (timer != null) {
				int week = timer.week;
				timer.week = tmpWeek;
				timeItem1.time = timer.getRepeatDescV2(this);
				timer.week = week;
			} else if (commTimer != null) {
				byte week = commTimer.week;
				commTimer.week = (byte)tmpWeek;
				timeItem1.time = commTimer.getRepeatDescV2(this);
				commTimer.week = week;
			}
			timeItem1.week = null;
			timeItem1.colorVisible = false;
			timeItem1.checkBox = false;
			timeItems.add(timeItem1);
		}
	}

	/**
	 * Only on/off style gets a detail row. Its power flag comes from the DevTimer's onoff field,
	 * or from whether the CommTimer is an on timer.
	 */
	private void getDetailListItem() {
		if (style == 0) {
			TimerEditItem detailItem = new TimerEditItem();
			detailItem.title = getString(R.string.eq_light_switch);
			detailItem.time = null;
			detailItem.week = null;
			detailItem.colorVisible = false;
			detailItem.checkBox = true;
			detailItem.power = timer != null ? timer.onoff : (commTimer != null && commTimer.type == CommTimer.TYPE_ON);
			detailItems.add(detailItem);
		}
	}

	/**
	 * Both lists are cleared before rebuilding, so repeated refreshes never pile up duplicate
	 * rows. The adapters keep references to these same lists.
	 */
	private void getListItems() {
		timeItems.clear();
		detailItems.clear();
		getTimeListItems();
		getDetailListItem();
		timeAdpater.setListData(timeItems);
		detailAdpater.setListData(detailItems);
	}

	private void refreshUi() {
		getListItems();
		// With no detail rows, as in period style, the separator above the detail list is hidden
		// as well.
		if (detailItems.size() == 0) {
			View v = findViewById(R.id.block1_seperator);
			v.setVisibility(View.GONE);
		}
		timeAdpater.notifyDataSetChanged();
		detailAdpater.notifyDataSetChanged();
	}

	/**
	 * Resolves the handle to a device. An object handle is treated as an RF slave: a virtual
	 * DevInfo is built from the slave and the slave's comm timers are used. Any other handle is
	 * looked up directly, and its comm timers come from its UDP info when that is present.
	 */
	private boolean refreshDev() {
		DevInfo tmpdev = null;
		if (MyUtils.isObjHandle(handle)) {
			Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
			if (slave != null) {
				tmpdev = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
				commTimerInfo = slave.comm_timer;
			}
		} else {
			tmpdev = MyUtils.getDevByHandle(handle, isPhoneUser);
			if (tmpdev != null && tmpdev.com_udp_info != null) {
				commTimerInfo = tmpdev.com_udp_info.comm_timer;
			}
		}

		// devInfo and commTimerInfo are replaced only on success; the return value tells
		// setTimerPageStyle whether a device was found.
		if (tmpdev != null) {
			devInfo = tmpdev;
		}
		return tmpdev != null;
	}

	/**
	 * Plain row model. The title also acts as the row's key, because getView and the click handler
	 * choose behaviour by comparing it with string resources.
	 */
	class TimerEditItem {
		String title;
		String time;
		String week;
		boolean colorVisible;
		boolean checkBox;
		boolean power;
		int color;
		String light;
	}

	class TimerEditAdapter extends BaseAdapter {
		private ArrayList<TimerEditItem> listData;

		@Override
		public int getCount() {
			// Before setListData is called the adapter reports no rows.
			return listData == null ? 0 : listData.size();
		}

		@Override
		public TimerEditItem getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is never reused, which is
			// why the ViewHolder lint warning is suppressed.
			convertView = getLayoutInflater().inflate(R.layout.list_style_timer_edit, null);
			TimerEditItem timerItem = getItem(position);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.timer_edit_title);
			TextView tvTime = (TextView) convertView.findViewById(R.id.timer_edit_time);
			TextView tvWeek = (TextView) convertView.findViewById(R.id.timer_edit_week);
			ImageView imColor = (ImageView) convertView.findViewById(R.id.timer_edit_color);
			CheckBox cbCheck = (CheckBox) convertView.findViewById(R.id.timer_edit_enable);
			ImageView imArrow = (ImageView) convertView.findViewById(R.id.timer_edit_right_arrow);
			TextView tvLight = (TextView) convertView.findViewById(R.id.timer_edit_light);
			
			
			if(styleWhite){
				View rl_timer_edit_bar = convertView.findViewById(R.id.rl_timer_edit_bar);
				rl_timer_edit_bar.setBackgroundColor(Color.WHITE);
				tvTitle.setTextColor(0xda000000);
				tvTime.setTextColor(0x9a000000);
				tvWeek.setTextColor(0x9a000000);
				imArrow.setColorFilter(0x9a000000);
			}
			
            if(styleWhite){
            	cbCheck.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
			}
			 
			// title
			tvTitle.setText(timerItem.title);
			// time
			if (timerItem.time != null) {
				tvTime.setVisibility(View.VISIBLE);
				tvTime.setText(timerItem.time);
			} else {
				tvTime.setVisibility(View.GONE);
			}
			// week
			if (getString(R.string.time_repeat).equals(timerItem.title)) {
				if (styleWhite) {
					TextView tvTitleTemp = (TextView) convertView.findViewById(R.id.timer_week_title); 
					tvTitleTemp.setTextColor(getResources().getColor(R.color.black));
				}

				convertView.findViewById(R.id.rel_normal_style)
				.setVisibility(View.GONE);
				ViewGroup group = (ViewGroup) convertView.findViewById(R.id.rel_week_style);
				group.setVisibility(View.VISIBLE);
				ViewStub vs = (ViewStub) convertView.findViewById(R.id.vs_week);
				vs.setVisibility(View.VISIBLE);
				ViewGroup layout = (ViewGroup) convertView.findViewById(R.id.lil_week_kit_layout);
				CommTimerWeekSetAttacher commTimerWeekSetAttacher = new CommTimerWeekSetAttacher(layout);

				commTimerWeekSetAttacher.setWeek(tmpWeek);
				commTimerWeekSetAttacher.setStyle(styleWhite ? CommTimerWeekSetAttacher.WeekLayoutStyle.WHITE
						: CommTimerWeekSetAttacher.WeekLayoutStyle.BLACK);
				commTimerWeekSetAttacher.setWeekItemClickListener(new CommTimerWeekSetAttacher.WeekItemClickListener() {

					@Override
					public void itemClick(int week) {
						// A day tap updates only tmpWeek; the timer itself changes when save is
						// pressed.
						tmpWeek = week;
					}
				});
				commTimerWeekSetAttacher.buildAttacer();
			}else if(getString(R.string.rf_switch_choose).equals(timerItem.title)){
				
			}
			if (timerItem.week != null) {
				tvWeek.setVisibility(View.VISIBLE);
				tvWeek.setText(timerItem.week);
			} else {
				tvWeek.setVisibility(View.GONE);
			}
			// color
			if (timerItem.colorVisible) {
				imColor.setVisibility(View.VISIBLE);
				imColor.setColorFilter(timerItem.color);
			} else {
				imColor.setVisibility(View.GONE);
			}
			// check
			cbCheck.setVisibility(View.GONE);
			// arrow
			imArrow.setVisibility(View.VISIBLE);
			// set onclick
			convertView.findViewById(R.id.rl_timer_edit_bar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TimerEditItem item = getItem(position);
					String title = item.title;
					// Taps are routed by title: start, end and set-time rows open the matching
					// time dialog, and the repeat row does nothing because its week buttons handle
					// input.
					if (title.equals(getString(R.string.v3_electric_begin_time))) {
						showTimeSelecDialog(TYPE_PERIOD_START);
					} else if (title.equals(getString(R.string.v3_electric_end_time))) {
						showTimeSelecDialog(TYPE_PERIOD_END);
					} else if (title.equals(getString(R.string.record_set_time))) {
						showTimeSelecDialog(TYPE_ONOFF);
					} else if (title.equals(getString(R.string.time_repeat))) {
					}

				}
			});
			judgeViewVisible(convertView, timerItem);
			return convertView;
		}

		/**
		 * Every row stays visible except the choose-colour row, which is hidden unless a DevTimer
		 * exists and is switched on.
		 */
		private void judgeViewVisible(View convertView, TimerEditItem timerItem) {
			if ((timer != null && timer.onoff)) {
				convertView.setVisibility(View.VISIBLE);
			} else {
				if (getString(R.string.timer_edit_choose_color).equals(timerItem.title)) {
					convertView.setVisibility(View.GONE);
				} else {
					convertView.setVisibility(View.VISIBLE);
				}
			}

		}

		public void setListData(ArrayList<TimerEditItem> listData) {
			this.listData = listData;
		}

	}

	/**
	 * Opens an hour wheel at index 0 and a minute wheel at index 1. Start and set-time dialogs
	 * begin at the timer's start time; the end dialog begins at the computed off time.
	 */
	private void showTimeSelecDialog(int type) {
		CustomWheelViewHelper.CustomWheelItem hourWheel = CustomWheelViewHelper.buildWheelItem().addDataSource(TimeUtils.getHourDescs())
		.label(getString(R.string.timeformat_hour)).wheelIndex(0);
		CustomWheelViewHelper.CustomWheelItem minWheel = CustomWheelViewHelper.buildWheelItem().addDataSource(TimeUtils.getMinDescs())
		.label(getString(R.string.timeformat_min)).wheelIndex(1);

		List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		items.add(hourWheel);
		items.add(minWheel);

		String title = "";
		final int timerType = type;
		int hour = timer != null ? timer.hour : commTimer.hour;
		int min = timer != null ? timer.minute : commTimer.min;

		switch (type) {
		case TYPE_ONOFF:
			// The title depends on whether the timer switches the device on or off.
			if (timer != null && timer.onoff || commTimer != null && commTimer.type == CommTimer.TYPE_ON) {
				title = getString(R.string.airplug_on_time);
			} else {
				title = getString(R.string.airplug_off_time);
			}
			hourWheel.currentValue(hour);
			minWheel.currentValue(min);
			break;
		case TYPE_PERIOD_START:
			title = getString(R.string.v3_electric_begin_time);
			hourWheel.currentValue(hour);
			minWheel.currentValue(min);
			break;
		case TYPE_PERIOD_END:
			title = getString(R.string.v3_electric_end_time);
			if (timer instanceof PeriodTimer) {
				PeriodTimer pt = (PeriodTimer) timer;
				hourWheel.currentValue(pt.getOffHour());
				minWheel.currentValue(pt.getOffMin());
			} else if (commTimer != null) {
				hourWheel.currentValue(commTimer.getOffHour());
				minWheel.currentValue(commTimer.getOffMin());
			}
			break;
		}

		CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {

			@Override
			public void onSure(String... values) {
				// Anything other than exactly three values is ignored. values[0] is read as the
				// hour and values[1] as the minute.
				if (values == null || values.length != 3) {
					return;
				}
				int hour = 0, min = 0;

				switch (timerType) {
				case TYPE_ONOFF:
					// On/off only moves the trigger time; duration is left unchanged.
					if (timer != null) {
						timer.hour = MyUtils.parseInt(values[0]);
						timer.minute = MyUtils.parseInt(values[1]);
					} else if (commTimer != null) {
						commTimer.hour = (byte) MyUtils.parseInt(values[0]);
						commTimer.min = (byte) MyUtils.parseInt(values[1]);
					}
					break;
				// Moving the start keeps the end time fixed and recomputes the duration from it.
				case TYPE_PERIOD_START:
					if (timer instanceof PeriodTimer) {
						PeriodTimer pt = (PeriodTimer) timer;
						hour = pt.getOffHour();
						min = pt.getOffMin();
						int endTemp=hour * 60 + min;
						// A cross-day end is counted in the next day: with end 01:00 the value is
						// 60 + 1440 = 1500, and a new start of 23:00 (1380) gives a duration of
						// 120.
						if (pt.isCrossDay()) {
							// 这个endTemp用来做中间结果
							endTemp += 24 * 60;
						}

						timer.hour = MyUtils.parseInt(values[0]);
						timer.minute = MyUtils.parseInt(values[1]);

						pt.duration = endTemp- (timer.hour * 60 + timer.minute);
						// A start later than a same-day end wraps into the next day. With end
						// 08:00 (480) and start 09:00 (540) the result is -60 + 1440 = 1380. A
						// start moved past midnight before a cross-day end drops the day again.
						if (pt.duration < 0) {
							pt.duration += 24 * 60;
						} else if (pt.duration >= 24 * 60) {
							pt.duration -= 24 * 60;
						}

					} else if (commTimer != null) {
						hour = commTimer.getOffHour();
						min = commTimer.getOffMin();

						// Here the day is added to the hour instead: a cross-day end of 02:30
						// becomes 26 * 60 + 30 = 1590 minutes.
						if (commTimer.isCrossDay()) {
							// 这个endTemp用来做中间结果
							hour += 24;
						}
						int endTemp=hour*60+min;
						commTimer.hour = (byte)MyUtils.parseInt(values[0]);
						commTimer.min = (byte)MyUtils.parseInt(values[1]);

						int startTemp=commTimer.hour *60+commTimer.min;
						// The duration is narrowed to short before the checks. Values between
						// -1439 and 2879 fit, so the wraps below still apply.
						commTimer.duration =(short) (endTemp - startTemp);
						if (commTimer.duration < 0) {
							commTimer.duration += 24 * 60;
						} else if (commTimer.duration >= 24 * 60) {
							commTimer.duration -= 24 * 60;
						}
					}
					break;
				// Moving the end keeps the start fixed. Start 22:00 (1320) and end 06:00 (360)
				// give -960, which wraps to 480 minutes. An end equal to the start gives 0.
				case TYPE_PERIOD_END:
					hour = MyUtils.parseInt(values[0]);
					min = MyUtils.parseInt(values[1]);
					if (timer instanceof PeriodTimer) {
						PeriodTimer pt = (PeriodTimer) timer;
						pt.duration = hour * 60 + min - (timer.hour * 60 + timer.minute);
						if (pt.duration < 0) {
							pt.duration += 24 * 60;
						}
					} else if (commTimer != null) {
						int endTemp=hour*60+min;
						int startTemp=commTimer.hour *60+commTimer.min;
						commTimer.duration =(short) (endTemp - startTemp);
						if (commTimer.duration < 0) {
							commTimer.duration += 24 * 60;
						}
					}
					break;
				}

				// Rebuilds the rows so the shown start, end and next-day note match the changed
				// fields.
				refreshUi();
			}

		};

		// The dialog follows the page theme chosen in setTimerPageStyle.
		if (styleWhite) {
			CustomWheelViewHelper.showCustomWheelDialog(TimerEditActivity.this, title, items, CustomWheelViewHelper.WheelDialogStyle.WHITE,
					listener);
		} else {
			CustomWheelViewHelper.showCustomWheelDialog(TimerEditActivity.this, title, items, CustomWheelViewHelper.WheelDialogStyle.BLACK,
					listener);
		}
	}

	private void showColorSelectPage() {
	}


	@Override
	protected void initSubView() {
		super.initSubView();
		// initUi and setTimerPageStyle use both lists found here.
		listTime = (ListView) findViewById(R.id.timer_edit_time_list);
		listDetail = (ListView) findViewById(R.id.timer_edit_detail_list);

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.timer_edit_page_v1);
		// Order matters: the handle and id read from the intent are needed by refreshData, and
		// initUi picks its title from the sources refreshData found.
		getIntentData();
		refreshData();
		initUi();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rows are rebuilt each time the page becomes visible, so they reflect the current timer
		// fields and tmpWeek.
		refreshUi();
		checkStatus(0,handle,devInfo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results are stored only for the colour request and only when result data came back; each
		// missing extra defaults to 0.
		if (requestCode == LEDECOLOR_ACTIVITY_REQUEST && data != null) {
			tmpR = data.getIntExtra("r", 0);
			tmpG = data.getIntExtra("g", 0);
			tmpB = data.getIntExtra("b", 0);
			tmpL = data.getIntExtra("l", 0);
			tmpAction = data.getIntExtra("action", 0);
			tmpCold = data.getIntExtra("cold", 0);
			tmpColdLight = data.getIntExtra("coldLight", 0);

			refreshUi();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private enum WeekBtTags {
		WEEK_BT_SUN, WEEK_BT_MON, WEEK_BT_TUES, WEEK_BT_WED, WEEK_BT_THUR, WEEK_BT_FRI, WEEK_BT_SAT, WEEK_BT_ALL_DAY, WEEK_BT_OK, WEEK_BT_CANCEL
	}
	
	private void setTimerPageStyle(){
		// refreshDev is called again here, so the theme follows the device as it is looked up now.
		// One sub type switches the page to the dark style.
		if (refreshDev() && devInfo != null && devInfo.sub_type == 0x1a) {
			styleWhite = false;
		}

		// The white theme sets list and page backgrounds and draws half-dp dividers; the dark
		// theme changes only the title bar colour.
		if (styleWhite) {
			// white
			findViewById(R.id.ll_timer_edit_page).setBackgroundColor(0x0c000000);
			listTime.setBackgroundColor(Color.WHITE);
			listTime.setDivider(new ColorDrawable(getResources().getColor(R.color.black_20)));
			listTime.setDividerHeight(ScreenUtil.dp2px(this, 0.5f));
			
			listDetail.setBackgroundColor(Color.WHITE);
			listDetail.setDivider(new ColorDrawable(getResources().getColor(R.color.black_20)));
			listDetail.setDividerHeight(ScreenUtil.dp2px(this, 0.5f));
			
	        findViewById(R.id.view_top).setBackgroundColor(0x1a000000); 
			findViewById(R.id.view_time_list_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_time_list_bottom).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_detail_list_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_detail_list_bottom).setBackgroundColor(0x1a000000);
		} else {
			// black
			setTitleBackgroudColor(getResources().getColor(R.color.dark));
		}
	}
}
