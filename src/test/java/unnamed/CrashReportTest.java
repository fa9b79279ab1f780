/*
 * Runs the game activity under Robolectric, crashes a worker thread with an uncaught exception,
 * and then checks two things: the local SdkServer's recorded posts and the external-storage log
 * folder. With a device id, the trace must reach /lists/report/ exactly once and its file must
 * then be deleted. Without one, the file must stay and nothing is posted. A trace file placed
 * before the run must be posted and removed by ReportUploadThread.
 */
package unnamed;

import static com.renlatix.dzxy.qh360.TestEnv.idle;
import static com.renlatix.dzxy.qh360.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.renlatix.dzxy.qh360.TestEnv;
import com.renlatix.dzxy.qh360.zxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import sdkserver.SdkServer;

/** Crash traces written, posted and deleted once the server has them. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	private SdkServer server;
	private File logDir;

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		TestEnv.deviceId("861234567890123");
		server = TestEnv.server();
		// The folder where crash traces land; setUp does not create it, so the leftover test makes
		// it itself.
		logDir = new File(Environment.getExternalStorageDirectory(), "galrotro.plugin/log");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Returns the first report post holding the text, or null while none has arrived, which is why
	 * callers poll it through waitFor.
	 */
	private SdkServer.Received reportContaining(String text) {
		for (SdkServer.Received post : server.received())
			if (post.path.equals("/lists/report/") && post.body.contains(text))
				return post;
		return null;
	}

	/** A game thread that dies of an uncaught exception. */
	private static void crash(String message) throws InterruptedException {
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		crashing.start();
		// Joining means the thread has died and its uncaught exception has been dispatched before
		// any assertion runs.
		crashing.join();
	}

	@Test
	public void uncaughtExceptionIsWrittenPostedAndDeleted() throws Exception {
		// One full create-to-destroy cycle runs before the activity that stays resumed, so the
		// crash happens in a second instance.
		Robolectric.buildActivity(zxy.class).create().start().resume().pause().stop().destroy();
		Robolectric.buildActivity(zxy.class).create().start().resume();
		idle();
		crash("boom in the game");
		assertEquals(1, TestEnv.uncaught.size());
		assertEquals("boom in the game", TestEnv.uncaught.get(0).getMessage());

		waitFor(() -> reportContaining("boom in the game") != null);
		SdkServer.Received report = reportContaining("boom in the game");
		assertEquals(String.valueOf(TestEnv.GAME_ID), report.gameId);
		assertTrue(report.body.contains("Model: " + android.os.Build.MODEL));
		waitFor(() -> logDir.list().length == 0);
		// Counting every post with the text, on any path, proves the trace was sent only once.
		assertEquals(1, server.received().stream().filter(post -> post.body.contains("boom in the game")).count());
	}

	@Test
	public void withoutDeviceIdTheTraceIsKeptAndNothingMoreCrashes() throws Exception {
		TestEnv.deviceId(null);
		Robolectric.buildActivity(zxy.class).create().start().resume();
		idle();
		crash("boom without id");
		// No report is expected, so nothing can be awaited; the fixed pause gives any upload time
		// to happen first.
		Thread.sleep(1500);
		assertEquals(1, TestEnv.uncaught.size());
		assertEquals(1, logDir.list().length);
		assertTrue(reportContaining("boom without id") == null);
	}

	@Test
	public void leftoverTracesArePostedByTheUploadThread() throws Exception {
		logDir.mkdirs();
		Files.write(new File(logDir, "crash2026-01-01 10_00_00.trace").toPath(), "left from last run".getBytes());
		// Waits at most 40 seconds for the thread to finish with the file.
		new ReportUploadThread(TestEnv.GAME_ID, "861234567890123").join(40000);
		assertTrue(reportContaining("left from last run") != null);
		assertEquals(0, logDir.list().length);
	}
}
