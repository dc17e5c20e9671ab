package com.ixdanix.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.ixdanix.framework.loader.LibConstants;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LibraryUpdateTest {
	private static final byte[] NEW_LIBRARY = "new library".getBytes();
	private final Application app = RuntimeEnvironment.getApplication();
	private final String loopbackUrl = System.getProperty("spil.lib.url");
	private final AtomicInteger requests = new AtomicInteger();
	private HttpServer server;

	@After
	public void stopServer() {
		server.stop(0);
		System.setProperty("spil.lib.url", loopbackUrl);
	}

	private void serve(final byte[] library) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/spil_lib.jar", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(200, library.length);
			exchange.getResponseBody().write(library);
			exchange.close();
		});
		server.start();
		System.setProperty("spil.lib.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/spil_lib.jar");
	}

	private byte[] localLibrary() throws Exception {
		return Files.readAllBytes(new File(app.getDir(LibConstants.LIB_FOLDER, Context.MODE_PRIVATE), LibConstants.LIB_NAME).toPath());
	}

	// SpilLink as SpilApplication creates it: the version check, then the download it may start.
	private void checkForUpdate() throws Exception {
		new SpilLink(app);
		for (int step = 0; step < 2; step++) {
			CountDownLatch queuedWorkDone = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(queuedWorkDone::countDown);
			assertTrue(queuedWorkDone.await(10, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void downloadsALibraryThatDiffers() throws Exception {
		serve(NEW_LIBRARY);
		checkForUpdate();
		assertArrayEquals(NEW_LIBRARY, localLibrary());
	}

	@Test
	public void downloadsNothingWhenTheLibraryIsTheSame() throws Exception {
		byte[] local = localLibrary();
		serve(local);
		checkForUpdate();
		assertEquals(1, requests.get());
		assertArrayEquals(local, localLibrary());
	}

	@Test
	public void keepsTheLocalCopyWhenTheServerDoesNotAnswer() throws Exception {
		byte[] local = localLibrary();
		serve(NEW_LIBRARY);
		server.stop(0);
		checkForUpdate();
		assertArrayEquals(local, localLibrary());
	}
}
