/*
 * Keeps a local SQLite cache of page content in VogueCache.db. One fixed Albums table, built in
 * onCreate, holds one row per JsonPageContent, and its position column records list order. Each
 * album can also own a sublist table named from a position and an id, created on demand, holding
 * JsonVideoPath rows. Writers turn beans into ContentValues through the two private mappers, and
 * null beans are skipped. Readers rebuild beans from cursors and return null rather than an empty
 * list when nothing is found.
 */
package com.syrerio.vgtv.fin.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syrerio.vgtv.fin.common.bean.json.JsonPageContent;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoPath;

import java.util.ArrayList;
import java.util.List;

public class HompageDataBaseHelper extends SQLiteOpenHelper {

    /**
     * onCreate runs only when this file does not yet exist on the device and onUpgrade is empty,
     * so a schema change here needs a higher version and upgrade code before existing installs see
     * it.
     */
    private final static String DB_NAME = "VogueCache.db";
    private final static int DB_VERSION = 1;

    private final static String TABLE_ALBUMS = "Albums";
    private final static String TABLE_ALBUMS_NAME = "name";
    private final static String TABLE_ALBUMS_PAGEID = "pageId";
    private final static String TABLE_ALBUMS_UPDATETIME = "updateTime";
    private final static String TABLE_ALBUMS_DATAURL = "dataUrl";
    private final static String TABLE_ALBUMS_NAVURL = "navUrl";
    private final static String TABLE_ALBUMS_IMAGE = "img";
    private final static String TABLE_ALBUMS_STYLE = "style";
    private final static String TABLE_ALBUMS_POSITION = "position";

    /**
     * Only a prefix: each sublist table is named prefix + position + "_" + id, so position 2 and
     * id 15 give "Page_2_15". Four methods build this name the same way, and they must stay in
     * step.
     */
    private final static String TABLE_SUBLIST = "Page_";
    private final static String TABLE_SUBLIST_NAME = "name";
    private final static String TABLE_SUBLIST_GOTO = "goto";
    private final static String TABLE_SUBLIST_IDX = "idx";
    private final static String TABLE_SUBLIST_IMAGE = "img";
    private final static String TABLE_SUBLIST_BACKIMG = "backImg";
    private final static String TABLE_SUBLIST_TYPE = "type";
    private final static String TABLE_SUBLIST_HAS_TOPIC = "hasTopic";
    private final static String TABLE_SUBLIST_VIDEO = "video";
    private final static String TABLE_SUBLIST_DESC = "desc";

    private static final String TAG = "HompageDataBaseHelper";

    public HompageDataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Creates only Albums; sublist tables are created later by createSublist. Identifiers are
     * wrapped in square brackets, which SQLite accepts as quoting.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        Log.d(TAG, "onCreate table Albums....................");
        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE [" + TABLE_ALBUMS + "] (");
        buffer.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        buffer.append("[" + TABLE_ALBUMS_POSITION + "] INTEGER,");
        buffer.append("[" + TABLE_ALBUMS_NAME + "] TEXT,");
        buffer.append("[" + TABLE_ALBUMS_PAGEID + "] INTEGER,");
        buffer.append("[" + TABLE_ALBUMS_UPDATETIME + "] NUMERIC,");
        buffer.append("[" + TABLE_ALBUMS_DATAURL + "] TEXT,");
        buffer.append("[" + TABLE_ALBUMS_NAVURL + "] TEXT,");
        buffer.append("[" + TABLE_ALBUMS_STYLE + "] INTEGER,");
        buffer.append("[" + TABLE_ALBUMS_IMAGE + "] TEXT)");

        db.execSQL(buffer.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Empties Albums but keeps the table itself and leaves every Page_ sublist table and its rows
     * in place.
     */
    public void clearAlbums() {
        SQLiteDatabase db = getWritableDatabase();

        if (db != null) {
            db.execSQL("delete from " + TABLE_ALBUMS);
            db.close();
        }
    }

    /**
     * Stores one album with the caller's position and no transaction; a null album produces null
     * values and nothing is written.
     */
    public void insertAlbum(int position, JsonPageContent album) {

        ContentValues values = getAlbumValues(position, album);
        if (values != null) {
            SQLiteDatabase db = getWritableDatabase();

            if (db != null) {
                db.insert(TABLE_ALBUMS, null, values);
            }
        }
    }

    /**
     * Each album's position is its list index, so quaryAlbums, which sorts by position, returns
     * the list order: [A, B, C] gives 0, 1, 2. A null entry is skipped but still uses its index,
     * so [A, null, C] gives A=0 and C=2. Rows already present are kept, so replacing the whole set
     * needs clearAlbums first.
     */
    public void insertAlbums(List<JsonPageContent> list) {
        Log.d(TAG, "insertAlbums: list=" + list);
        if (list != null) {
            SQLiteDatabase db = getWritableDatabase();

            if (db != null) {
                db.beginTransaction();
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    ContentValues values = getAlbumValues(i, list.get(i));
                    if (values != null) {
                        db.insert(TABLE_ALBUMS, null, values);
                    }
                }

                // Commits every insert together; endTransaction without the preceding
                // setTransactionSuccessful would roll all of them back.
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    /**
     * A row is removed only if both name and pageId match, and every row matching both goes; res
     * is the number removed, 0 when none match.
     */
    public void deleteAlbum(String name, int pageId) {

        SQLiteDatabase db = getWritableDatabase();

        if (db != null) {
            int res = db.delete(TABLE_ALBUMS, TABLE_ALBUMS_NAME + "=? AND " + TABLE_ALBUMS_PAGEID + "=?", 
                    new String[] {name, String.valueOf(pageId)});
            Log.d(TAG, "deleteAlbum: name=" + name + ", pageId=" + pageId + ", result=" + res);
            db.close();
        }
    }

    /**
     * Finds rows by name and pageId and rewrites all their columns, position included, from the
     * given album. When no row matches, res is 0 and nothing is inserted.
     */
    public void updateAlbum(int position, JsonPageContent album) {
        if (album != null) {
            String name = album.getName();
            int pageId = album.getPageId();

            ContentValues values = getAlbumValues(position, album);
            SQLiteDatabase db = getWritableDatabase();
            int res = db.update(TABLE_ALBUMS, values, TABLE_ALBUMS_NAME + "=? AND " + TABLE_ALBUMS_PAGEID + "=?",
                    new String[] {name, String.valueOf(pageId)});

            Log.d(TAG, "updateAlbum: position=" + position + ", content=" + album + ", res=" + res);
        }
    }

    /**
     * Returns albums in ascending position order. Yields null, not an empty list, when the table
     * has no rows or the database or cursor is null, so callers must check for null.
     */
    public List<JsonPageContent> quaryAlbums() {

        List<JsonPageContent> list = null;
        JsonPageContent jc = null;

        SQLiteDatabase db = getReadableDatabase();

        if (db != null) {
            Cursor cursor = db.query(TABLE_ALBUMS, null, null, null, null, null, TABLE_ALBUMS_POSITION);
            if (cursor != null) {

                int rows = cursor.getCount();
                int name_index = cursor.getColumnIndex(TABLE_ALBUMS_NAME);
                int pageId_index = cursor.getColumnIndex(TABLE_ALBUMS_PAGEID);
                int updateTime_index = cursor.getColumnIndex(TABLE_ALBUMS_UPDATETIME);
                int image_index = cursor.getColumnIndex(TABLE_ALBUMS_IMAGE);
                int dataUrl_index = cursor.getColumnIndex(TABLE_ALBUMS_DATAURL);
                int navUrl_index = cursor.getColumnIndex(TABLE_ALBUMS_NAVURL);
                int position_index = cursor.getColumnIndex(TABLE_ALBUMS_POSITION);
                int style_index = cursor.getColumnIndex(TABLE_ALBUMS_STYLE);

                // The list is allocated only for a non-empty result, which is what makes the
                // method return null on an empty table.
                if (rows > 0) {
                    list = new ArrayList<JsonPageContent>(rows);
                }

                if (list != null) {
                    // The cursor is positioned before the first row, so moveToFirst is required
                    // before reading. The loop then counts rows and advances once per row, without
                    // testing moveToNext's result.
                    cursor.moveToFirst();

                    for (int i = 0; i < rows; i++) {
                        jc = new JsonPageContent();

                        jc.setName(cursor.getString(name_index));
                        jc.setDataUrl(cursor.getString(dataUrl_index));
                        jc.setNavUrl(cursor.getString(navUrl_index));
                        jc.setImg(cursor.getString(image_index));
                        jc.setPageId(cursor.getInt(pageId_index));
                        jc.setUpdateTime(cursor.getLong(updateTime_index));
                        jc.setPosition(cursor.getInt(position_index));
                        jc.setStyle(cursor.getString(style_index));
                        list.add(jc);

                        cursor.moveToNext();
                    }
                }

                cursor.close();
            }
        }

        return list;
    }

    /**
     * Builds the same Page_<position>_<id> name and runs a plain DROP TABLE, which SQLite rejects
     * when the table does not exist.
     */
    public void dropSublist(int position, int id) {
        String tableName = TABLE_SUBLIST + position + "_" + id;
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL("DROP TABLE " + tableName);
        db.close();
    }

    /**
     * A plain CREATE TABLE fails if the table already exists, which is why insertSublistList asks
     * isSublistExist first. The columns mirror the JsonVideoPath fields written by
     * getAlbumInfoValues, with hasTopic kept as an integer.
     */
    public void createSublist(int position, int id) {
        SQLiteDatabase db = getWritableDatabase();

        if (db != null) {

            String tableName = TABLE_SUBLIST + position + "_" + id;
            Log.d(TAG, "createSublist: tableName=" + tableName);

            StringBuffer buffer = new StringBuffer();
            buffer.append("CREATE TABLE [" + tableName + "] (");
            buffer.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
            buffer.append("[" + TABLE_SUBLIST_NAME + "] TEXT,");
            buffer.append("[" + TABLE_SUBLIST_GOTO + "] TEXT,");
            buffer.append("[" + TABLE_SUBLIST_IDX + "] INTEGER,");
            buffer.append("[" + TABLE_SUBLIST_HAS_TOPIC + "] INTEGER,");
            buffer.append("[" + TABLE_SUBLIST_TYPE + "] TEXT,");
            buffer.append("[" + TABLE_SUBLIST_IMAGE + "] TEXT,");
            buffer.append("[" + TABLE_SUBLIST_BACKIMG + "] TEXT,");
            buffer.append("[" + TABLE_SUBLIST_DESC + "] TEXT,");
            buffer.append("[" + TABLE_SUBLIST_VIDEO + "] TEXT)");

            db.execSQL(buffer.toString());
            db.close();
        }
    }

    /**
     * Counts entries of type table with the built name in sqlite_master: a count of 1 means the
     * table exists, 0 means it does not. Any exception is logged and reported as false.
     */
    public boolean isSublistExist(int position, int id) {

        boolean flag = false;
        try {
            String tableName = TABLE_SUBLIST + position +"_" + id;
    
            SQLiteDatabase db = getReadableDatabase();
            String sql = "select count(*) from sqlite_master where type ='table' and name ='" + tableName + "' ";
    
            Cursor cursor = db.rawQuery(sql, null);
    
            int count = 0;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
                Log.d(TAG, "isSublistExist: count=" + count);
                if (count > 0) {
                    flag = true;
                }
            }
    
            cursor.close();
            db.close();
        } catch (Exception e){
            Log.e(TAG, "error in isSublistExist:" + e.toString());
        }

        return flag;
    }

    /**
     * A null list does nothing and creates no table. Otherwise the table is created if needed, and
     * every non-null item is appended in one transaction; earlier rows are kept, so repeated calls
     * accumulate.
     */
    public void insertSublistList(int position, int id, List<JsonVideoPath> list) {

        if (list != null) {

            if (!isSublistExist(position, id)) {
                createSublist(position, id);
            }

            SQLiteDatabase db = getWritableDatabase();

            if (db != null) {

                String tableName = TABLE_SUBLIST + position + "_" + id;
                db.beginTransaction();
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    ContentValues values = getAlbumInfoValues(list.get(i));
                    if (values != null) {
                        db.insert(tableName, null, values);
                    }
                }

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    /**
     * Reads back one sublist table with no ORDER BY, so row order is whatever SQLite returns; idx
     * is restored onto each bean but not used for sorting. Returns null when the table is empty. A
     * missing table makes db.query throw, so isSublistExist is the precondition check.
     */
    public List<JsonVideoPath> getSublistList(int position, int id) {

        List<JsonVideoPath> list = null;
        JsonVideoPath jv = null;

        SQLiteDatabase db = getReadableDatabase();

        if (db != null) {

            String tableName = TABLE_SUBLIST + position + "_" + id;
            Cursor cursor = db.query(tableName, null, null, null, null, null, null);
            if (cursor != null) {
                
                int rows = cursor.getCount();

                int name_index = cursor.getColumnIndex(TABLE_SUBLIST_NAME);
                int goto_index = cursor.getColumnIndex(TABLE_SUBLIST_GOTO);
                int idx_index = cursor.getColumnIndex(TABLE_SUBLIST_IDX);
                int img_index = cursor.getColumnIndex(TABLE_SUBLIST_IMAGE);
                int backImg_index = cursor.getColumnIndex(TABLE_SUBLIST_BACKIMG);
                int type_index = cursor.getColumnIndex(TABLE_SUBLIST_TYPE);
                int video_index = cursor.getColumnIndex(TABLE_SUBLIST_VIDEO);
                int desc_index = cursor.getColumnIndex(TABLE_SUBLIST_DESC);
                int hasTopic_index = cursor.getColumnIndex(TABLE_SUBLIST_HAS_TOPIC);

                if (rows > 0) {
                    list = new ArrayList<JsonVideoPath>(rows);
                }

                if (list != null) {
                    Log.d(TAG, "getSublistList: position=" + position + ", pageId=" + id + ", count=" + rows);

                    cursor.moveToFirst();
                    for (int i = 0; i < rows; i++) {
                        jv = new JsonVideoPath();

                        jv.setName(cursor.getString(name_index));
                        jv.setIdx(cursor.getInt(idx_index));
                        jv.setImg(cursor.getString(img_index));
                        jv.setBackImg(cursor.getString(backImg_index));
                        jv.setIgoto(cursor.getString(goto_index));
                        jv.setVideo(cursor.getString(video_index));
                        jv.setType(cursor.getString(type_index));
                        jv.setDesc(cursor.getString(desc_index));
                        jv.setHasTopic(cursor.getInt(hasTopic_index));

                        list.add(jv);
                        cursor.moveToNext();
                    }
                }

                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns null for a null album, and callers skip null values. The position column is filled
     * from the position argument.
     */
    private ContentValues getAlbumValues(int position, JsonPageContent content) {
        ContentValues values = null;
        if (content != null) {
            values = new ContentValues();
            values.put(TABLE_ALBUMS_POSITION, position);
            values.put(TABLE_ALBUMS_NAME, content.getName());
            values.put(TABLE_ALBUMS_PAGEID, content.getPageId());
            values.put(TABLE_ALBUMS_UPDATETIME, content.getUpdateTime());
            values.put(TABLE_ALBUMS_DATAURL, content.getDataUrl());
            values.put(TABLE_ALBUMS_NAVURL, content.getNavUrl());
            values.put(TABLE_ALBUMS_IMAGE, content.getImg());
            values.put(TABLE_ALBUMS_STYLE, content.getStyle());
        }

        return values;
    }

    /**
     * Maps one JsonVideoPath onto the sublist columns, leaving out _id so SQLite assigns it; a
     * null item gives null, which insertSublistList skips.
     */
    private ContentValues getAlbumInfoValues(JsonVideoPath item) {

        ContentValues values = null;
        if (item != null) {
            values = new ContentValues();
            values.put(TABLE_SUBLIST_GOTO, item.getIgoto());
            values.put(TABLE_SUBLIST_NAME, item.getName());
            values.put(TABLE_SUBLIST_VIDEO, item.getVideo());
            values.put(TABLE_SUBLIST_IDX, item.getIdx());
            values.put(TABLE_SUBLIST_TYPE, item.getType());
            values.put(TABLE_SUBLIST_IMAGE, item.getImg());
            values.put(TABLE_SUBLIST_BACKIMG, item.getBackImg());
            values.put(TABLE_SUBLIST_DESC, item.getDesc());
            values.put(TABLE_SUBLIST_HAS_TOPIC, item.getHasTopic());
            Log.d(TAG, "getAlbumInfoValues: item=" + item);
        }

        return values;
    }
}
