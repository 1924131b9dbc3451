/*
 * Runs a three-tab header for binding phones: settings, apply and list. The tabs act only as a
 * selector with custom indicator views. Each indicator is a tabwidget layout held in a
 * TabwidgetHolder. The selected tab shows its underline and main_color text, and the other two
 * hide their underline and use the background color. onCreate reads the handle and view_apply
 * extras and then calls initPage, which builds the tabs and opens the apply tab when view_apply is
 * set.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

public class BindPhoneTabActivity extends BaseTabActivity {
	/**
	 * Holds the title text and underline image of one inflated tab indicator; initSubView must run
	 * before either field is used.
	 */
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;

		public void initSubView(View v) {
			tabwidget_title = (TextView) v.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) v.findViewById(R.id.ImageView_tabwidget_line);
		}
	}

	int slave_handle = 0;
	Bundle Extras;
	/**
	 * Set from the "view_apply" extra; when true, initPage opens the apply tab instead of the
	 * first tab.
	 */
	boolean view_apply = false;
    private TabwidgetHolder tvTab1;
    private TabwidgetHolder tvTab2;
    private TabwidgetHolder tvTab3;

	private void initPage() {
		// setup must be called before any addTab on this TabHost.
		tabHost.setup();

		View mView1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initSubView(mView1);
        tvTab1.tabwidget_title.setText(R.string.bind_set);
		tvTab1.img_line.setVisibility(View.VISIBLE);
		colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.main_color);

		View mView2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initSubView(mView2);
        tvTab2.tabwidget_title.setText(R.string.bind_phone_apply);
		tvTab2.img_line.setVisibility(View.GONE);

		View mView3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab3 = new TabwidgetHolder();
        tvTab3.initSubView(mView3);
        tvTab3.tabwidget_title.setText(R.string.bind_list);
		tvTab3.img_line.setVisibility(View.GONE);

		// All three tabs share this factory, and each gets an empty View as content, so switching
		// tabs changes only the indicator styling.
		TabHost.TabContentFactory plain = new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(BindPhoneTabActivity.this);
			}
		};
		// Tab tags are the localized titles; MyTabChangedListener and setCurrentTabByTag match on
		// the same getString values, so these must stay the same string resources.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.bind_set)).setIndicator(mView1).setContent(plain));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.bind_phone_apply)).setIndicator(mView2).setContent(plain));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.bind_list)).setIndicator(mView3).setContent(plain));
		
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		// The styles are set here as well as in the listener, so the apply tab shows as selected
		// without relying on the change callback.
		if (view_apply) {
            tvTab1.img_line.setVisibility(View.GONE);
            colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.background);
            tvTab2.img_line.setVisibility(View.VISIBLE);
            colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.main_color);
            tvTab3.img_line.setVisibility(View.GONE);
            colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.background);
			// The flag is cleared so it is acted on only once per initPage call.
			view_apply = false;
			tabHost.setCurrentTabByTag(getString(R.string.bind_phone_apply));
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);

		Extras = getIntent().getExtras();
		// A missing extras bundle is replaced by an empty one so that the putBoolean below always
		// has a target; the handle then stays 0 and view_apply stays false.
		if (Extras == null) {
			Extras = new Bundle();
		}
		else {
			slave_handle = getIntent().getExtras().getInt("handle", 0);
			view_apply = getIntent().getExtras().getBoolean("view_apply");
		}
		Extras.putBoolean("ShowTitle", false);
		setTitle(getString(R.string.bind_phone));

		initPage();
	}

	/**
	 * Restyles all three indicators on each switch, giving the tab whose tag matches the underline
	 * and main_color and the others the background color; an unmatched tag leaves the styling
	 * unchanged.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			if (getString(R.string.bind_phone_apply).equals(tabId)) {
                tvTab1.img_line.setVisibility(View.GONE);
                colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.background);
                tvTab2.img_line.setVisibility(View.VISIBLE);
                colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.main_color);
                tvTab3.img_line.setVisibility(View.GONE);
                colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.background);
			}
			else if (getString(R.string.bind_set).equals(tabId)) {
                tvTab1.img_line.setVisibility(View.VISIBLE);
                colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.main_color);
                tvTab2.img_line.setVisibility(View.GONE);
                colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.background);
                tvTab3.img_line.setVisibility(View.GONE);
                colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.background);
			}
			else if (getString(R.string.bind_list).equals(tabId)) {
                tvTab1.img_line.setVisibility(View.GONE);
                colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.background);
                tvTab2.img_line.setVisibility(View.GONE);
                colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.background);
                tvTab3.img_line.setVisibility(View.VISIBLE);
                colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.main_color);
			}
		}
	};

}
