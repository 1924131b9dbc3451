/*
 * Tests the water heater's appointment timers by driving the real control, list and edit
 * activities under Robolectric and then reading the timers back from the device record that
 * CLib.DevLookup returns for the handle. Each test first gets a handle from
 * AppTest.startWithDevice, either directly or through openList, and stores it in the handle field,
 * which deviceTimers and deviceTimer read. Rows are read by measuring and laying out the ListView
 * so its child views exist. Time dialogs are worked by finding their NumberPickers and Buttons in
 * view order. AppTest.idle and AppTest.advance let queued requests and refreshes run before the
 * assertions.
 */
package com.galmevo.common;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galmevo.airplug.AppTest;
import com.galmevo.airplug.R;
import com.galmevo.chiffoWall.ChiffoWallControl;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Appointment timers of the water heater (stand-in device ...02, which starts with 06:30-08:00 every
 * day as id 1 and 18:00-20:00 Monday to Friday as id 2): the timer list, the edit page and the
 * stand-in's timer rules, driven through the real activities.
 */
@RunWith(RobolectricTestRunner.class)
public class TimersTest {
	/**
	 * Week bit masks as the device stores them: bit 0 is Sunday and bit 6 is Saturday, so 0x7f
	 * sets all seven days.
	 */
	private static final int SAT = 1 << 6, SUN = 1, EVERY_DAY = 0x7f;

	/**
	 * Handle of the device under test; it must be set before deviceTimers or deviceTimer is
	 * called.
	 */
	private int handle;

	@Test
	public void addedTimerShowsInTheList() {
		handle = AppTest.startWithDevice(AppTest.WATER_SN);
		ChiffoWallControl control = Robolectric.buildActivity(ChiffoWallControl.class,
				new Intent().putExtra("handle", handle)).setup().get();
		AppTest.idle();
		View icon = control.findViewById(R.id.img_top_right);
		long t = SystemClock.uptimeMillis();
		// The top-right icon is tapped with a raw down and up pair at (1,1) rather than
		// performClick, and the intent this starts is used to build the timer list.
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		ActivityController<TimerListActivity> lc = Robolectric.buildActivity(TimerListActivity.class,
				shadowOf(control).getNextStartedActivity()).setup();
		TimerListActivity list = lc.get();
		// Each row reads time|weekdays|next-day mark, and the time cell holds the start and end on
		// two lines.
		assertEquals("06:30\n08:00|Every day|false, 18:00\n20:00|Mon Tue Wed Thu Fri|false", rows(list));

		titleButton(list).performClick();
		Intent ei = shadowOf(list).getNextStartedActivity();
		// The title button ("+") starts the edit page with id 0, which stands for a new timer.
		assertEquals(0, ei.getIntExtra("id", -1));
		// The list is paused and stopped as it would be behind the edit page, so that
		// restart().resume() below takes it through its return path.
		lc.pause().stop();
		TimerEditActivity edit = Robolectric.buildActivity(TimerEditActivity.class, ei).setup().get();
		pick(edit, 0, 21, 30);
		pick(edit, 1, 0, 30);
		// The end 00:30 is earlier than the start 21:30, so it is shown as the next day.
		assertEquals("21:30, 00:30 Next day", editTimes(edit));
		// the week toggles run Monday to Sunday: Saturday is the sixth
		weekToggle(edit, 5).performClick();
		titleButton(edit).performClick();
		// A valid save closes the edit page.
		assertTrue(edit.isFinishing());
		AppTest.idle();

		lc.restart().resume();
		AppTest.idle();
		// After resume the list shows the new timer with its next-day mark set.
		assertEquals("06:30\n08:00|Every day|false, 18:00\n20:00|Mon Tue Wed Thu Fri|false, 21:30\n00:30|Sat|true",
				rows(list));
		CommTimer added = deviceTimer(3);
		// 21:30 to 00:30 across midnight is 150 + 30 = 180 minutes.
		assertEquals(180, added.duration);
		// Only the Saturday toggle was turned on, so the stored mask is SAT alone.
		assertEquals(SAT, added.week);
	}

	/** Moving the start keeps the end (also past midnight); an end before the start is the next day. */
	@Test
	public void editKeepsIdAndEndWhileTheStartMovesAndRefusesUnderThreeMinutes() {
		TimerListActivity list = openList();
		// Row 1 is the 18:00 timer; tapping its body opens the edit page for id 2 in style 1, the
		// same style the empty view's period option uses.
		row(list, 1).findViewById(R.id.rl_normal_container).performClick();
		Intent ei = shadowOf(list).getNextStartedActivity();
		assertEquals(2, ei.getIntExtra("id", -1));
		assertEquals(1, ei.getIntExtra("style", -1));
		TimerEditActivity edit = Robolectric.buildActivity(TimerEditActivity.class, ei).setup().get();
		assertEquals("18:00, 20:00", editTimes(edit));
		assertTrue(weekToggle(edit, 0).isSelected());
		assertFalse(weekToggle(edit, 6).isSelected());
		pick(edit, 1, 1, 0);
		// With the end moved to 01:00, before the 18:00 start, it becomes the next day.
		assertEquals("18:00, 01:00 Next day", editTimes(edit));
		pick(edit, 0, 0, 30);
		// Moving the start to 00:30 keeps the end at 01:00, now on the same day.
		assertEquals("00:30, 01:00", editTimes(edit));
		pick(edit, 0, 23, 30);
		assertEquals("23:30, 01:00 Next day", editTimes(edit));
		titleButton(edit).performClick();
		assertTrue(edit.isFinishing());
		CommTimer saved = deviceTimer(2);
		assertEquals(23, saved.hour);
		assertEquals(30, saved.min);
		// 23:30 to 01:00 next day is 30 + 60 = 90 minutes.
		assertEquals(90, saved.duration);
		// 0x3e sets bits 1 to 5, between SUN (bit 0) and SAT (bit 6), which matches the unchanged
		// Mon to Fri row.
		assertEquals(0x3e, saved.week);

		// a new period of 2 minutes is refused and the page stays open
		edit = Robolectric.buildActivity(TimerEditActivity.class, new Intent().putExtra("handle", handle)
				.putExtra("id", 0).putExtra("style", 1)).setup().get();
		pick(edit, 0, 10, 0);
		// 10:00 to 10:02 gives a period of 2 minutes.
		pick(edit, 1, 10, 2);
		titleButton(edit).performClick();
		assertEquals(edit.getString(R.string.chiffo_water_timer_durtion_too_short), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// The refused save added nothing; the device still holds its two timers.
		assertEquals(2, deviceTimers().size());

		// a handle with no device closes the page (Android then skips onStart)
		assertTrue(Robolectric.buildActivity(TimerEditActivity.class, new Intent().putExtra("handle", 0)
				.putExtra("id", 2)).create().get().isFinishing());
	}

	@Test
	public void switchingOnAnOverlappingTimerIsRefusedWithTheConflictToast() {
		handle = AppTest.startWithDevice(AppTest.WATER_SN);
		// A 07:00 to 07:30 every-day timer lies inside the 06:30 to 08:00 timer; stored switched
		// off, it is accepted.
		CommTimer off = timer(EVERY_DAY, 7, 0, 30);
		off.enable = false;
		assertEquals(0, CLib.ClRfTimerSet(handle, off, 1));
		TimerListActivity list = openList(handle);
		// The list orders rows by start time, so the new timer (id 3) is row 1.
		assertEquals("06:30\n08:00|Every day|false, 07:00\n07:30|Every day|false, 18:00\n20:00|Mon Tue Wed Thu Fri|false",
				rows(list));
		CheckBox sw = (CheckBox) row(list, 1).findViewById(R.id.timer_enable);
		assertFalse(sw.isChecked());
		sw.performClick();
		AppTest.idle();
		assertEquals(list.getString(R.string.chiffo_water_timer_conflict), ShadowToast.getTextOfLatestToast());
		// The checkbox returns to off after the refusal, and the device timer stays off.
		assertFalse(((CheckBox) row(list, 1).findViewById(R.id.timer_enable)).isChecked());
		assertFalse(deviceTimer(3).enable);
		// tapped again before the refusal's refresh: switching on is asked again, not off
		sw = (CheckBox) row(list, 1).findViewById(R.id.timer_enable);
		sw.performClick();
		sw.performClick();
		// Two quick taps leave the box off.
		assertFalse(((CheckBox) row(list, 1).findViewById(R.id.timer_enable)).isChecked());
		AppTest.idle();

		// switching off the first one lets it on
		((CheckBox) row(list, 0).findViewById(R.id.timer_enable)).performClick();
		// Each switch waits 1500 ms so its request is answered before the next tap.
		AppTest.advance(1500);
		((CheckBox) row(list, 1).findViewById(R.id.timer_enable)).performClick();
		AppTest.advance(1500);
		assertFalse(deviceTimer(1).enable);
		assertTrue(deviceTimer(3).enable);
		assertTrue(((CheckBox) row(list, 1).findViewById(R.id.timer_enable)).isChecked());

		// saved from the edit page, which closes: the list behind it shows the conflict
		row(list, 2).findViewById(R.id.rl_normal_container).performClick();
		TimerEditActivity edit = Robolectric.buildActivity(TimerEditActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		pick(edit, 0, 7, 0);
		pick(edit, 1, 7, 20);
		titleButton(edit).performClick();
		assertTrue(edit.isFinishing());
		AppTest.idle();
		assertEquals(list.getString(R.string.chiffo_water_timer_conflict), ShadowToast.getTextOfLatestToast());
		// The refused change leaves the device timer at its old 18:00 start.
		assertEquals(18, deviceTimer(2).hour);
	}

	/** "+" is refused once four timers are shown; the slide delete removes all but the last. */
	@Test
	public void listAddsAtMostFourAndKeepsTheLastOne() {
		TimerListActivity list = openList();
		ListView lv = (ListView) list.findViewById(R.id.swipe_list);
		assertEquals(2, lv.getAdapter().getCount());
		// timers added elsewhere show after the device's event 4
		assertEquals(0, CLib.ClRfTimerSet(handle, timer(SUN, 10, 0, 60), 1));
		assertEquals(0, CLib.ClRfTimerSet(handle, timer(SUN, 12, 0, 60), 1));
		AppTest.idle();
		// Two added timers plus the two defaults make four rows, the limit.
		assertEquals(4, lv.getAdapter().getCount());
		titleButton(list).performClick();
		assertEquals(list.getString(R.string.chiffo_water_timer_max), ShadowToast.getTextOfLatestToast());
		// At the limit "+" shows a toast and starts no page.
		assertNull(shadowOf(list).getNextStartedActivity());

		// Each pass swipes row 0 open and taps its delete area; expected counts are 3, 2, 1 and
		// then still 1, because the last delete is refused.
		for (int left = 3; left >= 0; left--) {
			swipeOpen(lv, 0);
			row(list, 0).findViewById(R.id.rl_slide_container2).performClick();
			AppTest.advance(1500);
			assertEquals(Math.max(left, 1), deviceTimers().size());
			assertEquals(Math.max(left, 1), lv.getAdapter().getCount());
		}
		assertEquals(list.getString(R.string.chiffo_water_timer_keep), ShadowToast.getTextOfLatestToast());
		// After the refused delete, row 0 is slid back closed.
		assertEquals(0, row(list, 0).getScrollX());
	}

	@Test
	public void deviceWithoutTimersShowsTheEmptyViewOfferingPeriods() {
		handle = AppTest.startWithDevice(AppTest.WATER_SN);
		assertEquals(0, CLib.ClRfTimerDel(handle, 1, 1));
		assertEquals(0, CLib.ClRfTimerDel(handle, 2, 1));
		TimerListActivity list = openList(handle);
		// With both default timers deleted, the list is hidden and the empty view is shown.
		assertEquals(View.GONE, list.findViewById(R.id.swipe_list).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.rl_timer_empty).getVisibility());
		assertFalse(list.findViewById(R.id.rl_timer_empty_style_onoff).isClickable());
		assertTrue(list.findViewById(R.id.rl_timer_empty_style_period).isClickable());
		list.findViewById(R.id.rl_timer_empty_style_period).performClick();
		Intent ei = shadowOf(list).getNextStartedActivity();
		assertEquals(TimerEditActivity.class.getName(), ei.getComponent().getClassName());
		// The period option starts the edit page with style 1.
		assertEquals(1, ei.getIntExtra("style", -1));
	}

	/** The water heater shows the next switch-off while a period runs, else the next switch-on. */
	@Test
	public void appointmentTextShowsTheNextActionOfTheTimers() {
		handle = AppTest.startWithDevice(AppTest.WATER_SN);
		assertEquals(0, CLib.ClRfTimerDel(handle, 1, 1));
		assertEquals(0, CLib.ClRfTimerDel(handle, 2, 1));
		Calendar now = Calendar.getInstance();
		int nowMin = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// Start one hour before now, wrapped into one day: at 00:20 (20 minutes) it gives (20 +
		// 1440 - 60) % 1440 = 1400, that is 23:20.
		int start = (nowMin + 1440 - 60) % 1440;
		// 180 minutes from one hour ago means the period is running and ends 120 minutes from now.
		CommTimer running = timer(EVERY_DAY, start / 60, start % 60, 180);
		assertEquals(0, CLib.ClRfTimerSet(handle, running, 1));
		ChiffoWallControl control = Robolectric.buildActivity(ChiffoWallControl.class,
				new Intent().putExtra("handle", handle)).setup().get();
		AppTest.idle();
		TextView text = (TextView) control.findViewById(R.id.txt_top_right);
		// While the period runs, the top-right text shows the next switch-off, at nowMin + 120.
		assertEquals(next(control, nowMin + 120) + control.getString(R.string.timer_poweroff), text.getText().toString());

		running = deviceTimers().get(0);
		// Moving the start three hours ahead leaves no period running, so the next action becomes
		// that switch-on.
		int later = (nowMin + 180) % 1440;
		running.hour = (byte) (later / 60);
		running.min = (byte) (later % 60);
		assertEquals(0, CLib.ClRfTimerSet(handle, running, 1));
		// 8000 ms lets the control page pick up the changed timer and refresh its text.
		AppTest.advance(8000);
		assertEquals(next(control, nowMin + 180) + control.getString(R.string.timer_poweron), text.getText().toString());
	}

	/**
	 * Builds the expected time text from minutes after today's midnight: 1500 gives the tomorrow
	 * prefix followed by "01:00", and 140 gives "02:20" with no prefix.
	 */
	private String next(ChiffoWallControl control, int minutes) {
		return (minutes >= 1440 ? control.getString(R.string.e_plug_task_tomorrow) : "")
				+ String.format(Locale.US, "%02d:%02d", minutes % 1440 / 60, minutes % 60);
	}

	private TimerListActivity openList() {
		return openList(AppTest.startWithDevice(AppTest.WATER_SN));
	}

	private TimerListActivity openList(int handle) {
		this.handle = handle;
		TimerListActivity list = Robolectric.buildActivity(TimerListActivity.class,
				new Intent().putExtra("handle", handle)).setup().get();
		AppTest.idle();
		return list;
	}

	private List<CommTimer> deviceTimers() {
		// Reads the timers from the device record that CLib.DevLookup returns for the current
		// handle.
		return CLib.DevLookup(handle).com_udp_info.comm_timer.timers;
	}

	private CommTimer deviceTimer(int id) {
		for (CommTimer t : deviceTimers()) {
			if (t.id == id) {
				return t;
			}
		}
		// Returns null when no timer has that id.
		return null;
	}

	private static CommTimer timer(int week, int hour, int min, int duration) {
		// Builds a period-type timer; week, hour, minute and duration are narrowed to the field
		// types, so values must fit in them (180 fits a short).
		CommTimer t = new CommTimer(CommTimer.TYPE_PERIOD);
		t.week = (byte) week;
		t.hour = (byte) hour;
		t.min = (byte) min;
		t.duration = (short) duration;
		return t;
	}

	private static View titleButton(android.app.Activity a) {
		// The first child of the title's right area is its action button: "+" on the list and save
		// on the edit page.
		return ((ViewGroup) a.findViewById(R.id.title_right)).getChildAt(0);
	}

	private static View row(android.app.Activity a, int index) {
		// The edit page and the list keep their rows in different ListViews.
		ListView lv = (ListView) a.findViewById(a instanceof TimerEditActivity ? R.id.timer_edit_time_list : R.id.swipe_list);
		// Measuring and laying out at 720x1280 makes the ListView create its child views; index is
		// a visible child, not an adapter position.
		lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 720, 1280);
		// Returns null if the index is past the visible children.
		return lv.getChildAt(index);
	}

	/** Each row as "time|weekdays|next-day mark shown". */
	private static String rows(TimerListActivity list) {
		StringBuilder sb = new StringBuilder();
		int count = ((ListView) list.findViewById(R.id.swipe_list)).getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			View r = row(list, i);
			sb.append(i > 0 ? ", " : "").append(((TextView) r.findViewById(R.id.timer_time)).getText()).append('|')
					.append(((TextView) r.findViewById(R.id.week_repeat)).getText()).append('|')
					.append(r.findViewById(R.id.next_day).getVisibility() == View.VISIBLE);
		}
		return sb.toString();
	}

	/** Start and end rows of the edit page, the end with its next-day mark. */
	private static String editTimes(TimerEditActivity edit) {
		// On the end row the week field holds the next-day mark and is only read when visible.
		TextView end = (TextView) row(edit, 1).findViewById(R.id.timer_edit_week);
		return ((TextView) row(edit, 0).findViewById(R.id.timer_edit_time)).getText() + ", "
				+ ((TextView) row(edit, 1).findViewById(R.id.timer_edit_time)).getText()
				+ (end.getVisibility() == View.VISIBLE ? " " + end.getText() : "");
	}

	private static View weekToggle(TimerEditActivity edit, int index) {
		// Row 2 of the edit page holds the week toggles; its first child group lists them, index 0
		// being Monday.
		ViewGroup kit = (ViewGroup) row(edit, 2).findViewById(R.id.lil_week_kit_layout);
		return ((ViewGroup) kit.getChildAt(0)).getChildAt(index);
	}

	/** Opens the time dialog of the row, turns its hour and minute wheels and confirms. */
	private static void pick(TimerEditActivity edit, int rowIndex, int hour, int min) {
		// Tapping the row's bar opens its time dialog, taken as the latest dialog shown.
		row(edit, rowIndex).findViewById(R.id.rl_timer_edit_bar).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		List<View> found = new ArrayList<View>();
		collect(d.getWindow().getDecorView(), found);
		((NumberPicker) found.get(0)).setValue(hour);
		((NumberPicker) found.get(1)).setValue(min);
		// Index 3 is the dialog's OK button; the dialog must be closed afterwards.
		found.get(3).performClick();
		assertFalse(d.isShowing());
	}

	/** NumberPickers and Buttons in view order (the dialog: hour, minute, cancel, OK). */
	private static void collect(View v, List<View> found) {
		// Pickers and buttons are collected and not searched further; other groups are walked
		// depth first, so the list keeps view order.
		if (v instanceof NumberPicker || v instanceof Button) {
			found.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), found);
			}
		}
	}

	/** Drags the row left past half its slide width. */
	private static void swipeOpen(ListView lv, int index) {
		View r = row((android.app.Activity) lv.getContext(), index);
		// Touches are dispatched to the ListView at the row's vertical centre.
		int y = r.getTop() + r.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// Moves 200 px left, from x 600 to 400, over 60 ms before lifting.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 400, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 400, y, 0));
		assertTrue("row did not slide open", r.getScrollX() > 0);
	}
}
