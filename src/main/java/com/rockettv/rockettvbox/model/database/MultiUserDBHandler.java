/*
 * Stores saved login profiles as rows of the SQLite table multi_user in multiuser.db, each with an
 * auto-incremented auto_id. addmultiusers inserts a row, getAutoIdLoggedInUser and
 * checkregistration find one by an exact match on seven columns, and the two update methods change
 * a row found by that id. The helper is at schema version 1, and onUpgrade leaves the table as it
 * is.
 */
package com.rockettv.rockettvbox.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The accounts that were used on this device, one row each.
 */
public class MultiUserDBHandler extends SQLiteOpenHelper {
    /**
     * Selection for the lookups. Its placeholders are bound in this order: name, username,
     * password, login_url, type, server_url, magportal. That is not the parameter order of the
     * insert and update methods. SQL equality never matches NULL, so a row with a NULL in any of
     * these columns is never found.
     */
    private static final String WHERE_USER = "name=? AND username=? AND password=? AND login_url=? AND type=? AND server_url=? AND magportal=?";

    public MultiUserDBHandler(Context context) {
        super(context, "multiuser.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE multi_user (auto_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, username TEXT,"
                + " password TEXT, login_url TEXT, server_url TEXT, type TEXT, magportal TEXT DEFAULT '')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * magportal is not set here, so new rows get the column default ''. A later lookup must pass
     * "" as magportal to find them.
     */
    public void addmultiusers(String name, String username, String password, String loginUrl, String serverUrl, String type) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("username", username);
        values.put("password", password);
        values.put("login_url", loginUrl);
        values.put("server_url", serverUrl);
        values.put("type", type);
        getWritableDatabase().insert("multi_user", null, values);
    }

    public boolean checkregistration(String name, String username, String password, String loginUrl, String type, String serverUrl, String magportal) {
        // Maps the -1 "no match" result of getAutoIdLoggedInUser to false, so this is true only
        // when all seven values match a row exactly.
        return getAutoIdLoggedInUser(name, username, password, loginUrl, type, serverUrl, magportal) != -1;
    }

    /** Id of the matching row, or -1. */
    public int getAutoIdLoggedInUser(String name, String username, String password, String loginUrl, String type, String serverUrl, String magportal) {
        // The cursor is closed by try-with-resources. There is no ORDER BY, so if duplicate rows
        // match, the id returned is whichever row SQLite yields first.
        try (Cursor cursor = getReadableDatabase().query("multi_user", new String[]{"auto_id"}, WHERE_USER,
                new String[]{name, username, password, loginUrl, type, serverUrl, magportal}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    /**
     * Changes only server_url. A userId with no row updates nothing, and no error is raised.
     */
    public void updateMultiUser(int userId, String serverUrl) {
        ContentValues values = new ContentValues();
        values.put("server_url", serverUrl);
        getWritableDatabase().update("multi_user", values, "auto_id=?", new String[]{String.valueOf(userId)});
    }

    /**
     * login_url and magportal are left unchanged. A later lookup must still pass their old values
     * to find this row.
     */
    public void updateEditMultiUserdetails(int userId, String name, String username, String password, String type, String serverUrl) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("username", username);
        values.put("password", password);
        values.put("type", type);
        values.put("server_url", serverUrl);
        getWritableDatabase().update("multi_user", values, "auto_id=?", new String[]{String.valueOf(userId)});
    }
}
