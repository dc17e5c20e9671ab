package com.ixdanix.framework.listeners;

/**
 * Callback listener for all the ads that implement this
 * 
 *
 */
public interface AdsListener {
	
	/**
	 * Ad has been successfully loaded and cached in memory
	 */
	void onAdsLoaded();
	
	/**
	 * Ad has not been loaded. It is not available to show
	 * @param reason The reason why the ads can't be loaded
	 */
	void onAdsFailedToLoad(String reason);
}
