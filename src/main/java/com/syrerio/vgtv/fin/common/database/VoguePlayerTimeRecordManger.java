/*
 * Stores the last played position for each video and index pair in a single SQLite table, one row
 * per pair. getTimeRecord reads on the caller's thread, while setTimeRecord writes on a newly
 * started thread; both use the one connection opened in the constructor. After destroy closes that
 * connection the cached instance remains, reads return 0 and writes are ignored.
 */
package com.syrerio.vgtv.fin.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class VoguePlayerTimeRecordManger extends SQLiteOpenHelper {

	private static final String TAG = "VoguePlayerTimeRecordManger";
	private static final String DB_NAME = "PlayerTimerRecord.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_RECORDS = "records";
	private static final String TABLE_RECORDS_VID = "vid";
	private static final String TABLE_RECORDS_IDX = "idx";
	private static final String TABLE_RECORDS_TIMEPLAYED = "timePlayed";
	/**
	 * Holds "vid_idx" text; its unique index is what lets replace overwrite an existing row for
	 * the same pair.
	 */
	private static final String UNIQUE_KEY = "unique_key";

	private static final String SQL_CREATE_UNIQUE_INDEX = "CREATE UNIQUE INDEX cache_unique_index ON records(\"unique_key\")";

	private SQLiteDatabase mDatabase;
	private static VoguePlayerTimeRecordManger mInstance = null;

	/**
	 * Constructing the instance opens the database, which runs onCreate the first time the file
	 * does not exist.
	 */
	public static final VoguePlayerTimeRecordManger getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VoguePlayerTimeRecordManger(context);
		}

		return mInstance;
	}

	public static void destroy() {
		if (mInstance != null) {
			mInstance.onDestroy();
		}
	}

	VoguePlayerTimeRecordManger(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mDatabase = getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		StringBuffer sqlBuffer = new StringBuffer();
		// Builds the table with columns _id, unique_key, vid, idx and timePlayed.
		sqlBuffer
				.append("CREATE TABLE [").append(TABLE_RECORDS).append("] (")
				.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ")
				.append("[").append(UNIQUE_KEY).append("] VARCHAR,")
				.append("[").append(TABLE_RECORDS_VID).append("] INTEGER,")
				.append("[").append(TABLE_RECORDS_IDX).append("] INTEGER,")
				.append("[").append(TABLE_RECORDS_TIMEPLAYED)
				.append("] INTEGER)");

		// The table and its unique index are created in one transaction, so if either statement
		// throws, the exception is logged and both are rolled back.
		db.beginTransaction();

		try {
			db.execSQL(sqlBuffer.toString());
			db.execSQL(SQL_CREATE_UNIQUE_INDEX);

			db.setTransactionSuccessful();

		} catch (Exception e) {
			Log.d("DownloadInfoHelper", e.toString());

		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns 0 both when no row exists and when the connection has been closed, so callers cannot
	 * tell these cases apart.
	 */
	public int getTimeRecord(long vid, int vidx) {
		return queryTimeRecordFromDb(vid, vidx);
	}

	public void setTimeRecord(final long vid, final int vidx, final int timePlayed) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				setRecordToDb(vid, vidx, timePlayed);
			}
		}).start();
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

	}

	private int queryTimeRecordFromDb(long vid, int vidx) {
		int timePlayed = 0;
		Cursor cursor = null;

		if (mDatabase != null) {
			cursor = mDatabase
					.query(TABLE_RECORDS,
							null,
							TABLE_RECORDS_VID + "=? AND " + TABLE_RECORDS_IDX
									+ "=?",
							new String[] { String.valueOf(vid),
									String.valueOf(vidx) }, null, null, null);

			// The unique key allows at most one row per pair written by this class, so the first
			// row is the only one.
			if (cursor != null && cursor.getCount() > 0) {
				final int idTimePlayed = cursor
						.getColumnIndex(TABLE_RECORDS_TIMEPLAYED);
				cursor.moveToFirst();
				timePlayed = cursor.getInt(idTimePlayed);
			}

			if (cursor != null) {
				cursor.close();
			}
		}

		return timePlayed;
	}

	private void setRecordToDb(long vid, int vidx, int value) {
		if (mDatabase != null) {
			ContentValues cv = getRecordContentValues(vid, vidx, value);
			if (cv != null) {
				// replace deletes any row with the same unique_key and inserts the new one; for
				// example, vid 42 with idx 3 always maps to the key "42_3".
				mDatabase.replace(TABLE_RECORDS, null, cv);
			}
		}
	}

	private ContentValues getRecordContentValues(long vid, int vidx, int value) {
		ContentValues cv = new ContentValues();
		cv.put(UNIQUE_KEY, String.valueOf(vid) + "_" + String.valueOf(vidx));
		cv.put(TABLE_RECORDS_VID, vid);
		cv.put(TABLE_RECORDS_IDX, vidx);
		cv.put(TABLE_RECORDS_TIMEPLAYED, value);
		return cv;
	}

	/**
	 * Closes the connection but leaves mInstance set.
	 */
	private void onDestroy() {
		if (mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}
	}
}
