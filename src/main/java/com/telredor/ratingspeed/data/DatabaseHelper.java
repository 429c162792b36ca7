/*
 * Creates and versions the local SQLite store of speed test results, which lives in a single
 * results table. When the helper opens a file with an older version, onUpgrade drops the table and
 * rebuilds it through onCreate, so stored rows do not survive an upgrade.
 */
package com.telredor.ratingspeed.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
	public DatabaseHelper(Context context)
	{
		// Version 4 is the schema version, and raising it discards every saved result on the next
		// open.
		super(context, "results.db", null, 4);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE results(");
		sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append("DATE INTEGER NOT NULL, ");
		sb.append("IP TEXT NOT NULL, ");
		sb.append("PING_MS INTEGER NOT NULL, ");
		sb.append("CONN_TYPE TEXT NOT NULL, ");
		sb.append("DOWNLOAD_MBS REAL NOT NULL, ");
		sb.append("UPLOAD_MBS REAL NOT NULL, ");
		sb.append("ISP TEXT NOT NULL, ");
		sb.append("SENT_TO_SERVER INTEGER NOT NULL DEFAULT 0, ");
		
		// Columns from here on allow NULL, so a record with no device details can still be
		// inserted.
		sb.append("CID TEXT, ");
		sb.append("NETWORK_OPERATOR TEXT, ");
		sb.append("WIFI_NAME TEXT, ");
		sb.append("WIFI_SIGNAL_DBM TEXT, ");
		sb.append("GSM_SIGNAL_DBM TEXT, ");
		sb.append("GPS_LOCATION TEXT");

		sb.append(");");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS results");
		onCreate(db);
	}
}
