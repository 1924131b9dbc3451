/*
 * Stores and restores booleans and strings by key in the application's private "local_info"
 * preferences, fetching them anew on each call through CLibApplication's context, so the single
 * instance holds no state.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmevo.airplug.CLibApplication;

/** Small key/value store of the running application (SharedPreferences "local_info"). */
public class LocalInfoStoreUtils {
	private static final LocalInfoStoreUtils instance = new LocalInfoStoreUtils();

	public static LocalInfoStoreUtils getInstance() {
		return instance;
	}

	private SharedPreferences sp() {
		return CLibApplication.getAppContext().getSharedPreferences("local_info", Context.MODE_PRIVATE);
	}

	public boolean restoreBoolean(String key, boolean def) {
		return sp().getBoolean(key, def);
	}

	public String restoreString(String key, String def) {
		return sp().getString(key, def);
	}

	/**
	 * apply saves to disk in the background, but a read made right after in this process already
	 * sees the new value.
	 */
	public void storeBoolean(String key, boolean value) {
		sp().edit().putBoolean(key, value).apply();
	}

	public void storeString(String key, String value) {
		sp().edit().putString(key, value).apply();
	}
}
