package com.quadavan.activity.visualinbox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quadavan.BKProperties;
import com.quadavan.QuadaVan;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.visualinbox.adapter.VisualInboxAdapter;
import com.quadavan.activity.visualinbox.callback.InboxCallback;
import com.quadavan.activity.visualinbox.pojos.InboxItem;
import com.quadavan.activity.visualinbox.pojos.InboxItemContent;
import com.quadavan.activity.visualinbox.utils.TextStyler;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.callback.BKInboxAccessListener;
import com.quadavan.pushnotifications.BKNotificationsResponseListener;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.ConfigReader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BKVisualInboxMessagesActivity extends Activity {
    private ArrayList<InboxItem> messages;
    private VisualInboxAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout baseLayout;
    private RelativeLayout headerLayout;
    private ImageView backButton;
    private TextView titleView;
    private Bundle extras;
    boolean firstLoad = true;
    int unreadCount = 0;
    private int inboxType;
    private boolean showReadNotifications;
    private int delistingType;
    private boolean loadMoreEnabled;
    private int fetchLimit = 10;
    private boolean displayCount;
    private boolean displayTime;
    JSONObject inboxConfig;

    @Override
    public void onBackPressed() {
        // Dismissal is reported after the default back handling has started finishing the
        // activity.
        super.onBackPressed();
        notifyInboxDismissed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Window features must be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (NullPointerException e) {
            // fail silent
        }
        setContentView(R.layout.activity_bk_visual_inbox);
        // The inbox-specific callback takes precedence; the general callback is used only when it
        // is absent.
        if (QuadaVanCore.getInstance().inboxCallback != null) {
            QuadaVanCore.getInstance().inboxCallback.quadaVanInboxActivityPresented();
        } else if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
            QuadaVan.getBKInstance().getQuadaVanCallback().quadaVanInboxActivityPresented();
        }
        firstLoad = true;
        inboxConfig = loadInboxConfig(this);
        extras = QuadaVanCore.getInstance().extras;
        // Each option comes from the shared extras, with the defaults shown when a key is absent.
        inboxType = extras.getInt("bkInboxType", BKProperties.BKInboxMessageType.AllNotifications.getValue());
        showReadNotifications = extras.getBoolean("bkShowReadNotifications", true);
        delistingType = extras.getInt("BKDeListingType", BKProperties.BKDeListingMessageType.Campaign.getValue());
        loadMoreEnabled = extras.getBoolean("BKEnableLoadMore", true);
        fetchLimit = extras.getInt("BKPushFetchLimit", fetchLimit);
        displayCount = extras.getBoolean("BKDisplayMsgCount", true);
        displayTime = extras.getBoolean("BKDisplayTime", true);
        backButton = (ImageView) findViewById(R.id.toolbar_left_iv);
        backButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyInboxDismissed();
                BKVisualInboxMessagesActivity.this.finish();
            }
        });
        baseLayout = (LinearLayout) findViewById(R.id.base_inbox_layout);
        headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
        // Default header color; applyStyling runs last so the config color can override it.
        headerLayout.setBackgroundColor(Color.parseColor("#50C8FF"));
        titleView = (TextView) findViewById(R.id.header_title);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
        recyclerView = (RecyclerView) findViewById(R.id.inbox_details_rv);
        setupRecyclerView();
        refreshInbox();
        // Pull-to-refresh is available only when load-more is enabled.
        swipeRefresh.setEnabled(loadMoreEnabled);
        if (loadMoreEnabled) {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshInbox();
                }
            });
        }
        applyStyling();
    }

    private void fetchInboxMessages() {
        QuadaVan quadaVan = QuadaVan.getBKInstance();
        if (quadaVan == null) {
            return;
        }

        quadaVan.fetchInboxInfo(new BKInboxAccessListener() {
            @Override
            public void onMessagesAvailable(List<HashMap<String, Object>> response) {
                // Convert List<HashMap<String,Object>> into JSONArray
                JSONArray jsonArray = new JSONArray();
                for (HashMap<String, Object> itemMap : response) {
                    JSONObject jsonObject = new JSONObject();

                    for (Map.Entry<String, Object> entry : itemMap.entrySet()) {
                        try {
                            String key = entry.getKey();
                            if (key.equalsIgnoreCase("activities")) {
                                JSONArray activitiesArray = new JSONArray();
                                List<HashMap<String, Object>> activitiesList = (List<HashMap<String, Object>>) entry.getValue();

                                for (HashMap<String, Object> activityMap : activitiesList) {
                                    JSONObject activityObj = new JSONObject();
                                    for (Map.Entry<String, Object> actEntry : activityMap.entrySet()) {
                                        activityObj.put(actEntry.getKey(), actEntry.getValue());
                                    }
                                    activitiesArray.put(activityObj);
                                }
                                jsonObject.put(key, activitiesArray);
                            } else {
                                jsonObject.put(key, entry.getValue());
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    jsonArray.put(jsonObject);
                }
                BKUtilLogger.showErrorLog("bk_test", "Meesages" + response.toString());
                // Rebuilds the list from in-app messages only; notifications from
                // fetchNotifications are appended after this by parseNotifications.
                messages.clear();
                for (int i = 0; i < response.size(); i++) {
                    InboxItem item = new InboxItem();
                    List<HashMap<String, Object>> list = (List<HashMap<String, Object>>)
                            response.get(i).get("activities");

                    // Only the first entry of "activities" feeds the item.
                    HashMap<String, Object> activityMap = list.get(0);
                    item.setName((String) response.get(i).get("name"));
                    item.setActivityName((String) activityMap.get("actName"));
                    long insertionTimeMillis;
                    try {
                         // insertionTime is taken as seconds and scaled to milliseconds, e.g. 1234
                         // becomes 1234000, matching the millisecond "date" of notifications so
                         // both sort together. An unparsable value falls back to now, which sorts
                         // the item to the top.
                         insertionTimeMillis =
                                Long.parseLong(activityMap.get("insertionTime").toString()) * 1000;
                    } catch (NumberFormatException e) {
                        insertionTimeMillis = Calendar.getInstance().getTimeInMillis();
                    }
                    item.setTimestamp(String.valueOf(insertionTimeMillis));
                    try {
                        // A missing or non-integer "read" value throws on this cast. The catch
                        // keeps the item as unread, but unreadCount is not incremented for it.
                        int isRead = (int) activityMap.get("read");
                        item.setReadCount(isRead);
                        // With read messages hidden, the item is skipped before it is counted or
                        // added.
                        if (!showReadNotifications && isRead != 0) {
                            continue;
                        } else {
                            if (isRead == 0) {
                                unreadCount++;
                            }
                        }
                    } catch (Exception ex) {
                        // Mark as unread
                        item.setReadCount(0);
                    }
                    item.setActivityData(activityMap);
                    messages.add(item);
                }

                // firstLoad stays true for the chained notification fetch so it still passes
                // fetchSynced as true; fetchNotifications clears it on response.
                if (inboxType == BKProperties.BKInboxMessageType.OnlyInAppNudges.getValue()) {
                    firstLoad = false;
                    showMessages();
                } else {
                    fetchNotifications(firstLoad);
                }
            }
        });
    }

    private void setupRecyclerView() {
        messages = new ArrayList<>();
        adapter = new VisualInboxAdapter(messages, inboxConfig);
        adapter.setShowTimestamp(displayTime);
        adapter.setCallback(new InboxCallback() {
            @Override
            public void onItemClick(int position, int event) {
                // Runs first so the unread check sees the count before the click marks the item
                // read.
                decrementUnread(position);
                // event -909: open the push message and deliver its app data
                if (event == -909) {
                    InboxItem inboxItem = messages.get(position);
                    InboxItemContent content = inboxItem.getContent();
                    if (content != null) {
                        handleMessageClick(inboxItem, content);
                        JSONObject jsonObject = null;
                        String appData = content.getAppData();
                        try {
                            jsonObject = new JSONObject(appData);
                            HashMap<String, Object> campaignMap = jsonToMap(jsonObject);
                            finishWithCallback(BKActivityTypes.ACTIVITY_ANY, campaignMap);
                        } catch (Exception ex) {

                        }
                    }
                } else {
                    onItemClicked(position);
                }
            }

            @Override
            public void onItemAction(int position, int event, String deeplink) {
                decrementUnread(position);
                InboxItem inboxItem = messages.get(position);
                InboxItemContent content = inboxItem.getContent();
                if (content != null) {
                    handleMessageClick(inboxItem, content);
                    try {
                        // The deeplink string must be a JSON object. Otherwise nothing is
                        // forwarded and the inbox stays open.
                        JSONObject jsonObject = new JSONObject(deeplink);
                        HashMap<String, Object> campaignMap = jsonToMap(jsonObject);
                        finishWithCallback(BKActivityTypes.ACTIVITY_ANY, campaignMap);
                    } catch (Exception ex) {

                    }
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void notifyInboxDismissed() {
        if (QuadaVanCore.getInstance().inboxCallback != null) {
            QuadaVanCore.getInstance().inboxCallback.quadaVanInboxActivityDismissed();
        } else if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
            QuadaVan.getBKInstance().getQuadaVanCallback().quadaVanInboxActivityDismissed();
        }
    }

    private void showMessages() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sorting, adapter and spinner updates run on the UI thread because the fetch
                // callbacks may not.
                Collections.sort(messages, new TimestampComparator());
                adapter.setItems(messages);
                updateCountLabel();
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * On first load for AllNotifications or OnlyInAppNudges, in-app messages are fetched first;
     * that callback then chains to fetchNotifications unless the type is OnlyInAppNudges. The
     * return keeps notifications from being fetched twice. Later refreshes fetch only
     * notifications, and OnlyInAppNudges just stops the spinner.
     */
    private void refreshInbox() {
        swipeRefresh.setRefreshing(true);
        if (firstLoad
                && (inboxType == BKProperties.BKInboxMessageType.AllNotifications.getValue()
                || inboxType == BKProperties.BKInboxMessageType.OnlyInAppNudges.getValue())) {
            fetchInboxMessages();
            return;
        } else if (inboxType == BKProperties.BKInboxMessageType.AllNotifications.getValue()
                || inboxType == BKProperties.BKInboxMessageType.OnlyPushNotifications.getValue()) {
            fetchNotifications(firstLoad);
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    private void updateCountLabel() {
        if (displayCount) {
            try {
                // Keeps only the text before the first "-", dropping the previous " -
                // unread/total" suffix so it does not stack. For example "Inbox - 3/10" becomes
                // "Inbox - 2/10". A base title containing "-" is cut at that hyphen.
                String titleText = titleView.getText().toString().split("-")[0];
                String updatedTitle = titleText.trim() + " - " +
                        unreadCount + "/" +
                        messages.size();
                titleView.setText(updatedTitle);
            } catch (Exception ex) {

            }
        }
    }

    private void applyStyling() {
        // Each setting has its own try so one missing or invalid entry does not stop the rest.
        // Within the header block, a failing color also skips back-button and title styling.
        if (inboxConfig != null) {
            try {
                String bgColor = inboxConfig.optString("bgColor");
                baseLayout.setBackgroundColor(Color.parseColor(bgColor));
            } catch (Exception ex) {
            }
            try {
                String imgSrc = inboxConfig.optString("bgImage");
                TextStyler.setBackgroundImage(this, imgSrc, baseLayout);
            } catch (Exception ex) {
            }
            try {
                JSONObject jsonObject = inboxConfig.getJSONObject("header");
                String headerBg = jsonObject.optString("bgColor");
                headerLayout.setBackgroundColor(Color.parseColor(headerBg));
                JSONObject jsonData = jsonObject.getJSONObject("backButton");
                TextStyler.applyImageStyle(backButton, jsonData, this);
                jsonData = jsonObject.getJSONObject("title");
                TextStyler.applyTextStyle(titleView, jsonData, this);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Must run before the read count is incremented (handleMessageClick, onItemClicked). It
     * decrements only while the item still reads 0, so calling it afterwards would never lower the
     * count.
     */
    private void decrementUnread(int position) {
        try {
            InboxItem inboxItem = messages.get(position);
            InboxItemContent content = inboxItem.getContent();
            boolean wasUnread;
            if (content != null) {
                wasUnread = content.getReadCount() == 0;
            } else {
                wasUnread = (inboxItem.getReadCount() == 0);
            }
            if (wasUnread) {
                unreadCount--;
                updateCountLabel();
            }
        } catch (Exception ex) {

        }
    }


    /**
     * Reads the bundled config asset. A missing file or invalid JSON yields null, which skips all
     * styling.
     */
    private JSONObject loadInboxConfig(Context context) {
        try {
            InputStream is = context.getAssets().open("UpshotInboxConfig.json");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                ConfigReader.copy(is, bos);
            } finally {
                bos.close();
                is.close();
            }

            // Decodes the bytes with the platform default charset.
            String jsonString = new String(bos.toByteArray());
            return new JSONObject(jsonString);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Orders newest first, e.g. timestamps 2000 then 1000. A timestamp that fails to parse leaves
     * that side, and any side not yet parsed, at 0.
     */
    class TimestampComparator implements Comparator<InboxItem> {

        @Override
        public int compare(InboxItem o1, InboxItem o2) {
            Long time1 = 0L;
            Long time2 = 0L;
            try {
                time1 = Long.valueOf(o1.getTimestamp());
                time2 = Long.valueOf(o2.getTimestamp());
            } catch (Exception ex) {

            }

            if (time2.compareTo(time1) < 0) {
                return -1;
            }

            if (time2.compareTo(time1) > 0) {
                return 1;
            }

            return 0;
        }
    }

    private void fetchNotifications(boolean fetchSynced) {
        QuadaVan.getBKInstance().getNotifications(this,
                fetchSynced, fetchLimit, new BKNotificationsResponseListener() {
                    @Override
                    public void notificationsResponse(Object response) {
                        // The first response switches later fetches to fetchSynced false.
                        if (firstLoad) {
                            firstLoad = false;
                        }
                        parseNotifications(response);
                    }

                    @Override
                    public void onErrorReceived(final Object error) {
                        // Toasts must be shown on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BKVisualInboxMessagesActivity.this, "response: " + error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    private void parseNotifications(Object response) {
        try {
            // A JSONException aborts the remaining entries. Items already added are kept and
            // showMessages still runs.
            JSONArray jsonArray = new JSONArray(response.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                InboxItemContent content = new InboxItemContent();
                content.setMessage(jsonObject.optString("message"));
                content.setTitle(jsonObject.optString("title"));
                content.setExpandedMessage(jsonObject.optString("emsg"));
                content.setExpandedTitle(jsonObject.optString("etitle"));
                content.setCampaignId(jsonObject.optString("cid"));
                try {
                    ArrayList<String> carouselAttachmentsList = new ArrayList<>();
                    // optJSONArray gives null when the key is absent. The resulting exception is
                    // caught and the carousel list is left unset.
                    JSONArray carouselAttachmentsArray = jsonObject.optJSONArray("carousel_attachments");
                    for (int j = 0; j < carouselAttachmentsArray.length(); j++) {
                        carouselAttachmentsList.add(carouselAttachmentsArray.getString(j));
                    }
                    content.setCarouselAttachments(carouselAttachmentsList);
                } catch (Exception ex) {

                }
                try {
                    ArrayList<String> carouseDeeplinkList = new ArrayList<>();
                    JSONArray carouselDeeplinkArray = jsonObject.optJSONArray("carousel_deeplink");
                    for (int j = 0; j < carouselDeeplinkArray.length(); j++) {
                        carouseDeeplinkList.add(carouselDeeplinkArray.getString(j));
                    }
                    content.setCarouselDeeplinks(carouseDeeplinkList);
                } catch (Exception ex) {

                }
                Long insertionTimeMillis;
                try {
                    insertionTimeMillis =
                            Long.valueOf(jsonObject.optString("date"));
                } catch (NumberFormatException e) {
                    insertionTimeMillis = Calendar.getInstance().getTimeInMillis();
                }

                content.setDate(insertionTimeMillis);
                // Defaults to 0, so a missing or unparsable "read" counts as unread.
                Integer isRead = 0;
                try {

                    isRead = Integer.valueOf(jsonObject.optString("read"));
                } catch (Exception ex) {
                }
                content.setReadCount(isRead);
                content.setId(jsonObject.optString("id"));
                try {
                    // On a parse failure the expiry is left unset.
                    content.setExpiry(Long.valueOf(jsonObject.optString("expiry")));
                } catch (NumberFormatException e) {

                }
                content.setMessageId(jsonObject.optString("msg_id"));
                content.setImageUrl(jsonObject.optString("image_url"));
                content.setLayoutType(jsonObject.optString("layout_type"));
                //appData
                String appData = jsonObject.optString("appData");
                content.setAppData(appData);
                InboxItem item = new InboxItem();
                item.setTimestamp(insertionTimeMillis.toString());
                item.setContent(content);
                // Read notifications are dropped when hidden; only unread ones raise unreadCount.
                if (showReadNotifications || isRead == 0) {
                    if (isRead == 0) {
                        unreadCount++;
                    }
                    messages.add(item);
                }//If read messages to be removed
            }
        } catch (JSONException e) {
        }
        showMessages();
    }

    private void handleMessageClick(InboxItem inboxItem, InboxItemContent content) {
        content.setReadCount(inboxItem.getReadCount() + 1);
        // Reports the read state by notification id and redraws the list with the new count.
        QuadaVanCore.getInstance().markMessageRead(this, content.getNotificationId(), null);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shallow conversion: nested objects and arrays stay as JSONObject and JSONArray values.
     */
    public HashMap<String, Object> jsonToMap(JSONObject jsonObject) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<?> keysIterator = jsonObject.keys();
        while (keysIterator.hasNext()) {
            String key = (String) keysIterator.next();
            try {
                map.put(key, jsonObject.get(key));
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Notification items are only marked read. In-app items are marked read locally, then their
     * activity is loaded by "activityId".
     */
    private void onItemClicked(int position) {
        InboxItem item = messages.get(position);
        InboxItemContent content = item.getContent();
        if (content != null) {
            handleMessageClick(item, content);
            return;
        }
        item.setReadCount(item.getReadCount() + 1);
        adapter.notifyDataSetChanged();
        QuadaVan quadaVan = QuadaVan.getBKInstance();
        if (quadaVan == null) {
            return;
        }

        try {
            quadaVan.getActivity((String) item.getActivityData().get("activityId"),
                    new BKActivityCallback() {
                        @Override
                        public void onActivityCreated(BKActivityTypes activityType) {

                        }

                        @Override
                        public void onActivityError(int error) {

                        }

                        @Override
                        public void onActivitySkipped(BKActivityTypes activityType) {

                        }

                        @Override
                        public void quadaVanActivityPerformedActionWithParams(BKActivityTypes activityType, Map<String, Object> params) {
                            // Only an action with params closes the inbox; the other activity
                            // events leave it open.
                            finishWithCallback(activityType, params);
                        }

                        @Override
                        public void onActivityDestroyed(BKActivityTypes activityType) {

                        }
                    });
        } catch (Exception ex) {

        }
    }

    /**
     * The app callback receives the action before the dismissed callback fires and the activity
     * finishes.
     */
    private void finishWithCallback(BKActivityTypes activityType, Map<String, Object> params) {
        QuadaVan quadaVan = QuadaVan.getBKInstance();
        if (quadaVan.getQuadaVanCallback() != null) {
            quadaVan.getQuadaVanCallback().quadaVanActivityPerformedActionWithParams(activityType, params);
        }
        notifyInboxDismissed();
        finish();
    }
}
