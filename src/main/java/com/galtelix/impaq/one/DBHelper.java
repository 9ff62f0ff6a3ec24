package com.galtelix.impaq.one;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "UserAccount.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on databases created with an older
	 * version.
	 */
	private static final int DATABASE_VERSION = 3; // update just increment
													// version
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Method is called during creation of the database
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE DEVICE("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,device_name TEXT "
				+ ", name TEXT,addr TEXT, port INTEGER, site_id TEXT, site_pw TEXT, ch INTEGER, mac TEXT, push INTEGER);");
	}

	// Method is called during an upgrade of the database,
	// version added eg. 1 --> 2
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Adds the mac and push columns that onCreate already includes, which brings older tables
		// to the version 3 layout.
		if (newVersion == 3) {
			Log.i("iums", "====DB-UPGRADE====");
			db.execSQL("ALTER TABLE DEVICE ADD mac TEXT");
			db.execSQL("ALTER TABLE DEVICE ADD push INTEGER");
		}
	}

}
