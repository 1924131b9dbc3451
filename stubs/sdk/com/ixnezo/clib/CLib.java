package com.ixnezo.clib;

import android.os.Handler;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * STAND-IN for the native device SDK (the real one is a JNI library talking to the boilers over
 * the LAN). This is the only stand-in of the program: it simulates the boilers and the home Wi-Fi
 * listed in /clib_sim.properties (stubs/sdk/clib_sim.properties) with the same static calls, return
 * codes and events as the SDK.
 * <p>
 * Returns 0 (or a handle) on success, a negative code when refused: -1 unknown, logged-out or
 * offline handle, unknown sn, a call the device kind lacks, or nothing to do (DNS clean); -2 bad
 * argument; -3 wrong password; -4 device not on the Wi-Fi yet; -5 refused by the device (timer
 * overlap, no timer slot, no upgrade ready). Events go to the handler given to ClInit as
 * {@code obtainMessage(event, handle, arg)}: 4 state changed, 1297 a day's sections read, 901 the
 * LAN probe list changed, 2004 a timer was refused for overlapping an enabled one.
 */
public final class CLib {
	private static final int ERR_HANDLE = -1, ERR_PARAM = -2, ERR_PASSWD = -3, ERR_OFFLINE = -4, ERR_REFUSED = -5;
	private static final int EV_STATE = 4, EV_DAY_READ = 1297, EV_PROBE = 901, EV_TIMER_CONFLICT = 2004;
	private static final int DEV_TYPE_CHIFFO = 30;
	private static final int FIRST_HANDLE = 0x01000000;
	private static final int MAX_TIMERS = 4;
	private static final int REBOOT_MS = 3000;
	private static final int DAY = 24 * 60, WEEK = 7 * DAY;
	private static final int DAYS = ChiffoWall.CHIFFO_TIMER_DAYS_CNT, SECTIONS = ChiffoWall.CHIFFO_TIMER_SECTION_PER_DAY;
	/** Device kinds as bits 1 << ext_type. */
	private static final int WALL = 1 << 1, WATER_HEATER = 1 << 2, ZPOWER = 1 << 3, ANY = WALL | WATER_HEATER | ZPOWER,
			HEATING = WALL | ZPOWER;

	/** One simulated boiler. */
	private static class Dev {
		int index, handle, ext;
		long sn;
		String passwd, name;
		/** On the LAN (else waiting for Wi-Fi setup), logged in, rebooting, upgrade ready. */
		boolean lan, login, rebooting, upgrade;
		boolean commTimer, radiator;
		long seenAt;
		int smSuccess, waterIdle, heatIdle;
		ChiffoWall st;
		ChiffoSectionTimer[][] heat = new ChiffoSectionTimer[DAYS][SECTIONS];
		ChiffoSectionTimer[][] water = new ChiffoSectionTimer[DAYS][SECTIONS];
		/** Days the SDK has read from the device (the others show no sections). */
		boolean[] heatRead = new boolean[DAYS], waterRead = new boolean[DAYS];
		List<CommTimer> timers = new ArrayList<CommTimer>();
		int[] elecPeak = new int[13], elecValley = new int[13], elecNormal = new int[13];
	}

	private static Handler handler;
	private static Properties conf = new Properties();
	private static final List<Dev> devs = new ArrayList<Dev>();
	/** Host names of the devices resolved since the start or the last clean. */
	private static final Set<String> dnsCache = new HashSet<String>();
	private static String wifiSsid = "", wifiPasswd = "";
	private static int joinDelaySec;
	/** Bumped by ClInit so delayed work of an older simulation does nothing. */
	private static int generation;
	private static long setupStart;
	private static Runnable pendingJoin;

	private CLib() {
	}

	// ---- start, login, lookups ----

	/** (Re)loads the settings file and resets the whole simulation; events go to h. */
	public static synchronized int ClInit(Handler h, int appType) {
		ClSmartConfigStop();
		generation++;
		handler = h;
		conf = new Properties();
		try (InputStream in = CLib.class.getResourceAsStream("/clib_sim.properties")) {
			if (in != null) {
				conf.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			conf.clear();
		}
		wifiSsid = conf.getProperty("wifi.ssid", "");
		wifiPasswd = conf.getProperty("wifi.password", "");
		joinDelaySec = num("join_delay_sec", 5);
		devs.clear();
		dnsCache.clear();
		for (int i = 1; conf.getProperty("dev." + i + ".sn") != null; i++) {
			Dev d = new Dev();
			String p = "dev." + i + ".";
			d.index = i;
			d.handle = FIRST_HANDLE + i;
			d.sn = Long.parseLong(conf.getProperty(p + "sn").trim());
			d.passwd = conf.getProperty(p + "password", "");
			d.ext = num(p + "ext_type", 1);
			d.name = conf.getProperty(p + "name", "");
			d.lan = "lan".equals(conf.getProperty(p + "state", "lan").trim());
			d.seenAt = SystemClock.elapsedRealtime();
			d.upgrade = bool(p + "upgrade", false);
			d.commTimer = bool(p + "comm_timer", false);
			resetState(d);
			devs.add(d);
		}
		return 0;
	}

	/** Handle of the device (the same again while logged in), or a negative code. */
	public static synchronized int ClUserLogin(long sn, String passwd) {
		for (Dev d : devs) {
			if (d.sn == sn) {
				if (!d.lan)
					return ERR_OFFLINE;
				if (!d.passwd.equals(passwd))
					return ERR_PASSWD;
				d.login = true;
				dnsCache.add("dev" + d.sn + ".lan");
				changed(d);
				return d.handle;
			}
		}
		return ERR_HANDLE;
	}

	/** A fresh snapshot of the logged-in device, or null. */
	public static synchronized DevInfo DevLookup(int handle) {
		Dev d = logged(handle);
		return d == null ? null : snapshot(d);
	}

	/** A fresh user record holding a fresh snapshot of its one device, or null. */
	public static synchronized UserInfo UserLookup(int handle) {
		Dev d = logged(handle);
		if (d == null)
			return null;
		UserInfo u = new UserInfo();
		u.handle = d.handle;
		u.dev = new DevInfo[]{snapshot(d)};
		return u;
	}

	public static synchronized CLibInfo ClGetInfo() {
		CLibInfo info = new CLibInfo();
		info.svn = conf.getProperty("svn", "0");
		return info;
	}

	/**
	 * Empties the SDK's cache of resolved addresses (a login resolves its device's); -1 when there
	 * is nothing to clean (no login since the start or the last clean).
	 */
	public static synchronized int ClDnsCacheClean() {
		if (dnsCache.isEmpty())
			return ERR_HANDLE;
		dnsCache.clear();
		return 0;
	}

	// ---- device management ----

	public static synchronized int ClSetDevName(int handle, String name) {
		Dev d = logged(handle);
		if (d == null || name == null)
			return fail(d);
		d.name = name;
		return changed(d);
	}

	/** The device goes offline and is back REBOOT_MS later (event 4 both times). */
	public static synchronized int ClDevReboot(int handle) {
		final Dev d = ctl(handle, ANY);
		if (d == null)
			return ERR_HANDLE;
		d.rebooting = true;
		later(() -> {
			d.rebooting = false;
			changed(d);
		}, REBOOT_MS);
		return changed(d);
	}

	public static synchronized int ClDevUpgradeStart(int handle) {
		Dev d = ctl(handle, ANY);
		if (d == null || !d.upgrade)
			return d == null ? ERR_HANDLE : ERR_REFUSED;
		d.upgrade = false;
		return changed(d);
	}

	// ---- Wi-Fi setup and LAN probe ----

	public static synchronized int ClSmartConfigStart(byte[] ssid, String passwd) {
		return startSetup(ssid, passwd);
	}

	public static synchronized int ClApConfigStart(byte[] ssid, String passwd) {
		return startSetup(ssid, passwd);
	}

	/** Ends the running setup; a device that has not joined yet keeps waiting. */
	public static synchronized int ClSmartConfigStop() {
		if (pendingJoin != null && handler != null)
			handler.removeCallbacks(pendingJoin);
		pendingJoin = null;
		return 0;
	}

	/** Waiting devices join join_delay_sec after the start if ssid and password match; then event 901. */
	private static int startSetup(byte[] ssid, String passwd) {
		if (ssid == null)
			return ERR_PARAM;
		ClSmartConfigStop();
		setupStart = SystemClock.elapsedRealtime();
		for (Dev d : devs) {
			d.smSuccess = 0;
		}
		if (wifiSsid.equals(new String(ssid, StandardCharsets.UTF_8)) && wifiPasswd.equals(passwd == null ? "" : passwd)) {
			pendingJoin = later(() -> {
				pendingJoin = null;
				long now = SystemClock.elapsedRealtime();
				boolean joined = false;
				for (Dev d : devs) {
					if (!d.lan) {
						d.lan = joined = true;
						d.seenAt = now;
						d.smSuccess = Math.max(1, (int) ((now - setupStart) / 1000));
					}
				}
				if (joined)
					post(EV_PROBE, 0, 0);
			}, joinDelaySec * 1000L);
		}
		return 0;
	}

	/** The devices on the LAN; sm_success_time is set for those that joined in the running setup. */
	public static synchronized LanDevInfo[] ClGetProbeList() {
		List<LanDevInfo> list = new ArrayList<LanDevInfo>();
		for (Dev d : devs) {
			if (d.lan) {
				LanDevInfo l = new LanDevInfo();
				l.sn = d.sn;
				l.dev_type = DEV_TYPE_CHIFFO;
				l.ext_type = d.ext;
				l.sm_success_time = d.smSuccess;
				l.probe_time = (int) ((SystemClock.elapsedRealtime() - d.seenAt) / 1000);
				list.add(l);
			}
		}
		return list.toArray(new LanDevInfo[0]);
	}

	// ---- boiler control (-1 also for a call the device kind lacks) ----

	/** Sets the device clock from this machine's clock. */
	public static synchronized int ClChiffoSetClock(int handle) {
		Dev d = ctl(handle, ANY);
		if (d == null)
			return ERR_HANDLE;
		Calendar now = now();
		d.st.hour = (byte) now.get(Calendar.HOUR_OF_DAY);
		d.st.min = (byte) now.get(Calendar.MINUTE);
		return changed(d);
	}

	public static synchronized int ClChiffoCtrlOnoff(int handle, boolean on) {
		Dev d = ctl(handle, ANY);
		if (d == null)
			return ERR_HANDLE;
		d.st.is_on = on;
		return changed(d);
	}

	/** Hot-water and heating mode at once; a water heater has no heating. */
	public static synchronized int ClChiffoCtrlMode(int handle, boolean water, boolean hot) {
		Dev d = ctl(handle, ANY);
		if (d == null || hot && d.ext == 2)
			return fail(d);
		d.st.is_water_mode_on = water;
		d.st.is_heater_mode_on = hot;
		return changed(d);
	}

	public static synchronized int ClChiffoCtrlWaterModeTemp(int handle, int temper) {
		Dev d = ctl(handle, ANY);
		if (d == null || temper != stepWater(d, temper, 0))
			return fail(d);
		d.st.water_setting_temp = temper;
		return changed(d);
	}

	public static synchronized int ClChiffoCtrlHeaterModeTemp(int handle, int temper) {
		Dev d = ctl(handle, HEATING);
		if (d == null || temper < heatMin(d) || temper > heatMax(d))
			return fail(d);
		d.st.heater_setting_temp = temper;
		return changed(d);
	}

	/** One step up (inc) or down within the limits; ZPower water jumps between 48 and 55. */
	public static synchronized int ClChiffoCtrlDecWaterModeTemper(int handle, boolean inc) {
		Dev d = ctl(handle, ANY);
		if (d == null)
			return ERR_HANDLE;
		d.st.water_setting_temp = stepWater(d, d.st.water_setting_temp, inc ? 1 : -1);
		return changed(d);
	}

	public static synchronized int ClChiffoCtrlDecHeaterModeTemper(int handle, boolean inc) {
		Dev d = ctl(handle, HEATING);
		if (d == null)
			return ERR_HANDLE;
		d.st.heater_setting_temp = Math.max(heatMin(d), Math.min(heatMax(d), d.st.heater_setting_temp + (inc ? 1 : -1)));
		return changed(d);
	}

	/** Water heater scene: 1 auto, 2 bathtub, 3 mop, 4 vegetables, 5 laundry. */
	public static synchronized int ClChiffoCtrlScene(int handle, byte sc) {
		Dev d = ctl(handle, WATER_HEATER);
		if (d == null || sc < 1 || sc > 5)
			return fail(d);
		d.st.scene = sc;
		return changed(d);
	}

	/** Water heater circulation: 0 none, 1 single (runs in the timer periods), 2 smart. */
	public static synchronized int ClChiffoCtrlLoop(int handle, byte type) {
		Dev d = ctl(handle, WATER_HEATER);
		if (d == null || type < 0 || type > 2)
			return fail(d);
		d.st.loop_type = type;
		return changed(d);
	}

	/** Bath water amount of the water heater, 0 to 990. */
	public static synchronized int ClChiffoSetBathwater(int handle, short amount) {
		Dev d = ctl(handle, WATER_HEATER);
		if (d == null || amount != bath(amount))
			return fail(d);
		d.st.water_capacity = amount;
		return changed(d);
	}

	/** Bath water up (is_add) or down by 10 within the limits. */
	public static synchronized int ClChiffoDecBathwater(int handle, boolean is_add) {
		Dev d = ctl(handle, WATER_HEATER);
		if (d == null)
			return ERR_HANDLE;
		d.st.water_capacity = (short) bath(d.st.water_capacity + (is_add ? 10 : -10));
		return changed(d);
	}

	/** Heating sections of one day (0 Sunday to 6 Saturday): 8 of them, 25 to 80 °C. */
	public static synchronized int ClChiffoCtrlTimer(int handle, ChiffoSectionTimer[] tm, int day) {
		Dev d = ctl(handle, HEATING);
		if (d == null || !sectionsOk(tm, day, true))
			return fail(d);
		d.heat[day] = copy(tm);
		d.heatRead[day] = true;
		return changed(d);
	}

	/** ZPower hot-water periods of one day, 8 of them. */
	public static synchronized int ClChiffoCtrlWaterTimer(int handle, ChiffoSectionTimer[] tm, int day) {
		Dev d = ctl(handle, ZPOWER);
		if (d == null || !sectionsOk(tm, day, false))
			return fail(d);
		d.water[day] = copy(tm);
		d.waterRead[day] = true;
		return changed(d);
	}

	/** Reads the day's heating sections into the snapshots, then event 1297. */
	public static synchronized int ClChiffoRefreshTimerByDay(int handle, int day) {
		Dev d = ctl(handle, HEATING);
		if (d == null || day < 0 || day >= DAYS)
			return fail(d);
		d.heatRead[day] = true;
		post(EV_DAY_READ, handle, day);
		return 0;
	}

	public static synchronized int ClChiffoRefreshWaterTimerByDay(int handle, int day) {
		Dev d = ctl(handle, ZPOWER);
		if (d == null || day < 0 || day >= DAYS)
			return fail(d);
		d.waterRead[day] = true;
		post(EV_DAY_READ, handle, day);
		return 0;
	}

	/** Puts a ZPower back to the start state of the settings file. */
	public static synchronized int ClChiffoZPowerReset(int handle) {
		Dev d = ctl(handle, ZPOWER);
		if (d == null)
			return ERR_HANDLE;
		resetState(d);
		return changed(d);
	}

	/** 0 all day, 1 custom periods. */
	public static synchronized int ClChiffoZPowerSetMode(int handle, byte mode) {
		Dev d = ctl(handle, ZPOWER);
		if (d == null || mode < 0 || mode > 1)
			return fail(d);
		d.st.zpower_mode = mode;
		return changed(d);
	}

	/** Pre-heating of the hot water: 0 off, 1 on, 2 working (while hot water runs). */
	public static synchronized int ClChiffoZPowerPreHeat(int handle, boolean on) {
		Dev d = ctl(handle, ZPOWER);
		if (d == null)
			return ERR_HANDLE;
		d.st.is_pre_heater_mode_on = (byte) (on ? 1 : 0);
		return changed(d);
	}

	/** Electric heating at the heating circuit's end: 0 off, 1 on, 2 working (while heating runs). */
	public static synchronized int ClChiffoZPowerElecHeat(int handle, boolean on) {
		Dev d = ctl(handle, ZPOWER);
		if (d == null)
			return ERR_HANDLE;
		d.st.ele_heat_stat = (byte) (on ? 1 : 0);
		return changed(d);
	}

	// ---- appointment timers ----

	/**
	 * Saves a copy of the timer (with a new id when its id is 0). flag 1 = the device itself (no
	 * sub-devices here). An enabled timer that overlaps an enabled one is refused with event 2004.
	 */
	public static synchronized int ClRfTimerSet(int handle, CommTimer timer, int flag) {
		Dev d = ctl(handle, ANY);
		if (d == null || flag != 1 || !d.commTimer)
			return ERR_HANDLE;
		CommTimer old = timer == null ? null : findTimer(d, timer.id);
		if (timer == null || timer.type < CommTimer.TYPE_ON || timer.type > CommTimer.TYPE_PERIOD || timer.hour < 0
				|| timer.hour > 23 || timer.min < 0 || timer.min > 59 || timer.week < 0 || timer.id != 0 && old == null
				|| timer.type == CommTimer.TYPE_PERIOD && (timer.duration < 1 || timer.duration >= DAY))
			return ERR_PARAM;
		if (old == null && d.timers.size() >= MAX_TIMERS)
			return ERR_REFUSED;
		Calendar now = now();
		for (CommTimer o : d.timers) {
			if (timer.enable && o != old && o.enable && overlaps(timer, o, now)) {
				post(EV_TIMER_CONFLICT, handle, 0);
				return ERR_REFUSED;
			}
		}
		CommTimer t = timer.clone();
		if (old != null) {
			d.timers.set(d.timers.indexOf(old), t);
		} else {
			t.id = 1;
			while (findTimer(d, t.id) != null)
				t.id++;
			d.timers.add(t);
		}
		return changed(d);
	}

	public static synchronized int ClRfTimerDel(int handle, int timer_id, int flag) {
		Dev d = ctl(handle, ANY);
		if (d == null || flag != 1 || !d.commTimer)
			return ERR_HANDLE;
		CommTimer t = findTimer(d, timer_id & 0xff);
		if (t == null)
			return ERR_PARAM;
		d.timers.remove(t);
		return changed(d);
	}

	// ---- refresh, electricity, scene panel ----

	public static synchronized int ClCommUdpRefreshDevAllInfo(int handle) {
		Dev d = ctl(handle, ANY);
		return d == null ? ERR_HANDLE : changed(d);
	}

	public static synchronized int ClCommUdpRefreshTimer(int handle) {
		return ClCommUdpRefreshDevAllInfo(handle);
	}

	public static synchronized int ClCommUdpRefreshElecInfo(int handle) {
		return ClCommUdpRefreshDevAllInfo(handle);
	}

	/** Zeroes the monthly statistics; clr_monthday (0 to 31) is the day they restart each month. */
	public static synchronized int ClCommUdpClearElecStatInfo(int handle, int clr_monthday) {
		Dev d = ctl(handle, ANY);
		if (d == null || clr_monthday < 0 || clr_monthday > 31)
			return fail(d);
		Arrays.fill(d.elecPeak, 0);
		Arrays.fill(d.elecValley, 0);
		Arrays.fill(d.elecNormal, 0);
		return changed(d);
	}

	public static synchronized int ClCommUdpSetFlatPrice(int handle, int cents) {
		return checkElec(handle, cents, 0, Integer.MAX_VALUE);
	}

	public static synchronized int ClCommUdpSetPeakPrice(int handle, int price) {
		return checkElec(handle, price, 0, Integer.MAX_VALUE);
	}

	public static synchronized int ClCommUdpSetValleyPrice(int handle, int price) {
		return checkElec(handle, price, 0, Integer.MAX_VALUE);
	}

	/** Peak tariff time; start and end in minutes of the day. */
	public static synchronized int ClCommUdpSetPeakTime(int handle, int start_time, int end_time) {
		return checkElec(handle, start_time, end_time, DAY - 1);
	}

	public static synchronized int ClCommUdpSetValleyTimer(int handle, int start_time, int end_time) {
		return checkElec(handle, start_time, end_time, DAY - 1);
	}

	/** Takes a name for key 1 to 9 of a scene panel: 1 to NAME_MAX_LEN UTF-8 bytes (ZH_CHAR_LEN per Chinese character); none is kept. */
	public static synchronized int ClCpScenePanelSetKey(int handle, byte key_no, String name) {
		Dev d = ctl(handle, ANY);
		if (d == null || key_no < 1 || key_no > CpScenePanel.KEY_NUM_NINE || name == null || name.isEmpty()
				|| name.getBytes(StandardCharsets.UTF_8).length > CpScenePanel.NAME_MAX_LEN)
			return fail(d);
		return changed(d);
	}

	// ---- simulation ----

	/** Takes an elec setting (and the second value of a time range) when both are in 0..max; none is kept. */
	private static int checkElec(int handle, int value, int second, int max) {
		Dev d = ctl(handle, ANY);
		if (d == null || value < 0 || value > max || second < 0 || second > max)
			return fail(d);
		return changed(d);
	}

	private static int fail(Dev d) {
		return d == null ? ERR_HANDLE : ERR_PARAM;
	}

	private static Dev logged(int handle) {
		for (Dev d : devs) {
			if (d.handle == handle && d.login)
				return d;
		}
		return null;
	}

	/** A logged-in, online (not rebooting) device of one of the kinds (bit 1 << ext_type), else null. */
	private static Dev ctl(int handle, int kinds) {
		Dev d = logged(handle);
		return d != null && !d.rebooting && (kinds >> d.ext & 1) != 0 ? d : null;
	}

	private static int bath(int amount) {
		return Math.max(ChiffoWall.CHIFFO_BATHBAR_WATER_MIN, Math.min(ChiffoWall.CHIFFO_BATHBAR_WATER_MAX, amount));
	}

	private static int changed(Dev d) {
		post(EV_STATE, d.handle, 0);
		return 0;
	}

	private static void post(int event, int handle, int arg) {
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(event, handle, arg));
	}

	/** Runs r on the handler after ms unless ClInit restarted meanwhile; returns what was posted. */
	private static Runnable later(Runnable r, long ms) {
		final int gen = generation;
		Runnable posted = () -> {
			synchronized (CLib.class) {
				if (gen == generation)
					r.run();
			}
		};
		return handler != null && handler.postDelayed(posted, ms) ? posted : null;
	}

	private static Calendar now() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		return c;
	}

	private static int num(String key, int def) {
		String v = conf.getProperty(key);
		return v == null ? def : Integer.parseInt(v.trim());
	}

	private static boolean bool(String key, boolean def) {
		String v = conf.getProperty(key);
		return v == null ? def : Boolean.parseBoolean(v.trim());
	}

	/** The device's control state, sections and timers as the settings file starts them. */
	private static void resetState(Dev d) {
		String p = "dev." + d.index + ".";
		ChiffoWall w = new ChiffoWall();
		w.is_on = bool(p + "on", true);
		w.is_water_mode_on = bool(p + "water_mode", true);
		w.is_heater_mode_on = d.ext != 2 && bool(p + "heat_mode", false);
		w.water_setting_temp = num(p + "water_temp", 45);
		w.heater_setting_temp = num(p + "heat_temp", 45);
		w.cur_water_pressure = num(p + "pressure", 15);
		w.fault_code = num(p + "fault", 0);
		w.scene = (byte) num(p + "scene", 1);
		w.loop_type = (byte) num(p + "loop_type", 0);
		w.rssi = (byte) num(p + "rssi", 4);
		w.water_capacity = (short) num(p + "bath_water", 0);
		w.zpower_mode = (byte) num(p + "zpower_mode", 0);
		String[] clock = conf.getProperty(p + "clock", "0:00").trim().split(":");
		w.hour = (byte) Integer.parseInt(clock[0]);
		w.min = (byte) Integer.parseInt(clock[1]);
		d.st = w;
		d.waterIdle = num(p + "water_idle_temp", 20);
		d.heatIdle = num(p + "heat_idle_temp", 20);
		d.radiator = "radiator".equals(conf.getProperty(p + "heat", "floor").trim());
		for (int day = 0; day < DAYS; day++) {
			for (int s = 0; s < SECTIONS; s++) {
				d.heat[day][s] = section(false, w.heater_setting_temp);
				d.water[day][s] = section(false, w.water_setting_temp);
			}
		}
		Arrays.fill(d.heatRead, false);
		Arrays.fill(d.waterRead, false);
		d.timers.clear();
		String timers = conf.getProperty(p + "timers", "").trim();
		for (String item : timers.isEmpty() ? new String[0] : timers.split(",")) {
			String[] f = item.trim().split("[/:]");
			CommTimer t = new CommTimer(Integer.parseInt(f[0]));
			t.id = d.timers.size() + 1;
			t.week = (byte) Integer.parseInt(f[1]);
			t.hour = (byte) Integer.parseInt(f[2]);
			t.min = (byte) Integer.parseInt(f[3]);
			t.duration = (short) Integer.parseInt(f[4]);
			d.timers.add(t);
		}
	}

	/**
	 * Working state from the commands: power off stops everything; water mode on heats water;
	 * heating mode on runs the floor or radiator circuit and the pump; the water heater's pump
	 * runs with smart circulation, or with single circulation inside an enabled timer period.
	 */
	private static void derive(Dev d, Calendar now) {
		ChiffoWall w = d.st;
		boolean heat = w.is_on && w.is_heater_mode_on;
		w.is_water_working = w.is_on && w.is_water_mode_on;
		w.is_floor_heat_working = heat && !d.radiator;
		w.is_radiator_working = heat && d.radiator;
		w.is_fire_working = w.is_fan_working = w.is_water_working || heat;
		w.is_pump_working = heat || d.ext == 2 && w.is_on && (w.loop_type == 2 || w.loop_type == 1 && inPeriod(d, now));
		w.water_current_temp = w.is_water_working ? w.water_setting_temp : d.waterIdle;
		w.heater_current_temp = heat ? w.heater_setting_temp : d.heatIdle;
		if (w.is_pre_heater_mode_on != 0)
			w.is_pre_heater_mode_on = (byte) (w.is_water_working ? 2 : 1);
		if (w.ele_heat_stat != 0)
			w.ele_heat_stat = (byte) (heat ? 2 : 1);
		w.need_show_water_capacity = w.scene == 2;
	}

	private static DevInfo snapshot(Dev d) {
		Calendar now = now();
		derive(d, now);
		DevInfo di = new DevInfo();
		di.handle = d.handle;
		di.sn = d.sn;
		di.nickname = d.name;
		di.sub_type = DEV_TYPE_CHIFFO;
		di.is_login = true;
		di.is_online = !d.rebooting;
		di.upInfo = new DevUpgradeInfo();
		di.upInfo.handle = d.handle;
		di.upInfo.can_upgrade = d.upgrade;
		CommUdpInfo u = di.com_udp_info = new CommUdpInfo();
		u.sub_type = DEV_TYPE_CHIFFO;
		u.ext_type = d.ext;
		u.is_lan_connect = 1;
		u.device_info = copyWall(d);
		u.is_support_comm_timer = d.commTimer;
		u.is_suppport_elec_stat = true;
		CommTimerInfo ct = new CommTimerInfo();
		ct.max_timer_count = MAX_TIMERS;
		for (CommTimer t : d.timers)
			ct.timers.add(t.clone());
		nextActions(d, now, ct);
		u.comm_timer = d.commTimer ? ct : null;
		TimerInfo ti = u.timer_info = new TimerInfo();
		ti.on_effect = ct.next_on.next_valid;
		ti.next_on_day = ct.next_on.next_day;
		ti.next_on_hour = ct.next_on.next_hour;
		ti.next_on_min = ct.next_on.next_min;
		ti.off_effect = ct.next_off.next_valid;
		ti.next_off_day = ct.next_off.next_day;
		ti.next_off_hour = ct.next_off.next_hour;
		ti.next_off_min = ct.next_off.next_min;
		u.elec_stat_info = new ElecStatInfo();
		u.elec_stat_info.month_peak = d.elecPeak.clone();
		u.elec_stat_info.month_valley = d.elecValley.clone();
		u.elec_stat_info.month_normal = d.elecNormal.clone();
		return di;
	}

	/** A copy of every field of the device state, with the sections of the days read so far. */
	private static ChiffoWall copyWall(Dev d) {
		ChiffoWall c = new ChiffoWall();
		try {
			for (Field f : ChiffoWall.class.getFields()) {
				if (!Modifier.isStatic(f.getModifiers()))
					f.set(c, f.get(d.st));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		c.timer_info = new ChiffoDayTimer[DAYS];
		c.water_info = new ChiffoDayTimer[DAYS];
		for (int day = 0; day < DAYS; day++) {
			c.timer_info[day] = new ChiffoDayTimer();
			c.timer_info[day].items = d.heatRead[day] ? copy(d.heat[day]) : null;
			c.water_info[day] = new ChiffoDayTimer();
			c.water_info[day].items = d.waterRead[day] ? copy(d.water[day]) : null;
		}
		return c;
	}

	private static ChiffoSectionTimer section(boolean enable, int temp) {
		ChiffoSectionTimer s = new ChiffoSectionTimer();
		s.is_enable = enable;
		s.temp = temp;
		return s;
	}

	private static ChiffoSectionTimer[] copy(ChiffoSectionTimer[] tm) {
		ChiffoSectionTimer[] c = new ChiffoSectionTimer[tm.length];
		for (int i = 0; i < tm.length; i++)
			c[i] = section(tm[i].is_enable, tm[i].temp);
		return c;
	}

	private static boolean sectionsOk(ChiffoSectionTimer[] tm, int day, boolean heating) {
		if (tm == null || tm.length != SECTIONS || day < 0 || day >= DAYS)
			return false;
		for (ChiffoSectionTimer s : tm) {
			if (s == null || heating && (s.temp < ChiffoWall.CHIFFO_TEMPER_HEATER_MIN
					|| s.temp > ChiffoWall.CHIFFO_TEMPER_HEATER_RADITOR_MAX))
				return false;
		}
		return true;
	}

	private static int heatMin(Dev d) {
		return d.radiator ? ChiffoWall.CHIFFO_TEMPER_HEATER_RADITOR_MIN : ChiffoWall.CHIFFO_TEMPER_HEATER_MIN;
	}

	private static int heatMax(Dev d) {
		return d.radiator ? ChiffoWall.CHIFFO_TEMPER_HEATER_RADITOR_MAX : ChiffoWall.CHIFFO_TEMPER_HEATER_MAX;
	}

	/**
	 * Water temperature after a step (-1, 0 or +1) within the limits: 35 to 65, or for a ZPower 38
	 * to 48 and 55 (a step up from 48 gives 55, a step down from 55 gives 48).
	 */
	private static int stepWater(Dev d, int t, int step) {
		if (d.ext != 3)
			return Math.max(ChiffoWall.CHIFFO_TEMPER_WATER_MIN, Math.min(ChiffoWall.CHIFFO_TEMPER_WATER_MAX, t + step));
		int low = ChiffoWall.CHIFFO_VALUE_VAL_MIN, high = ChiffoWall.CHIFFO_VALUE_VAL_MAX;
		int v = step > 0 ? (t >= low ? high : t + 1) : step < 0 ? (t > low ? low : t - 1) : t;
		v = Math.max(ChiffoWall.CHIFFO_ZPOWER_WATER_MIN, Math.min(high, v));
		return v > low ? high : v;
	}

	private static CommTimer findTimer(Dev d, int id) {
		for (CommTimer t : d.timers) {
			if (t.id == id)
				return t;
		}
		return null;
	}

	/** Minute of the week (0 = Sunday 00:00). */
	private static int weekMin(Calendar c) {
		return (c.get(Calendar.DAY_OF_WEEK) - 1) * DAY + c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	/** The timer's weekday bits; a one-time timer runs on the next day its start comes. */
	private static int days(CommTimer t, Calendar now) {
		if ((t.week & 0x7f) != 0)
			return t.week & 0x7f;
		int today = now.get(Calendar.DAY_OF_WEEK) - 1;
		return 1 << (t.getStartMin() > weekMin(now) % DAY ? today : (today + 1) % 7);
	}

	private static int length(CommTimer t) {
		return t.type == CommTimer.TYPE_PERIOD ? Math.max(1, t.duration) : 1;
	}

	private static int wrap(int minutes) {
		return ((minutes % WEEK) + WEEK) % WEEK;
	}

	/** True when the two timers run at the same time somewhere in the week. */
	private static boolean overlaps(CommTimer a, CommTimer b, Calendar now) {
		int da = days(a, now), db = days(b, now);
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 7; j++) {
				int sa = i * DAY + a.getStartMin(), sb = j * DAY + b.getStartMin();
				if ((da >> i & 1) != 0 && (db >> j & 1) != 0
						&& (wrap(sb - sa) < length(a) || wrap(sa - sb) < length(b)))
					return true;
			}
		}
		return false;
	}

	private static boolean inPeriod(Dev d, Calendar now) {
		for (CommTimer t : d.timers) {
			int days = t.enable && t.type == CommTimer.TYPE_PERIOD ? days(t, now) : 0;
			for (int i = 0; i < 7; i++) {
				if ((days >> i & 1) != 0 && wrap(weekMin(now) - i * DAY - t.getStartMin()) < t.duration)
					return true;
			}
		}
		return false;
	}

	/** The nearest switch-on (a start) and switch-off (the end of a period, or an off timer). */
	private static void nextActions(Dev d, Calendar now, CommTimerInfo ct) {
		int on = Integer.MAX_VALUE, off = Integer.MAX_VALUE, nowW = weekMin(now);
		for (CommTimer t : d.timers) {
			int days = t.enable ? days(t, now) : 0;
			for (int i = 0; i < 7; i++) {
				int start = i * DAY + t.getStartMin();
				if ((days >> i & 1) != 0 && t.type != CommTimer.TYPE_OFF)
					on = Math.min(on, ahead(start, nowW));
				if ((days >> i & 1) != 0 && t.type != CommTimer.TYPE_ON)
					off = Math.min(off, ahead(start + (t.type == CommTimer.TYPE_PERIOD ? t.duration : 0), nowW));
			}
		}
		setNext(ct.next_on, on, nowW % DAY);
		setNext(ct.next_off, off, nowW % DAY);
	}

	/** Minutes from now to the next time at the given minute of the week (1 to a full week). */
	private static int ahead(int at, int nowW) {
		int m = wrap(at - nowW);
		return m == 0 ? WEEK : m;
	}

	/** next_day: 0 today, 1 tomorrow, else the number of days ahead (2 to 7). */
	private static void setNext(CommTimerInfo.NextTimer n, int minutesAhead, int nowOfDay) {
		n.next_valid = minutesAhead != Integer.MAX_VALUE;
		if (n.next_valid) {
			int at = nowOfDay + minutesAhead;
			n.next_day = at / DAY;
			n.next_hour = at % DAY / 60;
			n.next_min = at % 60;
		}
	}
}
