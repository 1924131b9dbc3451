package com.galmevo.common;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * Fills a container (lil_week_kit_layout) with seven day toggles, Monday first, bound to a week
 * bitmask (bit 0 Sunday ... bit 6 Saturday). Each tap flips its day and reports the new mask.
 */
public class CommTimerWeekSetAttacher {
	public enum WeekLayoutStyle {
		/** For a white background. */
		WHITE,
		/** For a dark background. */
		BLACK
	}

	public interface WeekItemClickListener {
		/** The new week bitmask. */
		void itemClick(int week);
	}

	/** Day bits in display order, and their labels. */
	private static final int[] DAYS = {1, 2, 3, 4, 5, 6, 0};
	private static final int[] LABELS = {R.string.week_mon, R.string.week_tue, R.string.week_wed,
			R.string.week_thu, R.string.week_fri, R.string.week_sat, R.string.week_sun};

	private final ViewGroup container;
	private final TextView[] items = new TextView[7];
	private int week;
	private WeekLayoutStyle style = WeekLayoutStyle.WHITE;
	private WeekItemClickListener listener;

	public CommTimerWeekSetAttacher(ViewGroup container) {
		this.container = container;
	}

	public void setWeek(int week) {
		this.week = week & 0x7f;
		refresh();
	}

	public void setStyle(WeekLayoutStyle style) {
		this.style = style;
		refresh();
	}

	public void setWeekItemClickListener(WeekItemClickListener listener) {
		this.listener = listener;
	}

	/** Builds the toggles into the container (replacing its children). */
	public void buildAttacer() {
		container.removeAllViews();
		Resources res = container.getResources();
		float dp = res.getDisplayMetrics().density;
		LinearLayout row = new LinearLayout(container.getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < 7; i++) {
			final int bit = 1 << DAYS[i];
			TextView tv = new TextView(container.getContext());
			tv.setText(LABELS[i]);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (32 * dp), 1);
			lp.setMargins((int) (2 * dp), 0, (int) (2 * dp), 0);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					week ^= bit;
					refresh();
					if (listener != null) {
						listener.itemClick(week);
					}
				}
			});
			items[i] = tv;
			row.addView(tv, lp);
		}
		container.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		refresh();
	}

	/** Selected days: filled in the main colour; the others outlined, grey on WHITE, white on BLACK. */
	private void refresh() {
		Resources res = container.getResources();
		boolean white = style == WeekLayoutStyle.WHITE;
		int on = res.getColor(R.color.main_blue);
		int off = res.getColor(white ? R.color.dialog_text_gray : R.color.white);
		for (int i = 0; i < 7; i++) {
			if (items[i] == null) {
				continue;
			}
			boolean selected = (week & (1 << DAYS[i])) != 0;
			GradientDrawable bg = new GradientDrawable();
			bg.setCornerRadius(4 * res.getDisplayMetrics().density);
			bg.setColor(selected ? on : Color.TRANSPARENT);
			bg.setStroke(1, selected ? on : off);
			items[i].setBackground(bg);
			items[i].setSelected(selected);
			items[i].setTextColor(selected ? res.getColor(R.color.white) : off);
		}
	}
}
