package com.quadavan.activity.visualinbox.pojos;

import java.util.HashMap;

/**
 * One row of the visual inbox: an in-app campaign (name, activity name and activity data) or,
 * when content is set, a push notification. The timestamp is epoch milliseconds as text; a read
 * count of 0 means unread.
 */
public class InboxItem {
    private String name;
    private String activityName;
    private String timestamp;
    private int readCount;
    private HashMap<String, Object> activityData;
    private InboxItemContent content;
    private boolean expanded;

    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getReadStatus() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public HashMap<String, Object> getActivityData() {
        return activityData;
    }

    public void setActivityData(HashMap<String, Object> activityData) {
        this.activityData = activityData;
    }

    public InboxItemContent getContent() {
        return content;
    }

    public void setContent(InboxItemContent content) {
        this.content = content;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
