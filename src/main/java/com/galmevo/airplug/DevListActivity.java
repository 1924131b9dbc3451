/*
 * Shows the master device of each saved user in a two-line list of name and state. The list is
 * rebuilt on each resume and on SDK event 4. A tap opens the control page of the device's type
 * with its handle. The title bar gets "+" for Wi-Fi setup and an "About" button.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.smartconfig.ui.SmartConfigActivity;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;

import java.util.ArrayList;
import java.util.List;

/**
 * The start page: the saved devices with name and state; a tap opens the device's control page,
 * "+" the Wi-Fi setup, "About" the about page.
 */
public class DevListActivity extends BaseActivity {

	/**
	 * Cleared and refilled only by refresh, so a list position is also the index into devs.
	 */
	private List<DevInfo> devs = new ArrayList<DevInfo>();
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return devs.size();
		}

		@Override
		public Object getItem(int position) {
			return devs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows use the platform's two-line layout: text1 holds the name and text2 the state.
			View v = convertView != null ? convertView
					: getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			DevInfo dev = devs.get(position);
			// With no type class for dev, the second line is set to null and stays empty.
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			((TextView) v.findViewById(android.R.id.text1)).setText(WuDev.getWuDevName(dev));
			((TextView) v.findViewById(android.R.id.text2)).setText(
					wuDev == null ? null : wuDev.getDevDescTextAndColor(DevListActivity.this, dev));
			return v;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView builds the title-bar frame, so setTitle and addTitleButton have to come
		// after it.
		setContentView(R.layout.dev_list);
		setTitle(R.string.dev_list);
		setBackButtonVisibility(false);
		// Title buttons are inserted just before the "more" button, so "+" ends up left of
		// "About".
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DevListActivity.this, SmartConfigActivity.class));
			}
		});
		addTitleButton(getString(R.string.sys_settings_about), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DevListActivity.this, AppAboutActivity.class));
			}
		});
		ListView list = (ListView) findViewById(R.id.dev_list);
		// The empty view shows whenever refresh leaves devs empty.
		list.setEmptyView(findViewById(R.id.dev_empty));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DevInfo dev = devs.get(position);
				WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
				// Tapping a device whose type is unknown does nothing.
				if (wuDev != null) {
					Bundle bundle = new Bundle();
					bundle.putInt("handle", dev.handle);
					wuDev.gotoControlPage(DevListActivity.this, bundle);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on each resume shows devices added or renamed on other pages.
		refresh();
	}

	@Override
	protected void CallbackHandler(int what, int arg1, int arg2) {
		// Only SDK event 4 reloads the list; other events are ignored.
		if (what == 4) {
			refresh();
		}
	}

	/**
	 * Re-reads the master device of each saved device.
	 */
	private void refresh() {
		devs.clear();
		for (UserInfo user : UserManager.sharedUserManager().getUserList()) {
			// Users without a master device are skipped, so devs can be shorter than the user
			// list.
			DevInfo dev = user.getMasterDeviceInfo();
			if (dev != null) {
				devs.add(dev);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
