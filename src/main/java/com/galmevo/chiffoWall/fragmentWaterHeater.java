/*
 * Shows the live state of one user's master water heater and lets the user change its water
 * setting temperature and bath water volume. refresh(), called from onStart and from any message
 * sent to refreshHandler, reads the device through getDevInfo and then redraws everything through
 * showCenterDisplay. The dial and plus/minus listeners send control commands, set isCtrling and
 * post the delay runnable after TIMEOUT ms, and refresh does nothing until that runnable clears
 * the flag. The handle given to setHandle picks the user whose device is read and controlled.
 * current_progress is shared between the listeners and the refresh path.
 */
package com.galmevo.chiffoWall;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ChiffoDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.CircularSeekBar;
import com.ixnezo.view.dialog.ChiffoWaterSettingDialog;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class fragmentWaterHeater extends Fragment {
	/**
	 * Length of the control lock in milliseconds, used with the delay runnable after every user
	 * change.
	 */
	private final static int TIMEOUT = 2000;
	/**
	 * While true, refresh skips both reading and drawing, so device data arriving mid-adjustment
	 * does not move the dial back; the dial listeners set it, and delay or setSetTemper clears it.
	 */
	private boolean isCtrling = false;
	private boolean isActive = false;
	private boolean isSettingWater = false;

	private int handle;
	private DevInfo dev;
	private ChiffoWall chiffoInfo;
	/**
	 * Target temperature the UI expects: copied from water_setting_temp while not controlling,
	 * stepped by plus/minus, or set to the raw dial progress on release.
	 */
	private int current_progress;

	private Resources res;

	private ImageView img_fan, img_flame, img_effluent, img_pump, img_error;
	private TextView txt_mode, txt_cur_temper, txt_cur_temper_unit, txt_error, mBathFastSetting;
	private CircularSeekBar cirSeekbar;
	private int color_disable, color_on;

	private AnimationDrawable anim_fan, anim_flame, anim_effluent, anim_pump;

	/**
	 * Any message sent to this handler triggers refresh on the thread whose looper it was created
	 * on; returning false passes the message on to Handler's own empty handleMessage.
	 */
	public Handler refreshHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			refresh();
			return false;
		}
	});

	/**
	 * If the user or device lookup fails, dev and chiffoInfo keep their previous values, so a
	 * failed lookup does not blank a display that has already been filled.
	 */
	private void getDevInfo() {
		UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
		if (user != null)
			dev = user.getMasterDeviceInfo();
		if (dev != null && dev.com_udp_info != null)
			chiffoInfo = (ChiffoWall) dev.com_udp_info.device_info;
		// Before onCreateView there is no dial, so only the data fields are updated.
		if (cirSeekbar == null)
			return;
		// While the user is controlling, current_progress keeps the user's value instead of the
		// device's.
		if (!isCtrling || chiffoInfo == null) {
			if (chiffoInfo != null)
				current_progress = chiffoInfo.water_setting_temp;
		}
		// The dial is enabled only when the device is on and isF1Temper is false for the current
		// heater and water temperatures.
		boolean is_f1_temper = chiffoInfo != null
				&& ChiffoDev.isF1Temper(chiffoInfo.heater_current_temp, chiffoInfo.water_current_temp);
		if (chiffoInfo != null && chiffoInfo.is_on && !is_f1_temper) {
			cirSeekbar.setAllEnable(true);
		} else {
			cirSeekbar.setAllEnable(false);
		}
	}

	/**
	 * Scene codes 2 to 5 get their own titles; 1 and any unknown code fall back to the auto title.
	 */
	private String getTitleByScene(int mode) {
		String title;
		switch(mode) {
		case 2:
			title = getString(R.string.chiffo_water_mode_bathtub);
			break;
		case 3:
			title = getString(R.string.chiffo_water_mode_mop);
			break;
		case 4:
			title = getString(R.string.chiffo_water_mode_vegetables);
			break;
		case 5:
			title = getString(R.string.chiffo_water_mode_laundry);
			break;
		case 1:
		default:
			title = getString(R.string.chiffo_water_mode_auto);
			break;
		}
		return title;
	}
	
	private void initColors() {
		color_disable = res.getColor(R.color.chiffo_disbale);
		color_on = res.getColor(R.color.chiffo_on);
	}

	/**
	 * Order matters: res must be set before setAnims and initColors read it, and color_on must be
	 * loaded before setCircleSeekAttr uses it.
	 */
	private void initSubview(View v) {
		res = getResources();
		txt_mode = (TextView) v.findViewById(R.id.chiffo_water_mode);
		cirSeekbar = (CircularSeekBar) v.findViewById(R.id.chiffo_water_seekbar);
		txt_cur_temper = (TextView) v.findViewById(R.id.chiffo_water_cir_centi);
		txt_cur_temper_unit = (TextView) v.findViewById(R.id.chiffo_water_cir_centi_unit);
		img_fan = (ImageView) v.findViewById(R.id.chiffo_water_img_1);
		img_flame = (ImageView) v.findViewById(R.id.chiffo_water_img_2);
		img_effluent = (ImageView) v.findViewById(R.id.chiffo_water_img_3);
		img_pump = (ImageView) v.findViewById(R.id.chiffo_water_img_4);
		img_error = (ImageView) v.findViewById(R.id.chiffo_water_error);
		txt_error = (TextView) v.findViewById(R.id.chiffo_water_error_text);
		mBathFastSetting = (TextView) v.findViewById(R.id.chiffo_water_bath_fast_setting);

		setAnims();

		initColors();
		setCircleSeekAttr();
		setViewsByScreen();

		mBathFastSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog callback sends the chosen capacity to the device, stores it in Config
				// and updates the label at once, for example a capacity of 150 is formatted into
				// chiffo_bath_water without waiting for a refresh.
				final ChiffoWaterSettingDialog waterDialog = new ChiffoWaterSettingDialog(getActivity());
				waterDialog.setBathWaterBack(new ChiffoWaterSettingDialog.OnChiffoWaterListener() {

					@Override
					public void onClick(int capacity) {
						ChiffoWall.ChiffoBathWater(handle, capacity);
						Config.getInstance().setOEMChiffoWater(capacity);
						mBathFastSetting.setText(String.format(getString(R.string.chiffo_bath_water), capacity));
					}

				});
				waterDialog.show();
			}

		});
	}

	private void setAnims() {
		anim_fan = (AnimationDrawable) res.getDrawable(R.drawable.anim_fan);
		anim_flame = (AnimationDrawable) res.getDrawable(R.drawable.anim_flame);
		anim_effluent = (AnimationDrawable) res.getDrawable(R.drawable.anim_effluent);
		anim_pump = (AnimationDrawable) res.getDrawable(R.drawable.anim_pump);
	}

	private void setCircleSeekAttr() {
		cirSeekbar.setSmallCircleColor(color_on);

		// On dial release, getRealTemp converts the dial position from display units to the
		// device's unit before sending; releases while the device is off or unknown are ignored.
		cirSeekbar.setProgressChangeFinishListener(new CircularSeekBar.FinishProgressListener() {
			@Override
			public void finishProgressListener(float progress) {
				if (chiffoInfo != null && chiffoInfo.is_on) {
					int temper = MyUtils.getRealTemp(getActivity(), (int) progress);
					current_progress = (int) progress;

					isCtrling = true;
					ChiffoWall.ChiffoCtrlWaterModeTemp(handle, temper);
					// Removing the pending runnable before posting restarts the 2 s window, so a
					// series of quick changes keeps the lock until 2 s after the last one.
					mDelayHandler.removeCallbacks(delay);
					mDelayHandler.postDelayed(delay, TIMEOUT);
				}
			}
		});

		cirSeekbar.setClickMinusListener(new CircularSeekBar.ClickMinusListener() {
			@Override
			public void clickMinusListener() {
				if (chiffoInfo == null || !chiffoInfo.is_on) {
					return;
				}
				// The lock and timer are set even at the limit, so a tap at 35 or 65 still pauses
				// updates for 2 s.
				isCtrling = true;
				// current_progress moves only when a command is actually sent, so it stays in step
				// with what the device should report.
				if (chiffoInfo.water_setting_temp > ChiffoWall.CHIFFO_TEMPER_WATER_MIN) {
					current_progress--;
					ChiffoWall.ChiffoCtrlDecWaterModeTemper(handle, false);
				}
				mDelayHandler.removeCallbacks(delay);
				mDelayHandler.postDelayed(delay, TIMEOUT);
			}
		});

		cirSeekbar.setClickPlusListener(new CircularSeekBar.ClickPlusListener() {
			@Override
			public void clickPlusListener() {
				if (chiffoInfo == null || !chiffoInfo.is_on) {
					return;
				}
				isCtrling = true;
				// Same bound check as minus, against the maximum.
				if (chiffoInfo.water_setting_temp < ChiffoWall.CHIFFO_TEMPER_WATER_MAX) {
					current_progress++;
					ChiffoWall.ChiffoCtrlDecWaterModeTemper(handle, true);
				}
				mDelayHandler.removeCallbacks(delay);
				mDelayHandler.postDelayed(delay, TIMEOUT);
			}
		});
	}

	/**
	 * The dial bounds are the device limits converted to the user's display unit.
	 */
	private void setMinMaxTemper(boolean isSetWater) {
		if (cirSeekbar != null) {
			cirSeekbar.setCirMinProcess(MyUtils.getDisplayTemp(getActivity(), ChiffoWall.CHIFFO_TEMPER_WATER_MIN));
			cirSeekbar.setCirMaxProcess(MyUtils.getDisplayTemp(getActivity(), ChiffoWall.CHIFFO_TEMPER_WATER_MAX));
		}
	}

	/**
	 * When refresh reaches this method, getDevInfo has just copied water_setting_temp into
	 * current_progress, so the match holds whenever the device is on. The dial then shows the
	 * device's setting, and any pending unlock is cancelled.
	 */
	private void setSetTemper() {
		if (cirSeekbar != null) {
			if (chiffoInfo != null && chiffoInfo.is_on
					&& chiffoInfo.water_setting_temp == current_progress) {
				isCtrling = false;
				cirSeekbar.setCirProcess(MyUtils.getDisplayTemp(getActivity(), chiffoInfo.water_setting_temp));
				mDelayHandler.removeCallbacks(delay);
			}
		}
	}

	/**
	 * Sizes scale with screen width, for example 1080 px gives a small-circle radius of 67.5 px
	 * and a temperature text size converted from 180 px to dip.
	 */
	private void setViewsByScreen() {
		if (getActivity() == null) {
			return;
		}
		WindowManager wm = getActivity().getWindowManager();
		int screen_width = wm.getDefaultDisplay().getWidth();
		cirSeekbar.setSmallCircleR(screen_width / 16f);
		txt_cur_temper.setTextSize(MyUtils.px2dip(CLibApplication.getAppContext(), screen_width / 6f));
	}

	private void showCenterDisplay() {
		if (chiffoInfo != null) {
			txt_mode.setText(getTitleByScene(chiffoInfo.scene));
			mBathFastSetting.setText(String.format(getString(R.string.chiffo_bath_water), chiffoInfo.water_capacity));
			// A nonzero fault_code shows the error icon and the code formatted through
			// getTemperBCDShow; zero hides both.
			if (chiffoInfo.fault_code != 0) {
				img_error.setVisibility(View.VISIBLE);
				txt_error.setVisibility(View.VISIBLE);
				txt_error.setText("故障 " + ChiffoDev.getTemperBCDShow(chiffoInfo.fault_code));
			} else {
				img_error.setVisibility(View.GONE);
				txt_error.setVisibility(View.GONE);
			}
		}

		showMode();
		showStates();
		setMinMaxTemper(isSettingWater);
		// showCurTemper runs after showMode, so when the device is off it hides the bath label
		// again even in bathtub scene.
		showCurTemper();
		setSetTemper();
	}

	private void showCurTemper() {
		if (txt_cur_temper != null && txt_cur_temper_unit != null) {
			// The current water temperature is formatted by getTemperBCDShow and then converted to
			// the display unit; when the device is off or unknown, the power-off text replaces it
			// and the unit label is hidden.
			if (chiffoInfo != null && chiffoInfo.is_on) {
				txt_cur_temper.setText(MyUtils.getDisplayTemp(getActivity(),
						ChiffoDev.getTemperBCDShow(chiffoInfo.water_current_temp)));
				txt_cur_temper.setTextColor(getResources().getColor(R.color.dialog_text_gray));
				txt_cur_temper_unit.setVisibility(View.VISIBLE);
			} else {
				txt_cur_temper.setText(getString(R.string.chiffo_poweroff));
				txt_cur_temper.setTextColor(color_disable);
				txt_cur_temper_unit.setVisibility(View.GONE);
				mBathFastSetting.setVisibility(View.INVISIBLE);
			}
			txt_cur_temper_unit.setText(MyUtils.getTempUintString(getActivity()));
		}
	}

	private void showMode() {
		if (txt_mode != null) {
			if (chiffoInfo != null && chiffoInfo.is_on) {
				txt_mode.setTextColor(color_on);
				txt_mode.setVisibility(View.VISIBLE);
			} else {
				txt_mode.setTextColor(color_disable);
				txt_mode.setVisibility(View.GONE);
				mBathFastSetting.setVisibility(View.INVISIBLE);
			}

			// The quick water-volume setting is only offered in bathtub scene
			if (chiffoInfo != null && chiffoInfo.scene == 2) {
				mBathFastSetting.setVisibility(View.VISIBLE);
			} else {
				mBathFastSetting.setVisibility(View.INVISIBLE);
			}

			cirSeekbar.setSettingMode(isSettingWater);
		}
	}

	private void showStates() {
		showStatesFan();
		showStatesFlame();
		showStatesWater();
		showStatesPump();
	}

	/**
	 * Each state icon follows the same pattern: the animation while the device is on and that part
	 * is working, otherwise the static drawable with the animation stopped.
	 */
	private void showStatesFan() {
		if (img_fan != null) {
			if (chiffoInfo != null && chiffoInfo.is_on && chiffoInfo.is_fan_working) {
				img_fan.setImageDrawable(anim_fan);
				startAnims(anim_fan);
			} else {
				img_fan.setImageDrawable(res.getDrawable(R.drawable.chiffo_fan));
				stopAnims(anim_fan);
			}
		}
	}

	private void showStatesFlame() {
		if (img_flame != null) {
			if (chiffoInfo != null && chiffoInfo.is_on && chiffoInfo.is_fire_working) {
				img_flame.setImageDrawable(anim_flame);
				startAnims(anim_flame);
			} else {
				img_flame.setImageDrawable(res.getDrawable(R.drawable.chiffo_flame));
				stopAnims(anim_flame);
			}
		}
	}

	private void showStatesPump() {
		if (img_pump != null) {
			if (chiffoInfo != null && chiffoInfo.is_on && chiffoInfo.is_pump_working) {
				img_pump.setImageDrawable(anim_pump);
				startAnims(anim_pump);
			} else {
				stopAnims(anim_pump);
				img_pump.setImageDrawable(res.getDrawable(R.drawable.chiffo_pump));
			}
		}
	}

	private void showStatesWater() {
		if (img_effluent != null) {
			if (chiffoInfo != null && chiffoInfo.is_on && chiffoInfo.is_water_working) {
				img_effluent.setImageDrawable(anim_effluent);
				startAnims(anim_effluent);
			} else {
				img_effluent.setImageDrawable(res.getDrawable(R.drawable.chiffo_effluent));
				stopAnims(anim_effluent);
			}
		}
	}

	/**
	 * Checking isRunning first means that repeated refreshes of a working part do not call start
	 * again on an animation that is already playing.
	 */
	private void startAnims(AnimationDrawable anim) {
		if (anim != null && !anim.isRunning()) {
			anim.start();
		}
	}

	private void stopAnims(AnimationDrawable anim) {
		if (anim != null && anim.isRunning()) {
			anim.stop();
		}
	}

	/**
	 * Created at field initialisation, so delay runs on the looper of the thread that constructs
	 * the fragment.
	 */
	Handler mDelayHandler = new Handler();
	// Releases the control lock so device updates are shown again
	Runnable delay = new Runnable() {
		@Override
		public void run() {
			isCtrling = false;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built here, before onStart, so the refresh in onStart finds the subviews
		// already bound.
		View v = inflater.inflate(R.layout.chiffo_water_heater, container, false);
		initSubview(v);
		return v;
	}

	@Override
	public void onPause() {
		isActive = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		isActive = true;
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		refresh();
	}

	/**
	 * Public entry point for redraws, skipped entirely while the control lock is held.
	 */
	public void refresh() {
		if (!isCtrling) {
			getDevInfo();
			showCenterDisplay();
		}
	}

	/**
	 * Must be called before the fragment starts so the first refresh looks up the intended user.
	 */
	public void setHandle(int h) {
		handle = h;
	}
}
