/*
 * Bottom-anchored, full-width dialog offering two loop choices, the mSigle and mSmart rows,
 * numbered 1 and 2. The constructor stores the starting index in scene, and onCreate inflates the
 * layout and paints that selection. Each row tap goes through onClick, updateItem and
 * setCurrentitem before the index reaches the listener registered with setLoopTypeBack. The dialog
 * stays open after a tap; touching outside it cancels it.
 */
package com.ixnezo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;

public class ChiffoLoopSwitchDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private LinearLayout mSigle;
	private LinearLayout mSmart;
	private TextView mSigleText;
	private TextView mSmartText;

	private OnChiffoLoopListener onLoopListener;
	/**
	 * Starting index, painted in onCreate and compared against each tap in updateItem; nothing
	 * reassigns it after construction.
	 */
	private int scene;

	public ChiffoLoopSwitchDialog(Context context) {
		super(context, R.style.dialog_notice_style);
		this.mContext = context;
	}

	/**
	 * The int sets the initial selection; the theme is always dialog_notice_style.
	 */
	public ChiffoLoopSwitchDialog(Context context, int scene) {
		super(context, R.style.dialog_notice_style);
		this.mContext = context;
		this.scene = scene;
	}

	// 设置选中项
	private void setCurrentitem(int index) {

		// Both rows are reset to unselected gray first, so exactly one row ends up blue, or none
		// for index 0. This needs the views bound in onCreate.
		mSigleText.setSelected(false);
		mSmartText.setSelected(false);

		mSigleText.setTextColor(mContext.getResources().getColor(
				R.color.read_gray));
		mSmartText.setTextColor(mContext.getResources().getColor(
				R.color.read_gray));
		// 根据索引设置选中项的状态和颜色
		switch (index) {
		case 0:
			break;
		case 1:
			mSigleText.setSelected(true);
			mSigleText.setTextColor(mContext.getResources().getColor(
					R.color.main_blue));
			break;
		case 2:
			mSmartText.setSelected(true);
			mSmartText.setTextColor(mContext.getResources().getColor(
					R.color.main_blue));
			break;
		default:
			mSigleText.setSelected(true);
			mSigleText.setTextColor(mContext.getResources().getColor(
					R.color.main_blue));
			break;
		}
	}

	// 更新item 更改view代表的模式 和索引
	private void updateItem(int id) {
		int index = 0;
		// A tap on the row equal to scene clears the highlight and reports 0 instead. With scene
		// 1, tapping mSigle gives id 1, then index 0, both rows gray and onClick(0); tapping
		// mSmart gives 2.
		if (id == scene) {
			index = 0;
		} else {
			index = id;
		}

		setCurrentitem(index);

		if (null != onLoopListener) {

			onLoopListener.onClick(index);
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		int index = 0;
		if (v == mSigle) {
			index = 1;
		} else if (v == mSmart) {
			index = 2;
		}
		updateItem(index);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bsvw_chiffo_loop_switch_dialog);

		mSigle = (LinearLayout) findViewById(R.id.chiffo_water_loop_sigle);
		mSmart = (LinearLayout) findViewById(R.id.chiffo_water_loop_smart);

		mSigleText = (TextView) findViewById(R.id.chiffo_water_loop_sigle_text);
		mSmartText = (TextView) findViewById(R.id.chiffo_water_loop_smart_text);

		mSigle.setOnClickListener(this);
		mSmart.setOnClickListener(this);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setAttributes(params);
		// Runs after the views are bound, since setCurrentitem dereferences them.
		setCurrentitem(scene);
		this.setCanceledOnTouchOutside(true);
	}

	/**
	 * 回调接口，界面与dialog的数据传递
	 * 
	 */
	public interface OnChiffoLoopListener {
		void onClick(int index);
	}

	public void setLoopTypeBack(OnChiffoLoopListener onLoopListener) {
		this.onLoopListener = onLoopListener;
	}
}
