/*
 * Shows the timers of one device, chosen by the "handle" extra, from one of two sources: a
 * TimerApi from the device's type class, or a CommTimerInfo read from the device's or slave's
 * data. refreshDev resolves the device and its common timer data. refresh rebuilds the showTimers
 * rows from whichever source is present, with TimerApi taking priority, and switches between the
 * SwipeList and an empty panel. The adapter binds each row and turns taps into enable toggles,
 * deletions or a jump to the edit page; toggles and deletions call back into the source timer
 * objects and then notify cmdHandler. cmdHandler runs refresh with a 7000 ms refresh delay and on
 * device callbacks; onResume kicks it and onStop releases it.
 */
package com.galmevo.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class TimerListActivity extends BaseActivity {
	/**
	 * Timer source from the device type class, reassigned on each refresh; when non-null it wins
	 * over commTimerInfo in every branch that checks both.
	 */
	private TimerApi timerObj;
	/**
	 * Common timer data taken by refreshDev from the slave or from the device's com_udp_info; used
	 * only while timerObj is null, and left as is when a later lookup finds none.
	 */
	private CommTimerInfo commTimerInfo;
	/**
	 * Read from the intent in onCreate; refreshDev uses it to decide between a slave object lookup
	 * and a plain device lookup.
	 */
	private int handle;
	/**
	 * Rows bound by the adapter, in the sorted order of the source timers; adapter positions index
	 * this list directly and refresh clears it first.
	 */
	private ArrayList<TimerItem> showTimers = new ArrayList<TimerItem>();
	private SwipeList list;
	private TimerListAdapter adapter = new TimerListAdapter();
	/**
	 * Swipe width in pixels given to every row: the sum of the two slide container dimensions,
	 * computed once in initUi.
	 */
	private int slideWidth = 0;
	/**
	 * Set to false by setTimerPageStyle for sub_type 26; TimerHolder and getView read it to choose
	 * colours.
	 */
	private boolean styleWhite = true;
	private DevInfo devInfo;
	public static final int ADD_TIMER_REQUEST_CODE = 255;
	private static final int MAX_TIMER_COUNT = 20;
	/**
	 * Cap checked by showStyeChooseDialog; refreshDev replaces it with
	 * commTimerInfo.max_timer_count when that value is positive.
	 */
	private int maxTimerNum = MAX_TIMER_COUNT;

	/**
	 * Only doRefresh does work, so every refresh this handler triggers rebuilds the whole list;
	 * the first and last hooks are empty.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {
		@Override
		public void doRefresh() {
			refresh();
		}

		@Override
		public void doFirst(int msg_id, Object param) {
		}

		@Override
		public void doLast(int msg_id, Object param) {
		}
	};

	/**
	 * Opens the edit page for an existing timer with style 1 (period) or 0 (on/off), taken from
	 * the timer itself. A DevTimer counts as period only when it is a PeriodTimer whose checkValid
	 * passes; a CommTimer counts as period only when its type is TYPE_PERIOD. An id that is not
	 * found does nothing.
	 */
	private void checkTimerEditPage(int timerId) {
		if (timerObj != null) {
			DevTimer devTimer = findDevTimer(timerId);
			if (devTimer != null) {
				if (devTimer instanceof PeriodTimer && ((PeriodTimer)devTimer).checkValid()) {
					gotoTimerEditPage(timerId, 1);
				} else {
					gotoTimerEditPage(timerId, 0);
				}
			}
		} else if (commTimerInfo != null) {
			CommTimer commTimer = findCommTimer(timerId);
			if (commTimer != null) {
				if (commTimer.type == CommTimer.TYPE_PERIOD) {
					gotoTimerEditPage(timerId, 1);
				} else {
					gotoTimerEditPage(timerId, 0);
				}
			}
		}
	}

	/**
	 * Compares only the low 8 bits of the stored id. For example, a stored id of 0x105 gives 0x105
	 * & 0xFF = 5, so a lookup with 5 returns it and a lookup with 0x105 does not.
	 */
	private CommTimer findCommTimer(int timerId) {
		if (commTimerInfo != null) {
			for (CommTimer timer : commTimerInfo.timers) {
				if ((timer.id & 0XFF) == timerId) {
					return timer;
				}
			}
		}
		return null;
	}

	/**
	 * Linear search by exact id over the TimerApi's current array; null when there is no TimerApi,
	 * no timers or no match.
	 */
	private DevTimer findDevTimer(int timerId) {
		if (timerObj != null) {
			DevTimer[] timers = timerObj.getTimers();
			if (timers != null && timers.length > 0) {
				for (DevTimer devTimer : timers) {
					if (devTimer.id == timerId) {
						return devTimer;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Counts timers in the active source, giving 0 when neither source exists or its collection is
	 * null; showStyeChooseDialog compares the result with maxTimerNum.
	 */
	private int getTimeCount() {
		int len = 0;
		if (null != timerObj) {
			DevTimer[] timers = timerObj.getTimers();
			len = null == timers ? 0 : timers.length;
		} else if (null != commTimerInfo) {
			len = null == commTimerInfo.timers ? 0 : commTimerInfo.timers.size();
		}
		return len;
	}

	/**
	 * Style 0 opens an on/off timer and 1 a period timer; id 0 is what every caller here passes
	 * for a new timer. With a TimerApi that API opens its own page; otherwise TimerEditActivity
	 * starts for a result with the handle, id and style extras. With neither source nothing opens.
	 */
	private void gotoTimerEditPage(int timerId, int style) {
		if (timerObj != null) {
			timerObj.gotoTimerEditPage(this, handle, timerId, style);
		} else if (commTimerInfo != null) {
			Intent intent = new Intent(this, TimerEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("handle", handle);
			bundle.putInt("id", timerId);
			bundle.putInt("style", style);
			intent.putExtras(bundle);
			startActivityForResult(intent, ADD_TIMER_REQUEST_CODE);
		}
	}

	private void initUi() {
		setBackButtonVisibility(true);
		setTitle(R.string.chiffo_water_appointment_time);
		// The add button refuses once four rows are shown; otherwise it opens a new period timer
		// (id 0, style 1).
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (showTimers != null && showTimers.size() >= 4) {
					AlertToast.showAlert(getString(R.string.chiffo_water_timer_max));
				} else {
					gotoTimerEditPage(0, 1);
				}
			}
		});

		// refresh passes this width to setSlideWidth for each row index.
		slideWidth = getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1) +
				getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);
		list.setAdapter(adapter);
	}

	/**
	 * Steps: clear the rows, re-resolve the device, ask its type class for a TimerApi, then fill
	 * rows from that API or from commTimerInfo. Any missing piece or an empty timer list ends in
	 * the empty panel with no rows; reaching the end shows the list and notifies the adapter.
	 */
	private void refresh() {
		showTimers.clear();
		refreshDev();
		if (devInfo == null) {
			showEmptyView(true);
			return;
		}
		WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
		if (dev == null) {
			showEmptyView(true);
			return;
		}
		timerObj = dev.getTimerApi(devInfo);
		if (timerObj == null && commTimerInfo == null) {
			showEmptyView(true);
			return;
		}
		if (timerObj != null) {
			DevTimer[] timers = timerObj.getTimers();
			if ( null == timers || timers.length == 0) {
				showEmptyView(true);
				return;
			}
			// Sorts the API's array in place by DevTimer's natural order; the rows and slide
			// widths follow that order.
			Arrays.sort(timers);
			for (int i=0; i<timers.length; i++) {
				DevTimer timer = timers[i];
				list.setSlideWidth(i, slideWidth);
				TimerItem timerItem = timerToItemData(timer);
				if (timerItem != null) {
					showTimers.add(timerItem);
				}
			}
		} else if (commTimerInfo != null) {
			ArrayList<CommTimer> commTimers = commTimerInfo.timers;
			if (null == commTimers || commTimers.isEmpty()) {
				showEmptyView(true);
				return;
			}
			// Sorts commTimerInfo.timers itself, so the shared list keeps the sorted order
			// afterwards.
			Collections.sort(commTimers);
			for (int i = 0; i < commTimers.size(); i++) {
				CommTimer timer = commTimers.get(i);
				list.setSlideWidth(i, slideWidth);
				TimerItem timerItem = timerToItemData(timer);
				if (timerItem != null) {
					showTimers.add(timerItem);
				}
			}
		}
		showEmptyView(false);
	}

	/**
	 * Object handles fetch a Slave, build a virtual DevInfo from its dev_info and take its
	 * comm_timer; other handles use the device lookup and its com_udp_info.comm_timer. devInfo is
	 * replaced only when a device is found, so a failed lookup keeps the previous one. onCreate
	 * treats a false return as offline.
	 */
	private boolean refreshDev() {
		DevInfo dt = null;

		if(MyUtils.isObjHandle(handle)) {
			Slave slave = (Slave)UserManager.getObjByHandle(handle, isPhoneUser);
			if(slave != null) {
				dt = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
				commTimerInfo = slave.comm_timer;
			}
		} else {
			dt = MyUtils.getDevByHandle(handle, isPhoneUser);
			if (dt != null && dt.com_udp_info != null) {
				commTimerInfo = dt.com_udp_info.comm_timer;
			}
		}

		if (dt != null) {
			devInfo = dt;
		}
		// A count of 0 or less keeps the previous cap, 20 at first.
		if(commTimerInfo != null && commTimerInfo.max_timer_count > 0)
			maxTimerNum = commTimerInfo.max_timer_count;
		return dt != null;
	}
	
	/**
	 * Runs once from onCreate after refreshDev, so devInfo is already known. Sub_type 26 keeps the
	 * layout's own colours; every other device gets the fixed light colours below.
	 */
	private void setTimerPageStyle() {
		if (devInfo != null && devInfo.sub_type == 26) {
			styleWhite = false;
		}
		if (styleWhite) {
			findViewById(R.id.ll_timer_page).setBackgroundColor(0xF8F8F8);
			((TextView) findViewById(R.id.timer_empty_title)).setTextColor(0xFF444444);
			((TextView) findViewById(R.id.timer_empty_sub_title)).setTextColor(0xFF858585);
			((TextView) findViewById(R.id.tv_timer_empty_style_onoff)).setTextColor(0xFF474747);
			((TextView) findViewById(R.id.tv_timer_empty_style_period)).setTextColor(0xFF474747);
			((TextView) findViewById(R.id.timer_empty_add_timer)).setTextColor(0xFF808080);
			findViewById(R.id.timer_empty_bottom_bar_line).setBackgroundColor(0xFFE5E5E5);
			findViewById(R.id.timer_empty_style_top_line).setBackgroundColor(0xFFE5E5E5);
			findViewById(R.id.rl_timer_empty_style).setBackgroundColor(0xFFFFFFFF);
			findViewById(R.id.timer_empty_style_seperator).setBackgroundColor(0xFFE5E5E5);
		}
	}

	/**
	 * With need true, the list hides and the empty panel offers an on/off choice and a period
	 * choice. A styles array of null or length 2 leaves both choices as they are. Length 0 greys
	 * out and disables both. A first entry of 0 disables and hides the period choice, and a first
	 * entry of 1 disables the on/off choice. For example, common timers give {1}, so only the
	 * period choice stays clickable.
	 */
	private void showEmptyView(boolean need) {
		if (need) {
			list.setVisibility(View.GONE);
			findViewById(R.id.rl_timer_empty).setVisibility(View.VISIBLE);
			int[] styles = null;
			if(timerObj != null)	{
				styles = timerObj.getSupportTimerSytle();
			} else if (commTimerInfo != null) {
				styles = new int[]{1};
			}
			if (styles != null && styles.length != 2) {
				ImageView iv_onoff = (ImageView) findViewById(R.id.iv_timer_empty_style_onoff);
				ImageView iv_period = (ImageView) findViewById(R.id.iv_timer_empty_style_period);
				TextView tv_onoff = (TextView) findViewById(R.id.tv_timer_empty_style_onoff);
				TextView tv_period = (TextView) findViewById(R.id.tv_timer_empty_style_period);
				View est_onoff = findViewById(R.id.rl_timer_empty_style_onoff);
				View est_period = findViewById(R.id.rl_timer_empty_style_period);
				int color = getResources().getColor(R.color.timer_list_item_seperator);
				if (styles.length == 0) {
					iv_onoff.setImageResource(R.drawable.one_way_timer_disable);
					iv_period.setImageResource(R.drawable.period_timer_disable);
					tv_onoff.setTextColor(color);
					tv_period.setTextColor(color);
					est_onoff.setClickable(false);
					est_period.setClickable(false);
				} else if (styles[0] == 0) {
					iv_period.setImageResource(R.drawable.period_timer_disable);
					tv_period.setTextColor(color);
					est_period.setClickable(false);
					findViewById(R.id.timer_empty_style_seperator).setVisibility(View.GONE);
					findViewById(R.id.rl_timer_empty_style_period).setVisibility(View.GONE);
				} else if (styles[0] == 1) {
					iv_onoff.setImageResource(R.drawable.one_way_timer_disable);
					tv_onoff.setTextColor(color);
					est_onoff.setClickable(false);
				}
			}
		} else {
			list.setVisibility(View.VISIBLE);
			findViewById(R.id.rl_timer_empty).setVisibility(View.GONE);
			// The adapter must re-read showTimers after refresh refilled it.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds a row from a CommTimer. onoff is always false and color stays 0, so getView keeps the
	 * lamp hidden. A period timer shows its on time and off time on two lines and may be marked as
	 * crossing into the next day.
	 */
	private TimerItem timerToItemData(CommTimer timer) {
		if (null == commTimerInfo)	{
			return null;
		}

		TimerItem item = new TimerItem();
		item.timerId = timer.id;
		item.enable = timer.enable;
		item.weekDesc = timer.getRepeatDescV2(this);
		item.action = timer.getAction(this);
		item.onoff = false;

		if (timer.type == CommTimer.TYPE_PERIOD) {
			item.period = true;
			item.timeDesc = timer.getTimerDesc(this) + "\n" + timer.getOffTimeDesc(this);
			item.crossDay = timer.isCrossDay();
		} else {
			item.period = false;
			item.timeDesc = timer.getTimerDesc(this);
			item.crossDay = false;
		}
		return item;
	}

	/**
	 * Builds a row from a DevTimer. A row is period only when the TimerApi reports period timers
	 * and this timer passes checkValid; otherwise the time shows as HH:MM, for example hour 7 and
	 * minute 5 give "07:05". The cast requires every timer of a period TimerApi to be a
	 * PeriodTimer.
	 */
	private TimerItem timerToItemData(DevTimer timer) {
		if (null == timerObj) {
			return null;
		}
		TimerItem item = new TimerItem();
		item.timerId = timer.id;
		item.enable = timer.enable;
		item.weekDesc = timer.getRepeatDescV2(this);
		item.action = timer.getAction(this);
		item.onoff = timer.onoff;

		if (timerObj.isPeriodTimer()) {
			PeriodTimer periodTimer = (PeriodTimer) timer;
			if (periodTimer.checkValid()) {
				item.period = true;
				item.timeDesc = periodTimer.getOnTimeDesc() + "\n" + periodTimer.getOffTimeDesc();
				item.crossDay = periodTimer.isCrossDay();
			} else {
				item.period = false;
				item.timeDesc = MyUtils.formatTxt("%02d:%02d", timer.hour, timer.minute);
				item.crossDay = false;
			}
		} else {
			item.period = false;
			item.timeDesc = MyUtils.formatTxt("%02d:%02d", timer.hour, timer.minute);
			item.crossDay = false;
		}
		// getView tints and may show the lamp only when this color is non-zero.
		item.color = getResources().getColor(R.color.transparent);
		return item;
	}

	/**
	 * Callback 4 runs the command handler's refresh and re-checks the device status; callback 2004
	 * shows the timer conflict alert and rebuilds the list at once. Other codes get only the base
	 * class handling.
	 */
	@Override
	protected void CallbackHandler(int what, int para1, int para2) {
		super.CallbackHandler(what, para1, para2);
		switch(what) {
		case 	4:
			cmdHandler.doCmdRefresh();
			checkStatus(what, para1, devInfo);
			break;
		case 	2004:
			AlertToast.showAlert(getString(R.string.chiffo_water_timer_conflict));
			refresh();
			break;
		}
	}

	/**
	 * The list must be found here before initUi attaches the adapter; the two empty panel choices
	 * route their clicks to baseViewOnClickListerCallBack.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		list = (SwipeList) findViewById(R.id.swipe_list);
		setOnClickListner(
				findViewById(R.id.rl_timer_empty_style_onoff),
				findViewById(R.id.rl_timer_empty_style_period)
		);
	}

	/**
	 * The empty panel choices open a new timer: on/off uses style 0 and period uses style 1, both
	 * with id 0.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		int id = v.getId();
		if (id == R.id.rl_timer_empty_style_onoff) {
			gotoTimerEditPage(0, 0);
		} else if (id == R.id.rl_timer_empty_style_period) {
			gotoTimerEditPage(0, 1);
		}
	}

	@Override
	protected void onBackBtnClick() {
		finish();
	}

	/**
	 * The back key finishes the page directly, the same as the title back button.
	 */
	@Override
	public void onBackPressed() {
		finish();
	};

	/**
	 * Reads the handle and display flags from the extras, with the single "immerse" flag feeding
	 * both immersion setters and ShowTitle defaulting to true. It then sets the layout and refresh
	 * delay and resolves the device, showing an offline alert and finishing when none is found.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = this.getIntent().getExtras();
		handle = b.getInt("handle",handle);
		setImmerseAdjustEnable(b.getBoolean("immerse", false));
		setTabImmerseStyle(b.getBoolean("immerse", false));
		setContentView(R.layout.timerlist);
		setTitleVisibility(b.getBoolean("ShowTitle",true));
		cmdHandler.setRefreshDelayMs(7000);
		if (!refreshDev()) {
			AlertToast.showAlert(getString(R.string.sys_dev_offline));
			finish();
		}
		initUi();
		setTimerPageStyle();
	}

	/**
	 * Each resume forces an immediate refresh and a status check for the handle.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		cmdHandler.doRefreshNow();
		checkStatus(0, handle, devInfo);
	}

	/**
	 * Releases the command handler's work on every stop; the next onResume starts a fresh refresh.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		cmdHandler.releaseAll();
	}

	/**
	 * Looks up a row's views once per inflated row. In white style it also applies fixed colours,
	 * half-dp divider lines and the default checkbox drawable. styleWhite is read at construction
	 * and is set in onCreate before any row exists.
	 */
	class TimerHolder {
		ImageView leftImg;
		TextView timerTime;
		TextView timeTo;
		TextView nextDay;
		TextView week;
		TextView timerAction;
		ImageView lampColor;
		CheckBox timerEnable;
		View bar;
		View slideEdit;
		View slideDel;

		TimerHolder(View view) {
			leftImg = ((ImageView) view.findViewById(R.id.image_left));
			timerTime = ((TextView) view.findViewById(R.id.timer_time));
			timeTo = ((TextView) view.findViewById(R.id.time_to));
			nextDay = ((TextView) view.findViewById(R.id.next_day));
			week = ((TextView) view.findViewById(R.id.week_repeat));
			timerAction = ((TextView) view.findViewById(R.id.timer_action));
			lampColor = ((ImageView) view.findViewById(R.id.lamp_color));
			timerEnable = ((CheckBox) view.findViewById(R.id.timer_enable));
			bar = view.findViewById(R.id.rl_normal_container);
			slideEdit = view.findViewById(R.id.rl_slide_container1);
			slideDel = view.findViewById(R.id.rl_slide_container2);

			if (styleWhite) {
				bar.setBackgroundColor(0XF8F8F8);
				nextDay.setTextColor(0X9A000000);
				timeTo.setTextColor(0X9A000000);
				week.setTextColor(0X9A000000);
				timerAction.setTextColor(0X9A000000);
				lampColor.setVisibility(View.GONE);
				// Divider lines are half a dp high
				int dp1 = ScreenUtil.dp2px(TimerListActivity.this, 0.5f);
				view.findViewById(R.id.seperator).setBackgroundColor(0X1A000000);
				view.findViewById(R.id.rl_slide_container1).setBackgroundColor(0X33000000);

				View vLine = view.findViewById(R.id.view_line);
				vLine.setBackgroundColor(0X1A000000);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vLine.getLayoutParams();
				lp.height = dp1;
				vLine.setLayoutParams(lp);

				View vb = view.findViewById(R.id.timer_slide_del_bottom);
				vb.setBackgroundColor(0X33000000);
				lp = (RelativeLayout.LayoutParams) vb.getLayoutParams();
				lp.height = dp1;
				vb.setLayoutParams(lp);

				vb = view.findViewById(R.id.timer_slide_edit_bottom);
				vb.setBackgroundColor(0X33000000);
				lp = (RelativeLayout.LayoutParams) vb.getLayoutParams();
				lp.height = dp1;
				vb.setLayoutParams(lp);

				timerEnable.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
			}
		}
	}
	/**
	 * Adapter over showTimers; item ids are the positions themselves.
	 */
	class TimerListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return showTimers.size();
		}

		@Override
		public Object getItem(int pos) {
			return showTimers.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			TimerHolder h;
			if (view == null) {
				view = LayoutInflater.from(TimerListActivity.this).inflate(R.layout.list_style_timer_list, parent, false);
				h = new TimerHolder(view);
				view.setTag(h);
			} else {
				h = (TimerHolder) view.getTag();
			}

			// In white style an enabled row gets full-tone time text and no icon tint, and a
			// disabled row is dimmed; the branches below may then replace the tint with main_blue
			// for enabled rows.
			final TimerItem itemData = (TimerItem) getItem(position);
			if (styleWhite) {
				if (itemData.enable) {
					h.leftImg.setColorFilter(0);
					h.timerTime.setTextColor(0XDA000000);
				} else {
					h.leftImg.setColorFilter(0X9A000000);
					h.timerTime.setTextColor(0X9A000000);
				}
			}

			if (itemData.period) {
				if (itemData.enable) {
					h.leftImg.setImageResource(R.drawable.period_timer_enable);
					h.leftImg.setColorFilter(getResources().getColor(R.color.main_blue));
				} else {
					h.leftImg.setImageResource(R.drawable.period_timer_disable);
				}
				// setTextSize takes scaled pixels, so the pixel dimension is converted back before
				// it is applied.
				int txtPx = getResources().getDimensionPixelSize(R.dimen.timer_list_item_period_time_txt);
				int dp = ScreenUtil.px2dp(TimerListActivity.this, txtPx);
				h.timerTime.setTextSize(dp);
				h.timeTo.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the next-day label's space, so the layout stays
				// the same height.
				if (itemData.crossDay) {
					h.nextDay.setVisibility(View.VISIBLE);
				} else {
					h.nextDay.setVisibility(View.INVISIBLE);
				}
			} else {
				if (itemData.enable) {
					h.leftImg.setImageResource(R.drawable.one_way_timer_enable);
					h.leftImg.setColorFilter(getResources().getColor(R.color.main_blue));
				} else {
					h.leftImg.setImageResource(R.drawable.one_way_timer_disable);
				}
				int txtPx = getResources().getDimensionPixelSize(R.dimen.timer_list_item_single_time_txt);
				int dp = ScreenUtil.px2dp(TimerListActivity.this, txtPx);
				h.timerTime.setTextSize(dp);
				h.timeTo.setVisibility(View.GONE);
				h.nextDay.setVisibility(View.INVISIBLE);
			}
			// With no repeat days, the week label is hidden and the action text is centred
			// vertically; otherwise it aligns with the bottom of the left icon.
			if (itemData.weekDesc.equals(getString(R.string.timer_week_no_day))) {
				h.week.setVisibility(View.GONE);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
				layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				h.timerAction.setLayoutParams(layoutParams);
			} else {
				h.week.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams1.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
				layoutParams1.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
				layoutParams1.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image_left);
				h.timerAction.setLayoutParams(layoutParams1);
			}
			h.week.setText(itemData.weekDesc);
			h.timerTime.setText(itemData.timeDesc);
			h.timerAction.setText(itemData.action);
			// The lamp hides when color is 0 or onoff is false. It is shown only outside white
			// style, where TimerHolder has already hidden it.
			if (itemData.color != 0) {
				if (!itemData.onoff) {
					h.lampColor.setVisibility(View.INVISIBLE);
				} else if(!styleWhite) {
					h.lampColor.setVisibility(View.VISIBLE);
				}
				h.lampColor.setColorFilter(itemData.color);
			} else {
				h.lampColor.setVisibility(View.INVISIBLE);
			}

			h.timerEnable.setChecked(itemData.enable);
			// A toggle changes the source timer first and the row only after a return of 0.
			// Success redraws the list and notifies the command handler; a failure leaves the row
			// and checkbox state to the next bind.
			h.timerEnable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isOK = false;
					if (timerObj != null) {
						DevTimer timer = findDevTimer(itemData.timerId);
						if (timer != null) {
							// The source timer is flipped before the call and back when it fails,
							// while itemData flips only when the call returns 0.
							timer.enable = !timer.enable;
							isOK = timer.modify(handle) == 0;
							if (!isOK) timer.enable = !timer.enable;
						}
					} else if (commTimerInfo != null) {
						CommTimer timer = findCommTimer(itemData.timerId);
						if (timer != null) {
							timer.enable = !timer.enable;
							// The second argument is 0 for slave handles and 1 otherwise; the same
							// choice is used for deletion.
							int ret = timer.modify(handle, MyUtils.isSlaveHandle(handle) ? 0 : 1 );
							isOK = ret == 0;
							if (!isOK) timer.enable = !timer.enable;
						}
					}

					if (isOK) {
						itemData.enable = !itemData.enable;
						adapter.notifyDataSetChanged();
						cmdHandler.onHappened(0, null);
					}
				}
			});

			// Row taps and the slide edit button both open the timer of the position captured at
			// bind time; the edit button also closes the swipe.
			h.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkTimerEditPage(showTimers.get(position).timerId);
				}
			});

			h.slideEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkTimerEditPage(showTimers.get(position).timerId);
					list.cancelSwipe();
				}
			});

			// Deletion refuses while one row or fewer remain, so the list always keeps a timer.
			// Only a deletion recorded in isOK removes the row locally, shows the empty panel if
			// none are left and notifies the command handler; the swipe closes in every case.
			h.slideDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (showTimers.size() <= 1) {
						AlertToast.showAlert(getResources().getString(R.string.chiffo_water_timer_keep));
						list.cancelSwipe();
					} else {
						boolean isOK = false;
						if (timerObj != null) {
							DevTimer timer = findDevTimer(showTimers.get(position).timerId);
							if (timer != null && timer.del(handle) != 0) {
								AlertToast.showAlert(TimerListActivity.this, getString(R.string.common_fail));
							}
						} else if (commTimerInfo != null) {
							CommTimer commTimer = findCommTimer(showTimers.get(position).timerId);
							if (commTimer != null && showTimers.size() > 1) {
								int ret = commTimer.del(handle, MyUtils.isSlaveHandle(handle) ? 0 : 1 );
								isOK = ret == 0;
								if (!isOK) {
									AlertToast.showAlert(TimerListActivity.this, getString(R.string.common_fail));
								}
							}
						}

						if (isOK) {
							showTimers.remove(position);
							adapter.notifyDataSetChanged();
							if (showTimers.isEmpty()) {
								showEmptyView(true);
							}
							cmdHandler.onHappened(0, null);
						}
						list.cancelSwipe();
					}
				}
			});
			return view;
		}
	}

	/**
	 * Row model built by the timerToItemData methods; the checkbox listener flips enable in place.
	 */
	class TimerItem {
		int timerId;
		boolean period;
		String timeDesc;
		boolean crossDay;
		String weekDesc;
		String action;
		int color;
		boolean enable;
		boolean onoff;

		/**
		 * Debug text listing every field of the row.
		 */
		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("TimerItem{");
			sb.append("timerId=").append(timerId);
			sb.append(", period=").append(period);
			sb.append(", timeDesc='").append(timeDesc).append('\'');
			sb.append(", crossDay=").append(crossDay);
			sb.append(", weekDesc='").append(weekDesc).append('\'');
			sb.append(", action='").append(action).append('\'');
			sb.append(", color=").append(color);
			sb.append(", enable=").append(enable);
			sb.append(", onoff=").append(onoff);
			sb.append('}');
			return sb.toString();
		}
	}


	/**
	 * Dialog for choosing a new timer's style, refused once the active source holds maxTimerNum
	 * timers or more. Supported styles come from the TimerApi, are {0, 1} for common timers, and
	 * are {0} when neither source exists. A selection is matched by its label and opens the edit
	 * page with tid and style 0 or 1.
	 */
	public void showStyeChooseDialog(final int tid) {
		if (getTimeCount() >= maxTimerNum) {
			AlertToast.showAlert(TimerListActivity.this, MyUtils.formatTxt(getString(R.string.v3_board_max_timer), maxTimerNum));
			return;
		}

		StripDialog dlg = new StripDialog(TimerListActivity.this);
		int[] styles = null;
		if(timerObj != null)	{
			styles = timerObj.getSupportTimerSytle();
		} else if (commTimerInfo != null) {
			styles = new int[]{0, 1};
		} else {
			styles = new int[]{0};
		}
		// Each style value indexes titles, so only 0 (on/off) and 1 (period) are valid; for
		// example {0, 1} lists both labels in that order.
		String [] items = new String[styles.length];
		String [] titles = {getString(R.string.timer_style_onoff), getString(R.string.timer_style_period)};
		for (int i = 0; i<items.length; i++) {
			items[i] = titles[styles[i]];
		}
		dlg.setItems(items);
		dlg.setOnClickListener(new StripDialog.ItemOnClickListener() {
			public void onItemClick(StripDialog dialog, String item, int id) {
				if (item.equals(getString(R.string.timer_style_onoff))) {
					dialog.dismiss();
					gotoTimerEditPage(tid, 0);
				} else if (item.equals(getString(R.string.timer_style_period))) {
					dialog.dismiss();
					gotoTimerEditPage(tid, 1);
				}
			}
		});
		
		dlg.show();

	}



}
