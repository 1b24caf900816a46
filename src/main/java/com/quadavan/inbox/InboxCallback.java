/*
 * Lets an implementer receive InboxListener's load through onMessagesFetched instead. The default
 * onInboxLoaded forwards its four arguments unchanged, and the default onError drops errors.
 */
package com.quadavan.inbox;

import com.quadavan.inbox.pojos.InboxMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The same load listener as InboxListener under its other version's names: onMessagesFetched is
 * onInboxLoaded.
 */
public interface InboxCallback extends InboxListener {
	void onInboxUpdated();

	/**
	 * An overload taking one flag; it is separate from the four-argument listener method.
	 */
	void onInboxLoaded(boolean showMessage);

	void onMessagesFetched(boolean isEmpty, ArrayList<InboxMessage> messages, ArrayList<String> dateLabels,
			HashMap<String, ArrayList<InboxMessage>> messagesByDate);

	void onMessageRead(String msgId);

	@Override
	default void onInboxLoaded(boolean isEmpty, ArrayList<InboxMessage> messages, ArrayList<String> dateLabels,
			HashMap<String, ArrayList<InboxMessage>> messagesByDate) {
		onMessagesFetched(isEmpty, messages, dateLabels, messagesByDate);
	}

	@Override
	default void onError(String message) {
	}
}
