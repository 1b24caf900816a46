package com.quadavan.activity.visualinbox.callback;

/**
 * Row events of the visual inbox list. onItemClick reports a row tap (event -909: the navigate
 * button); onItemAction reports a carousel slide tap (event -910) with the slide's link JSON.
 */
public interface InboxCallback {
    void onItemClick(int position, int event);

    void onItemAction(int position, int event, String linkJson);
}
