package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * Base of the device types: icons, texts and colours of a device kind, its power control and the
 * pages it opens. WuJiaTypeHelper creates one object per kind.
 */
public abstract class WuDev {
	/** Type ids of the kind (e.g. {sub_type, ext_type}). */
	protected int[] dev_guid;
	protected int[][] cmds;
	/** Wi-Fi names of the kind's own setup hotspots, if any. */
	protected ArrayList<String> separate_ssid;

	public WuDev(int[] dev_guid, ArrayList<String> separate_ssid) {
		this(dev_guid, null, separate_ssid);
	}

	public WuDev(int[] dev_guid, int[][] cmds, ArrayList<String> separate_ssid) {
		this.dev_guid = dev_guid;
		this.cmds = cmds;
		this.separate_ssid = separate_ssid;
	}

	public abstract boolean checkData(DevInfo dev);

	public abstract int getAppliType();

	public abstract int getDevIconRid();

	public abstract int getDevIconNewRid();

	public abstract int getDevBigIconNewRid();

	public abstract int getGroupIconRid();

	public abstract int getGroupNameRid();

	public abstract int getGroupTitleRid();

	public abstract int getLnkgType();

	public abstract int getDevListTabColorRid();

	public abstract int getUpgradeTipRid();

	public abstract int getDevAttribute();

	/** Opens the control page; the bundle holds the int "handle". */
	public abstract void gotoControlPage(BaseActivity activity, Bundle bundle);

	public abstract boolean gotoGroupControlPage(BaseActivity activity, DevInfo master, Bundle bundle);

	/** Opens the page that follows a successful Wi-Fi setup of this kind. */
	public abstract void gotoSmartconfigNextPage(BaseActivity activity, Bundle bundle);

	public abstract boolean isSubDevInfoValid(DevInfo info);

	public abstract boolean isDevOpen(DevInfo dev);

	public abstract boolean setDevOpen(DevInfo dev, boolean isOpen);

	public abstract boolean setPower(DevInfo dev, boolean on);

	/** 0 on, 1 off, 2 unknown or not switchable. */
	public abstract int getPowerStat(DevInfo dev);

	public abstract boolean isSupportGroup();

	public abstract WuGroup getDevGroup();

	/** The description colour itself (not a resource id). */
	public abstract int getDevDescColor(Context context, DevInfo dev);

	/** String resource describing the kind in the setup search list; 0 for none. */
	public int getScanDevDescRid() {
		return 0;
	}

	public boolean isSupportSetPower() {
		return true;
	}

	/** The kind's own data (com_udp_info.device_info), or null. */
	public Object getSubDevInfo(DevInfo dev) {
		return dev != null && dev.com_udp_info != null ? dev.com_udp_info.device_info : null;
	}

	/** Colour resource of the connection state: grey while offline or not logged in. */
	public int getDevCommStatusColor(DevInfo dev) {
		return dev != null && dev.isDevOnline() ? R.color.main_blue : R.color.dialog_text_gray;
	}

	/** "Offline", or on / off. */
	public String getDevDescText(Context context, DevInfo dev) {
		if (dev == null || !dev.isDevOnline()) {
			return context.getString(R.string.sys_dev_offline);
		}
		int stat = getPowerStat(dev);
		return context.getString(stat == 0 ? R.string.dev_desc_on
				: stat == 1 ? R.string.dev_desc_off : R.string.dev_desc_online);
	}

	/** Null here: the kinds then colour getDevDescText themselves. */
	public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo dev) {
		return null;
	}

	/** Slide actions the list row offers (bit index = action); none here. */
	public BitSet getSlideActions(DevInfo dev) {
		return new BitSet();
	}

	/** The kind's appointment timer API, or null when it has none. */
	public TimerApi getTimerApi(DevInfo dev) {
		return null;
	}

	/** The nickname, else the formatted sn. */
	public static String getWuDevName(DevInfo dev) {
		if (dev == null) {
			return "";
		}
		return TextUtils.isEmpty(dev.nickname) ? MyUtils.formatSnShow(dev.sn) : dev.nickname;
	}

	public static String getDeviceName(int handle) {
		return getWuDevName(CLib.DevLookup(handle));
	}
}
