/*
 * Centered dialog, 70 percent of the screen width, with a numeric entry field, a cancel button and
 * a confirm button. Confirm parses the entry and passes ten times its value to the listener set
 * with setBathWaterBack. Both buttons close the dialog.
 */
package com.ixnezo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class ChiffoWaterSettingDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private TextView mCancal;
	private TextView mSubmit;
	private EditText mWaterValue;

	private OnChiffoWaterListener onWaterListener;

	public ChiffoWaterSettingDialog(Context context) {
		super(context, R.style.dialog_notice_style);
		this.mContext = context;
	}

	/**
	 * The int argument is ignored; the dialog always uses dialog_notice_style.
	 */
	public ChiffoWaterSettingDialog(Context context, int style) {
		super(context, R.style.dialog_notice_style);
		this.mContext = context;
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		if (v == mCancal) {
			this.dismiss();
		} else if (v == mSubmit) {
			// With no listener the entry is not parsed at all, and confirm just closes the dialog.
			if (null != onWaterListener) {
				try {
					// Input "25" reports 250 and "-3" reports -30. An empty or non-integer entry
					// such as "2.5" throws and is skipped, and the dialog still closes below.
					int value=Integer.parseInt(mWaterValue.getText().toString());
					onWaterListener.onClick(value*10);
				} catch (NumberFormatException e) {
					// 输入无效时不回调
				}
			}
			this.dismiss();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bsvw_chiffo_water_setting_dialog);
		mCancal = (TextView) findViewById(R.id.chiffo_water_bath_cancal);
		mSubmit = (TextView) findViewById(R.id.chiffo_water_bath_ok);
		mWaterValue = (EditText) findViewById(R.id.chiffo_water_bath_water);
		mCancal.setOnClickListener(this);
		mSubmit.setOnClickListener(this);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Width is scaled from ScreenUtil's screen width; for example, a width of 1080 gives 756.
		params.width = (int) (ScreenUtil.getScreenWidth() * 0.7);
		params.gravity = Gravity.CENTER;
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setAttributes(params);
		this.setCanceledOnTouchOutside(true);
	}

	/**
	 * 回调接口，界面与dialog的数据传递
	 * 
	 */
	public interface OnChiffoWaterListener {
		public void onClick(int value);
	}

	public void setBathWaterBack(OnChiffoWaterListener onWaterListener) {
		this.onWaterListener = onWaterListener;
	}
}
