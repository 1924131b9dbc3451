/*
 * Describes the camera device type for the device list. It returns fixed icon, group, string and
 * color resources, treats any non-null record as valid, and counts a device as open whenever it is
 * online. Power control is unsupported: setPower returns false and getPowerStat returns 2.
 * Grouping is enabled under WuGroup.GROUP_CAMERA. Description text comes from WuDev, and when
 * WuDev supplies no styled version it is colored by communication status.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;

import java.util.ArrayList;

public class CameraDev extends WuDev {
	public CameraDev(int[] dev_guid, ArrayList<String> sparate_ssid) {
		super(dev_guid, sparate_ssid);
	}

	public CameraDev(int[] dev_guid, int[][] cmds, ArrayList<String> separate_ssid) {
		super(dev_guid, cmds, separate_ssid);
	}

	@Override
	public int getPowerStat(DevInfo info) {
		// Returns the constant 2 whatever info holds. In ChiffoDev the same value marks a device
		// whose on/off state is not known, against 0 for on and 1 for off.
		return 2;
	}

	@Override
	public boolean isSubDevInfoValid(DevInfo info) {
		return info != null;
	}

	@Override
	public boolean isDevOpen(DevInfo info) {
		return info != null && info.isDevOnline();
	}

	@Override
	public boolean setDevOpen(DevInfo info, boolean isOpen) {
		// Sends nothing to the device. The result only mirrors isDevOpen: true when info is
		// non-null and online, whatever isOpen asks for.
		return info != null && info.isDevOnline();
	}

	@Override
	public int getAppliType() {
		return 1;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.device_camera;
	}
	
	@Override
	public int getDevIconNewRid() {
		return 0;
	}
	
	@Override
	public int getGroupIconRid() {
		return 0;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.slave_003;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_003;
	}

	@Override
	public int getLnkgType() {
		return 0;
	}

	@Override
	public int getDevListTabColorRid() {
		return R.color.tab_color_tmc_yl;
	}
	
	@Override
	public int getDevBigIconNewRid() {
		return 0;
	}
	
	@Override
	public int getDevAttribute() {
		return 0;
	}
	
	@Override
	public void gotoControlPage(BaseActivity activity, Bundle bundle) {
		Intent i = new Intent();
		i.putExtras(bundle);
		activity.startActivity(i);
	}

	@Override
	public boolean setPower(DevInfo info, boolean open) {
		return false;
	}
	
	@Override
	public boolean isSupportSetPower() {
		return false;
	}
	
	@Override
	public boolean isSupportGroup() {
		return true;
	}
	
	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_CAMERA;
	}
	
	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo master, Bundle bundle) {
		return false;
	}
	
	@Override
	public void gotoSmartconfigNextPage(BaseActivity activity, Bundle bundle) {
		// Camera setup continues into EplugModInfoActivity with the caller's bundle copied as
		// extras unchanged, unlike ChiffoDev, which adds its own keys first.
		Intent i = new Intent(activity, EplugModInfoActivity.class);
		i.putExtras(bundle);
		activity.startActivity(i);
	}

	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}
	
	@Override
	public int getDevDescColor(Context context, DevInfo dev) {
		int commStatusColor = getDevCommStatusColor(dev) ;
		return  context.getResources().getColor(commStatusColor);
	}
	
	@Override
	public String getDevDescText(Context context, DevInfo device) {
		return super.getDevDescText(context, device);
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context context,
			DevInfo dev) {
		// The superclass result wins when non-null. Only otherwise is a plain-text builder made,
		// with one foreground span from index 0 to the text length, so the whole description takes
		// the status color.
		SpannableStringBuilder ssb = super.getDevDescTextAndColor(context, dev);
		if (ssb == null) {
			StringBuffer sb = new StringBuffer();
			sb.append(getDevDescText(context, dev));
			int length = sb.length();
			ssb = new SpannableStringBuilder(sb);
			int color = getDevDescColor(context, dev);
			ForegroundColorSpan span = new ForegroundColorSpan(color);
			ssb.setSpan(span, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	public static boolean isCameraDev(DevInfo dev) {
		// True only for a non-null record whose sub_type is 55 or 3; any other value, or null,
		// gives false.
		return dev != null && (dev.sub_type == 55 || dev.sub_type == 3);
	}
	
	@Override
	public boolean checkData(DevInfo dev) {
		return  dev!=null;
	}
}
