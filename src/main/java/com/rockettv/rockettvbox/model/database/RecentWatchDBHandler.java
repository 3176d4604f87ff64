/*
 * Reads and deletes rows of recent_watch in recentwatch.db. All methods except
 * deletRecentWatchForThisUser limit themselves to the user id stored in SharepreferenceDBHandler.
 * That id is read again on every call, so switching users changes the results without a new
 * helper. The table has no key, so repeated rows for one movie can exist and are all counted.
 */
package com.rockettv.rockettvbox.model.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rockettv.rockettvbox.model.LiveStreamsDBModel;

import java.util.ArrayList;

/**
 * Movies that each user has recently watched; the player, outside this part of the app, adds them.
 */
public class RecentWatchDBHandler extends SQLiteOpenHelper {
    private final Context context;

    public RecentWatchDBHandler(Context context) {
        super(context, "recentwatch.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE recent_watch (stream_id TEXT, stream_id_onestream TEXT, name TEXT, url TEXT,"
                + " category_id TEXT, user_id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * With no stored user, getUserID gives -1, so the queries match rows whose user_id is -1.
     */
    private String userId() {
        return String.valueOf(SharepreferenceDBHandler.getUserID(context));
    }

    public int getVodRecentwatchmCount() {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM recent_watch WHERE user_id=?", new String[]{userId()})) {
            // COUNT(*) always yields exactly one row; the 0 fallback covers only an empty cursor.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public ArrayList<LiveStreamsDBModel> getAllRecentWatch() {
        // LiveStreamDBHandler.streams maps the rows, which are selected in this column order. With
        // no ORDER BY, rows come in whatever order SQLite returns them.
        return LiveStreamDBHandler.streams(getReadableDatabase(), "SELECT stream_id, stream_id_onestream, name, url, category_id FROM recent_watch"
                + " WHERE user_id=?", userId());
    }

    /** Takes the movie out of the current user's recently watched list. */
    public void updateAllRecordsRecentWatchDB(String streamId) {
        // Matches either id column, so the movie is removed whichever id it was stored under.
        // Every duplicate of it is removed, but only for the current user.
        getWritableDatabase().delete("recent_watch", "(stream_id=? OR stream_id_onestream=?) AND user_id=?", new String[]{streamId, streamId, userId()});
    }

    public void deletRecentWatchForThisUser(int userId) {
        // Takes an explicit id instead of the stored one, so it can clear an account other than
        // the one now logged in.
        getWritableDatabase().delete("recent_watch", "user_id=?", new String[]{String.valueOf(userId)});
    }
}
