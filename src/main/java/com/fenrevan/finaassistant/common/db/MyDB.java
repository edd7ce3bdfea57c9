/*
 * Keeps one process-wide SQLite handle to the "rongyu" database, opened when getInstance is first
 * called. The nested SQLiteOpenHelper builds the credit table from CreditTable on a fresh install.
 * On an older database it adds CreditTable's later columns step by step up to version 5.
 */
package com.fenrevan.finaassistant.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDB {

	private static final String TAG = MyDB.class.getSimpleName();
	private static final String DATABASE_NAME = "rongyu";
	private static final int DATABASE_VERSION = 5;
	private static MyDB mInstance;

	private DatabaseHelper mDbHelper;
	private static Context mContext;
	private SQLiteDatabase mDB;

	/**
	 * If opening fails, the SQLiteException is only logged and mDB stays null for the life of the
	 * singleton.
	 */
	private MyDB(Context context) {
		mContext = context;

		try {
			if (mDbHelper == null) {
				mDbHelper = new DatabaseHelper(context);
			}
			if (mDB == null) {
				mDB = mDbHelper.getWritableDatabase();
			}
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
			// A fresh install gets the complete version-5 credit table here, so onUpgrade runs
			// only for existing older databases.
			db.execSQL(CreditTable.SQL_TABLE_CREATE);
		}

		@Override
		public synchronized SQLiteDatabase getWritableDatabase() {
			return super.getWritableDatabase();
		}

		/**
		 * Starts at the step after oldVersion and falls through to the last one. Each case appends
		 * columns in CreditTable's index order.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 升级时使用，做数据库升级用↓
			switch (oldVersion) {
			// Cases have no break, so each step also runs every later step up to DATABASE_VERSION.
			case 1:
				db.execSQL("ALTER TABLE " + CreditTable.TABLE_NAME + " ADD COLUMN "
						+ CreditTable.ISARCHIVES);
				db.execSQL("ALTER TABLE " + CreditTable.TABLE_NAME + " ADD COLUMN "
						+ CreditTable.MESSAGE);
				// Columns added by ALTER TABLE start as NULL in existing rows, so isArchives is
				// set to "false" on every row.
				ContentValues value = new ContentValues();
				value.put(CreditTable.ISARCHIVES, "false");
				db.update(CreditTable.TABLE_NAME, value, null, null);
			case 2:
				db.execSQL("ALTER TABLE " + CreditTable.TABLE_NAME + " ADD COLUMN "
						+ CreditTable.CONTRACTCONFIGID);
			// For example, oldVersion 3 enters here and also runs case 4, adding MortgageId,
			// ReattachNoticeId and ReattachType.
			case 3:
				db.execSQL("ALTER TABLE " + CreditTable.TABLE_NAME + " ADD COLUMN "
						+ CreditTable.MORTGAGEID);
			case 4:
				db.execSQL("ALTER TABLE " + CreditTable.TABLE_NAME + " ADD COLUMN "
						+ CreditTable.REATTACHNOTICEID);
				db.execSQL("ALTER TABLE " + CreditTable.TABLE_NAME + " ADD COLUMN "
						+ CreditTable.REATTACHTYPE);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Only the first caller's context is used; later contexts are ignored once the instance
	 * exists.
	 */
	public static synchronized MyDB getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MyDB(context);
		}
		return mInstance;
	}

	/**
	 * Returns the handle opened in the constructor, which is null if opening failed.
	 */
	public SQLiteDatabase getDB() {
		if (mDB != null && mDB.isOpen()) {
			return mDB;
		}
		return mDB;
	}

	/**
	 * Nothing reopens the handle afterwards, and getInstance keeps returning this same instance.
	 */
	public void close() {
		mDB.close();
		mDbHelper.close();
	}

	public void clearDataBase() {
	}

	@Override
	protected void finalize() throws Throwable {
		Log.i(TAG, "---DB close!");
		close();
		super.finalize();
	}
}
