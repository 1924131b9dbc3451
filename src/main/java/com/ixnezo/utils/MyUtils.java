package com.ixnezo.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.screen.ScreenUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Small helpers. Temperatures: the devices work in Celsius, the display follows Config's
 * temperature unit.
 */
public class MyUtils {

	public static boolean isApkDebugable(Context ctx) {
		return (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** The serial number as shown to the user: its decimal digits. */
	public static String formatSnShow(long sn) {
		return String.valueOf(sn);
	}

	/**
	 * Object handles name RF slaves behind a gateway; this app has none, so every handle is a
	 * plain device handle.
	 */
	public static boolean isObjHandle(int handle) {
		return false;
	}

	/** Slave handles likewise do not exist here. */
	public static boolean isSlaveHandle(int handle) {
		return false;
	}

	/** A fresh snapshot of the device; user handle and device handle are the same number. */
	public static DevInfo getDevByHandle(int handle, boolean isPhoneUser) {
		return CLib.DevLookup(handle);
	}

	/** value rounded half up to scale decimals. */
	public static BigDecimal getFormat(double value, int scale) {
		return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP);
	}

	public static String formatTxt(String format, Object... args) {
		return String.format(format, args);
	}

	/** The trimmed text as an int, 0 when it is not one. */
	public static int parseInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static int px2dip(Context ctx, float px) {
		return ScreenUtil.px2dp(ctx, px);
	}

	private static boolean isFahrenheit(Context ctx) {
		return Config.getInstance(ctx).getTempUnit() == Config.TEMP_UNIT_FAHRENHEIT;
	}

	/** A Celsius value in the display unit. */
	public static int getDisplayTemp(Context ctx, int celsius) {
		return isFahrenheit(ctx) ? Math.round(celsius * 9 / 5f + 32) : celsius;
	}

	/** A Celsius text in the display unit; text that is no number (e.g. "F1") is kept. */
	public static String getDisplayTemp(Context ctx, String celsius) {
		try {
			return String.valueOf(getDisplayTemp(ctx, Integer.parseInt(celsius)));
		} catch (NumberFormatException e) {
			return celsius;
		}
	}

	/** A display-unit value back in Celsius. */
	public static int getRealTemp(Context ctx, int display) {
		return isFahrenheit(ctx) ? Math.round((display - 32) * 5 / 9f) : display;
	}

	public static String getTempUintString(Context ctx) {
		return isFahrenheit(ctx) ? "\u2109" : "\u2103";
	}
}
