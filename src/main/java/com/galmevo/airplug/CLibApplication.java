/*
 * Performs process-wide startup. onCreate stores the application context and configures logging in
 * every process, but only the process whose name equals the package name performs full setup. That
 * setup runs the crash handler, main database, system info, device-type helper and language, then
 * starts CLibService and finally publishes the static instance. Other processes only log that they
 * are a daemon. The class also keeps the flags and window layout params that other code reads
 * through its getters.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.WindowManager;

import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuJiaTypeHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.CrashHandler;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.logger.LoggerConfig;

import java.util.List;
import java.util.Locale;

public class CLibApplication extends Application {

	/**
	 * True only in the main process once onCreate has run its setup branch.
	 */
	private boolean isLiving = false;
	private Intent clib_intent;
    protected CrashHandler crashHandle;
	/**
	 * Assigned as the last step of main-process onCreate.
	 */
	private static CLibApplication instance;
	private static Context ctx;
	/**
	 * A single LayoutParams object is shared by every caller of getWindowParams.
	 */
	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();



	public static Context getAppContext() {
		return CLibApplication.ctx;
	}

	public static CLibApplication getInstance() {
		if (instance == null) {
			instance = new CLibApplication();
		}
		return instance;
	}

	// 判断App是否已经启动
	private boolean isAppStarted() {
		// Returns true when a running process has this process's pid and a name equal to the
		// package name, which means the current process is the main one.
		ActivityManager mActivitymanager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> lstProcess = mActivitymanager.getRunningAppProcesses();
		String strPackg = this.getPackageName();
		int iApppid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : lstProcess) {
			if (info.pid == iApppid && strPackg.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	private boolean isAppActive;

	private void setAppLanguage() {
	    Config config = Config.getInstance(this);

        // 通过配置就是失败的, 判断默认的语言, 默认语言未支持的, 使用英文
        String language = config.getLanguage();
        // Order of preference: the saved language, then the device locale's language, then "en".
        // For example, if both the saved value and the locale are unsupported, "en" is applied.
        if (!LanguageManager.getInstance().isSupportLanguage(language)) {
            // 重置语言
            language = Locale.getDefault().getLanguage();
            if (!LanguageManager.getInstance().isSupportLanguage(language)) {
                language = "en";
            }
        }
		config.switchLanguage(language, getBaseContext());
	}

	/**
	 * The WuJiaTypeHelper must be registered before getDevTypeCallback is called, so that
	 * setConfig runs on this helper; subclasses can override this method to install a different
	 * one.
	 */
	protected void OnSetAppDevType(){
		ShareData.setDevTypeCallback(new WuJiaTypeHelper());
		ShareData.getDevTypeCallback().setConfig();
	}

	public boolean getIsLiving() {
		return isLiving;
	}

	public WindowManager.LayoutParams getWindowParams() {
		return windowParams;
	}

	public boolean getisAppActive() {
		return isAppActive;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
		// Language settings can be reset by a configuration change, so the current activity
		// reapplies its own language, but only when it is a BaseActivity.
		Activity activity = ActivityManagement.getInstance().currentActivity();
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).setSuperLanguage();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
        // Set before the process check so getAppContext works in daemon processes too.
        ctx = getApplicationContext();
		LoggerConfig.initLogger(MyUtils.isApkDebugable(this));
        // The process name is compared with the package name: only the main process matches, and
        // any other process skips all initialisation below.
        String curProcess = CLibService.getRunningProcessName(this);
        String curPackageName = this.getPackageName();
        Log.Activity.i("init Clib Application, curProcess:" + curProcess + " ,curPackageName = " + curPackageName);
        // 仅在主进程中完成初始化
        if(!curPackageName.equals(curProcess)) {
            Log.Activity.i("this is daemon process!");
        } else {
            isLiving = true;
            isAppActive = true;
            // The service intent is built only in the main process, so startService does nothing
            // in other processes.
            clib_intent = new Intent(this.getApplicationContext(), CLibService.class);
            System.out.println("----------------------------------------------------------");
            System.out.println("--------本程序由示例工作室开发--------------");
            System.out.println("准备启动程序..");
            System.out.println("启动程序崩溃转储信息...");
            crashHandle = CrashHandler.getInstance();
            crashHandle.init(getApplicationContext());
            System.out.println("数据库准备...");
            SQLiteHelper.getInstance().create_main_db(this);
            System.out.println("配置文件转换处理...");
            System.out.println("初始化手机环境信息...");
            SystemInfo.getInstance().initConstantInfo(this);
            System.out.println("配置程序信息...");
            OnSetAppDevType();
            // The device-type config is applied before the language is chosen.
            setAppLanguage();
            System.out.println("启动 Clib 服务...");
            // The app type is set to 7 before startService when linkage is supported, so the
            // service starts with that value.
            if(Config.getInstance(this).is_support_linkage){
                Config.getInstance(this).clib_app_type = 7;
            }
            startService();
            System.out.println("程序启动结束，进入欢迎界面");
            System.out.println("-------------------------------------------------");
            // instance is published only after every step above has finished.
            instance = this;
        }
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public void setisAppActive(boolean isAppActive) {
		this.isAppActive = isAppActive;
	}

	public void startService() {
        if (clib_intent != null) startService(clib_intent);
	}

	public void stopClibService() {
        stopService(clib_intent);
	}

}
