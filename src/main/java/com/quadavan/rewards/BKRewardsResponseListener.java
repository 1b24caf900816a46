/*
 * RewardsManager passes a successful reply body to rewardsResponse and any failure to
 * onErrorReceived.
 */
package com.quadavan.rewards;

public interface BKRewardsResponseListener {

	void rewardsResponse(Object response);

	void onErrorReceived(Object error);
}
