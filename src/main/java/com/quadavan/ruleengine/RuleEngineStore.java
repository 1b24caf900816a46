package com.quadavan.ruleengine;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quadavan.database.DatabaseHelper;
import com.quadavan.database.DbCallback;

import java.util.ArrayList;

/**
 * The rule engine's data: the one BKRuleEngine row (the server's aggregate definitions
 * "aggDef", aggregate values and rules, and the engine's own aggregate state "aggMap"), and the
 * campaigns a rule shows (Activities rows whose ruleId is the rule's id).
 */
public class RuleEngineStore {
	private final Context context;

	public RuleEngineStore(Context context) {
		this.context = context;
	}

	/** Stores the server's rule data, keeping the stored aggMap. */
	public void saveRules(String aggDef, String aggValues, String rules, int id, DbCallback callback) {
		ContentValues values = new ContentValues();
		values.put("aggDef", aggDef);
		values.put("aggValues", aggValues);
		values.put("rules", rules);
		save(values, id, callback);
	}

	/** Stores the engine's aggregate state (aggMap). */
	public void saveAggregates(String aggMap, int id, DbCallback callback) {
		ContentValues values = new ContentValues();
		values.put("aggMap", aggMap);
		save(values, id, callback);
	}

	public void fetchLiveRules(int id, DbCallback callback) {
		fetchAggregates(id, callback);
	}

	/** The BKRuleEngine row: aggDef, aggValues, rules, aggMap. */
	public void fetchAggregates(int id, DbCallback callback) {
		DatabaseHelper.query(context, "SELECT * FROM BKRuleEngine", null, id, callback);
	}

	/** ActID and CampaignID of appUid's campaigns shown by the rule eventName, newest first. */
	public void fetchActivityForEvent(String eventName, String appUid, int id, DbCallback callback) {
		ArrayList<String> args = new ArrayList<>();
		args.add(eventName);
		String where = "ruleId = ? AND " + DatabaseHelper.equal("appuid", appUid, args);
		DatabaseHelper.query(context, "SELECT ActID, CampaignID FROM Activities WHERE " + where
				+ " ORDER BY insertionTime DESC, ActSLNo", args.toArray(new String[0]), id, callback);
	}

	/** Counts one firing of the rule eventName on its campaigns (RepeatCount). */
	public void recordEvent(String eventName, String appUid) {
		final ArrayList<String> args = new ArrayList<>();
		args.add(eventName);
		final String where = "ruleId = ? AND " + DatabaseHelper.equal("appuid", appUid, args);
		DatabaseHelper.write(context, -1, null, new DatabaseHelper.Work() {
			@Override
			public void run(SQLiteDatabase db) {
				db.execSQL("UPDATE Activities SET RepeatCount = IFNULL(RepeatCount, 0) + 1 WHERE " + where,
						args.toArray());
			}
		});
	}

	/** Updates the one row, or inserts it when there is none. */
	private void save(final ContentValues values, int id, DbCallback callback) {
		DatabaseHelper.write(context, id, callback, new DatabaseHelper.Work() {
			@Override
			public void run(SQLiteDatabase db) {
				if (db.update("BKRuleEngine", values, null, null) == 0) {
					db.insertOrThrow("BKRuleEngine", null, values);
				}
			}
		});
	}
}
