/*
 * Android screen that monitors and controls one heating device, which has a hot-water mode and a
 * heating mode. The device is found from the "handle" extra. refreshData copies its ChiffoWall
 * status into chiffoInfo, and refreshView redraws every widget from that status and from the
 * locally chosen CurrentMode. Touches go through baseOnTouchListenerCallBack to
 * baseViewOnClickListerCallBack. That method, and the seek bar listeners, send ChiffoWall
 * commands, usually change chiffoInfo right away and then redraw. While isCtrling is set, device
 * callbacks of type 4 do not reload data. A 5 s delayed runnable clears the flag and forces a
 * reload, so local edits are not overwritten mid-adjustment.
 */
package com.galmevo.chiffoWall;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ChiffoDev;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.AutoScaleTextView;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.ZPowerSeekBar;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SystemSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class ChiffoZPowerControl extends BaseActivity
{
    /**
     * whole_err is shown only when ChiffoDev.isF1Temper reports the current temperatures;
     * mTimeRefresh is the clock-sync button.
     */
    private ImageView	img_wifi,img_timer,mTimeRefresh,whole_err;

    /**
     * Left/right buttons whose labels and colours are rewritten by refreshView to act as "mode
     * off" and "mode on" for whichever mode CurrentMode selects.
     */
    private AutoScaleTextView autotext_left,autotext_right;
    private ImageView img_pressure,img_error;
    private TextView txt_pressure,txt_error;
    private LinearLayout ll_error;
    private RelativeLayout rl_timer;
    private LinearLayout mTopLayout;
    private LinearLayout mTimeLayout;
    private TextView mTimeText;

    private TextView ModeWater;//模式(热水)
    private TextView ModeHeater;//模式(地暖)
    private ZPowerSeekBar cirSeekbar;//设置温度调节
    private TextView txt_cur_temper,txt_cur_temper_unit;
    private LinearLayout mInnStatus;
    private ImageView img_fan,img_flame,img_pump,img_effluent;
    private ImageButton imgbtn_power;//开关
    private LinearLayout PerLayout;//预加热
    private TextView txt_PreHeat;
    private ImageView img_PreHeat;
    private LinearLayout ElecLayout;//电加热
    private ImageView img_elecHeat;
    private TextView txt_ElecHeat;
    private TextView txt_timer;

    /**
     * Status object taken from dev.com_udp_info.device_info. It stays null until a device with
     * that info is found, and every handler checks for null before sending commands. Its fields
     * are also edited locally right after commands so the screen updates before the device reports
     * back.
     */
    private ChiffoWall chiffoInfo;
    //辅助类
    private SoundUtls soundUtls;
    /**
     * Set in initSubView, and initColorsAndAnim reads it, so initSubView must have run first.
     */
    private Resources res;
    private Bundle Extras;

    /**
     * Frame animations loaded once and reused. startAnims and stopAnims only toggle them when
     * their running state differs.
     */
    private AnimationDrawable anim_fan, anim_flame, anim_pump,anim_effluent,anim_heat_floor,anim_radiator;//动画
    /**
     * Device handle from the launching intent; stays 0 when the intent has no extras.
     */
    private int handle = 0;
    private boolean isF1 = false;//F1问题
    private DevInfo dev;
    //控制 变量
    private int color_disable,color_on,color_off;
    /**
     * Length of the window after a local control change during which device callbacks are ignored
     * before the screen is reloaded.
     */
    private static final int TIMEOUT = 5000;//5s
    private static final int SETTINGS_DEV_TYPE = 9;
    /**
     * True from the moment a seek bar action sends a command until the delay runnable fires;
     * CallbackHandler skips reloading while it is set.
     */
    private boolean isCtrling = false;
    private boolean is_mode_floor = true;//true:地暖false:散热器

    private int CurrentMode = 1;//1:热水  2:地暖

    /**
     * Handler on the creating thread that schedules the delay runnable; callers remove any pending
     * copy before posting, so each new action restarts the 5 s window.
     */
    Handler mDelayHandler = new Handler();
    /**
     * Ends the control window: clears isCtrling and reloads and redraws from the device. Example:
     * taps at 0 s and 3 s give a single reload at about 8 s.
     */
    Runnable delay = new Runnable()
    {
        @Override
        public void run()
        {
            isCtrling = false;
            refreshData();
            refreshView();
        }
    };

    /**
     * Gives each view the base class touch listener, so presses reach baseOnTouchListenerCallBack
     * and not a normal click listener.
     */
    private void addTouchListener(View ...views)
    {
        for (View iview:views ) {
            iview.setOnTouchListener(getBaseOnTouchListener());
        }
    }
    
    /**
     * Reads colours and animation drawables from res; setCircleSeekAttr later uses color_on, so
     * this runs before it in onCreate.
     */
    private void initColorsAndAnim()
    {

        color_disable = res.getColor(R.color.chiffo_disbale);
        color_on = res.getColor(R.color.chiffo_on);
        color_off = res.getColor(R.color.chiffo_off);
        
        anim_fan = (AnimationDrawable) res.getDrawable(R.drawable.anim_fan);
        anim_flame = (AnimationDrawable) res.getDrawable(R.drawable.anim_flame);
        anim_effluent = (AnimationDrawable) res.getDrawable(R.drawable.anim_effluent);
        anim_pump = (AnimationDrawable) res.getDrawable(R.drawable.anim_pump);
        anim_heat_floor = (AnimationDrawable) res.getDrawable(R.drawable.anim_floorheat);
        anim_radiator = (AnimationDrawable) res.getDrawable(R.drawable.anim_radiator);
    }

    /**
     * On finger down, gives visual press feedback by view id. On finger up, forwards the view to
     * the click handler, so a "click" fires on release. Cancel and move events do nothing.
     */
    @Override
    protected void baseOnTouchListenerCallBack(View view, MotionEvent event)
    {
        super.baseOnTouchListenerCallBack(view, event);

        int id = view.getId();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                if(id == R.id.txtv_hotwater)
                {
                    autotext_left.setBackgroundResource(R.drawable.shape_stroke_bg_click);
                }
                else if(id == R.id.txtv_floorheat)
                {
                    autotext_right.setBackgroundResource(R.drawable.shape_stroke_bg_click);
                }
                else if(id == R.id.imgbtn_power)
                {
                    imgbtn_power.setColorFilter(res.getColor(R.color.chiffo_click));
                }
                else if(id == R.id.img_top_right)
                {
                    img_timer.setColorFilter(res.getColor(R.color.chiffo_click));
                }

            }
            break;
            case MotionEvent.ACTION_UP:
            {
                if(view instanceof ImageView)
                {

                }
                baseViewOnClickListerCallBack(view);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Central dispatcher for all listened views, matched by id. Mode-switch buttons send a command
     * for the currently selected mode only; the two mode tabs change CurrentMode locally and
     * redraw without contacting the device. A sound is played after any id, including unmatched
     * ones.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View view)
    {

        super.baseViewOnClickListerCallBack(view);
        int id = view.getId();
        if(id == R.id.rel_top_zpower_right)
        {
            //设置
            showTimerModeDialog(this, this.handle);
        }
        else if(id == R.id.chiffo_zpower_off)
        {
            //模式选择
            if(CurrentMode == 1)
            {
                //设置热水模式 关
                sendSeWaterMode(false);
            }
            else if(CurrentMode == 2)
            {
                //设置地暖模式 关
                sendSetHeaterMode(false);
            }
        }
        else if(id == R.id.chiffo_zpower_on)
        {
            //模式选择
            if(CurrentMode == 1)
            {
                //设置热水模式 开
                sendSeWaterMode(true);
            }
            else if(CurrentMode == 2)
            {
                //设置地暖模式 开
                sendSetHeaterMode(true);
            }
        }
        else if(id == R.id.chiffo_zpower_power)
        {
            //开关
            sendSetPower();
        }
        else if(id == R.id.chiffo_zpower_time_refresh)
        {
            //校时
            if(chiffoInfo == null){return;}
            // The rotation is created once on first use and then reused on later taps.
            if(mRotite == null)
            {
                // Spins the button 0 to 360 degrees about its own centre for 500 ms.
                mRotite = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                mRotite.setRepeatMode(RotateAnimation.REVERSE);
                mRotite.setDuration(500);
            }

            mTimeRefresh.startAnimation(mRotite);
            mTimeRefresh.setColorFilter(res.getColor(R.color.chiffo_click));
            // Asks the device to sync its clock. The highlight set just above is reset to the
            // disabled colour by the next refreshView.
            ChiffoWall.ChiffoSetClock(handle);
        }
        else if(id == R.id.chiffo_zpower_mode_water)
        {
            //热水
            ModeWater.setSelected(true);
            // The tab pair is kept mutually exclusive: one selected with white text, the other
            // unselected and grey.
            ModeWater.setTextColor(getResources().getColor(R.color.white));
            ModeHeater.setSelected(false);
            ModeHeater.setTextColor(getResources().getColor(R.color.read_gray));
            CurrentMode = 1;
            refreshView();
        }
        else if(id == R.id.chiffo_zpower_mode_heater)
        {
            //地暖
            ModeWater.setSelected(false);
            ModeWater.setTextColor(getResources().getColor(R.color.read_gray));
            ModeHeater.setSelected(true);
            ModeHeater.setTextColor(getResources().getColor(R.color.white));
            CurrentMode = 2;
            refreshView();
        }
        else if(id == R.id.chiffo_zpower_elec_water_layout)
        {
            //末端电热
            sendSetElecHeater();
        }
        else if(id == R.id.chiffo_zpower_pre_heater_layout)
        {
            //预加热
            sendSetPreHeater();
        }

        soundUtls.playSound(1);
    }

    /**
     * Looks up all widgets and defaults the tabs to the hot-water look, matching CurrentMode's
     * initial value of 1, then routes touches from the interactive views to the base listener.
     */
    @Override
    protected void initSubView()
    {
        super.initSubView();
        res = getResources();

        mTopLayout = (LinearLayout)findViewById(R.id.ll_zpower_top);
        whole_err = (ImageView)findViewById(R.id.chiffo_zpower_err);
        img_pressure = (ImageView)findViewById(R.id.img_zpower_top_left);
        txt_pressure = (TextView)findViewById(R.id.txt_zpower_top_left);
        ll_error = (LinearLayout)findViewById(R.id.ll_zpower_error);
        img_error = (ImageView)findViewById(R.id.img_zpower_error);
        txt_error = (TextView)findViewById(R.id.txt_zpower_error);
        img_wifi = (ImageView) findViewById(R.id.img_zpower_wifi);
        rl_timer = (RelativeLayout) (findViewById(R.id.rel_top_zpower_right));
        img_timer = (ImageView)findViewById(R.id.img_zpower_top_right);
        txt_timer = (TextView)findViewById(R.id.txt_zpower_top_right);

        mTimeLayout = (LinearLayout)findViewById(R.id.chiffo_zpower_time_layout);
        mTimeText = (TextView)findViewById(R.id.chiffo_zpower_time_text);
        mTimeRefresh = (ImageView)findViewById(R.id.chiffo_zpower_time_refresh);

        ModeWater = (TextView)findViewById(R.id.chiffo_zpower_mode_water);
        ModeHeater = (TextView)findViewById(R.id.chiffo_zpower_mode_heater);

        cirSeekbar = (ZPowerSeekBar) findViewById(R.id.chiffo_zpower_seekbar);
        txt_cur_temper = (TextView)findViewById(R.id.chiffo_zpower_centi);
        txt_cur_temper_unit = (TextView)findViewById(R.id.chiffo_zpower_centi_unit);
        mInnStatus = (LinearLayout)findViewById(R.id.chiffo_zpower_status);
        img_fan = (ImageView)findViewById(R.id.chiffo_zpower_img_1);
        img_flame = (ImageView)findViewById(R.id.chiffo_zpower_img_2);
        img_effluent = (ImageView)findViewById(R.id.chiffo_zpower_img_3);
        img_pump = (ImageView)findViewById(R.id.chiffo_zpower_img_4);
        autotext_left = (AutoScaleTextView)findViewById(R.id.chiffo_zpower_off);
        autotext_right = (AutoScaleTextView)findViewById(R.id.chiffo_zpower_on);
        
        imgbtn_power = (ImageButton)findViewById(R.id.chiffo_zpower_power);
        PerLayout = (LinearLayout)findViewById(R.id.chiffo_zpower_pre_heater_layout);
        img_PreHeat = (ImageView)findViewById(R.id.chiffo_zpower_pre_heater_switch);
        txt_PreHeat = (TextView)findViewById(R.id.chiffo_zpower_pre_heater_text);
        
        ElecLayout = (LinearLayout)findViewById(R.id.chiffo_zpower_elec_water_layout);
        img_elecHeat = (ImageView)findViewById(R.id.chiffo_zpower_elec_water_switch);
        txt_ElecHeat = (TextView)findViewById(R.id.chiffo_zpower_elec_water_text);
        
       //默认热水
        {
            ModeWater.setSelected(true);
            ModeWater.setTextColor(getResources().getColor(R.color.white));
            ModeHeater.setSelected(false);
            ModeHeater.setTextColor(getResources().getColor(R.color.read_gray));
        }

        //设置监听
        addTouchListener(rl_timer,autotext_left,autotext_right,imgbtn_power,mTimeRefresh,ModeWater,
                ModeHeater,PerLayout,ElecLayout);
    }

    /**
     * Reads the handle before initTitle, because initTitle calls refreshData, which looks the
     * device up by that handle. Sound settings come from ConfigUtils.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With no extras the handle stays 0.
        this.Extras = getIntent().getExtras();
        if(null != this.Extras)
        {
            this.handle = this.Extras.getInt("handle", 0);
        }

        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        setContentView(R.layout.chiffo_zpower_control);

        initTitle();
        initColorsAndAnim();
        setCircleSeekAttr();
    }
    
    /**
     * Builds the overflow menu. Reset and system settings are always listed; reboot is listed only
     * when the offline view is not visible after a fresh data load. Menu clicks are matched by
     * comparing the item title with localized strings, so the titles must stay equal to those
     * resources.
     */
    private void initTitle() {
    	
    	 List<MoreMenuData> gMenuStrs = new ArrayList<MoreMenuData>();
    	 boolean devOnline = false;
    	 refreshData();//更新数据
		 // Online state is inferred from the base class offline view, which refreshData's lookup
		 // is expected to have updated.
		 devOnline = view_dev_offline.getVisibility() != View.VISIBLE;
		 
    	 gMenuStrs.add(new MoreMenuData(R.drawable.chiffo_zpower_reset, getString(R.string.chiffo_zpower_reset)));
    	 gMenuStrs.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.more_menu_sys_settings)));
    	 if(devOnline){
    		 gMenuStrs.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.dev_reroot))); 
    	 }
    	 
    	 boolean isDestroyShow = true;
         setMoreMenu(isDestroyShow, gMenuStrs, new CustomDialogInterface.OnClickListener() {
 			
 			@Override
 			public void onClick(CustomDialogInterface dialog, int which, CharSequence title) {
 				
 				if (title.equals(getString(R.string.sys_settings_about))) {
 					UIHelper.showEPlugDevAboutPage(ChiffoZPowerControl.this,
 							handle);
 	    			
 	    		} else if (title.equals(getString(R.string.more_menu_sys_settings))) {
 					// System settings get the handle and SETTINGS_DEV_TYPE (9) to select which
 					// settings to show.
 					Intent intent = new Intent(getApplicationContext(),
 							SystemSettingsActivity.class);
 					intent.putExtra("handle", handle);
 					intent.putExtra("set_type", SETTINGS_DEV_TYPE);
 					startActivity(intent);
 					
 					
 				}else if (title.equals(getString(R.string.dev_reroot))){
 					// Reboot is offered only for a known device that is currently online;
 					// otherwise a toast is shown.
 					if(dev != null && dev.is_online){	
 						showRebootDialog(dev);
 					} else {
 						AlertToast.showAlert(getApplicationContext(),
 								getString(R.string.sys_dev_offline));
 					}	
 					
 				}else if (title.equals(getString(R.string.v3_list_back_title))) {
 					BaseActivity.showBindTip = true;
 	            	finish();
 	     		} else if (title.equals(getString(R.string.more_menu_upgrade))) {
 	     			// Starts the upgrade download only when the device reports an upgrade ready,
 	     			// then closes the screen.
 	     			if(dev != null && dev.isUpgradeRead()){
 	    				dev.upInfo.download();
 	    				finish();
 	     			}
 	     		} else if (title.equals(getString(R.string.chiffo_zpower_reset))) {
 	     			// Reset needs only a known device, not an online one.
 	     			if (dev != null) {
 	     				showResetDialog(dev);
 	     			} else {
 	     				AlertToast.showAlert(getApplicationContext(), getString(R.string.sys_dev_offline));
 	     			}
 	     		}
 			}
 		});
	}
    @Override
    protected void onPause() {
    	super.onPause();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	Log.d("ChiffoWallControl", "onResume called");
    	
    	refreshData();
        refreshView();
    }

    /**
     * When the device has an upgrade ready and its serial number has not been marked in
     * DevUpgradeRunCheck, marks it and rebuilds the menu. This happens once per serial while that
     * record persists.
     */
    @Override
    public void onclickMoreListener() {

    	DevInfo temp_dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(temp_dev != null && temp_dev.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(temp_dev.sn))
		{
			DevUpgradeRunCheck.getInstance().addCheckedDev(temp_dev.sn);
			restoreMoreMenu();
		}
    }
    
    /**
     * Shows the reboot confirmation for the given device, with its serial formatted for display.
     */
    public void showRebootDialog(final DevInfo di)
	{
	    int handle = di.handle;
	    String sn = MyUtils.formatSnShow(di.sn);
	    CustomSlidDialog.msgDevRebootDialog(this, handle, sn).show();
	}
	
  /**
   * Same as showRebootDialog but for the reset confirmation.
   */
  public void showResetDialog(final DevInfo di)
	{
	    int handle = di.handle;
	    String sn = MyUtils.formatSnShow(di.sn);
	    CustomSlidDialog.msgDevResetDialog(this, handle, sn).show();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
    
    /**
     * Phone users look the device up directly by handle; other users go through the owning user's
     * master device. If no device is found, dev and chiffoInfo keep their previous values rather
     * than becoming null.
     */
    private void refreshData()
    {
        if (this.isPhoneUser) {
            this.dev = CLib.DevLookup(this.handle);
        } else {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(this.handle);
            if (user != null) {
                this.dev = user.getMasterDeviceInfo();
            }
        }
        if (this.dev != null && !this.dev.is_online)
        {
        	
        }
        // chiffoInfo is replaced only when UDP info exists; the cast assumes device_info holds a
        // ChiffoWall.
        if (this.dev != null && this.dev.com_udp_info != null)
        {
            this.chiffoInfo = (ChiffoWall)this.dev.com_udp_info.device_info;
        }
    }

    /**
     * Redraws everything from chiffoInfo. Shared indicators go first, and refreshMode must run
     * before the range logic because the heating range depends on is_mode_floor. With chiffoInfo
     * null, only the unit text, clock button colour and title are touched.
     */
    private void refreshView()
    {
        showErrorAndPressure();
        refreshMode();

        showWifiAndTime();
        showStates();

        if (chiffoInfo != null){
            if(chiffoInfo.is_on)
            {
                //打开
                mTopLayout.setVisibility(View.VISIBLE);
                autotext_left.setVisibility(View.VISIBLE);
                autotext_right.setVisibility(View.VISIBLE);
                mInnStatus.setVisibility(View.VISIBLE);
                txt_cur_temper_unit.setVisibility(View.VISIBLE);
                setCenterTextSize(true);
                
                imgbtn_power.setColorFilter(color_on);
  
                // Seek bar mode follows the selected tab, and its water status shows pre-heat and
                // electric heating states.
                cirSeekbar.setSettingMode(CurrentMode == 1);
                cirSeekbar.setWaterStatus(chiffoInfo.is_pre_heater_mode_on, chiffoInfo.ele_heat_stat);

                if(CurrentMode == 1)
                {
                    //热水模式
                    autotext_left.setText(getString(R.string.chiffo_zpower_water_off));
                    autotext_right.setText(getString(R.string.chiffo_zpower_water_on));
                    // Mode on: shows the current temperature, dims the "off" button and highlights
                    // "on", and enables the seek bar. Mode off: shows a status text with a
                    // smaller, lower centre label and disables the seek bar.
                    if(chiffoInfo.is_water_mode_on)
                    {
                        //热水模式:打开状态
                        txt_cur_temper.setText(MyUtils.getDisplayTemp(
                                this, ChiffoDev.getTemperBCDShow(chiffoInfo.water_current_temp)));
                        txt_cur_temper.setTextColor(getResources().getColor(R.color.dialog_text_gray));
                        autotext_left.setTextColor(color_disable);
                        autotext_right.setTextColor(color_on);
                        autotext_left.setBackgroundResource(R.drawable.shape_stroke_bg_off);
                        autotext_right.setBackgroundResource(R.drawable.shape_stroke_bg);

                        cirSeekbar.setAllEnable(true);
                    }
                    else
                    {
                        //热水模式:关闭状态
                        setCenterTextSize(false);
                        mInnStatus.setVisibility(View.INVISIBLE);
                        txt_cur_temper.setText(getString(R.string.chiffo_zpower_water_status));
                        txt_cur_temper_unit.setVisibility(View.GONE);
                        autotext_left.setTextColor(color_on);
                        autotext_right.setTextColor(color_disable);
                        autotext_left.setBackgroundResource(R.drawable.shape_stroke_bg);
                        autotext_right.setBackgroundResource(R.drawable.shape_stroke_bg_off);

                        cirSeekbar.setAllEnable(false);

                    }
                    // Range and value are converted to the user's display unit; the stored values
                    // stay in device units.
                    cirSeekbar.setCirMinProcess(MyUtils.getDisplayTemp(
                            this, ChiffoWall.CHIFFO_ZPOWER_WATER_MIN));//调节范围
                    cirSeekbar.setCirMaxProcess(MyUtils.getDisplayTemp(
                            this, ChiffoWall.CHIFFO_ZPOWER_WATER_MAX));

                    cirSeekbar.setCirProcess(MyUtils.getDisplayTemp(
                            this, chiffoInfo.water_setting_temp));


                }
                else if(CurrentMode == 2)
                {
                    //地暖
                    autotext_left.setText(getString(R.string.chiffo_zpower_heater_off));
                    autotext_right.setText(getString(R.string.chiffo_zpower_heater_on));
                    if(chiffoInfo.is_heater_mode_on)
                    {
                        //地暖模式:打开状态
                        txt_cur_temper.setText(MyUtils.getDisplayTemp(
                                this, ChiffoDev.getTemperBCDShow(chiffoInfo.heater_current_temp)));
                        txt_cur_temper.setTextColor(getResources().getColor(R.color.dialog_text_gray));
                        autotext_left.setTextColor(color_disable);
                        autotext_right.setTextColor(color_on);
                        autotext_left.setBackgroundResource(R.drawable.shape_stroke_bg_off);
                        autotext_right.setBackgroundResource(R.drawable.shape_stroke_bg);

                        cirSeekbar.setAllEnable(true);
                    }
                    else
                    {
                        //地暖模式:关闭状态
                        setCenterTextSize(false);
                        mInnStatus.setVisibility(View.INVISIBLE);
                        txt_cur_temper.setText(getString(R.string.chiffo_zpower_heater_status));
                        txt_cur_temper_unit.setVisibility(View.GONE);
                        autotext_left.setTextColor(color_on);
                        autotext_right.setTextColor(color_disable);
                        autotext_left.setBackgroundResource(R.drawable.shape_stroke_bg);
                        autotext_right.setBackgroundResource(R.drawable.shape_stroke_bg_off);

                        cirSeekbar.setAllEnable(false);
                    }

                    // Heating range depends on is_mode_floor: floor-heating limits by default,
                    // radiator limits only when refreshMode saw the radiator working.
                    if(is_mode_floor)
                    {
                        cirSeekbar.setCirMinProcess(MyUtils.getDisplayTemp(
                                this, ChiffoWall.CHIFFO_TEMPER_HEATER_MIN));//调节范围
                        cirSeekbar.setCirMaxProcess(MyUtils.getDisplayTemp(
                                this, ChiffoWall.CHIFFO_TEMPER_HEATER_MAX));
                    }
                    else
                    {
                        cirSeekbar.setCirMinProcess(MyUtils.getDisplayTemp(
                                this, ChiffoWall.CHIFFO_TEMPER_HEATER_RADITOR_MIN));//调节范围
                        cirSeekbar.setCirMaxProcess(MyUtils.getDisplayTemp(
                                this, ChiffoWall.CHIFFO_TEMPER_HEATER_RADITOR_MAX));
                    }

                    cirSeekbar.setCirProcess(MyUtils.getDisplayTemp(
                            this, chiffoInfo.heater_setting_temp));
                }
                //mode:设置模式，0：全时段模式,1：自定义模式
                if(chiffoInfo.zpower_mode == 0)
                {
                    txt_timer.setText(getString(R.string.chiffo_zpower_mode_all));
                }
                else
                {
                    txt_timer.setText(getString(R.string.chiffo_zpower_mode_custom));
                }
                //末端电热 状态（0关1打开2工作中）
                switch (chiffoInfo.ele_heat_stat)
                {
                    case 0:
                        img_elecHeat.setColorFilter(color_disable);
                        txt_ElecHeat.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        img_elecHeat.setColorFilter(color_on);
                        txt_ElecHeat.setVisibility(View.VISIBLE);
                        txt_ElecHeat.setText(getString(R.string.chiffo_zpower_stop_work));
                        break;
                    case 2:
                        img_elecHeat.setColorFilter(color_on);
                        txt_ElecHeat.setVisibility(View.VISIBLE);
                        txt_ElecHeat.setText(getString(R.string.chiffo_zpower_working));
                        break;
                    default:
                        break;
                }
                

                //预加热模式 状态（0关1打开2工作）
                switch (chiffoInfo.is_pre_heater_mode_on)
                {
                    case 0:
                        img_PreHeat.setColorFilter(color_disable);
                        txt_PreHeat.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        img_PreHeat.setColorFilter(color_on);
                        txt_PreHeat.setVisibility(View.VISIBLE);
                        txt_PreHeat.setText(getString(R.string.chiffo_zpower_stop_work));
                        break;
                    case 2:
                        img_PreHeat.setColorFilter(color_on);
                        txt_PreHeat.setVisibility(View.VISIBLE);

                        txt_PreHeat.setText(getString(R.string.chiffo_zpower_working));

                        break;
                    default:
                        break;

                }
            }
            else
            {
                //关闭
                //不可设
                cirSeekbar.setAllEnable(false);
                //显示
                mTopLayout.setVisibility(View.INVISIBLE);
                ll_error.setVisibility(View.INVISIBLE);
                img_error.setVisibility(View.GONE);
                autotext_left.setVisibility(View.INVISIBLE);
                autotext_right.setVisibility(View.INVISIBLE);
                mInnStatus.setVisibility(View.INVISIBLE);
                txt_cur_temper_unit.setVisibility(View.GONE);

                imgbtn_power.setColorFilter(color_disable);
                txt_cur_temper.setText(getString(R.string.v3_board_power_down));

            }
        }
        // Unit text and the clock button colour are reset on every redraw, whatever the device
        // state.
        txt_cur_temper_unit.setText(MyUtils.getTempUintString(this));

        mTimeRefresh.setColorFilter(color_disable);
        
        if(dev != null){
        	setTitle(WuDev.getWuDevName(dev));
        }
    }

    /**
     * Sends both mode flags together, keeping heating at its current value, then updates the local
     * flag and redraws without waiting for the device.
     */
    private void sendSeWaterMode(boolean is_on)
    {
        if (chiffoInfo != null)
        {
            ChiffoWall.ChiffoCtrlMode(handle, is_on, chiffoInfo.is_heater_mode_on);

            chiffoInfo.is_water_mode_on = is_on;

            refreshView();
        }
    }

    /**
     * Mirror of sendSeWaterMode: keeps the water flag and changes only heating.
     */
    private void sendSetHeaterMode(boolean is_on)
    {
        if (chiffoInfo != null)
        {
            ChiffoWall.ChiffoCtrlMode(handle, chiffoInfo.is_water_mode_on, is_on);

            chiffoInfo.is_heater_mode_on = is_on;

            refreshView();
        }
    }
    
    /**
     * Toggles power by sending the inverse of the locally known state, then flips the local value
     * to match.
     */
    private void sendSetPower()
    {
        if (chiffoInfo != null)
        {
            ChiffoWall.ChiffoCtrlOnOff(this.handle, !chiffoInfo.is_on);

            chiffoInfo.is_on = !chiffoInfo.is_on;

            refreshView();
        }
    }
    
    /**
     * Turns electric heating on only when the stored state is 0, showing a hint toast. States 1
     * and 2 both turn it off. Local state is not changed here, so the display changes only after
     * the next device report.
     */
    private void sendSetElecHeater()
    {
        if (this.chiffoInfo != null)
        {
            if (this.chiffoInfo.ele_heat_stat == 0)
            {
                AlertToast.showAlertCenter(this, getString(R.string.chiffo_zpower_save_elec_open));
                ChiffoWall.ChiffoZPowerElecHeat(this.handle, true);
            }
            else
            {
                ChiffoWall.ChiffoZPowerElecHeat(this.handle, false);
            }
        }
    }

    /**
     * Same toggle rule as sendSetElecHeater, applied to pre-heating.
     */
    private void sendSetPreHeater()
    {
        if (this.chiffoInfo != null)
        {
            if (this.chiffoInfo.is_pre_heater_mode_on == 0)
            {
                AlertToast.showAlertCenter(this, getString(R.string.chiffo_zpower_save_pre_open));
                ChiffoWall.ChiffoZPowerPreHeat(this.handle, true);
            }
            else
            {
                ChiffoWall.ChiffoZPowerPreHeat(this.handle, false);
            }
        }
    }

    /**
     * Chooses which heating range to use: floor if floor heating is working, else radiator if the
     * radiator is working, else floor. A null or powered-off device always gives floor.
     */
    private void refreshMode()
    {
            boolean bFloorworking = chiffoInfo != null && chiffoInfo.is_on && chiffoInfo.is_floor_heat_working;
            boolean bRadiatorworking = chiffoInfo != null && chiffoInfo.is_on && chiffoInfo.is_radiator_working;

            if (bFloorworking){
            	is_mode_floor = true;
            }
            else if(bRadiatorworking){
            	is_mode_floor = false;
            }
            else{
            	is_mode_floor = true;
            }
    }

    /**
     * Sizes the centre text from the screen width: width/6 px with no margin when a temperature is
     * shown, width/8 px with a 15 dp top margin for status text. Example: width 1080 gives 180 px
     * or 135 px, then converted to dip.
     */
    private void setCenterTextSize(boolean isOpen)
    {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)txt_cur_temper.getLayoutParams();
        if(isOpen)
        {
            param.setMargins(0, 0, 0, 0);
            txt_cur_temper.setTextSize(
                    MyUtils.px2dip(CLibApplication.getAppContext(), width / 6f));
        }
        else
        {
            param.setMargins(0, ScreenUtil.dp2px(this,15),0,0);
            txt_cur_temper.setTextSize(
                    MyUtils.px2dip(CLibApplication.getAppContext(), width / 8f));
        }
    }

    /**
     * Sets up the seek bar knob, with radius width/16 (67.5 px for width 1080), and its listeners.
     * Every listener acts only when the device is on, sets isCtrling, and restarts the 5 s delay.
     */
    private void setCircleSeekAttr()
    {
        cirSeekbar.setSmallCircleR(width / 16f);
        cirSeekbar.setSmallCircleColor(color_on);
        cirSeekbar.setProgressChangeFinishListener(new ZPowerSeekBar.FinishProgressListener()
        {
            @Override
            public void finishProgressListener(float progress)
            {
                if(chiffoInfo != null && chiffoInfo.is_on)
                {
                    // The float progress is truncated to a display-unit integer, then converted
                    // back to the device's unit.
                    int disProgress = (int)progress;
                    int realProgress =
                            MyUtils.getRealTemp(ChiffoZPowerControl.this, disProgress);
                    isCtrling = true;
                    if(CurrentMode == 1)
                    {
                        //设置热水模式 当前设置温度
                        if(realProgress > 48)
                        {
                            realProgress = 55;
                        }
                        // The local value is set before the command so the display keeps it until
                        // the delayed reload.
                        chiffoInfo.water_setting_temp = realProgress;
                        ChiffoWall.ChiffoCtrlWaterModeTemp(handle, realProgress);
                    }
                    else if(CurrentMode == 2)
                    {
                        //设置地暖模式 当前设置温度
                        chiffoInfo.heater_setting_temp = realProgress;
                        ChiffoWall.ChiffoCtrlHeaterModeTemp(handle, realProgress);
                    }
                    mDelayHandler.removeCallbacks(delay);
                    mDelayHandler.postDelayed(delay, TIMEOUT);
                }
            }
        });

        cirSeekbar.setClickMinusListener(new ZPowerSeekBar.ClickMinusListener()
        {
            @Override
            public void clickMinusListener()
            {
                // Minus steps hot water down by one unless at 25 or below. Any value above 48
                // drops straight to 48: 55 becomes 48, 30 becomes 29, and 25 stays. The device
                // receives a decrement, not the new value.
                if(chiffoInfo != null && chiffoInfo.is_on)
                {
                    isCtrling = true;
                    if(CurrentMode == 1)
                    {
                        //减热水
                        if(chiffoInfo.water_setting_temp > 25)
                        {
                            if(chiffoInfo.water_setting_temp > 48)
                            {
                                chiffoInfo.water_setting_temp = 48;
                            }
                            else
                            {
                                chiffoInfo.water_setting_temp -= 1;
                            }
                            ChiffoWall.ChiffoCtrlDecWaterModeTemper(handle, false);
                        }
                    }
                    else if(CurrentMode == 2)
                    {
                        //地暖减
                        if(is_mode_floor)
                        {
                            //地暖最低温度(25度)
                            if(chiffoInfo.heater_setting_temp > ChiffoWall.CHIFFO_TEMPER_HEATER_MIN)
                            {
                                chiffoInfo.heater_setting_temp -= 1;
                                ChiffoWall.ChiffoCtrlDecHeaterModeTemper(handle, false);
                            }
                        }
                        else
                        {
                            if(chiffoInfo.heater_setting_temp > ChiffoWall.CHIFFO_TEMPER_HEATER_RADITOR_MIN)
                            {
                                chiffoInfo.heater_setting_temp -= 1;
                                ChiffoWall.ChiffoCtrlDecHeaterModeTemper(handle, false);
                            }
                        }
                    }
                    mDelayHandler.removeCallbacks(delay);
                    mDelayHandler.postDelayed(delay, TIMEOUT);
                }
            }
        });

        cirSeekbar.setClickPlusListener(new ZPowerSeekBar.ClickPlusListener()
        {
            @Override
            public void clickPlusListener()
            {
                // Plus steps hot water up while below 60. Values up to 48 gain one, and anything
                // above 48 becomes 55: 48 becomes 49, then 55, where it stays. The same function
                // with true sends an increment.
                if(chiffoInfo != null && chiffoInfo.is_on)
                {
                    isCtrling = true;
                    if(CurrentMode == 1)
                    {
                        //加热水
                        if(chiffoInfo.water_setting_temp < 60)
                        {
                            if(chiffoInfo.water_setting_temp > 48)
                            {
                                chiffoInfo.water_setting_temp = 55;
                            }
                            else
                            {
                                chiffoInfo.water_setting_temp += 1;
                            }
                            ChiffoWall.ChiffoCtrlDecWaterModeTemper(handle, true);
                        }
                    }
                    else if(CurrentMode == 2)
                    {
                        //地暖加
                        if(is_mode_floor)
                        {
                            //地暖最高温度(60度)
                            if(chiffoInfo.heater_setting_temp < ChiffoWall.CHIFFO_TEMPER_HEATER_MAX)
                            {
                                chiffoInfo.heater_setting_temp += 1;
                                ChiffoWall.ChiffoCtrlDecHeaterModeTemper(handle, true);
                            }
                        }
                        else
                        {
                            if(chiffoInfo.heater_setting_temp < ChiffoWall.CHIFFO_TEMPER_HEATER_RADITOR_MAX)
                            {
                                chiffoInfo.heater_setting_temp += 1;
                                ChiffoWall.ChiffoCtrlDecHeaterModeTemper(handle, true);
                            }
                        }
                    }
                    mDelayHandler.removeCallbacks(delay);
                    mDelayHandler.postDelayed(delay, TIMEOUT);
                }
            }
        });

        // Seek bar buttons toggle pre-heating or electric heating. Unlike the layout clicks, the
        // local state changes only when the call returns 0, and the screen is redrawn immediately.
        cirSeekbar.setOnButtonClickListener(new ZPowerSeekBar.ButtonClickListener()
        {
            @Override
            public void onButtonClick(boolean is_pre_heat)
            {
                if(chiffoInfo != null && chiffoInfo.is_on)
                {
                    isCtrling = true;
                    int ret = -1;
                    if(is_pre_heat)
                    {
                        //预加热
                        boolean enable = chiffoInfo.is_pre_heater_mode_on == 0;
                        ret = ChiffoWall.ChiffoZPowerPreHeat(handle, enable);
                        if(ret == 0)
                        {
                            chiffoInfo.is_pre_heater_mode_on = enable? (byte)1 : (byte)0;
                        }
                    }
                    else
                    {
                        //末端电加热
                        boolean enable = chiffoInfo.ele_heat_stat == 0;
                        ret = ChiffoWall.ChiffoZPowerElecHeat(handle, enable);
                        if(ret == 0)
                        {
                            chiffoInfo.ele_heat_stat = enable ? (byte)1 : (byte)0;
                        }
                    }
                    mDelayHandler.removeCallbacks(delay);
                    mDelayHandler.postDelayed(delay, TIMEOUT);
                    refreshView();
                }
            }
        });
    }

    /**
     * Shows water pressure and fault info when status exists, and hides pressure otherwise. The F1
     * indicator is recalculated on every call, so it clears as soon as the condition stops.
     */
    private void showErrorAndPressure()
    {
        if(chiffoInfo != null)
        {
            System.out.println("---chiffoInfo.fault_code: " + chiffoInfo.fault_code);
        }
        if(chiffoInfo != null)
        {
            // Pressure is stored in tenths: 15 is shown as "1.5 bar".
            txt_pressure.setText(String.valueOf(chiffoInfo.cur_water_pressure / 10f) + " bar");
            img_pressure.setVisibility(View.VISIBLE);
            txt_pressure.setVisibility(View.VISIBLE);

            //故障
            if(chiffoInfo.fault_code != 0)
            {
                ll_error.setVisibility(View.VISIBLE);
                img_error.setVisibility(View.VISIBLE);
                txt_error.setText("故障 " + ChiffoDev.getTemperBCDShow(chiffoInfo.fault_code));
            }
            else
            {
                ll_error.setVisibility(View.GONE);
                img_error.setVisibility(View.GONE);
            }
        }
        else
        {
            img_pressure.setVisibility(View.GONE);
            txt_pressure.setVisibility(View.GONE);
        }

        //ChiffoF1Err
        if(chiffoInfo != null && ChiffoDev.isF1Temper(chiffoInfo.heater_current_temp, chiffoInfo.water_current_temp))
        {
            isF1 = true;
            whole_err.setVisibility(View.VISIBLE);
        }
        else
        {
            isF1 = false;
            whole_err.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the component icons only while the device is on; when it is off the icons keep their
     * last image and animation state. Each working flag swaps between a running animation and a
     * static image.
     */
    private void showStates()
    {
        if(chiffoInfo != null && chiffoInfo.is_on)
        {
            //内部工作状态(风机)
            if(chiffoInfo.is_fan_working)
            {
                img_fan.setImageDrawable(anim_fan);
                startAnims(anim_fan);
            }
            else
            {
                img_fan.setImageDrawable(res.getDrawable(R.drawable.chiffo_fan));
                stopAnims(anim_fan);
            }
            //内部工作状态(火焰)
            if(chiffoInfo.is_fire_working)
            {
                img_flame.setImageDrawable(anim_flame);
                startAnims(anim_flame);
            }
            else
            {
                img_flame.setImageDrawable(res.getDrawable(R.drawable.chiffo_flame));
                stopAnims(anim_flame);
            }
            //内部工作状态(热水/出水)
            if(CurrentMode == 1)
            {
                if(chiffoInfo.is_water_working)
                {
                    //热水
                    img_effluent.setImageDrawable(anim_effluent);
                    startAnims(anim_effluent);
                }
                else
                {
                	img_effluent.setImageDrawable(res.getDrawable(R.drawable.chiffo_effluent));
                    stopAnims(anim_effluent);
                }
            }
            else if(CurrentMode == 2)
            {
                //地暖
            	if(chiffoInfo != null && chiffoInfo.is_on && chiffoInfo.is_floor_heat_working){
            		img_effluent.setImageDrawable(res.getDrawable(R.drawable.chiffo_floorheat3));
            		is_mode_floor = true;
            		startAnims(anim_heat_floor);
            	}
            	else if(chiffoInfo != null && chiffoInfo.is_on && chiffoInfo.is_radiator_working)
                {
            		img_effluent.setImageDrawable(res.getDrawable(R.drawable.chiffo_radiator3));
            		is_mode_floor = false;
                	startAnims(anim_radiator);
                }
            	else 
            	{
            		stopAnims(anim_heat_floor);
            		stopAnims(anim_radiator);
            		img_effluent.setImageDrawable(res.getDrawable(R.drawable.chiffo_floorheat));
            		is_mode_floor = true;
            	}
            }
            //内部工作状态(水泵)
            if(chiffoInfo.is_pump_working)
            {
                img_pump.setImageDrawable(anim_pump);
                startAnims(anim_pump);
            }
            else
            {
                stopAnims(anim_pump);
                img_pump.setImageDrawable(res.getDrawable(R.drawable.chiffo_pump));
            }
        }

    }

    /**
     * Static, so it can be called with any activity and handle. "All day" sends mode 0 and closes.
     * "Custom" sends mode 1 and opens the weekly schedule screen with weekType 1. Items are
     * matched by their localized text.
     */
    public static void showTimerModeDialog(final Activity activity, final int handle)
    {
        StripDialog s_dialog = new StripDialog(activity);

        List<String> items = new ArrayList<String>();
        items.add(activity.getString(R.string.chiffo_zpower_mode_all));
        items.add(activity.getString(R.string.chiffo_zpower_mode_custom));
        s_dialog.setItems(items.toArray(new String[items.size()]));
        s_dialog.setOnClickListener(new StripDialog.ItemOnClickListener()
        {
            @Override
            public void onItemClick(StripDialog dialog, String s, int position)
            {
                if(s.equals(activity.getString(R.string.chiffo_zpower_mode_all)))
                {
                    dialog.dismiss();
                    ChiffoWall.ChiffoZPowerSetMode(handle,0);
                }
                else if(s.equals(activity.getString(R.string.chiffo_zpower_mode_custom)))
                {
                    ChiffoWall.ChiffoZPowerSetMode(handle,1);
                    dialog.dismiss();
                    Intent chiffoWeekChooseIntent = new Intent(activity, ChiffoWeekChoose.class);
                    
                    Bundle bundle = new Bundle();
                    bundle.putInt("handle", handle);
                    bundle.putInt("weekType", 1);
                    chiffoWeekChooseIntent.putExtras(bundle);
                    activity.startActivity(chiffoWeekChooseIntent);
                }
            }
        });
        s_dialog.show();
    }
    
    /**
     * Maps signal levels 1 to 4 to matching icons, and any other value to the level-1 icon. The
     * clock text is filled from the device's hour and minute using the chiffo_time format.
     */
    private void showWifiAndTime()
    {
        if(chiffoInfo != null)
        {
            switch (chiffoInfo.rssi)
            {
                case 1:
                    img_wifi.setImageResource(R.drawable.img_chiffo_wifi_stat_1);
                    break;
                case 2:
                    img_wifi.setImageResource(R.drawable.img_chiffo_wifi_stat_2);
                    break;
                case 3:
                    img_wifi.setImageResource(R.drawable.img_chiffo_wifi_stat_3);
                    break;
                case 4:
                    img_wifi.setImageResource(R.drawable.img_chiffo_wifi_stat_4);
                    break;
                default:
                    img_wifi.setImageResource(R.drawable.img_chiffo_wifi_stat_1);
                    break;
            }
            mTimeText.setText(String.format(
                    getString(R.string.chiffo_time), chiffoInfo.hour, chiffoInfo.min));
        }
    }

    /**
     * Rotation for the clock-sync button, created lazily in baseViewOnClickListerCallBack.
     */
    private RotateAnimation mRotite;

    /**
     * Starts the animation only if it is not already running, so redraws do not restart it from
     * its first frame.
     */
    private void startAnims(AnimationDrawable anim)
    {
        if(anim != null && !anim.isRunning())
        {
            anim.start();
        }
    }

    private void stopAnims(AnimationDrawable anim)
    {
        if(anim != null && anim.isRunning())
        {
            anim.stop();
        }
    }
    
    /**
     * Device event callback: type 4 triggers a reload and redraw unless a control window is open;
     * the delay runnable catches up afterwards. Other types are only printed.
     */
    @Override
    public void CallbackHandler(int type, int param, int param2)
    {
        System.out.println("---------event: " + type);
        switch (type)
        {
            case 4:
                if(!isCtrling)
                {
                    refreshData();
                    refreshView();
                }
                break;
            default:
                break;
        }
    }
}
