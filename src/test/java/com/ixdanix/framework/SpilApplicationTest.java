/*
 * Checks three things. The Robolectric application is a SpilApplication that has copied the
 * library from assets to its private folder. spilWithAppID returns the instance SpilLink keeps and
 * logs the start. A newly created activity becomes the application's current activity.
 */
package com.ixdanix.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ixdanix.framework.loader.LibConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SpilApplicationTest {
	@Test
	public void startsTheLibraryAndFollowsTheActivities() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof SpilApplication);
		File lib = new File(app.getDir(LibConstants.LIB_FOLDER, Context.MODE_PRIVATE), LibConstants.LIB_NAME);
		// The copy in the private folder equals the asset byte for byte.
		assertArrayEquals(app.getAssets().open(LibConstants.LIB_NAME).readAllBytes(), Files.readAllBytes(lib.toPath()));

		SpilInterface spil = SpilLink.spilWithAppID(app, "app-1", "token", new HashMap<String, String>());
		assertSame(spil, SpilLink.getInstance());
		// The "Started for app" line shows that start reached the loaded library.
		assertTrue(ShadowLog.getLogsForTag("SPIL").get(0).msg.startsWith("Started for app app-1"));

		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		// Creating the activity is enough for the application to report it as current.
		assertSame(activity, ((SpilApplication) app).getCurrentActivity());
	}
}
