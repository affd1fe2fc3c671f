/*
 * Opens a bundled SQLite database through a helper and loads it into an RJDMAppData, and supplies
 * static Cursor readers that turn SQL NULL into null, 0 or false. getAppData is the one-call path:
 * it builds a manager, opens it, passes mDb to RJDMAppData.loadFromDatabase, then closes the
 * helper.
 */
package com.zalvivan.delcamlzandroid.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalvivan.delcamlzandroid.modelobjects.RJDMAppData;

import java.io.IOException;

public class RJDMDBManager {
	private final Context mContext;	
	
	private RJDMDBHelper mDbHelper;			//!< Db Helper for opening & copying Db files
	
	protected static final String TAG = "DataAdapter";
	
	public RJDMDBManager(Context aContext) {
		this.mContext = aContext;
		mDbHelper = new RJDMDBHelper(mContext);
	}
		 
	/**
	 * An IOException from the helper becomes an Error, which is unchecked and is not caught by
	 * getAppData's SQLException handler; getAppData never calls this method itself.
	 */
	public RJDMDBManager copyDatabaseIfNeeded() throws SQLException {
		try {
			mDbHelper.copyDatabaseIfNeeded();
		} catch (IOException mIOException) {
			Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
			throw new Error("UnableToCreateDatabase");
		}
		return this;
	}
		 
	/**
	 * Sets mDb to the helper's readable database; mDb stays null until this runs, so it must be
	 * called before mDb is read.
	 */
	public RJDMDBManager open() throws SQLException {
		try {
			mDbHelper.openDataBase();
			mDbHelper.close();
			mDb = mDbHelper.getReadableDatabase();
		} catch (SQLException mSQLException) {
			Log.e(TAG, "open >>"+ mSQLException.toString());
			throw mSQLException;
		}
		return this;
	}
		   
	public void close() {
		mDbHelper.close();
	}
	
	/**
	 * Returns null when opening or loading throws SQLException, so callers must check for null;
	 * other exception types propagate.
	 */
	public static RJDMAppData getAppData(Context aContext) {
		RJDMAppData appData = null;
		try {
			RJDMDBManager dbManager = new RJDMDBManager(aContext);
			dbManager.open();
			
			appData = new RJDMAppData();
			appData.loadFromDatabase(dbManager.mDb);
			
			dbManager.close();
		} catch (SQLException e) {
			Log.e(TAG, "getAppData " + e.toString());
			appData = null;
		}
		
		return appData;
	}
	
	public SQLiteDatabase mDb;

	/**
	 * Looks the column up by name on every call; the cursor must already be on a row.
	 */
	public static String getColumnAsString(Cursor cursor, String columnName) {
		String returnValue;
		
		int columnIndex = cursor.getColumnIndex(columnName);
		returnValue = cursor.getString(columnIndex);
		
		return returnValue;
	}
	
	public static Long getColumnAsLongObject(Cursor cursor, String columnName) {
		Long returnValue;
		
		int columnIndex = cursor.getColumnIndex(columnName);
		
		if (cursor.isNull(columnIndex)) {
			returnValue = null;
		} else {
			returnValue = cursor.getLong(columnIndex);
		}
		
		return returnValue;
	}

	/**
	 * Unlike getColumnAsLongObject, SQL NULL comes back as 0, so NULL and a stored 0 read the
	 * same.
	 */
	public static long getColumnAsLong(Cursor cursor, String columnName) {
		long returnValue;
		
		int columnIndex = cursor.getColumnIndex(columnName);
		
		if (cursor.isNull(columnIndex)) {
			returnValue = 0;
		} else {
			returnValue = cursor.getLong(columnIndex);
		}
		
		return returnValue;
	}

	public static int getColumnAsInteger(Cursor cursor, String columnName) {
		int returnValue;
		
		int columnIndex = cursor.getColumnIndex(columnName);	
		
		if (cursor.isNull(columnIndex)) {
			returnValue = 0;
		} else {
			returnValue = cursor.getInt(columnIndex);
		}
		
		return returnValue;
	}

	public static Integer getColumnAsIntegerObject(Cursor cursor, String columnName) {
		Integer returnValue;
		
		int columnIndex = cursor.getColumnIndex(columnName);	
		
		if (cursor.isNull(columnIndex)) {
			returnValue = null;
		} else {
			returnValue = cursor.getInt(columnIndex);
		}
		
		return returnValue;
	}
		
	/**
	 * Any non-zero value counts as true, e.g. 2 gives true, while 0 and SQL NULL both give false.
	 */
	public static boolean getColumnAsBoolean(Cursor cursor, String columnName) {
		boolean returnValue;
		
		Long lValue = getColumnAsLongObject(cursor, columnName);
		
		returnValue = (lValue != null) && (lValue != 0);
		
		return returnValue;
	}
}
