/*
 * Robolectric tests of the GalroTroHelper recording API, called from a plain activity as a game
 * would call it. Each callback of the record and support listeners appends a short string to one
 * shared list, and the tests compare that list with the exact expected sequence. setUp resets the
 * test environment, initializes the helper with the game id and registers the record listener, so
 * every test starts from the same state. The tests cover a normal clip, a stop forced by the
 * duration limit, a failing recorder and the device support check from a list file and from the
 * server.
 */
package cn.galrotro.core;

import static com.renlatix.dzxy.qh360.TestEnv.app;
import static com.renlatix.dzxy.qh360.TestEnv.idleFor;
import static com.renlatix.dzxy.qh360.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import com.renlatix.dzxy.qh360.TestEnv;
import com.ymtx.recordsdk.YmtxRecordSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sdkserver.SdkServer;

/** The recording API, called from a game's activity as a game would. */
@RunWith(RobolectricTestRunner.class)
public class GalroTroHelperTest {
	/**
	 * Copy-on-write so that callbacks that may come from other threads can append while waitFor
	 * reads the list.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<String>();

	private final GalroTroRecordListener recordListener = new GalroTroRecordListener() {
		public void onStartRecording() {
			heard.add("start");
		}

		public void onStopRecording() {
			heard.add("stop");
		}

		public void onFailedRecording() {
			heard.add("failed");
		}

		public void onSuccessRecording(String path) {
			heard.add("success " + path);
		}

		public void onRecordTimeUpdate(long time) {
			heard.add("time " + time);
		}
	};

	private final GalroTroSupportListener supportListener = new GalroTroSupportListener() {
		public void onSupportDevice() {
			heard.add("support");
		}

		public void onNonSupportDevice() {
			heard.add("non-support");
		}

		public void onUnKnownDevice() {
			heard.add("unknown");
		}

		public void onCheckFaild(String msg) {
			heard.add("check failed");
		}
	};

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		GalroTroHelper.initialize(game, TestEnv.GAME_ID);
		GalroTroHelper.Recorder.setOnGalrotroRecordListener(recordListener);
	}

	@Test
	public void recordsAClipAndReportsEachStep() throws Exception {
		GalroTroHelper.startRecording();
		assertTrue(GalroTroHelper.isRecording());
		waitFor(() -> heard.contains("start"));
		// A real sleep and 2300 ms of scheduler time let both clocks pass two whole seconds but
		// not three, so exactly two time updates are expected, 1000 and 2000.
		Thread.sleep(2300);
		idleFor(2300);
		String path = GalroTroHelper.stopRecording();

		assertFalse(GalroTroHelper.isRecording());
		assertTrue(new File(path).isFile());
		assertTrue(path.startsWith(GalroTroHelper.getDirectory(app())));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
		// The exact order matters: start, one update per second, stop, then success carrying the
		// same path that stopRecording returned.
		assertEquals(List.of("start", "time 1000", "time 2000", "stop", "success " + path), heard);
	}

	@Test
	public void maxDurationStopsTheRecordingByItself() throws Exception {
		// A 3-second limit stops the clip with no stop call. Only the first three events are
		// fixed, and the saved path is taken from the last event, which has the form "success
		// <path>".
		GalroTroHelper.setMaxRecDuration(3);
		GalroTroHelper.startRecording();
		waitFor(() -> heard.contains("stop"));
		assertFalse(GalroTroHelper.isRecording());
		assertEquals(List.of("start", "time 1000", "time 2000"), heard.subList(0, 3));
		String path = heard.get(heard.size() - 1).substring("success ".length());
		waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(path));
	}

	@Test
	public void recorderFailureAndStopWithoutStart() throws Exception {
		// A stop with nothing started returns null and fires no callback.
		assertNull(GalroTroHelper.stopRecording());
		assertTrue(heard.isEmpty());

		// A plain file named blocked stands where the video directory's parent should be, so the
		// recorder cannot create blocked/videos/. The recording starts and then fails, stop
		// returns null and the listener hears start, stop, failed.
		File blocked = new File(app().getCacheDir(), "blocked");
		Files.write(blocked.toPath(), new byte[1]);
		GalroTroHelper.setProperty("video_dir", blocked.getPath() + "/videos/");
		assertEquals(blocked.getPath() + "/videos/", YmtxRecordSDK.getProperty("video_dir"));
		GalroTroHelper.startRecording();
		waitFor(() -> heard.contains("start"));
		assertNull(GalroTroHelper.stopRecording());
		assertEquals(List.of("start", "stop", "failed"), heard);
	}

	@Test
	public void supportFromListFileAndFromServer() throws Exception {
		File blist = new File(Environment.getExternalStorageDirectory(), "galrotro.plugin/blist");
		blist.getParentFile().mkdirs();
		// A list line is model, release, status; status 2 makes the synchronous isSupport return 2
		// before any server has been started.
		Files.write(blist.toPath(), (Build.MODEL + "," + Build.VERSION.RELEASE + ",2\n").getBytes());
		assertEquals(2, GalroTroHelper.isSupport());

		SdkServer server = TestEnv.server();
		try {
			// Indexed by the status the server reports: 0 unknown, 1 non-support, 2 support. Each
			// asynchronous check must fire exactly one callback, and the synchronous call then
			// returns the server's status rather than the list file's 2.
			String[] answers = { "unknown", "non-support", "support" };
			for (int status = 0; status < 3; status++) {
				server.setStatus(Build.MODEL, status);
				heard.clear();
				GalroTroHelper.isSupport(supportListener);
				waitFor(() -> !heard.isEmpty());
				assertEquals(List.of(answers[status]), heard);
				assertEquals(status, GalroTroHelper.isSupport());
			}
		} finally {
			server.stop();
		}
		// With the server stopped the check can only fail. The 200 ms sleep gives any second
		// callback time to arrive before asserting that only check failed was heard.
		heard.clear();
		GalroTroHelper.isSupport(supportListener);
		waitFor(() -> !heard.isEmpty());
		Thread.sleep(200);
		assertEquals(List.of("check failed"), heard);
	}
}
