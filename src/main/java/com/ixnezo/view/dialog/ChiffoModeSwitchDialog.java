/*
 * Bottom-anchored, full-width dialog with five mode rows, mAuto, mYugang, mXiwan, mXicai and
 * mXiyi, numbered 1 to 5. onCreate binds each row with its icon and label, makes this class the
 * click listener for all five rows, and paints the index passed to the constructor. A tap maps the
 * row to its number in onClick, repaints through setCurrentitem, then reports the same number to
 * the listener set by setModeBack. Tapping the already selected row reports its index again. The
 * dialog stays open after a tap and cancels on an outside touch.
 */
package com.ixnezo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;

public class ChiffoModeSwitchDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private LinearLayout mAuto;
	private LinearLayout mYugang;
	private LinearLayout mXiwan;
	private LinearLayout mXicai;
	private LinearLayout mXiyi;

	private ImageView mAutoImg;
	private ImageView mYugangImg;
	private ImageView mXiwanImg;
	private ImageView mXicaiImg;
	private ImageView mXiyiImg;

	private TextView mAutoText;
	private TextView myugangText;
	private TextView mXiwanText;
	private TextView mXicaiText;
	private TextView mXiyiText;

	private OnChiffoModeListener onModeListener;
	/**
	 * Index painted when the dialog is created. Clicks do not change it, since updateItem uses the
	 * tapped index directly.
	 */
	private int scene;

	public ChiffoModeSwitchDialog(Context context) {
		super(context, R.style.dialog_notice_style);
		this.mContext = context;
	}

	/**
	 * The int is the initially selected index. The one-argument constructor leaves it
	 * 0, so the dialog opens with auto highlighted.
	 */
	public ChiffoModeSwitchDialog(Context context, int scene) {
		super(context, R.style.dialog_notice_style);
		this.mContext = context;
		this.scene = scene;
	}

	// 设置选中项
	private void setCurrentitem(int index) {

		// All icons and labels are reset to unselected gray before one is turned blue, so only one
		// row is highlighted after each call. Every view here is bound in onCreate; before that
		// the fields are null and this method would throw.
		mAutoImg.setSelected(false);
		mYugangImg.setSelected(false);
		mXiwanImg.setSelected(false);
		mXicaiImg.setSelected(false);
		mXiyiImg.setSelected(false);

		mAutoImg.setColorFilter(mContext.getResources().getColor(
				R.color.read_gray));
		mYugangImg.setColorFilter(mContext.getResources().getColor(
				R.color.read_gray));
		mXiwanImg.setColorFilter(mContext.getResources().getColor(
				R.color.read_gray));
		mXicaiImg.setColorFilter(mContext.getResources().getColor(
				R.color.read_gray));
		mXiyiImg.setColorFilter(mContext.getResources().getColor(
				R.color.read_gray));

		mAutoText.setTextColor(mContext.getResources().getColor(
				R.color.read_gray));
		myugangText.setTextColor(mContext.getResources().getColor(
				R.color.read_gray));
		mXiwanText.setTextColor(mContext.getResources().getColor(
				R.color.read_gray));
		mXicaiText.setTextColor(mContext.getResources().getColor(
				R.color.read_gray));
		mXiyiText.setTextColor(mContext.getResources().getColor(
				R.color.read_gray));
		// 根据解析到的值显示对应的图片
		switch (index) {
		case 1:
			mAutoImg.setSelected(true);
			mAutoImg.setColorFilter(mContext.getResources().getColor(
					R.color.main_blue));
			mAutoText.setTextColor(mContext.getResources().getColor(
					R.color.main_blue));
			break;
		case 2:
			mYugangImg.setSelected(true);
			mYugangImg.setColorFilter(mContext.getResources().getColor(
					R.color.main_blue));
			myugangText.setTextColor(mContext.getResources().getColor(
					R.color.main_blue));
			break;
		case 3:
			mXiwanImg.setSelected(true);
			mXiwanImg.setColorFilter(mContext.getResources().getColor(
					R.color.main_blue));
			mXiwanText.setTextColor(mContext.getResources().getColor(
					R.color.main_blue));
			break;
		case 4:
			mXicaiImg.setSelected(true);
			mXicaiImg.setColorFilter(mContext.getResources().getColor(
					R.color.main_blue));
			mXicaiText.setTextColor(mContext.getResources().getColor(
					R.color.main_blue));
			break;
		case 5:
			mXiyiImg.setSelected(true);
			mXiyiImg.setColorFilter(mContext.getResources().getColor(
					R.color.main_blue));
			mXiyiText.setTextColor(mContext.getResources().getColor(
					R.color.main_blue));
			break;
		// Any index outside 1 to 5, such as 7 or -1, falls back to the auto row, so a repaint
		// never leaves every row gray.
		default:
			mAutoImg.setSelected(true);
			mAutoImg.setColorFilter(mContext.getResources().getColor(
					R.color.main_blue));
			mAutoText.setTextColor(mContext.getResources().getColor(
					R.color.main_blue));
			break;
		}
	}

	// 更新item 更改view代表的模式 和索引
	private void updateItem(int index) {
		// Repaints before notifying, so the listener runs with the new row already highlighted.
		// With no listener set, the change is visual only.
		setCurrentitem(index);

		if (null != onModeListener) {

			onModeListener.onClick(index);
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// Stays 0 if the view is none of the five rows. setCurrentitem then highlights auto, while
		// the listener receives 0, not 1.
		int index = 0;
		if (v == mAuto) {
			index = 1;
		} else if (v == mYugang) {
			index = 2;
		} else if (v == mXiwan) {
			index = 3;
		} else if (v == mXicai) {
			index = 4;
		} else if (v == mXiyi) {
			index = 5;
		}
		updateItem(index);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bsvw_chiffo_mode_switch_dialog);

		mAuto = (LinearLayout) findViewById(R.id.chiffo_water_mode_auto);
		mYugang = (LinearLayout) findViewById(R.id.chiffo_water_mode_yugang);
		mXiwan = (LinearLayout) findViewById(R.id.chiffo_water_mode_xiwan);
		mXicai = (LinearLayout) findViewById(R.id.chiffo_water_mode_xicai);
		mXiyi = (LinearLayout) findViewById(R.id.chiffo_water_mode_xiyi);

		mAutoImg = (ImageView) findViewById(R.id.chiffo_water_mode_auto_img);
		mYugangImg = (ImageView) findViewById(R.id.chiffo_water_mode_yugang_img);
		mXiwanImg = (ImageView) findViewById(R.id.chiffo_water_mode_xiwan_img);
		mXicaiImg = (ImageView) findViewById(R.id.chiffo_water_mode_xicai_img);
		mXiyiImg = (ImageView) findViewById(R.id.chiffo_water_mode_xiyi_img);

		mAutoText = (TextView) findViewById(R.id.chiffo_water_mode_auto_text);
		myugangText = (TextView) findViewById(R.id.chiffo_water_mode_yugang_text);
		mXiwanText = (TextView) findViewById(R.id.chiffo_water_mode_xiwan_text);
		mXicaiText = (TextView) findViewById(R.id.chiffo_water_mode_xicai_text);
		mXiyiText = (TextView) findViewById(R.id.chiffo_water_mode_xiyi_text);

		mAuto.setOnClickListener(this);
		mYugang.setOnClickListener(this);
		mXiwan.setOnClickListener(this);
		mXicai.setOnClickListener(this);
		mXiyi.setOnClickListener(this);

		// Full width, bottom gravity and zero decor padding make the dialog sit flush along the
		// bottom edge of the screen. The edited attributes apply once they are passed back through
		// setAttributes.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setAttributes(params);
		// Paints the constructor's index after all views are bound; with scene 3 the mXiwan icon
		// and label start blue.
		setCurrentitem(scene);
		this.setCanceledOnTouchOutside(true);
	}

	/**
	 * 回调接口，界面与dialog的数据传递
	 * 
	 */
	public interface OnChiffoModeListener {
		public void onClick(int index);
	}

	/**
	 * Replaces any earlier listener; passing null stops callbacks without affecting the highlight.
	 */
	public void setModeBack(OnChiffoModeListener onModeListener) {
		this.onModeListener = onModeListener;
	}
}
