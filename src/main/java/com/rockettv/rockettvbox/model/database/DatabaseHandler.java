/*
 * SQLite helper over favourites.db with one favourites table. Each row holds a type, two stream
 * ids, a name, a URL, a category id and a user id. Every method filters by the type and user id
 * the caller passes. No key or unique rule exists, so adding a movie twice leaves two rows, and a
 * delete removes every matching row.
 */
package com.rockettv.rockettvbox.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rockettv.rockettvbox.model.LiveStreamsDBModel;

import java.util.ArrayList;

/**
 * Favourites of each user, by type ("vod" for movies).
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    public DatabaseHandler(Context context) {
        // onCreate runs only when the file is new; while the version stays 1, a changed CREATE
        // statement never reaches an installed database.
        super(context, "favourites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favourites (type TEXT, stream_id TEXT, stream_id_onestream TEXT, name TEXT, url TEXT,"
                + " category_id TEXT, user_id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public int getFavouriteCount(String type, int userId) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM favourites WHERE type=? AND user_id=?",
                new String[]{type, String.valueOf(userId)})) {
            // COUNT(*) yields one row, so the 0 branch covers only an empty cursor;
            // try-with-resources closes the cursor.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public void addToFavourite(LiveStreamsDBModel stream, String type, int userId) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("stream_id", stream.getStreamId());
        values.put("stream_id_onestream", stream.getStreamIdOneStream());
        values.put("name", stream.getName());
        values.put("url", stream.getUrl());
        values.put("category_id", stream.getCategoryId());
        values.put("user_id", userId);
        getWritableDatabase().insert("favourites", null, values);
    }

    public void deleteFavourite(String streamId, String categoryId, String type, int userId) {
        // A row matches if either id column equals streamId, and only under the same category;
        // Android throws IllegalArgumentException when binding a null argument.
        getWritableDatabase().delete("favourites", "(stream_id=? OR stream_id_onestream=?) AND category_id=? AND type=? AND user_id=?",
                new String[]{streamId, streamId, categoryId, type, String.valueOf(userId)});
    }

    public boolean checkFavourite(String streamId, String type, int userId) {
        try (Cursor cursor = getReadableDatabase().query("favourites", new String[]{"stream_id"}, "stream_id=? AND type=? AND user_id=?",
                new String[]{streamId, type, String.valueOf(userId)}, null, null, null)) {
            // True when one or more rows exist; unlike the delete, this check ignores category and
            // stream_id_onestream.
            return cursor.moveToFirst();
        }
    }

    public ArrayList<LiveStreamsDBModel> getAllFavourites(String type, int userId) {
        // The column order must match the positions that streams reads.
        return LiveStreamDBHandler.streams(getReadableDatabase(), "SELECT stream_id, stream_id_onestream, name, url, category_id FROM favourites"
                + " WHERE type=? AND user_id=?", type, String.valueOf(userId));
    }

    public void deleteDataForUser(int userId) {
        // Removes the user's favourites of every type.
        getWritableDatabase().delete("favourites", "user_id=?", new String[]{String.valueOf(userId)});
    }
}
