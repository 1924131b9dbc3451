package com.galmevo.airplug;

import android.widget.TabHost;

/** BaseActivity whose layout holds a TabHost with id android:id/tabhost. */
public class BaseTabActivity extends BaseActivity {

	protected TabHost tabHost;

	@Override
	protected void initSubView() {
		super.initSubView();
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
	}
}
