/*
 * Owns the series_recent_watch table in seriesrecentwatch.db. Rows carry a user_id, yet the only
 * operation here empties the table for all users at once.
 */
package com.rockettv.rockettvbox.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Recently watched series episodes.
 */
public class SeriesRecentWatchDatabase extends SQLiteOpenHelper {

    public SeriesRecentWatchDatabase(Context context) {
        super(context, "seriesrecentwatch.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE series_recent_watch (episode_id TEXT, series_id TEXT, name TEXT, user_id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void deleteALLSeriesRecentwatch() {
        // A null where clause deletes every row, whatever its user_id.
        getWritableDatabase().delete("series_recent_watch", null, null);
    }
}
