package com.ixnezo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's main database "main.db". Table "devices" holds the saved devices: sn, password,
 * name and "added", the save order. One open database per application context.
 */
public class SQLiteHelper {
	private static final SQLiteHelper instance = new SQLiteHelper();
	private SQLiteDatabase db;
	private Context owner;

	/** A saved device row. */
	public static class SavedDev {
		public long sn;
		public String password;
		public String name;
	}

	public static SQLiteHelper getInstance() {
		return instance;
	}

	/** Opens (creating when needed) the main database and its table of saved devices. */
	public synchronized void create_main_db(Context ctx) {
		Context app = ctx.getApplicationContext();
		if (db != null && db.isOpen() && owner == app) {
			return;
		}
		owner = app;
		db = app.openOrCreateDatabase("main.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS devices (sn INTEGER PRIMARY KEY, password TEXT, name TEXT, added INTEGER)");
	}

	private SQLiteDatabase db(Context ctx) {
		create_main_db(ctx);
		return db;
	}

	/** Saved devices in save order. */
	public synchronized List<SavedDev> getDevices(Context ctx) {
		List<SavedDev> list = new ArrayList<SavedDev>();
		Cursor c = db(ctx).rawQuery("SELECT sn, password, name FROM devices ORDER BY added", null);
		try {
			while (c.moveToNext()) {
				SavedDev d = new SavedDev();
				d.sn = c.getLong(0);
				d.password = c.getString(1);
				d.name = c.getString(2);
				list.add(d);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Saves a device; a device saved before keeps its place in the order. */
	public synchronized void saveDevice(Context ctx, long sn, String password, String name) {
		db(ctx).execSQL("INSERT OR REPLACE INTO devices (sn, password, name, added) VALUES (?, ?, ?, "
				+ "COALESCE((SELECT added FROM devices WHERE sn = ?), (SELECT IFNULL(MAX(added), 0) + 1 FROM devices)))",
				new Object[]{sn, password, name, sn});
	}

	public synchronized void setDevName(Context ctx, long sn, String name) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		db(ctx).update("devices", cv, "sn = ?", new String[]{String.valueOf(sn)});
	}
}
