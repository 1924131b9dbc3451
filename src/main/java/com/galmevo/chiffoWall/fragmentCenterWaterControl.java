/*
 * Shows a hot-water dashboard for a wall device and turns the circular seek bar and its plus and
 * minus buttons into water set-point commands. onCreateView inflates the shared layout and wires
 * views, animations, colours and listeners, and onViewCreated picks the command handler. onStart
 * then calls refresh, which copies the device snapshot from the ChiffoWallControl activity and
 * redraws the mode label, component icons, current water temperature and seek-bar range and
 * position. After each command, the listeners update chiffoInfo.water_setting_temp locally.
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

public class fragmentCenterWaterControl extends Fragment {

	private ImageView img_fan;
	private ImageView img_effluent;
	private ImageView img_pump;
	private ImageView img_flame;
	
	private AnimationDrawable anim_fan;
	private AnimationDrawable anim_effluent;
	private AnimationDrawable anim_pump;
	private AnimationDrawable anim_flame;
	
	private TextView txt_cur_temper;
	private TextView txt_cur_temper_unit;
	
	private TextView txt_mode;
	
	private CircularSeekBar cirSeekbar;

	private int color_on;
	private int color_disable;
	
	/**
	 * Snapshot taken from ChiffoWallControl by getDevInfo. It is null until that activity is
	 * found, and every reader checks it together with is_on.
	 */
	private ChiffoWall chiffoInfo;
	
	/**
	 * Assigned in onViewCreated, before the first refresh and before any listener can fire.
	 */
	private CommCmdHandler cmdHandler;
	
	private Resources res;
	
	/**
	 * A failed activity lookup leaves the previous snapshot in place. The bar is enabled only for
	 * a device that is on and for which ChiffoDev.isF1Temper is false on the current heater and
	 * water temperatures.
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
	 * res has to be set first because setAnims and initColors read it, and initColors has to come
	 * before setCircleSeekAttr, which uses color_on.
	 */
	private void initSubview(View view) {
		res = getResources();
		
		txt_mode = (TextView) view.findViewById(R.id.txt_mode);
		txt_mode.setText("热水");
		
		cirSeekbar = (CircularSeekBar) view.findViewById(R.id.cir_seekbar);
		
		img_fan = (ImageView) view.findViewById(R.id.img_1);
		img_flame = (ImageView) view.findViewById(R.id.img_2);
		img_effluent = (ImageView) view.findViewById(R.id.img_3);
		img_pump = (ImageView) view.findViewById(R.id.img_4);
		
		txt_cur_temper = (TextView) view.findViewById(R.id.txt_cir_centi);
		txt_cur_temper_unit = (TextView) view.findViewById(R.id.txt_cir_centi_unit);

		setAnims();
		
		initColors();
		
		setCircleSeekAttr();
		
		setViewsByScreen();
	}
	
	private void setAnims() {
		anim_fan = (AnimationDrawable) res.getDrawable(R.drawable.anim_fan);
		anim_flame = (AnimationDrawable) res.getDrawable(R.drawable.anim_flame);
		anim_effluent = (AnimationDrawable) res.getDrawable(R.drawable.anim_effluent);
		anim_pump = (AnimationDrawable) res.getDrawable(R.drawable.anim_pump);
	}
	
	private void setCircleSeekAttr() {
		cirSeekbar.setSmallCircleColor(color_on);
		// The released position is in the units set up through MyUtils.getDisplayTemp. It is
		// truncated to int and converted with MyUtils.getRealTemp, then sent with
		// CTRL_WATER_MODE_TEMP and stored as the water set point.
		cirSeekbar.setProgressChangeFinishListener(new CircularSeekBar.FinishProgressListener() {
			@Override
			public void finishProgressListener(float process) {
				if(chiffoInfo == null || !chiffoInfo.is_on) {
					return ;
				}
				
				int temper = MyUtils.getRealTemp(getActivity(), (int)process);
				cmdHandler.onHappened(ChiffoWallControl.CTRL_WATER_MODE_TEMP, temper);
				cirSeekbar.setCirProcess((int)process);
				chiffoInfo.water_setting_temp = temper;
			}
		});
		
		cirSeekbar.setClickMinusListener(new CircularSeekBar.ClickMinusListener() {
			
			@Override
			public void clickMinusListener() {
				if(chiffoInfo == null || !chiffoInfo.is_on) {
					return ;
				}
				// No command is sent when the setting is already at CHIFFO_TEMPER_WATER_MIN.
				// Example, if that minimum were 35: at 36 one press sends a step with false and
				// leaves 35, and the next press does nothing.
				if (chiffoInfo.water_setting_temp > ChiffoWall.CHIFFO_TEMPER_WATER_MIN) {
					cmdHandler.onHappened(ChiffoWallControl.CTRL_DEC_WATER_MODE, false);
					chiffoInfo.water_setting_temp = chiffoInfo.water_setting_temp -1;
				}
			}
		});
		
		cirSeekbar.setClickPlusListener(new CircularSeekBar.ClickPlusListener() {
			
			@Override
			public void clickPlusListener() {
				if(chiffoInfo == null || !chiffoInfo.is_on) {
					return ;
				}
				// A press at CHIFFO_TEMPER_WATER_MAX sends nothing. Below it, the step goes out
				// with true and the local setting rises by one, so rapid presses stop at the bound
				// without waiting for a refresh.
				if (chiffoInfo.water_setting_temp < ChiffoWall.CHIFFO_TEMPER_WATER_MAX) {
					cmdHandler.onHappened(ChiffoWallControl.CTRL_DEC_WATER_MODE, true);
					chiffoInfo.water_setting_temp = chiffoInfo.water_setting_temp + 1;
				}
			}
		});
	}
	
	/**
	 * The range is fixed and does not depend on any mode flag. It is set on every refresh, even
	 * while the device is off.
	 */
	private void setMinMaxTemper() {
		if(cirSeekbar != null) {
			cirSeekbar.setCirMinProcess(MyUtils.getDisplayTemp(getActivity(), ChiffoWall.CHIFFO_TEMPER_WATER_MIN));
			cirSeekbar.setCirMaxProcess(MyUtils.getDisplayTemp(getActivity(), ChiffoWall.CHIFFO_TEMPER_WATER_MAX));
		}
	}
	
	/**
	 * Leaves the knob where it was when the device is off or unknown.
	 */
	private void setSetTemper() {
		if(cirSeekbar == null || chiffoInfo == null || !chiffoInfo.is_on) {			
			return ;
		}
		cirSeekbar.setCirProcess(MyUtils.getDisplayTemp(getActivity(), chiffoInfo.water_setting_temp));
	}
	
	private void setViewsByScreen() {
		if(getActivity() == null) {
			return ;
		}
		
		int screenW = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		
		// A 720 px wide screen gives a 45 px knob radius, and 120 px is passed to MyUtils.px2dip
		// for the text size.
		cirSeekbar.setSmallCircleR(screenW / 16f);
		
		txt_cur_temper.setTextSize(MyUtils.px2dip(CLibApplication.getAppContext(), screenW / 6f));
	}
	
	/**
	 * Redraws everything from chiffoInfo. Before a snapshot exists, each step either returns early
	 * on a null view or draws the off state.
	 */
	private void showCenterDisplay() {
		showMode();
		
		showStates();
		
		showCurTemper();
		
		setMinMaxTemper();
		
		setSetTemper();
	}

	private void showCurTemper() {
		if (txt_cur_temper == null || txt_cur_temper_unit == null) {
			return ;
		}
		
		if(chiffoInfo != null && chiffoInfo.is_on) {
			// Shows the water temperature, not the heater one, through ChiffoDev.getTemperBCDShow
			// and MyUtils.getDisplayTemp. When off or unknown, the standby string is shown with
			// the unit hidden.
			txt_cur_temper.setText(MyUtils.getDisplayTemp(getActivity(), ChiffoDev.getTemperBCDShow(chiffoInfo.water_current_temp)));
			txt_cur_temper_unit.setVisibility(View.VISIBLE);
			txt_cur_temper.setTextColor(getResources().getColor(R.color.dialog_text_gray));
		} else {
			txt_cur_temper.setText(getString(R.string.sport_standby));
			txt_cur_temper_unit.setVisibility(View.GONE);
			txt_cur_temper.setTextColor(color_disable);
		}
		txt_cur_temper_unit.setText(MyUtils.getTempUintString(getActivity()));
	}
	
	private void showMode() {
		if (txt_mode == null) {
			return ;
		}
		
		if(chiffoInfo != null && chiffoInfo.is_on) {
			// The inverse of the heating screen: the label is highlighted when the device is on
			// and is_heater_mode_on is false.
			if (!chiffoInfo.is_heater_mode_on) {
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
		
		showStatesWater();
		
		showStatesPump();
	}
	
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
			img_pump.setImageDrawable(res.getDrawable(R.drawable.chiffo_pump));
			stopAnims(anim_pump);
		}
	}
	
	private void showStatesWater() {
		if (img_effluent == null) {
			return ;
		}
		
		// Runs the outflow animation only while the device is on and is_water_working is set;
		// otherwise it swaps in the static icon and stops the animation.
		if(chiffoInfo != null && chiffoInfo.is_on && chiffoInfo.is_water_working) {
			img_effluent.setImageDrawable(anim_effluent);
			startAnims(anim_effluent);
		} else {
			img_effluent.setImageDrawable(res.getDrawable(R.drawable.chiffo_effluent));
			stopAnims(anim_effluent);
		}
	}
	
	/**
	 * Ignores null and calls start or stop only when the running state would change, so refreshes
	 * with unchanged flags do not touch a running animation.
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
		
		ChiffoWallControl act = (ChiffoWallControl) ActivityManagement.getInstance().getActivityByClassName(ChiffoWallControl.class);
		
		if(act != null) {
			cmdHandler = act.getCmdHandler();
		} else {
			// Fallback with empty callbacks, so listener calls to onHappened still have a handler
			// when ChiffoWallControl is not found.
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
	 * Called from onStart and public for outside callers; the snapshot is fetched before drawing.
	 */
	public void refresh() {
		getDevInfo();
		
		showCenterDisplay();
	}
	
}
