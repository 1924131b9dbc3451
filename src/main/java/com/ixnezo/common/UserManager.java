package com.ixnezo.common;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SQLiteHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The saved devices (sn, password, name in the main DB) and their logins. Each device login
 * (CLib.ClUserLogin) gives one handle that is both user and device handle.
 */
public class UserManager {
	private static UserManager instance;
	/** Saved serial numbers in save order. */
	private final List<Long> order = new ArrayList<Long>();
	/** Handles of the logged-in saved devices. */
	private final Map<Long, Integer> handles = new HashMap<Long, Integer>();

	public static synchronized UserManager sharedUserManager() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	/** Logs in every saved device; a saved name is set on the device again. */
	public synchronized void loginAll(Context ctx) {
		order.clear();
		handles.clear();
		for (SQLiteHelper.SavedDev dev : SQLiteHelper.getInstance().getDevices(ctx)) {
			order.add(dev.sn);
			int handle = CLib.ClUserLogin(dev.sn, dev.password);
			Log.User.d("login " + dev.sn + " -> " + handle);
			if (handle > 0) {
				handles.put(dev.sn, handle);
				if (!TextUtils.isEmpty(dev.name)) {
					CLib.ClSetDevName(handle, dev.name);
				}
			}
		}
	}

	/**
	 * Logs the device in and, only when that works, saves it (replacing an entry of the same sn)
	 * and sets a non-empty name on it. Returns the handle, or the SDK's negative code.
	 */
	public synchronized int addDevice(Context ctx, long sn, String passwd, String name) {
		int handle = CLib.ClUserLogin(sn, passwd);
		if (handle <= 0) {
			return handle;
		}
		SQLiteHelper.getInstance().saveDevice(ctx, sn, passwd, name);
		if (!TextUtils.isEmpty(name)) {
			CLib.ClSetDevName(handle, name);
		}
		if (!order.contains(sn)) {
			order.add(sn);
		}
		handles.put(sn, handle);
		return handle;
	}

	/** Fresh user snapshots of the logged-in saved devices, in save order. */
	public synchronized List<UserInfo> getUserList() {
		List<UserInfo> list = new ArrayList<UserInfo>();
		for (Long sn : order) {
			Integer handle = handles.get(sn);
			UserInfo user = handle == null ? null : CLib.UserLookup(handle);
			if (user != null) {
				list.add(user);
			}
		}
		return list;
	}

	public UserInfo findUserByHandle(int handle) {
		return CLib.UserLookup(handle);
	}

	/** Object (RF slave) handles do not exist in this app: always null. */
	public static Object getObjByHandle(int handle, boolean isPhoneUser) {
		return null;
	}

	/** Names the device through the SDK and keeps the name in the DB. */
	public synchronized void renameDev(Context ctx, int handle, String name) {
		CLib.ClSetDevName(handle, name);
		for (Map.Entry<Long, Integer> e : handles.entrySet()) {
			if (e.getValue() == handle) {
				SQLiteHelper.getInstance().setDevName(ctx, e.getKey(), name);
			}
		}
	}
}
