package com.quadavan.inbox;

import com.quadavan.inbox.pojos.InboxMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hears the stored-inbox load of InboxManager: the messages newest first, the day labels in display
 * order and the messages under each label.
 */
public interface InboxListener {
	void onInboxLoaded(boolean isEmpty, ArrayList<InboxMessage> messages, ArrayList<String> dateLabels,
			HashMap<String, ArrayList<InboxMessage>> messagesByDate);

	void onError(String message);
}
