/*
 * A ChiffoDev variant that swaps only the scan description for the water string. The icon, group
 * title and upgrade tip it overrides return the same ids as ChiffoDev, and getDevDescText still
 * defers upward, so control-page routing, power and slide actions are all inherited.
 */
package com.ixnezo.devtype;

import android.content.Context;

import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class ChiffoWaterDev extends ChiffoDev {
    public ChiffoWaterDev(int[] dev_guid, ArrayList<String> sparate_ssid) {
        super(dev_guid, sparate_ssid);
    }

    public ChiffoWaterDev(int[] dev_guid, int[][] cmds, ArrayList<String> separate_ssid) {
        super(dev_guid, cmds, separate_ssid);
    }

    @Override
    public int getScanDevDescRid() {
        return R.string.chiffo_desp_water;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.dev_chiffo;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_chiffo;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public String getDevDescText(Context context, DevInfo device) {
        return super.getDevDescText(context, device);
    }
}
