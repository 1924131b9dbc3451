/*
 * Pairs the first EditText found under this layout, searched depth first, with a text toggle
 * appended after inflation. The checked flag starts true and decides whether the field masks its
 * text. setChecked swaps the field's transformation method and relabels the toggle, while the
 * toggle's click runs toggle, which flips the flag through setChecked.
 */
package com.ixnezo.view.widget;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

/**
 * Row holding the password EditText of its layout plus a show/hide toggle added at its end.
 * Checked means the password is hidden (dots); a tap on the toggle flips it.
 */
public class EditInputLayout extends LinearLayout implements Checkable {
	private EditText mEdit;
	private TextView mToggle;
	private boolean mChecked = true;

	public EditInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mEdit = findEdit(this);
		// The weight is set only when the field is a direct child, because only then are its
		// layout params this LinearLayout's.
		if (mEdit != null && mEdit.getParent() == this) {
			// The field takes the width the toggle leaves.
			LayoutParams lp = (LayoutParams) mEdit.getLayoutParams();
			lp.width = 0;
			lp.weight = 1;
			mEdit.setLayoutParams(lp);
		}
		int pad = ScreenUtil.dp2px(getContext(), 8);
		mToggle = new TextView(getContext());
		mToggle.setId(R.id.edit_input_toggle);
		mToggle.setPadding(pad, pad, pad, pad);
		mToggle.setTextColor(getResources().getColor(R.color.main_blue));
		mToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		addView(mToggle, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Applies the initial state now that both views exist; a setChecked made before inflation
		// only stored the flag.
		setChecked(mChecked);
	}

	/**
	 * Searches depth first in child order. It returns null when the layout holds no EditText, and
	 * setChecked then updates only the flag and the toggle.
	 */
	private static EditText findEdit(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof EditText) {
				return (EditText) v;
			}
			if (v instanceof ViewGroup) {
				EditText e = findEdit((ViewGroup) v);
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
		if (mEdit != null) {
			mEdit.setTransformationMethod(checked ? PasswordTransformationMethod.getInstance()
					: HideReturnsTransformationMethod.getInstance());
			// Puts the cursor at the end of the text after the display change.
			mEdit.setSelection(mEdit.getText().length());
		}
		if (mToggle != null) {
			// The toggle names what a tap will do.
			mToggle.setText(checked ? R.string.pwd_show : R.string.pwd_hide);
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}
}
