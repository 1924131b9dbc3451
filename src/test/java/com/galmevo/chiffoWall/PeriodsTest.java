/*
 * Drives the heating and hot-water period screens end to end under Robolectric. A control page
 * opens the week page, a day row starts a section editor, and each test reads back either the
 * eight section labels, bar positions and check boxes or the eight water ticks. Navigation is
 * followed by taking the next started intent from the shadow of the current activity and building
 * that activity from it, so each hop is checked against the expected class. Device data is written
 * with CLib calls on the handle from AppTest. AppTest.advance lets the pages' delayed loads and
 * redraws run before any assertion.
 */
package com.galmevo.chiffoWall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.airplug.AppTest;
import com.galmevo.airplug.R;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ChiffoSectionTimer;
import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.view.CustomVerticalSeekBar;
import com.ixnezo.view.dialog.CustomProgressBarDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Heating and hot-water periods: the week page, the day's section editor with its
 * vertical seek bars and the ZPower water periods, through the real pages and the stand-in SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodsTest {
	/**
	 * Day row ids in week order, Sunday first, so an index here equals the week_index the week
	 * page passes on, as the last test checks row by row.
	 */
	private static final int[] DAYS = {R.id.day_select_sun, R.id.day_select_mon, R.id.day_select_tues,
			R.id.day_select_wed, R.id.day_select_thur, R.id.day_select_fri, R.id.day_select_sat};
	/**
	 * The eight vertical bars of a day's section editor. BARS, TEMPS and CHECKS are parallel:
	 * entry i of each belongs to section i + 1.
	 */
	private static final int[] BARS = {R.id.ver_seekbar1, R.id.ver_seekbar2, R.id.ver_seekbar3, R.id.ver_seekbar4,
			R.id.ver_seekbar5, R.id.ver_seekbar6, R.id.ver_seekbar7, R.id.ver_seekbar8};
	/**
	 * Label above each bar, which shows the section temperature with its ℃ sign once the device
	 * data is loaded.
	 */
	private static final int[] TEMPS = {R.id.txt_curprocess1, R.id.txt_curprocess2, R.id.txt_curprocess3,
			R.id.txt_curprocess4, R.id.txt_curprocess5, R.id.txt_curprocess6, R.id.txt_curprocess7, R.id.txt_curprocess8};
	private static final int[] CHECKS = {R.id.check1, R.id.check2, R.id.check3, R.id.check4, R.id.check5, R.id.check6,
			R.id.check7, R.id.check8};
	/**
	 * ZPower water-period check boxes, one per section, read in order by ticks.
	 */
	private static final int[] WATER = {R.id.chiffo_zpower_1_enable, R.id.chiffo_zpower_2_enable,
			R.id.chiffo_zpower_3_enable, R.id.chiffo_zpower_4_enable, R.id.chiffo_zpower_5_enable,
			R.id.chiffo_zpower_6_enable, R.id.chiffo_zpower_7_enable, R.id.chiffo_zpower_8_enable};

	/** A finger down and up on v at (x, y). */
	private static void touch(View v, float x, float y) {
		// Down and up share one timestamp, so the view sees a tap with no duration. The idle
		// afterwards lets work posted by the tap run before the caller asserts.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		AppTest.idle();
	}

	/** Starts the page the intent names (which must be c) as Android would. */
	private static <T extends Activity> ActivityController<T> open(Class<T> c, Intent i) {
		// Fails here, with both class names, when a click started an unexpected page, instead of
		// failing later in buildActivity.
		assertEquals(c.getName(), i.getComponent().getClassName());
		// setup runs create, start, resume and visible, so the page is laid out and its views can
		// be touched right away.
		ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
		AppTest.idle();
		return ac;
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Opens a day of the week page; the section editor also waits for its redraw. */
	private static <T extends Activity> ActivityController<T> openDay(ChiffoWeekChoose week, int day, Class<T> c) {
		// The click only records the intent. open builds the activity from it, and the 600 ms
		// advance lets the editor finish the delayed redraw of its sections before the caller
		// reads them.
		week.findViewById(DAYS[day]).performClick();
		ActivityController<T> ac = open(c, next(week));
		AppTest.advance(600);
		return ac;
	}

	/**
	 * Builds the intent the week page would send to the section editor, for tests that skip the
	 * week page. modeType chooses the temperature range, and zpower chooses the ZPower range
	 * logic.
	 */
	private static Intent editor(int handle, int day, int modeType, boolean zpower) {
		Intent i = new Intent().putExtra("handle", handle).putExtra("week_index", day).putExtra("mode_type", modeType)
				.putExtra("is_ZPower", zpower);
		// The package string and the editor class together set the component, which the editor is
		// then built for.
		i.setClassName("com.galmevo.Chiffo.floor", ChiffoTimerPeriod.class.getName());
		return i;
	}

	/** Each section as "label/progress/checked". */
	private static String sections(Activity a) {
		// One entry per section, e.g. "45℃/20/false" for a 45 degree label, bar progress 20 and an
		// unticked box. Arrays.toString joins them as "[a, b, ...]", so a whole day compares as a
		// single string.
		String[] s = new String[8];
		for (int i = 0; i < 8; i++) {
			s[i] = ((TextView) a.findViewById(TEMPS[i])).getText() + "/"
					+ ((CustomVerticalSeekBar) a.findViewById(BARS[i])).getProgress() + "/"
					+ ((CheckBox) a.findViewById(CHECKS[i])).isChecked();
		}
		return Arrays.toString(s);
	}

	/**
	 * Expected value of sections when all eight sections are equal, in the same bracketed form.
	 */
	private static String repeat(String s) {
		String[] a = new String[8];
		Arrays.fill(a, s);
		return Arrays.toString(a);
	}

	/**
	 * Tick state of the eight water boxes, section 1 first.
	 */
	private static boolean[] ticks(Activity a) {
		boolean[] b = new boolean[8];
		for (int i = 0; i < 8; i++)
			b[i] = ((CheckBox) a.findViewById(WATER[i])).isChecked();
		return b;
	}

	/**
	 * Builds device sections with the given temperatures and enables only the even positions. For
	 * eight values the enables are true, false, true, false, true, false, true, false, and the
	 * expected strings below rely on that pattern.
	 */
	private static ChiffoSectionTimer[] sectionsOf(int... temps) {
		ChiffoSectionTimer[] tm = new ChiffoSectionTimer[temps.length];
		for (int i = 0; i < temps.length; i++) {
			tm[i] = new ChiffoSectionTimer();
			tm[i].temp = temps[i];
			tm[i].is_enable = i % 2 == 0;
		}
		return tm;
	}

	/**
	 * Full heating path: wall control, floor heating tab, week page, Tuesday editor. After a save,
	 * a fresh editor for the same day must show the saved sections.
	 */
	@Test
	public void heatingDayEditedSavedAndShownOnReopen() {
		int handle = AppTest.startWithDevice(AppTest.WALL_SN);
		Intent ci = new Intent().putExtra("handle", handle);
		ci.setClassName("com.galmevo.Chiffo.floor", ChiffoWallControl.class.getName());
		ChiffoWallControl control = open(ChiffoWallControl.class, ci).get();
		// Floor heating must be active before the top-right icon opens the heating week page. The
		// 2 s advance lets the control page settle on the floor tab first.
		touch(control.findViewById(R.id.txtv_floorheat), 0, 0);
		AppTest.advance(2000);
		touch(control.findViewById(R.id.img_top_right), 0, 0);
		ChiffoWeekChoose week = open(ChiffoWeekChoose.class, next(control)).get();
		assertEquals("供暖时段", week.getTitle().toString());

		ActivityController<ChiffoTimerPeriod> pc = openDay(week, 2, ChiffoTimerPeriod.class);
		ChiffoTimerPeriod page = pc.get();
		// The editor shows a progress dialog while it loads. It must be the latest dialog, and it
		// must no longer be showing once the sections arrived.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof CustomProgressBarDialog);
		assertFalse("progress dialog left up after event 1297", wait.isShowing());
		assertEquals("周二", page.getTitle().toString());
		// Floor heating works: 25 to 60 °C, the bar counts from 25.
		assertEquals(repeat("45℃/20/false"), sections(page));

		((CheckBox) page.findViewById(R.id.check1)).performClick();
		// Progress here is the temperature minus 25, so 45℃ reads 20 and the top value 60℃ reads
		// 35.
		CustomVerticalSeekBar bar = (CustomVerticalSeekBar) page.findViewById(R.id.ver_seekbar3);
		// A tap at y = 0 hits the top of a laid-out bar, its maximum. With a zero height there
		// would be nothing to hit.
		assertTrue(bar.getHeight() > 0);
		touch(bar, bar.getWidth() / 2f, 0);
		assertEquals("60℃", ((TextView) page.findViewById(R.id.txt_curprocess3)).getText().toString());
		page.findViewById(R.id.btn_save).performClick();
		AppTest.idle();
		// The first editor is destroyed before reopening, so the values below come from the device
		// and not from the old page's views.
		pc.pause().stop().destroy();

		page = openDay(week, 2, ChiffoTimerPeriod.class).get();
		// Section 1 is ticked by the click, section 3 is raised to 60℃ (progress 35), and the rest
		// are unchanged.
		assertEquals("[45℃/20/true, 45℃/20/false, 60℃/35/false, 45℃/20/false, 45℃/20/false, 45℃/20/false, "
				+ "45℃/20/false, 45℃/20/false]", sections(page));
	}

	/**
	 * Sections outside the mode range are shown clamped, and saving writes the clamped values
	 * back, which the radiator editor then shows.
	 */
	@Test
	public void sectionsAreClampedToTheModeRangeAndSavedSo() {
		int handle = AppTest.startWithDevice(AppTest.WALL_SN);
		// Writes day 4 with the enables from sectionsOf. A return of 0 is success.
		assertEquals(0, CLib.ClChiffoCtrlTimer(handle, sectionsOf(80, 25, 30, 50, 80, 25, 60, 61), 4));
		// Before the sections arrive, each bar stands mid-range where its label says.
		ActivityController<ChiffoTimerPeriod> pc = Robolectric.buildActivity(ChiffoTimerPeriod.class,
				editor(handle, 4, ChiffoTimerPeriod.TIMER_PERIOD_TYPE_MODE_FLOOR, false)).setup();
		// Before the data arrives the labels carry no ℃: 42 with progress 17, that is 42 - 25.
		assertEquals(repeat("42/17/false"), sections(pc.get()));
		AppTest.advance(600);
		// Floor range 25..60: 80 and 61 show as 60 (progress 35), 25 as progress 0, 30 as 5 and 50
		// as 25.
		assertEquals("[60℃/35/true, 25℃/0/false, 30℃/5/true, 50℃/25/false, 60℃/35/true, 25℃/0/false, 60℃/35/true, "
				+ "60℃/35/false]", sections(pc.get()));
		pc.get().findViewById(R.id.btn_save).performClick();
		pc.pause().stop().destroy();

		// The radiator editor reads the values that the floor editor's save wrote for day 4.
		ChiffoTimerPeriod radiator = Robolectric.buildActivity(ChiffoTimerPeriod.class,
				editor(handle, 4, ChiffoTimerPeriod.TIMER_PERIOD_TYPE_MODE_RADIATOR, false)).setup().get();
		AppTest.advance(600);
		// Radiator progress counts from 30. The saved 25s rise to 30 (progress 0), 60 gives 30 and
		// 50 gives 20.
		assertEquals("[60℃/30/true, 30℃/0/false, 30℃/0/true, 50℃/20/false, 60℃/30/true, 30℃/0/false, 60℃/30/true, "
				+ "60℃/30/false]", sections(radiator));
		// A change from the device that unticks a box on redraw leaves later changes loaded.
		ChiffoSectionTimer[] tm = sectionsOf(70, 70, 70, 70, 70, 70, 70, 70);
		tm[0].is_enable = false;
		// The first change unticks section 1 while the editor shows it ticked. The second change
		// only moves section 2 to 40, which must still reach its label.
		assertEquals(0, CLib.ClChiffoCtrlTimer(handle, tm, 4));
		AppTest.advance(600);
		tm[1].temp = 40;
		assertEquals(0, CLib.ClChiffoCtrlTimer(handle, tm, 4));
		AppTest.advance(600);
		assertEquals("40℃", ((TextView) radiator.findViewById(TEMPS[1])).getText().toString());

		// Day 7 is Sunday too.
		assertEquals(0, CLib.ClChiffoCtrlTimer(handle, sectionsOf(40, 40, 40, 40, 40, 40, 40, 40), 0));
		// week_index 7 must read the data written for day 0: floor progress 40 - 25 = 15, with
		// section 1 enabled.
		ChiffoTimerPeriod sunday = Robolectric.buildActivity(ChiffoTimerPeriod.class,
				editor(handle, 7, ChiffoTimerPeriod.TIMER_PERIOD_TYPE_MODE_FLOOR, false)).setup().get();
		AppTest.advance(600);
		assertEquals("周日", sunday.getTitle().toString());
		// substring(1, 12) skips the opening bracket and takes exactly the first entry, 11
		// characters long.
		assertEquals("40℃/15/true", sections(sunday).substring(1, 12));
	}

	/**
	 * On a ZPower device with mode_type 0, the bar range follows the heating the device runs:
	 * 30..80 at first, then 25..60 after ChiffoCtrlMode(handle, true, false).
	 */
	@Test
	public void zpowerHeatingRangeFollowsFloorOrRadiatorWorking() {
		int handle = AppTest.startWithDevice(AppTest.ZPOWER_SN);
		ActivityController<ChiffoTimerPeriod> pc = Robolectric.buildActivity(ChiffoTimerPeriod.class,
				editor(handle, 3, 0, true)).setup();
		AppTest.advance(600);
		CustomVerticalSeekBar bar = (CustomVerticalSeekBar) pc.get().findViewById(R.id.ver_seekbar1);
		assertEquals(30, bar.getMin());
		assertEquals(80, bar.getMax());
		// Progress matches the label, 50 for 50℃, unlike the floor editor's offset from 25.
		assertEquals(repeat("50℃/50/false"), sections(pc.get()));
		touch(bar, bar.getWidth() / 2f, 0);
		assertEquals("80℃", ((TextView) pc.get().findViewById(R.id.txt_curprocess1)).getText().toString());
		pc.pause().stop().destroy();

		// Switches the device's working to the one giving 25..60. The next editor picks up that
		// range when it is built.
		assertEquals(0, ChiffoWall.ChiffoCtrlMode(handle, true, false));
		AppTest.idle();
		bar = (CustomVerticalSeekBar) Robolectric.buildActivity(ChiffoTimerPeriod.class, editor(handle, 3, 0, true))
				.setup().get().findViewById(R.id.ver_seekbar1);
		assertEquals(25, bar.getMin());
		assertEquals(60, bar.getMax());
		// A mode_type given with the flag leaves the bars in ℃.
		ChiffoTimerPeriod page = Robolectric.buildActivity(ChiffoTimerPeriod.class, editor(handle, 3, 3, true)).setup().get();
		bar = (CustomVerticalSeekBar) page.findViewById(R.id.ver_seekbar1);
		touch(bar, bar.getWidth() / 2f, 0);
		assertEquals("60℃", ((TextView) page.findViewById(TEMPS[0])).getText().toString());
	}

	/**
	 * Water periods: the ZPower control page, custom schedule mode, week page and Friday editor.
	 * After a save, the ticks must survive a reopen and follow later device changes.
	 */
	@Test
	public void waterPeriodsTickedSavedAndShownOnReopen() {
		int handle = AppTest.startWithDevice(AppTest.ZPOWER_SN);
		Intent ci = new Intent().putExtra("handle", handle);
		ci.setClassName("com.galmevo.Chiffo.floor", ChiffoZPowerControl.class.getName());
		ChiffoZPowerControl control = open(ChiffoZPowerControl.class, ci).get();
		// The top-right strip dialog picks the schedule mode. Choosing custom then starts the
		// ZPower week page.
		touch(control.findViewById(R.id.rel_top_zpower_right), 0, 0);
		ViewGroup strips = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		clickText(strips, control.getString(R.string.chiffo_zpower_mode_custom));
		ChiffoWeekChoose week = open(ChiffoWeekChoose.class, next(control)).get();

		// Friday, index 5, opens the water editor, because this week page was started from ZPower
		// in custom mode.
		ActivityController<ChiffoZPowerChoose> zc = openDay(week, 5, ChiffoZPowerChoose.class);
		ChiffoZPowerChoose page = zc.get();
		assertEquals(week.getString(R.string.timer_week_fri1), page.getTitle().toString());
		assertEquals("[false, false, false, false, false, false, false, false]", Arrays.toString(ticks(page)));
		// Ticks sections 2 and 7. A successful save toasts and finishes the page.
		page.findViewById(R.id.chiffo_zpower_2_enable).performClick();
		page.findViewById(R.id.chiffo_zpower_7_enable).performClick();
		page.findViewById(R.id.chiffo_zpower_btn_save).performClick();
		assertEquals(page.getString(R.string.chiffo_zpower_save_success), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
		zc.pause().stop().destroy();

		page = openDay(week, 5, ChiffoZPowerChoose.class).get();
		assertEquals("[false, true, false, false, false, false, true, false]", Arrays.toString(ticks(page)));
		// A change from the device that ticks boxes on redraw leaves later changes loaded.
		ChiffoSectionTimer[] tm = sectionsOf(0, 0, 0, 0, 0, 0, 0, 0);
		// Writes even-index ticks for Friday, then the same with section 1 unticked. The shown
		// page must end with sections 3, 5 and 7 ticked (indices 2, 4, 6), so the second change
		// was not lost.
		assertEquals(0, CLib.ClChiffoCtrlWaterTimer(handle, tm, 5));
		AppTest.advance(600);
		tm[0].is_enable = false;
		assertEquals(0, CLib.ClChiffoCtrlWaterTimer(handle, tm, 5));
		AppTest.advance(600);
		assertEquals("[false, false, true, false, true, false, true, false]", Arrays.toString(ticks(page)));
		// Thursday was never written and stays all unticked, so the data is kept per day.
		page = openDay(week, 4, ChiffoZPowerChoose.class).get();
		assertEquals("[false, false, false, false, false, false, false, false]", Arrays.toString(ticks(page)));
	}

	/**
	 * Started with only a handle, the water editor titles itself ZPower and its save is refused.
	 * The failure toast shows and the page stays open.
	 */
	@Test
	public void refusedWaterSaveShowsFailureAndKeepsThePage() {
		int handle = AppTest.startWithDevice(AppTest.ZPOWER_SN);
		Intent i = new Intent().putExtra("handle", handle);
		i.setClassName("com.galmevo.Chiffo.floor", ChiffoZPowerChoose.class.getName());
		ChiffoZPowerChoose page = Robolectric.buildActivity(ChiffoZPowerChoose.class, i).setup().get();
		AppTest.advance(600);
		assertEquals("ZPower", page.getTitle().toString());
		page.findViewById(R.id.chiffo_zpower_btn_save).performClick();
		assertEquals(page.getString(R.string.chiffo_zpower_save_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
	}

	/**
	 * Depth-first walk of the tree under v. It clicks every TextView whose text equals text, keeps
	 * searching after a match, and idles after each click.
	 */
	private static void clickText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			v.performClick();
			AppTest.idle();
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				clickText(((ViewGroup) v).getChildAt(i), text);
		}
	}

	/**
	 * Checks the extras each week row sends, first for plain heating and then with the ZPower
	 * header switching between the water and heating editors.
	 */
	@Test
	public void weekRowsOpenTheirDayAndTheZPowerHeaderPicksTheEditor() {
		int handle = AppTest.startWithDevice(AppTest.WALL_SN);
		Intent wi = new Intent().putExtra("handle", handle).putExtra("mode_type", 3);
		wi.setClassName("com.galmevo.Chiffo.floor", ChiffoWeekChoose.class.getName());
		ChiffoWeekChoose week = open(ChiffoWeekChoose.class, wi).get();
		// Without weekType, every row starts the heating editor with its own index, the given
		// mode_type and is_ZPower false. The default of true makes a missing extra fail.
		for (int day = 0; day < 7; day++) {
			week.findViewById(DAYS[day]).performClick();
			Intent p = next(week);
			assertEquals(ChiffoTimerPeriod.class.getName(), p.getComponent().getClassName());
			assertEquals(day, p.getIntExtra("week_index", -1));
			assertEquals(3, p.getIntExtra("mode_type", -1));
			assertFalse(p.getBooleanExtra("is_ZPower", true));
		}

		// weekType 1 turns on the ZPower header with water preselected. The same intent object is
		// reused, so handle and mode_type stay.
		wi.putExtra("weekType", 1);
		week = open(ChiffoWeekChoose.class, wi).get();
		TextView water = (TextView) week.findViewById(R.id.chiffo_zpower_header_water);
		TextView heater = (TextView) week.findViewById(R.id.chiffo_zpower_header_heater);
		assertTrue(water.isShown() && water.isSelected() && !heater.isSelected());
		// With water selected, Saturday opens the water editor with index 6.
		week.findViewById(R.id.day_select_sat).performClick();
		Intent p = next(week);
		assertEquals(ChiffoZPowerChoose.class.getName(), p.getComponent().getClassName());
		assertEquals(6, p.getIntExtra("week_index", -1));
		// Selecting the heater header switches the same rows to the heating editor, flagged as
		// ZPower.
		heater.performClick();
		assertTrue(heater.isSelected() && !water.isSelected());
		week.findViewById(R.id.day_select_sun).performClick();
		p = next(week);
		assertEquals(ChiffoTimerPeriod.class.getName(), p.getComponent().getClassName());
		assertEquals(0, p.getIntExtra("week_index", -1));
		assertTrue(p.getBooleanExtra("is_ZPower", false));
	}
}
