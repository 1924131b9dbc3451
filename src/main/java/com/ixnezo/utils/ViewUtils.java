package com.ixnezo.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Soft keyboard helpers. */
public class ViewUtils {

	private static InputMethodManager imm(Context ctx) {
		return (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/** After delayMs, focuses the view and shows the keyboard for it. */
	public static void tryShowSoftInput(final View view, long delayMs) {
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (view.requestFocus()) {
					imm(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, delayMs);
	}

	/** Hides the keyboard shown for the view's window. */
	public static void tryHideSoftInput(Context ctx, View view) {
		imm(ctx).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
