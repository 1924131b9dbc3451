/*
 * Takes a name and password for the device whose serial arrived in the extras, tries them through
 * UserManager.addDevice, and moves on only when that login gives a handle. initSubView binds the
 * two fields and the save button; the save click, routed through baseViewOnClickListerCallBack,
 * checks the password, then either shows an alert and stays, or starts the next page and closes
 * this one.
 */
package com.galmevo.eplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.DevListActivity;
import com.galmevo.airplug.R;
import com.ixnezo.common.UserManager;
import com.ixnezo.view.AlertToast;

/**
 * Last step of adding a device found by the Wi-Fi setup (extras "sn", optional "handle",
 * "slave_dev_name", "class_name"): name and device password; save logs in and stores the device,
 * then opens class_name (else the device list).
 */
public class EplugModInfoActivity extends BaseActivity {

	private Bundle extras;
	private EditText et_name, et_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extras an empty Bundle stands in, so every later read gets its default: "sn"
		// reads as 0 and "class_name" as null.
		extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		setContentView(R.layout.mod_info);
		setTitle(R.string.add_dev);
		// et_name is assigned only in initSubView, so that must already have run here.
		et_name.setText(extras.getString("slave_dev_name", ""));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		et_name = (EditText) findViewById(R.id.mod_name);
		et_pwd = (EditText) findViewById(R.id.mod_pwd);
		setOnClickListner(findViewById(R.id.mod_save));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		String pwd = et_pwd.getText().toString();
		if (pwd.length() == 0) {
			AlertToast.showAlert(this, getString(R.string.pwd_empty));
			return;
		}
		// The name is trimmed, the password is not; a negative result is the SDK's failure code.
		int handle = UserManager.sharedUserManager().addDevice(this, extras.getLong("sn", 0),
				pwd, et_name.getText().toString().trim());
		if (handle < 0) {
			AlertToast.showAlert(this, getString(R.string.pwd_wrong));
			return;
		}
		String className = extras.getString("class_name");
		Intent i = new Intent();
		// A named class gets the new handle as the int extra "handle".
		if (className != null) {
			i.setClassName(this, className);
			i.putExtra("handle", handle);
		} else {
			i.setClass(this, DevListActivity.class);
			// CLEAR_TOP with SINGLE_TOP returns to an existing device list and drops the pages
			// above it.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		startActivity(i);
		finish();
	}
}
