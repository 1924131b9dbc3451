/*
 * Shows short messages through two shared Toast objects, one at the default position and one
 * centered, plus one CustomPopupWindow for tips tied to an Activity. All state is static. Each
 * toast method reuses the existing Toast by changing its text and duration, so a new message
 * replaces the current one instead of queueing; it creates the Toast when initToast has not run. A
 * delayed message on mCancelHandler can close a tip, and cancelTips clears both that message and
 * the window. Every show method catches and prints exceptions instead of throwing.
 */
package com.ixnezo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.CLibApplication;

public class AlertToast {
	static private Toast toast = null;
	static private Toast centerToast = null;
	static private CustomPopupWindow popupWindow = null;

	private static final int DEF_SHOW_DURATION = 2000;
	/**
	 * A message code for the handler, not a duration.
	 */
	private static final int MSG_CANCEL_TIPS = 20000; 
	/**
	 * Built in the static initializer, so it binds to the Looper of the thread that first loads
	 * this class, normally the main thread. Any message it receives closes the tip.
	 */
	private static Handler mCancelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cancelTips();
		}
	};
	
	public static View buildTextView(Context context, CharSequence text) {
		int padding = ScreenUtil.dp2px(context, 4);
		TextView view = new TextView(context.getApplicationContext());
		view.setGravity(Gravity.CENTER);
		view.setMinHeight(ScreenUtil.dp2px(context, 48));
		// ARGB value: half-transparent black behind the white text.
		view.setBackgroundColor(0x80000000);
		view.setTextColor(Color.WHITE);
		view.setPadding(padding, padding, padding, padding);
		view.setText(text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return view;
	}
	
	/**
	 * 取消提示
	 */
	public static void cancelTips()
	{
		// Dropping the pending auto-close first keeps a stale delayed message from closing a tip
		// shown later.
		mCancelHandler.removeMessages(MSG_CANCEL_TIPS);
		if (null != popupWindow) {
			try {
				popupWindow.cancel();
				popupWindow = null;
			} catch (Exception e) {
				// Cleared even when cancel throws, so the next showTips builds a new window.
				popupWindow = null;
				e.printStackTrace();
			}
		}
	}

	public static void initToast(Context context) {
		centerToast = Toast.makeText(context.getApplicationContext(), "",
				Toast.LENGTH_SHORT);
		// Gravity is set only on creation; later calls change just text and duration, so the
		// centered position persists.
		centerToast.setGravity(Gravity.CENTER, 0, 0);
		toast = Toast.makeText(context.getApplicationContext(), "",
				Toast.LENGTH_SHORT);
	}

	/**
	 * 长时间弹出提示
	 * 
	 * @param context
	 * @param text
	 */
	public static void showAlert(Context context, CharSequence text) {
		try {
			// The context is used only when no Toast exists yet.
			if (toast == null) {
				toast = Toast.makeText(context.getApplicationContext(), text,
						Toast.LENGTH_LONG);

			} else {
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setText(text);
			}
			toast.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 长时间弹出提示
	 * 
	 * @param text
	 */
	public static void showAlert(CharSequence text) {
		try {
			if (toast == null) {
				// Uses the application-wide context from CLibApplication when no Toast exists yet.
				toast = Toast.makeText(
						CLibApplication.getAppContext(), text, Toast.LENGTH_LONG);

			} else {
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setText(text);
			}
			toast.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 中心提示，长时间
	 * 
	 * @param context
	 * @param text
	 */
	public static void showAlertCenter(Context context, CharSequence text) {
		try {
			if (centerToast == null) {
				centerToast = Toast.makeText(context.getApplicationContext(),
						text, Toast.LENGTH_LONG);
				centerToast.setGravity(Gravity.CENTER, 0, 0);
			} else {
				centerToast.setDuration(Toast.LENGTH_LONG);
				centerToast.setText(text);
			}
			centerToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 在中心显示TIPS提示
	 * @param activity
	 * @param tip
	 */
	public static void showCenterTips(Activity activity, String tip)
	{
		// Schedules no auto-close and leaves any pending one, so a close scheduled by the
		// three-argument overload still applies to this tip.
		showTips(activity, tip, Gravity.CENTER);
	}
	
	/**
	 * 在中心显示TIPS提示
	 * @param activity
	 * @param tip
	 * @param delay <0 : 默认值
	 */
	public static void showCenterTips(Activity activity, String tip, int delay)
	{
		// Closing first also removes an earlier pending close, so the new delay counts from now.
		cancelTips();
		showTips(activity, tip, Gravity.CENTER);
		// Any negative delay becomes 2000 ms; a delay of 0 closes the tip on the handler's next
		// turn.
		delay = delay < 0 ? DEF_SHOW_DURATION : delay;
		mCancelHandler.sendEmptyMessageDelayed(MSG_CANCEL_TIPS, delay);
	}
	
	/**
	 * 短时间弹出提示
	 * 
	 * @param context
	 * @param text
	 */
	public static void showShortAlert(Context context, CharSequence text) {
		try {
			if (toast == null) {
				toast = Toast.makeText(context.getApplicationContext(), text,
						Toast.LENGTH_SHORT);
			} else {
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setText(text);
			}
			toast.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 短时间弹出中心提示
	 * 
	 * @param context
	 * @param text
	 */
	public static void showShortAlertCenter(Context context, CharSequence text) {
		try {
			if (centerToast == null) {
				centerToast = Toast.makeText(context.getApplicationContext(),
						text, Toast.LENGTH_SHORT);
				centerToast.setGravity(Gravity.CENTER, 0, 0);
			} else {
				centerToast.setDuration(Toast.LENGTH_SHORT);
				centerToast.setText(text);
			}
			centerToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 指定位置显示TIPS提示，
	 * @param activity
	 * @param tip
	 * @param gravity
	 */
	public static void showTips(Activity activity, String tip, int gravity) {
		try {
			// The window is reused only for the Activity it was created with; a tip from another
			// Activity closes it first, so the old Activity is not kept.
			if (null != popupWindow && popupWindow.mActivity != activity) {
				cancelTips();
			}
			if (null == popupWindow) {
				popupWindow = new CustomPopupWindow(activity);
			}
			popupWindow.setMessage(tip);
			popupWindow.setTextColor(Color.WHITE);
			popupWindow.setTextDirection(true);
			popupWindow.show(gravity);
		} catch (Exception e) {
			// Resetting to null makes the next call create a fresh window.
			popupWindow = null;
			e.printStackTrace();
		}
	}

}
