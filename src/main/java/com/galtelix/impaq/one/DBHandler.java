/*
 * Wraps one writable SQLite database holding a single DEVICE table, with insert, update, delete
 * and query helpers keyed mostly by device_name. The constructor opens the database through
 * DBHelper, and every method then works on that one handle, so close must come last. Query methods
 * return open Cursors that the caller owns and must close. Most of the select helpers move the
 * Cursor to its first row before returning it.
 */
package com.galtelix.impaq.one;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DBHandler {

	// Database opened for reading and writing.
	private SQLiteDatabase db;
	
	// Helper that creates and upgrades the database.
	private DBHelper helper;

	/**
	 * Public Constructor
	 * 
	 * Create and/or open a database that will be used for reading and writing.
	 */

	public DBHandler(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * Does the same as the constructor and returns a handler whose database is already open.
	 */
	public static DBHandler open(Context context) throws SQLException {
		DBHandler handler = new DBHandler(context);
		return handler;
	}

	public void close() {
		if (helper != null) {
			helper.close();
		}
		if(db != null){
			db.close();
		}
	}

	/**
	 * Inserts a row only when no row has this device_name. It returns the new row id, or -1 when
	 * the name already exists; insert itself also returns -1 on failure. name is fixed to admin,
	 * push starts at 0, and mac is left null.
	 */
	public long deviceInsert(String device_name, String addr, int port,
			String site_id, String site_pw, int ch) {
		// Check whether a device with this name already exists
		Cursor c = db.query(true, "DEVICE", new String[] { "device_name" },
				"device_name=?", new String[] { String.valueOf(device_name) }, null, null,
				null, null);
		int cnt = c.getCount();
		// The result of moveToFirst is only logged; the decision below uses cnt alone.
		boolean movedToFirst = c.moveToFirst();
		Log.i("cs", "=====movefirst : " + movedToFirst);
		Log.i("cs", "======cnt : " + cnt);
		if (cnt == 0) {
			ContentValues values = new ContentValues();
			values.put("device_name", device_name);
			values.put("name", "admin");
			values.put("addr", addr);
			values.put("port", port);
			values.put("site_id", site_id);
			values.put("site_pw", site_pw);
			values.put("ch", ch);
			values.put("push", 0);
			// The cursor is closed before returning in both branches.
			c.close();
			return db.insert("DEVICE", null, values);
		} else {
			c.close();
			return -1;
		}
	}

	/**
	 * Sets mac on every row with this name. It returns 0 whenever execSQL does not throw,
	 * including when no row matches. A null argument passes through String.valueOf and is bound as
	 * the text null.
	 */
	public int updateMac(String device_name, String macAddr) {

		try {
			db.execSQL("UPDATE DEVICE SET mac=? WHERE device_name =?",
					new Object[] { String.valueOf(macAddr), String.valueOf(device_name) });
			return 0;
		} catch (SQLException e) {
			return -1;
		}
	}

	/**
	 * Returns 0 or -1 in the same way as updateMac.
	 */
	public int updatePush(String device_name, int PushFlag) {
		try {
			db.execSQL("UPDATE DEVICE SET push='" + PushFlag
					+ "' WHERE device_name =?", new Object[] { String.valueOf(device_name) });
			return 0;
		} catch (SQLException e) {
			return -1;
		}
	}

	/**
	 * The cursor is returned unpositioned, so the caller must move it to a row before reading
	 * push.
	 */
	public Cursor selectPushFlag(String deviceName) {

		Cursor cursor = db.rawQuery("SELECT push FROM DEVICE where device_name = ?",
				new String[] { String.valueOf(deviceName) });
		return cursor;
	}

	/**
	 * Looks up by mac. If nothing matches, moveToFirst returns false and reading a column from the
	 * cursor fails.
	 */
	public Cursor selectDevice(String mac) throws SQLException {
		Cursor mCursor = db.rawQuery("SELECT device_name FROM DEVICE where mac = ?",
				new String[] { String.valueOf(mac) });
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * True when at least one row with this name was deleted.
	 */
	public boolean deviceDeleteLow(String device_name) {
		return db.delete("DEVICE", "device_name=?",
				new String[] { String.valueOf(device_name) }) > 0;
	}

	/**
	 * Drops every stored device, then recreates the same schema that DBHelper.onCreate builds.
	 */
	public void deleteTable() {
		db.execSQL("DROP TABLE IF EXISTS DEVICE");
		createTable();
	}

	/**
	 * The statement has no IF NOT EXISTS, so calling it while DEVICE exists raises SQLException.
	 * This is why deleteTable drops the table first.
	 */
	public void createTable() {
		db.execSQL("CREATE TABLE DEVICE("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,device_name TEXT "
				+ ", name TEXT,addr TEXT, port INTEGER, site_id TEXT, site_pw TEXT, ch INTEGER, mac TEXT, push INTEGER);");
	}

	/**
	 * True when the table holds any row at all.
	 */
	public boolean deviceFind() {
		Cursor c = db.query("DEVICE", new String[] { "device_name" }, null,
				null, null, null, null);
		int cnt = c.getCount();
		boolean exist = false;

		if (cnt != 0) {
			exist = true;
			c.close();
		} else {
			exist = false;
			c.close();
		}
		return exist;
	}

	public boolean isExistDevice(String ip) {
		Cursor c = db.query("DEVICE", new String[] { "device_name" },
				"addr=?", new String[] { String.valueOf(ip) }, null, null, null);
		// The count is read before the cursor is closed, and the result is decided from that
		// count.
		int cnt = c.getCount();
		if (c != null) {
			c.close();
		}
		if (cnt == 0) {
			return false;
		} else {
			return true;
		}
	}

	public Cursor selectDevice() throws SQLException {
		Cursor mCursor = db.rawQuery(
				"SELECT _id,device_name FROM DEVICE", null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor selectDeviceNameIP() throws SQLException {
		Cursor mCursor = db.rawQuery(
				"SELECT _id,device_name, addr FROM DEVICE", null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor selectAllDeviceName() throws SQLException {
		Cursor mCursor = db.rawQuery(
				"SELECT device_name FROM DEVICE", null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}
	
	public Cursor selectDevice_ID_Value(String device_name) throws SQLException {
		Cursor mCursor = db.rawQuery("SELECT _id FROM DEVICE WHERE device_name = ?",
				new String[] { String.valueOf(device_name) });

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor getDeviceInfo(String device_name) throws SQLException {

		// The single string with commas becomes the select list, giving columns 0 to 4 in the
		// order addr, port, site_id, site_pw, ch.
		Cursor c = db.query("DEVICE", new String[] { "addr,port,site_id,site_pw,ch" },
				"device_name=?", new String[] { String.valueOf(device_name) }, null, null, null);

		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Changes only the connection fields; name, mac and push are left as they are. Returns true
	 * when at least one row changed.
	 */
	public Boolean deviceUpdate(String device_name, String addr, int port, String site_id, String site_pw, int ch) {
		
		ContentValues values = new ContentValues();
		values.put("port", port);
		values.put("addr", addr);
		values.put("site_id", site_id);
		values.put("site_pw", site_pw);
		values.put("ch", ch);
		return db.update("DEVICE", values,
				"device_name=?", new String[] { String.valueOf(device_name) }) > 0 ? true
				: false;
	}
	
	public Cursor getAllDeviceInfo() throws SQLException {

		// Six columns with device_name first, returned unpositioned.
		return db.query("DEVICE", new String[] { "device_name, addr,port,site_id,site_pw,ch" },
				null, null, null, null, null);
	}
}
