package com.galmevo.airplug.smartconfig;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.AppTest;
import com.galmevo.airplug.DevListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartconfig.ui.SmartConfigActivity;
import com.galmevo.airplug.smartconfig.way.impl.ISearchResult;
import com.galmevo.airplug.smartconfig.way.search.FoundLanDev;
import com.galmevo.airplug.smartconfig.way.search.LanDevSearch;
import com.galmevo.chiffoWall.ChiffoWallControl;
import com.galmevo.eplug.EplugModInfoActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.view.widget.EditInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static com.galmevo.airplug.AppTest.advance;
import static com.galmevo.airplug.AppTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a device by Wi-Fi setup: the phone on the stand-in's home Wi-Fi, its waiting boiler
 * joining, LanDevSearch's rules for telling the new device apart, and a failed setup.
 * <p>
 * LanDevSearch measures the search with System.currentTimeMillis, which Robolectric ties to the
 * looper clock only in instrumented classes, hence instrumentedPackages. Animations are off (duration
 * scale 0, a phone setting): Robolectric would otherwise run the setup page's endless ring animation
 * ahead of the clock on the first idle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.galmevo.airplug.smartconfig.way.search")
public class WifiSetupTest {
	private static final String SSID = "HomeWiFi", WIFI_PWD = "12345678";
	private Application app;

	@Before
	public void setUp() {
		ValueAnimator.setDurationScale(0f);
		app = AppTest.startApp();
		joinWifi(2437);
	}

	/** Activities of one test must not receive the SDK events of the next. */
	@After
	public void tearDown() {
		ActivityManagement am = ActivityManagement.getInstance();
		for (Activity a; (a = am.currentActivity()) != null; ) {
			am.removeActivity(a);
		}
	}

	private void joinWifi(int freqMhz) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(SSID);
		shadowOf(info).setFrequency(freqMhz);
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		shadowOf(wm).setConnectionInfo(info);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void setText(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	@Test
	public void setupFindsTheWaitingBoilerAndTheNamingPageSavesIt() {
		ActivityController<DevListActivity> listCtl = Robolectric.buildActivity(DevListActivity.class).setup();
		ListView list = (ListView) listCtl.get().findViewById(R.id.dev_list);
		assertEquals(0, list.getAdapter().getCount());
		listCtl.pause().stop();

		SmartConfigActivity sc = Robolectric.buildActivity(SmartConfigActivity.class).setup().get();
		assertEquals(SSID, text(sc, R.id.sc_tv_wifi_ssid));
		setText(sc, R.id.sc_et_wifi_pwd, WIFI_PWD);
		click(sc, R.id.sc_btn_start);
		assertFalse(sc.findViewById(R.id.sc_btn_start).isEnabled());
		assertFalse(sc.findViewById(R.id.sc_et_wifi_pwd).isEnabled());
		assertEquals("240", text(sc, R.id.sc_btn_start));
		advance(1000);
		assertEquals("239", text(sc, R.id.sc_btn_start));

		// the boiler joins 5 s after the start: event 901, the search finds it, "logging in", success
		advance(4000);
		assertEquals(sc.getString(R.string.sys_dev_state_logining), text(sc, R.id.sc_btn_start));
		assertEquals(sc.getString(R.string.finish_config), ShadowToast.getTextOfLatestToast());
		assertTrue(sc.isFinishing());
		Intent next = shadowOf(sc).getNextStartedActivity();
		assertEquals(EplugModInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(AppTest.WAITING_SN, next.getLongExtra("sn", 0));

		EplugModInfoActivity mod = Robolectric.buildActivity(EplugModInfoActivity.class, next).setup().get();
		assertEquals(mod.getString(R.string.slave_chiffo), text(mod, R.id.mod_name));
		setText(mod, R.id.mod_pwd, "654321");
		click(mod, R.id.mod_save);
		assertEquals(mod.getString(R.string.pwd_wrong), ShadowToast.getTextOfLatestToast());
		assertFalse(mod.isFinishing());
		assertNull(shadowOf(mod).getNextStartedActivity());
		setText(mod, R.id.mod_pwd, AppTest.DEV_PWD);
		click(mod, R.id.mod_save);
		Intent control = shadowOf(mod).getNextStartedActivity();
		assertEquals(ChiffoWallControl.class.getName(), control.getComponent().getClassName());
		assertTrue(control.getIntExtra("handle", 0) > 0);
		assertTrue(mod.isFinishing());

		listCtl.restart().start().resume();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		list.measure(0, 0);
		list.layout(0, 0, 720, 1280);
		assertEquals(mod.getString(R.string.slave_chiffo),
				((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
	}

	@Test
	public void startChecksWifiBandAndPassword() {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		SmartConfigActivity sc = Robolectric.buildActivity(SmartConfigActivity.class).setup().get();
		assertEquals("", text(sc, R.id.sc_tv_wifi_ssid));
		click(sc, R.id.sc_btn_start);
		assertEquals(sc.getString(R.string.check_wifi), ShadowToast.getTextOfLatestToast());

		// the phone joins the 5 GHz band: the page follows the Wi-Fi change, start only warns
		joinWifi(5180);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		idle();
		assertEquals(SSID, text(sc, R.id.sc_tv_wifi_ssid));
		setText(sc, R.id.sc_et_wifi_pwd, WIFI_PWD);
		click(sc, R.id.sc_btn_start);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals(sc.getString(R.string.smart_config_mode_remind),
				((TextView) notice.findViewById(R.id.dlg_msg)).getText().toString());
		assertTrue(sc.findViewById(R.id.sc_btn_start).isEnabled());
		notice.findViewById(R.id.dlg_positive).performClick();

		// 2.4 GHz with an empty password: asked first, "Continue" starts the run
		joinWifi(2437);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		idle();
		setText(sc, R.id.sc_et_wifi_pwd, "");
		click(sc, R.id.sc_btn_start);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(SSID, ((TextView) ask.findViewById(R.id.txt_nopwd_tip1)).getText().toString());
		assertTrue(sc.findViewById(R.id.sc_btn_start).isEnabled());
		ask.findViewById(R.id.dlg_positive).performClick();
		assertFalse(ask.isShowing());
		assertFalse(sc.findViewById(R.id.sc_btn_start).isEnabled());
		assertEquals("240", text(sc, R.id.sc_btn_start));
	}

	@Test
	public void wrongWifiPasswordTimesOutInBothWaysAndKeepsTheChoices() {
		SmartConfigActivity sc = Robolectric.buildActivity(SmartConfigActivity.class).setup().get();
		EditInputLayout eil = (EditInputLayout) sc.findViewById(R.id.sc_eil_wifi_pwd_layout);
		assertFalse(eil.isChecked());
		eil.setChecked(true);
		setText(sc, R.id.sc_et_wifi_pwd, "wrong-pwd");
		click(sc, R.id.sc_btn_start);

		// smartlink: 160 s counted down from 240, 15 s more waiting, then the AP way counts from 80
		advance(160_000);
		assertEquals("80", text(sc, R.id.sc_btn_start));
		advance(15_000 + 1000);
		assertEquals("79", text(sc, R.id.sc_btn_start));
		assertFalse(sc.findViewById(R.id.sc_btn_start).isEnabled());
		// AP: 80 s + 20 s waiting, then the failure
		advance(98_000);
		assertFalse(sc.findViewById(R.id.sc_btn_start).isEnabled());
		advance(1000);
		assertEquals(sc.getString(R.string.config_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(sc.getString(R.string.config_begin), text(sc, R.id.sc_btn_start));
		assertTrue(sc.findViewById(R.id.sc_btn_start).isEnabled());
		assertTrue(sc.findViewById(R.id.sc_et_wifi_pwd).isEnabled());
		assertTrue(sc.findViewById(R.id.sc_tv_wifi_ssid).isFocusableInTouchMode());
		assertTrue(sc.findViewById(R.id.sc_lil_cb_rem_pwd).isEnabled());
		assertTrue(SmartConfigDataBundle.getInstance().getFoundDevs().isEmpty());

		// the next visit restores this Wi-Fi's password and the hidden state
		SmartConfigActivity again = Robolectric.buildActivity(SmartConfigActivity.class).setup().get();
		assertEquals("wrong-pwd", text(again, R.id.sc_et_wifi_pwd));
		assertTrue(((EditInputLayout) again.findViewById(R.id.sc_eil_wifi_pwd_layout)).isChecked());
	}

	/** A search whose finds are collected. */
	private static LanDevSearch search(final List<Long> found) {
		LanDevSearch s = new LanDevSearch();
		s.setResultCallBack(new ISearchResult() {
			@Override
			public void resultCallBack(FoundLanDev dev) {
				found.add(dev.getSn());
			}
		});
		s.startSearch();
		return s;
	}

	private static byte[] ssid() {
		return SSID.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void searchTakesASuccessTimeAheadOfItsClockOnlyAtThePollAfterTheEvent() {
		CLib.ClSmartConfigStart(ssid(), WIFI_PWD);
		advance(4000);
		List<Long> found = new ArrayList<Long>();
		LanDevSearch s = search(found);
		// joined 5 s into the setup, but only 1 s into the search: not taken on the event
		advance(1000);
		s.eventCallBack(901, 0, 0);
		assertTrue(found.isEmpty());
		// the event restarted the 10 s poll interval
		advance(9000);
		assertTrue(found.isEmpty());
		advance(1000);
		assertEquals(AppTest.WAITING_SN, (long) found.get(0));
		s.eventCallBack(901, 0, 0);
		advance(10_000);
		assertEquals(1, found.size());
		s.stopSearch();
	}

	@Test
	public void successTimeZeroCountsOnlyOnAnEventForADeviceAbsentFromTheLastSnapshot() {
		List<Long> onEvent = new ArrayList<Long>(), afterPoll = new ArrayList<Long>();
		LanDevSearch first = search(onEvent), second = search(afterPoll);
		CLib.ClSmartConfigStart(ssid(), WIFI_PWD);
		advance(5000);
		// a new setup run clears the joined boiler's success time
		CLib.ClSmartConfigStart(ssid(), "other");
		first.eventCallBack(901, 0, 0);
		assertEquals(1, onEvent.size());
		assertEquals(AppTest.WAITING_SN, (long) onEvent.get(0));
		// the periodic poll skips a zero success time and makes the boiler part of the snapshot
		advance(5000);
		second.eventCallBack(901, 0, 0);
		assertTrue(afterPoll.isEmpty());
		first.stopSearch();
		second.stopSearch();
		first.eventCallBack(901, 0, 0);
		assertEquals(1, onEvent.size());
	}
}
