package com.ixnezo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ChiffoWall;
import com.galmevo.airplug.R;

/**
 * Centered message dialog: a title, a message (or any content view) and up to two buttons, each
 * shown only once set. The views exist from construction, so it can be filled before show().
 */
public class CustomSlidDialog extends Dialog {
	private TextView mTitle;
	private TextView mMsg;
	private FrameLayout mContent;
	private int mWidth;

	public CustomSlidDialog(Context context) {
		super(context, R.style.dialog_notice_style);
		super.setContentView(R.layout.custom_slid_dialog);
		mTitle = (TextView) findViewById(R.id.dlg_title);
		mMsg = (TextView) findViewById(R.id.dlg_msg);
		mContent = (FrameLayout) findViewById(R.id.dlg_content);
		// 85 % of the screen width; the height follows the content until setDialogRealHeight.
		mWidth = context.getResources().getDisplayMetrics().widthPixels * 85 / 100;
		getWindow().setLayout(mWidth, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * An empty dialog: the caller sets title, message or content, and buttons.
	 */
	public static CustomSlidDialog msgDefualtDialog(Context context) {
		return new CustomSlidDialog(context);
	}

	/**
	 * Asks to reboot the device with this sn; confirming sends the reboot through the SDK.
	 */
	public static CustomSlidDialog msgDevRebootDialog(final Context context, final int handle, String sn) {
		return confirmDialog(context, R.string.dev_reroot, context.getString(R.string.dev_reboot_msg, sn),
				new Runnable() {
					public void run() {
						showResult(context, CLib.ClDevReboot(handle));
					}
				});
	}

	/**
	 * Asks to reset the ZPower device with this sn to its factory settings.
	 */
	public static CustomSlidDialog msgDevResetDialog(final Context context, final int handle, String sn) {
		return confirmDialog(context, R.string.chiffo_zpower_reset, context.getString(R.string.dev_reset_msg, sn),
				new Runnable() {
					public void run() {
						showResult(context, ChiffoWall.ChiffoZPowerReset(handle));
					}
				});
	}

	private static CustomSlidDialog confirmDialog(Context context, int titleRid, String msg, final Runnable action) {
		final CustomSlidDialog dlg = new CustomSlidDialog(context);
		dlg.setTitle(titleRid);
		dlg.setMsg(msg);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setNegativeButton(context.getString(R.string.cancel), null);
		dlg.setPositiveButton(context.getString(R.string.positive_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				action.run();
			}
		});
		return dlg;
	}

	private static void showResult(Context context, int ret) {
		// A refused command is reported; success shows through the device's state events.
		if (ret != 0) {
			AlertToast.showAlert(context, context.getString(R.string.common_fail));
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setMsg(String msg) {
		mMsg.setText(msg);
	}

	/**
	 * Lets the message area grow to the height of its text instead of the fixed default height.
	 */
	public void setMsgHeight() {
		ViewGroup.LayoutParams lp = mMsg.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mMsg.setLayoutParams(lp);
		int pad = mMsg.getPaddingLeft();
		mMsg.setPadding(pad, pad, pad, pad);
	}

	/**
	 * Fixes the dialog's whole height in px; the content area takes what title and buttons leave.
	 */
	public void setDialogRealHeight(int height) {
		getWindow().setLayout(mWidth, height);
	}

	/**
	 * Replaces the message with the given view in the content area.
	 */
	@Override
	public void setContentView(View view) {
		mContent.removeAllViews();
		mContent.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	}

	/** Shows the right button; a null listener just dismisses. */
	public void setPositiveButton(String text, View.OnClickListener listener) {
		setButton(R.id.dlg_positive, text, listener);
	}

	/** Shows the left button; a null listener just dismisses. */
	public void setNegativeButton(String text, View.OnClickListener listener) {
		setButton(R.id.dlg_negative, text, listener);
	}

	private void setButton(int id, String text, View.OnClickListener listener) {
		Button btn = (Button) findViewById(id);
		btn.setText(text);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
