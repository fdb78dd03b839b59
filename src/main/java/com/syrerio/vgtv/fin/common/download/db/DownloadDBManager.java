/*
 * Keeps download tasks in one SQLite table through a lazily built helper shared by every call.
 * getAll turns each row back into a DownloadInfo, replace inserts or overwrites a task, the two
 * update forms rewrite a whole row or only the played flag, and delete drops a row by key. The
 * column list in onCreate, the keys written by toValues and the reads in getAll must stay in step,
 * so a new stored field has to be added in all three places. networkSpeed and the task reference
 * are never written, so they come back empty from getAll.
 */
package com.syrerio.vgtv.fin.common.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syrerio.vgtv.fin.common.app.VogueCrashApp;
import com.syrerio.vgtv.fin.common.download.downloadInfo.DownloadInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The downloads database (VogueDownload.db): one row per DownloadInfo, keyed by its task key, so
 * the tasks outlive the process. Written from the UI thread and the download threads.
 */
public enum DownloadDBManager {
    /**
     * The single instance; the enum makes the JVM create it once, and all callers share its
     * helper.
     */
    INSTANCE;

    private static final String DB_NAME = "VogueDownload.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "download";

    /**
     * Built on the first getDatabase call and kept for the life of the process; only that
     * synchronized method reads or sets it.
     */
    private SQLiteOpenHelper mHelper;

    /**
     * Synchronized so that the UI thread and download threads arriving together on first use build
     * only one helper. The context comes from VogueCrashApp.getInstance(), which is set in
     * Application.onCreate, so this must not run before that.
     */
    private synchronized SQLiteDatabase getDatabase() {
        if (mHelper == null) {
            mHelper = new SQLiteOpenHelper(VogueCrashApp.getInstance(), DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // taskKey as PRIMARY KEY allows one row per task; replace depends on the
                    // conflict this raises for an existing key.
                    db.execSQL("CREATE TABLE " + TABLE + " (taskKey TEXT PRIMARY KEY, albumId INTEGER, videoId INTEGER,"
                            + " albumName TEXT, albumImgUrl TEXT, backImage TEXT, videoName TEXT, videoImgUrl TEXT,"
                            + " description TEXT, httpUrl TEXT, playedFlag INTEGER, fileName TEXT, targetPath TEXT,"
                            + " state INTEGER, progress INTEGER, downloadLength INTEGER, totalLength INTEGER,"
                            + " tsTotalCount INTEGER, tsDownloadCount INTEGER, error INTEGER, vr INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // The helper caches the open database, so repeated calls reuse it; onCreate runs here the
        // first time the file does not exist.
        return mHelper.getWritableDatabase();
    }

    /**
     * Every stored task in the order they were first added, in a list the caller may change.
     */
    public List<DownloadInfo> getAll() {
        // Wrapped as a synchronized list so that single add or remove calls from several threads
        // do not corrupt it.
        List<DownloadInfo> list = Collections.synchronizedList(new ArrayList<DownloadInfo>());
        // Ordering by rowid gives first-insert order, because replace updates an existing row in
        // place and so keeps its rowid.
        Cursor c = getDatabase().query(TABLE, null, null, null, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                DownloadInfo info = new DownloadInfo();
                info.setTaskKey(c.getString(c.getColumnIndexOrThrow("taskKey")));
                info.setAlbumId(c.getLong(c.getColumnIndexOrThrow("albumId")));
                // albumId is read as long and videoId as int, matching the field types of
                // VideoInfo.
                info.setVideoId(c.getInt(c.getColumnIndexOrThrow("videoId")));
                info.setAlbumName(c.getString(c.getColumnIndexOrThrow("albumName")));
                info.setAlbumImgUrl(c.getString(c.getColumnIndexOrThrow("albumImgUrl")));
                info.setBackImage(c.getString(c.getColumnIndexOrThrow("backImage")));
                info.setVideoName(c.getString(c.getColumnIndexOrThrow("videoName")));
                info.setVideoImgUrl(c.getString(c.getColumnIndexOrThrow("videoImgUrl")));
                info.setDesc(c.getString(c.getColumnIndexOrThrow("description")));
                info.setHttpUrl(c.getString(c.getColumnIndexOrThrow("httpUrl")));
                info.setPlayedFlag(c.getInt(c.getColumnIndexOrThrow("playedFlag")));
                info.setFileName(c.getString(c.getColumnIndexOrThrow("fileName")));
                info.setTargetPath(c.getString(c.getColumnIndexOrThrow("targetPath")));
                info.setState(c.getInt(c.getColumnIndexOrThrow("state")));
                info.setProgress(c.getInt(c.getColumnIndexOrThrow("progress")));
                info.setDownloadLength(c.getLong(c.getColumnIndexOrThrow("downloadLength")));
                info.setTotalLength(c.getLong(c.getColumnIndexOrThrow("totalLength")));
                info.setTsTotalCount(c.getInt(c.getColumnIndexOrThrow("tsTotalCount")));
                info.setTsDownloadCount(c.getInt(c.getColumnIndexOrThrow("tsDownloadCount")));
                // The error column holds 0 or 1 as written by toValues; any non-zero value reads
                // back as true.
                info.setError(c.getInt(c.getColumnIndexOrThrow("error")) != 0);
                // The stored value is always 0 or 1, so a vr other than 1 comes back as 0 after a
                // round trip; for example, 2 is stored and read as 0.
                info.setVR(c.getInt(c.getColumnIndexOrThrow("vr")));
                list.add(info);
            }
        } finally {
            // Runs even when getColumnIndexOrThrow throws for a missing column, so the cursor is
            // never left open.
            c.close();
        }
        return list;
    }

    /**
     * Inserts the task, or replaces the row of its key.
     */
    public void replace(DownloadInfo info) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = toValues(info);
        // With CONFLICT_IGNORE an existing key makes the insert return -1 and leaves the row
        // untouched, so the update then overwrites it. Unlike CONFLICT_REPLACE, which deletes and
        // reinserts, this keeps the rowid, so getAll keeps the task in its first-added place.
        if (db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
            db.update(TABLE, values, "taskKey = ?", new String[] {info.getTaskKey()});
        }
    }

    /**
     * Writes every stored column of the task; a key with no row changes nothing, because unlike
     * replace this never inserts.
     */
    public void update(DownloadInfo info) {
        getDatabase().update(TABLE, toValues(info), "taskKey = ?", new String[] {info.getTaskKey()});
    }

    /**
     * Marks the episode (album id, episode idx) as played.
     */
    public void update(long albumId, int videoId) {
        // Only playedFlag is set; every row with that album id and episode idx is marked, whatever
        // its task key.
        ContentValues values = new ContentValues();
        values.put("playedFlag", 1);
        getDatabase().update(TABLE, values, "albumId = ? AND videoId = ?",
                new String[] {String.valueOf(albumId), String.valueOf(videoId)});
    }

    /**
     * Deleting a key that has no row is a no-op.
     */
    public void delete(String taskKey) {
        getDatabase().delete(TABLE, "taskKey = ?", new String[] {taskKey});
    }

    /**
     * Mirrors getAll column for column; networkSpeed and task are left out, and booleans become 0
     * or 1, so error true is stored as 1.
     */
    private static ContentValues toValues(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("taskKey", info.getTaskKey());
        values.put("albumId", info.getAlbumId());
        values.put("videoId", info.getVideoId());
        values.put("albumName", info.getAlbumName());
        values.put("albumImgUrl", info.getAlbumImgUrl());
        values.put("backImage", info.getBackImage());
        values.put("videoName", info.getVideoName());
        values.put("videoImgUrl", info.getVideoImgUrl());
        values.put("description", info.getDesc());
        values.put("httpUrl", info.getHttpUrl());
        values.put("playedFlag", info.getPlayedFlag());
        values.put("fileName", info.getFileName());
        values.put("targetPath", info.getTargetPath());
        values.put("state", info.getState());
        values.put("progress", info.getProgress());
        values.put("downloadLength", info.getDownloadLength());
        values.put("totalLength", info.getTotalLength());
        values.put("tsTotalCount", info.getTsTotalCount());
        values.put("tsDownloadCount", info.getTsDownloadCount());
        values.put("error", info.isError() ? 1 : 0);
        values.put("vr", info.isVR() ? 1 : 0);
        return values;
    }
}
