package com.ixnezo.common;

import android.app.Activity;
import android.content.Intent;

import com.galmevo.airplug.AppAboutActivity;

/** Page starts shared by the device pages. */
public class UIHelper {

	/** Opens the about page for the device; AppAboutActivity reads the int extra "handle". */
	public static void showEPlugDevAboutPage(Activity activity, int handle) {
		Intent intent = new Intent(activity, AppAboutActivity.class);
		intent.putExtra("handle", handle);
		activity.startActivity(intent);
	}
}
