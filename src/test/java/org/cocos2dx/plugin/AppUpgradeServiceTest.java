/*
 * Checks `AppUpgradeService` against an `HttpServer` on a free loopback port. Only `/game.apk` has
 * a handler, so any other path gets a 404 from the server. That handler blocks on `release` before
 * replying, which keeps the download pending while the test looks at the progress notification.
 * Each test builds the service with a primary URL and a backup URL and waits for the notification
 * or a toast.
 */
package org.cocos2dx.plugin;

import static com.renlatix.dzxy.qh360.TestEnv.app;
import static com.renlatix.dzxy.qh360.TestEnv.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.renlatix.dzxy.qh360.TestEnv;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

/** The upgrade download, from this machine, with its progress notification. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeServiceTest {
	/**
	 * Filled with `(byte) i`, which repeats 0 to 255 (index 256 gives 0, index 300 gives 44), so a
	 * chunk written at the wrong offset fails the array comparison.
	 */
	private final byte[] apk = new byte[300000];
	/**
	 * Count 1: a single `countDown` lets every held request through.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer files;
	private String base;

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) i;
		// Port 0 lets the system pick a free port, which is read back into `base`; backlog 0 means
		// the system default.
		files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		files.createContext("/game.apk", exchange -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag and still sends the full response.
				Thread.currentThread().interrupt();
			}
			// Declares the exact length, so the response carries a `Content-Length`.
			exchange.sendResponseHeaders(200, apk.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(apk);
			}
		});
		files.start();
		base = "http://127.0.0.1:" + files.getAddress().getPort();
	}

	@After
	public void tearDown() {
		files.stop(0);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static void upgrade(String downloadUrl, String backupUrl) {
		Intent intent = new Intent(app(), AppUpgradeService.class).putExtra("downloadUrl", downloadUrl)
				.putExtra("backupUrl", backupUrl).putExtra("apkFileName", "game.apk");
		Robolectric.buildService(AppUpgradeService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void downloadsWithProgressNotificationAndFallsBackToBackup() throws Exception {
		File dest = new File(Environment.getExternalStorageDirectory(), "download/ztt/game.apk");
		// The primary path has no handler and gets a 404, so only the backup URL can supply the
		// body.
		upgrade(base + "/missing.apk", base + "/game.apk");
		// Checked before `countDown`, while the response is still held, so the notification must
		// exist during the download.
		assertNotNull(shadowOf(notifications()).getNotification(AppUpgradeService.mNotificationId));
		release.countDown();
		// The notification disappearing marks the end of the download; only after that is the file
		// compared.
		waitFor(() -> shadowOf(notifications()).size() == 0);
		assertArrayEquals(apk, Files.readAllBytes(dest.toPath()));
	}

	@Test
	public void unreachablePairToastsFailure() throws Exception {
		// The backup points at loopback port 1, where the test expects the connection to fail, so
		// both URLs fail.
		upgrade(base + "/missing.apk", "http://127.0.0.1:1/game.apk");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(notifications()).size());
	}
}
