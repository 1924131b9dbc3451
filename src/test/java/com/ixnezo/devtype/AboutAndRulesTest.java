/*
 * Checks the about page, the device-type helper and the Java-side device data, each starting the
 * app through AppTest and reading devices back with CLib.DevLookup. The about tests click through
 * DevListActivity, read the version texts, and count toasts from logo taps and the back key. The
 * type tests ask ShareData's WuJiaTypeHelper for a WuDev by ext type or by DevInfo and check the
 * page it starts, the power state, the description span colour and the slide actions as fields of
 * the DevInfo change. The data tests set fields on TimerInfo, CommUdpInfo, CpScenePanel and
 * ChiffoWall and compare what the getters and the CLib-backed setters return.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.AppTest;
import com.galmevo.airplug.DevListActivity;
import com.galmevo.airplug.R;
import com.galmevo.chiffoWall.ChiffoWallControl;
import com.galmevo.chiffoWall.ChiffoZPowerControl;
import com.galmevo.eplug.EplugModInfoActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TimerInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The about page, the device-type rules behind WuJiaTypeHelper and the device-data
 * rules of the SDK's Java side, against the stand-in SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutAndRulesTest {

	/** Starts the app with the water heater and the ZPower saved; returns their handles. */
	private static int[] startWithWaterAndZPower() {
		int water = AppTest.startWithDevice(AppTest.WATER_SN);
		// The ZPower is added on top of the saved water heater; idle lets it settle before its
		// handle is used.
		int zpower = UserManager.sharedUserManager().addDevice(RuntimeEnvironment.getApplication(), AppTest.ZPOWER_SN,
				AppTest.DEV_PWD, null);
		AppTest.idle();
		// Water heater first, then ZPower.
		return new int[]{water, zpower};
	}

	private static DevListActivity list() {
		DevListActivity list = Robolectric.buildActivity(DevListActivity.class).setup().get();
		AppTest.idle();
		return list;
	}

	private static AppAboutActivity openAbout(Intent i) {
		AppAboutActivity a = Robolectric.buildActivity(AppAboutActivity.class, i).setup().get();
		AppTest.idle();
		return a;
	}

	private static void tapLogo(Activity a, int times) {
		for (int n = 0; n < times; n++)
			a.findViewById(R.id.img_about_logo).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutPageShowsVersionAndFiveLogoTapsCleanTheDnsCache() {
		AppTest.startWithDevice(AppTest.WALL_SN);
		DevListActivity list = list();
		ViewGroup right = list.findViewById(R.id.title_right);
		View about = null;
		// The about entry is found by its text among the title's right-side children; if none
		// matches, about stays null and the click throws.
		for (int i = 0; i < right.getChildCount(); i++) {
			View v = right.getChildAt(i);
			if (v instanceof TextView && list.getString(R.string.sys_settings_about).equals(((TextView) v).getText().toString()))
				about = v;
		}
		about.performClick();
		AppAboutActivity a = openAbout(shadowOf(list).getNextStartedActivity());
		assertEquals("About", a.getTitle().toString());
		assertEquals("Chiffo V1.4.69034(2318)", text(a, R.id.tv_app_name));
		assertEquals("V1.4.69034", text(a, R.id.txt_local_version));
		// The local version line is filled in but kept hidden.
		assertEquals(View.GONE, a.findViewById(R.id.txt_local_version).getVisibility());

		tapLogo(a, 4);
		// Four taps show no toast; the fifth is the one that cleans.
		assertEquals(0, ShadowToast.shownToastCount());
		tapLogo(a, 1);
		assertEquals(a.getString(R.string.dns_cache_clean_success), ShadowToast.getTextOfLatestToast());
		// nothing resolved since: the next clean fails
		tapLogo(a, 5);
		// Five more taps produce one more toast, two in all.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(a.getString(R.string.dns_cache_clean_failed), ShadowToast.getTextOfLatestToast());

		// Back is sent as a key down and up pair, which finishes the about page.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());

		// another edition shows no SDK svn
		Config.getInstance(a).is_wujia = false;
		// With is_wujia off the name line drops its parenthesised part.
		assertEquals("Chiffo V1.4.69034", text(openAbout(new Intent(list, AppAboutActivity.class)), R.id.tv_app_name));
	}

	@Test
	public void extTypeChoosesTheControlPageAndSetupPassesThePageOn() {
		int[] hs = startWithWaterAndZPower();
		int water = hs[0], zpower = hs[1];
		DevListActivity list = list();
		WuJiaTypeHelper types = ShareData.getDevTypeCallback();
		// Each case is a handle and an index into pages; water + 100 is a handle with no device
		// behind it.
		int[][] cases = {{water, 0}, {zpower, 1}, {water + 100, 2}};
		Class<?>[] pages = {ChiffoWallControl.class, ChiffoZPowerControl.class, null};
		for (int[] c : cases) {
			Bundle b = new Bundle();
			b.putInt("handle", c[0]);
			// the type is chosen by ext_type; the page by the device behind the handle
			types.getDevTypeClass(30, 1).gotoControlPage(list, b);
			Intent next = shadowOf(list).getNextStartedActivity();
			if (pages[c[1]] == null) {
				assertNull("no device, no page", next);
			} else {
				assertEquals(pages[c[1]].getName(), next.getComponent().getClassName());
				// The control page gets the same handle it was given.
				assertEquals(c[0], next.getIntExtra("handle", 0));
			}
		}

		Bundle b = new Bundle();
		b.putLong("sn", AppTest.WAITING_SN);
		// The setup path with a serial number goes to EplugModInfoActivity and passes on the
		// serial, the control page's class name and the slave device name.
		types.getDevTypeClass(30, 1).gotoSmartconfigNextPage(list, b);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(EplugModInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(AppTest.WAITING_SN, next.getLongExtra("sn", 0));
		assertEquals(ChiffoWallControl.class.getName(), next.getStringExtra("class_name"));
		assertEquals(list.getString(R.string.slave_chiffo), next.getStringExtra("slave_dev_name"));

		// For ext type 55 (the camera type, see camerasHaveNoPowerAndAGroup) no class name is
		// passed on.
		types.getDevTypeClass(55, 0).gotoSmartconfigNextPage(list, new Bundle());
		next = shadowOf(list).getNextStartedActivity();
		assertEquals(EplugModInfoActivity.class.getName(), next.getComponent().getClassName());
		assertNull(next.getStringExtra("class_name"));
	}

	private static int spanColor(SpannableStringBuilder s) {
		// Requires exactly one colour span, reaching to the end of the text.
		ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(s.length(), s.getSpanEnd(spans[0]));
		return spans[0].getForegroundColor();
	}

	@Test
	public void descriptionPowerAndSlideActionsFollowTheDeviceState() {
		int h = AppTest.startWithDevice(AppTest.WALL_SN);
		DevListActivity ctx = list();
		int green = ctx.getColor(R.color.green), online = ctx.getColor(R.color.main_blue), gray = ctx.getColor(R.color.dialog_text_gray);
		WuDev wall = ShareData.getDevTypeCallback().getDevTypeClass(CLib.DevLookup(h));
		assertSame(ChiffoDev.class, wall.getClass());

		DevInfo dev = CLib.DevLookup(h);
		// Power state 0 goes with the On text; 1 goes with Off, and 2 is what a device with no
		// device_info reports.
		assertEquals(0, wall.getPowerStat(dev));
		SpannableStringBuilder desc = wall.getDevDescTextAndColor(ctx, dev);
		assertEquals("On", desc.toString());
		assertEquals(green, spanColor(desc));
		dev.is_login = false;
		// When not logged in, the colour is gray instead of green.
		assertEquals("not logged in: no green", gray, wall.getDevDescColor(ctx, dev));

		// setPower returns true when the request is sent; the state is then read back through
		// CLib.DevLookup.
		assertTrue(wall.setPower(CLib.DevLookup(h), false));
		dev = CLib.DevLookup(h);
		assertEquals(1, wall.getPowerStat(dev));
		desc = wall.getDevDescTextAndColor(ctx, dev);
		assertEquals("Off", desc.toString());
		assertEquals(online, spanColor(desc));

		assertTrue(wall.setPower(dev, true));
		// After a reboot the device reads as offline, and power requests are refused.
		assertEquals(0, CLib.ClDevReboot(h));
		dev = CLib.DevLookup(h);
		desc = wall.getDevDescTextAndColor(ctx, dev);
		assertEquals("Device offline", desc.toString());
		assertEquals(gray, spanColor(desc));
		assertFalse("offline: refused", wall.setPower(dev, false));

		// slide action 5 (temperature) is off only while a reading shows "F1"
		ChiffoWall w = (ChiffoWall) dev.com_udp_info.device_info;
		assertTrue(wall.getSlideActions(dev).get(5));
		// 151 is a reading shown as "F1" (see getTemperBCDShow below), which turns slide action 5
		// off.
		w.water_current_temp = 151;
		assertFalse(wall.getSlideActions(dev).get(5));
		// Without device_info the slide action is back on and the power state is 2.
		dev.com_udp_info.device_info = null;
		assertTrue(wall.getSlideActions(dev).get(5));
		assertEquals(2, wall.getPowerStat(dev));

		assertEquals("F1", ChiffoDev.getTemperBCDShow(151));
		assertEquals("45", ChiffoDev.getTemperBCDShow(45));
		assertEquals("7", ChiffoDev.getTemperBCDShow(7));
		// Per these cases, 151 shows as "F1", 100 as "A0", and 45 and 7 as plain digits with no
		// leading zero.
		assertEquals("A0", ChiffoDev.getTemperBCDShow(100));
		assertTrue(ChiffoDev.isF1Temper(151, 45));
		// Either reading showing F1 is enough.
		assertTrue(ChiffoDev.isF1Temper(45, 151));
		assertFalse(ChiffoDev.isF1Temper(15, 1));
	}

	@Test
	public void camerasHaveNoPowerAndAGroup() {
		AppTest.startApp();
		DevListActivity ctx = list();
		WuJiaTypeHelper types = ShareData.getDevTypeCallback();
		// Ext type 31/1 has no type class.
		assertNull(types.getDevTypeClass(31, 1));
		DevInfo cam = new DevInfo();
		cam.sub_type = 3;
		// Sub type 3 marks a camera; logged in and online, it is described as Online in blue.
		cam.is_login = cam.is_online = true;
		assertTrue(CameraDev.isCameraDev(cam));
		WuDev dev = types.getDevTypeClass(cam);
		// Looking up by device or by ext type 55/0 returns the same instance.
		assertSame(dev, types.getDevTypeClass(55, 0));
		assertSame(CameraDev.class, dev.getClass());
		assertEquals(2, dev.getPowerStat(cam));
		assertFalse(dev.setPower(cam, true));
		assertTrue(dev.isSupportGroup());
		assertEquals(WuGroup.GROUP_CAMERA, dev.getDevGroup());
		SpannableStringBuilder desc = dev.getDevDescTextAndColor(ctx, cam);
		assertEquals("Online", desc.toString());
		assertEquals(ctx.getColor(R.color.main_blue), spanColor(desc));
		cam.sub_type = 30;
		assertFalse(CameraDev.isCameraDev(cam));
	}

	@Test
	public void nextTimerActionIsTodayTomorrowOrAWeekdayOffWhileOnOnWhileOff() {
		int h = AppTest.startWithDevice(AppTest.WATER_SN);
		DevListActivity ctx = list();
		DevInfo dev = CLib.DevLookup(h);
		TimerInfo t = dev.com_udp_info.timer_info;
		// Both effects are on, so the result depends on the device's on state.
		t.on_effect = t.off_effect = true;
		t.next_off_hour = 7;
		t.next_off_min = 5;
		t.next_on_hour = 18;
		t.next_on_min = 0;
		Calendar in3 = Calendar.getInstance();
		in3.add(Calendar.DAY_OF_MONTH, 3);
		// next_off_day 0 gives the time alone, 1 adds Tomorrow, and 3 adds the short US weekday
		// name of the date three days ahead.
		String[] days = {"07:05", "Tomorrow 07:05", new SimpleDateFormat("EEE", Locale.US).format(in3.getTime()) + " 07:05"};
		for (int d = 0; d < 3; d++) {
			t.next_off_day = d == 2 ? 3 : d;
			assertEquals("on: next off", days[d] + " power off", dev.com_udp_info.getTimerNextAction(ctx, dev));
		}
		((ChiffoWall) dev.com_udp_info.device_info).is_on = false;
		t.next_on_day = 1;
		assertEquals("Tomorrow 18:00 power on", dev.com_udp_info.getTimerNextAction(ctx, dev));
		t.on_effect = false;
		// With on_effect cleared, the text is empty while the device is off.
		assertEquals("", dev.com_udp_info.getTimerNextAction(ctx, dev));
		t.on_effect = true;
		dev.sub_type = 31;
		// Sub type 31 is not handled, so the text is empty.
		assertEquals("unknown type", "", dev.com_udp_info.getTimerNextAction(ctx, dev));
	}

	@Test
	public void elecGettersAndForwardingThroughTheSdk() {
		int h = AppTest.startWithDevice(AppTest.WALL_SN);
		CommUdpInfo info = CLib.DevLookup(h).com_udp_info;
		ElecApi elec = info;
		assertTrue(elec.getElecStatInfo() != null);
		// Index 12 is written in each month array; type 1 reads peak, 2 reads valley and 0 reads
		// normal.
		info.elec_stat_info.month_peak[12] = 7;
		info.elec_stat_info.month_valley[12] = 8;
		info.elec_stat_info.month_normal[12] = 9;
		assertEquals(7, elec.getElecValueByMonth(1, 12));
		assertEquals(8, elec.getElecValueByMonth(2, 12));
		assertEquals(9, elec.getElecValueByMonth(0, 12));
		// Month 13 is out of range and reads 0.
		assertEquals(0, elec.getElecValueByMonth(1, 13));
		info.cur_milli_power = 0;
		info.current_power = 5;
		// With cur_milli_power at 0, current_power is scaled by 1000: 5 gives 5000.
		assertEquals(5000, elec.getCurPower());
		info.cur_milli_power = 1500;
		assertEquals(1500, elec.getCurPower());
		info.is_suppport_elec_stat = false;
		// With statistics unsupported, the stats object is null.
		assertNull(elec.getElecStatInfo());

		// Peak times are minutes after midnight: 480 to 1320 is 08:00 to 22:00.
		assertEquals(0, elec.setPeakTime(h, 8 * 60, 22 * 60));
		assertEquals(0, elec.clearElecInfo(h, 1));
	}

	@Test
	public void scenePanelKeysAndNarrowingWrappers() {
		int[] hs = startWithWaterAndZPower();
		int water = hs[0], zpower = hs[1];
		CpScenePanel p = new CpScenePanel();
		// Key counts 2 and 9 are accepted, while 1, 10 and (byte) 200, which is -56 as a signed
		// byte, are refused.
		byte[] keyNums = {1, 2, 9, 10, (byte) 200};
		boolean[] valid = {false, true, true, false, false};
		for (int i = 0; i < keyNums.length; i++) {
			p.key_num = keyNums[i];
			assertEquals("key_num " + keyNums[i], valid[i], p.isDataValid());
		}
		assertEquals(0, CpScenePanel.setKey(water, CpScenePanel.KEY_NUM_NINE, "Bath"));

		// ints narrow: 65736 reaches the device as 200, mode 257 as 1
		assertEquals(0, ChiffoWall.ChiffoBathWater(water, 65536 + 200));
		// The value is read back from the water heater's device_info.
		assertEquals(200, ((ChiffoWall) CLib.DevLookup(water).com_udp_info.device_info).water_capacity);
		assertEquals(0, ChiffoWall.ChiffoZPowerSetMode(zpower, 257));
		// Mode 257 is read back as 1.
		assertEquals(1, ((ChiffoWall) CLib.DevLookup(zpower).com_udp_info.device_info).zpower_mode);
	}
}
