package com.galmevo.airplug;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.JustifyTextView;

public class AppAboutActivity extends BaseActivity {
    /**
     * Message 0 hides the local container through dismissDefualtViews. WEB_ERROR and UNKNOWN are
     * accepted but change nothing. Returning false lets the Handler's own handleMessage run as
     * well.
     */
    protected Handler handler = new Handler(new Handler.Callback() {
		@Override
        public boolean handleMessage(Message arg0) {
			switch (arg0.what) {
                case WEB_ERROR :
                    break;
                case UNKNOWN :
                    break;
                case 0 :
					dismissDefualtViews();
                    break;

			}
	        return false;
        }
	});
    private static final int WEB_ERROR = 1;
    private static final int UNKNOWN = 255;
    public String ABOUT_URL = "http://www.about-portal.example/about/index.html?devsn=XX&vendorid=YY&apptype=ZZ&version=VV&clientype=android&language=AA&devtype=MM&devextendtype=NN";
    private Bundle Extras;
    private TextView txt_local_version;
    private ImageView img_logo;
    /**
     * User handle passed to getDev; it stays 0 when the intent carries no "handle" extra.
     */
    private int handle = 0;
    private static final String CACHE_PATH = "/webcache";
    private WebView webview_about_main;
    private TextView txt_name_version;
    private View vLocalContainer;
    /**
     * Checked by initSubView to hide the descriptive texts, and by dismissDefualtViews to decide
     * whether the web view is revealed.
     */
    private boolean is_galaxy_public = true;
    private static final int DEVICE_DEBUG_INFO_DISPLAY_CLICK_DELAY_TIME = 7000;
    private static final int DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER = 5;
    /**
     * Counts logo taps; it is reset to 0 each time the fifth tap triggers the DNS cache clean.
     */
    private int clickCounter = 0;
    private boolean isDisplayHideInfo = false;
    private TextView tvIntroTitle;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Extras = getIntent().getExtras();
        // Without extras, handle keeps its default of 0 and getDev looks up the user with handle
        // 0.
        if (Extras != null)
        {
            handle = Extras.getInt("handle", 0);
        }
		
        getDev();

        setContentView(R.layout.page_about_us_local_info);

        // Builds "V" + local version + "." + version code; for example, version "2.3" and code 15
        // give "V2.3.15".
        StringBuffer mStringBuffer = new StringBuffer();
        mStringBuffer.append("V");
        mStringBuffer.append(ConfigUtils.getLocalVersion());
        mStringBuffer.append(".");
        mStringBuffer.append(ConfigUtils.getVersionCode());
        txt_local_version.setText(mStringBuffer);

        setTitle(getString(R.string.sys_settings_about));
        // When the layout has the app name view, it carries the full version text and the separate
        // local version view is hidden with GONE.
        if (txt_name_version != null) {
            StringBuffer version_buffer = new StringBuffer();
            version_buffer.append(ConfigUtils.getLocalVersion());
            version_buffer.append(".");
            version_buffer.append(ConfigUtils.getVersionCode());
            CLibInfo sdkVersionInfo = CLib.ClGetInfo();
            // The SDK svn value is appended in parentheses only for the Wujia configuration; for
            // example, "2.3.15" with svn 800 gives "AppName V2.3.15(800)".
            if (sdkVersionInfo != null && Config.getInstance(this).isWujia()) {
                version_buffer.append("(").append(String.valueOf(sdkVersionInfo.svn)).append(")");
            }
            txt_name_version.setText(getString(R.string.app_name) + " V" + version_buffer.toString());
            txt_name_version.setTextColor(main_color);
            txt_local_version.setVisibility(View.GONE);
        }
        // This second lookup of the SDK info only writes the bracketed svn value to the debug log.
        CLibInfo sdkVersionInfo = CLib.ClGetInfo();
        if (null != sdkVersionInfo) {
            StringBuilder sdkVersionInfoBuilder = new StringBuilder();
            sdkVersionInfoBuilder.append("(").append(String.valueOf(sdkVersionInfo.svn)).append(")");
            Log.Activity.d("xxxaaa sdk version" + sdkVersionInfoBuilder.toString());
        }
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back first steps through the web view's history and is consumed; only when there is
        // nothing to go back to does the default behaviour run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webview_about_main != null && webview_about_main.canGoBack()) {
                webview_about_main.goBack();
                result = true;
            }else{
                result = super.onKeyDown(keyCode, event);
            }
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void dismissDefualtViews(){
        // The local container is hidden in every case, but the web view is made visible only when
        // is_galaxy_public is false.
        vLocalContainer.setVisibility(View.GONE);
        if (!is_galaxy_public){
            webview_about_main.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void CallbackHandler(int message, int obj_handle, int callback_handle) {
        Log.Activity.d("xxxddd AppAboutActivity event =" + message + ",obj_handle = " + obj_handle + ",callback_handle" + callback_handle);

    }

    /**
     * Finds the first device for the user handle. Phone users are resolved through CLib.UserLookup
     * and take dev[0], and other users go through UserManager and take the master device; the
     * result is null when no user or device is found.
     */
    private DevInfo getDev() {
        DevInfo dev = null;
        if (isPhoneUser) {
            UserInfo user = CLib.UserLookup(handle);
            if (user != null && user.dev != null && user.dev.length > 0) {
                dev = user.dev[0];
            }
        } else {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user != null) {
                dev = user.getMasterDeviceInfo();
            }
        }
        return dev;
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        img_logo = (ImageView) findViewById(R.id.img_about_logo);
        txt_local_version = (TextView) findViewById(R.id.txt_local_version);
        txt_name_version = (TextView) findViewById(R.id.tv_app_name);
        JustifyTextView tv_intro_msg = (JustifyTextView) findViewById(R.id.tv_intro_msg);
        TextView tv_connect_way = (TextView) findViewById(R.id.tv_connect_way);
        TextView txt_local_copyright = (TextView) findViewById(R.id.txt_local_copyright);
        // INVISIBLE keeps the space these texts occupy in the layout, so the logo and version
        // lines stay in place.
        if(is_galaxy_public){
            tv_intro_msg.setVisibility(View.INVISIBLE);
            tv_connect_way.setVisibility(View.INVISIBLE);
            txt_local_copyright.setVisibility(View.INVISIBLE);
        }

        vLocalContainer = findViewById(R.id.rel_local_container_);
        tvIntroTitle = (TextView) findViewById(R.id.tv_intro_title);

        // The logo is made clickable so that repeated taps reach the counter below.
        img_logo.setClickable(true);
        img_logo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                clickCounter++;
                // Tapping the logo several times clears the DNS cache
                if (clickCounter == DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER && !isDisplayHideInfo) {
                    clickCounter=0;

                    // A return value of 0 from ClDnsCacheClean is treated as success; any other
                    // value shows the failure toast.
                    if(CLib.ClDnsCacheClean() == 0){
                        AlertToast.showShortAlert(getApplicationContext(),getString(R.string.dns_cache_clean_success));
                    } else {
                        AlertToast.showShortAlert(getApplicationContext(),getString(R.string.dns_cache_clean_failed));
                    }
                }
            }
        });
    }

}
