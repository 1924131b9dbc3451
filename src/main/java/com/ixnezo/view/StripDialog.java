package com.ixnezo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

/**
 * Bottom sheet listing one strip per item plus a cancel strip. A tap on an item goes to the
 * listener, which decides whether to dismiss; cancel only dismisses.
 */
public class StripDialog extends Dialog {
	private String[] items = new String[0];
	private ItemOnClickListener listener;

	public interface ItemOnClickListener {
		void onItemClick(StripDialog dialog, String item, int position);
	}

	public StripDialog(Context context) {
		super(context, R.style.dialog_notice_style);
	}

	/**
	 * Must be called before show(); the strips are built once in onCreate.
	 */
	public void setItems(String[] items) {
		this.items = items;
	}

	public void setOnClickListener(ItemOnClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context ctx = getContext();
		LinearLayout root = new LinearLayout(ctx);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(ctx.getResources().getColor(R.color.white));
		for (int i = 0; i < items.length; i++) {
			final int position = i;
			TextView tv = addStrip(root, items[i], R.color.main_blue);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(StripDialog.this, items[position], position);
					}
				}
			});
		}
		addStrip(root, ctx.getString(R.string.cancel), R.color.read_gray)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		setContentView(root);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setAttributes(params);
		setCanceledOnTouchOutside(true);
	}

	/** Adds a 1 px divider line (except on top) and a 50 dp strip with the text. */
	private TextView addStrip(LinearLayout root, String text, int colorRes) {
		Context ctx = getContext();
		if (root.getChildCount() > 0) {
			View line = new View(ctx);
			line.setBackgroundColor(ctx.getResources().getColor(R.color.timer_list_item_seperator));
			root.addView(line, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		}
		TextView tv = new TextView(ctx);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(16);
		tv.setTextColor(ctx.getResources().getColor(colorRes));
		tv.setText(text);
		root.addView(tv, LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(ctx, 50));
		return tv;
	}
}
