package com.galmevo.airplug;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.ixnezo.clib.CLib;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;

import java.util.List;

/**
 * Starts the SDK, logs the saved devices in and hands each SDK event (what, handle, arg) to the
 * activity on top.
 */
public class CLibService extends Service {

	/**
	 * Name of this process; the package name (the main process) when the system lists none for
	 * this pid.
	 */
	public static String getRunningProcessName(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
		int pid = android.os.Process.myPid();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo info : list) {
				if (info.pid == pid && info.processName != null) {
					return info.processName;
				}
			}
		}
		return ctx.getPackageName();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Activity a = ActivityManagement.getInstance().currentActivity();
				if (a instanceof BaseActivity) {
					((BaseActivity) a).dispatchEvent(msg.what, msg.arg1, msg.arg2);
				}
				return true;
			}
		});
		CLib.ClInit(handler, Config.getInstance(this).clib_app_type);
		UserManager.sharedUserManager().loginAll(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
