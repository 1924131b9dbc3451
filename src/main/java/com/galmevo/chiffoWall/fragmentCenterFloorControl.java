/*
 * Shows a heating dashboard for a wall device and turns input on a circular seek bar into heater
 * set-point commands. onCreateView inflates the layout and wires views, animations, colours and
 * seek-bar listeners, and onViewCreated picks the command handler. onStart then calls refresh,
 * which copies the device snapshot from the ChiffoWallControl activity and redraws the mode label,
 * component icons, current temperature and seek-bar range and position. Device state lives in
 * chiffoInfo. is_mode_floor is set while the heat-mode icon is drawn, and it picks the bounds for
 * both the drawn range and the plus and minus buttons.
 */
package com.galmevo.chiffoWall;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.devtype.ChiffoDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.CircularSeekBar;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

public class fragmentCenterFloorControl extends Fragment {

	private ImageView img_fan;
	private ImageView img_heatmode;
	private ImageView img_pump;
	private ImageView img_flame;
	
	private AnimationDrawable anim_fan;
	private AnimationDrawable anim_heat_floor;
	private AnimationDrawable anim_pump;
	private AnimationDrawable anim_flame;	
	
	private TextView txt_cur_temper;
	private TextView txt_cur_temper_unit;
	
	private TextView txt_mode;
	
	private CircularSeekBar cirSeekbar;

	private int color_on;
	private int color_disable;
	
	/**
	 * Device snapshot read from ChiffoWallControl. It stays null until getDevInfo finds that
	 * activity, and every draw and input path checks it, together with is_on, before use. The
	 * listeners also write the new set point into it.
	 */
	private ChiffoWall chiffoInfo;
	
	/**
	 * Target of every set-point command; it is assigned in onViewCreated, which runs before
	 * onStart's first refresh.
	 */
	private CommCmdHandler cmdHandler;
	
	/**
	 * Assigned at the start of initSubview; setAnims, initColors and the showStates methods read
	 * it afterwards.
	 */
	private Resources res;
	
	// true: floor heating (25..60), false: radiator (30..80)
	private boolean is_mode_floor = true;
	
	/**
	 * If the activity lookup returns null, chiffoInfo keeps whatever it held before. The seek bar
	 * is enabled only when the device is on and ChiffoDev.isF1Temper is false for the current
	 * heater and water temperatures; in every other case it is disabled.
	 */
	private void getDevInfo() {
		ChiffoWallControl ac = (ChiffoWallControl) ActivityManagement.getInstance().getActivityByClassName(ChiffoWallControl.class);

		if(ac != null) {
			chiffoInfo = ac.getChiffoInfo();
		}
		if(cirSeekbar != null && chiffoInfo != null) {
			boolean is_f1_temper = ChiffoDev.isF1Temper(chiffoInfo.heater_current_temp, chiffoInfo.water_current_temp);
			if(chiffoInfo != null && chiffoInfo.is_on && !is_f1_temper) {
				cirSeekbar.setAllEnable(true);
			} else {
				cirSeekbar.setAllEnable(false);
			}
		}
	}

	private void initColors() {
		color_disable = res.getColor(R.color.chiffo_disbale);
		color_on = res.getColor(R.color.chiffo_on);
	}
	
	/**
	 * The order matters: res must be set before setAnims and initColors read it, and initColors
	 * must run before setCircleSeekAttr, which paints the small circle with color_on.
	 */
	private void initSubview(View view) {
		res = getResources();
		
		txt_mode = (TextView) view.findViewById(R.id.txt_mode);
		
		cirSeekbar = (CircularSeekBar) view.findViewById(R.id.cir_seekbar);

		txt_cur_temper = (TextView) view.findViewById(R.id.txt_cir_centi);
		txt_cur_temper_unit = (TextView) view.findViewById(R.id.txt_cir_centi_unit);
		
		img_fan = (ImageView) view.findViewById(R.id.img_1);
		img_flame = (ImageView) view.findViewById(R.id.img_2);
		img_heatmode = (ImageView) view.findViewById(R.id.img_3);
		img_pump = (ImageView) view.findViewById(R.id.img_4);
		
		txt_mode.setText("供暖");
		
		setAnims();
		
		initColors();
		
		setCircleSeekAttr();
		
		setViewsByScreen();
	}
	
	private void setAnims() {
		anim_fan = (AnimationDrawable) res.getDrawable(R.drawable.anim_fan);
		anim_flame = (AnimationDrawable) res.getDrawable(R.drawable.anim_flame);
		anim_heat_floor = (AnimationDrawable) res.getDrawable(R.drawable.anim_floorheat);
		anim_pump = (AnimationDrawable) res.getDrawable(R.drawable.anim_pump);
	}
	
	private void setCircleSeekAttr() {
		cirSeekbar.setSmallCircleColor(color_on);
		// The bar works in the units that setMinMaxTemper and setSetTemper fed it through
		// MyUtils.getDisplayTemp. The released position is cut to int and passed through
		// MyUtils.getRealTemp, then sent with CTRL_HEATER_MODE_TEMP and stored, and the bar is
		// pinned to the released position.
		cirSeekbar.setProgressChangeFinishListener(new CircularSeekBar.FinishProgressListener() {
			@Override
			public void finishProgressListener(float process) {
				if(chiffoInfo == null || !chiffoInfo.is_on) {
					return ;
				}
				int temper = MyUtils.getRealTemp(getActivity(), (int)process);
				cmdHandler.onHappened(ChiffoWallControl.CTRL_HEATER_MODE_TEMP, temper);
				
				chiffoInfo.heater_setting_temp = temper;
				cirSeekbar.setCirProcess(process);
			}
		});
		
		cirSeekbar.setClickMinusListener(new CircularSeekBar.ClickMinusListener() {

			@Override
			public void clickMinusListener() {
				if(chiffoInfo == null || !chiffoInfo.is_on) {
					return ;
				}
				// The lower bound follows is_mode_floor as last set by showStatesHeatMode.
				// Example, if the floor minimum were 25: a setting of 26 sends one step with false
				// and drops to 25, and a second press finds 25 not above the minimum and does
				// nothing.
				if (is_mode_floor) {
					if (chiffoInfo.heater_setting_temp > ChiffoWall.CHIFFO_TEMPER_HEATER_MIN) {
						cmdHandler.onHappened(ChiffoWallControl.CTRL_DEC_HEATER_MODE, false);
						// Stepping the local copy lets the next press test the bound against the
						// new value before any refresh.
						chiffoInfo.heater_setting_temp = chiffoInfo.heater_setting_temp -1;
					}
				} else {
					if (chiffoInfo.heater_setting_temp > ChiffoWall.CHIFFO_TEMPER_HEATER_RADITOR_MIN) {
						cmdHandler.onHappened(ChiffoWallControl.CTRL_DEC_HEATER_MODE, false);
						chiffoInfo.heater_setting_temp = chiffoInfo.heater_setting_temp -1;
					}
				}
			}
		});

		cirSeekbar.setClickPlusListener(new CircularSeekBar.ClickPlusListener() {

			@Override
			public void clickPlusListener() {
				if(chiffoInfo == null || !chiffoInfo.is_on) {
					return ;
				}
				// Mirrors the minus button: the upper bound follows is_mode_floor, and a press at
				// or above it sends nothing. Otherwise CTRL_DEC_HEATER_MODE goes out with true and
				// the local setting rises by one.
				if (is_mode_floor) {
					if (chiffoInfo.heater_setting_temp < ChiffoWall.CHIFFO_TEMPER_HEATER_MAX) {
						cmdHandler.onHappened(ChiffoWallControl.CTRL_DEC_HEATER_MODE, true);
						chiffoInfo.heater_setting_temp = chiffoInfo.heater_setting_temp + 1;
					}
				} else {
					if (chiffoInfo.heater_setting_temp < ChiffoWall.CHIFFO_TEMPER_HEATER_RADITOR_MAX) {
						cmdHandler.onHappened(ChiffoWallControl.CTRL_DEC_HEATER_MODE, true);
						chiffoInfo.heater_setting_temp = chiffoInfo.heater_setting_temp + 1;
					}
				}
			}
		});
	}
	
	private void setMinMaxTemper() {
		if (cirSeekbar == null) {
			return ;
		}
		

		// Runs after showStates in showCenterDisplay, so the range reflects the mode just derived
		// from the device flags.
		if (is_mode_floor) {
			cirSeekbar.setCirMinProcess(MyUtils.getDisplayTemp(getActivity(), ChiffoWall.CHIFFO_TEMPER_HEATER_MIN));
			cirSeekbar.setCirMaxProcess(MyUtils.getDisplayTemp(getActivity(), ChiffoWall.CHIFFO_TEMPER_HEATER_MAX));
		} else {
			cirSeekbar.setCirMinProcess(MyUtils.getDisplayTemp(getActivity(), ChiffoWall.CHIFFO_TEMPER_HEATER_RADITOR_MIN));
			cirSeekbar.setCirMaxProcess(MyUtils.getDisplayTemp(getActivity(), ChiffoWall.CHIFFO_TEMPER_HEATER_RADITOR_MAX));
		}
	}
	
	private void setSetTemper() {
		// When the device is off or unknown the bar keeps its previous position; only the range
		// gets updated.
		if(cirSeekbar == null || chiffoInfo == null || !chiffoInfo.is_on) {			
			return ;
		}
		cirSeekbar.setCirProcess(MyUtils.getDisplayTemp(getActivity(), chiffoInfo.heater_setting_temp));
	}
	
	/**
	 * Scales the knob and the temperature text to the display width. For a 1080 px wide screen the
	 * small circle radius is 67.5 px, and 180 px goes through MyUtils.px2dip to become the text
	 * size. Nothing happens when the fragment has no activity.
	 */
	private void setViewsByScreen() {
		if(getActivity() == null) {
			return ;
		}
		
		int screenW = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		
		System.out.println("---width / 16f: " + (screenW / 16f));
		cirSeekbar.setSmallCircleR(screenW / 16f);
		txt_cur_temper.setTextSize(MyUtils.px2dip(CLibApplication.getAppContext(), screenW / 6f));
	}
	
	/**
	 * showStates must come before setMinMaxTemper because showStatesHeatMode updates
	 * is_mode_floor.
	 */
	private void showCenterDisplay() {
		showMode();
		
		showStates();
		
		showCurTemper();
		
		setMinMaxTemper();
		
		setSetTemper();
	}

	/**
	 * The device value passes through ChiffoDev.getTemperBCDShow and then MyUtils.getDisplayTemp.
	 * When the device is off or unknown, the standby string is shown in the disabled colour and
	 * the unit is hidden. The unit text is refreshed in both cases.
	 */
	private void showCurTemper() {
		if (txt_cur_temper == null || txt_cur_temper_unit == null) {
			return ;
		}
		
		if(chiffoInfo != null && chiffoInfo.is_on) {
			txt_cur_temper.setText(MyUtils.getDisplayTemp(getActivity(), ChiffoDev.getTemperBCDShow(chiffoInfo.heater_current_temp)));
			txt_cur_temper.setTextColor(getResources().getColor(R.color.dialog_text_gray));
			txt_cur_temper_unit.setVisibility(View.VISIBLE);
		} else {
			txt_cur_temper.setText(getString(R.string.sport_standby));
			txt_cur_temper.setTextColor(color_disable);
			txt_cur_temper_unit.setVisibility(View.GONE);
		}
		txt_cur_temper_unit.setText(MyUtils.getTempUintString(getActivity()));
	}
	
	/**
	 * The label is highlighted only when the device is on and is_heater_mode_on is set; every
	 * other case uses the disabled colour.
	 */
	private void showMode() {
		if (txt_mode == null) {
			return ;
		}
		
		if(chiffoInfo != null && chiffoInfo.is_on) {
			if (chiffoInfo.is_heater_mode_on) {
				 txt_mode.setTextColor(color_on);
			} else {
				txt_mode.setTextColor(color_disable);
			}
		} else {
			txt_mode.setTextColor(color_disable);
		}
	}
	
	private void showStates() {
		showStatesFan();
		
		showStatesFlame();
		
		showStatesHeatMode();
		
		showStatesPump();
	}
	
	/**
	 * The animated drawable is shown and run only when the device is on and the fan flag is set;
	 * otherwise the static icon replaces it and the animation is stopped. The flame and pump
	 * methods follow the same pattern.
	 */
	private void showStatesFan() {
		if (img_fan == null) {
			return ;
		}
		
		if(chiffoInfo != null && chiffoInfo.is_on && chiffoInfo.is_fan_working) {
			img_fan.setImageDrawable(anim_fan);
			startAnims(anim_fan);
		} else {
			img_fan.setImageDrawable(res.getDrawable(R.drawable.chiffo_fan));
			stopAnims(anim_fan);
		}
	}
	
	private void showStatesFlame() {
		if (img_flame == null) {
			return ;
		}
		
		if(chiffoInfo != null && chiffoInfo.is_on && chiffoInfo.is_fire_working) {
			img_flame.setImageDrawable(anim_flame);
			startAnims(anim_flame);
		} else {
			img_flame.setImageDrawable(res.getDrawable(R.drawable.chiffo_flame));
			stopAnims(anim_flame);
		}
	}
	
	private void showStatesPump() {
		if (img_pump == null) {
			return ;
		}
		
		if(chiffoInfo != null && chiffoInfo.is_on && chiffoInfo.is_pump_working) {
			img_pump.setImageDrawable(anim_pump);
			startAnims(anim_pump);
		} else {
			stopAnims(anim_pump);
			img_pump.setImageDrawable(res.getDrawable(R.drawable.chiffo_pump));
		}
	}
	
	/**
	 * Besides the icon, this picks the set-point range. The floor-heat flag wins over the radiator
	 * flag when both are set, and when neither applies (device off, unknown or idle) is_mode_floor
	 * falls back to true.
	 */
	private void showStatesHeatMode() {
		if (img_heatmode == null) {
			return ;
		}
		
		if(chiffoInfo != null && chiffoInfo.is_on && chiffoInfo.is_floor_heat_working) {
			startAnims(anim_heat_floor);
			img_heatmode.setImageDrawable(res.getDrawable(R.drawable.chiffo_floorheat3));
			is_mode_floor = true;
		} else if (chiffoInfo != null && chiffoInfo.is_on && chiffoInfo.is_radiator_working) {
			img_heatmode.setImageDrawable(res.getDrawable(R.drawable.chiffo_radiator3));
			is_mode_floor = false;
		} else {
			stopAnims(anim_heat_floor);
			img_heatmode.setImageDrawable(res.getDrawable(R.drawable.chiffo_floorheat));
			is_mode_floor = true;
		}
	}
	
	/**
	 * Both helpers ignore null and act only when the running state differs, so repeated refreshes
	 * with unchanged flags leave animations untouched.
	 */
	private void startAnims(AnimationDrawable anim) {
		if(anim != null && !anim.isRunning()) {
			anim.start();
		}
	}
	
	private void stopAnims(AnimationDrawable anim) {
		if(anim != null && anim.isRunning()) {
			anim.stop();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.chiffo_center_dash, container, false);
		
		initSubview(v);
		
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		refresh();
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// When the activity is not found, a handler with empty doRefresh, doFirst and doLast is
		// used, so listener calls to onHappened still have a target.
		ChiffoWallControl act = (ChiffoWallControl) ActivityManagement.getInstance().getActivityByClassName(ChiffoWallControl.class);
		
		if(act != null) {
			cmdHandler = act.getCmdHandler();
		} else {
			cmdHandler = new CommCmdHandler() {
				
				@Override
				public void doRefresh() {}
				
				@Override
				public void doLast(int type, Object data) {}
				
				@Override
				public void doFirst(int type, Object data) {}
			};
		}
	}
	
	/**
	 * Public entry point that onStart also calls; getDevInfo runs first so the redraw uses the
	 * latest snapshot.
	 */
	public void refresh() {
		getDevInfo();
		
		showCenterDisplay();
	}
	
}
