/*
 * Lets the user edit one weekday's timer sections for a heater: per section, a check box switches
 * it on and a vertical seek bar sets its temperature. onCreate reads the intent extras, requests
 * that day's timers and shows a progress dialog. onStart and later device messages run getDevInfo,
 * which finds the device, reads whether floor or radiator heat runs and takes that day's
 * ChiffoSectionTimer array. A delayed redraw copies the array into the controls. Edits write into
 * the same array, which the save button sends.
 */
package com.galmevo.chiffoWall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ChiffoSectionTimer;
import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.view.CustomVerticalSeekBar;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class ChiffoTimerPeriod extends BaseActivity
{
    /**
     * Values of the mode_type extra, which picks the temperature range; a missing extra means
     * radiator.
     */
    public static final int                            TIMER_PERIOD_TYPE_MODE_WATER            = 1;
    public static final int                            TIMER_PERIOD_TYPE_MODE_FLOOR            = 2;
    public static final int                            TIMER_PERIOD_TYPE_MODE_RADIATOR         = 3;

    private Bundle                                     Extras;
    private int                                        handle;
    /**
     * Weekday from 0 (Sunday) to 6, used as the index into timer_info.
     */
    private int                                        week_index;
    private int                                        mode_type;

    /**
     * That day's sections, taken by reference from the device info. Edits write into it and save
     * sends it. Null until a load succeeds.
     */
    private ChiffoSectionTimer[]                       section_timers;
    private DevInfo                                    dev;                                                                                                    // 记录当前的设备
    /**
     * Temperature at seek-bar progress 0: temperature = process_min + progress.
     */
    private int                                        process_min                             = 0;
    /**
     * Seek-bar span, range maximum minus range minimum.
     */
    private int                                        processInterval                         = 0;
    private ArrayList<CheckBox>                        checkList;
    private ArrayList<TextView>                        txtvList_curprocess;
    private ArrayList<CustomVerticalSeekBar>           seekBarList;
    private CustomProgressBarDialog                    cpBarDialog;
    /**
     * Cleared by any user edit. Only the delayed redraw sets it again, so once the user edits,
     * device messages stop reloading the screen.
     */
    private boolean                                    is_refresh                              = true;
    /**
     * True until the first getDevInfo, so the first load happens regardless of is_refresh.
     */
    private boolean                                    is_first_refresh                        = true;
    private boolean                                    is_zpower                               = false;
    /**
     * Picks the range used by setRanges.
     */
    private boolean                                    is_floor_work                           = false;

    public ChiffoTimerPeriod()
    {
        // Capacity only. initSubView fills eight views each, so loops over
        // CHIFFO_TIMER_SECTION_PER_DAY need that constant to be at most eight.
        checkList = new ArrayList<CheckBox>(ChiffoWall.CHIFFO_TIMER_SECTION_PER_DAY);
        txtvList_curprocess = new ArrayList<TextView>(ChiffoWall.CHIFFO_TIMER_SECTION_PER_DAY);
        seekBarList = new ArrayList<CustomVerticalSeekBar>(ChiffoWall.CHIFFO_TIMER_SECTION_PER_DAY);
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();

        CustomVerticalSeekBar seekBar1 = (CustomVerticalSeekBar) findViewById(R.id.ver_seekbar1);
        CustomVerticalSeekBar seekBar2 = (CustomVerticalSeekBar) findViewById(R.id.ver_seekbar2);
        CustomVerticalSeekBar seekBar3 = (CustomVerticalSeekBar) findViewById(R.id.ver_seekbar3);
        CustomVerticalSeekBar seekBar4 = (CustomVerticalSeekBar) findViewById(R.id.ver_seekbar4);
        CustomVerticalSeekBar seekBar5 = (CustomVerticalSeekBar) findViewById(R.id.ver_seekbar5);
        CustomVerticalSeekBar seekBar6 = (CustomVerticalSeekBar) findViewById(R.id.ver_seekbar6);
        CustomVerticalSeekBar seekBar7 = (CustomVerticalSeekBar) findViewById(R.id.ver_seekbar7);
        CustomVerticalSeekBar seekBar8 = (CustomVerticalSeekBar) findViewById(R.id.ver_seekbar8);
        CheckBox chk1 = (CheckBox) findViewById(R.id.check1);
        CheckBox chk2 = (CheckBox) findViewById(R.id.check2);
        CheckBox chk3 = (CheckBox) findViewById(R.id.check3);
        CheckBox chk4 = (CheckBox) findViewById(R.id.check4);
        CheckBox chk5 = (CheckBox) findViewById(R.id.check5);
        CheckBox chk6 = (CheckBox) findViewById(R.id.check6);
        CheckBox chk7 = (CheckBox) findViewById(R.id.check7);
        CheckBox chk8 = (CheckBox) findViewById(R.id.check8);

        checkList.add(chk1);
        checkList.add(chk2);
        checkList.add(chk3);
        checkList.add(chk4);
        checkList.add(chk5);
        checkList.add(chk6);
        checkList.add(chk7);
        checkList.add(chk8);

        txtvList_curprocess.add((TextView) findViewById(R.id.txt_curprocess1));
        txtvList_curprocess.add((TextView) findViewById(R.id.txt_curprocess2));
        txtvList_curprocess.add((TextView) findViewById(R.id.txt_curprocess3));
        txtvList_curprocess.add((TextView) findViewById(R.id.txt_curprocess4));
        txtvList_curprocess.add((TextView) findViewById(R.id.txt_curprocess5));
        txtvList_curprocess.add((TextView) findViewById(R.id.txt_curprocess6));
        txtvList_curprocess.add((TextView) findViewById(R.id.txt_curprocess7));
        txtvList_curprocess.add((TextView) findViewById(R.id.txt_curprocess8));

        seekBarList.add(seekBar1);
        seekBarList.add(seekBar2);
        seekBarList.add(seekBar3);
        seekBarList.add(seekBar4);
        seekBarList.add(seekBar5);
        seekBarList.add(seekBar6);
        seekBarList.add(seekBar7);
        seekBarList.add(seekBar8);

        // Index i in every list and in the listeners is section i of section_timers.
        setCheckListener(0, chk1);
        setCheckListener(1, chk2);
        setCheckListener(2, chk3);
        setCheckListener(3, chk4);
        setCheckListener(4, chk5);
        setCheckListener(5, chk6);
        setCheckListener(6, chk7);
        setCheckListener(7, chk8);

        setSeekbarListener(0, seekBar1);
        setSeekbarListener(1, seekBar2);
        setSeekbarListener(2, seekBar3);
        setSeekbarListener(3, seekBar4);
        setSeekbarListener(4, seekBar5);
        setSeekbarListener(5, seekBar6);
        setSeekbarListener(6, seekBar7);
        setSeekbarListener(7, seekBar8);

        // Reads mode_type, so the extras must be read before this runs.
        setSeekbarsAttr();

        Button saveBtn = (Button) findViewById(R.id.btn_save);
        saveBtn.setOnClickListener(this.getBaseOnClickListener());
    }

    private void getDevInfo()
    {
        ChiffoWall chiffoWall = null;
        // Phone users look the device up by handle; otherwise the handle names a user whose master
        // device is taken.
        if (isPhoneUser)
        {
            dev = CLib.DevLookup(handle);
        }
        else
        {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user != null)
            {
                dev = user.getMasterDeviceInfo();
            }
        }

        if (dev != null && dev.com_udp_info != null)
        {
            chiffoWall = (ChiffoWall) (dev.com_udp_info.device_info);
        }
        // Floor heat working takes precedence over radiator working; an off or unknown device also
        // counts as floor.
        if(chiffoWall != null && chiffoWall.is_on && chiffoWall.is_floor_heat_working == true)
            is_floor_work = true;
        else if(chiffoWall != null && chiffoWall.is_on && chiffoWall.is_radiator_working == true)
            is_floor_work = false;
        else 
            is_floor_work = true;    //默认
        
        // An index out of range leaves section_timers unchanged, possibly null.
        if (chiffoWall != null && chiffoWall.timer_info != null && week_index >= 0 && week_index <= 6)
        {
            section_timers = chiffoWall.timer_info[week_index].items;
        }
        
        if(section_timers != null)
        {
            Handler mHandler = new Handler();
            // Redraw after 500 ms on this thread's Handler; reloads are re-enabled after the redraw.
            mHandler.postDelayed(new Runnable()
            {
                public void run()
                {
                    setSeekbarsDisplay();
                    is_refresh = true;
                }
            }, 500);
        }
        
        // After the first call, later messages reload only while is_refresh holds.
        is_first_refresh = false;
    }

    private void showProcessBarDialog()
    {
        // Created once. Back can cancel it, a touch outside cannot, and show is skipped while it
        // is already up.
        if (cpBarDialog == null)
        {
            cpBarDialog = new CustomProgressBarDialog(this);
            cpBarDialog.setCancelable(true);
            cpBarDialog.setCanceledOnTouchOutside(false);
        }
        if (!cpBarDialog.isShowing())
        {
            cpBarDialog.show();
        }
    }

    private void dismissProcessBarDialog()
    {
        // Does nothing if the dialog was never created or is already hidden.
        if (cpBarDialog != null && cpBarDialog.isShowing())
        {
            cpBarDialog.dismiss();
        }
    }

    private void setSeekbarsAttr()
    {
        for (int i = 0; i < ChiffoWall.CHIFFO_TIMER_SECTION_PER_DAY; i++)
        {
            CustomVerticalSeekBar seekbar = seekBarList.get(i);
            // Example: a range of 20 to 30 gives process_min 20, maximum progress 10, a start
            // position of 5 and a label of 25. An unknown mode keeps the previous values, which
            // are 0 at first.
            if (mode_type == TIMER_PERIOD_TYPE_MODE_WATER)
            {
            	process_min = ChiffoWall.CHIFFO_TEMPER_WATER_MIN;
            	processInterval = ChiffoWall.CHIFFO_TEMPER_WATER_MAX -  process_min;
            }else if (mode_type == TIMER_PERIOD_TYPE_MODE_FLOOR)
            {
            	process_min = ChiffoWall.CHIFFO_TEMPER_HEATER_MIN;
            	processInterval = ChiffoWall.CHIFFO_TEMPER_HEATER_MAX - process_min;
            }else if(mode_type == TIMER_PERIOD_TYPE_MODE_RADIATOR)
            {
            	process_min = ChiffoWall.CHIFFO_TEMPER_HEATER_RADITOR_MIN;
            	processInterval = ChiffoWall.CHIFFO_TEMPER_HEATER_RADITOR_MAX -  process_min;
            }
            System.out.println("---mode_type: " + mode_type);
            System.out.println("---processInterval: " + processInterval  + ", process_min: " + process_min);
            seekbar.setMaxProgress(processInterval);
            seekbar.setProgress(processInterval / 2);
            seekbar.setBarColor(getResources().getColor(R.color.chiffo_on));
            txtvList_curprocess.get(i).setText(String.valueOf((processInterval / 2) + process_min));
        }
    }

    private void setCheckListener(final int index, CheckBox chk)
    {
        // Clearing is_refresh marks the screen as edited.
        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                is_refresh = false;
                if (section_timers != null)
                {
                    // Also fires from setChecked in setSeekbarsDisplay when the state changes; the
                    // delayed redraw sets is_refresh again after it. Ignored until the timers are
                    // loaded.
                    section_timers[index].is_enable = isChecked;
                }
            }
        });
    }

    private void setSeekbarListener(final int index, CustomVerticalSeekBar seesBar)
    {
        // Both listeners do the same thing: mark the screen as edited and store the new
        // temperature.
        seesBar.setProgressChangeFinishListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener()
        {
            public void seekBarProgressListener(int progress)
            {
                is_refresh = false;
                setSeekBarDisplay(index, progress);
            }
        });
        seesBar.setProgressChangeListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener()
        {
            public void seekBarProgressListener(int progress)
            {
                is_refresh = false;
                setSeekBarDisplay(index, progress);
            }
        });
    }

    protected void setSeekBarDisplay(int index, int progress)
    {
        if (section_timers != null)
        {
            // Example: process_min 20 and progress 5 store 25 and show 25℃. Input is ignored until
            // timers are loaded.
            section_timers[index].temp = process_min + progress;
            txtvList_curprocess.get(index).setText(section_timers[index].temp+"℃");
        }
    }

    private void setSeekbarsDisplay()
    {
        for (int i = 0; i < ChiffoWall.CHIFFO_TIMER_SECTION_PER_DAY; i++)
        {
            CustomVerticalSeekBar seekbar = seekBarList.get(i);
            // Needs a non-null section_timers with at least CHIFFO_TIMER_SECTION_PER_DAY items;
            // the only caller is the redraw getDevInfo schedules after its null check.
            ChiffoSectionTimer timer = section_timers[i];
            TextView txtv = txtvList_curprocess.get(i);
            CheckBox chk = checkList.get(i);
            // Clamps out-of-range temperatures to the mode's range inside the array itself, so a
            // later save sends the clamped value. The clamp follows mode_type even after
            // setRanges.
            if (mode_type == TIMER_PERIOD_TYPE_MODE_WATER)
            {
            	if(timer.temp < ChiffoWall.CHIFFO_TEMPER_WATER_MIN)
            		timer.temp = ChiffoWall.CHIFFO_TEMPER_WATER_MIN;
            	if(timer.temp > ChiffoWall.CHIFFO_TEMPER_WATER_MAX)
            		timer.temp = ChiffoWall.CHIFFO_TEMPER_WATER_MAX;
            }else if (mode_type == TIMER_PERIOD_TYPE_MODE_FLOOR)
            {
            	if(timer.temp < ChiffoWall.CHIFFO_TEMPER_HEATER_MIN)
            		timer.temp = ChiffoWall.CHIFFO_TEMPER_HEATER_MIN;
            	if(timer.temp > ChiffoWall.CHIFFO_TEMPER_HEATER_MAX)
            		timer.temp = ChiffoWall.CHIFFO_TEMPER_HEATER_MAX;
                
            }else if(mode_type == TIMER_PERIOD_TYPE_MODE_RADIATOR)
            {
            	if(timer.temp < ChiffoWall.CHIFFO_TEMPER_HEATER_RADITOR_MIN)
            		timer.temp = ChiffoWall.CHIFFO_TEMPER_HEATER_RADITOR_MIN;
            	if(timer.temp > ChiffoWall.CHIFFO_TEMPER_HEATER_RADITOR_MAX)
            		timer.temp = ChiffoWall.CHIFFO_TEMPER_HEATER_RADITOR_MAX;
            }
            // setChecked calls the check listener only on a change, and the listener writes the
            // same value back.
            chk.setChecked(timer.is_enable);
            txtv.setText(timer.temp+"℃");
            // Progress is temperature minus process_min; after setRanges, process_min is 0 and
            // progress equals the temperature.
            seekbar.setProgress((timer.temp - process_min));
        }
    }

    private String getWeekDesp(int week_index)
    {
        String week_desp = "";
        // Sunday at 0 through Saturday at 6; any other value gives an empty title.
        switch (week_index)
        {
            case 0:
                week_desp = "周日";
                break;
            case 1:
                week_desp = "周一";
                break;
            case 2:
                week_desp = "周二";
                break;
            case 3:
                week_desp = "周三";
                break;
            case 4:
                week_desp = "周四";
                break;
            case 5:
                week_desp = "周五";
                break;
            case 6:
                week_desp = "周六";
                break;
            // 7 is also Sunday; onCreate maps it to 0.
            case 7:
                week_desp = "周日";
                break;
            default:
                break;
        }
        return week_desp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        Extras = intent.getExtras();
        if (Extras != null)
        {
            // Missing extras keep the defaults: handle 0, week 0, radiator mode and no ZPower.
            handle = Extras.getInt("handle", 0);
            week_index = Extras.getInt("week_index", 0);
            if (week_index == 7) week_index = 0;    // 7 is also Sunday
            mode_type = Extras.getInt("mode_type", TIMER_PERIOD_TYPE_MODE_RADIATOR);
            is_zpower = Extras.getBoolean("is_ZPower", false);
        }
        // The dialog shown next stays up until CallbackHandler gets one of its handled messages.
        ChiffoWall.ChiffoRefreshTimerByDay(handle, week_index);
        showProcessBarDialog();
        setContentView(R.layout.chiffo_timer_period);
        this.setTitle(getWeekDesp(week_index));
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
		// Runs on every start, so the device state is read again when the screen returns.
		getDevInfo();    //判断 floor 模式
		// setRanges needs the is_floor_work value getDevInfo has just set. The redraw it scheduled
		// runs 500 ms later, when process_min is already 0.
		if(is_zpower)
			setRanges();
    }

    private void setRanges()
    {
    	int size = seekBarList.size();
    	// The ranges follow the device's running state, not mode_type, and count in ℃ from 0.
    	process_min = 0;
    	// Floor range when floor heat runs or the state is unknown, radiator range otherwise.
    	if(is_floor_work)
    	{
    		for(int i=0; i<size; i++)
    		{
    			seekBarList.get(i).setMinProgress(ChiffoWall.CHIFFO_TEMPER_HEATER_MIN);
    			seekBarList.get(i).setMaxProgress(ChiffoWall.CHIFFO_TEMPER_HEATER_MAX);
    		}
    	}
    	else
    	{
    		for(int i=0; i<size; i++)
    		{
    			seekBarList.get(i).setMinProgress(ChiffoWall.CHIFFO_TEMPER_HEATER_RADITOR_MIN);
    			seekBarList.get(i).setMaxProgress(ChiffoWall.CHIFFO_TEMPER_HEATER_RADITOR_MAX);
    		}
    	}
    }
    
    @Override
    public void CallbackHandler(int msgtype, int op, int param)
    {
        switch (msgtype)
        {
            case 4:
			case 1297:
			case 1298:
				dismissProcessBarDialog();
				// Equivalent to is_refresh || is_first_refresh: the first message always reloads,
				// later ones only while no edit is pending.
				if((is_refresh && !is_first_refresh) || is_first_refresh)    
					getDevInfo();
				break;
			default:
				break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.btn_save)
        {
            if (week_index == 7) week_index = 0;
            // Sends the sections, edited in place, for this weekday to the device.
            ChiffoWall.ChiffoCtrlTimer(handle, section_timers, week_index);
        }
    }
}
