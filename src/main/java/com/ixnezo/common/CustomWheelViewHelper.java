/*
 * Turns a list of CustomWheelItems into a dialog with one NumberPicker per item, in list order,
 * each showing the item's texts and followed by its label. The pickers array is kept in step with
 * the item list, so the OK handler can read picker i for item i and route its text to the item's
 * wheelIndex slot. Cancel only dismisses; OK dismisses and then calls onSure once with the full
 * MAX_WHEELS array.
 */
package com.ixnezo.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * A dialog of up to MAX_WHEELS wheels (NumberPickers), each followed by its label, with cancel
 * and OK buttons. OK hands onSure MAX_WHEELS values: slot i holds the text picked on the wheel
 * whose wheelIndex is i, "" where no wheel has that index.
 */
public class CustomWheelViewHelper {
	public static final int MAX_WHEELS = 3;

	public enum WheelDialogStyle {
		WHITE, BLACK
	}

	public interface OnCustomWheelDialogDefaultListener {
		void onSure(String... values);
	}

	/** One wheel: its texts, label, slot in the result and start position. */
	public static class CustomWheelItem {
		private String[] data;
		private String label = "";
		private int index;
		private int current;

		public CustomWheelItem addDataSource(String[] data) {
			this.data = data;
			return this;
		}

		public CustomWheelItem label(String label) {
			this.label = label;
			return this;
		}

		public CustomWheelItem wheelIndex(int index) {
			this.index = index;
			return this;
		}

		/** The position in the data shown first (for the hour/minute texts, the number itself). */
		public CustomWheelItem currentValue(int position) {
			this.current = position;
			return this;
		}
	}

	public static CustomWheelItem buildWheelItem() {
		return new CustomWheelItem();
	}

	public static Dialog showCustomWheelDialog(Context context, String title, final List<CustomWheelItem> items,
			WheelDialogStyle style, final OnCustomWheelDialogDefaultListener listener) {
		// WHITE picks the light device theme, BLACK the dark one.
		final Dialog dialog = new Dialog(context, style == WheelDialogStyle.WHITE
				? android.R.style.Theme_DeviceDefault_Light_Dialog : android.R.style.Theme_DeviceDefault_Dialog);
		Context ctx = dialog.getContext();
		dialog.setTitle(title);

		LinearLayout wheels = new LinearLayout(ctx);
		wheels.setGravity(Gravity.CENTER);
		final NumberPicker[] pickers = new NumberPicker[items.size()];
		for (int i = 0; i < pickers.length; i++) {
			CustomWheelItem item = items.get(i);
			NumberPicker picker = new NumberPicker(ctx);
			// Blocking descendant focus keeps the picker's text field from taking focus, so values
			// change only by scrolling.
			picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			picker.setMinValue(0);
			// data must hold at least one text; the picker's range is its positions 0 to length -
			// 1.
			picker.setMaxValue(item.data.length - 1);
			picker.setDisplayedValues(item.data);
			// The start position is clamped into range: 75 on a 60-entry minute wheel shows
			// position 59, and -3 shows 0.
			picker.setValue(Math.max(0, Math.min(item.current, item.data.length - 1)));
			pickers[i] = picker;
			TextView label = new TextView(ctx);
			label.setText(item.label);
			wheels.addView(picker);
			wheels.addView(label);
		}

		LinearLayout buttons = new LinearLayout(ctx);
		Button cancel = new Button(ctx);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button ok = new Button(ctx);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] values = new String[MAX_WHEELS];
				// Slots that no wheel fills stay "".
				Arrays.fill(values, "");
				for (int i = 0; i < pickers.length; i++) {
					CustomWheelItem item = items.get(i);
					// wheelIndex must lie in 0 to MAX_WHEELS - 1; if two items share an index, the
					// later one in the list wins. For example, hour at index 0 showing "08" and
					// minute at index 1 showing "30" give {"08", "30", ""}.
					values[item.index] = item.data[pickers[i].getValue()];
				}
				// The dialog is dismissed before the listener runs.
				dialog.dismiss();
				listener.onSure(values);
			}
		});
		// Zero width with weight 1 splits the row equally; both buttons share this one params
		// object.
		LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(cancel, half);
		buttons.addView(ok, half);

		LinearLayout root = new LinearLayout(ctx);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(wheels);
		root.addView(buttons);
		dialog.setContentView(root);
		dialog.show();
		return dialog;
	}
}
