/*
 * parse reads the required keys with get calls, so a missing msgId, date, campaignId, activity
 * array, or an entry's id or type throws JSONException, while the other keys fall back to
 * defaults. Each activity entry becomes an InboxActivity that carries the message and campaign
 * ids, and it is handed to fetchFiles before the next entry is read. fetchFiles only starts a
 * download thread, so parse returns before any files are in place.
 */
package com.quadavan.apirequests;

import android.text.TextUtils;

import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.core.network.FileDownloader;
import com.quadavan.core.util.ZipUtils;
import com.quadavan.inbox.InboxManager;
import com.quadavan.inbox.pojos.InboxActivity;
import com.quadavan.inbox.pojos.InboxMessage;
import com.quadavan.utils.BKUtilLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one server notification into an InboxMessage:
 * {"msgId","msgStatus","date" (epoch seconds),"title" (else "message"),"triviaId"?,
 * "customData":{"bk":{"campaignId","campName","allUsers","ruleId"?,"journeyId"?,
 * "activity":[{"id","type","status"?,"data":{"name","tag":[..],"filename","bundle_url"?,..}}]}}}.
 * An activity's "data" is stored as its ActivityData. When the data names a "filename" and a
 * "bundle_url", the zip is fetched in the background and unpacked into the activity folder under
 * the inbox folder of inboxBaseDir (bkInbox/&lt;filename up to the last '-'&gt;, badges under bkBadge),
 * unless that folder already exists.
 */
public class InboxMessageParser {

	public static InboxMessage parse(JSONObject notification, String inboxBaseDir) throws JSONException {
		// customData.bk is read first, so a notification without it throws before any field is
		// set.
		JSONObject bk = notification.getJSONObject("customData").getJSONObject("bk");
		InboxMessage message = new InboxMessage();
		message.setMessageId(notification.getString("msgId"));
		message.setMessageStatus(notification.optInt("msgStatus", 0));
		message.setDate(notification.getString("date"));
		// With neither key present, the title is empty.
		message.setTitle(notification.optString("title", notification.optString("message")));
		message.setTriviaId(notification.optString("triviaId", null));
		message.setCampaignId(bk.getString("campaignId"));
		message.setCampName(bk.optString("campName"));
		message.setAllUsers(bk.optInt("allUsers", 0));
		message.setRuleId(bk.optString("ruleId", null));
		message.setJourneyId(bk.optString("journeyId", null));
		ArrayList<InboxActivity> activities = new ArrayList<>();
		JSONArray entries = bk.getJSONArray("activity");
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			JSONObject data = entry.optJSONObject("data");
			// An entry without a data object is stored with "{}" as its ActivityData and gets an
			// empty name, no tags and no download.
			if (data == null) {
				data = new JSONObject();
			}
			InboxActivity activity = new InboxActivity();
			activity.setActivityId(entry.getString("id"));
			activity.setMessageId(message.getMessageId());
			activity.setCampaignId(message.getCampaignId());
			activity.setType(entry.getInt("type"));
			activity.setStatus(entry.optInt("status", 0));
			activity.setName(data.optString("name"));
			activity.setActivityData(data.toString());
			ArrayList<String> tags = new ArrayList<>();
			JSONArray tagArray = data.optJSONArray("tag");
			for (int j = 0; tagArray != null && j < tagArray.length(); j++) {
				tags.add(tagArray.getString(j));
			}
			activity.setTags(tags);
			activities.add(activity);
			// If a later entry throws, the downloads for earlier entries are already under way.
			fetchFiles(inboxBaseDir, activity.getType(), data.optString("filename"), data.optString("bundle_url"));
		}
		message.setActivities(activities);
		return message;
	}

	private static void fetchFiles(String inboxBaseDir, int type, String filename, String url) {
		if (TextUtils.isEmpty(filename) || TextUtils.isEmpty(url)) {
			return;
		}
		// Badge activities go under the badge folder, and every other type goes under the inbox
		// folder.
		String parent = type == BKActivityTypes.ACTIVITY_BADGES.getValue() ? InboxManager.getBadgePath(inboxBaseDir)
				: InboxManager.getInboxPath(inboxBaseDir);
		final File folder = new File(parent, InboxManager.stripTrailingSuffix(filename));
		try {
			// An existing folder means the files were fetched before. A name that resolves outside
			// parent, such as one containing "../", is skipped too, as is any path error.
			if (folder.exists() || !folder.getCanonicalPath().startsWith(new File(parent).getCanonicalPath() + File.separator)) {
				return;
			}
		} catch (IOException e) {
			return;
		}
		folder.getParentFile().mkdirs();
		// The zip is written as <folder>.zip next to the folder, so a part left by a failed
		// download is resumed by FileDownloader on a later parse.
		FileDownloader downloader = new FileDownloader(url, folder.getPath() + ".zip");
		downloader.setOnDownloadListener(new FileDownloader.OnDownloadListener() {
			@Override
			public void onStarted(String url, boolean isPart) {
			}

			@Override
			public void onCompleted(String url, String localFile) {
				try (ZipInputStream zip = new ZipInputStream(new FileInputStream(localFile))) {
					ZipUtils.unzip(zip, folder.getPath());
					// The folder is created even when the zip had no entries, so later parses see
					// it and skip the download.
					folder.mkdirs();
				} catch (IOException e) {
					BKUtilLogger.showErrorLog("bk_test", "activity files not extracted: " + url, e);
				}
				// The zip is deleted whether or not extraction worked. After a download error it
				// stays, so it can be resumed.
				new File(localFile).delete();
			}

			@Override
			public void onDownloadProgress(String url, int soFar, int contentLength) {
			}

			@Override
			public void onError(Exception e) {
				BKUtilLogger.showErrorLog("bk_test", "activity files not downloaded: " + url, e);
			}
		});
		// The listener's callbacks run on this thread, so unzipping happens off the caller's
		// thread.
		new Thread(downloader, folder.getName()).start();
	}
}
