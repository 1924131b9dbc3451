/*
 * Exercises the wall boiler and water heater control page through real touches, then checks both
 * the device fields read back by dev and the text the page shows afterwards. Each test gets a
 * device handle from AppTest or login and opens ChiffoWallControl with open. open lays the window
 * out at a fixed size and records the controller in pages, so closePages tears each page down
 * after the test. Dial input is simulated by drawing a CircularSeekBar once, reading its private
 * geometry through reflection and placing an ACTION_UP there. The last test drives CommCmdHandler
 * on its own to pin down its send and refresh timing.
 */
package com.galmevo.chiffoWall;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.AppTest;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.common.TimerListActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.common.UserManager;
import com.ixnezo.view.CircularSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Wall boiler (ext_type 1) and water heater (ext_type 2) control pages driven by touch against the
 * stand-in SDK: what reaches the simulated device and what the page then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class WallControlTest {
	/** Sample 5 of clib_sim.properties: radiators, heating on at 70, fault "E1", heating sensor F1 when idle. */
	private static final long RADIATOR_SN = 100000000005L;
	/**
	 * Every page opened by open, in order. closePages destroys them so that no page is left
	 * listening for device events in a later test.
	 */
	private final List<ActivityController<ChiffoWallControl>> pages = new ArrayList<>();

	@After
	public void closePages() {
		for (ActivityController<ChiffoWallControl> c : pages) {
			c.pause().stop().destroy();
		}
	}

	/** Opens the control page of handle, laid out on a 720 x 1280 screen (the dials need a size). */
	private ActivityController<ChiffoWallControl> open(int handle) {
		// ACTION_MAIN with just the handle, the only extra these tests give the control page.
		Intent i = new Intent(Intent.ACTION_MAIN).putExtra("handle", handle);
		ActivityController<ChiffoWallControl> c = Robolectric.buildActivity(ChiffoWallControl.class, i).setup();
		pages.add(c);
		AppTest.advance(100); // the water heater's fragment refreshes 50 ms after it is put in
		View root = c.get().getWindow().getDecorView();
		// EXACTLY specs force the 720 x 1280 size whatever the views ask for. Without measure and
		// layout the dials would have zero size, and Bitmap.createBitmap in dial rejects a zero
		// width or height.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		return c;
	}

	private static int login(long sn) {
		// Adds the device with AppTest.DEV_PWD. Idling lets the queued work of the add run before
		// the handle is used.
		int h = UserManager.sharedUserManager().addDevice(RuntimeEnvironment.getApplication(), sn, AppTest.DEV_PWD, null);
		AppTest.idle();
		return h;
	}

	private static ChiffoWall dev(int handle) {
		// Reads the device struct behind the handle, so tests check what the device received and
		// not the page's views.
		return (ChiffoWall) CLib.DevLookup(handle).com_udp_info.device_info;
	}

	/** A finger down and up on v, as the page's touch listener takes a tap. */
	private static void touch(View v) {
		// Both events carry time 0 and point (1, 1), which lies inside any view, so only the tap
		// itself matters.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		AppTest.idle();
	}

	/** The view of the pager page the screen holds (the attached fragment of that class). */
	private static View page(ChiffoWallControl a, Class<?> cls) {
		// The pager can hold fragments for more than one page. Only a fragment of the requested
		// class that has a created view counts, and the first such fragment is returned.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f) && f.getView() != null) {
				return f.getView();
			}
		}
		throw new AssertionError("no page " + cls.getSimpleName());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Reads a private float of CircularSeekBar by name through reflection. dial calls it only
	 * after drawing the bar.
	 */
	private static float field(CircularSeekBar bar, String name) throws Exception {
		Field f = CircularSeekBar.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getFloat(bar);
	}

	/**
	 * Lifts a finger from the dial: on "-" or "+" (button -1 / 1), else (0) on the ring's right
	 * end, 200 of its 220 degrees: 62 of 35..65, 57 of 25..60, 75 of 30..80.
	 */
	private static void dial(View page, int id, int button) throws Exception {
		CircularSeekBar bar = (CircularSeekBar) page.findViewById(id);
		// One draw on a throwaway bitmap of the bar's size sets the geometry fields read below.
		bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
		// cx + outerRadius, cy is the ring's rightmost point, at 3 o'clock.
		float x = field(bar, "cx") + field(bar, "outerRadius"), y = field(bar, "cy");
		if (button != 0) {
			// The minus and plus buttons sit at the ring's left start and right end, whose
			// coordinates the bar also stores.
			x = field(bar, button < 0 ? "startLeftX" : "endRightX");
			y = field(bar, button < 0 ? "startLeftY" : "endRightY");
		}
		// Only ACTION_UP is sent, because the bar takes the lift point as the chosen position.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		AppTest.idle();
	}

	/**
	 * Wall boiler sample: the hot water page comes first; the floor heating tab switches the
	 * device to heating; then the dial, the week page, a return to hot water and the power button.
	 */
	@Test
	public void wallBoilerPowerPagesDialAndTimerReachTheDevice() throws Exception {
		int h = AppTest.startWithDevice(AppTest.WALL_SN);
		ChiffoWallControl a = open(h).get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.middle_pager);
		assertEquals("Wall boiler", a.getTitle().toString());
		assertEquals("1.5 bar", text(a.getWindow().getDecorView(), R.id.txt_top_left));
		assertEquals(0, pager.getCurrentItem());
		assertEquals("50", text(page(a, fragmentCenterWaterControl.class), R.id.txt_cir_centi));
		assertEquals(View.GONE, a.findViewById(R.id.img_top_right).getVisibility());

		// Tapping floor heating turns heating on and moves the pager to page 1, where the week
		// icon appears.
		touch(a.findViewById(R.id.txtv_floorheat));
		assertTrue(dev(h).is_heater_mode_on);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_top_right).getVisibility());
		dial(page(a, fragmentCenterFloorControl.class), R.id.cir_seekbar, 0);
		// 57 of the floor range 25..60 reaches the device and then the page label.
		assertEquals(57, dev(h).heater_setting_temp);
		assertEquals("57", text(page(a, fragmentCenterFloorControl.class), R.id.txt_cir_centi));
		touch(a.findViewById(R.id.img_top_right));
		Intent week = shadowOf(a).getNextStartedActivity();
		assertEquals(ChiffoWeekChoose.class.getName(), week.getComponent().getClassName());
		// mode_type 2 marks floor heating for the week page. The radiator test expects 3.
		assertEquals(2, week.getIntExtra("mode_type", 0));
		assertEquals(h, week.getIntExtra("handle", 0));

		// Selecting page 0 in code also turns heating off on the device, as the next assert shows.
		pager.setCurrentItem(0); // a swipe back to hot water
		AppTest.idle();
		assertFalse(dev(h).is_heater_mode_on);
		// Back on the water page, the right end gives 62 of 35..65.
		dial(page(a, fragmentCenterWaterControl.class), R.id.cir_seekbar, 0);
		assertEquals(62, dev(h).water_setting_temp);

		touch(a.findViewById(R.id.imgbtn_power));
		assertFalse(dev(h).is_on);
		// With the device off, the dial label shows the standby string instead of a temperature.
		assertEquals(a.getString(R.string.sport_standby), text(page(a, fragmentCenterWaterControl.class), R.id.txt_cir_centi));
		touch(a.findViewById(R.id.imgbtn_power));
		assertTrue(dev(h).is_on);
	}

	/**
	 * Water heater sample: no pager; a scene dialog, a bath volume dialog, a loop dialog, the
	 * clock row and the timer list.
	 */
	@Test
	public void waterHeaterScenesLoopBathWaterAndTimersReachTheDevice() {
		int h = AppTest.startWithDevice(AppTest.WATER_SN);
		ChiffoWallControl a = open(h).get();
		View bath = a.findViewById(R.id.chiffo_water_bath_fast_setting);
		assertEquals("Water heater", a.getTitle().toString());
		assertEquals("Auto", text(a.findViewById(R.id.rel_middle), R.id.chiffo_water_mode));
		assertEquals("42", text(a.findViewById(R.id.rel_middle), R.id.chiffo_water_cir_centi));
		// The bath volume row stays hidden until the bathtub scene is chosen.
		assertEquals(View.INVISIBLE, bath.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rel_top_left1).getVisibility());
		assertNull("the pager and its page dot belong to the wall boiler", a.findViewById(R.id.cur_dot));
		ImageView wifi = (ImageView) a.findViewById(R.id.img_top_left2);
		// getCreatedFromResId shows which drawable resource the wifi icon was built from.
		assertEquals(R.drawable.img_chiffo_wifi_stat_3, shadowOf(wifi.getDrawable()).getCreatedFromResId());
		// The top right text must end in an HH:MM time and the power state. The regex accepts any
		// time and either state.
		assertTrue(text(a.getWindow().getDecorView(), R.id.txt_top_right).matches(".*\\d\\d:\\d\\d power o(n|ff)"));
		ImageView fan = (ImageView) a.findViewById(R.id.chiffo_water_img_1);
		assertTrue("heating water runs the fan", fan.getDrawable() instanceof AnimationDrawable);
		// the clock row shows the device's clock; its button sets it to the phone's
		assertEquals(View.VISIBLE, a.findViewById(R.id.chiffo_water_time_layout).getVisibility());
		assertEquals("12:00", text(a.getWindow().getDecorView(), R.id.chiffo_water_time_text));
		touch(a.findViewById(R.id.chiffo_water_time_refresh));
		Calendar now = Calendar.getInstance();
		// Compares minutes of the day with a delta of 1, so a minute turning over between the tap
		// and the check still passes.
		assertEquals(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE), dev(h).hour * 60 + dev(h).min, 1);

		touch(a.findViewById(R.id.txtv_floorheat));
		// On this page floor heat opens the scene dialog, and its bathtub entry sets scene 2.
		ShadowDialog.getLatestDialog().findViewById(R.id.chiffo_water_mode_yugang).performClick();
		AppTest.idle();
		assertEquals(2, dev(h).scene);
		assertEquals("Bathtub", text(a.findViewById(R.id.rel_middle), R.id.chiffo_water_mode));
		assertEquals(View.VISIBLE, bath.getVisibility());
		assertEquals("Bath water 200 L", ((TextView) bath).getText().toString());

		bath.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.chiffo_water_bath_water)).setText("2x");
		d.findViewById(R.id.chiffo_water_bath_ok).performClick();
		AppTest.idle();
		assertEquals(200, dev(h).water_capacity);
		bath.performClick();
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.chiffo_water_bath_water)).setText("25");
		d.findViewById(R.id.chiffo_water_bath_ok).performClick();
		AppTest.idle();
		assertEquals(250, dev(h).water_capacity);
		assertEquals("Bath water 250 L", ((TextView) bath).getText().toString());

		// the loop dialog: tapping the current type (single) again turns the loop off
		touch(a.findViewById(R.id.txtv_hotwater));
		ShadowDialog.getLatestDialog().findViewById(R.id.chiffo_water_loop_sigle).performClick();
		AppTest.idle();
		assertEquals(0, dev(h).loop_type);
		assertEquals("Loop off", text(a.getWindow().getDecorView(), R.id.txtv_hotwater));

		// While the device is on, the top right icon starts the shared timer list. After power off
		// the same tap starts nothing.
		touch(a.findViewById(R.id.img_top_right));
		assertEquals(TimerListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		touch(a.findViewById(R.id.imgbtn_power));
		assertFalse(dev(h).is_on);
		assertEquals("Off", text(a.findViewById(R.id.rel_middle), R.id.chiffo_water_cir_centi));
		assertFalse(fan.getDrawable() instanceof AnimationDrawable);
		touch(a.findViewById(R.id.img_top_right));
		assertNull("the timer list opens only while on", shadowOf(a).getNextStartedActivity());
	}

	/**
	 * A device added by serial number instead of the default sample, with radiator heating, a
	 * fault code and the F1 lock.
	 */
	@Test
	public void radiatorRangeFaultCodeAndF1LockOfTheControls() throws Exception {
		AppTest.startApp();
		int h = login(RADIATOR_SN);
		ChiffoWallControl a = open(h).get();
		// This sample starts with heating on, so the pager opens on the heating page.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.middle_pager)).getCurrentItem());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rel_top_left2).getVisibility());
		assertEquals("故障 E1", text(a.getWindow().getDecorView(), R.id.txt_top_left2));
		dial(page(a, fragmentCenterFloorControl.class), R.id.cir_seekbar, 0);
		// 75 is the right end of 30..80; the floor range would give 57.
		assertEquals("radiator range 30..80", 75, dev(h).heater_setting_temp);
		touch(a.findViewById(R.id.img_top_right));
		// mode_type 3 marks radiator heating for the week page.
		assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("mode_type", 0));

		// hot water only: the idle heating sensor reads F1 and the page takes no input
		touch(a.findViewById(R.id.txtv_hotwater));
		assertFalse(dev(h).is_heater_mode_on);
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_err).getVisibility());
		// None of these three inputs may change the device. Power stays on, heating stays off, and
		// the water setting keeps the 45 it had.
		touch(a.findViewById(R.id.imgbtn_power));
		touch(a.findViewById(R.id.txtv_floorheat));
		dial(page(a, fragmentCenterWaterControl.class), R.id.cir_seekbar, 0);
		ChiffoWall w = dev(h);
		assertTrue(w.is_on);
		assertFalse(w.is_heater_mode_on);
		assertEquals(45, w.water_setting_temp);
	}

	@Test
	public void plusAndMinusStepTheDeviceWithinTheDialRange() throws Exception {
		int wall = AppTest.startWithDevice(AppTest.WALL_SN);
		ChiffoWallControl a = open(wall).get();
		dial(page(a, fragmentCenterWaterControl.class), R.id.cir_seekbar, 1);
		dial(page(a, fragmentCenterWaterControl.class), R.id.cir_seekbar, 1);
		// Each plus adds one degree, so 50 becomes 52 after two presses. The single floor minus
		// then leaves 44.
		assertEquals(52, dev(wall).water_setting_temp);
		touch(a.findViewById(R.id.txtv_floorheat));
		dial(page(a, fragmentCenterFloorControl.class), R.id.cir_seekbar, -1);
		assertEquals(44, dev(wall).heater_setting_temp);

		// water heater: 35..65 like its dial, so "+" still works above 60
		int water = login(AppTest.WATER_SN);
		ChiffoWallControl b = open(water).get();
		View middle = b.findViewById(R.id.rel_middle);
		// The water heater has its own dial inside rel_middle with range 35..65, so the right end
		// gives 62.
		dial(middle, R.id.chiffo_water_seekbar, 0);
		assertEquals(62, dev(water).water_setting_temp);
		// The 8 s advance passes the 2 s lock and a later refresh, so the label shows the device's
		// value and not just the page's own.
		AppTest.advance(8000); // after its 2 s lock the page shows the device at the next refresh
		assertEquals("62", text(middle, R.id.chiffo_water_cir_centi));
		dial(middle, R.id.chiffo_water_seekbar, 1);
		assertEquals(63, dev(water).water_setting_temp);
		AppTest.advance(8000);
		assertEquals("63", text(middle, R.id.chiffo_water_cir_centi));
	}

	@Test
	public void offlineBannerAndPagesFollowTheDeviceAfterReturning() {
		// Offline banner, a return from the background, and a page first opened while the device
		// was offline.
		int h = AppTest.startWithDevice(AppTest.WALL_SN);
		ActivityController<ChiffoWallControl> c = open(h);
		ChiffoWallControl a = c.get();
		// A reboot takes the device offline. The banner shows at once and is gone again within 3
		// s.
		CLib.ClDevReboot(h);
		AppTest.idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_dev_offline).getVisibility());
		assertEquals("Device offline", text(a.getWindow().getDecorView(), R.id.view_dev_offline));
		AppTest.advance(3000);
		assertEquals(View.GONE, a.findViewById(R.id.view_dev_offline).getVisibility());

		// back from another page (e.g. the week choice): the shown pages still follow events
		c.pause().stop().restart().start().resume();
		AppTest.idle();
		// A water temperature sent straight to the device must show up on the water page.
		ChiffoWall.ChiffoCtrlWaterModeTemp(h, 40);
		AppTest.idle();
		assertEquals("40", text(page(a, fragmentCenterWaterControl.class), R.id.txt_cir_centi));

		// a page opened while the device is offline builds its pages once the device is back
		CLib.ClDevReboot(h);
		ChiffoWallControl b = open(h).get();
		AppTest.advance(3000);
		assertEquals("40", text(page(b, fragmentCenterWaterControl.class), R.id.txt_cir_centi));
	}

	/** The fragments' own pacing (without the control page): the first command goes out at once,
	 * the newest of those within the delay after it, and refreshes wait for the delay. */
	@Test
	public void cmdHandlerSendsFirstAtOnceAndTheNewestAfterTheDelay() {
		final List<String> sent = new ArrayList<>();
		// Anonymous handler that records each callback with its command and argument in sent.
		CommCmdHandler h = new CommCmdHandler() {
			public void doFirst(int cmd, Object arg) { sent.add("first " + cmd + "=" + arg); }
			public void doLast(int cmd, Object arg) { sent.add("last " + cmd + "=" + arg); }
			public void doRefresh() { sent.add("refresh"); }
		};
		h.setCmdDelayMs(1000);
		// Three commands of type 8 arrive within the delay: 40 goes out at once as first, 41 is
		// dropped, and 42 follows as last after 1000 ms. Type 9 gets its own first.
		h.onHappened(8, 40);
		h.onHappened(8, 41);
		h.onHappened(8, 42);
		h.onHappened(9, 30);
		// The refresh asked for at time 0 comes out only at 2000 ms, one delay after the last
		// command.
		h.doCmdRefresh();
		assertEquals("[first 8=40, first 9=30]", sent.toString());
		AppTest.advance(1000);
		assertEquals("[first 8=40, first 9=30, last 8=42]", sent.toString());
		AppTest.advance(1000);
		assertEquals("[first 8=40, first 9=30, last 8=42, refresh]", sent.toString());
		// With an 8 s refresh period, 16 s add two refreshes, so the 4 entries become 6.
		h.setRefreshDelayMs(8000);
		AppTest.advance(16000);
		assertEquals(6, sent.size());
		// After clean, nothing follows within 16 s, and the next command goes out as a first
		// again.
		h.clean();
		h.onHappened(8, 43);
		AppTest.advance(16000);
		assertEquals("first 8=43", sent.get(sent.size() - 1));
	}
}
