/*
 * Stores playback history in the Records table of VogueRecords.db. setRecordData replaces the
 * whole table with a given list of PlaybackRecord beans. quaryRecordData reads one user's rows
 * newest first and keeps only those no more than thirty days older than the current time, or than
 * the newest record if that is later. The table layout is the same whichever constructor opened
 * the database, because onCreate builds the same single table.
 */
package com.syrerio.vgtv.fin.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syrerio.vgtv.fin.common.bean.json.PlaybackRecord;

import java.util.ArrayList;
import java.util.List;

public class PlaybackRecordDataBaseHelper extends SQLiteOpenHelper {

    private final static String DB_NAME = "VogueRecords.db";
    private final static int DB_VERSION = 1;
    /**
     * 30 × 24 × 60 × 60 × 1000 = 2,592,000,000, which is larger than the int maximum
     * 2,147,483,647. The L suffixes make the product long, so it does not overflow.
     */
    private final static long MONTH_MILISECOND = 30L * 24L * 60L * 60L * 1000L;

    private final static String TABLE_RECORDS = "Records";
    private final static String TABLE_RECORDS_VIDEOID = "videoId";
    private final static String TABLE_RECORDS_VIDEOIDX = "videoIdx";
    private final static String TABLE_RECORDS_STOPTIME = "stopTime";
    private final static String TABLE_RECORDS_TIMELEN = "timeLen";
    private final static String TABLE_RECORDS_UPDATETIME = "updateTime";
    private final static String TABLE_RECORDS_USERID = "userId";
    private final static String TABLE_RECORDS_TITLE = "title";
    private final static String TABLE_RECORDS_DESC = "desc";
    private final static String TABLE_RECORDS_EPISODE_TITLE = "episodeTitle";
    private final static String TABLE_RECORDS_IMG = "img";
    
    private static final String TAG = "PlaybackRecordDataBaseHelper";

    /**
     * These two constructors take the file name, cursor factory and version from the caller; only
     * the context-only constructor fixes them to DB_NAME and DB_VERSION.
     */
    public PlaybackRecordDataBaseHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public PlaybackRecordDataBaseHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    public PlaybackRecordDataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate.");
        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE [" + TABLE_RECORDS + "] (");
        buffer.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        buffer.append("[" + TABLE_RECORDS_VIDEOID + "] INTEGER,");
        buffer.append("[" + TABLE_RECORDS_VIDEOIDX + "] INTEGER,");
        buffer.append("[" + TABLE_RECORDS_USERID + "] INTEGER,");
        buffer.append("[" + TABLE_RECORDS_STOPTIME + "] INTEGER,");
        buffer.append("[" + TABLE_RECORDS_TIMELEN + "] INTEGER,");
        buffer.append("[" + TABLE_RECORDS_UPDATETIME + "] NUMERIC,");
        buffer.append("[" + TABLE_RECORDS_IMG + "] TEXT,");
        buffer.append("[" + TABLE_RECORDS_DESC + "] TEXT,");
        buffer.append("[" + TABLE_RECORDS_EPISODE_TITLE + "] TEXT,");
        buffer.append("[" + TABLE_RECORDS_TITLE + "] TEXT)");

        db.execSQL(buffer.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Deletes every row for every user, keeping the table.
     */
    public void clearRecords() {
        SQLiteDatabase db = getWritableDatabase();

        if (db != null) {
            db.execSQL("delete from " + TABLE_RECORDS);
            db.close();
        }
    }

    /**
     * Sorting by updateTime DESC puts the newest record of this user first, and the cutoff below
     * is computed from that first row. Returns null when the user has no rows at all. It returns
     * an empty list when rows exist but all fall before the cutoff.
     */
    public List<PlaybackRecord> quaryRecordData(long userId) {

        List<PlaybackRecord> list = null;
        PlaybackRecord record = null;

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLE_RECORDS, null, TABLE_RECORDS_USERID + "=?",
                new String[] {String.valueOf(userId)}, null, null, TABLE_RECORDS_UPDATETIME + " DESC");

        if (cursor != null) {

            int rows = cursor.getCount();

            if (rows > 0) {

                Log.d(TAG, "quaryRecordData: count=" + rows);

                list = new ArrayList<PlaybackRecord>();

                cursor.moveToFirst();
                long currentTime = System.currentTimeMillis();
                int time_index = cursor.getColumnIndex(TABLE_RECORDS_UPDATETIME);
                int vId_index = cursor.getColumnIndex(TABLE_RECORDS_VIDEOID);
                int idx_index = cursor.getColumnIndex(TABLE_RECORDS_VIDEOIDX);
                int usrId_index = cursor.getColumnIndex(TABLE_RECORDS_USERID);
                int stopTime_index = cursor.getColumnIndex(TABLE_RECORDS_STOPTIME);
                int timeLen_index = cursor.getColumnIndex(TABLE_RECORDS_TIMELEN);
                int title_index = cursor.getColumnIndex(TABLE_RECORDS_TITLE);
                int image_index = cursor.getColumnIndex(TABLE_RECORDS_IMG);
                int desc_index = cursor.getColumnIndex(TABLE_RECORDS_DESC);
                int episodeTitle_index = cursor.getColumnIndex(TABLE_RECORDS_EPISODE_TITLE);
                long updateTime = cursor.getLong(time_index);

                // the newest record's time counts as "now" if it lies ahead of the clock
                if (currentTime < updateTime) {
                    currentTime = updateTime;
                }
                
                // Example: with now = 10,000,000,000 ms the cutoff is 10,000,000,000 −
                // 2,592,000,000 = 7,408,000,000. A record at 7,500,000,000 is kept and one at
                // 7,400,000,000 is dropped. If the newest record is stamped 12,000,000,000, the
                // cutoff becomes 9,408,000,000.
                long aMonthTime = currentTime - MONTH_MILISECOND;
                Log.d(TAG, "quaryRecordData: updateTime=" + updateTime + ", aMonthTime=" + aMonthTime);
                for (int i = 0; i < rows; i++) {
                    
                    // Rows are in descending time order, so once one is below the cutoff every
                    // later row is too; the loop still visits them all, and moveToNext runs for
                    // skipped rows as well.
                    if (cursor.getLong(time_index) >= aMonthTime) {
                        record = new PlaybackRecord();
                        record.setEpisodeName(cursor.getString(episodeTitle_index));
                        record.setName(cursor.getString(title_index));
                        record.setDesc(cursor.getString(desc_index));
                        record.setImg(cursor.getString(image_index));
                        record.setStopTime(cursor.getInt(stopTime_index));
                        record.setTimeLen(cursor.getInt(timeLen_index));
                        record.setUpdateTime(cursor.getLong(time_index));
                        record.setUserId(cursor.getLong(usrId_index));
                        record.setVideoId(cursor.getLong(vId_index));
                        record.setIdx(cursor.getInt(idx_index));
                        Log.d(TAG, "quaryRecordData: record=" + record);
                        list.add(record);
                    }

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return list;
    }

    /**
     * Replaces rather than merges: all rows of all users are deleted, then each non-null record is
     * inserted in one transaction. A null list leaves the table untouched.
     */
    public void setRecordData(List<PlaybackRecord> list) {
        if (list != null) {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(TABLE_RECORDS, null, null);

            if (db != null) {
                Log.d(TAG, "setRecordData: list=" + list);
                db.beginTransaction();
                int size = list.size();

                for (int i = 0; i < size; i++) {
                    ContentValues values = getRecordValues(list.get(i));
                    if (values != null) {
                        Log.d(TAG, "setRecordData: insert, i=" + i);
                        db.insert(TABLE_RECORDS, null, values);
                    }
                }

                db.setTransactionSuccessful();
                db.endTransaction();
            }

            db.close();
        }
    }

    /**
     * Maps bean fields onto columns: name goes to title and episodeName to episodeTitle, and _id
     * is left for SQLite to assign. A null record gives null, which setRecordData skips.
     */
    private ContentValues getRecordValues(PlaybackRecord record) {
        ContentValues values = null;
        if (record != null) {
            Log.d(TAG, "getRecordValues: record=" + record);
            values = new ContentValues();
            values.put(TABLE_RECORDS_VIDEOID, record.getVideoId());
            values.put(TABLE_RECORDS_VIDEOIDX, record.getIdx());
            values.put(TABLE_RECORDS_STOPTIME, record.getStopTime());
            values.put(TABLE_RECORDS_TIMELEN, record.getTimeLen());
            values.put(TABLE_RECORDS_UPDATETIME, record.getUpdateTime());
            values.put(TABLE_RECORDS_USERID, record.getUserId());
            values.put(TABLE_RECORDS_TITLE, record.getName());
            values.put(TABLE_RECORDS_DESC, record.getDesc());
            values.put(TABLE_RECORDS_EPISODE_TITLE, record.getEpisodeName());
            values.put(TABLE_RECORDS_IMG, record.getImg());
        }

        return values;
    }
}
