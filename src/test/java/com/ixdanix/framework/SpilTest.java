/*
 * Starts the library through SpilLink before each test, then checks the "Event" lines it logs
 * under SPIL and the interstitial dialog.
 */
package com.ixdanix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.ixdanix.framework.listeners.AdsListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpilTest {
	private SpilInterface spil;

	@Before
	public void start() {
		// Null configs only show up in the start log line.
		spil = SpilLink.spilWithAppID(RuntimeEnvironment.getApplication(), "app-1", "token", null);
	}

	private static List<String> trackedEvents() {
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SPIL"))
			if (item.msg.startsWith("Event "))
				events.add(item.msg);
		return events;
	}

	private static void passTime(Duration time) {
		// Idling the main looper for a given time advances elapsedRealtime by exactly that time,
		// which makes the durations exact.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	@Test
	public void tracksAnEventWithItsParametersAndTheUserId() {
		spil.trackUserId("user-7");
		spil.trackEvent("levelDone", "3", "1200", 45, Collections.singletonMap("mode", "hard"));
		// The caller's map comes first, then level, score and duration, with userId last.
		assertEquals(List.of("Event levelDone {mode=hard, level=3, score=1200, duration=45} userId=user-7"), trackedEvents());
	}

	@Test
	public void tracksATimedEventWithItsDurationAndNoEndWithoutAStart() {
		spil.trackTimedEvent("boss");
		passTime(Duration.ofMillis(1500));
		spil.trackEndTimedEvent("boss");
		// The first end consumed the start, so this one only warns and adds no event.
		spil.trackEndTimedEvent("boss");
		assertEquals(List.of("Event boss {duration=1500}"), trackedEvents());
	}

	@Test
	public void tracksTheSessionWhenTheActivityPauses() {
		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start().resume();
		passTime(Duration.ofSeconds(2));
		// No session is tracked while the activity runs; the session event comes on pause with the
		// 2000 ms that passed.
		assertEquals(List.of(), trackedEvents());
		activity.pause();
		assertEquals(List.of("Event session {activity=android.app.Activity, duration=2000}"), trackedEvents());
	}

	@Test
	public void showsTheInterstitialOnlyOverAStartedActivity() {
		final List<String> told = new ArrayList<String>();
		spil.setAdsListener(new AdsListener() {
			public void onAdsLoaded() {
				told.add("loaded");
			}

			public void onAdsFailedToLoad(String reason) {
				told.add("failed");
			}
		});
		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start();
		spil.showInterstitial();
		Dialog interstitial = ShadowDialog.getLatestDialog();
		assertTrue(interstitial.isShowing());

		// Stopping clears the ads activity, so the next show calls onAdsFailedToLoad instead of
		// showing a dialog.
		activity.stop();
		spil.showInterstitial();
		assertEquals(List.of("loaded", "failed"), told);
		activity.destroy();
		// Destroying the owner activity dismisses the dialog it showed.
		assertFalse(interstitial.isShowing());
	}
}
