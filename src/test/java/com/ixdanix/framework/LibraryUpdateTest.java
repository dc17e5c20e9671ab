/*
 * Tests SpilLink's library update against a local HTTP server. serve publishes a jar at an
 * OS-chosen port and points the spil.lib.url property at it. checkForUpdate then builds SpilLink
 * and waits for its background work. Each test compares the library file in the app's private
 * folder with what it expects, and the property is restored after each test.
 */
package com.ixdanix.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Looper;

import com.ixdanix.framework.loader.LibConstants;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LibraryUpdateTest {
	private static final byte[] NEW_LIBRARY = "new library".getBytes();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The value before the test, put back by stopServer because serve overwrites it.
	 */
	private final String loopbackUrl = System.getProperty("spil.lib.url");
	/**
	 * Counts requests that reach /spil_lib.jar.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	private HttpServer server;

	@After
	public void stopServer() {
		// Every test calls serve, so server is set here.
		server.stop(0);
		System.setProperty("spil.lib.url", loopbackUrl);
	}

	private void serve(final byte[] library) throws Exception {
		// Port 0 lets the OS choose a free port, which is read back on the next lines.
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
		// There are two rounds: one for the version check and one for the download it may queue.
		// In each round, a runnable queued on the serial executor runs only after the tasks
		// already ahead of it, so its latch opening means they are done. Idling the main looper
		// then runs their results.
		for (int step = 0; step < 2; step++) {
			CountDownLatch queuedWorkDone = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(queuedWorkDone::countDown);
			assertTrue(queuedWorkDone.await(10, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// The app is signed with the test key that signed target/signed_lib.jar, or with another certificate.
	private void signApp(byte[] certificate) {
		// Replaces the signatures Robolectric reports for the app, which is the certificate a
		// downloaded library is checked against.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(certificate) };
	}

	private byte[] testKeyCertificate() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream input = new FileInputStream("target/test-signing.p12")) {
			keyStore.load(input, "test-pass".toCharArray());
		}
		// The DER encoding of the certificate under alias "spil".
		return keyStore.getCertificate("spil").getEncoded();
	}

	@Test
	public void downloadsALibrarySignedWithTheAppCertificate() throws Exception {
		byte[] signedLibrary = Files.readAllBytes(new File("target/signed_lib.jar").toPath());
		signApp(testKeyCertificate());
		serve(signedLibrary);
		checkForUpdate();
		assertArrayEquals(signedLibrary, localLibrary());
	}

	@Test
	public void refusesALibraryNotSignedWithTheAppCertificate() throws Exception {
		byte[] local = localLibrary();
		// Arbitrary bytes, so no library signature can match them.
		signApp("another certificate".getBytes());
		serve(Files.readAllBytes(new File("target/signed_lib.jar").toPath()));
		checkForUpdate();
		assertArrayEquals(local, localLibrary());
		// The refusal shows as the first LIB_LOADER log line starting with "Error".
		assertTrue(ShadowLog.getLogsForTag("LIB_LOADER").get(0).msg.startsWith("Error"));
	}

	@Test
	public void downloadsNothingWhenTheLibraryIsTheSame() throws Exception {
		byte[] local = localLibrary();
		serve(local);
		checkForUpdate();
		// Exactly one request reached the server, and the file is unchanged.
		assertEquals(1, requests.get());
		assertArrayEquals(local, localLibrary());
	}

	@Test
	public void keepsTheLocalCopyWhenTheServerDoesNotAnswer() throws Exception {
		byte[] local = localLibrary();
		serve(NEW_LIBRARY);
		// Stopped before the check, so the request cannot connect.
		server.stop(0);
		checkForUpdate();
		assertArrayEquals(local, localLibrary());
	}
}
