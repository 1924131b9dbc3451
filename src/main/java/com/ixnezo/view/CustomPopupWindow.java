package com.ixnezo.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Tip popup over an activity: a half transparent box with one message, placed by gravity.
 */
public class CustomPopupWindow extends PopupWindow {
	Activity mActivity;
	private TextView mText;

	public CustomPopupWindow(Activity activity) {
		super(AlertToast.buildTextView(activity, ""), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mActivity = activity;
		mText = (TextView) getContentView();
		setFocusable(false);
		setTouchable(false);
	}

	public void setMessage(String msg) {
		mText.setText(msg);
	}

	public void setTextColor(int color) {
		mText.setTextColor(color);
	}

	/**
	 * true: lines centered; false: lines start at the left edge.
	 */
	public void setTextDirection(boolean center) {
		mText.setGravity(center ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
	}

	/**
	 * Shows (or moves) the popup over the activity's window at the given gravity.
	 */
	public void show(int gravity) {
		if (isShowing()) {
			dismiss();
		}
		showAtLocation(mActivity.getWindow().getDecorView(), gravity, 0, 0);
	}

	public void cancel() {
		dismiss();
	}
}
