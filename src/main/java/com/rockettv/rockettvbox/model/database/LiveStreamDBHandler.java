/*
 * SQLite helper over livestreams.db that creates eight tables on first open. They hold movie
 * categories and movies, M3U favourites, EPG and its sources, import status, parental passwords
 * and recent live channels. Methods with no user argument limit rows to the user id read from
 * SharepreferenceDBHandler at each call, so a user switch changes their results. The others take
 * the user id and app type from the caller, and a few clear a table for all users. Reads share two
 * helpers: count for single-number queries and streams for movie lists.
 */
package com.rockettv.rockettvbox.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rockettv.rockettvbox.model.LiveStreamCategoryIdDBModel;
import com.rockettv.rockettvbox.model.LiveStreamsDBModel;

import java.util.ArrayList;

/**
 * The imported catalogue (movie categories and movies), M3U favourites, EPG with its sources,
 * import status, parental passwords and recently watched live channels.
 */
public class LiveStreamDBHandler extends SQLiteOpenHelper {
    /**
     * Kept so the current user id and app type are read when each call runs.
     */
    private final Context context;

    public LiveStreamDBHandler(Context context) {
        super(context, "livestreams.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE vod_categories (category_id TEXT, category_name TEXT)");
        db.execSQL("CREATE TABLE vod_streams (stream_id TEXT, stream_id_onestream TEXT, name TEXT, url TEXT, category_id TEXT)");
        db.execSQL("CREATE TABLE m3u_favourites (url TEXT, name TEXT, category_id TEXT, type TEXT, user_id INTEGER)");
        db.execSQL("CREATE TABLE import_status (type TEXT, status TEXT, source TEXT, date TEXT, user_id INTEGER, app_type TEXT)");
        db.execSQL("CREATE TABLE epg (channel_id TEXT, title TEXT, user_id INTEGER, app_type TEXT)");
        db.execSQL("CREATE TABLE epg_sources (name TEXT, url TEXT, user_id INTEGER, app_type TEXT)");
        db.execSQL("CREATE TABLE parental_password (password TEXT, user_id INTEGER, app_type TEXT)");
        db.execSQL("CREATE TABLE live_recent (id INTEGER PRIMARY KEY AUTOINCREMENT, stream_id TEXT, name TEXT, user_id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private String userId() {
        return String.valueOf(SharepreferenceDBHandler.getUserID(context));
    }

    /**
     * Each query passed here is a COUNT(*), which returns exactly one row.
     */
    private int count(String sql, String... args) {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** Movies that a query of stream_id, stream_id_onestream, name, url and category_id finds. */
    static ArrayList<LiveStreamsDBModel> streams(SQLiteDatabase db, String sql, String... args) {
        // Columns are read by position, 0 to 4, in the constructor's order, so a query that
        // selects them in another order mixes up the fields; no rows give an empty list, not null.
        ArrayList<LiveStreamsDBModel> list = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                list.add(new LiveStreamsDBModel(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
            }
        }
        return list;
    }

    /** Stored movie categories, each with its number of movies. */
    public ArrayList<LiveStreamCategoryIdDBModel> getVodCategories() {
        ArrayList<LiveStreamCategoryIdDBModel> list = new ArrayList<>();
        // The correlated subquery counts movies per category, so a category with none gets 0;
        // movies whose category_id has no category row are counted nowhere. Example: two movies in
        // category 5 and none in 7 give 2 and 0.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT c.category_id, c.category_name, (SELECT COUNT(*) FROM vod_streams s"
                + " WHERE s.category_id=c.category_id) FROM vod_categories c", null)) {
            while (cursor.moveToNext()) {
                list.add(new LiveStreamCategoryIdDBModel(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
            }
        }
        return list;
    }

    public ArrayList<LiveStreamsDBModel> getVodStreams(String categoryId) {
        return streams(getReadableDatabase(), "SELECT stream_id, stream_id_onestream, name, url, category_id FROM vod_streams WHERE category_id=?", categoryId);
    }

    public int getFavouriteCountM3U(String type) {
        return count("SELECT COUNT(*) FROM m3u_favourites WHERE type=? AND user_id=?", type, userId());
    }

    public ArrayList<LiveStreamsDBModel> getFavouritesM3U(String type) {
        // Selecting url three times fills both id fields with the URL, so callers can match an M3U
        // favourite by id or by URL alike.
        return streams(getReadableDatabase(), "SELECT url, url, name, url, category_id FROM m3u_favourites WHERE type=? AND user_id=?", type, userId());
    }

    public boolean checkFavouriteM3U(String url, String type) {
        // Any count above 0 gives true, so duplicate rows still read as one favourite.
        return count("SELECT COUNT(*) FROM m3u_favourites WHERE url=? AND type=? AND user_id=?", url, type, userId()) > 0;
    }

    public void addToFavouriteM3U(LiveStreamsDBModel stream, String type) {
        ContentValues values = new ContentValues();
        values.put("url", stream.getUrl());
        values.put("name", stream.getName());
        values.put("category_id", stream.getCategoryId());
        values.put("type", type);
        // The user id goes in as text; the column's INTEGER affinity stores it as a number, and
        // the user_id=? comparisons with text arguments still match.
        values.put("user_id", userId());
        getWritableDatabase().insert("m3u_favourites", null, values);
    }

    public void deleteFavouriteM3U(String url, String type) {
        getWritableDatabase().delete("m3u_favourites", "url=? AND type=? AND user_id=?", new String[]{url, type, userId()});
    }

    public int getEPGCount() {
        // Counts EPG rows of all users and app types.
        return count("SELECT COUNT(*) FROM epg");
    }

    public void makeEmptyEPG() {
        // A null where clause deletes every row, for all users.
        getWritableDatabase().delete("epg", null, null);
    }

    public void makeEmptyEPGWithSourceRef(int userId, String appType) {
        getWritableDatabase().delete("epg", "user_id=? AND app_type=?", new String[]{String.valueOf(userId), appType});
    }

    public void deleteAllEPGSources(int userId, String appType) {
        getWritableDatabase().delete("epg_sources", "user_id=? AND app_type=?", new String[]{String.valueOf(userId), appType});
    }

    /** Sets the import status of one kind of data ("EPG", ...) for the current user. */
    public void updateDBStatusAndDate(String type, String status, String source, String date) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("source", source);
        values.put("date", date);
        String[] args = {type, userId(), SharepreferenceDBHandler.getCurrentAPPType(context)};
        // Updates first and inserts only when no row matched, so each type, user and app type
        // keeps one row: the first call inserts it, and later calls overwrite its status, source
        // and date.
        if (getWritableDatabase().update("import_status", values, "type=? AND user_id=? AND app_type=?", args) == 0) {
            values.put("type", type);
            // Reuses the key values the update used, so the next update finds this row.
            values.put("user_id", args[1]);
            values.put("app_type", args[2]);
            getWritableDatabase().insert("import_status", null, values);
        }
    }

    public void deleteImportStatusForUser(int userId, String appType) {
        getWritableDatabase().delete("import_status", "user_id=? AND app_type=?", new String[]{String.valueOf(userId), appType});
    }

    public void deletePasswordDataForUser(int userId, String appType) {
        getWritableDatabase().delete("parental_password", "user_id=? AND app_type=?", new String[]{String.valueOf(userId), appType});
    }

    /** Keeps the current user's ten latest recently watched channels. */
    public void deleteExtraLiveRecentlyWatched() {
        // The inner query picks the user's ten highest ids, which are the newest because
        // AUTOINCREMENT never reuses or lowers ids; the outer user_id test leaves other users'
        // rows alone. Example: a user with ids 1 to 12 loses 1 and 2.
        getWritableDatabase().delete("live_recent", "user_id=? AND id NOT IN (SELECT id FROM live_recent WHERE user_id=? ORDER BY id DESC LIMIT 10)",
                new String[]{userId(), userId()});
    }

    public void deleteALLLiveRecentlyWatched() {
        // Clears the recent channels of every user.
        getWritableDatabase().delete("live_recent", null, null);
    }
}
