/*
 * Builds the SQLite database once from a SQL script in the assets, then hands out connections.
 * copyDatabaseIfNeeded returns at once if the database file exists. Otherwise it reads the whole
 * script, splits it at semicolons and runs each non-blank statement in one transaction that is
 * committed only if all of them succeed, then closes. onCreate and onUpgrade do nothing, so the
 * script is the only source of tables. copyDatabaseIfNeeded must run before openDataBase.
 */
package com.zalvivan.delcamlzandroid.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the app's database. On first use it is built from the bundled schema in the assets
 * (SCHEMA_ASSET), which also holds the one appdata row.
 */
public class RJDMDBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "delcamlz.db";
	public static final String SCHEMA_ASSET = "delcamlz.sql";
	private static final int DB_VERSION = 1;

	private final Context mContext;

	public RJDMDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.mContext = context;
	}

	public void copyDatabaseIfNeeded() throws IOException {
		if (mContext.getDatabasePath(DB_NAME).exists()) {
			return;
		}
		String schema = readSchema();
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			// Every semicolon ends a statement, so the script must not have one inside a literal
			// or a trigger body. Blank pieces, such as the one after the final semicolon, are
			// skipped.
			for (String oneStatement : schema.split(";")) {
				if (oneStatement.trim().length() > 0) {
					database.execSQL(oneStatement);
				}
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			// close() releases this helper's connection, so a later openDataBase opens a fresh
			// one.
			close();
		}
	}

	private String readSchema() throws IOException {
		InputStream input = mContext.getAssets().open(SCHEMA_ASSET);
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			// All the bytes are collected before decoding as UTF-8, so a multi-byte character
			// split across two 4096-byte reads still decodes whole.
			return output.toString("UTF-8");
		} finally {
			input.close();
		}
	}

	public void openDataBase() throws SQLException {
		// The returned database is not kept here. SQLiteOpenHelper returns the same open
		// connection to later getReadableDatabase or getWritableDatabase calls.
		getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The tables come from the bundled schema in copyDatabaseIfNeeded.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
