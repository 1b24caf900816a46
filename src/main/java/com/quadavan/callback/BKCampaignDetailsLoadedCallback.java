/*
 * A single notice, without arguments, that campaign details have loaded.
 */
package com.quadavan.callback;

public interface BKCampaignDetailsLoadedCallback {

	void quadavanCampaignDetailsLoaded();
}
