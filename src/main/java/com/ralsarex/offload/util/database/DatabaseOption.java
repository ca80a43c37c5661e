/*
 * Wraps a DatabaseHelper that is built lazily on the first get call and reused after that. add,
 * delete and update each open the writable handle, run one statement and close the handle again.
 * query leaves its handle open so the returned Cursor stays usable until the caller calls
 * closeReadableDB or closeAll.
 */
package com.ralsarex.offload.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseOption {
	private SQLiteDatabase.CursorFactory factory;
	private DatabaseHelper dbHelper;
	private Context context;
	private String dbName;
	private int version;
	
	private SQLiteDatabase writableDB;
	private SQLiteDatabase readableDB;
	
	public DatabaseOption(Context context, String dbName){
		// Uses the standard cursor factory (null) and schema version 1.
		this(context, dbName, null, 1);
	}
	
	public DatabaseOption(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version){
		this.context = context;
		this.dbName = dbName;
		this.factory = factory;
		this.version = version;
	}
	
	public SQLiteDatabase getWritableDB(){
		if(dbHelper == null){
			dbHelper = new DatabaseHelper(context, dbName, factory, version);
		}
		// A handle closed by an earlier add, delete or update is caught by the isOpen check and
		// reopened through the helper.
		if(writableDB == null || !writableDB.isOpen()){
			writableDB = dbHelper.getWritableDatabase();
		}
		return writableDB;
	}
	
	public SQLiteDatabase getReadableDB(){
		if(dbHelper == null){
			dbHelper = new DatabaseHelper(context, dbName, factory, version);
		}
		if(readableDB == null || !readableDB.isOpen()){
			readableDB = dbHelper.getReadableDatabase();
		}
		return readableDB;
	}
	
	public long add(String table, String nullColumnHack, ContentValues values) {
		writableDB = getWritableDB();
		// insert returns the new row id, or -1 if the insert fails.
		long id = writableDB.insert(table, nullColumnHack, values);
		closeWritableDB();
		return id;
	}
	
	public int delete(String table, String whereClause, String[] whereArgs) {
		writableDB = getWritableDB();
		int num = writableDB.delete(table, whereClause, whereArgs);
		closeWritableDB();
		return num;
	}
	
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		writableDB = getWritableDB();
		int num = writableDB.update(table, values, whereClause, whereArgs);
		closeWritableDB();
		return num;
	}
	
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		//使用read权限打开,是不允许改变数据库的
		readableDB = getReadableDB();
		Cursor c = readableDB.query(table, columns, selection, selectionArgs,
				groupBy, having, orderBy);
		return c;
	}
	
	/**
	 * This only closes the handle; the field keeps the closed object, and the isOpen check in
	 * getReadableDB replaces it on next use.
	 */
	public void closeReadableDB() {
		if (readableDB != null) {
			readableDB.close();
		}
	}

	public void closeWritableDB() {
		if (writableDB != null) {
			writableDB.close();
		}
	}
	
	public void closeDBHelper() {
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
	
	public void closeAll(){
		closeWritableDB();
		closeReadableDB();
		closeDBHelper();
	}
}
