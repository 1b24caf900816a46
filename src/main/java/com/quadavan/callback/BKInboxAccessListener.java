/*
 * Receives inbox messages as a list of key-to-value maps, one per message.
 */
package com.quadavan.callback;

import java.util.HashMap;
import java.util.List;

public interface BKInboxAccessListener {

	void onMessagesAvailable(List<HashMap<String, Object>> messages);
}
