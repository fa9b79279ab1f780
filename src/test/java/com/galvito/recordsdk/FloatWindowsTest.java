/*
 * Robolectric tests of the floating windows, driven by touches and clicks on the views that
 * FloatWindowManager keeps in static fields. setUp resets the environment, fixes a device id,
 * starts the local SDK server that stores every post and brings the game activity zxy to resumed.
 * tearDown stops the server and fails the test if any thread threw an uncaught exception. Most
 * tests open the big view from the TV icon, start a recording, let scheduler time pass, tap the
 * record window to stop, and then check toasts, the media scanner, the next started activity and
 * the stats posts.
 */
package com.galvito.recordsdk;

import static com.renlatix.dzxy.qh360.TestEnv.app;
import static com.renlatix.dzxy.qh360.TestEnv.idle;
import static com.renlatix.dzxy.qh360.TestEnv.idleFor;
import static com.renlatix.dzxy.qh360.TestEnv.touch;
import static com.renlatix.dzxy.qh360.TestEnv.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlatix.dzxy.qh360.R;
import com.renlatix.dzxy.qh360.TestEnv;
import com.renlatix.dzxy.qh360.zxy;
import com.ymtx.dynamicload.internal.DLProxyActivity;
import com.ymtx.recordsdk.YmtxRecordSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

import cn.galrotro.core.GalroTroHelper;
import sdkserver.SdkServer;
import unnamed.DeviceUtils;
import unnamed.FileUtil;
import unnamed.FloatWindowManager;
import unnamed.RecordTimeoutTask;

/** TV icon, record window, small view, companion app: driven by touches on the windows. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowsTest {
	private SdkServer server;
	private zxy game;

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		// The stats posts depend on a device id; the small-view test clears it to check that no
		// clip stats are sent.
		TestEnv.deviceId("861234567890123");
		server = TestEnv.server();
		game = Robolectric.buildActivity(zxy.class).create().start().resume().get();
		idle();
	}

	@After
	public void tearDown() {
		server.stop();
		assertTrue(TestEnv.uncaught.toString(), TestEnv.uncaught.isEmpty());
	}

	/**
	 * A down and an up at the same point with no move between count as a tap, not a drag; idle
	 * then runs the work the tap posted.
	 */
	private static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/**
	 * The resource id the background drawable came from, used to tell apart the states of the
	 * record button.
	 */
	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Taps the TV icon on the right and the big view's record button: the record window starts. */
	private static FloatWindowRecordView startRecordingFromBigView() {
		tap(FloatWindowManager.tvView, 300, 200);
		FloatWindowBigView.getRecordButton(FloatWindowManager.bigView).performClick();
		// 600 ms of scheduler time lets the big view close and the record window appear before the
		// window is read from the manager.
		idleFor(600);
		return FloatWindowManager.recordView;
	}

	private static Intent nextActivity() {
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void tvIconSnapsToNearerEdgeAndTapShowsBigView() {
		FloatWindowTvView tv = FloatWindowManager.tvView;
		int width = app().getResources().getDisplayMetrics().widthPixels;
		touch(tv, MotionEvent.ACTION_DOWN, 200, 200);
		touch(tv, MotionEvent.ACTION_MOVE, 120, 230);
		// The move shifts x by 80, from 200 to 120, and the icon's x becomes 110, so it started at
		// 190. On release in the left half it snaps to -10, slightly past the left edge.
		assertEquals(110, FloatWindowManager.tvViewParams.x);
		touch(tv, MotionEvent.ACTION_UP, 120, 230);
		assertEquals(-10, FloatWindowManager.tvViewParams.x);
		touch(tv, MotionEvent.ACTION_DOWN, 100, 230);
		touch(tv, MotionEvent.ACTION_MOVE, width / 2 + 20, 260);
		touch(tv, MotionEvent.ACTION_UP, width / 2 + 20, 260);
		// Released past the middle of the screen, the icon snaps to width - 10 on the right.
		assertEquals(width - 10, FloatWindowManager.tvViewParams.x);

		tap(tv, 300, 200);
		FloatWindowBigView big = FloatWindowManager.bigView;
		// Opening the big view removes the TV icon, and within 600 ms the logo fades in to full
		// alpha.
		assertTrue(windows().contains(big));
		assertNull(FloatWindowManager.tvView);
		assertEquals(View.VISIBLE, FloatWindowBigView.getRecordButton(big).getVisibility());
		idleFor(600);
		assertEquals(1f, FloatWindowBigView.getLogoButton(big).getAlpha(), 0.01f);

		// The TV image inside the big view closes it and brings the icon back.
		big.findViewById(R.id.iv_float_tv).performClick();
		idleFor(600);
		assertNull(FloatWindowManager.bigView);
		assertTrue(windows().contains(FloatWindowManager.tvView));

		// Tapped at x 100, the icon opens the second big view, which is laid out for the left edge
		// with the TV image as its first child.
		tap(FloatWindowManager.tvView, 100, 200);
		FloatWindowBigView left = FloatWindowManager.bigViewSecond;
		assertTrue(windows().contains(left));
		assertEquals(R.id.iv_float_tv, ((android.view.ViewGroup) left.findViewById(R.id.big_window_layout)).getChildAt(0).getId());

		idleFor(600);
		// Record is clicked and then the TV image, both before the delay runs out; the later click
		// decides, so no record window is shown.
		FloatWindowBigView.getRecordButton(left).performClick();
		left.findViewById(R.id.iv_float_tv).performClick();
		idleFor(600);
		assertNull("the later tap on the TV image wins", FloatWindowManager.recordView);
		assertTrue(windows().contains(FloatWindowManager.tvView));
	}

	@Test
	public void recordWindowRecordsStopsAndOpensThePlayer() throws Exception {
		FloatWindowRecordView record = startRecordingFromBigView();
		assertTrue(windows().contains(record));
		assertNull(FloatWindowManager.bigView);
		// A real second passes, so the timer reads 00:01 and the stop button shows one of its two
		// blinking drawables.
		Thread.sleep(1200);
		idle();
		assertEquals("00:01", FloatWindowRecordView.getTimeView(record).getText().toString());
		int blink = background(FloatWindowRecordView.getRecordView(record));
		assertTrue(blink == R.drawable.end_record || blink == R.drawable.end_record_light);

		// A tap this early only toasts action_record_short, and the recording goes on.
		tap(record, 300, 200);
		assertEquals(app().getString(R.string.action_record_short), ShadowToast.getTextOfLatestToast());
		assertTrue(FloatWindowRecordView.isRecording(record));

		// About seven seconds in, a tap stops the clip. The file exists and is scanned, the record
		// window is gone and the icon is back; 800 ms later the player opens with the clip's path
		// and the game id.
		idleFor(6000);
		tap(record, 300, 200);
		String clip = FloatWindowRecordView.getVideoPath(record);
		assertTrue(new File(clip).isFile());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(clip));
		assertNull(FloatWindowManager.recordView);
		assertTrue(windows().contains(FloatWindowManager.tvView));

		idleFor(800);
		Intent player = nextActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(clip, player.getStringExtra("path"));
		assertEquals(TestEnv.GAME_ID, player.getIntExtra("game_id", 0));
		awaitClipStats();
	}

	/** The stats post of the given kind, decoded with the device's key. */
	private JSONObject stat(String msgType) throws Exception {
		// Every post body is decrypted with rc4Crypt, keyed by the device MD5, then parsed. The
		// first post to /sdk/stats/ whose msg_type matches is returned, or null if none does.
		for (SdkServer.Received post : server.received()) {
			JSONObject json = new JSONObject(DeviceUtils.rc4Crypt(DeviceUtils.getDeviceMd5(app()), post.body));
			if (post.path.equals("/sdk/stats/") && json.getString("msg_type").equals(msgType))
				return json;
		}
		return null;
	}

	/** Waits for the clip's stats post, sent on its own thread, so that it reaches this test's server. */
	private void awaitClipStats() throws InterruptedException {
		// More than one stats post means the clip's post has arrived in addition to the one sent
		// when the game starts.
		TestEnv.waitFor(() -> server.received().stream().filter(post -> post.path.equals("/sdk/stats/")).count() > 1);
	}

	@Test
	public void usageStatsReachTheServer() throws Exception {
		TestEnv.waitFor(() -> server.received().size() > 0);
		// The entry post sent at startup carries the game id and the MD5 of the fixed device id.
		JSONObject entry = stat("GameEntry");
		assertEquals(TestEnv.GAME_ID, entry.getInt("game_id"));
		assertEquals(FileUtil.md5("861234567890123"), entry.getString("device_hash"));

		FloatWindowRecordView record = startRecordingFromBigView();
		idleFor(7000);
		tap(record, 300, 200);
		idleFor(800);
		TestEnv.waitFor(() -> server.received().size() > 1);
		JSONObject clip = stat("VideoRecord");
		assertEquals(TestEnv.GAME_ID, clip.getInt("game_id"));
		// The clip post's duration is in milliseconds and must lie within 100 of the 7000 waited.
		assertEquals(7000, clip.getInt("duration"), 100);
	}

	@Test
	public void recordingLongerThanTenSecondsOpensTheCropScreen() throws Exception {
		FloatWindowRecordView record = startRecordingFromBigView();
		// Eleven seconds, more than ten, sends the finished clip to the crop screen instead of the
		// player.
		idleFor(11000);
		tap(record, 300, 200);
		idleFor(800);
		assertEquals(VideoCropActivity.class.getName(), nextActivity().getComponent().getClassName());
		awaitClipStats();
	}

	@Test
	public void ringingPhoneAndTimeLimitStopTheRecording() {
		FloatWindowRecordView record = startRecordingFromBigView();
		// A ringing call state and a PHONE_STATE broadcast end the recording early with
		// record_end2; the clip is still scanned and the icon returns.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		idle();
		assertEquals(app().getString(R.string.record_end2), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(FloatWindowRecordView.getVideoPath(record)));
		assertNull(FloatWindowManager.recordView);
		assertTrue(windows().contains(FloatWindowManager.tvView));

		idleFor(1000);
		record = startRecordingFromBigView();
		// Running the timeout task directly ends the recording the same way, with record_end shown
		// instead.
		new RecordTimeoutTask(record).run();
		idle();
		assertEquals(app().getString(R.string.record_end), ShadowToast.getTextOfLatestToast());
		assertNull(FloatWindowManager.recordView);
	}

	@Test
	public void recorderFailuresAreReported() throws Exception {
		FloatWindowRecordView record = startRecordingFromBigView();
		// A file named blocked sits where the video directory should go, so the recorder cannot
		// write and the stop reports record_failed2.
		File blocked = new File(app().getCacheDir(), "blocked");
		Files.write(blocked.toPath(), new byte[1]);
		YmtxRecordSDK.setProperty("video_dir", blocked.getPath() + "/videos/");
		idleFor(6000);
		tap(record, 300, 200);
		assertEquals(app().getString(R.string.record_failed2), ShadowToast.getTextOfLatestToast());

		// The real directory is restored. Right after the stop the new clip is overwritten with
		// three bytes, so it can no longer be read; record_failed is shown and no player opens.
		YmtxRecordSDK.setProperty("video_dir", GalroTroFloatView.getRecordDirectory(app()));
		idleFor(1000);
		record = startRecordingFromBigView();
		idleFor(6000);
		tap(record, 300, 200);
		Files.write(new File(FloatWindowRecordView.getVideoPath(record)).toPath(), new byte[] { 1, 2, 3 });
		idleFor(800);
		assertEquals(app().getString(R.string.record_failed), ShadowToast.getTextOfLatestToast());
		assertNull(nextActivity());
	}

	@Test
	public void smallViewRecordsWithFifteenSecondSplitAndKeepsAppClosed() throws Exception {
		// With no device id, the float service is started directly and shows the small view
		// instead of the TV icon.
		TestEnv.deviceId(null);
		Robolectric.buildService(FloatViewService.class,
				new Intent(app(), FloatViewService.class).putExtra("game_id", TestEnv.GAME_ID)).create().startCommand(0, 1);
		FloatWindowSmallView small = (FloatWindowSmallView) windows().stream()
				.filter(v -> v instanceof FloatWindowSmallView).findFirst().get();
		View record = small.findViewById(R.id.iv_float_record);

		// The record button toggles recording. While recording, the TV button only warns with
		// notice_stop_rec, and a second press this early shows the short-clip toast.
		record.performClick();
		assertTrue(FloatWindowSmallView.isRecording(small));
		assertEquals(R.drawable.end_record, background(record));
		small.findViewById(R.id.iv_float_tuoluo).performClick();
		assertEquals(app().getString(R.string.notice_stop_rec), ShadowToast.getTextOfLatestToast());
		record.performClick();
		assertEquals(app().getString(R.string.action_record_short), ShadowToast.getTextOfLatestToast());

		// At about 15 seconds, with free space dropped to 100 MB during the press, the stop still
		// goes through and the clip opens in the player. A 16-second second clip opens in crop, so
		// for this view the split lies near 15 seconds.
		idleFor(14900);
		TestEnv.freeSpaceMb(100);
		record.performClick();
		TestEnv.freeSpaceMb(200);
		idleFor(500);
		Intent player = nextActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(TestEnv.GAME_ID, player.getIntExtra("game_id", 0));

		record.performClick();
		idleFor(16000);
		record.performClick();
		idleFor(500);
		assertEquals(VideoCropActivity.class.getName(), nextActivity().getComponent().getClassName());
		// The sleep gives any stats thread time to post; without a device id no VideoRecord post
		// must arrive.
		Thread.sleep(500);
		assertNull("no device id, no clip stats", stat("VideoRecord"));
	}

	@Test
	public void openAppButtonStartsCompanionAppOrFallsBackToPlugin() throws Exception {
		// A plain, non-localized label makes the game name sent to the companion app "zxy".
		app().getApplicationInfo().labelRes = 0;
		app().getApplicationInfo().nonLocalizedLabel = "zxy";
		tap(FloatWindowManager.tvView, 300, 200);
		FloatWindowBigView.getLogoButton(FloatWindowManager.bigView).performClick();
		Intent app = nextActivity();
		// The logo button starts the companion app's main activity with game name, game id and
		// package name, then closes the big view back to the icon.
		assertEquals("com.galvito.video/.YxtlMainActivity", app.getComponent().flattenToShortString());
		assertEquals("zxy", app.getStringExtra("game_name"));
		assertEquals(TestEnv.GAME_ID, app.getIntExtra("game_id", 0));
		assertEquals("com.renlatix.dzxy.qh360", app.getStringExtra("packagename"));
		assertNull(FloatWindowManager.bigView);
		assertNotNull(FloatWindowManager.tvView);

		// checkActivities(true) makes Robolectric refuse activities that cannot be resolved. With
		// no plugin APK present, starting the plugin only shows install_notify and starts nothing.
		shadowOf(app()).checkActivities(true);
		GalroTroHelper.initialize(game, TestEnv.GAME_ID);
		GalroTroHelper.startGalroTroPlugin();
		assertEquals(app().getString(R.string.install_notify), ShadowToast.getTextOfLatestToast());
		assertNull(nextActivity());

		// A plugin APK on shared external storage under this package's folder is not loaded; only
		// the copy in the app's private files dir is.
		File shared = new File(Environment.getExternalStorageDirectory(), "galrotro.plugin/com.renlatix.dzxy.qh360/plugin.apk");
		Files.copy(new File("target/plugin.apk").toPath(), shared.toPath());
		GalroTroHelper.startGalroTroPlugin();
		assertNull("code on shared storage is not loaded", nextActivity());

		ShadowToast.reset();
		File plugin = new File(app().getFilesDir(), "plugin.apk");
		Files.copy(new File("target/plugin.apk").toPath(), plugin.toPath());
		// With the private APK present there is no toast, and DLProxyActivity starts in a new task
		// with the APK path, game id and package name.
		GalroTroHelper.startGalroTroPlugin();
		assertNull(ShadowToast.getLatestToast());
		assertTrue(plugin.isFile());
		Intent loader = nextActivity();
		assertEquals(DLProxyActivity.class.getName(), loader.getComponent().getClassName());
		assertEquals(plugin.getPath(), loader.getStringExtra("extra.dex.path"));
		assertEquals(TestEnv.GAME_ID, loader.getIntExtra("game_id", 0));
		assertEquals("com.renlatix.dzxy.qh360", loader.getStringExtra("packagename"));
		assertTrue((loader.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The proxy screen shows the plugin's package and entry class and the game name.
		ViewGroup screen = Robolectric.buildActivity(DLProxyActivity.class, loader).setup().get()
				.findViewById(android.R.id.content);
		assertEquals("Plug-in com.galvito.video: com.galvito.video.YxtlMainActivity\nGame: zxy",
				((TextView) screen.getChildAt(0)).getText().toString());
	}
}
