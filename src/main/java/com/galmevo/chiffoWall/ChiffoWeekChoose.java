/*
 * Lists the seven weekdays and opens a per-day screen when one is tapped. It forwards handle and
 * mode_type from the launching Intent, plus a day index where Sunday is 0 and Monday to Saturday
 * are 1 to 6. When the incoming weekType extra is nonzero, a two-tab header replaces the title.
 * The selected tab sets zpowerType, which picks ChiffoZPowerChoose or ChiffoTimerPeriod with
 * is_ZPower true. When weekType is zero, a tap always opens ChiffoTimerPeriod with is_ZPower
 * false.
 */
package com.galmevo.chiffoWall;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 功能描述：
 * 供暖时段界面
 */
public class ChiffoWeekChoose extends BaseActivity {
	/**
	 * Each row is bound in initSubView, and its clicks arrive in baseViewOnClickListerCallBack.
	 */
	private RelativeLayout monLayout, tuesLayout, wedLayout, thusLayout,
	        friLayout, satLayout, sunLayout;
	private Bundle Extras;
	/**
	 * Read from the launching Intent and forwarded unchanged to the next screen; both stay 0 when
	 * there are no extras.
	 */
	private int handle, mode_type;
	/**
	 * 1 while the left header tab is selected, 2 for the right; it is only read when weekType is
	 * nonzero, which is also the only case where the header sets it.
	 */
	private int zpowerType;
	private int weekType;

	/**
	 * Every row shares the base listener, so the view id is the only thing that tells the days
	 * apart.
	 */
	private void addClickListener(View... views) {
		for (View view : views) {
			view.setOnClickListener(getBaseOnClickListener());
		}
	}

	/**
	 * The left tab starts selected, so zpowerType is 1 until the right tab is tapped. Each tab's
	 * listener ignores taps on itself while it is already selected.
	 */
	private void setZPowerTitle() {
		View mView = LayoutInflater.from(this).inflate(
		        R.layout.chiffo_zpower_header, null);
		final TextView left = (TextView) mView
		        .findViewById(R.id.chiffo_zpower_header_water);
		final TextView right = (TextView) mView
		        .findViewById(R.id.chiffo_zpower_header_heater);

		left.setSelected(true);
		zpowerType = 1;
		left.setSelected(true);
		left.setTextColor(getResources().getColor(R.color.main_blue));
		right.setSelected(false);
		right.setTextColor(getResources().getColor(R.color.white));

		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!view.isSelected()) {
					zpowerType = 1;
					left.setSelected(true);
					left.setTextColor(getResources().getColor(R.color.main_blue));
					right.setSelected(false);
					right.setTextColor(getResources().getColor(R.color.white));
				}
			}
		});
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!view.isSelected()) {
					zpowerType = 2;
					left.setSelected(false);
					left.setTextColor(getResources().getColor(R.color.white));
					right.setSelected(true);
					right.setTextColor(getResources().getColor(R.color.main_blue));
				}
			}
		});

		replaceTitle(mView);

	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);

		// Uses the same numbering as getweekTitle in ChiffoZPowerChoose. An id outside the seven
		// rows leaves week at 0, the Sunday value.
		int week = 0;
		switch (view.getId()) {
		case R.id.day_select_mon:
			week = 1;
			break;
		case R.id.day_select_tues:
			week = 2;
			break;
		case R.id.day_select_wed:
			week = 3;
			break;
		case R.id.day_select_thur:
			week = 4;
			break;
		case R.id.day_select_fri:
			week = 5;
			break;
		case R.id.day_select_sat:
			week = 6;
			break;
		case R.id.day_select_sun:
			week = 0;
			break;
		}

		//供暖开始跳转时段选择界面和時間段选择界面
		if (weekType != 0) {
			// For example, with the right tab selected, tapping Friday opens ChiffoTimerPeriod
			// with week_index 5 and is_ZPower true.
			if (zpowerType == 1) {
				Intent forwardIntent = new Intent(this,
				        ChiffoZPowerChoose.class);
				forwardIntent.putExtra("handle", handle);
				forwardIntent.putExtra("week_index", week);
				forwardIntent.putExtra("mode_type", mode_type);
				startActivity(forwardIntent);
			} else {
				Intent forwardIntent = new Intent(this,
				        ChiffoTimerPeriod.class);
				forwardIntent.putExtra("handle", handle);
				forwardIntent.putExtra("week_index", week);
				forwardIntent.putExtra("mode_type", mode_type);
				forwardIntent.putExtra("is_ZPower", true);
				startActivity(forwardIntent);
			}
		} else {
			// Without the header, every day goes to the timer-period screen with is_ZPower false.
			Intent forwardIntent = new Intent(this, ChiffoTimerPeriod.class);
			forwardIntent.putExtra("handle", handle);
			forwardIntent.putExtra("week_index", week);
			forwardIntent.putExtra("mode_type", mode_type);
			forwardIntent.putExtra("is_ZPower", false);
			startActivity(forwardIntent);
		}
	}

	@Override
	protected void initSubView() {
		//设置点击事件
		super.initSubView();
		monLayout = (RelativeLayout) findViewById(R.id.day_select_mon);
		tuesLayout = (RelativeLayout) findViewById(R.id.day_select_tues);
		wedLayout = (RelativeLayout) findViewById(R.id.day_select_wed);
		thusLayout = (RelativeLayout) findViewById(R.id.day_select_thur);
		friLayout = (RelativeLayout) findViewById(R.id.day_select_fri);
		satLayout = (RelativeLayout) findViewById(R.id.day_select_sat);
		sunLayout = (RelativeLayout) findViewById(R.id.day_select_sun);

		addClickListener(monLayout, tuesLayout, wedLayout, thusLayout,
		        friLayout, satLayout, sunLayout);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras must be read before the header decision below, because weekType alone controls
		// whether setZPowerTitle runs.
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			mode_type = Extras.getInt("mode_type", 0);
			weekType = Extras.getInt("weekType", 0);
		}

		setContentView(R.layout.chiffo_week_select);
		setTitle("供暖时段");
		if (weekType != 0)
			setZPowerTitle();
	}
}
