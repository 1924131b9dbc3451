package com.galmevo.airplug;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

/**
 * BaseActivity whose layout holds a TabHost: the one with id android:id/tabhost, else the
 * layout's root.
 */
public class BaseTabActivity extends BaseActivity {

	protected TabHost tabHost;

	@Override
	protected void initSubView() {
		super.initSubView();
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		View root = ((ViewGroup) findViewById(R.id.h4_content)).getChildAt(0);
		if (tabHost == null && root instanceof TabHost) {
			tabHost = (TabHost) root;
		}
	}
}
