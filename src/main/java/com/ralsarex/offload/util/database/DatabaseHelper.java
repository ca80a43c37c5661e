/*
 * Creates and rebuilds the app's SQLite schema of three tables: user identifiers, per-MDN app
 * status, and verification entries with a creation time. The platform helper calls onCreate when
 * the database file is new, and onUpgrade when the version passed to the constructor is higher
 * than the stored one.
 */
package com.ralsarex.offload.util.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("DatabaseHelper", "创建数据库");
		db.execSQL(" CREATE TABLE IF NOT EXISTS USERINFO(" +
					" _ID INTEGER PRIMARY KEY AUTOINCREMENT," +
					" IMSI TEXT NOT NULL," +
					" MAC TEXT NOT NULL," +
					" DEVICEID TEXT NOT NULL," +
					" MDN TEXT NOT NULL)");
		db.execSQL(" CREATE TABLE IF NOT EXISTS APPINFO(" +
					" _ID INTEGER PRIMARY KEY AUTOINCREMENT," +
					" MDN TEXT NOT NULL," +
					" APPVERSION TEXT NOT NULL," +
					" SSID TEXT NOT NULL," +
					" STATUS INTEGER NOT NULL)");
		db.execSQL(" CREATE TABLE IF NOT EXISTS VERFINFO(" +
					" _ID INTEGER PRIMARY KEY AUTOINCREMENT," +
					" VERFICATION TEXT NOT NULL," +
					" CREATETIME TEXT NOT NULL)");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("DatabaseHelper", "升级数据库");
		// An upgrade keeps no data: all three tables are dropped and rebuilt by onCreate, whatever
		// the old and new versions are.
		db.execSQL("DROP TABLE IF EXISTS USERINFO");
		db.execSQL("DROP TABLE IF EXISTS APPINFO");
		db.execSQL("DROP TABLE IF EXISTS VERFINFO");
		onCreate(db);
	}
}
