/*
 * Stores a login session in the session table and hands it back as a BannerItem, keeping the last
 * row read in memory. After a row is written the cache is reset, so the next getSession call
 * reloads from the database. The update and delete paths find their target row by the access token
 * of the current session. Every database access opens a fresh DatabaseHelper and closes it before
 * the method returns.
 */
package br.com.renvelia.revendas.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.renvelia.revendas.dealer.BannerItem;

public class SessionDao {

    /**
     * Last session read from the table; null means the next getSession call must query the
     * database.
     */
    private BannerItem cachedSession;

    public BannerItem saveSession(final Context context, final String accessToken, final String tokenType, final String refreshToken, final String userName, final String loginType) {
        // Removes the row of any session already stored, found through getSession, before the new
        // one is inserted.
        clearSession(context);

        final DatabaseHelper helper = new DatabaseHelper(context);
        final SQLiteDatabase database = helper.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("access_token", accessToken);
        values.put("token_type", tokenType);
        values.put("refresh_token", refreshToken);
        values.put("user_name", userName);
        values.put("login_type", loginType);

        final long sessionId = database.insert("session", null, values);

        database.close();
        helper.close();

        // insert returns the new row id, or -1 if it failed; both differ from 0, so the cache is
        // dropped and the call below rereads the table.
        if (sessionId != 0) {
            cachedSession = null;
        }

        return getSession(context);
    }

    public BannerItem getSession(final Context context) {
        BannerItem session = cachedSession;

        // A null context yields null even when a session is cached, because the cache is only
        // returned after this check.
        if (context == null) {
            return null;
        }

        if (session == null) {
            final DatabaseHelper helper = new DatabaseHelper(context);
            final SQLiteDatabase database = helper.getReadableDatabase();
            final String[] columns = new String[]{"access_token", "token_type", "refresh_token", "user_name", "login_type", "has_ads_limit", "ads_limit", "chat_enabled"};
            // No selection or ordering is given, so the session is built from whichever row the
            // query returns first; with no row, session stays null and nothing is cached.
            final Cursor cursor = database.query("session", columns, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                // The integer flags become booleans by comparing with 1, matching the 1 or 0 that
                // updateLimits stores for its boolean arguments; a stored has_ads_limit of 1 gives
                // true, 0 gives false.
                session = new BannerItem(
                        cursor.getString(cursor.getColumnIndexOrThrow("access_token")),
                        cursor.getString(cursor.getColumnIndexOrThrow("token_type")),
                        cursor.getString(cursor.getColumnIndexOrThrow("refresh_token")),
                        cursor.getString(cursor.getColumnIndexOrThrow("user_name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("login_type")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("has_ads_limit")) == 1,
                        cursor.getInt(cursor.getColumnIndexOrThrow("ads_limit")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("chat_enabled")) == 1);

                cachedSession = session;
            }

            database.close();
            helper.close();
        }

        return session;
    }

    public void updateTokens(final Context context, final String tokenType, final String accessToken, final String refreshToken) {
        final DatabaseHelper helper = new DatabaseHelper(context);
        final SQLiteDatabase database = helper.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("access_token", accessToken);
        values.put("refresh_token", refreshToken);
        values.put("token_type", tokenType);

        // The current session supplies the access token that picks the row to update; with no
        // session nothing is written and the cache is left as it is.
        final BannerItem session = getSession(context);

        if (session != null) {
            database.update("session", values, "access_token LIKE ?", new String[]{session.getTitle()});

            cachedSession = null;
        }

        database.close();
        helper.close();
    }

    public void updateLimits(final Context context, final boolean hasAddsLimit, final int addsLimit, final boolean enableChat) {
        final DatabaseHelper helper = new DatabaseHelper(context);
        final SQLiteDatabase database = helper.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put("has_ads_limit", hasAddsLimit);
        values.put("ads_limit", addsLimit);
        values.put("chat_enabled", enableChat);

        final BannerItem session = getSession(context);

        if (session != null) {
            database.update("session", values, "access_token LIKE ?", new String[]{session.getTitle()});

            cachedSession = null;
        }

        database.close();
        helper.close();
    }

    public void clearSession(final Context context) {
        // When no session is stored there is nothing to delete and no database is opened.
        final BannerItem session = getSession(context);

        if (session != null) {
            final DatabaseHelper helper = new DatabaseHelper(context);
            final SQLiteDatabase database = helper.getWritableDatabase();
            database.delete("session", "access_token LIKE ?", new String[]{session.getTitle()});
            database.close();
            helper.close();

            cachedSession = null;
        }
    }
}
