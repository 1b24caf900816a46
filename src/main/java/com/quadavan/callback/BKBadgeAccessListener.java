/*
 * Receives badges grouped by string key, each a list of attribute maps.
 */
package com.quadavan.callback;

import java.util.HashMap;
import java.util.List;

public interface BKBadgeAccessListener {

	void onBadgesAvailable(HashMap<String, List<HashMap<String, Object>>> badges);
}
