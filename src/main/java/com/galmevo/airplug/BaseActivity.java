package com.galmevo.airplug;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.airplug.sub.BuildConfig;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's pages. setContentView(int) puts the page's layout below a title bar (back
 * button, title, right buttons, "more" button) and the offline banner view_dev_offline, then calls
 * initSubView(). SDK events arrive through dispatchEvent (from CLibService) in CallbackHandler.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Set when the user asked to go back to the device list from a device menu.
	 */
	public static boolean showBindTip = false;
	/**
	 * All logins of this app are device logins (sn + password), so this stays false.
	 */
	protected boolean isPhoneUser = false;
	protected int main_color;
	/**
	 * Screen width in px.
	 */
	protected int width;
	protected ColorUtils colorUtils = new ColorUtils();
	protected TextView view_dev_offline;
	private View titleBar, backBtn, moreBtn;
	private TextView titleText;
	private ViewGroup titleCenter, titleRight, content;
	private List<MoreMenuData> moreMenus;
	private CustomDialogInterface.OnClickListener moreListener;

	/**
	 * Sets a text colour from a colour resource.
	 */
	public static class ColorUtils {
		public void SetTextColor(TextView tv, int colorRes) {
			tv.setTextColor(tv.getResources().getColor(colorRes));
		}
	}

	/**
	 * App version and the sound/vibration settings.
	 */
	public static class ConfigUtils {
		public static String getLocalVersion() {
			return BuildConfig.VERSION_NAME;
		}

		public static int getVersionCode() {
			return BuildConfig.VERSION_CODE;
		}

		public static boolean getSoundEnable() {
			return Config.getInstance().getSoundEnable();
		}

		public static boolean getViabrateEnable() {
			return Config.getInstance().getViabrateEnable();
		}
	}

	private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			CallbackNetChange(1);
		}
	};

	private final View.OnClickListener baseOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			baseViewOnClickListerCallBack(v);
		}
	};

	private final View.OnTouchListener baseOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			baseOnTouchListenerCallBack(v, event);
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagement.getInstance().addActivity(this);
		main_color = getResources().getColor(R.color.main_color);
		width = getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(netReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(netReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManagement.getInstance().removeActivity(this);
	}

	/**
	 * Builds the frame and puts layoutResID in its content area, then calls initSubView().
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.base_frame);
		titleBar = findViewById(R.id.title_bar);
		backBtn = findViewById(R.id.title_back);
		moreBtn = findViewById(R.id.title_more);
		titleText = (TextView) findViewById(R.id.title_text);
		titleCenter = (ViewGroup) findViewById(R.id.title_center);
		titleRight = (ViewGroup) findViewById(R.id.title_right);
		content = (ViewGroup) findViewById(R.id.base_content);
		view_dev_offline = (TextView) findViewById(R.id.view_dev_offline);
		titleText.setText(getTitle());
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackBtnClick();
			}
		});
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreMenu();
			}
		});
		LayoutInflater.from(this).inflate(layoutResID, content, true);
		initSubView();
	}

	/**
	 * Subclasses look up their views here; the frame is already built.
	 */
	protected void initSubView() {
	}

	/**
	 * The SDK event entry used by CLibService.
	 */
	public void dispatchEvent(int what, int arg1, int arg2) {
		CallbackHandler(what, arg1, arg2);
	}

	/**
	 * SDK event: what, the object handle and an argument.
	 */
	protected void CallbackHandler(int what, int arg1, int arg2) {
	}

	/**
	 * Network change; reason 1: the Wi-Fi may have changed.
	 */
	protected void CallbackNetChange(int reason) {
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	/**
	 * Puts v in place of the title text.
	 */
	public void replaceTitle(View v) {
		titleCenter.removeAllViews();
		titleCenter.addView(v);
	}

	public View addTitleButton(int drawableRid, View.OnClickListener l) {
		ImageView iv = new ImageView(this);
		iv.setImageResource(drawableRid);
		return addTitleView(iv, l);
	}

	public View addTitleButton(String text, View.OnClickListener l) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER);
		return addTitleView(tv, l);
	}

	private View addTitleView(View v, View.OnClickListener l) {
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		v.setPadding(pad, 0, pad, 0);
		v.setOnClickListener(l);
		// Right buttons go left of the "more" button.
		titleRight.addView(v, titleRight.getChildCount() - 1,
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return v;
	}

	public void setTitleVisibility(boolean visible) {
		titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setBackButtonVisibility(boolean visible) {
		backBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setTitleBackgroudColor(int color) {
		titleBar.setBackgroundColor(color);
	}

	/**
	 * The title bar's back button; closes the page.
	 */
	protected void onBackBtnClick() {
		finish();
	}

	/**
	 * Shows the "more" button; tapping it runs onclickMoreListener() and then lists menus, a
	 * tap on an entry goes to l with its index and title.
	 */
	public void setMoreMenu(boolean show, List<MoreMenuData> menus, CustomDialogInterface.OnClickListener l) {
		moreMenus = menus != null ? menus : new ArrayList<MoreMenuData>();
		moreListener = l;
		moreBtn.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Runs when "more" is tapped, before the menu shows.
	 */
	public void onclickMoreListener() {
	}

	/**
	 * Adds the "upgrade" entry to the menu (once).
	 */
	public void restoreMoreMenu() {
		String upgrade = getString(R.string.more_menu_upgrade);
		for (MoreMenuData m : moreMenus) {
			if (upgrade.equals(m.title)) {
				return;
			}
		}
		moreMenus.add(new MoreMenuData(android.R.drawable.stat_sys_download, upgrade));
	}

	private void showMoreMenu() {
		onclickMoreListener();
		if (moreMenus == null || moreMenus.isEmpty()) {
			return;
		}
		final String[] titles = new String[moreMenus.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = moreMenus.get(i).title;
		}
		new AlertDialog.Builder(this).setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface d, int which) {
				if (moreListener != null) {
					moreListener.onClick(new CustomDialogInterface() {
						@Override
						public void dismiss() {
							d.dismiss();
						}
					}, which, titles[which]);
				}
			}
		}).show();
	}

	/**
	 * Shows msg in the banner below the title; null or empty hides it.
	 */
	public void showErrTopMessage(String msg) {
		boolean show = msg != null && msg.length() > 0;
		view_dev_offline.setText(show ? msg : "");
		view_dev_offline.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the offline banner when the device (looked up again by its handle) is offline.
	 */
	protected void checkStatus(int event, int handle, DevInfo dev) {
		DevInfo cur = dev == null ? null : MyUtils.getDevByHandle(dev.handle, isPhoneUser);
		if (cur == null) {
			cur = dev;
		}
		showErrTopMessage(cur != null && cur.isDevOnline() ? null : getString(R.string.sys_dev_offline));
	}

	public View.OnClickListener getBaseOnClickListener() {
		return baseOnClickListener;
	}

	public View.OnTouchListener getBaseOnTouchListener() {
		return baseOnTouchListener;
	}

	protected void baseViewOnClickListerCallBack(View v) {
	}

	protected void baseOnTouchListenerCallBack(View v, MotionEvent event) {
	}

	/**
	 * Routes the clicks of views to baseViewOnClickListerCallBack; null views are skipped.
	 */
	protected void setOnClickListner(View... views) {
		for (View v : views) {
			if (v != null) {
				v.setOnClickListener(baseOnClickListener);
			}
		}
	}

	/**
	 * Looks id up in the page's own layout.
	 */
	public View subFindViewById(int id) {
		return content.findViewById(id);
	}

	public View getLayout(int layoutRid) {
		return LayoutInflater.from(this).inflate(layoutRid, null);
	}

	/**
	 * This frame shows no network banner, so there is nothing to switch off.
	 */
	public void setNetworkEffect(boolean effect) {
	}

	/**
	 * This edition draws no immersive status bar: the page keeps the plain frame.
	 */
	public void setImmerseAdjustEnable(boolean enable) {
	}

	/**
	 * See setImmerseAdjustEnable.
	 */
	public void setTabImmerseStyle(boolean immerse) {
	}

	/**
	 * Applies the app's configured language to this page.
	 */
	public void setSuperLanguage() {
		Config config = Config.getInstance(this);
		config.switchLanguage(config.getLanguage(), getBaseContext());
	}
}
