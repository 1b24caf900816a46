/*
 * Runs the user-store statements through DatabaseHelper.query and DatabaseHelper.write. Reads hand
 * rows to the callback before returning. Writes run in one transaction and report status 0 or 1,
 * though calls without a callback learn nothing of the outcome. UserInfo fields are matched by
 * fieldKey, fieldType and appuid, and a field waits for upload while its serverUploadTime (NULL
 * counting as 0) is below its updatedTime. The Analytics methods take the caller's where clause
 * and arguments unchanged.
 */
package com.quadavan.database.operations;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quadavan.database.DatabaseHelper;
import com.quadavan.database.DbCallback;

import java.util.ArrayList;
import java.util.Set;

/**
 * The user store: UserInfo rows (one per field, fieldType being the group), DeleteUser states,
 * and plain statements on any table. Cheap to build; every call opens nothing new.
 */
public class DatabaseOperations {
    private final Context context;

    public DatabaseOperations(Context context) {
        this.context = context;
    }

    /**
     * Removes every row but keeps the table; with no callback a failure is only logged.
     */
    public void clearTable(final String table) {
        DatabaseHelper.write(context, -1, null, new DatabaseHelper.Work() {
            @Override
            public void run(SQLiteDatabase db) {
                db.delete(table, null, null);
            }
        });
    }

    public void dropTable(String table, int id, DbCallback callback) {
        // The table name goes into the statement text; IF EXISTS makes dropping an absent table
        // succeed with status 0.
        execute("DROP TABLE IF EXISTS " + table, id, callback);
    }

    public void execute(final String sql, int id, DbCallback callback) {
        // Runs one statement of any kind inside DatabaseHelper.write's transaction; it binds no
        // arguments, so values must be inline.
        DatabaseHelper.write(context, id, callback, new DatabaseHelper.Work() {
            @Override
            public void run(SQLiteDatabase db) {
                db.execSQL(sql);
            }
        });
    }

    /**
     * The appuid of the latest stored field.
     */
    public void fetchAppUid(int id, DbCallback callback) {
        // Rows without an appuid are skipped; with none left the callback gets null rows and
        // status 0.
        DatabaseHelper.query(context,
                "SELECT appuid FROM UserInfo WHERE appuid IS NOT NULL ORDER BY updatedTime DESC LIMIT 1", null, id,
                callback);
    }

    /**
     * The latest stored "localeCode" field of appUid, as column localeCode.
     */
    public void fetchLocaleCode(String appUid, int id, DbCallback callback) {
        ArrayList<String> args = new ArrayList<>();
        // localeCode enters args before the appuid value because fieldKey = ? comes first in the
        // statement: appUid u1 gives [localeCode, u1], a null appUid just [localeCode].
        args.add("localeCode");
        String where = DatabaseHelper.equal("appuid", appUid, args);
        DatabaseHelper.query(context, "SELECT fieldValue AS localeCode FROM UserInfo WHERE fieldKey = ? AND " + where
                + " ORDER BY updatedTime DESC LIMIT 1", args.toArray(new String[0]), id, callback);
    }

    /**
     * Fields of appUid (all of them when keys is null), oldest first.
     */
    public void fetchUserData(String appUid, Set<String> keys, int id, DbCallback callback) {
        ArrayList<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT fieldType, fieldKey, fieldValue FROM UserInfo WHERE ")
                .append(DatabaseHelper.equal("appuid", appUid, args));
        if (keys != null) {
            // One ? per key in the set's iteration order, the same order the keys enter args; keys
            // {email, name} give fieldKey IN (?, ?).
            StringBuilder marks = new StringBuilder();
            for (String key : keys) {
                marks.append(marks.length() == 0 ? "?" : ", ?");
                args.add(key);
            }
            sql.append(" AND fieldKey IN (").append(marks).append(")");
        }
        sql.append(" ORDER BY updatedTime");
        DatabaseHelper.query(context, sql.toString(), args.toArray(new String[0]), id, callback);
    }

    /**
     * Fields changed since their last upload, ordered by appuid.
     */
    public void fetchUserInfo(int id, DbCallback callback) {
        // IFNULL makes a field never uploaded count as uploaded at 0, so it is picked as soon as
        // updatedTime is above 0; ordering by appuid keeps each user's fields together.
        DatabaseHelper.query(context,
                "SELECT * FROM UserInfo WHERE IFNULL(serverUploadTime, 0) < updatedTime ORDER BY appuid, updatedTime",
                null, id, callback);
    }

    public void fetchUserInfoByAppUid(String appUid, int id, DbCallback callback) {
        ArrayList<String> args = new ArrayList<>();
        String where = DatabaseHelper.equal("appuid", appUid, args);
        DatabaseHelper.query(context, "SELECT * FROM UserInfo WHERE " + where + " ORDER BY updatedTime",
                args.toArray(new String[0]), id, callback);
    }

    /**
     * Writes each row over the stored field with the same key, group and appuid, or adds it; one
     * callback for the whole list.
     */
    public void insertOrUpdateUserInfo(int id, final ArrayList<ContentValues> rows, DbCallback callback) {
        DatabaseHelper.write(context, id, callback, new DatabaseHelper.Work() {
            @Override
            public void run(SQLiteDatabase db) {
                for (ContentValues row : rows) {
                    ArrayList<String> args = new ArrayList<>();
                    // Each row is matched on its own fieldKey, fieldType and appuid, a null one
                    // matching IS NULL; an update changes only the columns in the row.
                    String where = DatabaseHelper.equal("fieldKey", row.getAsString("fieldKey"), args) + " AND "
                            + DatabaseHelper.equal("fieldType", row.getAsString("fieldType"), args) + " AND "
                            + DatabaseHelper.equal("appuid", row.getAsString("appuid"), args);
                    if (db.update("UserInfo", row, where, args.toArray(new String[0])) == 0) {
                        // All rows share one transaction, so one failing insert undoes the whole
                        // list and the callback gets status 1 once.
                        db.insertOrThrow("UserInfo", null, row);
                    }
                }
            }
        });
    }

    public void updateUserInfoField(String fieldKey, String appUid, int id, final ContentValues values,
                                    DbCallback callback) {
        final ArrayList<String> args = new ArrayList<>();
        // Matches by key and appuid only, so that key is updated in every fieldType group.
        final String where = DatabaseHelper.equal("fieldKey", fieldKey, args) + " AND "
                + DatabaseHelper.equal("appuid", appUid, args);
        DatabaseHelper.write(context, id, callback, new DatabaseHelper.Work() {
            @Override
            public void run(SQLiteDatabase db) {
                db.update("UserInfo", values, where, args.toArray(new String[0]));
            }
        });
    }

    public void fetchDeleteUserState(String appUid, int id, DbCallback callback) {
        ArrayList<String> args = new ArrayList<>();
        String where = DatabaseHelper.equal("deleteUserAppUid", appUid, args);
        DatabaseHelper.query(context, "SELECT * FROM DeleteUser WHERE " + where, args.toArray(new String[0]), id,
                callback);
    }

    /**
     * The user states not yet confirmed by the server (sync state 0).
     */
    public void fetchDeletedUsers(int id, DbCallback callback) {
        // The text 0 is compared under the column's INT affinity, so it matches a stored integer
        // 0.
        DatabaseHelper.query(context, "SELECT * FROM DeleteUser WHERE deleteUserSyncState = ?", new String[]{"0"}, id,
                callback);
    }

    public void upsertDeleteUser(int id, String appUid, final ContentValues values, DbCallback callback) {
        final ArrayList<String> args = new ArrayList<>();
        final String where = DatabaseHelper.equal("deleteUserAppUid", appUid, args);
        DatabaseHelper.write(context, id, callback, new DatabaseHelper.Work() {
            @Override
            public void run(SQLiteDatabase db) {
                // The update matches on appUid, but the insert uses values alone, so values must
                // hold deleteUserAppUid for later lookups by that id to find the new row.
                if (db.update("DeleteUser", values, where, args.toArray(new String[0])) == 0) {
                    db.insertOrThrow("DeleteUser", null, values);
                }
            }
        });
    }

    // Analytics events (AnalyticsDispatcher): where clauses take their values as ? arguments.

    public void insertAnalyticsEvent(final ContentValues row) {
        DatabaseHelper.write(context, -1, null, new DatabaseHelper.Work() {
            @Override
            public void run(SQLiteDatabase db) {
                // With no callback, a failing insert is only logged.
                db.insertOrThrow("Analytics", null, row);
            }
        });
    }

    public void fetchAnalyticsEvents(String where, String[] args, DbCallback callback) {
        // where goes into the statement as given and args fill its ? marks in order; events come
        // oldest StartTime first, and the callback gets id -1.
        DatabaseHelper.query(context, "SELECT * FROM Analytics WHERE " + where + " ORDER BY StartTime", args, -1, callback);
    }

    public void updateAnalyticsEvents(final String where, final String[] args, final ContentValues values) {
        DatabaseHelper.write(context, -1, null, new DatabaseHelper.Work() {
            @Override
            public void run(SQLiteDatabase db) {
                // Only the columns in values change, on every matching event.
                db.update("Analytics", values, where, args);
            }
        });
    }

    public void deleteAnalyticsEvents(final String where, final String[] args) {
        DatabaseHelper.write(context, -1, null, new DatabaseHelper.Work() {
            @Override
            public void run(SQLiteDatabase db) {
                // A null where deletes every event, as SQLiteDatabase.delete then applies no
                // condition.
                db.delete("Analytics", where, args);
            }
        });
    }
}
