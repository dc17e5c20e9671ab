/*
 * Drives P3AdsPlayer's methods that Unity scripts call and checks, through the P3Ads stub's log
 * lines, what it asked of P3Ads.
 */
package com.miralor.p3ads.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.miralor.p3ads.P3Ads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class P3AdsPlayerTest {
	/**
	 * setup takes a fresh player to resumed for each test.
	 */
	private final ActivityController<P3AdsPlayer> controller = Robolectric.buildActivity(P3AdsPlayer.class).setup();
	private final P3AdsPlayer player = controller.get();

	// What P3Ads was asked, once the handler has run the script calls on the main thread.
	private static List<String> askedOfP3Ads() {
		// The player's calls run through a handler on the main thread, so they are logged only
		// after the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> asked = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("P3Ads"))
			asked.add(item.msg.split(" popup=")[0]);
		return asked;
	}

	@Test
	public void startsP3AdsFromConfigShowsThePopupAndDestroysP3Ads() {
		player.P3AdsStart();
		assertEquals(List.of("create signature=test-signature key=test-key url=http://127.0.0.1:9/p3ads appId=-1", "start"),
				askedOfP3Ads());
		assertNotNull(P3Ads.getInstance());

		player.P3AdsShowNextPopup();
		askedOfP3Ads();
		// After nextPopUp, the popup's view is the first child of the view with id 100.
		assertSame(player.m_popup.GetView(), ((ViewGroup) player.findViewById(100)).getChildAt(0));

		controller.destroy();
		// Destroying the activity destroys P3Ads, which clears the instance.
		assertNull(P3Ads.getInstance());
	}

	@Test
	public void passesEachScriptCallOnWithItsValue() {
		player.P3AdsStart();
		player.P3AdsShowMoreGames();
		player.P3AdsSetSandbox(false);
		player.P3AdsSetPopupSafe(true);
		// The first two entries are create and start.
		assertEquals(List.of("showMoreGame", "setSandboxValue false", "setPopUpSafe true"), askedOfP3Ads().subList(2, 5));
	}
}
