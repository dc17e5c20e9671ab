/*
 * Contract for the tracking and ad library that SpilLink obtains, either from a dex-loaded loader
 * or from a locally built Spil. Tracking methods record events, pages, users, timed events and
 * errors. The ad methods receive the activity lifecycle calls forwarded by SpilApplication.
 */
package com.ixdanix.framework;

import android.app.Activity;
import android.content.Context;

import com.ixdanix.framework.listeners.AdsListener;

import java.util.Map;

public interface SpilInterface {
	/**
	 * The returned instance, not the receiver, is what spilWithAppID stores and getInstance later
	 * hands out.
	 */
	SpilInterface start(Context applicationContext, String applicationID, String authToken, Map<String, String> configs);
	/* tracking methods */
	void trackEvent(String eventName);
	void trackEvent(String eventName, Map<String, String> params);
	void trackEvent(String eventName, String level, String score, long duration);
	void trackEvent(String eventName, String level, String score, long duration, Map<String, String> params);
	void trackUserId(String userId);
	void trackPage(String pageName);
	void trackTimedEvent(String eventName);
	void trackEndTimedEvent(String eventName);
	void trackEndTimedEvent(String eventName, Map<String, String> params);
	void trackError(String errorNumber, String errorType, String errorMessage);
	/* Ad methods */
	void onAdsStart(Activity act);
	void onAdsStop(Activity act);
	void onAdsDestroy(Activity act);
	void onStartTracking(Activity act);
	void onStopTracking(Activity act);
	void setAdsListener(AdsListener listener);
	void showInterstitial();
}
