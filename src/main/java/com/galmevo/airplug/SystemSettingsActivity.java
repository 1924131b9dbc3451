/*
 * Settings page for the device whose handle comes in the extras. It shows the sn and the offline
 * banner, renames the device and opens the bind-phone page. It refreshes only on event 4 for that
 * handle.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

/**
 * Settings of one device (extras "handle", "set_type" 9 = device): its sn and name, renaming, and
 * the bind-phone page.
 */
public class SystemSettingsActivity extends BaseActivity {

	private int handle;
	private TextView txt_sn;
	private EditText et_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Missing extras leave handle at 0.
			handle = extras.getInt("handle", 0);
		}
		// initSubView runs inside this call, so txt_sn and et_name exist from here on.
		setContentView(R.layout.system_settings);
		setTitle(R.string.system_settings);
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev != null) {
			// The name is filled only at create, so a later refresh never overwrites the user's
			// typing.
			et_name.setText(WuDev.getWuDevName(dev));
		}
		refresh();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		txt_sn = (TextView) findViewById(R.id.settings_sn);
		et_name = (EditText) findViewById(R.id.settings_name);
		setOnClickListner(findViewById(R.id.settings_rename), findViewById(R.id.settings_bind));
	}

	private void refresh() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		// Shows the offline banner when dev is null or offline.
		checkStatus(0, handle, dev);
		if (dev != null) {
			txt_sn.setText(getString(R.string.sn, MyUtils.formatSnShow(dev.sn)));
		}
	}

	@Override
	protected void CallbackHandler(int what, int arg1, int arg2) {
		// arg1 carries the object handle, so events of other devices are ignored.
		if (what == 4 && arg1 == handle) {
			refresh();
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v.getId() == R.id.settings_rename) {
			// Trimmed first, so a name made only of spaces counts as empty.
			String name = et_name.getText().toString().trim();
			if (name.length() == 0) {
				AlertToast.showAlert(this, getString(R.string.name_empty));
				return;
			}
			UserManager.sharedUserManager().renameDev(this, handle, name);
			AlertToast.showAlert(this, getString(R.string.rename_done));
		} else if (v.getId() == R.id.settings_bind) {
			Intent i = new Intent(this, BindPhoneTabActivity.class);
			i.putExtra("handle", handle);
			startActivity(i);
		}
	}
}
