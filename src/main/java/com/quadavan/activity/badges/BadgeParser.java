package com.quadavan.activity.badges;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Splits the stored Badges rows (null: none) into "active_list" (achieved: an achievedTime above
 * 0) and "inactive_list", each badge as a map with the keys id, desc, image (local image path),
 * activityName, title, tags (comma-joined), status, campaignName and at (achievedTime).
 */
public class BadgeParser {

	public static HashMap<String, List<HashMap<String, Object>>> parseBadges(Context context,
			ArrayList<ContentValues> badgeRows) {
		List<HashMap<String, Object>> active = new ArrayList<>();
		List<HashMap<String, Object>> inactive = new ArrayList<>();
		for (ContentValues row : badgeRows == null ? new ArrayList<ContentValues>() : badgeRows) {
			Long achievedTime = row.getAsLong("achievedTime");
			HashMap<String, Object> badge = new HashMap<>();
			badge.put("id", row.getAsString("badgeId"));
			badge.put("desc", row.getAsString("badgeDesc"));
			badge.put("image", row.getAsString("badgeImageName"));
			badge.put("activityName", row.getAsString("name"));
			badge.put("title", row.getAsString("title"));
			badge.put("tags", row.getAsString("tags"));
			badge.put("status", row.getAsInteger("status"));
			badge.put("campaignName", row.getAsString("campaignName"));
			badge.put("at", achievedTime);
			if (achievedTime != null && achievedTime > 0) {
				active.add(badge);
			} else {
				inactive.add(badge);
			}
		}
		HashMap<String, List<HashMap<String, Object>>> badges = new HashMap<>();
		badges.put("active_list", active);
		badges.put("inactive_list", inactive);
		return badges;
	}
}
