/*
 * Handles devices whose status arrives as a ChiffoWall record. It routes the control page by the
 * master device's ext_type, switches power through CLib, and derives power state, description
 * color and the temperature slide action from that record. getTemperBCDShow and isF1Temper turn
 * raw temperatures into display text and detect the "F1" reading, which getSlideActions uses to
 * withhold temperature adjustment. Resource getters return fixed ids and grouping is disabled.
 * ChiffoWaterDev and ChiffoZPowerDev reuse all of this and change only descriptive resources.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.chiffoWall.ChiffoWallControl;
import com.galmevo.chiffoWall.ChiffoZPowerControl;
import com.galmevo.eplug.EplugModInfoActivity;

import java.util.ArrayList;
import java.util.BitSet;

public class ChiffoDev extends WuDev {

    public ChiffoDev(int[] dev_guid, ArrayList<String> sparate_ssid) {
        super(dev_guid, sparate_ssid);
    }

    public ChiffoDev(int[] dev_guid, int[][] cmds, ArrayList<String> separate_ssid) {
        super(dev_guid, cmds, separate_ssid);
    }

    /**
     * For values of 10 and up, the tens part and the ones part are each written as a hex digit. So
     * 25 gives "25", 105 gives "A5", and 151 gives 151/10=15 → "F" plus 151%10=1 → "1", i.e. "F1".
     * Values below 10, negatives included, print in decimal, and the result is never null.
     */
    public static String getTemperBCDShow(int temper) {
        String info = null;
        if (temper >= 10) {
            info = Integer.toHexString(temper / 10).toUpperCase();
            info += Integer.toHexString(temper % 10).toUpperCase();
        } else {
            info = String.valueOf(temper);
        }
        return info;
    }

    /**
     * True when either temperature renders as "F1" through getTemperBCDShow, which happens only
     * for a raw value of 151.
     */
    public static boolean isF1Temper(int heaterTemp, int waterTemp) {
        String heaterTempStr = getTemperBCDShow(heaterTemp);
        String waterTempStr = getTemperBCDShow(waterTemp);
        return (heaterTempStr != null && (heaterTempStr.equals("F1") || heaterTempStr.equals("f1")))
                || (waterTempStr != null && (waterTempStr.equals("F1") || waterTempStr.equals("f1")));
    }

    @Override
    public boolean checkData(DevInfo dev) {
        // Stricter than CameraDev: the device must also carry sub-device info from getSubDevInfo,
        // not just be a non-null record.
        return getSubDevInfo(dev) != null;
    }

    @Override
    public int getAppliType() {
        return 0;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.dev_chiffo;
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
        return 0;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_chiffo;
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
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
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
    public int getScanDevDescRid() {
        return R.string.chiffo_desp_fireplace;
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle bundle) {
        // The bundle must hold an int under "handle". It selects the user whose master device
        // decides which control screen opens.
        int dev_handle = bundle.getInt("handle");
        DevInfo devInfo = null;
        Intent i = new Intent();
        i.putExtras(bundle);
        UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(dev_handle);
        if (userInfo != null) {
            devInfo = userInfo.getMasterDeviceInfo();
        }
        // ext_type stays 0 when the user, the master device or its UDP info is absent.
        int extType = 0;
        if (devInfo != null && devInfo.com_udp_info != null) {
            extType = devInfo.com_udp_info.ext_type;
        }
        // 3 opens ChiffoZPowerControl, and 1 or 2 opens ChiffoWallControl. Any other value,
        // including the default 0, starts no activity.
        if (extType == 3) {
            i.setClass(activity, ChiffoZPowerControl.class);
            activity.startActivity(i);
        } else if (extType == 2) {
            i.setClass(activity, ChiffoWallControl.class);
            activity.startActivity(i);
        } else if (extType == 1) {
            i.setClass(activity, ChiffoWallControl.class);
            activity.startActivity(i);
        }
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo master, Bundle bundle) {
        return false;
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity activity, Bundle bundle) {
        // These keys are added before putExtras so that the copy handed to EplugModInfoActivity
        // includes them; the caller's bundle keeps them too.
        bundle.putString("class_name", ChiffoWallControl.class.getName());
        bundle.putString("slave_dev_name", activity.getString(R.string.slave_chiffo));
        Intent i = new Intent(activity, EplugModInfoActivity.class);
        i.putExtras(bundle);
        activity.startActivity(i);
    }

    @Override
    public boolean isSubDevInfoValid(DevInfo info) {
        return info != null;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        return false;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean isOpen) {
        return false;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean on) {
        // Success is reported only when the native call returns 0; any other code gives false.
        return CLib.ClChiffoCtrlOnoff(dev.handle, on) == 0;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        // Returns 0 for on and 1 for off, read from ChiffoWall.is_on. Anything without a
        // ChiffoWall record reports 2.
        if (dev.com_udp_info != null && dev.com_udp_info.device_info instanceof ChiffoWall) {
            if (dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info != null) {
                ChiffoWall wall = (ChiffoWall) dev.com_udp_info.device_info;
                return wall.is_on ? 0 : 1;
            }
            return 2;
        }
        return 2;
    }

    @Override
    public boolean isSupportGroup() {
        return false;
    }

    @Override
    public WuGroup getDevGroup() {
        return null;
    }

    @Override
    public int getDevDescColor(Context context, DevInfo dev) {
        // 0 marks that no color has been chosen yet. Green is picked only for a logged-in, online
        // device whose sub-device info is switched on; every other case falls back to the
        // communication-status color.
        int colorRes = 0;
        if (dev != null && dev.is_login && dev.is_online) {
            ChiffoWall cw = (ChiffoWall) getSubDevInfo(dev);
            if (cw != null) {
                if (cw.is_on) {
                    colorRes = R.color.green;
                }
            }
        }
        if (colorRes == 0) {
            colorRes = getDevCommStatusColor(dev);
        }
        return context.getResources().getColor(colorRes);
    }

    @Override
    public String getDevDescText(Context context, DevInfo device) {
        return super.getDevDescText(context, device);
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context,
                                                            DevInfo dev) {
        SpannableStringBuilder ssb = super.getDevDescTextAndColor(context, dev);
        // Same fallback as CameraDev: the text is built from getDevDescText and all of it is
        // colored with getDevDescColor, so a device that is on shows green.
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

    @Override
    public BitSet getSlideActions(DevInfo dev) {
        BitSet actions = super.getSlideActions(dev);
        // Temperature adjustment is allowed by default. It is withheld only when a ChiffoWall
        // record exists and either of its current temperatures reads "F1".
        boolean isModableTemper = false;
        if (dev.com_udp_info != null && dev.com_udp_info.device_info != null && dev.com_udp_info.device_info instanceof ChiffoWall) {
            ChiffoWall cw = (ChiffoWall) dev.com_udp_info.device_info;
            if (!ChiffoDev.isF1Temper(cw.heater_current_temp, cw.water_current_temp)) {
                isModableTemper = true;
            }
        } else {
            isModableTemper = true;
        }
        // slide action 5: temperature adjustment
        actions.set(5, isModableTemper);
        return actions;
    }
}
