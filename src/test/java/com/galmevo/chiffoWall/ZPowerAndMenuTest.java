/*
 * Covers the ZPower control page, the more menu of both control pages and the bind-phone tab page,
 * asserting both the device struct read by state and the views and toasts the pages show. Pages
 * are built with build, which idles after setup, and taps go through dispatchTouchEvent so the
 * pages' touch listeners see them. The ZPower dial is laid out at 1080 x 1920 and drawn once, so
 * its private button rectangles and outer radius, read by reflection, can place taps on its
 * buttons or ring. Menu entries are read from the latest AlertDialog's list and chosen by index.
 * Confirm dialogs are answered through their own title, message and OK views.
 */
package com.galmevo.chiffoWall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.AppTest;
import com.galmevo.airplug.BindPhoneTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SystemSettingsActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.view.ZPowerSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ZPower control, the device menu of both control pages and the bind-phone tabs, through the real
 * activities and the stand-in SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class ZPowerAndMenuTest {

	/**
	 * setup brings the activity to resumed. The idle then lets work posted during startup run
	 * before the test reads views.
	 */
	private static <T extends Activity> ActivityController<T> build(Class<T> cls, Intent i) {
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		AppTest.idle();
		return c;
	}

	/**
	 * Opens cls with only a handle extra, the extra these pages read to find their device.
	 */
	private static <T extends Activity> T open(Class<T> cls, int handle) {
		return build(cls, new Intent().putExtra("handle", handle)).get();
	}

	/**
	 * The device struct behind the handle, so asserts see what reached the device.
	 */
	private static ChiffoWall state(int handle) {
		return (ChiffoWall) CLib.DevLookup(handle).com_udp_info.device_info;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A press and release at (x, y), as the ZPower page and its dial take taps. */
	private static void tap(View v, float x, float y) {
		// One timestamp serves both events. Each event is recycled after dispatch, because
		// MotionEvent.obtain draws from a pool.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		AppTest.idle();
	}

	private static void tap(Activity a, int id) {
		// (1, 1) lies inside any view, so the tap lands on the view with that id itself.
		tap(a.findViewById(id), 1, 1);
	}

	/** Lays the page out and draws the dial, which places its buttons while drawing. */
	private static ZPowerSeekBar dial(Activity a) {
		View root = a.getWindow().getDecorView();
		// A fixed 1080 x 1920 window gives the dial a size. Its rectangles and radius are read
		// only after the draw below.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		ZPowerSeekBar s = (ZPowerSeekBar) a.findViewById(R.id.chiffo_zpower_seekbar);
		s.draw(new Canvas(Bitmap.createBitmap(s.getWidth(), s.getHeight(), Bitmap.Config.ARGB_8888)));
		return s;
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks at the runtime class only, so the field must be declared there
		// and not in a superclass.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Taps a button of the dial: mMinusRect, mPlusRect, mImg1Rect (pre-heat), mImg2Rect (electric). */
	private static void tapButton(ZPowerSeekBar s, String rect) throws Exception {
		Rect r = (Rect) field(s, rect);
		// Taps the rectangle's centre in the dial's own coordinates, since the event goes straight
		// to the dial.
		tap(s, r.centerX(), r.centerY());
	}

	/** Taps the ring at a canvas angle (0 = 3 o'clock, clockwise; the ring runs 160 to 380). */
	private static void tapRing(ZPowerSeekBar s, double deg) throws Exception {
		// Takes the ring as centred in the view. Cos and sin of the canvas angle put the tap on
		// the outer edge: 270 degrees is straight up, the midpoint of 160..380.
		float r = (Float) field(s, "outerRadius");
		tap(s, (float) (s.getWidth() / 2 + r * Math.cos(Math.toRadians(deg))),
				(float) (s.getHeight() / 2 + r * Math.sin(Math.toRadians(deg))));
	}

	/** Opens the "more" menu and returns its entries. */
	private static List<String> menu(Activity a) {
		a.findViewById(R.id.title_more).performClick();
		AppTest.idle();
		// The menu is an AlertDialog list. Entries are read from its adapter as strings so they
		// can be compared with string resources.
		ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			items.add(String.valueOf(lv.getAdapter().getItem(i)));
		}
		return items;
	}

	private static void choose(Activity a, int entry) {
		List<String> items = menu(a);
		assertTrue(items.toString(), items.contains(a.getString(entry)));
		// Clicks the entry by its position in the shown list, so the same call works for menus
		// with different entries.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(items.indexOf(a.getString(entry)));
		AppTest.idle();
	}

	/** Presses OK on the latest dialog; returns its title and message. */
	private static String confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Asserts the dialog is up before pressing OK, so a missing confirm fails here and not on
		// a later assert.
		assertTrue(d.isShowing());
		String shown = ((TextView) d.findViewById(R.id.dlg_title)).getText() + " / "
				+ ((TextView) d.findViewById(R.id.dlg_msg)).getText();
		d.findViewById(R.id.dlg_positive).performClick();
		AppTest.idle();
		return shown;
	}

	/** Taps a strip of the schedule-mode StripDialog. */
	private static void tapStrip(String text) {
		// The dialog content's first child holds the strips as direct children, and only those are
		// searched.
		ViewGroup strips = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
				.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < strips.getChildCount(); i++) {
			View v = strips.getChildAt(i);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				v.performClick();
				AppTest.idle();
				// Choosing a strip must also close the dialog.
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
				return;
			}
		}
		throw new AssertionError("no strip " + text);
	}

	/**
	 * ZPower sample: initial views, off and on per tab, the electric and pre-heat toggles, the
	 * clock, the schedule modes and power.
	 */
	@Test
	public void zpowerPageShowsAndDrivesTheDevice() {
		int h = AppTest.startWithDevice(AppTest.ZPOWER_SN);
		ChiffoZPowerControl a = open(ChiffoZPowerControl.class, h);
		assertEquals("ZPower", a.getTitle().toString());
		assertEquals(a.getString(R.string.chiffo_zpower_water_off), text(a, R.id.chiffo_zpower_off));
		assertEquals("45", text(a, R.id.chiffo_zpower_centi));
		assertEquals("1.5 bar", text(a, R.id.txt_zpower_top_left));
		assertEquals("12:00", text(a, R.id.chiffo_zpower_time_text));
		assertEquals(R.drawable.img_chiffo_wifi_stat_4,
				shadowOf(((ImageView) a.findViewById(R.id.img_zpower_wifi)).getDrawable()).getCreatedFromResId());
		assertTrue(((AnimationDrawable) ((ImageView) a.findViewById(R.id.chiffo_zpower_img_2)).getDrawable()).isRunning());
		assertEquals(a.getString(R.string.chiffo_zpower_mode_all), text(a, R.id.txt_zpower_top_right));

		// the off/on buttons act on the shown tab and keep the other mode's flag
		tap(a, R.id.chiffo_zpower_off);
		assertFalse(state(h).is_water_mode_on);
		assertTrue(state(h).is_heater_mode_on);
		assertEquals(a.getString(R.string.chiffo_zpower_water_status), text(a, R.id.chiffo_zpower_centi));
		assertEquals(View.VISIBLE, a.findViewById(R.id.chiffo_zpower_err).getVisibility()); // idle water sensor: F1
		tap(a, R.id.chiffo_zpower_mode_heater);
		assertEquals(a.getString(R.string.chiffo_zpower_heater_on), text(a, R.id.chiffo_zpower_on));
		tap(a, R.id.chiffo_zpower_off);
		assertFalse(state(h).is_heater_mode_on);
		// On turns heating back on while water stays off.
		tap(a, R.id.chiffo_zpower_on);
		assertTrue(state(h).is_heater_mode_on);
		assertFalse(state(h).is_water_mode_on);
		assertEquals("50", text(a, R.id.chiffo_zpower_centi)); // the heating's own temperature

		// Each layout tap switches its function, confirms with a toast and changes its status
		// text.
		tap(a, R.id.chiffo_zpower_elec_water_layout);
		assertEquals(a.getString(R.string.chiffo_zpower_save_elec_open), ShadowToast.getTextOfLatestToast());
		assertEquals(a.getString(R.string.chiffo_zpower_working), text(a, R.id.chiffo_zpower_elec_water_text));
		tap(a, R.id.chiffo_zpower_pre_heater_layout);
		assertEquals(a.getString(R.string.chiffo_zpower_save_pre_open), ShadowToast.getTextOfLatestToast());
		assertEquals(a.getString(R.string.chiffo_zpower_stop_work), text(a, R.id.chiffo_zpower_pre_heater_text));

		// Sets the device clock to the phone's time. The label then shows it as two-digit hours
		// and minutes.
		tap(a, R.id.chiffo_zpower_time_refresh);
		assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), state(h).hour);
		assertEquals(String.format("%02d:%02d", state(h).hour, state(h).min), text(a, R.id.chiffo_zpower_time_text));

		// schedule mode: custom goes on to the ZPower week choose, all day just sends 0
		tap(a, R.id.rel_top_zpower_right);
		tapStrip(a.getString(R.string.chiffo_zpower_mode_custom));
		// Custom is zpower_mode 1 and also starts the ZPower week page with weekType 1. All day is
		// 0.
		assertEquals(1, state(h).zpower_mode);
		Intent week = shadowOf(a).getNextStartedActivity();
		assertEquals(ChiffoWeekChoose.class.getName(), week.getComponent().getClassName());
		assertEquals(1, week.getIntExtra("weekType", 0));
		assertEquals(h, week.getIntExtra("handle", 0));
		assertEquals(a.getString(R.string.chiffo_zpower_mode_custom), text(a, R.id.txt_zpower_top_right));
		tap(a, R.id.rel_top_zpower_right);
		tapStrip(a.getString(R.string.chiffo_zpower_mode_all));
		assertEquals(0, state(h).zpower_mode);

		tap(a, R.id.chiffo_zpower_power);
		assertFalse(state(h).is_on);
		// With the device off, the centre label shows the power-down text.
		assertEquals(a.getString(R.string.v3_board_power_down), text(a, R.id.chiffo_zpower_centi));
	}

	@Test
	public void waterDialJumpsBetween48And55AndHoldsEventsFor5s() throws Exception {
		int h = AppTest.startWithDevice(AppTest.ZPOWER_SN);
		ChiffoZPowerControl a = open(ChiffoZPowerControl.class, h);
		ZPowerSeekBar s = dial(a);
		tapRing(s, 15); // the top end, 49, is sent as 55
		assertEquals(55, state(h).water_setting_temp);
		// Minus from 55 skips 49..54 down to 48, and plus from 48 skips back up to 55.
		tapButton(s, "mMinusRect");
		assertEquals(48, state(h).water_setting_temp);
		tapButton(s, "mPlusRect");
		assertEquals(55, state(h).water_setting_temp);
		tapRing(s, 270); // the middle of 38..49
		// At the ring's midpoint, (38 + 49) / 2 = 43.5, sent as 44.
		assertEquals(44, state(h).water_setting_temp);

		// a change from elsewhere shows only 5 s after the last adjustment
		CLib.ClChiffoCtrlOnoff(h, false);
		AppTest.idle();
		assertEquals("45", text(a, R.id.chiffo_zpower_centi));
		AppTest.advance(5000);
		assertEquals(a.getString(R.string.v3_board_power_down), text(a, R.id.chiffo_zpower_centi));
	}

	@Test
	public void heatingDialTakesTheRadiatorRangeAndDialButtonsSwitch() throws Exception {
		int h = AppTest.startWithDevice(AppTest.ZPOWER_SN);
		ChiffoZPowerControl a = open(ChiffoZPowerControl.class, h);
		ZPowerSeekBar s = dial(a);
		tapButton(s, "mImg1Rect");
		// Pre-heat uses 2 for on and 0 for off. The electric button sets ele_heat_stat to 2.
		assertEquals(2, state(h).is_pre_heater_mode_on);
		tapButton(s, "mImg2Rect");
		assertEquals(2, state(h).ele_heat_stat);
		tapButton(s, "mImg1Rect");
		assertEquals(0, state(h).is_pre_heater_mode_on);

		// Keeps the water tab's pre-heat rectangle to tap the same spot on the heating tab, after
		// the dial has been redrawn for that tab.
		Rect pre = (Rect) field(s, "mImg1Rect");
		tap(a, R.id.chiffo_zpower_mode_heater);
		s = dial(a);
		tap(s, pre.centerX(), pre.centerY()); // the heating tab has no pre-heat button there
		assertEquals(0, state(h).is_pre_heater_mode_on);
		tapRing(s, 270); // the middle of the radiator's 30..80 (floor would give 43)
		// (30 + 80) / 2 = 55 at the ring's midpoint.
		assertEquals(55, state(h).heater_setting_temp);
	}

	@Test
	public void wallMenuSettingsRenameRebootAbout() {
		int h = AppTest.startWithDevice(AppTest.WALL_SN);
		ActivityController<ChiffoWallControl> c = build(ChiffoWallControl.class, new Intent().putExtra("handle", h));
		ChiffoWallControl a = c.get();
		// The wall boiler's menu in order. The dialog is dismissed so that choose opens a fresh
		// one.
		assertEquals("[System settings, Reboot device, About]", menu(a).toString());
		ShadowDialog.getLatestDialog().dismiss();

		choose(a, R.string.system_settings);
		Intent i = shadowOf(a).getNextStartedActivity();
		// set_type 9 is what this menu sends to the settings page, which is then built from that
		// intent.
		assertEquals(9, i.getIntExtra("set_type", 0));
		ActivityController<SystemSettingsActivity> sc = build(SystemSettingsActivity.class, i);
		SystemSettingsActivity st = sc.get();
		assertEquals("SN: 100000000001", text(st, R.id.settings_sn));
		TextView name = (TextView) st.findViewById(R.id.settings_name);
		assertEquals("Wall boiler", name.getText().toString());
		// A blank name is refused with a toast and the nickname stays. A real name is then stored
		// on the device entry.
		name.setText(" ");
		st.findViewById(R.id.settings_rename).performClick();
		assertEquals(st.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
		assertEquals("Wall boiler", CLib.DevLookup(h).nickname);
		name.setText("Kitchen");
		st.findViewById(R.id.settings_rename).performClick();
		assertEquals("Kitchen", CLib.DevLookup(h).nickname);
		st.findViewById(R.id.settings_bind).performClick();
		Intent bind = shadowOf(st).getNextStartedActivity();
		assertEquals(BindPhoneTabActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals(h, bind.getIntExtra("handle", 0));
		sc.pause().stop().destroy();
		// Pause and resume make the control page take its title from the renamed device.
		c.pause().resume();
		AppTest.idle();
		assertEquals("Kitchen", a.getTitle().toString());

		choose(a, R.string.dev_reroot);
		// Confirming the reboot takes the device offline at once. A second reboot while offline
		// only toasts, and the device is back within 3 s.
		assertEquals("Reboot device / Reboot the device 100000000001?", confirm());
		assertFalse(CLib.DevLookup(h).is_online);
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_dev_offline).getVisibility());
		choose(a, R.string.dev_reroot);
		assertEquals(a.getString(R.string.sys_dev_offline), ShadowToast.getTextOfLatestToast());
		AppTest.advance(3000);
		assertTrue(CLib.DevLookup(h).is_online);
		assertEquals(View.GONE, a.findViewById(R.id.view_dev_offline).getVisibility());

		choose(a, R.string.sys_settings_about);
		Intent about = shadowOf(a).getNextStartedActivity();
		assertEquals(AppAboutActivity.class.getName(), about.getComponent().getClassName());
		assertEquals(h, about.getIntExtra("handle", 0));

		// "About" is for the wall boiler only
		int w = UserManager.sharedUserManager().addDevice(RuntimeEnvironment.getApplication(), AppTest.WATER_SN,
				AppTest.DEV_PWD, null);
		AppTest.idle();
		assertEquals("[System settings, Reboot device]", menu(open(ChiffoWallControl.class, w)).toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void zpowerMenuResetsAndOffersUpgradeOncePerDevice() throws Exception {
		// a fresh app run: no upgrade offered yet
		((Set<Long>) field(DevUpgradeRunCheck.getInstance(), "checked")).clear();
		int h = AppTest.startWithDevice(AppTest.ZPOWER_SN);
		ChiffoZPowerControl a = open(ChiffoZPowerControl.class, h);
		assertEquals("[Reset device, Device settings, Reboot device, Upgrade]", menu(a).toString());
		ShadowDialog.getLatestDialog().dismiss();
		// Opening the menu a second time still lists four entries, so just showing Upgrade does
		// not use up the offer.
		assertEquals(4, menu(a).size());
		ShadowDialog.getLatestDialog().dismiss();

		// Heating is switched off and electric heating toggled first, so the reset can be seen
		// undoing them: heating back on, ele_heat_stat 0 and heating 50.
		tap(a, R.id.chiffo_zpower_mode_heater);
		tap(a, R.id.chiffo_zpower_off);
		tap(a, R.id.chiffo_zpower_elec_water_layout);
		choose(a, R.string.chiffo_zpower_reset);
		assertEquals("Reset device / Reset the device 100000000003 to its factory settings?", confirm());
		ChiffoWall w = state(h);
		assertTrue(w.is_heater_mode_on);
		assertEquals(0, w.ele_heat_stat);
		assertEquals(50, w.heater_setting_temp);

		// Choosing Upgrade clears can_upgrade and finishes the page. A new page for the same
		// device then lists three entries, without Upgrade.
		choose(a, R.string.more_menu_upgrade);
		assertFalse(CLib.DevLookup(h).upInfo.can_upgrade);
		assertTrue(a.isFinishing());
		assertEquals(3, menu(open(ChiffoZPowerControl.class, h)).size());

		// a page whose handle finds no device gets the offline toast for a reset
		choose(open(ChiffoZPowerControl.class, 0), R.string.chiffo_zpower_reset);
		assertEquals(a.getString(R.string.sys_dev_offline), ShadowToast.getTextOfLatestToast());
	}

	/** The indicator's title colour ("main" or "grey"), "_" when underlined. */
	private static String tab(TabHost th, String tag) {
		// Finds the tab spec by its tag and takes the indicator view built for it.
		View v = shadowOf(shadowOf(th).getSpecByTag(tag)).getIndicatorAsView();
		TextView t = (TextView) v.findViewById(R.id.TextView_tabwidget_title);
		int color = t.getCurrentTextColor();
		// Any colour other than the two resources reads "?", so an unexpected colour fails the
		// comparison.
		return (color == t.getResources().getColor(R.color.main_color) ? "main"
				: color == t.getResources().getColor(R.color.background) ? "grey" : "?")
				+ (v.findViewById(R.id.ImageView_tabwidget_line).getVisibility() == View.VISIBLE ? "_" : "");
	}

	private static String tabs(Activity a) {
		TabHost th = (TabHost) a.findViewById(android.R.id.tabhost);
		// The current tag, then the states of the three tabs in order: settings, requests, bound
		// phones.
		return th.getCurrentTabTag() + ": " + tab(th, a.getString(R.string.bind_set)) + " "
				+ tab(th, a.getString(R.string.bind_phone_apply)) + " " + tab(th, a.getString(R.string.bind_list));
	}

	@Test
	public void bindPhoneTabsUnderlineTheSelectedOne() {
		int h = AppTest.startWithDevice(AppTest.WALL_SN);
		BindPhoneTabActivity b = open(BindPhoneTabActivity.class, h);
		// The settings tab opens selected. Moving to tab 2 must move the colour and the underline
		// with it.
		assertEquals("Settings: main_ grey grey", tabs(b));
		((TabHost) b.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		assertEquals("Bound phones: grey grey main_", tabs(b));
		// view_apply true opens the page on the requests tab instead.
		b = build(BindPhoneTabActivity.class, new Intent().putExtra("handle", h).putExtra("view_apply", true)).get();
		assertEquals("Requests: grey main_ grey", tabs(b));
	}
}
