/*
 * Holds the message-center database for the process. The first getInstance call builds the helper
 * and opens the database for writing, and every later call returns that same object, whose getDB
 * hands out the connection.
 */
package com.fenrevan.finaassistant.common.db.message;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 消息中心数据库: one helper and one writable database (User, Message, MsgMetadata tables) for the
 * whole process, built on the first getInstance call.
 */
public class MsgDB {

	private static final String TAG = MsgDB.class.getSimpleName();
	private static final String DATABASE_NAME = "message";
	private static final int DATABASE_VERSION = 1;
	private static MsgDB mInstance;

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDB;

	/**
	 * If opening throws SQLiteException the error is only logged, mDB stays null and getDB returns
	 * null. The instance is still cached, so later calls do not retry.
	 */
	private MsgDB(Context context) {
		try {
			mDbHelper = new DatabaseHelper(context);
			mDB = mDbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			Log.w(TAG, "GetWritableDatabase error.\n info=" + e.getMessage());
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(UserTable.SQL_TABLE_CREATE);
			db.execSQL(MessageTable.SQL_TABLE_CREATE);
			db.execSQL(MsgMetadataTable.SQL_TABLE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public static synchronized MsgDB getInstance(Context context) {
		if (mInstance == null) {
			// The application context is kept because the singleton outlives any single activity.
			mInstance = new MsgDB(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return mInstance;
	}

	public SQLiteDatabase getDB() {
		return mDB;
	}
}
