/*
 * Lets the user send the phone's current Wi-Fi SSID and a typed password to a plug through a
 * SmartConfigHelper, and shows a countdown while it runs. A tap on start reads the inputs, checks
 * for an empty SSID, a 5G network and an empty password, saves the password settings, and then
 * starts a MultiSmartConfig run. The helper reports back through pumpEvent and timeUsage, which
 * lead to onConfigCallBack and showTimerCounter. A timeout of the MultiSmartConfig run switches to
 * an ApSmartConfig run. Success opens the next page and closes the activity, and failure puts the
 * form back as it was.
 */
package com.galmevo.airplug.smartconfig.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.LocalInfoStoreUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.widget.DrawRingView;
import com.ixnezo.view.widget.EditInputLayout;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartconfig.SmartConfigDataBundle;
import com.galmevo.airplug.smartconfig.SmartConfigHelper;
import com.galmevo.airplug.smartconfig.way.ApSmartConfig;
import com.galmevo.airplug.smartconfig.way.MultiSmartConfig;

/**
 * Holds the SSID, its raw bytes and the password in fields and copies them into the shared
 * SmartConfigDataBundle, so the bundle always matches what the next config run will send.
 */
public class SmartConfigActivity extends BaseActivity {
	/**
	 * Ring animation that runs while a config run is active; startAnim and stopAnim skip it when
	 * it is null.
	 */
	private DrawRingView mDrvAnim;
	
	private ViewGroup mVgStart;
    private Button mBtnStart;
    private TextView mTvSsid;
    private EditText mEtPwd;
    private ViewGroup mVgCheckRmPwd;
    private EditInputLayout mEilPwd;
    private ImageView mIvCheckRmPwd;
    
	/** 当前要配对的wifi ssid */
	private String mSsid = "";
	/** 当前要配对的wifi密码 */
	private String mPassword = "";
	/** 当前要配对的wifi ssid 字节数据 */
	private byte[] mSsidRaw;
	
	/**
	 * Source of the current SSID, its raw and octet byte forms, and the 5G check.
	 */
	private WifiConnect mWifiUtil;
    /**
     * Shared singleton that receives every SSID and password change made in this screen.
     */
    private SmartConfigDataBundle mDataBundle;
    
	/**
	 * Created once in onCreate and given a new config strategy on each start, so one helper
	 * handles both the MultiSmartConfig and the ApSmartConfig run.
	 */
	private SmartConfigHelper mSmartConfigHelper;

	/** 整个配置总时长 */
	private static final int CONFIG_TOTAL_TIME = 240;
	/** 请求smartlink配置流程的时长 */
	private static final int MULTI_CONFIG_DURATION_TIME = CONFIG_TOTAL_TIME * 2 / 3;
	/** 等待smartlink配置结果的时长 */
	private static final int MULTI_CONFIG_WAIT_TIME = CONFIG_TOTAL_TIME * 1 / 16;
	/** 请求ap配置流程的时长 */
	private static final int AP_CONFIG_DURATION_TIME = CONFIG_TOTAL_TIME * 1 / 3;
	/** 等待ap配置结果的时长 */
	private static final int AP_CONFIG_WAIT_TIME = 20;

	// 上一次输入的密码
	private static final String LOCAL_REF_KEY_PWD = "key.pwd.";
	// 是否记住密码
	private static final String LOCAL_REF_KEY_PWD_REMEMBER = "key.pwd.remember";
	// 上一次输入时的密码可见度
	private static final String LOCAL_REF_KEY_PWD_VISIBLE = "key.pwd.visible";

    private static final boolean DEBUG_AP = false;

	/**
	 * 调试代码块,以提供一种跳过输入密码框,直接开始配对的功能
	 */
	@SuppressWarnings("unused")
	private void debugOther() {
        addTitleButton("跳过", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the current field values first, so saveLocalRef stores what is typed now.
                refreshSsidAndPwd();
                if (AppTimerManager.clickInTime(400L)) {
                    saveLocalRef();
                    onFailed();
                }

                if (TextUtils.isEmpty(mPassword)) {
                    AlertToast.showAlert(v.getContext(), "确认密码是否为空，如果是空，请连续点击两次“跳过”进行下一步。");
                } else {
                    saveLocalRef();
                    onFailed();
                }
            }
        });
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The helper is created after setContentView and before any start tap, because
		// CallbackHandler and onClickStartBtn both use it.
		super.onCreate(savedInstanceState);
		mDataBundle = SmartConfigDataBundle.getInstance();
		mWifiUtil = new WifiConnect(SmartConfigActivity.this);
		
		setNetworkEffect(false);
		setContentView(R.layout.activity_layout_smart_config);
		creatAndInitSmartConfigHelper();
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		setTitle(getString(R.string.connect_socket));

		mVgStart = (ViewGroup) subFindViewById(R.id.sc_fl_start);
		
		mBtnStart = (Button) subFindViewById(R.id.sc_btn_start);
		
		mTvSsid = (TextView) subFindViewById(R.id.sc_tv_wifi_ssid);
		mEtPwd = (EditText) subFindViewById(R.id.sc_et_wifi_pwd);
		mEilPwd = (EditInputLayout) subFindViewById(R.id.sc_eil_wifi_pwd_layout);

		mVgCheckRmPwd = (ViewGroup) subFindViewById(R.id.sc_lil_cb_rem_pwd);
		mIvCheckRmPwd = (ImageView) subFindViewById(R.id.sc_ftiv_check_box);

		mDrvAnim = (DrawRingView) subFindViewById(R.id.sc_drv_anim);
		mDrvAnim.setRingColor(main_color);
		
		mVgCheckRmPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIvCheckRmPwd.setSelected(!mIvCheckRmPwd.isSelected());
			}
		});
		
		mBtnStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                onClickStartBtn();
			}
		});
		
		
		mVgStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewUtils.tryHideSoftInput(SmartConfigActivity.this, mEtPwd);
			}
		});
		
		// Must run before restoreLocalRef, because the saved password is looked up under a key
		// built from mSsid.
		refreshSsidAndPwd();
		restoreLocalRef();
		ViewUtils.tryShowSoftInput(mEtPwd, 100);
	}

	@Override
	protected void CallbackHandler(int arg1, int arg2, int arg3) {
		super.CallbackHandler(arg1, arg2, arg3);
		if (null != mSmartConfigHelper) {
			// Platform events reach the helper here, and the helper turns them into pumpEvent
			// calls and from there into onConfigCallBack.
			mSmartConfigHelper.eventCallBack(arg1, arg2, arg3);
		}
	}

	@Override
	protected void CallbackNetChange(int reason) {
		super.CallbackNetChange(reason);
		// Only reason 1 reloads the SSID, and that reload also picks up the password typed so far.
		if (reason == 1) {
			refreshSsidAndPwd();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any run still active before the helper is released, so no callback arrives after
		// the views are gone.
		mSmartConfigHelper.stopConfig();
		mSmartConfigHelper.release();
		stopAnim();
	}

    /**
     * 点击开始按钮事件
     */
	private void onClickStartBtn() {
        refreshPwd();

        // 输入框中的wifi名与当前wifi名不一致时，使用输入框里的wifi名进行配置
        if(!mTvSsid.getText().toString().equals(mSsid)){
            setInputSsId(mTvSsid.getText().toString());
            Log.SmartConfig.d("has input ssid.  ssid=" + mSsid);
        }

        if (TextUtils.isEmpty(mSsid)) {
			AlertToast.showAlert(this, getString(R.string.check_wifi));
			return;
		}

		// A 5G network only shows a notice and starts nothing. An empty password asks for
		// confirmation, and its positive button still calls startConfig.
		if (mWifiUtil.isIn5GFreq(mSsid)) {
			showConfirWifiStatuDialog();
		
		} else if (TextUtils.isEmpty(mPassword)) {
			showNullWifiPwdConfirDialog();
		} else {
			startConfig();
		}
	}

    /**
     * 配置结果回调
     */
	private void onConfigCallBack(int type, int arg, int status) {
		switch (type) {
			case SmartConfigHelper.EVENT_SUCCESS:
				onSuccess(arg);
				break;
			case SmartConfigHelper.EVENT_END:
				// A failure or timeout while the helper reports login keeps the login label. A
				// timeout of the MultiSmartConfig run falls back to AP mode, and any other failure
				// resets the form.
				if (status == SmartConfigHelper.STATUS_FAILED || status == SmartConfigHelper.STATUS_TIMEOUT) {
                    if(mSmartConfigHelper.isLogin()) {
                        showLogin();
                    } else if (mSmartConfigHelper.isConfigType(MultiSmartConfig.class) && status == SmartConfigHelper.STATUS_TIMEOUT) {
                        startApConfig();
                    } else {
                        onFailed();
                    }
                } else if (status == 2 || status == 3) {
					onSuccess(arg);
				} else {
					onFailed();
				}
				break;
			case SmartConfigHelper.EVENT_LOGIN:// socket 登陆中
				showLogin();
				break;
			default:
				break;
		}
	}

    /**
     * 设备配置失败
     */
	private void onFailed() {
		AlertToast.showAlert(this, getString(R.string.config_fail));
		stopSearch();
	}

    /**
     * 设备配置成功
     */
	private void onSuccess(int pagerIndex) {
		AlertToast.showAlert(this, getString(R.string.finish_config));
		// The device's page index comes from the event's arg, and finish() closes the activity so
		// the user cannot return to a finished run.
		SmartConfigHelper.gotoNextPage(this, pagerIndex);
		finish();
	}

    /**
     * 刷新密码
     */
	private void refreshPwd() {
		mPassword = mEtPwd.getEditableText().toString();
		mDataBundle.setPassword(mPassword);
	}

    /**
     * 更新ssid 和 密码 输入框
     */
	private void refreshSsidAndPwd() {
		// The password is read even when the SSID check below returns early, but in that case it
		// is not pushed to the bundle.
		mPassword = mEtPwd.getEditableText().toString();

		String ssid = mWifiUtil.getSSID();
		// An unknown SSID keeps the previous mSsid and the label unchanged instead of clearing
		// them.
		if (SmartConfigDataBundle.isUnknownSsid(ssid)) {
			return;
		}
		mSsid = null == ssid ? "" : ssid;
		mSsidRaw = mWifiUtil.getOctetSSid();
		mTvSsid.setText(mSsid);
		mDataBundle.setSsidRaw(mWifiUtil.getRawSsid());
		mDataBundle.setSsid(mSsid);
		mDataBundle.setPassword(mPassword);
	}

    /**
     * 恢复上次保存的wifi 密码
     */
	private void restoreLocalRef() {
		LocalInfoStoreUtils localStore = LocalInfoStoreUtils.getInstance();
		boolean pwdVisible = localStore.restoreBoolean(LOCAL_REF_KEY_PWD_VISIBLE, true);
		boolean pwdRemember = localStore.restoreBoolean(LOCAL_REF_KEY_PWD_REMEMBER, true);

		// The layout's checked state means the password is hidden, so it is the opposite of the
		// stored visible flag. Both flags default to true when nothing has been saved yet.
		mEilPwd.setChecked(!pwdVisible);
		mIvCheckRmPwd.setSelected(pwdRemember);
		if (pwdRemember) {
			String pwd = localStore.restoreString(LOCAL_REF_KEY_PWD + mSsid, "");
			mEtPwd.setText(pwd);
			// Puts the cursor after the restored text so typing adds to it.
			mEtPwd.setSelection(mEtPwd.getEditableText().length());
		}
	}

    /**
     * 存储wifi 密码信息
     */
	private void saveLocalRef() {
		LocalInfoStoreUtils localStore = LocalInfoStoreUtils.getInstance();
		boolean pwdVisible = !mEilPwd.isChecked();
		boolean pwdRemember = mIvCheckRmPwd.isSelected();

		localStore.storeBoolean(LOCAL_REF_KEY_PWD_VISIBLE, pwdVisible);
		localStore.storeBoolean(LOCAL_REF_KEY_PWD_REMEMBER, pwdRemember);
		if (pwdRemember) {
			// Passwords are stored under a prefix plus the SSID, one per network. With remember
			// off, the old entry is left in place rather than removed.
			localStore.storeString(LOCAL_REF_KEY_PWD + mSsid, mPassword == null ? "" : mPassword);
		}
	}

    /**
     * 配置用户输入的wifi信息
     */
	private void setInputSsId(String ssid) {
		// A null or empty value leaves the current SSID and bundle unchanged.
		if (ssid != null && ssid.length() > 0) {
			mSsid = ssid;
			mSsidRaw = mSsid.getBytes();
			mDataBundle.setSsidRaw(mSsidRaw);
			mDataBundle.setSsid(mSsid);
		}
	}
	
	/**
	 * wifi处于5G频段时的提示dialog
	 */
	private void showConfirWifiStatuDialog() {
		final CustomSlidDialog cDialog = CustomSlidDialog
				.msgDefualtDialog(this);
		cDialog.setCancelable(true);
		cDialog.setMsgHeight();
		cDialog.setTitle(getString(R.string.smart_config_mode_change));
		cDialog.setMsg(getString(R.string.smart_config_mode_remind));
		cDialog.setCanceledOnTouchOutside(true);
		cDialog.setPositiveButton(getString(R.string.positive_ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cDialog.dismiss();
					}
				});
		cDialog.show();
	}

    /**
     * 显示正在登陆的状态
     */
	private void showLogin() {
		mBtnStart.setText(getString(R.string.sys_dev_state_logining));
	}

    /**
     * 没有输入密码时，提示的对话框
     */
	private void showNullWifiPwdConfirDialog() {
		View content = getLayout(R.layout.pop_tips_nopwd);
		TextView tx = (TextView) content.findViewById(R.id.txt_nopwd_tip1);
		tx.setText(mSsid);
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
		// Sets the dialog height to four rows of 56dp each, converted to pixels.
		cDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56.0F) * 4);
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.smart_config_mode_change));
		cDialog.setCanceledOnTouchOutside(true);
		cDialog.setContentView(content);
		cDialog.setPositiveButton(getString(R.string.smart_config_null_pwd_positive),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Saying yes starts configuration with the empty password.
						startConfig();
						cDialog.dismiss();
                    }
				});
		cDialog.setNegativeButton(getString(R.string.smart_config_null_pwd_negtivie),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cDialog.dismiss();
					}
				});
		cDialog.show();
	}

    /**
     * 显示画面中间按钮的倒计时
     */
	private void showTimerCounter(int time) {
		// While the helper reports login, the button keeps its login text and the countdown is not
		// shown.
		if (mSmartConfigHelper.isLogin()) {
			return;
		}
		int countDownTime = restTime(time);
		mBtnStart.setText(String.valueOf(countDownTime));
	}

    /**
     * 根据不同的配置方式计算配置剩余的时间
     */
	private int restTime(int passTime) {
		int restTime = 0;
		// MultiSmartConfig counts down from the full 240 seconds, so 30 seconds passed shows 210.
		// In AP mode the count starts from its own 80-second limit, so 30 passed shows 50.
		if (mSmartConfigHelper.isConfigType(MultiSmartConfig.class)) {
			// smartlink
			restTime = CONFIG_TOTAL_TIME - passTime;
		} else {
			// ap
			restTime = AP_CONFIG_DURATION_TIME - passTime;
		}
		return restTime;
	}

    /**
     * 开始画面中间的动画
     */
	private void startAnim() {
		if (null != mDrvAnim) {
			mDrvAnim.startAnim();
		}
	}

    /**
     * ap 配置方式
     */
	private void startApConfig() {
        mSmartConfigHelper.setSmartConfiger(new ApSmartConfig());
        // The AP run is given 80 seconds (one third of 240) and a 20-second wait for the result.
        // It reuses the SSID bytes and password from the run that timed out.
        mSmartConfigHelper.setConfigTime(AP_CONFIG_DURATION_TIME, AP_CONFIG_WAIT_TIME);
        mSmartConfigHelper.startConfig(mSsidRaw, mPassword);
	}

    /**
     * 开始配置
     */
	private void startConfig() {
		
		// Saves the settings before starting, so they are kept even if the run fails or the
		// activity is closed.
		saveLocalRef();
		// 默认使用smartlink方式
		startWifiConfig();
		startSearch();
		ViewUtils.tryHideSoftInput(this, mEtPwd);
	}

    /**
     * 开始配置时更新开始按钮、输入框等各控件的状态
     */
	private void startSearch() {
		mBtnStart.setEnabled(false);
		mEtPwd.setEnabled(false);
		mEtPwd.setFocusable(false);
		mTvSsid.setFocusable(false);
		mTvSsid.setEnabled(false);
        mVgCheckRmPwd.setEnabled(false);

		startAnim();
		// The countdown starts at the full 240 seconds, and timeUsage then replaces the number as
		// time passes.
		mBtnStart.setText(String.valueOf(CONFIG_TOTAL_TIME));
	}

    /**
     * smartlink 配置
     */
	private void startWifiConfig() {
		MultiSmartConfig multiSmartConfig = new MultiSmartConfig();
		// The MultiSmartConfig run gets 160 seconds, two thirds of 240, plus a 15-second wait for
		// the result (240 / 16). Its timeout then hands over to the AP run.
		multiSmartConfig.setTotalConfigTime(MULTI_CONFIG_DURATION_TIME);
		mSmartConfigHelper.setSmartConfiger(multiSmartConfig);
		mSmartConfigHelper.setConfigTime(MULTI_CONFIG_DURATION_TIME, MULTI_CONFIG_WAIT_TIME);
		mSmartConfigHelper.startConfig(mSsidRaw, mPassword);
	}

    /**
     * 停止动画
     */
	private void stopAnim() {
		if (null != mDrvAnim) {
			mDrvAnim.stopAnim();
		}
	}

    /**
     * 停止配置时画面各控件恢复原状
     */
	private void stopSearch() {
		// Stops the helper first so no late timeUsage call writes a number over the restored
		// button label.
		mSmartConfigHelper.stopConfig();
		mBtnStart.setEnabled(true);
		mBtnStart.setText(getString(R.string.config_begin));
		mEtPwd.setEnabled(true);
		mEtPwd.setFocusable(true);
		// setFocusable(false) in startSearch also cleared focusable-in-touch-mode, so it has to be
		// restored here or the password and SSID boxes could not be tapped again.
		mEtPwd.setFocusableInTouchMode(true);
		mTvSsid.setFocusable(true);
		mTvSsid.setFocusableInTouchMode(true);
		mTvSsid.setEnabled(true);
		mVgCheckRmPwd.setEnabled(true);
		stopAnim();
	}

	private void creatAndInitSmartConfigHelper() {
		mSmartConfigHelper = new SmartConfigHelper() {
			
			@Override
			public void pumpEvent(int type, int arg, int status) {
				// Passes every helper event to onConfigCallBack, where the event type and status
				// decide between success, login display, AP fallback and failure.
				onConfigCallBack(type, arg, status);
			}
			
			@Override
			public void timeUsage(int time) {
				// Calls super so the helper's own time handling still runs before the countdown
				// text is updated.
				super.timeUsage(time);
				showTimerCounter(time);
			}
		};
	}
}
