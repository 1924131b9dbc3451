/*
 * Drives the control screen for one wall-hung device picked by the "handle" intent extra.
 * getDevInfo finds the device and reads its ChiffoWall status into chiffoInfo and its ext_type
 * into Dev_Type. When Dev_Type is 1, refreshData shows a two-page ViewPager of water and floor
 * fragments; for any other value it shows a single water-heater fragment. Touches go through
 * baseOnTouchListenerCallBack to baseViewOnClickListerCallBack, which update chiffoInfo at once
 * and pass command keys to cmdHandler, whose callbacks reach doAction and the ChiffoWall native
 * calls. The call order is: onCreate reads the handle, onStart makes the fragments, onResume
 * builds the pages, and device callbacks or cmdHandler refreshes redraw them later.
 */
package com.galmevo.chiffoWall;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ChiffoDev;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.ViewPagerScroller;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.AutoScaleTextView;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.ChiffoLoopSwitchDialog;
import com.ixnezo.view.dialog.ChiffoModeSwitchDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SystemSettingsActivity;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.common.TimerListActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ChiffoWallControl extends BaseActivity {

	/**
	 * Command keys passed to cmdHandler.onHappened and switched on in doAction. Each key selects
	 * one ChiffoWall call, except CTRL_BATH_WATER, which maps to no call.
	 */
	public static final int CTRL_HEATER_MODE_TEMP = 9;// 散热器温度
	public static final int CTRL_WATER_MODE_TEMP = 8;// 热水温度
	public static final int CTRL_DEC_WATER_MODE = 6;// 关闭热水模式
	public static final int CTRL_DEC_HEATER_MODE = 10;// 关闭散热器模式
	private static final int CTRL_MODE = 4;// 散热器模式
	private static final int CTRL_ONOFF = 5;
	private static final int CTRL_LOOP_TYPE = 1;
	private static final int CTRL_SCENE = 2;
	private static final int CTRL_SETCLOCK = 3;
	public static final int CTRL_BATH_WATER = 7;
	/**
	 * Sent as the "set_type" extra to SystemSettingsActivity. It never reaches doAction, so
	 * sharing the value 9 with CTRL_HEATER_MODE_TEMP does not collide.
	 */
	private static final int SETTINGS_DEV_TYPE = 9;
	/**
	 * Device handle from the intent, or 0 when there are no extras. CallbackHandler compares it
	 * with param1 to ignore events meant for other devices.
	 */
	private int handle;
	private DevInfo dev;
	/**
	 * Status object re-read by each getDevInfo call. Click handlers write their new value into it
	 * right after sending a command, so the screen shows the change before the next refresh.
	 */
	public ChiffoWall chiffoInfo;
	private SoundUtls soundUtls;
	private Bundle Extras;
	private RelativeLayout rel_chiffo_contol;
	private RelativeLayout mMiddleLayout;
	private RelativeLayout mRelRightImg;
	private RelativeLayout mLeftLayout;
	private ImageView img_err;
	private LinearLayout mTimeLayout;
	private TextView mTimeText;
	private ImageView mTimeRefresh;
	private ImageView curDot;
	private AutoScaleTextView autotext_water;
	private AutoScaleTextView autotext_floor;
	private ImageButton imgbtn_power;
	private TextView txt_err, txt_timer, txt_pressure;
	private ImageView img_pressure, img_timer, iv_warning;
	private View rel_warning;
	private Resources res;
	private int color_off;
	private int color_on;
	private int color_disable;
	/**
	 * Pixel distance between pager dot positions. moveCursorTo multiplies it by page indexes, and
	 * showCenterDashDispaly may overwrite it with 0 or the dot width.
	 */
	private int offset;

	private MyAdapter adapter;
	private ArrayList<Fragment> list;
	private ViewPager pager;
	private Animation alphaAnimationShow;
	private Animation alphaAnimationHide;
	fragmentCenterFloorControl frag_floor;
	fragmentCenterWaterControl frag_water;
	fragmentWaterHeater mwater;

	/**
	 * Page index the dot was last moved to, used as the start of the next TranslateAnimation.
	 */
	private int curPos = 0;
	/**
	 * Selected pager page: 0 is water and 1 is floor. showWaterDisplay and showFloorDisPlay
	 * highlight the button that matches it.
	 */
	private int cur_pagerIndex;
	private RotateAnimation mRotite;
	private byte loop_type;
	/**
	 * Copied from ext_type in getDevInfo. A value of 1 selects the pager layout; any other value
	 * selects the single water-heater fragment.
	 */
	private int Dev_Type = 0;
	/**
	 * Set by showErrorDisplay when ChiffoDev.isF1Temper reports true. While it is set, both touch
	 * and click callbacks ignore all input.
	 */
	private boolean isF1 = false;

	private void addTouchListener(View... views) {
		for (View v : views) {
			v.setOnTouchListener(getBaseOnTouchListener());
		}
	}

	/**
	 * doFirst and doLast both send the same command through doAction. doRefresh re-reads the
	 * device and redraws without rebuilding the pages. onCreate sets its refresh delay to 8000 ms
	 * and its command delay to 0.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {

		@Override
		public void doFirst(int key, Object arg) {
			doAction(key, arg);
		}

		@Override
		public void doLast(int key, Object arg) {
			doAction(key, arg);
		}

		@Override
		public void doRefresh() {
			refreshData(true);
		}
	};

	/**
	 * Each key casts arg to the type its ChiffoWall call takes (Boolean, Byte or Integer), so a
	 * key sent with the wrong arg type throws ClassCastException here. CTRL_SETCLOCK ignores arg,
	 * and unknown keys do nothing.
	 */
	private void doAction(int key, Object arg) {
		Log.Activity.d("send cmd key=" + key + ", data=" + arg);
		switch (key) {
			case CTRL_ONOFF:
				ChiffoWall.ChiffoCtrlOnOff(handle, (Boolean) arg);
				break;
			case CTRL_MODE:
				ChiffoWall.ChiffoCtrlMode(handle, true, (Boolean) arg);
				break;
			case CTRL_SCENE:
				ChiffoWall.ChiffoCtrlScene(handle, (Byte) arg);
				break;
			case CTRL_LOOP_TYPE:
				ChiffoWall.ChiffoCtrlLoopType(handle, (Byte) arg);
				break;
			case CTRL_BATH_WATER:
				break;
			case CTRL_HEATER_MODE_TEMP:
				ChiffoWall.ChiffoCtrlHeaterModeTemp(handle, (Integer) arg);
				break;
			case CTRL_WATER_MODE_TEMP:
				ChiffoWall.ChiffoCtrlWaterModeTemp(handle, (Integer) arg);
				break;
			case CTRL_DEC_WATER_MODE:
				ChiffoWall.ChiffoCtrlDecWaterModeTemper(handle,
						(Boolean) arg);
				break;
			case CTRL_DEC_HEATER_MODE:
				ChiffoWall.ChiffoCtrlDecHeaterModeTemper(handle,
						(Boolean) arg);
				break;
			case CTRL_SETCLOCK:
				ChiffoWall.ChiffoSetClock(handle);
				break;
		}
	}

	/**
	 * Phone users get the device straight from CLib by handle; other users get the master device
	 * of the account found by handle. Returns true only when the device exists, is online and
	 * carries ChiffoWall info. If the info is missing, chiffoInfo and Dev_Type keep their earlier
	 * values.
	 */
	private boolean getDevInfo() {

		if (isPhoneUser) {
			dev = CLib.DevLookup(handle);
		} else {
			UserInfo uifo = UserManager.sharedUserManager().findUserByHandle(
					handle);
			if (uifo != null) {
				dev = uifo.getMasterDeviceInfo();
			}
		}
		boolean isonline = dev != null && dev.is_online;
		if (dev != null && dev.com_udp_info != null
				&& dev.com_udp_info.device_info != null) {
			// This cast assumes the device info of any device opened here is a ChiffoWall.
			chiffoInfo = (ChiffoWall) dev.com_udp_info.device_info;
			Dev_Type=dev.com_udp_info.ext_type;
			Log.Activity.d("chiffoInfo.heater_mode_on="
					+ chiffoInfo.is_heater_mode_on);
		} else {
			isonline = false;
		}
		return isonline;

	}

	private void initColors() {
		res = getResources();
		color_disable = res.getColor(R.color.chiffo_disbale);
		color_on = res.getColor(R.color.chiffo_on);
		color_off = res.getColor(R.color.chiffo_off);
	}

	/**
	 * Runs once from onCreate, so the menu entries reflect the state at that moment. The reboot
	 * entry depends on the offline banner's visibility then, and the about entry is added only
	 * when getDevInfo sets Dev_Type to 1.
	 */
	private void initTitle() {
		List<MoreMenuData> morelist = new ArrayList<MoreMenuData>();
		getDevInfo();

		boolean devOnline = view_dev_offline.getVisibility() != View.VISIBLE;

		morelist.add(new MoreMenuData(R.drawable.air_plug_menu_settin,
				getString(R.string.system_settings)));

		if (devOnline) {
			morelist.add(new MoreMenuData(R.drawable.more_menu_reboot,
					getString(R.string.dev_reroot)));
		}
		if (dev != null && Dev_Type == 1) {
			morelist.add(new MoreMenuData(R.drawable.air_plug_menu_about,
					getString(R.string.sys_settings_about)));
		}

		setMoreMenu(true, morelist, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which,
								CharSequence text) {

				// Entries are matched by their shown text, so each entry needs a distinct label
				// string.
				if (text.equals(getString(R.string.sys_settings_about))) {
					UIHelper.showEPlugDevAboutPage(
							ChiffoWallControl.this,
							handle);
				} else if (text
						.equals(getString(R.string.system_settings))) {
					Intent intent = new Intent(getApplicationContext(),
							SystemSettingsActivity.class);
					intent.putExtra("handle", handle);
					intent.putExtra("set_type", SETTINGS_DEV_TYPE);
					startActivity(intent);
				} else if (text.equals(getString(R.string.dev_reroot))) {
					// Online status is checked again at tap time, because the device may have gone
					// offline since the menu was built.
					if (dev != null && dev.is_online) {
						showRebootDialog(dev);

					} else {
						AlertToast.showAlert(getApplicationContext(),
								getString(R.string.sys_dev_offline));
					}

				} else if (text
						.equals(getString(R.string.v3_list_back_title))) {
					showBindTip = true;
					finish();
				}else if (text
						.equals(getString(R.string.more_menu_upgrade))) {
					if (dev != null && dev.isUpgradeRead()) {
						dev.upInfo.download();
						finish();
					}
				}
			}

		});
	}

	/**
	 * Moves the dot from offset*curPos to offset*toPosition over 300 ms. For example, with offset
	 * 20 and curPos 0, going to page 1 animates from 0 to 20 px. setFillAfter keeps the dot at the
	 * end. It does not update curPos; the caller must do that.
	 */
	private void moveCursorTo(int toPosition) {
		TranslateAnimation animation = new TranslateAnimation(
				offset * curPos, offset * toPosition, 0, 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		curDot.startAnimation(animation);
	}

	/**
	 * With onlyRefresh false, the pages are rebuilt; with true, the existing fragments just
	 * redraw. When the device is offline, only the banner is shown and every other view keeps its
	 * last state.
	 */
	private void refreshData(boolean onlyRefresh) {
		boolean isDevOnline = getDevInfo();
		if (!isDevOnline) {
			showErrTopMessage(getString(R.string.sys_dev_offline));
			return;
		}
		showErrTopMessage(null);
		// Pages that an offline resume left unbuilt are built now, not only refreshed.
		if (Dev_Type == 1 ? adapter == null : !mwater.isAdded()) {
			onlyRefresh = false;
		}
		if (Dev_Type == 1) {
			mLeftLayout.setVisibility(View.VISIBLE);
			mTimeLayout.setVisibility(View.GONE);
			if (onlyRefresh) {
				frag_water.refresh();
				frag_floor.refresh();
				showDisplay();
			} else {
				// A full rebuild opens on page 1 when heater mode is on, and on page 0 otherwise.
				cur_pagerIndex = chiffoInfo.is_heater_mode_on == false ? 0 : 1;
				setViewPagers();
				refreshFragments();
				showDisplay();
			}
			setTitle(getString(R.string.chiffo_name_fireplace));
		} else {
			mLeftLayout.setVisibility(View.GONE);
			mTimeLayout.setVisibility(View.VISIBLE);
			// Stops the spin and resets the colour that the clock-sync click starts, so a refresh
			// ends that feedback.
			mTimeRefresh.clearAnimation();
			mTimeRefresh.setColorFilter(getResources().getColor(R.color.read_gray));
			if (onlyRefresh) {
				mwater.refresh();
			} else {
				// The container is cleared, then the fragment is replaced. The commit runs later,
				// so refreshing it at once could reach a fragment that is not yet attached.
				mMiddleLayout.removeAllViews();
				mwater.setHandle(handle);
				FragmentManager fgm = getSupportFragmentManager();
				FragmentTransaction fft = fgm.beginTransaction();
				fft.replace(R.id.rel_middle, mwater);
				fft.commit();
				// 延迟刷新，等待fragment加载
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mwater.refresh();
					};
				}, 50);
			}
			setTitle(getString(R.string.chiffo_name_water));
			showWaterHeaterDispaly();
		}
		// 壁挂炉显示具体名字
		if (dev != null) {
			setTitle(WuDev.getWuDevName(dev));
		}
		// Runs for both layouts, after all other views, so pressure and error marks are always
		// based on the latest chiffoInfo.
		showErrorDisplay();
	}

	private void refreshFragments() {
		pager.setCurrentItem(cur_pagerIndex);

	}

	/**
	 * Sends the mode command, then sets the local flag so the pager dot and button colours follow
	 * before the device reports back.
	 */
	private void sendSeWaterMode() {
		if (chiffoInfo != null) {
			cmdHandler.onHappened(CTRL_MODE, false);
			chiffoInfo.is_heater_mode_on = false;
			showDisplay();
		}
	}

	private void sendSetHeaterMode() {
		if (chiffoInfo != null) {
			cmdHandler.onHappened(CTRL_MODE, true);
			chiffoInfo.is_heater_mode_on = true;
			showDisplay();
		}
	}

	/**
	 * Computes the toggled power state, sends it, then flips the local copy. For example, is_on
	 * true sends false and leaves is_on false. In the pager layout, both fragments redraw so they
	 * pick up the new state.
	 */
	private void sendSetPower() {
		if (chiffoInfo != null) {
			boolean next_pwr_stat = !chiffoInfo.is_on;
			cmdHandler.onHappened(CTRL_ONOFF, next_pwr_stat);
			chiffoInfo.is_on = !chiffoInfo.is_on;
			if(Dev_Type == 1){
				frag_water.refresh();
				frag_floor.refresh();
			}
			showDisplay();
		}
	}

	/**
	 * Uses reflection to replace ViewPager's private mScroller with a ViewPagerScroller. If the
	 * field cannot be found or set, the stack trace is printed and the pager keeps its default
	 * scroller.
	 */
	private void setPagerSroller() {
		Field field;
		try {
			field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);

			ViewPagerScroller scroller = new ViewPagerScroller(
					pager.getContext(), new AccelerateInterpolator());
			field.set(pager, scroller);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a fresh list and adapter on each full refresh. The list must be filled before the
	 * adapter is made, because MyAdapter reads it for its count and items.
	 */
	private void setViewPagers() {
		list = new ArrayList<Fragment>();
		list.add(frag_water);
		list.add(frag_floor);
		// The timer icon starts hidden, and onPageSelected shows it only on page 1.
		img_timer.setVisibility(View.GONE);
		adapter = new MyAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		offset = getResources().getDimensionPixelOffset(
				R.dimen.chinff_do_point_size);

		// The dot only moves when the opening page is not 0, starting from the current curPos.
		if (cur_pagerIndex != 0) {
			moveCursorTo(cur_pagerIndex);
		}
		setPagerSroller();
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				moveCursorTo(position);
				curPos = position;
				if(position == 0){
					img_timer.startAnimation(alphaAnimationHide);
					img_timer.setVisibility(View.GONE);
				}else if(position ==1){
					img_timer.startAnimation(alphaAnimationShow);
					img_timer.setVisibility(View.VISIBLE);
				}
				Log.Activity.d("onpager change pos=" + position);
				if (cur_pagerIndex != position) {
					cur_pagerIndex = position;
					if (cur_pagerIndex == 0) {
						getBaseOnClickListener().onClick(autotext_water);
					} else {
						getBaseOnClickListener().onClick(autotext_floor);
					}
				}
			}
		});
	}

	/**
	 * Only adjusts offset when the pager page and heater mode disagree: heater on but not on page
	 * 1 uses the dot width, and heater off but not on page 0 uses 0. It starts no animation.
	 */
	private void showCenterDashDispaly() {
		if (chiffoInfo != null && chiffoInfo.is_heater_mode_on) {
			if (pager.getCurrentItem() != 1) {
				offset = curDot.getWidth();
			}
		} else if (pager.getCurrentItem() != 0) {
			offset = 0;
		}
	}

	private void showDisplay() {
		showCenterDashDispaly();
		showTimerDisPlay();
		showWaterDisplay();
		showPowerDisplay();
		showFloorDisPlay();
	}


	/**
	 * Pressure arrives in tenths of a bar, so 15 shows as "1.5 bar". The fault text is only used
	 * in the pager layout; the other layout turns the same area into a signal-strength icon.
	 */
	private void showErrorDisplay() {
		if (chiffoInfo != null) {

			txt_pressure.setText(chiffoInfo.cur_water_pressure / 10f
					+ " bar");
			img_pressure.setVisibility(View.VISIBLE);
			txt_pressure.setVisibility(View.VISIBLE);
			if(Dev_Type == 1 ){
				if (chiffoInfo.fault_code != 0) {
					rel_warning.setVisibility(View.VISIBLE);
					txt_err.setText("故障 "
							+ ChiffoDev.getTemperBCDShow(chiffoInfo.fault_code));
				} else {
					rel_warning.setVisibility(View.GONE);
				}
			}
		} else {
			img_pressure.setVisibility(View.GONE);
			txt_pressure.setVisibility(View.GONE);
		}
		// When the F1 condition holds, the error image shows and isF1 blocks all touch and click
		// handling until a later refresh clears it.
		if(ChiffoDev.isF1Temper(chiffoInfo.heater_current_temp,chiffoInfo.water_current_temp)){
			img_err.setVisibility(View.VISIBLE);
			isF1 = true;
		}else{
			isF1 = false;
			img_err.setVisibility(View.GONE);
		}

	}

	/**
	 * The floor button is enabled whenever the device is on, and highlighted only while page 1 is
	 * selected. When the device is off or there is no info, it is greyed out and disabled.
	 */
	private void showFloorDisPlay() {

		// 地暖温度
		if (chiffoInfo != null && chiffoInfo.is_on) {

			if (cur_pagerIndex == 1) {
				autotext_floor.setTextColor(color_on);
				autotext_floor.setBackgroundResource(R.drawable.shape_stroke_bg);
			} else {

				autotext_floor.setTextColor(color_off);
				autotext_floor
						.setBackgroundResource(R.drawable.shape_stroke_bg_off);
			}
			autotext_floor.setEnabled(true);

		} else {
			autotext_floor.setTextColor(color_disable);
			autotext_floor.setBackgroundResource(R.drawable.shape_stroke_bg_off);
			autotext_floor.setEnabled(false);
		}
	}

	/**
	 * The power button stays usable whenever status is known, whether the device is on or off, so
	 * it can turn the device back on.
	 */
	private void showPowerDisplay() {
		if (chiffoInfo != null) {
			imgbtn_power.setColorFilter(color_on);
			imgbtn_power.setEnabled(true);
		} else {

			imgbtn_power.setColorFilter(color_disable);
			imgbtn_power.setEnabled(false);
		}
	}

	/**
	 * The timer icon is only enabled while the device is on.
	 */
	private void showTimerDisPlay() {
		// 时钟
		if (chiffoInfo != null && chiffoInfo.is_on) {
			System.out.println("---chiffoInfo.next_heat_time: "
					+ chiffoInfo.next_heat_time);

			img_timer.setColorFilter(color_on);
			img_timer.setEnabled(true);
		} else {

			img_timer.setColorFilter(color_off);
			img_timer.setEnabled(false);

		}
	}

	private void showWaterDisplay() {
		if (chiffoInfo != null && chiffoInfo.is_on) {
			if (cur_pagerIndex == 0) {
				autotext_water.setTextColor(color_on);
				autotext_water.setBackgroundResource(R.drawable.shape_stroke_bg);

			} else {
				autotext_water.setTextColor(color_off);
				autotext_water
						.setBackgroundResource(R.drawable.shape_stroke_bg_off);

			}
			autotext_water.setEnabled(true);
		} else {

			autotext_water.setTextColor(color_disable);
			autotext_water.setBackgroundResource(R.drawable.shape_stroke_bg_off);

			autotext_water.setEnabled(false);

		}
	}

	/**
	 * rel_warning is reused here as a signal icon: rssi 1 to 4 picks the matching image, and any
	 * other value shows level 1. The timer row shows only when the device supports comm timers.
	 * The is_on block at the end sets both buttons' colours and backgrounds again after the
	 * loop-type switch.
	 */
	private void showWaterHeaterDispaly() {
		if (chiffoInfo != null) {
			rel_warning.setVisibility(View.VISIBLE);
			txt_err.setVisibility(View.GONE);
			switch (chiffoInfo.rssi) {
			case 1:
				iv_warning
						.setImageResource(R.drawable.img_chiffo_wifi_stat_1);
				break;
			case 2:
				iv_warning
						.setImageResource(R.drawable.img_chiffo_wifi_stat_2);
				break;
			case 3:
				iv_warning
						.setImageResource(R.drawable.img_chiffo_wifi_stat_3);
				break;
			case 4:
				iv_warning
						.setImageResource(R.drawable.img_chiffo_wifi_stat_4);
				break;

			default:
				iv_warning
						.setImageResource(R.drawable.img_chiffo_wifi_stat_1);
				break;
			}
			if(dev != null && dev.com_udp_info != null && dev.com_udp_info.is_support_comm_timer){
				img_timer.setVisibility(View.VISIBLE);
				showTimerDisPlay();
				waterHeaterShowTimer(txt_timer);
			}else{
				img_timer.setVisibility(View.GONE);
			}
			autotext_floor.setText(R.string.chiffo_water_mode);// 设置第一行标题
			loop_type = chiffoInfo.loop_type;
			switch (loop_type) {
				case 0:
					autotext_water.setText(getString(R.string.chiffo_loop_type_none));
					autotext_water.setTextColor(getResources().getColor(R.color.read_gray));
					autotext_water.setBackgroundResource(R.drawable.shape_stroke_bg_off);
					break;
				case 1:
					autotext_water.setText(getString(R.string.chiffo_loop_type_sigle));
					autotext_water.setTextColor(getResources().getColor(R.color.main_blue));
					autotext_water.setBackgroundResource(R.drawable.shape_stroke_bg);
					break;
				case 2:
					autotext_water.setTextColor(getResources().getColor(R.color.main_blue));
					autotext_water.setText(getString(R.string.chiffo_loop_type_smart));
					autotext_water.setBackgroundResource(R.drawable.shape_stroke_bg);
					break;
				default:
					autotext_water.setTextColor(getResources().getColor(R.color.read_gray));
					autotext_water.setText(getString(R.string.chiffo_loop_type_none));
					autotext_water.setBackgroundResource(R.drawable.shape_stroke_bg_off);
					break;
			}
			// The clock text is the device-reported hour and minute put into the chiffo_time
			// format string.
			mTimeText.setText(String.format(
					getString(R.string.chiffo_time), chiffoInfo.hour,
					chiffoInfo.min));// 设置当前时间
			if (chiffoInfo.is_on) {

				autotext_floor.setTextColor(color_on);
				autotext_floor.setBackgroundResource(R.drawable.shape_stroke_bg);

				autotext_water.setTextColor(color_on);
				autotext_water.setBackgroundResource(R.drawable.shape_stroke_bg);

				autotext_floor.setEnabled(true);
				autotext_water.setEnabled(true);

			} else {

				autotext_floor.setTextColor(color_off);
				autotext_floor
						.setBackgroundResource(R.drawable.shape_stroke_bg_off);

				autotext_water.setTextColor(color_off);
				autotext_water
						.setBackgroundResource(R.drawable.shape_stroke_bg_off);

				autotext_floor.setEnabled(false);
				autotext_water.setEnabled(false);

			}

		}
	}

	/**
	 * Builds weekday, then HH:mm, then an action label, from the next timer event. A working pump
	 * shows the next off time; an idle pump shows the next on time. next_day 0 adds no prefix and
	 * 1 adds "tomorrow". For example, a working pump with next_off valid at 7:05 today gives
	 * "07:05" plus the power-off text. When the device is off, the loop type is 2, or no event is
	 * valid, the appointment placeholder shows in the off colour.
	 */
	private void waterHeaterShowTimer(TextView display_timer){
		if(dev != null && dev.com_udp_info != null && dev.com_udp_info.comm_timer != null && chiffoInfo != null){
			CommTimerInfo dev_comm_timer = dev.com_udp_info.comm_timer;
			String showTimer;
			String showHour = "";
			String showWeek = "";
			String showType = "";

			if (chiffoInfo.loop_type != 2) {
				if (chiffoInfo.is_on) {
					if(chiffoInfo.is_pump_working && dev_comm_timer.next_off.next_valid){
						showHour = String.format("%02d:%02d", dev_comm_timer.next_off.next_hour, dev_comm_timer.next_off.next_min);
						showWeek = dev_comm_timer.next_off.next_day == 0 ? "" :
								dev_comm_timer.next_off.next_day == 1 ? getString(R.string.e_plug_task_tomorrow) : TimeUtils.getWeekDay(this,dev_comm_timer.next_off.next_day);
						showType = getString(R.string.timer_poweroff);
					}else if( !chiffoInfo.is_pump_working && dev_comm_timer.next_on.next_valid){
						showHour = String.format("%02d:%02d",  dev_comm_timer.next_on.next_hour, dev_comm_timer.next_on.next_min);
						showWeek = dev_comm_timer.next_on.next_day == 0 ? "" :
								dev_comm_timer.next_on.next_day == 1 ? getString(R.string.e_plug_task_tomorrow) : TimeUtils.getWeekDay(this,dev_comm_timer.next_on.next_day);
						showType = getString(R.string.timer_poweron);
					}

					showTimer = showWeek + showHour + showType;
					display_timer.setVisibility(View.VISIBLE);
					if(TextUtils.isEmpty(showTimer)){
						display_timer.setTextColor(color_off);
						display_timer.setText(getString(R.string.chiffo_water_appointment));
					}else{
						display_timer.setText(showTimer);
						display_timer.setTextColor(color_on);
					}
				} else{
					display_timer.setVisibility(View.VISIBLE);
					display_timer.setText(getString(R.string.chiffo_water_appointment));
					display_timer.setTextColor(color_off);
				}
			} else{
				display_timer.setVisibility(View.VISIBLE);
				img_timer.setColorFilter(color_off);
				display_timer.setText(getString(R.string.chiffo_water_appointment));
				display_timer.setTextColor(color_off);
			}
		}
	}

	/**
	 * Serves fragments from the list field by position, so the list must be filled before the
	 * pager asks for pages. Page titles are empty because the dot shows the position.
	 */
	public class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);

		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

	}

	@Override
	public void CallbackHandler(int what, int param1, int param2) {
		// Only events for this activity's handle count, and event 4 forces an immediate refresh
		// through cmdHandler.
		if (param1 == handle) {
			switch (what) {
				case 4:
					cmdHandler.doRefreshNow();
					break;
			}
		}
	}

	@Override
	public void onCreate(Bundle onSavedInstanceState) {
		super.onCreate(onSavedInstanceState);
		cmdHandler.setRefreshDelayMs(8000);
		cmdHandler.setCmdDelayMs(0);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		initColors();
		// initTitle reads the offline view's visibility, so it runs after the layout is set.
		setContentView(R.layout.chiffo_control);
		initTitle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (soundUtls != null) {
			soundUtls.release();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		cmdHandler.clean();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.Activity.d("onResume called");
		// Every resume does a full rebuild, which builds pages from the fragments made in onStart.
		refreshData(false);
		if (soundUtls != null) {
			soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
					ConfigUtils.getViabrateEnable());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The pager keeps its first two fragments (it finds them again by tag), so they are made
		// once; the water heater's fragment is replaced on every start. onStart runs before
		// onResume, so they exist before refreshData(false) builds the pages from them.
		mwater = new fragmentWaterHeater();
		if (frag_water == null) {
			frag_water = new fragmentCenterWaterControl();
			frag_floor = new fragmentCenterFloorControl();
		}
	}

	@Override
	protected void baseOnTouchListenerCallBack(View v, MotionEvent event) {
		super.baseOnTouchListenerCallBack(v, event);
		if(!isF1) {
			final int id = v.getId();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					if (id == R.id.txtv_hotwater) {
						if (chiffoInfo != null) {
							if (chiffoInfo.is_on) {
								autotext_water
										.setBackgroundResource(R.drawable.shape_stroke_bg_click);
							}

						}
					} else if (id == R.id.txtv_floorheat) {
						if (chiffoInfo != null) {
							if (chiffoInfo.is_on) {
								autotext_floor
										.setBackgroundResource(R.drawable.shape_stroke_bg_click);
							}
						}
					} else if (id == R.id.imgbtn_power) {
						imgbtn_power.setColorFilter(res
								.getColor(R.color.chiffo_click));
					} else if(id == R.id.img_top_right){
						if(dev != null && Dev_Type == 1 ){
							img_timer.setColorFilter(res
									.getColor(R.color.chiffo_click));
						}
					}

				}
					break;
				case MotionEvent.ACTION_UP: {
					if (v instanceof ImageView) {
					}
					baseViewOnClickListerCallBack(v);

				}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Does nothing without status or while isF1 is set. The early returns in the non-pager
	 * branches skip the shared click sound, because those dialogs play it themselves when an
	 * option is picked.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (chiffoInfo != null) {
			if(!isF1){
				final int id = v.getId();
				if (id == R.id.img_top_right) {
					// 设置时间
					if(dev != null && Dev_Type == 1){
						// The mode_type extra comes from whichever circuit is working, floor
						// first. If neither is working, no mode_type is sent.
						Intent intent = new Intent(this, ChiffoWeekChoose.class);
						intent.putExtra("handle", handle);
						if (chiffoInfo.is_floor_heat_working)
							intent.putExtra("mode_type", ChiffoTimerPeriod.TIMER_PERIOD_TYPE_MODE_FLOOR);
						else if (chiffoInfo.is_radiator_working)
							intent.putExtra("mode_type", ChiffoTimerPeriod.TIMER_PERIOD_TYPE_MODE_RADIATOR);
						startActivity(intent);
					}else{
						// In the single-fragment layout, the timer list opens only while the
						// device is on.
						if (!chiffoInfo.is_on) {
							return;
						}
						final Intent intent = new Intent(this, TimerListActivity.class);
						intent.putExtra("handle", handle);
						startActivity(intent);
					}
				} else if (id == R.id.txtv_hotwater) {
					// 热水模式设置细分模式
					if(dev != null && Dev_Type == 1){
						cur_pagerIndex = 0;
						pager.setCurrentItem(cur_pagerIndex, true);
						sendSeWaterMode();
					}else {
						if (chiffoInfo != null && chiffoInfo.is_on) {
							final ChiffoLoopSwitchDialog mLoopDialog = new ChiffoLoopSwitchDialog(
									this, chiffoInfo.loop_type);

							mLoopDialog
									.setLoopTypeBack(new ChiffoLoopSwitchDialog.OnChiffoLoopListener() {

										@Override
										public void onClick(int type) {
											byte curSelect = (byte) type;
											cmdHandler.onHappened(CTRL_LOOP_TYPE,
													curSelect);
											chiffoInfo.loop_type = (byte) type;
											loop_type = (byte) type;
											mLoopDialog.dismiss();
											soundUtls.playSound(1);
										}
									});
							mLoopDialog.show();
						}
						return;
					}
				} else if (id == R.id.txtv_floorheat) {
					if(dev != null && Dev_Type == 1){
						// 地暖采暖模式选择
						cur_pagerIndex = 1;
						pager.setCurrentItem(cur_pagerIndex, true);
						sendSetHeaterMode();
					}else {
						if (chiffoInfo != null && chiffoInfo.is_on) {
							final ChiffoModeSwitchDialog mdialog = new ChiffoModeSwitchDialog(
									this, chiffoInfo.scene);
							mdialog.setModeBack(new ChiffoModeSwitchDialog.OnChiffoModeListener() {

								@Override
								public void onClick(int type) {
									byte cur_scene = (byte) type;
									cmdHandler.onHappened(CTRL_SCENE, cur_scene);
									chiffoInfo.scene = (byte) type;
									mdialog.dismiss();
									soundUtls.playSound(1);
								}
							});
							mdialog.show();
						}
						return;
					}

				} else if (id == R.id.imgbtn_power) {
					 sendSetPower();
				}else if(id == R.id.chiffo_water_time_refresh){
					if(chiffoInfo == null){
						return;
					}
					// The rotation is made once and reused. It keeps spinning until refreshData
					// clears it on the next refresh.
					if(mRotite ==null){
						mRotite = new RotateAnimation(0, 360,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						mRotite.setRepeatMode(Animation.REVERSE);
						mRotite.setDuration(500);
					}
					mTimeRefresh.startAnimation(mRotite);
					mTimeRefresh.setColorFilter(res.getColor(R.color.chiffo_click));
					cmdHandler.onHappened(CTRL_SETCLOCK, true);
				}
				soundUtls.playSound(1);
			}
		}

	}

	/**
	 * Shows a reboot dialog for the given device, with its serial number formatted for display.
	 */
	public void showRebootDialog(final DevInfo dev){
		String mesg = MyUtils.formatSnShow(dev.sn);
		CustomSlidDialog dlg_reboot = CustomSlidDialog.msgDevRebootDialog(this, dev.handle, mesg);
		dlg_reboot.show();

	}

	/**
	 * Expose the shared command handler and the live status object, so other code can send
	 * commands through the same handler and read the same state.
	 */
	public CommCmdHandler getCmdHandler() {
		return cmdHandler;
	}

	public ChiffoWall getChiffoInfo() {
		return chiffoInfo;
	}

	/**
	 * Looks up every view and loads both fade animations; it must run before any refresh touches
	 * these fields.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		rel_chiffo_contol = (RelativeLayout) findViewById(R.id.rel_chiffo_contol);
		mMiddleLayout = (RelativeLayout) findViewById(R.id.rel_middle);
		mRelRightImg = (RelativeLayout) findViewById(R.id.rel_top_right);
		mLeftLayout = (RelativeLayout) findViewById(R.id.rel_top_left1);
		img_err = (ImageView) findViewById(R.id.img_err);
		rel_warning = findViewById(R.id.rel_top_left2);
		iv_warning = (ImageView) findViewById(R.id.img_top_left2);
		img_pressure = (ImageView) findViewById(R.id.img_top_left);
		txt_pressure = (TextView) findViewById(R.id.txt_top_left);
		txt_err = (TextView) findViewById(R.id.txt_top_left2);
		img_timer = (ImageView) findViewById(R.id.img_top_right);
		txt_timer = (TextView) findViewById(R.id.txt_top_right);
		autotext_water = (AutoScaleTextView) findViewById(R.id.txtv_hotwater);
		autotext_floor = (AutoScaleTextView) findViewById(R.id.txtv_floorheat);
		imgbtn_power = (ImageButton) findViewById(R.id.imgbtn_power);
		// 时间设置
		mTimeLayout = (LinearLayout) findViewById(R.id.chiffo_water_time_layout);
		mTimeText = (TextView) findViewById(R.id.chiffo_water_time_text);
		mTimeRefresh = (ImageView) findViewById(R.id.chiffo_water_time_refresh);

		curDot = (ImageView) findViewById(R.id.cur_dot);
		pager = (ViewPager) findViewById(R.id.middle_pager);
		alphaAnimationShow = AnimationUtils.loadAnimation(this,
				R.anim.push_alpha_in);
		alphaAnimationShow.setDuration(500);
		alphaAnimationHide = AnimationUtils.loadAnimation(this,
				R.anim.push_alpha_out);
		alphaAnimationHide.setDuration(500);
		// These views get touch listeners only, because clicks are raised from ACTION_UP in
		// baseOnTouchListenerCallBack.
		addTouchListener(img_timer, autotext_water, autotext_floor,
				imgbtn_power,mTimeRefresh);
	}

	@Override
	public void onclickMoreListener() {
		DevInfo dev_ = MyUtils.getDevByHandle(handle, isPhoneUser);
		if ( dev_ != null) {
			if(dev_.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(dev_.sn)){
				DevUpgradeRunCheck.getInstance().addCheckedDev(dev_.sn);
				restoreMoreMenu();
			}
		}

	}
}
