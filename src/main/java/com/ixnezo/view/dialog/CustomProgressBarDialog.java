/*
 * Builds a centred busy indicator entirely in the constructor: a ProgressBar stacked over a white
 * wait message on a translucent dark panel, so the dialog is ready as soon as it is shown.
 */
package com.ixnezo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

/**
 * Small busy dialog: a spinning progress bar above a "please wait" message.
 */
public class CustomProgressBarDialog extends Dialog {

	public CustomProgressBarDialog(Context context) {
		super(context, R.style.dialog_notice_style);
		int pad = ScreenUtil.dp2px(context, 16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setPadding(pad, pad, pad, pad);
		// 0xCC000000 is black at 204 of 255 alpha, about 80 % opaque, which keeps the white text
		// readable.
		root.setBackgroundColor(0xCC000000);
		root.addView(new ProgressBar(context));
		TextView msg = new TextView(context);
		msg.setTextColor(context.getResources().getColor(R.color.white));
		msg.setText(R.string.progress_wait);
		// Only a top gap of half the 16 dp padding separates the message from the spinner.
		msg.setPadding(0, pad / 2, 0, 0);
		root.addView(msg);
		setContentView(root);
	}
}
