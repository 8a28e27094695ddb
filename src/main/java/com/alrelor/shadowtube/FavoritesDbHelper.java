/*
 * Stores favorite videos in a SQLite table whose VideoId column is unique, so inserting an id that
 * is already present fails and insert returns -1. Favorites are added in one of two ways. One path
 * builds the URLs from the id and inserts on a new thread, reporting the outcome by toast through
 * the main looper. The other inserts a VideoItem synchronously and returns whether it worked.
 * Reads turn rows back into VideoItem objects, and removals match on VideoId.
 */
package com.alrelor.shadowtube;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alrelor.shadowtube.FavoritesDbSchema.FavoritesTable;

import java.util.ArrayList;
import java.util.List;

public class FavoritesDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this triggers onUpgrade, which drops the table and every saved favorite.
     */
    private static final int VERSION = 1;
    private static final String DATABASE_NAME = "FavoritesDB.db";
    private Context mContext;

    public FavoritesDbHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only _id has a declared type, so other columns keep whatever value type is inserted; the
        // unique clause is what rejects duplicate ids.
        db.execSQL(
                "create table " + FavoritesTable.NAME + "(" +
                        "_id integer primary key autoincrement, " +
                        FavoritesTable.Cols.VIDEO_ID + ", " +
                        FavoritesTable.Cols.TITLE + ", " +
                        FavoritesTable.Cols.VIDEO_URL + ", " +
                        FavoritesTable.Cols.THUMB_URL + ", " +
                        FavoritesTable.Cols.IS_PLAYLIST + ", " +
                        "unique (" + FavoritesTable.Cols.VIDEO_ID + ")" +
                        ");"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + FavoritesTable.NAME);
        onCreate(db);
        Toast.makeText(mContext, "Favorites DataBase Upgraded", Toast.LENGTH_SHORT).show();
    }

    public int numberOfRows() {
        // Counts rows with a COUNT query instead of loading them.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), FavoritesTable.NAME);
    }

    public void setFavorite(final String videoId, final String videoTitle, final String isPlaylist) {

        // The insert runs off the calling thread and nothing is returned; the outcome reaches the
        // user only as a toast.
        Thread t = new Thread(new Runnable() {
            public void run() {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put(FavoritesTable.Cols.VIDEO_ID, videoId);
                contentValues.put(FavoritesTable.Cols.TITLE, videoTitle);
                contentValues.put(FavoritesTable.Cols.VIDEO_URL, "https://m.youtube.com/watch?v=" + videoId);
                contentValues.put(FavoritesTable.Cols.THUMB_URL, "https://img.youtube.com/vi/" + videoId + "/mqdefault.jpg");
                contentValues.put(FavoritesTable.Cols.IS_PLAYLIST, isPlaylist);
                // -1 means the insert failed; a repeated VideoId fails on the unique constraint,
                // and any failure shows "Already a favorite!".
                if (db.insert(FavoritesTable.NAME, null, contentValues) != -1) {
                    // Toasts must be shown from a looper thread, so the message is posted to the
                    // main looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "Success!", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "Already a favorite!", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Runs on the caller's thread and shows a toast only on success, so it is meant to be called
     * from the UI thread; returns false for a duplicate id.
     */
    public boolean setFavorite(VideoItem videoItem) {
        boolean success = false;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(FavoritesTable.Cols.VIDEO_ID, videoItem.getVideoId());
        contentValues.put(FavoritesTable.Cols.TITLE, videoItem.getTitle());
        contentValues.put(FavoritesTable.Cols.VIDEO_URL, videoItem.getUrl());
        contentValues.put(FavoritesTable.Cols.THUMB_URL, videoItem.getThumbUrl());
        // Stored as an int; getFavorites reads it back with getInt.
        contentValues.put(FavoritesTable.Cols.IS_PLAYLIST, videoItem.getIsPlaylistItem());
        if (db.insert(FavoritesTable.NAME, null, contentValues) != -1) {
            success = true;
            Toast.makeText(mContext, "Added to favorites", Toast.LENGTH_SHORT).show();
        }
        return success;
    }

    public boolean isAlreadyFavorite(String videoId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + FavoritesTable.NAME, null);
        res.moveToFirst();
        res.close();

        String query = "select * from " + FavoritesTable.NAME + " where " + FavoritesTable.Cols.VIDEO_ID + "=?";
        // The id is bound as an argument rather than concatenated into the SQL.
        Cursor c = db.rawQuery(query, new String[] {videoId});
        // True when at least one row matches the id.
        boolean found = c.moveToFirst();
        c.close();
        return found;
    }

    public List<VideoItem> getFavorites() {
        SQLiteDatabase db = getReadableDatabase();
        List<VideoItem> videoItemList = new ArrayList<>();
        Cursor res = db.rawQuery("select * from " + FavoritesTable.NAME, null);
        // On an empty table moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // an empty list is returned.
        res.moveToFirst();
        while (!res.isAfterLast()) {
            // Arguments follow the constructor's order: id, title, video URL, thumbnail URL,
            // playlist flag.
            VideoItem videoItem = new VideoItem(res.getString(res.getColumnIndex(FavoritesTable.Cols.VIDEO_ID)),
                    res.getString(res.getColumnIndex(FavoritesTable.Cols.TITLE)),
                    res.getString(res.getColumnIndex(FavoritesTable.Cols.VIDEO_URL)),
                    res.getString(res.getColumnIndex(FavoritesTable.Cols.THUMB_URL)),
                    res.getInt(res.getColumnIndex(FavoritesTable.Cols.IS_PLAYLIST)));
            videoItemList.add(videoItem);
            res.moveToNext();
        }
        res.close();
        return videoItemList;
    }

    public int removeFavorite(String videoId) {
        SQLiteDatabase db = getWritableDatabase();
        // Returns the number of rows deleted, 0 when the id is absent.
        return db.delete(FavoritesTable.NAME,
                FavoritesTable.Cols.VIDEO_ID + " = ? ",
                new String[] {videoId}
        );
    }

    public void clearAllFavorites() {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row but keeps the table.
        db.delete(FavoritesTable.NAME, null, null);
    }
}
