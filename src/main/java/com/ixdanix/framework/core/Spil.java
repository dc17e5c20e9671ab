/*
 * Implements SpilInterface with local state only. Each tracking method ends in track, which logs
 * the event name, a parameter map built by with, and the user id last given to trackUserId. Timed
 * events and activity sessions follow one pattern: a start stores SystemClock.elapsedRealtime in a
 * map, and the matching end removes it through elapsedSince, so a start is reported by at most one
 * end. For ads, onAdsStart and onAdsStop keep the activity to show over. showInterstitial needs
 * that activity and reports the outcome to the listener, and onAdsDestroy dismisses the dialog the
 * destroyed activity owns.
 */
package com.ixdanix.framework.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.ixdanix.framework.SpilInterface;
import com.ixdanix.framework.listeners.AdsListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Spil library, the class that DexLibraryLoader loads from spil_lib.jar and SpilLink hands to the game.
 * The analytics backend is no part of this code: every tracked event is written to the Android log under
 * the tag SPIL. The ad network is no part of it either: the interstitial is a placeholder dialog, a word
 * and a button that closes it.
 */
public class Spil implements SpilInterface {
	private static final String TAG = "SPIL";

	private String userId;
	/**
	 * Start times keyed by event name; a second start with the same name before its end replaces
	 * the first, and an end removes the entry.
	 */
	private final Map<String, Long> timedEvents = new HashMap<String, Long>();
	/**
	 * Start times keyed by activity instance, from onStartTracking until onStopTracking removes
	 * them.
	 */
	private final Map<Activity, Long> sessions = new HashMap<Activity, Long>();
	/**
	 * The activity to show the interstitial over; null until onAdsStart and again after that
	 * activity's onAdsStop, and showInterstitial fails while it is null.
	 */
	private Activity adsActivity;
	/**
	 * The last dialog shown, kept so a new one can replace it and onAdsDestroy can dismiss it.
	 */
	private AlertDialog interstitial;
	private AdsListener adsListener;

	@Override
	public SpilInterface start(Context applicationContext, String applicationID, String authToken, Map<String, String> configs) {
		Log.i(TAG, "Started for app " + applicationID + " with configs " + configs);
		return this;
	}

	/* tracking methods */
	@Override
	public void trackEvent(String eventName) {
		track(eventName, null);
	}

	@Override
	public void trackEvent(String eventName, Map<String, String> params) {
		track(eventName, params);
	}

	@Override
	public void trackEvent(String eventName, String level, String score, long duration) {
		trackEvent(eventName, level, score, duration, null);
	}

	@Override
	public void trackEvent(String eventName, String level, String score, long duration, Map<String, String> params) {
		// Parameters the caller passes come first, then level, score and duration, so a caller key
		// named "level" is overwritten. For example, {mode=hard} with level 3, score 1200,
		// duration 45 logs {mode=hard, level=3, score=1200, duration=45}.
		track(eventName, with(params, "level", level, "score", score, "duration", String.valueOf(duration)));
	}

	@Override
	public void trackUserId(String userId) {
		// Null stops the userId suffix in later events; the value is not tracked as an event
		// itself.
		this.userId = userId;
	}

	@Override
	public void trackPage(String pageName) {
		track("pageView", with(null, "page", pageName));
	}

	@Override
	public void trackTimedEvent(String eventName) {
		timedEvents.put(eventName, SystemClock.elapsedRealtime());
	}

	@Override
	public void trackEndTimedEvent(String eventName) {
		trackEndTimedEvent(eventName, null);
	}

	@Override
	public void trackEndTimedEvent(String eventName, Map<String, String> params) {
		// The start is removed here, so a second end with no new start gets null and takes the
		// warning path.
		String duration = elapsedSince(timedEvents, eventName);
		if (duration == null) {
			Log.w(TAG, "Timed event " + eventName + " ended without a start: not tracked");
			return;
		}
		// The duration is in milliseconds, added after any caller parameters.
		track(eventName, with(params, "duration", duration));
	}

	@Override
	public void trackError(String errorNumber, String errorType, String errorMessage) {
		track("error", with(null, "number", errorNumber, "type", errorType, "message", errorMessage));
	}

	@Override
	public void onStartTracking(Activity act) {
		sessions.put(act, SystemClock.elapsedRealtime());
	}

	@Override
	public void onStopTracking(Activity act) {
		String duration = elapsedSince(sessions, act);
		// A stop with no recorded start is dropped without a log line.
		if (duration != null)
			track("session", with(null, "activity", act.getClass().getName(), "duration", duration));
	}

	/* Ad methods */
	@Override
	public void onAdsStart(Activity act) {
		adsActivity = act;
	}

	@Override
	public void onAdsStop(Activity act) {
		// Only the current activity clears the field, so a late stop from an older activity leaves
		// a newer one in place.
		if (adsActivity == act)
			adsActivity = null;
	}

	@Override
	public void onAdsDestroy(Activity act) {
		onAdsStop(act);
		// The dialog is dismissed only if the destroyed activity owns it; a dialog over another
		// activity stays.
		if (interstitial != null && interstitial.getOwnerActivity() == act) {
			interstitial.dismiss();
			interstitial = null;
		}
	}

	@Override
	public void setAdsListener(AdsListener listener) {
		adsListener = listener;
	}

	@Override
	public void showInterstitial() {
		if (adsActivity == null) {
			Log.w(TAG, "No started activity to show an interstitial over");
			if (adsListener != null)
				adsListener.onAdsFailedToLoad("No started activity to show the interstitial over");
			return;
		}
		// Only one interstitial is kept, so the previous one is dismissed before a new one
		// replaces it.
		if (interstitial != null)
			interstitial.dismiss();
		interstitial = new AlertDialog.Builder(adsActivity).setMessage("Advertisement")
				.setPositiveButton("Close", null).show();
		// The owner set here is what onAdsDestroy compares against.
		interstitial.setOwnerActivity(adsActivity);
		if (adsListener != null)
			adsListener.onAdsLoaded();
	}

	private void track(String eventName, Map<String, String> params) {
		// The line reads "Event name {k=v, ...} userId=u", with the map and userId parts left out
		// when null; tests match this text.
		Log.i(TAG, "Event " + eventName + (params == null ? "" : " " + params) + (userId == null ? "" : " userId=" + userId));
	}

	private static String elapsedSince(Map<?, Long> starts, Object key) {
		Long start = starts.remove(key);
		// The value is in milliseconds: a start of 1000 and a current time of 2500 give "1500". A
		// missing key gives null.
		return start == null ? null : String.valueOf(SystemClock.elapsedRealtime() - start);
	}

	private static Map<String, String> with(Map<String, String> params, String... pairs) {
		// A copy in insertion order, so the caller's map is left unchanged and the log keeps a
		// fixed key order.
		Map<String, String> all = params == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(params);
		// pairs must alternate key and value; an odd count makes pairs[i + 1] run past the end.
		for (int i = 0; i < pairs.length; i += 2)
			all.put(pairs[i], pairs[i + 1]);
		return all;
	}
}
