/*
 * Reads and writes the campaign tables through DatabaseHelper.query and DatabaseHelper.write. Each
 * callback runs on the calling thread before the method returns. Each write is one transaction,
 * and a failure rolls back all its statements and reports status 1. Filters on MessageID, ActID,
 * CampaignID and appuid are built with DatabaseHelper.equal, which binds values as arguments and
 * turns a null into IS NULL. Within this class updateMessage is the path that fills Inbox,
 * Activities and ActivityTags. It keys each activity by the text messageId_activityId_appUid and
 * each tag by that key plus the tag's list index.
 */
package com.quadavan.database.operations;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quadavan.QuadaVanCore;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.database.DatabaseHelper;
import com.quadavan.database.DbCallback;
import com.quadavan.inbox.pojos.InboxActivity;
import com.quadavan.inbox.pojos.InboxMessage;
import com.quadavan.utils.ClockUtils;

import java.util.ArrayList;

/**
 * The campaign store: inbox messages (Inbox), their activities (Activities, one row per activity
 * of a message and appuid) with one ActivityTags row per tag, the earned badges (Badges) and the
 * poll answers kept (ActivityResponses). A message's activities and tags go with it (ON DELETE
 * CASCADE).
 */
public class ContentStore {
    /**
     * Used only to reach the shared database through DatabaseHelper; no connection is kept here.
     */
    private final Context context;

    public ContentStore(Context context) {
        this.context = context;
    }

    /**
     * Puts value into changes under key when it differs from the stored one.
     *
     * @return whether it differed
     */
    public static boolean putIfChanged(ContentValues stored, String key, String value, ContentValues changes) {
        // TextUtils.equals counts two nulls as equal, so a key missing from stored and a null
        // value count as unchanged; stored "A" against value "A" returns false and leaves changes
        // untouched, against "B" it puts "B".
        if (TextUtils.equals(stored.getAsString(key), value)) {
            return false;
        }
        changes.put(key, value);
        return true;
    }

    /**
     * One row per tag of each activity of appUid's messages (an activity without tags gives one
     * row with a null ActTag), ordered by MessageID, then ActID.
     */
    public void fetchMessages(String appUid, int id, DbCallback callback) {
        // With appUid "u1" the filter becomes i.appuid = ? with args ["u1"]; with null it becomes
        // i.appuid IS NULL and args stay empty.
        ArrayList<String> args = new ArrayList<>();
        String where = DatabaseHelper.equal("i.appuid", appUid, args);
        // The join uses IS, so a message and its activities both stored with a null appuid still
        // pair up; the LEFT JOIN keeps activities with no ActivityTags row, and the ordering puts
        // all rows of one MessageID and ActID next to each other.
        DatabaseHelper.query(context, "SELECT i.MessageID AS MessageID, i.Date AS Date, i.MsgStatus AS MsgStatus,"
                + " i.Title AS Title, a.ActID AS ActID, a.CampaignID AS CampaignID, a.ruleId AS ruleId,"
                + " a.journeyId AS journeyId, a.ActStatus AS ActStatus, a.ActType AS ActType,"
                + " a.ActivityData AS ActivityData, t.ActTag AS ActTag"
                + " FROM Inbox i JOIN Activities a ON a.MessageID = i.MessageID AND a.appuid IS i.appuid"
                + " LEFT JOIN ActivityTags t ON t.ActSLNo = a.ActSLNo WHERE " + where
                + " ORDER BY i.MessageID COLLATE NOCASE, a.ActID COLLATE NOCASE, t.TagSLNo",
                args.toArray(new String[0]), id, callback);
    }

    /**
     * Every stored activity of appUid, oldest first.
     */
    public void fetchInboxMessages(String appUid, int id, DbCallback callback) {
        ArrayList<String> args = new ArrayList<>();
        String where = DatabaseHelper.equal("appuid", appUid, args);
        // insertionTime is set only when an activity is first inserted and updateMessage never
        // rewrites it, so this order follows first arrival; ActSLNo breaks ties between activities
        // stored with the same insertionTime value.
        DatabaseHelper.query(context, "SELECT * FROM Activities WHERE " + where + " ORDER BY insertionTime, ActSLNo",
                args.toArray(new String[0]), id, callback);
    }

    /**
     * The activities of appUid of the given type (any type for ACTIVITY_ANY) that carry the tag
     * eventTag (any tag for "" or null), newest first. The campaign presenter picks from these.
     */
    public void queryActivitiesForEvent(String appUid, int activityType, String eventTag, int id,
                                        DbCallback callback) {
        ArrayList<String> args = new ArrayList<>();
        // The ? marks are appended in the same order as args: appuid (unless null), then the type,
        // then the tag; for appUid "u1", a specific type and tag "t" the args are ["u1", type,
        // "t"].
        StringBuilder sql = new StringBuilder("SELECT * FROM Activities WHERE ")
                .append(DatabaseHelper.equal("appuid", appUid, args));
        if (activityType != BKActivityTypes.ACTIVITY_ANY.getValue()) {
            sql.append(" AND ActType = ?");
            args.add(String.valueOf(activityType));
        }
        if (!TextUtils.isEmpty(eventTag)) {
            // The subquery returns an activity once even when several of its tag rows equal
            // eventTag.
            sql.append(" AND ActSLNo IN (SELECT ActSLNo FROM ActivityTags WHERE ActTag = ?)");
            args.add(eventTag);
        }
        // Newest insertion first; ActSLNo ascending orders activities that share an insertion
        // time.
        sql.append(" ORDER BY insertionTime DESC, ActSLNo");
        DatabaseHelper.query(context, sql.toString(), args.toArray(new String[0]), id, callback);
    }

    /**
     * Adds 1 to the counter column (NSkip or NSubmit) of that activity of appUid.
     */
    public void incrementActivityCounter(String activityId, String campaignId, String appUid, final String column) {
        final ArrayList<String> args = new ArrayList<>();
        // The counter name goes into the statement text while the row filter's values are bound;
        // every row matching ActID, CampaignID and appuid is incremented, and with no callback a
        // failure is only logged by DatabaseHelper.write.
        final String where = activityWhere(activityId, campaignId, appUid, args);
        DatabaseHelper.write(context, -1, null, new DatabaseHelper.Work() {
            @Override
            public void run(SQLiteDatabase db) {
                // IFNULL turns a counter that was never set into 0 first, so a NULL NSkip becomes
                // 1 instead of staying NULL.
                db.execSQL("UPDATE Activities SET " + column + " = IFNULL(" + column + ", 0) + 1 WHERE " + where,
                        args.toArray());
            }
        });
    }

    public void updateActivity(String activityId, String campaignId, String appUid, final ContentValues values) {
        final ArrayList<String> args = new ArrayList<>();
        // Only the columns present in values change, on every matching activity row; with no
        // callback, a filter matching nothing goes unreported.
        final String where = activityWhere(activityId, campaignId, appUid, args);
        DatabaseHelper.write(context, -1, null, new DatabaseHelper.Work() {
            @Override
            public void run(SQLiteDatabase db) {
                db.update("Activities", values, where, args.toArray(new String[0]));
            }
        });
    }

    public void queryMessage(String messageId, String appUid, int id, DbCallback callback) {
        ArrayList<String> args = new ArrayList<>();
        // A null appUid matches messages stored without one, through appuid IS NULL.
        String where = messageWhere(messageId, appUid, args);
        DatabaseHelper.query(context, "SELECT * FROM Inbox WHERE " + where, args.toArray(new String[0]), id, callback);
    }

    public void queryMessageIds(String appUid, DbCallback callback) {
        ArrayList<String> args = new ArrayList<>();
        String where = DatabaseHelper.equal("appuid", appUid, args);
        // The callback receives id -1, since this call takes none from the caller.
        DatabaseHelper.query(context, "SELECT MessageID FROM Inbox WHERE " + where, args.toArray(new String[0]), -1,
                callback);
    }

    public void queryActivities(String messageId, String appUid, int id, DbCallback callback) {
        ArrayList<String> args = new ArrayList<>();
        String where = messageWhere(messageId, appUid, args);
        // ActSLNo starts with the message id, so within one message the order follows the activity
        // ids as text, e.g. m1_a10_u1 before m1_a2_u1.
        DatabaseHelper.query(context, "SELECT * FROM Activities WHERE " + where + " ORDER BY ActSLNo",
                args.toArray(new String[0]), id, callback);
    }

    /**
     * Stores the message of the current appuid with its activities and their tags.
     */
    public void insertMessage(final InboxMessage message, int id, DbCallback callback) {
        // Same update-then-insert as updateMessage, so inserting a message already stored rewrites
        // the stored copy.
        updateMessage(message, id, callback);
    }

    /**
     * Writes the message's content over the stored one, adding what is not stored yet. The user's
     * progress on each activity (ActStatus, NSkip, NSubmit) and its insertion time stay.
     */
    public void updateMessage(final InboxMessage message, int id, DbCallback callback) {
        // Read once, before the transaction, so the Inbox row, every activity key and every tag
        // key use the same appuid.
        final String appUid = QuadaVanCore.getInstance().appUid;
        DatabaseHelper.write(context, id, callback, new DatabaseHelper.Work() {
            @Override
            public void run(SQLiteDatabase db) {
                String messageId = message.getMessageId();
                ContentValues inbox = new ContentValues();
                inbox.put("MessageID", messageId);
                inbox.put("MsgStatus", message.getMessageStatus());
                inbox.put("Title", message.getTitle());
                inbox.put("Date", message.getDate());
                inbox.put("appuid", appUid);
                ArrayList<String> args = new ArrayList<>();
                String where = messageWhere(messageId, appUid, args);
                // Update first and insert only when no row matched, so InsertedDate is set just on
                // the first store of a message.
                if (db.update("Inbox", inbox, where, args.toArray(new String[0])) == 0) {
                    // ClockUtils.now() divided by 1000, kept as text.
                    inbox.put("InsertedDate", String.valueOf(ClockUtils.now() / 1000));
                    db.insertOrThrow("Inbox", null, inbox);
                }
                // Only activities in the message are written, and stored activities missing from
                // it are left alone. An insertOrThrow failure leaves run, and DatabaseHelper.write
                // rolls back the whole message and reports status 1.
                for (InboxActivity activity : message.getActivities()) {
                    // Message m1, activity a2 and appuid u1 give m1_a2_u1; a null appuid becomes
                    // the text null in the key (m1_a2_null), while the appuid column itself stays
                    // NULL.
                    String serial = messageId + "_" + activity.getActivityId() + "_" + appUid;
                    ContentValues row = new ContentValues();
                    row.put("ActID", activity.getActivityId());
                    row.put("Date", message.getDate());
                    row.put("ActType", activity.getType());
                    row.put("MessageID", messageId);
                    // The activity's own campaign wins; the message's campaign fills in only when
                    // the activity has none.
                    row.put("CampaignID", activity.getCampaignId() != null ? activity.getCampaignId()
                            : message.getCampaignId());
                    row.put("ActivityData", activity.getActivityData());
                    row.put("ActName", activity.getName());
                    row.put("CampName", message.getCampName());
                    row.put("ruleId", message.getRuleId());
                    row.put("allUsers", message.getAllUsers());
                    row.put("appuid", appUid);
                    row.put("journeyId", message.getJourneyId());
                    row.put("triviaId", message.getTriviaId());
                    // The update row has no ActStatus, NSkip, NSubmit or insertionTime, so a
                    // stored activity keeps them; only a new activity gets its initial status,
                    // zeroed counters and insertion time.
                    if (db.update("Activities", row, "ActSLNo = ?", new String[]{serial}) == 0) {
                        row.put("ActSLNo", serial);
                        row.put("ActStatus", activity.getStatus());
                        row.put("NSkip", 0);
                        row.put("NSubmit", 0);
                        row.put("insertionTime", String.valueOf(ClockUtils.now() / 1000));
                        db.insertOrThrow("Activities", null, row);
                    }
                    // Tags are replaced, not merged: all rows of this activity go first, so a tag
                    // dropped from the message disappears, and the index-based keys can be rebuilt
                    // from 0 without clashing with old ones.
                    db.delete("ActivityTags", "ActSLNo = ?", new String[]{serial});
                    ArrayList<String> tags = activity.getTags();
                    // A null tag list gives no tag rows; keys such as m1_a2_u1_0 and m1_a2_u1_1
                    // carry each tag's list index.
                    for (int i = 0; tags != null && i < tags.size(); i++) {
                        ContentValues tag = new ContentValues();
                        tag.put("TagSLNo", serial + "_" + i);
                        tag.put("ActSLNo", serial);
                        tag.put("ActID", activity.getActivityId());
                        tag.put("ActTag", tags.get(i));
                        db.insertOrThrow("ActivityTags", null, tag);
                    }
                }
            }
        });
    }

    /**
     * Deletes the message with its activities and their tags.
     */
    public void deleteByMessageId(String messageId, String appUid) {
        final ArrayList<String> args = new ArrayList<>();
        // One where and one args list serve both deletes, since Inbox and Activities both have
        // MessageID and appuid columns; both deletes share one transaction.
        final String where = messageWhere(messageId, appUid, args);
        DatabaseHelper.write(context, -1, null, new DatabaseHelper.Work() {
            @Override
            public void run(SQLiteDatabase db) {
                // The cascade does not reach activities stored without an appuid (NULL keys match nothing).
                db.delete("Activities", where, args.toArray(new String[0]));
                // The message goes last, after its activities are already removed.
                db.delete("Inbox", where, args.toArray(new String[0]));
            }
        });
    }

    /**
     * Deletes every stored message, activity and tag.
     */
    public void clearMessages() {
        DatabaseHelper.write(context, -1, null, new DatabaseHelper.Work() {
            @Override
            public void run(SQLiteDatabase db) {
                // Children first, tags, then activities, then messages, all in one transaction, so
                // a failure leaves all three tables as they were.
                db.delete("ActivityTags", null, null);
                db.delete("Activities", null, null);
                db.delete("Inbox", null, null);
            }
        });
    }

    public void queryBadge(String badgeId, int id, DbCallback callback) {
        // Returns the rows whose badgeId equals the argument; no match gives null rows with status
        // 0.
        DatabaseHelper.query(context, "SELECT * FROM Badges WHERE badgeId = ?", new String[]{badgeId}, id, callback);
    }

    /**
     * Adds a row to Badges.
     */
    public void insertRecord(final ContentValues values, int id, DbCallback callback) {
        DatabaseHelper.write(context, id, callback, new DatabaseHelper.Work() {
            @Override
            public void run(SQLiteDatabase db) {
                // values are inserted as given; a failing insert is caught by DatabaseHelper.write
                // and reported as status 1.
                db.insertOrThrow("Badges", null, values);
            }
        });
    }

    /**
     * Updates table with values where the caller's condition holds.
     */
    public void updateTable(final String table, final String where, final ContentValues values, int id,
                            DbCallback callback) {
        DatabaseHelper.write(context, id, callback, new DatabaseHelper.Work() {
            @Override
            public void run(SQLiteDatabase db) {
                // No arguments are bound, so where must carry its values inline; a null where
                // updates every row of table.
                db.update(table, values, where, null);
            }
        });
    }

    /**
     * Marks the badge earned at achievedTime.
     */
    public void updateBadgeStatus(final String badgeId, final long achievedTime, int id, DbCallback callback) {
        DatabaseHelper.write(context, id, callback, new DatabaseHelper.Work() {
            @Override
            public void run(SQLiteDatabase db) {
                // Sets status to 1 and binds achievedTime as a long on every row with that
                // badgeId.
                db.execSQL("UPDATE Badges SET status = 1, achievedTime = ? WHERE badgeId = ?",
                        new Object[]{achievedTime, badgeId});
            }
        });
    }

    public void deleteBadge(final String badgeId) {
        DatabaseHelper.write(context, -1, null, new DatabaseHelper.Work() {
            @Override
            public void run(SQLiteDatabase db) {
                // With no callback, nothing reports whether a row was removed.
                db.delete("Badges", "badgeId = ?", new String[]{badgeId});
            }
        });
    }

    public void fetchBadges(int id, DbCallback callback) {
        // Returns all badges with no ORDER BY; an empty table gives null rows.
        DatabaseHelper.query(context, "SELECT * FROM Badges", null, id, callback);
    }

    /**
     * Nothing to do in the database: pending badges are kept only in the "PendingBadges"
     * preference set, which the caller empties.
     */
    public void removePendingBadge(String badgeId) {
    }

    /**
     * Keeps the poll answered (or skipped) by appUid, with the time.
     */
    public void saveActivityResponse(String activityId, String activityTitle, String appUid, int id,
                                     DbCallback callback) {
        // The row is built on the calling thread before the transaction; savedTime takes
        // ClockUtils.now() as it is, not divided by 1000 as updateMessage does.
        final ContentValues row = new ContentValues();
        row.put("activityId", activityId);
        row.put("activityTitle", activityTitle);
        row.put("appuid", appUid);
        row.put("savedTime", ClockUtils.now());
        DatabaseHelper.write(context, id, callback, new DatabaseHelper.Work() {
            @Override
            public void run(SQLiteDatabase db) {
                // ActivityResponses has no key, so each call adds a row, even for an activity
                // already saved.
                db.insertOrThrow("ActivityResponses", null, row);
            }
        });
    }

    private static String messageWhere(String messageId, String appUid, ArrayList<String> args) {
        // With m1 and u1 this gives MessageID = ? AND appuid = ? and args [m1, u1]; with a null
        // appUid it gives MessageID = ? AND appuid IS NULL and args [m1].
        return DatabaseHelper.equal("MessageID", messageId, args) + " AND " + DatabaseHelper.equal("appuid", appUid, args);
    }

    private static String activityWhere(String activityId, String campaignId, String appUid, ArrayList<String> args) {
        // Appends up to three values to args in the order ActID, CampaignID, appuid, matching the
        // ? marks; each null becomes IS NULL and adds nothing.
        return DatabaseHelper.equal("ActID", activityId, args) + " AND " + DatabaseHelper.equal("CampaignID", campaignId, args)
                + " AND " + DatabaseHelper.equal("appuid", appUid, args);
    }
}
