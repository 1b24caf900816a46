/*
 * Holds one push notification row of the visual inbox, filled through the setters and read by the
 * row views. getTitle and getMessage prefer the expanded text whenever it is non-empty and fall
 * back to the plain text otherwise. getAppData and getDeepLinkData return the same field, as do
 * getReadCount and getReadStatus. The carousel image list and link list are kept separately and
 * matched by index.
 */
package com.quadavan.activity.visualinbox.pojos;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * A push notification shown in the visual inbox. The expanded (HTML) title and message take the
 * place of the plain ones when present. The carousel links match the carousel images by index; the
 * app data JSON is also the navigate button's deep link. The date is epoch milliseconds.
 */
public class InboxItemContent {
    private String title;
    private String message;
    private String expandedTitle;
    private String expandedMessage;
    private String campaignId;
    private ArrayList<String> carouselAttachments;
    private ArrayList<String> carouselDeeplinks;
    /**
     * Defaults to 0 so getTimestamp can unbox it before setDate runs; setDate(null) stores a null
     * that getTimestamp cannot unbox, so callers pass a value.
     */
    private Long date = 0L;
    /**
     * Same rule as date: 0 until set, and setReadCount(null) would leave getReadCount and
     * getReadStatus unable to unbox.
     */
    private Integer readCount = 0;
    private String id;
    private Long expiry;
    private String messageId;
    private String imageUrl;
    /**
     * Starts as "" so getType gives a non-null result until setLayoutType stores something else.
     */
    private String layoutType = "";
    private String appData;

    public String getTitle() {
        // TextUtils.isEmpty treats null and "" alike: with expandedTitle "" and title "Sale", the
        // result is "Sale".
        return TextUtils.isEmpty(expandedTitle) ? title : expandedTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return TextUtils.isEmpty(expandedMessage) ? message : expandedMessage;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setExpandedTitle(String expandedTitle) {
        this.expandedTitle = expandedTitle;
    }

    public void setExpandedMessage(String expandedMessage) {
        this.expandedMessage = expandedMessage;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this object; index i
     * pairs with getButtonLinks().get(i).
     */
    public ArrayList<String> getCarouselUrls() {
        return carouselAttachments;
    }

    public void setCarouselAttachments(ArrayList<String> carouselAttachments) {
        this.carouselAttachments = carouselAttachments;
    }

    public ArrayList<String> getButtonLinks() {
        return carouselDeeplinks;
    }

    public void setCarouselDeeplinks(ArrayList<String> carouselDeeplinks) {
        this.carouselDeeplinks = carouselDeeplinks;
    }

    public long getTimestamp() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getReadStatus() {
        return readCount;
    }

    public void setReadCount(Integer readCount) {
        this.readCount = readCount;
    }

    public String getNotificationId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setExpiry(Long expiry) {
        this.expiry = expiry;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getType() {
        return layoutType;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public String getAppData() {
        return appData;
    }

    public String getDeepLinkData() {
        return appData;
    }

    public void setAppData(String appData) {
        this.appData = appData;
    }
}
