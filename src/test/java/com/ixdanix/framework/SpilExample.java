/*
 * Runs as a test so the calls' log lines can be read on stdout.
 */
package com.ixdanix.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.ixdanix.framework.listeners.AdsListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Start: the app that Robolectric starts from the manifest, then what a game does through SpilLink.
 * Run with: mvn test -Dtest=SpilExample -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class SpilExample {
	@Test
	public void run() {
		Map<String, String> configs = new HashMap<String, String>();
		configs.put("store", "example");
		SpilInterface spil = SpilLink.spilWithAppID(RuntimeEnvironment.getApplication(), "example-app", "example-token", configs);
		spil.trackUserId("player-1");
		spil.trackEvent("gameStarted");
		spil.trackPage("mainMenu");
		spil.trackTimedEvent("level1");

		// setup takes the activity through create, start and resume, so showInterstitial below has
		// an activity to show over.
		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
		// Idling advances the clock SystemClock.elapsedRealtime reads, so level1 ends with
		// duration=30000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		spil.trackEndTimedEvent("level1");
		// Level, score and duration are passed as given and logged with the event.
		spil.trackEvent("levelDone", "1", "1200", 30000);
		spil.setAdsListener(new AdsListener() {
			public void onAdsLoaded() {
				Log.i("SpilExample", "Interstitial shown");
			}

			public void onAdsFailedToLoad(String reason) {
				Log.i("SpilExample", "No interstitial: " + reason);
			}
		});
		// An activity has been started, so the listener logs "Interstitial shown".
		spil.showInterstitial();
		// The pause logs the session event, and destroy dismisses the interstitial shown over this
		// activity.
		activity.pause().stop().destroy();
	}
}
