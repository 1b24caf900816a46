package com.quadavan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadavan.AuthManager;
import com.quadavan.utils.BKUtilLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The one SQLite database of the SDK, named "QuadaVan", shared by every store class. Every table
 * the SDK uses is created on the first open: the ones AuthManager.createTables makes (through the
 * same DatabaseOperations path it uses on a reset), DeleteUser, and the tables that have no CREATE
 * elsewhere. When the file is deleted from outside (QuadaVan.resetQuadaVanData), the next call
 * closes the old connection and works on a fresh file.
 *
 * Store classes build their calls on query and write: the work runs on the calling thread and the
 * callback, when one is given, runs once before the call returns.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "QuadaVan";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;
    /** The database being created, handed to the store calls that onCreate makes. */
    private static SQLiteDatabase creating;

    private final Context context;
    private final File file;

    /** A unit of work on the open database. */
    public interface Work {
        void run(SQLiteDatabase db);
    }

    private DatabaseHelper(Context context, File file) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        this.file = file;
    }

    /**
     * The open database; reopened on a fresh file when the file was deleted or the context's
     * database path changed.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (creating != null) {
            return creating;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File file = app.getDatabasePath(DATABASE_NAME);
        if (instance != null && (!instance.file.equals(file) || !file.exists())) {
            instance.close();
            instance = null;
        }
        if (instance == null) {
            instance = new DatabaseHelper(app, file);
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // The schema deletes a message's activities and tags by ON DELETE CASCADE.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        creating = db;
        try {
            new AuthManager(context).createTables(context);
        } finally {
            creating = null;
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS DeleteUser(deleteUserUpdatedTime INTEGER , deleteUserAppUid TEXT  PRIMARY KEY , deleteUserMetadata TEXT , deleteUserSyncState INT , deleteUserState INT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS EventMap(eventName TEXT PRIMARY KEY, eventSubType TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS AppInfo(appId TEXT, ownerId TEXT, appStatus TEXT, userIdState INT, appuidState INT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS PushMessages(messageIds TEXT PRIMARY KEY, pushIsLocal INT, pushUpdatedTime INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS ActivityResponses(activityId TEXT, activityTitle TEXT, appuid TEXT, savedTime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs a SELECT with its values bound from args and hands the rows to callback (null when
     * none; status 1 and null rows on error).
     */
    public static void query(Context context, String sql, String[] args, int id, DbCallback callback) {
        ArrayList<ContentValues> rows = null;
        byte status = 0;
        try {
            rows = readRows(getDatabase(context).rawQuery(sql, args));
        } catch (RuntimeException e) {
            BKUtilLogger.showErrorLog("bk_test", "query failed: " + sql, e);
            status = 1;
        }
        deliver(callback, rows, status, id);
    }

    /**
     * Runs work in one transaction and tells callback the outcome (rows are always null).
     */
    public static void write(Context context, int id, DbCallback callback, Work work) {
        byte status = 0;
        try {
            SQLiteDatabase db = getDatabase(context);
            db.beginTransaction();
            try {
                work.run(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (RuntimeException e) {
            BKUtilLogger.showErrorLog("bk_test", "write failed", e);
            status = 1;
        }
        deliver(callback, null, status, id);
    }

    /**
     * Every row of the cursor, values as text (BLOBs as bytes); null when there is none. The
     * cursor is closed.
     */
    private static ArrayList<ContentValues> readRows(Cursor cursor) {
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ArrayList<ContentValues> rows = new ArrayList<>();
            do {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            } while (cursor.moveToNext());
            return rows;
        } finally {
            cursor.close();
        }
    }

    /**
     * "column = ?" with value added to args, or "column IS NULL" for a null value (a null cannot be
     * bound as a query argument).
     */
    public static String equal(String column, String value, List<String> args) {
        if (value == null) {
            return column + " IS NULL";
        }
        args.add(value);
        return column + " = ?";
    }

    private static void deliver(DbCallback callback, ArrayList<ContentValues> rows, byte status, int id) {
        if (callback != null) {
            callback.onResult(rows, status, id);
        }
    }
}
