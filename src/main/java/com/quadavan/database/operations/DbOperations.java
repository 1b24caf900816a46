/*
 * Wraps the app's SQLite tables EventMap, AppInfo and PushMessages. Reads hand a SQL string with
 * bound arguments to DatabaseHelper.query. Writes hand DatabaseHelper.write a Work block that runs
 * against the open database. In both cases the caller's id and DbCallback go along, so the result
 * comes back to that caller tagged with its id. Push rows are matched and replaced by their
 * messageIds value.
 */
package com.quadavan.database.operations;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quadavan.database.DatabaseHelper;
import com.quadavan.database.DbCallback;
import com.quadavan.utils.ClockUtils;

import java.util.ArrayList;

/**
 * The app store: the event-name map, the app-info row and the push payloads received (table
 * PushMessages, keyed by the payload's "bk" id).
 */
public class DbOperations {
    /**
     * Kept only to reach the database on each call; no connection is held between calls.
     */
    private final Context context;

    public DbOperations(Context context) {
        this.context = context;
    }

    public void clearTable(String table) {
        // Unlike every other method here, this goes through DatabaseOperations rather than
        // DatabaseHelper.
        new DatabaseOperations(context).clearTable(table);
    }

    public void insertEventMap(final ArrayList<ContentValues> rows) {
        // Passes -1 and no callback, so no caller is told when this batch has been written.
        DatabaseHelper.write(context, -1, null, new DatabaseHelper.Work() {
            @Override
            public void run(SQLiteDatabase db) {
                for (ContentValues row : rows) {
                    // A row that conflicts with a stored one replaces it, so loading the same map
                    // again does not fail on a constraint.
                    db.insertWithOnConflict("EventMap", null, row, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        });
    }

    public void fetchEventSubtype(String eventName, int id, DbCallback callback) {
        // The event name is bound as an argument rather than pasted into the SQL, so quotes in a
        // name cannot break the query.
        DatabaseHelper.query(context, "SELECT eventSubType FROM EventMap WHERE eventName = ?", new String[]{eventName},
                id, callback);
    }

    public void fetchAppInfo(int id, DbCallback callback) {
        DatabaseHelper.query(context, "SELECT * FROM AppInfo", null, id, callback);
    }

    public void deleteAppInfo(int id, DbCallback callback) {
        DatabaseHelper.write(context, id, callback, new DatabaseHelper.Work() {
            @Override
            public void run(SQLiteDatabase db) {
                // A null where clause deletes every AppInfo row.
                db.delete("AppInfo", null, null);
            }
        });
    }

    public void saveAppInfo(String appId, String ownerId, String appStatus, int userIdState, int appuidState, int id,
                            DbCallback callback) {
        final ContentValues row = new ContentValues();
        row.put("appId", appId);
        row.put("ownerId", ownerId);
        row.put("appStatus", appStatus);
        row.put("userIdState", userIdState);
        row.put("appuidState", appuidState);
        DatabaseHelper.write(context, id, callback, new DatabaseHelper.Work() {
            @Override
            public void run(SQLiteDatabase db) {
                // Unlike the other inserts here, a constraint conflict throws instead of replacing
                // the stored row.
                db.insertOrThrow("AppInfo", null, row);
            }
        });
    }

    public void fetchPushMessages(int id, DbCallback callback) {
        DatabaseHelper.query(context, "SELECT * FROM PushMessages", null, id, callback);
    }

    /**
     * The payloads that came through the push-status poll (stored as local).
     */
    public void fetchPollMessages(int id, DbCallback callback) {
        // Matches the rows that insertPushPayload wrote with isLocal 1.
        DatabaseHelper.query(context, "SELECT * FROM PushMessages WHERE pushIsLocal = ?", new String[]{"1"}, id,
                callback);
    }

    public void deletePushMessage(final String messageId, int id, DbCallback callback) {
        DatabaseHelper.write(context, id, callback, new DatabaseHelper.Work() {
            @Override
            public void run(SQLiteDatabase db) {
                ArrayList<String> args = new ArrayList<>();
                // DatabaseHelper.equal returns the where text for messageIds and collects its
                // bound values into args, which then become the selection arguments.
                db.delete("PushMessages", DatabaseHelper.equal("messageIds", messageId, args),
                        args.toArray(new String[0]));
            }
        });
    }

    public void fetchPushPayload(int id, String bkId, DbCallback callback) {
        ArrayList<String> args = new ArrayList<>();
        String where = DatabaseHelper.equal("messageIds", bkId, args);
        // Only the clause text is concatenated into the SQL; the id itself travels in args.
        DatabaseHelper.query(context, "SELECT * FROM PushMessages WHERE " + where, args.toArray(new String[0]), id,
                callback);
    }

    /**
     * Records a payload as received now, replacing an earlier record of the same id.
     */
    public void insertPushPayload(String bkId, int isLocal, int id, DbCallback callback) {
        final ContentValues row = new ContentValues();
        row.put("messageIds", bkId);
        row.put("pushIsLocal", isLocal);
        // The time is taken when the row is built, before the write is queued.
        row.put("pushUpdatedTime", ClockUtils.now());
        DatabaseHelper.write(context, id, callback, new DatabaseHelper.Work() {
            @Override
            public void run(SQLiteDatabase db) {
                // Recording the same id again overwrites pushIsLocal and refreshes
                // pushUpdatedTime.
                db.insertWithOnConflict("PushMessages", null, row, SQLiteDatabase.CONFLICT_REPLACE);
            }
        });
    }
}
