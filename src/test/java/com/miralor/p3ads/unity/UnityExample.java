package com.miralor.p3ads.unity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Start: P3AdsPlayer started as Unity starts the game's main activity, then the calls that Unity's
 * scripts make, then the activity destroyed. Run with: mvn test -Dtest=UnityExample -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	@Test
	public void run() {
		ActivityController<P3AdsPlayer> controller = Robolectric.buildActivity(P3AdsPlayer.class).setup();
		P3AdsPlayer player = controller.get();
		player.P3AdsStart();
		player.P3AdsShowNextPopup();
		player.P3AdsShowMoreGames();
		player.P3AdsSetSandbox(true);
		player.P3AdsSetPopupSafe(false);
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
	}
}
