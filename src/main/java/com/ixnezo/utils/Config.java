package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.galmevo.airplug.CLibApplication;

/**
 * App settings, kept in the SharedPreferences file "config". The public fields are set at each
 * start (device-type helper, CLibApplication) and are not stored. One instance per application
 * context: a new application gets a fresh one.
 */
public class Config {
	public static final int TEMP_UNIT_CELSIUS = 0;
	public static final int TEMP_UNIT_FAHRENHEIT = 1;

	private static final String KEY_LANGUAGE = "language";
	private static final String KEY_TEMP_UNIT = "temp_unit";
	private static final String KEY_SOUND = "sound_enable";
	private static final String KEY_VIBRATE = "vibrate_enable";
	private static final String KEY_BATH_WATER = "oem_chiffo_water";

	private static Config instance;
	private final Context ctx;

	/** The SDK supports linkage; CLibApplication then starts it with clib_app_type 7. */
	public boolean is_support_linkage = false;
	/** App type handed to CLib.ClInit. */
	public int clib_app_type = 0;
	/** This edition's flag: the about page then shows the SDK svn. */
	public boolean is_wujia = false;

	private Config(Context ctx) {
		this.ctx = ctx;
	}

	public static synchronized Config getInstance(Context ctx) {
		Context app = ctx.getApplicationContext();
		if (instance == null || instance.ctx != app) {
			instance = new Config(app);
		}
		return instance;
	}

	/** The instance of the running application. */
	public static Config getInstance() {
		return getInstance(CLibApplication.getAppContext());
	}

	private SharedPreferences sp() {
		return ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public boolean isWujia() {
		return is_wujia;
	}

	/** The saved language code ("zh", "en"), or "" when none was saved yet. */
	public String getLanguage() {
		return sp().getString(KEY_LANGUAGE, "");
	}

	/** Saves the language and applies its locale to the configuration of ctx's resources. */
	public void switchLanguage(String language, Context ctx) {
		sp().edit().putString(KEY_LANGUAGE, language).apply();
		Resources res = ctx.getResources();
		Configuration conf = res.getConfiguration();
		conf.setLocale(LanguageManager.getInstance().getLocale(language));
		res.updateConfiguration(conf, res.getDisplayMetrics());
	}

	/** TEMP_UNIT_CELSIUS (default) or TEMP_UNIT_FAHRENHEIT. */
	public int getTempUnit() {
		return sp().getInt(KEY_TEMP_UNIT, TEMP_UNIT_CELSIUS);
	}

	/** Click sound on the control pages, on by default. */
	public boolean getSoundEnable() {
		return sp().getBoolean(KEY_SOUND, true);
	}

	/** Vibration on the control pages' clicks, on by default. */
	public boolean getViabrateEnable() {
		return sp().getBoolean(KEY_VIBRATE, true);
	}

	public void setOEMChiffoWater(int capacity) {
		sp().edit().putInt(KEY_BATH_WATER, capacity).apply();
	}
}
