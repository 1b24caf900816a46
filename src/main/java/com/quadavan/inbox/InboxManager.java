/*
 * Downloads the app's inbox from the network, stores each message and its badges in local tables,
 * and rebuilds the date-grouped message list handed to an InboxListener. A request starts in
 * initialize or fetchInbox, which resolve a locale and send it; the reply comes back through
 * handleInboxResponse. That method merges rewards into the notification array, and on refresh it
 * deletes stored messages and files that the reply no longer names, then inserts or updates
 * badges. Notifications are then stored one at a time: storeCurrentNotification and the shared
 * dbCallback step notificationIndex through the batch, and only after the last one do the campaign
 * callbacks fire and, if requested, the inbox reload from the database. A push message id takes
 * its own path through retrievePushMessage, which finds or downloads the message and then opens
 * its first activity.
 */
package com.quadavan.inbox;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quadavan.BKBaseActivity;
import com.quadavan.BKProperties;
import com.quadavan.QuadaVan;
import com.quadavan.QuadaVanCore;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.apirequests.ApiCredentialsProvider;
import com.quadavan.apirequests.InboxMessageParser;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.core.util.JsonUtils;
import com.quadavan.database.DatabaseListener;
import com.quadavan.database.DbCallback;
import com.quadavan.database.operations.ContentStore;
import com.quadavan.database.operations.DatabaseOperations;
import com.quadavan.inbox.pojos.InboxActivity;
import com.quadavan.inbox.pojos.InboxMessage;
import com.quadavan.networking.NetworkCallback;
import com.quadavan.networking.NetworkDispatcher;
import com.quadavan.networking.NetworkRequest;
import com.quadavan.ruleengine.RuleEngineStore;
import com.quadavan.streak.StreakManager;
import com.quadavan.utils.AccountUtil;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.ClockUtils;
import com.quadavan.utils.ConfigReader;
import com.quadavan.utils.MessageDateComparator;
import com.quadavan.utils.UiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxManager implements DatabaseListener {
	/**
	 * Receives onInboxLoaded and onError; it may be null, and every call site checks it first.
	 */
	private InboxListener listener = null;
	/**
	 * The batch being stored; replaced by each handleInboxResponse, rewritten by mergeRewards, and
	 * indexed by notificationIndex in storeCurrentNotification.
	 */
	private JSONArray notifications = null;
	/**
	 * Static, so every instance shares it; set by retrievePushMessage and read when the 501 or 502
	 * database result arrives.
	 */
	private static String pushMessageId = "";
	/**
	 * Filled by fetchInboxFromDb; groupMessagesByDate sorts this list in place and rebuilds
	 * dateGroups and messagesByDate, whose keys are exactly the labels in dateGroups.
	 */
	private ArrayList<InboxMessage> messages = new ArrayList<>();
	private final ArrayList<String> dateGroups = new ArrayList<>();
	private final HashMap<String, ArrayList<InboxMessage>> messagesByDate = new HashMap<>();
	private Context context = null;
	/**
	 * When true, the inbox is reloaded from the database after the whole batch is stored, or after
	 * a reply with a non-zero error code.
	 */
	private boolean refreshAfterLoad = false;
	private final String inboxBaseDir;
	private ContentStore dbOperations = null;
	private DatabaseOperations localeDb = null;
	/**
	 * Holds the parsed notification between storeCurrentNotification and the 503 result that
	 * decides whether to update or insert it.
	 */
	private InboxMessage currentMessage = null;
	/**
	 * Scratch lists shared by buildMessages and buildActivity: later rows for the same activity
	 * add tags to currentTags, and later activities join currentActivities.
	 */
	private ArrayList<String> currentTags = null;
	private ArrayList<InboxActivity> currentActivities = null;
	/**
	 * Starts at -1 so the first advanceNotifications moves it to 0; notificationCount is the batch
	 * length fixed in handleInboxResponse.
	 */
	private int notificationIndex = -1;
	private int notificationCount = 0;

	private InboxManager(String inboxBaseDir) {
		this.inboxBaseDir = inboxBaseDir;
	}

	/**
	 * Only the base directory is created, through getInboxBaseDir; the bkInbox and bkBadge folders
	 * themselves are not made here.
	 */
	public static String getBadgeDirectory(Context context) {
		return getInboxDirectory(context) + File.separator + "bkBadge";
	}

	/**
	 * Resolves the base directory once and keeps it for the parser; the constructor is private, so
	 * instances come from here.
	 */
	public static InboxManager create(Context context) {
		return new InboxManager(getInboxBaseDir(context));
	}

	public static String getInboxBaseDir(Context context) {
		File baseDir;
		// With app memory enabled the folder goes on external storage, otherwise in the app's
		// private files directory.
		if (UiUtils.isAppMemoryEnabled(context)) {
			baseDir = Environment.getExternalStorageDirectory();
		} else {
			baseDir = context.getFilesDir();
		}

		String basePath = baseDir.getAbsolutePath();
		String appLabel = getAppLabel(context);
		String folderName = stripTrailingSuffix(appLabel);
		// For example, a label "My-App-Beta" under /base gives /base/.My-App; the leading dot
		// hides the folder on Unix-like file systems.
		String dirPath = basePath + File.separator + "." + folderName;
		File dir = new File(dirPath);
		// Checked on every call, so any path helper that goes through here recreates a deleted
		// base folder.
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdirs();
		}

		return dirPath;
	}

	public static String getInboxDirectory(Context context) {
		return getInboxBaseDir(context) + File.separator + "bkInbox";
	}

	/**
	 * The name is cut at the last '-', so "My-App-Beta" becomes "My-App".
	 * A name without '-' comes back unchanged, and "-x" becomes "".
	 */
	public static String stripTrailingSuffix(String name) {
		int index = name.lastIndexOf('-');
		if (index != -1) {
			name = name.substring(0, index);
		}

		return name;
	}

	/**
	 * Only the first stored aggregate row is used; with no rows the rule engine is left as it is.
	 */
	private void loadAggregateRules() {
		(new RuleEngineStore(context)).fetchAggregates(-1, new DbCallback() {
			@Override
			public void onResult(ArrayList<ContentValues> result, byte resultCode, int queryId) {
				if (result != null && result.size() != 0) {
					ContentValues values = result.get(0);
					String aggDef = values.getAsString("aggDef");
					String aggValues = values.getAsString("aggValues");
					String rules = values.getAsString("rules");
					String aggMap = values.getAsString("aggMap");
					QuadaVanCore.getInstance().ruleEngine.prepareEngine(aggDef, aggValues, rules, aggMap, InboxManager.this.context);
				}

			}
		});
	}

	/**
	 * TextUtils.isEmpty also treats null as empty, so null and "" ids are ignored.
	 */
	public void openActivity(String id) {
		if (!TextUtils.isEmpty(id)) {
			launchActivity(id);
		}

	}

	private void trackAppEvents() {
		QuadaVanCore.getInstance().createDefaultEvents(BKProperties.BKEventSubType.BK_EVENT_APP_INSTALL.getValue());
		QuadaVanCore.getInstance().createDefaultEvents(BKProperties.BKEventSubType.BK_EVENT_APP_LAUNCH.getValue());
	}

	/**
	 * Pure string builders from a given base path; unlike the Context variants they touch no
	 * directory.
	 */
	public static String getBadgePath(String basePath) {
		return getInboxPath(basePath) + File.separator + "bkBadge";
	}

	public static String getInboxPath(String basePath) {
		return basePath + File.separator + "bkInbox";
	}

	/**
	 * Static entry point so RefreshResponseHandler can reach the private handler; refresh decides
	 * whether stored messages missing from the reply are pruned.
	 */
	static void dispatchInboxResponse(InboxManager manager, String response, int errorCode, Context context,
			boolean refresh) {
		manager.handleInboxResponse(response, errorCode, context, refresh);
	}

	private void fetchInboxFromDb() {
		BKUtilLogger.showDebugLog("bk_test", "fetchInboxFromDB");
		String appUid = QuadaVanCore.getInstance().appUid;
		this.dbOperations.fetchMessages(appUid, 1, new DbCallback() {
			@Override
			public void onResult(ArrayList<ContentValues> result, byte resultCode, int queryId) {
				// isEmpty stays false when the query returns no rows, and messages then keeps its
				// earlier contents.
				boolean isEmpty = false;
				if (result != null && !result.isEmpty()) {
					InboxManager.this.messages = InboxManager.this.buildMessages(result);
					if (InboxManager.this.messages.size() <= 0) {
						isEmpty = true;
					}
				}

				// Runs even with no rows, so the listener always gets freshly rebuilt groups for
				// whatever messages holds.
				InboxManager.this.groupMessagesByDate();
				if (InboxManager.this.listener != null) {
					InboxManager.this.listener.onInboxLoaded(isEmpty, InboxManager.this.messages, InboxManager.this.dateGroups, InboxManager.this.messagesByDate);
				}

			}
		});
		// The aggregate load is started after the message query is issued, not from its callback.
		this.loadAggregateRules();
	}

	private void notifyCampaignDetailsLoaded() {
		new StreakManager(this.context, QuadaVanCore.getInstance().ruleEngine);
		// Marks the inbox as loaded before flushing pending events and starting journeys.
		QuadaVanCore.isInboxLoaded = true;
		QuadaVanCore.flushPendingEvents();
		QuadaVanCore.initJourneys();
		this.trackAppEvents();
		// The flag is cleared before the callback, so later loads skip it until it is set again;
		// the campaign-details callback is preferred over the general callback.
		if (QuadaVanCore.getInstance().showInAppFlag) {
			QuadaVanCore.getInstance().showInAppFlag = false;
			if (QuadaVan.getBKInstance().getBkCampaignDetailsLoadedCallback() != null) {
				QuadaVan.getBKInstance().getBkCampaignDetailsLoadedCallback().quadavanCampaignDetailsLoaded();
			} else if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
				QuadaVan.getBKInstance().getQuadaVanCallback().quadavanCampaignDetailsLoaded();
			}
		}

	}

	public void onActivityClick(String id) {
		if (!TextUtils.isEmpty(id)) {
			launchActivity(id);
		}

	}

	public void initialize(Context context, InboxListener inboxListener, boolean refreshAfterLoad,
			FetchCallback fetchCallback) {
		// Context and listener must be set before fetchInbox, since the network and database
		// callbacks read them; dbOperations is created here because handleInboxResponse and
		// storeCurrentNotification use it.
		this.refreshAfterLoad = refreshAfterLoad;
		this.context = context;
		this.listener = inboxListener;
		this.initDbOperations(context);
		this.localeDb = new DatabaseOperations(this.context);
		this.fetchInbox(this.context, fetchCallback);
	}

	public static String getInboxFilePath(Context context, String filename) {
		return getInboxDirectory(context) + File.separator + filename;
	}

	private static boolean isWithinDirectory(String baseDir, String path) {
		try {
			// Canonical paths resolve ".." segments and symbolic links before the comparison. The
			// separator appended to base stops a sibling such as /x/bkInboxOld matching
			// /x/bkInbox, and the base itself does not count as inside. Example: base /x/bkInbox
			// and path /x/bkInbox/../other resolve to /x/other, giving false. An IOException also
			// gives false.
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private static String getAppLabel(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		return context.getPackageManager().getApplicationLabel(applicationInfo).toString();
	}

	public void fetchInbox(final Context context, final FetchCallback callback) {
		// Without a network nothing is sent and no callback runs; only an error line is logged.
		if (AccountUtil.isNetworkAvailable(context)) {
			this.context = context;
			final String appUid = QuadaVanCore.getInstance().appUid;
			DatabaseOperations localeStore = new DatabaseOperations(context);
			localeStore.fetchLocaleCode(appUid, -1, new DbCallback() {
				@Override
				public void onResult(ArrayList<ContentValues> result, byte resultCode, int queryId) {
					String locale = null;
					if (result != null && result.size() > 0) {
						locale = result.get(0).getAsString("localeCode");
					}

					// The stored locale wins; when none is stored, or it is empty, the device
					// configuration's locale is used and saved into QuadaVanCore for later
					// requests.
					if (TextUtils.isEmpty(locale)) {
						locale = context.getResources().getConfiguration().locale.toString();
					}

					QuadaVanCore.getInstance().localeCode = locale;
					InboxManager.this.requestInbox(InboxManager.this.context, locale, callback);
				}
			});
		} else {
			BKUtilLogger.showErrorLog("bk", "No Network Available");
		}

	}

	private void requestInbox(Context context, String locale, InboxManager.FetchCallback callback) {
		NetworkRequest request = (new ApiCredentialsProvider(context)).buildInboxRequest(context, locale);
		// RefreshCallback gets this manager, the caller's FetchCallback and the context.
		NetworkDispatcher.execute(request, new RefreshCallback(this, callback, context));
	}

	private void handleInboxResponse(String response, int errorCode, Context context, boolean refresh) {
		try {
			// The body is parsed before errorCode is checked, so a body that is not JSON reaches
			// onError even for a failed request.
			JSONObject responseJson = new JSONObject(response);
			if (errorCode == 0) {
				// A reply without "notifications" throws JSONException here and ends in onError.
				this.notifications = (JSONArray) responseJson.get("notifications");
				JSONArray rewards = responseJson.optJSONArray("rewards");
				// Must run before the id collection, so reward entries with their rewritten msgIds
				// count as current and are not deleted as stale. A response without "rewards" has
				// none to merge.
				if (rewards != null) {
					this.mergeRewards(rewards, refresh);
				}
				// Reset so advanceNotifications starts the batch at index 0.
				this.notificationIndex = -1;
				final List<String> activityIds = this.collectActivityIds(this.notifications);
				final Set<String> messageIds = this.collectMessageIds(this.notifications);
				// Created lazily, because this handler can run on an instance whose initialize
				// never ran.
				this.initDbOperations(context);
				final String appUid = QuadaVanCore.getInstance().appUid;
				if (refresh) {
					// Runs before pruning, while the reply's message ids are known.
					this.sendCloseBroadcast(context, messageIds);
					this.dbOperations.queryMessageIds(appUid, new DbCallback() {
						@Override
						public void onResult(ArrayList<ContentValues> result, byte resultCode, int queryId) {
							if (result == null) {
								// A null result with an empty reply clears every stored message; a
								// null result with a non-empty reply deletes nothing.
								if (messageIds != null && messageIds.isEmpty()) {
									InboxManager.this.dbOperations.clearMessages();
								}

							} else {
								Set<String> deleteList = new HashSet<>();

								for (ContentValues row : result) {
									String storedMessageId = row.getAsString("MessageID");
									deleteList.add(storedMessageId);
								}

								// Leaves only stale ids: stored {A,B,C} with reply {B,C,D} gives
								// {A}.
								deleteList.removeAll(messageIds);
								if (deleteList.size() > 0) {
									final String appUid = QuadaVanCore.getInstance().appUid;
									Iterator<String> deleteIterator = deleteList.iterator();

									while (deleteIterator.hasNext()) {
										final String msgId = deleteIterator.next();
										InboxManager.this.dbOperations.queryActivities(msgId, appUid, 10909, new DbCallback() {
											@Override
											public void onResult(ArrayList<ContentValues> activities, byte activityResultCode, int activityQueryId) {
												if (activities != null) {
													Iterator<ContentValues> activityIterator = activities.iterator();

													while (activityIterator.hasNext()) {
														ContentValues activity = activityIterator.next();
														String activityId = activity.getAsString("ActID");
														// Badge activities remove the badge row keyed by
														// UiUtils.concat of activity and campaign id; other
														// activities remove their folder under bkInbox
														// unless the reply still names that activity id, and
														// only when the path resolves inside that folder.
														if (Integer.parseInt(activity.getAsString("ActType")) == BKActivityTypes.ACTIVITY_BADGES.getValue()) {
															activityId = UiUtils.concat(activityId, activity.getAsString("CampaignID"));
															InboxManager.this.dbOperations.deleteBadge(activityId);
														} else if (!activityIds.contains(activityId)) {
															String activityPath = InboxManager.getInboxFilePath(InboxManager.this.context, activityId);
															if (InboxManager.isWithinDirectory(InboxManager.getInboxDirectory(InboxManager.this.context), activityPath)) {
																InboxManager.deleteRecursively(new File(activityPath));
															} else {
																BKUtilLogger.showErrorLog("bk_test", "Invalid activity id: " + activityId);
															}
														}
													}

													// The message's rows go only after its activities
													// are handled, and only when the activity query
													// returned a list.
													InboxManager.this.dbOperations.deleteByMessageId(msgId, appUid);
												}

											}
										});
									}
								}

							}
						}
					});
				}

				// On a first load, a notification whose first activity is a badge is looked up by
				// id plus campaignId; any notification missing part of that path is skipped.
				if (!refresh) {
					for (int i = 0; i < this.notifications.length(); ++i) {
						try {
							JSONObject notification = this.notifications.optJSONObject(i);
							JSONObject firstActivity = notification.getJSONObject("customData").getJSONObject("bk").getJSONArray("activity").optJSONObject(0);
							int activityType = Integer.parseInt(JsonUtils.getString(firstActivity, "type"));
							if (activityType == BKActivityTypes.ACTIVITY_BADGES.getValue()) {
								String id = notification.getString("id");
								String campaignId = notification.getString("campaignId");
								BadgeResultHandler handler = new InboxManager.BadgeResultHandler(notification, this.dbOperations, context);
								this.dbOperations.queryBadge(id + campaignId, 253, handler);
							}
						} catch (Exception ignored) {
						}
					}
				}

				// Each top-level badge goes through the same lookup, so BadgeResultHandler updates
				// an existing row or inserts a new one.
				if (responseJson.has("badges")) {
					JSONArray badges = responseJson.getJSONArray("badges");

					for (int i = 0; i < badges.length(); ++i) {
						JSONObject badge = badges.getJSONObject(i);
						if (badge != null) {
							String id = badge.getString("id");
							String campaignId = badge.getString("campaignId");
							BadgeResultHandler handler = new InboxManager.BadgeResultHandler(badge, this.dbOperations, context);
							this.dbOperations.queryBadge(id + campaignId, 253, handler);
						} else {
							BKUtilLogger.showErrorLog("bk_test", "No badges available");
						}
					}
				}

				this.prepareRuleEngine(responseJson);
				// The count is fixed here, so storing walks exactly the entries present after
				// mergeRewards.
				if (this.notifications.length() > 0) {
					this.notificationCount = this.notifications.length();
					this.advanceNotifications();
				} else {
					// An empty batch finishes at once and reports isEmpty true with the current
					// lists.
					this.notifyCampaignDetailsLoaded();
					if (this.listener != null) {
						this.listener.onInboxLoaded(true, this.messages, this.dateGroups, this.messagesByDate);
					}
				}
			} else if (this.refreshAfterLoad) {
				// A failed request reloads from the database only when refreshAfterLoad is set;
				// otherwise nothing is reported to the listener.
				this.fetchInboxFromDb();
			}
		} catch (JSONException e) {
			BKUtilLogger.showErrorLog("bk_test", "Exception", e);
			if (this.listener != null) {
				this.listener.onError(e.getMessage());
			}
		}

	}

	private void sendCloseBroadcast(Context context, Set<String> messageIds) {
		// Acts only while paused with a non-empty techType: if any reply id equals techType,
		// ignoring case, it closes all activities, clears the pause and pending events, and
		// deletes that stored message, at most once.
		if (QuadaVanCore.getInstance().isPaused) {
			String appUid = QuadaVanCore.getInstance().appUid;
			if (!TextUtils.isEmpty(QuadaVanCore.getInstance().techType)) {
				Iterator<String> iterator = messageIds.iterator();

				while (iterator.hasNext()) {
					if (iterator.next().equalsIgnoreCase(QuadaVanCore.getInstance().techType)) {
						Intent intent = new Intent(BKBaseActivity.getCloseAllActivitiesAction(context));
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						QuadaVanCore.getInstance().isPaused = false;
						QuadaVanCore.getInstance().pendingEvents.clear();
						this.dbOperations.deleteByMessageId(QuadaVanCore.getInstance().techType, appUid);
						break;
					}
				}
			}
		}

	}

	private List<String> collectActivityIds(JSONArray array) {
		List<String> activityIds = new ArrayList<>();
		int length = array.length();

		// A notification without the customData.bk.activity path is skipped; if one activity lacks
		// an id, ids read before it are kept and the rest of that array is dropped.
		for (int i = 0; i < length; ++i) {
			try {
				JSONArray activities = array.getJSONObject(i).getJSONObject("customData").getJSONObject("bk").getJSONArray("activity");

				try {
					for (int j = 0; j < activities.length(); ++j) {
						activityIds.add(activities.getJSONObject(j).getString("id"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return activityIds;
	}

	private Set<String> collectMessageIds(JSONArray array) {
		// A set, so repeated msgIds collapse; entries without msgId are skipped.
		Set<String> messageIds = new HashSet<>();
		int length = array.length();

		for (int i = 0; i < length; ++i) {
			try {
				messageIds.add(array.getJSONObject(i).getString("msgId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return messageIds;
	}

	private void mergeRewards(JSONArray rewards, boolean refresh) {
		JSONArray merged = new JSONArray();

		for (int i = 0; i < this.notifications.length(); ++i) {
			JSONObject notification = this.notifications.optJSONObject(i);
			String msgId = notification.optString("msgId");
			JSONArray matchingRewards = new JSONArray();

			// Rewards match a notification by msgId, ignoring case; one notification can collect
			// several rewards.
			for (int j = 0; j < rewards.length(); ++j) {
				try {
					JSONObject reward = rewards.optJSONObject(j);
					if (reward.optString("msgId").equalsIgnoreCase(msgId)) {
						matchingRewards.put(reward);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			for (int j = 0; j < matchingRewards.length(); ++j) {
				JSONObject reward = matchingRewards.optJSONObject(j);

				try {
					// Each reward takes the notification's status, date, message and allUsers.
					reward.put("msgStatus", notification.getString("msgStatus"));
					reward.put("date", notification.getString("date"));
					reward.put("message", notification.getString("message"));
					JSONObject customData = reward.getJSONObject("customData");
					JSONObject bk = customData.getJSONObject("bk");
					String campaignId = bk.getString("campaignId");
					JSONArray activities = bk.getJSONArray("activity");
					// The reward's last activity id, joined with its campaign id and then the
					// notification's msgId, becomes the reward's new msgId and triviaId.
					String activityId = activities.getJSONObject(activities.length() - 1).getString("id");
					String rewardMsgId = UiUtils.concat(activityId, campaignId) + msgId;
					JSONObject notificationBk = notification.getJSONObject("customData").getJSONObject("bk");
					bk.put("allUsers", notificationBk.getString("allUsers"));
					reward.put("triviaId", rewardMsgId);
					// The notification's own repeatActivities array is changed in place, getting
					// the reward's activity id on its last entry, and the same array is then
					// placed in the reward.
					JSONArray repeatActivities = notificationBk.getJSONArray("repeatActivities");
					repeatActivities.getJSONObject(repeatActivities.length() - 1).put("id", activityId);
					bk.put("repeatActivities", repeatActivities);
					customData.put("bk", bk);
					reward.put("customData", customData);
					reward.put("msgId", rewardMsgId);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				merged.put(reward);
			}
		}

		// A first load replaces the batch with only the merged rewards; a refresh appends them.
		// Example: two notifications and one matching reward give three entries on refresh and one
		// otherwise.
		if (!refresh) {
			this.notifications = new JSONArray();
		}

		for (int i = 0; i < merged.length(); ++i) {
			try {
				this.notifications.put(merged.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private void prepareRuleEngine(JSONObject responseJson) throws JSONException {
		// All three keys must be present, otherwise the rule engine is left untouched.
		if (responseJson.has("aggregates") && responseJson.has("aggValues") && responseJson.has("liveRules")) {
			final String aggregates = responseJson.getJSONArray("aggregates").toString();
			final String aggValues = responseJson.getJSONArray("aggValues").toString();
			final String liveRules = responseJson.getJSONArray("liveRules").toString();
			RuleEngineStore ruleStore = new RuleEngineStore(this.context);
			ruleStore.saveRules(aggregates, aggValues, liveRules, -1, null);
			// aggMap comes from the stored live rules; when none are stored the engine is prepared
			// with "[]".
			ruleStore.fetchLiveRules(-1, new DbCallback() {
				@Override
				public void onResult(ArrayList<ContentValues> result, byte resultCode, int queryId) {
					if (result != null && result.size() > 0) {
						String aggMap = result.get(0).getAsString("aggMap");
						QuadaVanCore.getInstance().ruleEngine.prepareEngine(aggregates, aggValues, liveRules, aggMap, InboxManager.this.context);
					} else {
						BKUtilLogger.showInfoLog("bk_test", "BK -- before prepare engine");
						QuadaVanCore.getInstance().ruleEngine.prepareEngine(aggregates, aggValues, liveRules, "[]", InboxManager.this.context);
						BKUtilLogger.showInfoLog("bk_test", "BK -- after prepare engine");
					}

				}
			});
		}

	}

	private void advanceNotifications() {
		// Each call moves one step: store the next entry, or finish the batch once the index
		// reaches the count.
		++this.notificationIndex;
		if (this.notificationIndex < this.notificationCount) {
			this.storeCurrentNotification();
		} else {
			this.notifyCampaignDetailsLoaded();
			if (this.refreshAfterLoad) {
				this.fetchInboxFromDb();
			}
		}

	}

	/**
	 * The notification is re-parsed from its string form so the parser gets its own object. On a
	 * parse failure the listener gets onError and the next notification is stored.
	 */
	private void storeCurrentNotification() {
		String messageId = "";

		try {
			this.currentMessage = InboxMessageParser.parse(new JSONObject(this.notifications.get(this.notificationIndex).toString()), this.inboxBaseDir);
			BKUtilLogger.showDebugLog("bk_test", " inbox module message  mINBOXDATA:::::::::::::::::::= " + this.currentMessage);
			messageId = this.currentMessage.getMessageId();
		} catch (Exception e) {
			e.printStackTrace();
			if (this.listener != null) {
				this.listener.onError("error");
			}
			this.advanceNotifications();
			return;
		}

		String appUid = QuadaVanCore.getInstance().appUid;
		// Query 503 tells dbCallback whether this message is already stored.
		this.dbOperations.queryMessage(messageId, appUid, 503, this.dbCallback);
	}

	/**
	 * isFromPushNotification makes the later 501 or 502 result open the message's activity. Index 0 with
	 * count 0 makes any advanceNotifications from this path finish at once.
	 */
	public void retrievePushMessage(Context context, String msgId) {
		this.context = context;
		this.notificationIndex = 0;
		this.notificationCount = 0;
		pushMessageId = msgId;
		QuadaVanCore.getInstance().isFromPushNotification = true;
		BKUtilLogger.showDebugLog("bk_test",
				"isFromPushNotification:: retrievePushMessage::" + QuadaVanCore.getInstance().isFromPushNotification + "msgId:"
						+ msgId);
		this.initDbOperations(context);
		String appUid = QuadaVanCore.getInstance().appUid;
		// Query 502 lets dbCallback download the message when it is not stored yet.
		this.dbOperations.queryMessage(msgId, appUid, 502, this.dbCallback);
	}

	public static void moveFileOrDirectory(String sourcePath, String targetPath) {
		try {
			// The source is deleted only after the copy finishes; any exception is logged, leaving
			// both paths as they were at that point.
			File target = new File(targetPath);
			File source = new File(sourcePath);
			copyFileOrDirectory(source, target);
			deleteRecursively(source);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies recursively. Directories are created with mkdir, so the target's parent must already
	 * exist. The first IOException ends the copy and is thrown, so moveFileOrDirectory keeps the
	 * source.
	 */
	public static void copyFileOrDirectory(File source, File target) throws IOException {
		if (source.isDirectory()) {
			if (!target.exists()) {
				target.mkdir();
			}

			String[] children = source.list();
			if (children != null) {
				int count = children.length;

				for (int i = 0; i < count; ++i) {
					String child = children[i];
					copyFileOrDirectory(new File(source, child), new File(target, child));
				}
			}
		} else {
			// Both streams close even when a write fails; an existing target file is overwritten.
			try (InputStream input = new FileInputStream(source); OutputStream output = new FileOutputStream(target)) {
				byte[] buffer = new byte[1024];

				while (true) {
					int read = input.read(buffer);
					// read returns -1 at end of stream, which ends the loop.
					if (read <= 0) {
						break;
					}

					output.write(buffer, 0, read);
				}
			}
		}

	}

	public static void deleteRecursively(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			// A directory whose listing fails is left in place with its contents.
			if (children == null) {
				return;
			}

			int count = children.length;

			for (int i = 0; i < count; ++i) {
				// Children go first, since File.delete cannot remove a non-empty directory; the
				// log line names the parent directory.
				deleteRecursively(children[i]);
				BKUtilLogger.devD("deleted file: " + file.getName());
			}
		}

		// A failed delete is only logged, never thrown, so callers carry on.
		if (!file.delete()) {
			BKUtilLogger.showErrorLog("bk_test", "Failed to delete file:",
					new FileNotFoundException("Failed to delete file: " + file));
		}

	}

	private ArrayList<InboxMessage> buildMessages(ArrayList<ContentValues> rows) {
		ArrayList<InboxMessage> result = new ArrayList<>();
		InboxMessage message = null;
		String lastMessageId = "";
		String lastActivityId = "";

		// Rows are grouped into one message per MessageID and one activity per ActID; further rows add tags
		for (int i = 0; i < rows.size(); ++i) {
			ContentValues row = rows.get(i);
			String messageId = row.getAsString("MessageID");
			String activityId = row.getAsString("ActID");
			// Rows must arrive ordered by message and activity. Example:
			// (m1,a1,t1),(m1,a1,t2),(m1,a2,t3),(m2,a3,t4) gives m1 with a1[t1,t2] and a2[t3], then
			// m2 with a3[t4]; an id that reappears after another one starts a second message.
			if (!lastMessageId.equalsIgnoreCase(messageId)) {
				message = new InboxMessage();
				result.add(message);
				message.setDate(row.getAsString("Date"));
				message.setMessageId(row.getAsString("MessageID"));
				message.setCampaignId(row.getAsString("CampaignID"));
				message.setRuleId(row.getAsString("ruleId"));
				message.setJourneyId(row.getAsString("journeyId"));
				message.setMessageStatus(row.getAsInteger("MsgStatus"));
				message.setDate(row.getAsString("Date"));
				message.setTitle(row.getAsString("Title"));
				this.currentActivities = new ArrayList<>();
				this.currentActivities.add(this.buildActivity(rows, i, activityId));
				lastMessageId = messageId;
				lastActivityId = activityId;
			} else if (lastActivityId.equalsIgnoreCase(activityId)) {
				// currentTags is the tag list of the last activity built, so the tag lands on that
				// activity.
				this.currentTags.add(row.getAsString("ActTag"));
			} else {
				this.currentActivities.add(this.buildActivity(rows, i, activityId));
				lastMessageId = messageId;
				lastActivityId = activityId;
			}

			if (message != null) {
				// Re-set on every row with the same list object, so activities added later are
				// already included.
				message.setActivities(this.currentActivities);
			}
		}

		return result;
	}

	private InboxActivity buildActivity(ArrayList<ContentValues> rows, int index, String activityId) {
		InboxActivity activity = new InboxActivity();
		ContentValues row = rows.get(index);
		activity.setStatus(row.getAsInteger("ActStatus"));
		activity.setType(row.getAsInteger("ActType"));
		activity.setCampaignId(row.getAsString("CampaignID"));
		activity.setActivityData(row.getAsString("ActivityData"));
		this.currentTags = new ArrayList<>();
		this.currentTags.add(row.getAsString("ActTag"));
		activity.setTags(this.currentTags);
		activity.setActivityId(activityId);
		activity.setMessageId(row.getAsString("MessageID"));
		return activity;
	}

	private void groupMessagesByDate() {
		this.dateGroups.clear();
		this.messagesByDate.clear();
		// The comparator's order is reversed.
		Collections.sort(this.messages, new MessageDateComparator());
		Collections.reverse(this.messages);
		int size = this.messages.size();
		String todayLabel = "";
		String yesterdayLabel = "";

		for (int i = 0; i < size; ++i) {
			// Dates are stored in seconds: "1700000000" becomes 1700000000000 ms.
			long time = Long.parseLong(this.messages.get(i).getDate()) * 1000L;
			long startOfToday = ClockUtils.getStartOfToday();
			long startOfYesterday = ClockUtils.getStartOfYesterday();
			// Older messages add their label in list order, one per distinct label; yesterday and
			// today each keep only the last label seen and are placed first below.
			if (time < startOfYesterday) {
				String label = ClockUtils.formatDateLabel(new Date(time));
				if (!this.dateGroups.contains(label)) {
					this.dateGroups.add(label);
				}
			} else if (time >= startOfYesterday && time < startOfToday) {
				yesterdayLabel = ClockUtils.formatDateLabel(new Date(time));
			} else if (time > startOfToday) {
				todayLabel = ClockUtils.formatDateLabel(new Date(time));
			}
		}

		// Today's and yesterday's labels are placed in front of the older ones
		if (!TextUtils.isEmpty(todayLabel)) {
			this.dateGroups.add(0, todayLabel);
			if (!TextUtils.isEmpty(yesterdayLabel)) {
				this.dateGroups.add(1, yesterdayLabel);
			}
		} else if (!TextUtils.isEmpty(yesterdayLabel)) {
			this.dateGroups.add(0, yesterdayLabel);
		}

		ArrayList<ArrayList<InboxMessage>> groups = new ArrayList<>();

		// Each label collects every message whose formatted date equals it, so groups follow the
		// order of messages.
		for (int i = 0; i < this.dateGroups.size(); ++i) {
			ArrayList<InboxMessage> group = new ArrayList<>();
			int count = this.messages.size();

			for (int j = 0; j < count; ++j) {
				String label = ClockUtils
						.formatDateLabel(new Date(Long.parseLong(this.messages.get(j).getDate()) * 1000L));
				if (this.dateGroups.get(i).equals(label)) {
					group.add(this.messages.get(j));
				}
			}

			groups.add(group);
		}

		for (int i = 0; i < this.dateGroups.size(); ++i) {
			this.messagesByDate.put(this.dateGroups.get(i), groups.get(i));
		}

	}

	private void initDbOperations(Context context) {
		// Built once; contexts passed in later calls are ignored.
		if (this.dbOperations == null) {
			this.dbOperations = new ContentStore(context);
		}

	}

	public static void downloadAdImage(Context context, final String imageUrl, final String filePath) {
		try {
			NetworkRequest networkRequest = (new ApiCredentialsProvider(context)).buildAdRequest(imageUrl);
			networkRequest.setImageUrl(imageUrl);
			NetworkDispatcher.execute(networkRequest, new NetworkCallback() {
				@Override
				public void onResponse(int requestType, String requestTag, int status, Object data, String message) {
					// Status 0 means success, and data then holds the decoded Bitmap that is saved
					// at filePath.
					if (status == 0) {
						BKUtilLogger.showDebugLog("bk_test", "download success for ad" + imageUrl);

						Bitmap bmp = (Bitmap) data;
						ConfigReader.saveBitmap(filePath, bmp);

					} else {
						BKUtilLogger.showErrorLog("bk_test", " Download Error Occurred::  " + imageUrl);
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			BKUtilLogger.showErrorLog("bk_test", e.getMessage());
		}

	}

	private final DbCallback dbCallback = new DbCallback() {
		@Override
		public void onResult(ArrayList<ContentValues> result, byte resultCode, int queryId) {
			// Codes: 501 is an insert finishing and moves the batch on; 502 is the push lookup;
			// 503 is the stored-message lookup for the current batch entry.
			switch (queryId) {
			case 501:
				BKUtilLogger.showDebugLog("bk_test", "bk push OPT_PUT_INBOX---is from push notification"
						+ QuadaVanCore.getInstance().isFromPushNotification);
				// The batch advances first; a pending push message then opens its activity.
				InboxManager.this.advanceNotifications();
				if (QuadaVanCore.getInstance().isFromPushNotification) {
					InboxManager.this.handlePushActivity(InboxManager.pushMessageId);
				}
				break;
			case 502:
				// A push message not yet stored is downloaded with fetchInboxUpdate.
				if (result == null) {
					BKUtilLogger.showErrorLog("bk_test",
							" bk push message= data null " + pushMessageId + "resp:" + resultCode);
					InboxManager.this.fetchInboxUpdate(InboxManager.pushMessageId);
				} else if (QuadaVanCore.getInstance().isFromPushNotification) {
					BKUtilLogger.showDebugLog("bk_test",
							" bk push message= data not null  isFromPush:::" + QuadaVanCore.getInstance().isFromPushNotification
									+ "data:::" + result + "resp::" + resultCode + pushMessageId);
					InboxManager.this.handlePushActivity(InboxManager.pushMessageId);
				}
				break;
			case 503:
				// A stored message is updated and the batch moves on; an unknown one is inserted,
				// and the 501 result moves it on.
				if (result != null) {
					InboxManager.this.dbOperations.updateMessage(InboxManager.this.currentMessage, -1, null);
					InboxManager.this.advanceNotifications();
				} else {
					InboxManager.this.persistMessage(InboxManager.this.currentMessage);
				}
				break;
			}

		}
	};

	private void persistMessage(InboxMessage message) {
		// The insert reports 501 to dbCallback, which continues the batch or the push flow.
		this.dbOperations.insertMessage(message, 501, this.dbCallback);
		this.dbOperations.updateMessage(message, -1, null);
	}

	private void fetchInboxUpdate(String msgId) {
		// Without a network the push message is neither downloaded nor opened.
		if (AccountUtil.isNetworkAvailable(this.context)) {
			NetworkRequest request = (new ApiCredentialsProvider(this.context)).buildUpdateRequest(msgId);
			NetworkDispatcher.execute(request, new NetworkCallback() {
				@Override
				public void onResponse(int requestType, String requestTag, int status, Object data, String message) {
					BKUtilLogger.showDebugLog("bk_test", "push inbox update response==" + data);

					if (status == 0) {
						JSONObject messageJson;
						try {
							BKUtilLogger.showDebugLog("bk_test", " inbox module message response== " + data);
							messageJson = new JSONObject(data.toString());
							InboxMessage inboxMessage = InboxMessageParser.parse(messageJson, InboxManager.this.inboxBaseDir);
							BKUtilLogger.showDebugLog("bk_test", "inbox data===================" + inboxMessage);
							// Stored first, so the 501 result can open the activity even if the
							// next step fails.
							InboxManager.this.persistMessage(inboxMessage);
						} catch (Exception e) {
							BKUtilLogger.showErrorLog("bk_test", "getNotificationMessages", e);
							if (InboxManager.this.listener != null) {
								InboxManager.this.listener.onError("error");
							}

							return;
						}

						try {
							// The message is run again as a one-item first-load reply so its
							// rewards and badges are processed; without a "rewards" array
							// getJSONArray throws and this pass is skipped silently.
							JSONObject wrapper = new JSONObject();
							JSONArray notificationArray = new JSONArray();
							notificationArray.put(messageJson);
							wrapper.put("notifications", notificationArray);
							wrapper.put("rewards", messageJson.getJSONArray("rewards"));
							InboxManager.this.handleInboxResponse(wrapper.toString(), 0, InboxManager.this.context, false);
						} catch (Exception ignored) {
						}
					}

				}
			});
		}

	}

	/**
	 * Opens the message's first activity. isFromPushNotification is cleared first so it opens only once.
	 */
	private void handlePushActivity(String msgId) {
		String appUid = QuadaVanCore.getInstance().appUid;
		this.dbOperations.queryActivities(msgId, appUid, 123456, new DbCallback() {
			@Override
			public void onResult(ArrayList<ContentValues> result, byte resultCode, int queryId) {
				BKUtilLogger.showDebugLog("bk_test", "BK activity with push data response ==" + resultCode + "data---" + result);
				// Only the first activity row is used; the flag is cleared before launching so a
				// later 501 or 502 result does not open it again.
				if (resultCode == 0 && result != null) {
					ContentValues values = result.get(0);
					String activityId = values.getAsString("ActID");
					String campaignId = values.getAsString("CampaignID");
					QuadaVanCore.getInstance().isFromPushNotification = false;
					BKUtilLogger.showDebugLog("bk_test", "BK activity called ==");
					InboxManager.this.launchActivity(UiUtils.concat(activityId, campaignId));
				}

			}
		});
	}

	private void launchActivity(String id) {
		QuadaVan bkInstance = QuadaVan.getBKInstance();
		// Nothing happens before the QuadaVan instance exists.
		if (bkInstance != null) {
			BKActivityCallback activityCallback;
			// A logging-only callback is used when neither callback is set; otherwise
			// QuadaVanCore's activityCallback is passed, which is null when only the app-level
			// QuadaVanCallback is set.
			if (QuadaVanCore.getInstance().activityCallback == null && QuadaVan.getBKInstance().getQuadaVanCallback() == null) {
				activityCallback = new BKActivityCallback() {
					@Override
					public void quadaVanActivityPerformedActionWithParams(BKActivityTypes activityType, Map<String, Object> actionData) {
						BKUtilLogger.showErrorLog("bk_test",
								"onActivityDestroyed activityType : " + activityType.name() + ", actionData : " + actionData);
					}

					@Override
					public void onActivityCreated(BKActivityTypes activityType) {
						BKUtilLogger.showErrorLog("bk_test", "onActivityCreated activityType : " + activityType.name());
					}

					@Override
					public void onActivityDestroyed(BKActivityTypes activityType) {
						BKUtilLogger.showErrorLog("bk_test", "onActivityDestroyed activityType : " + activityType.name());
					}

					@Override
					public void onActivityError(int errorCode) {
						BKUtilLogger.showErrorLog("bk_test", "BK activity error ==" + errorCode);
					}

					@Override
					public void onActivitySkipped(BKActivityTypes activityType) {
						BKUtilLogger.showErrorLog("bk_test", "onActivitySkipped activityType : " + activityType.name());
					}
				};
			} else {
				activityCallback = QuadaVanCore.getInstance().activityCallback;
			}

			bkInstance.getActivity(id, activityCallback);
		}

	}

	/**
	 * Handed through requestInbox to RefreshCallback; receives the raw response with a
	 * ResponseCallback to continue processing.
	 */
	public interface FetchCallback {
		void onCompleted(String response, InboxManager.ResponseCallback responseCallback);
	}

	/**
	 * Chains badge queries: 253 is the lookup for one badge, whose result leads to an update
	 * (reported as 255) or an insert (254).
	 */
	private static final class BadgeResultHandler implements DbCallback {
		private final ContentStore dbOperations;
		/**
		 * Held weakly so a pending database callback does not keep the context alive; if it is
		 * gone, the insert is skipped.
		 */
		private final WeakReference<Context> contextRef;
		private final JSONObject payload;

		BadgeResultHandler(JSONObject payload, ContentStore dbOperations, Context context) {
			this.dbOperations = dbOperations;
			this.payload = payload;
			contextRef = new WeakReference<>(context);
		}

		@Override
		public void onResult(ArrayList<ContentValues> response, byte statusCode, int queryType) {
			switch (queryType) {
			case 253:
				if (response != null && response.size() != 0) {
					this.updateBadge(response.get(0), payload);
				} else {
					Context context = contextRef.get();
					if (context == null) {
						return;
					}
					this.insertBadge(payload, context);
				}
				break;
			case 254:
				BKUtilLogger.showDebugLog("bk_test", "Badge Inserted: " + payload.optString("id"));
				break;
			case 255:
				BKUtilLogger.showDebugLog("bk_test", "Badge Updated: " + payload.optString("id"));
			}

		}

		private void updateBadge(ContentValues stored, JSONObject badge) {
			try {
				String id = badge.getString("id");
				String campaignId = badge.getString("campaignId");
				ContentValues changes = new ContentValues();
				// putIfChanged's boolean result gates the image download below.
				ContentStore.putIfChanged(stored, "name", badge.getString("name"), changes);
				ContentStore.putIfChanged(stored, "badgeDesc", badge.getString("description"), changes);
				ContentStore.putIfChanged(stored, "title", badge.getString("title"), changes);
				ArrayList<String> tags = new ArrayList<>();
				if (badge.has("tags")) {
					JSONArray tagArray = badge.getJSONArray("tags");

					for (int i = 0; i < tagArray.length(); ++i) {
						tags.add(tagArray.getString(i));
					}
				}

				ContentStore.putIfChanged(stored, "tags", UiUtils.joinWithCommas(tags), changes);
				String imageUrl = badge.getString("image");
				boolean imageChanged = ContentStore.putIfChanged(stored, "badgeImage", imageUrl, changes);
				String imageName = badge.getString("imageName");
				String badgeDirectory = InboxManager.getBadgeDirectory(contextRef.get());
				String imagePath = badgeDirectory + File.separator + imageName;
				// An imageName resolving outside bkBadge ends the update before anything is
				// written.
				if (!InboxManager.isWithinDirectory(badgeDirectory, imagePath)) {
					BKUtilLogger.showErrorLog("bk_test", "Invalid badge image name: " + imageName);
					return;
				}
				boolean imagePathChanged = ContentStore.putIfChanged(stored, "badgeImageName", imagePath, changes);
				// A download starts only when the URL or path changed and the file is missing.
				if (imageChanged || imagePathChanged) {
					File imageFile = new File(imagePath);
					if (!imageFile.exists()) {
						InboxManager.downloadAdImage(contextRef.get(), imageUrl, imagePath);
					}
				}

				// Status and achievedTime are written on every update; "at" defaults to 0.
				changes.put("status", 1);
				Long achievedTime = badge.optLong("at", 0L);
				changes.put("achievedTime", achievedTime);
				if (changes.size() > 0) {
					// Single quotes are doubled inside the SQL literal: id "a'b" with campaign "7"
					// gives badgeId = 'a''b7'.
					String where = String.format("%1$s = '%2$s'", "badgeId", (id + campaignId).replace("'", "''"));
					this.dbOperations.updateTable("Badges", where, changes, -1, null);
				}

				// Reports back with 255, which only logs.
				this.dbOperations.updateBadgeStatus(id + campaignId, achievedTime, 255, this);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		private void insertBadge(JSONObject badge, Context context) {
			if (badge != null) {
				try {
					// Every field except tags and "at" is required; a missing one throws
					// JSONException and nothing is inserted.
					String id = badge.getString("id");
					String campaignId = badge.getString("campaignId");
					String badgeId = id + campaignId;
					String name = badge.getString("name");
					String imageUrl = badge.getString("image");
					String description = badge.getString("description");
					String title = badge.getString("title");
					String imageName = badge.getString("imageName");
					String campaignName = badge.getString("campName");
					Long achievedTime = badge.optLong("at", 0L);
					ArrayList<String> tags = new ArrayList<>();
					if (badge.has("tags")) {
						JSONArray tagArray = badge.getJSONArray("tags");

						for (int i = 0; i < tagArray.length(); ++i) {
							tags.add(tagArray.getString(i));
						}
					}

					String joinedTags = UiUtils.joinWithCommas(tags);
					String badgeDirectory = InboxManager.getBadgeDirectory(context);
					String imagePath = badgeDirectory + File.separator + imageName;
					// The image name must resolve inside bkBadge; otherwise the badge is not
					// inserted.
					if (!InboxManager.isWithinDirectory(badgeDirectory, imagePath)) {
						BKUtilLogger.showErrorLog("bk_test", "Invalid badge image name: " + imageName);
						return;
					}
					File imageFile = new File(imagePath);
					if (!imageFile.exists()) {
						InboxManager.downloadAdImage(context, imageUrl, imagePath);
					}

					ContentValues values = new ContentValues();
					values.put("badgeId", badgeId);
					values.put("name", name);
					values.put("badgeImage", imageUrl);
					values.put("badgeDesc", description);
					values.put("title", title);
					values.put("badgeImageName", imagePath);
					values.put("status", 1);
					values.put("tags", joinedTags);
					values.put("campaignName", campaignName);
					values.put("achievedTime", achievedTime);
					// Reports back with 254, which only logs.
					this.dbOperations.insertRecord(values, 254, this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Continues with a fetched response; RefreshResponseHandler implements it as a refresh pass.
	 */
	public interface ResponseCallback {
		void onResponse(String response);
	}
}
