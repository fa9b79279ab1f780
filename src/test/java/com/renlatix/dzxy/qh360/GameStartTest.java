/*
 * Checks the game's start against the `SdkServer` from `TestEnv`, with every test given emptied
 * storage and fresh SDK statics. `setUp` starts the server before any activity, and `tearDown`
 * stops it so port 80 is free again. The tests follow one path: the activity starts,
 * `FloatViewService` is started with the game id and bound, and the record icon
 * (`FloatWindowManager.tvView`) is added as a window. The device's support status comes from the
 * server for `Build.MODEL` and is kept in `blist` as "model,release,status" lines.
 */
package com.renlatix.dzxy.qh360;

import static com.renlatix.dzxy.qh360.TestEnv.app;
import static com.renlatix.dzxy.qh360.TestEnv.idle;
import static com.renlatix.dzxy.qh360.TestEnv.waitFor;
import static com.renlatix.dzxy.qh360.TestEnv.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.galvito.recordsdk.FloatViewService;
import com.galvito.recordsdk.FloatWindowTvView;
import com.galvito.recordsdk.GalroTroFloatView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import sdkserver.SdkServer;
import unnamed.FloatWindowManager;

/** Start, lifecycle, record menu switch, device support. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	private SdkServer server;
	/**
	 * Emptied by `TestEnv.reset`, so the file is absent unless a test writes it.
	 */
	private File blist;

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		server = TestEnv.server();
		blist = new File(Environment.getExternalStorageDirectory(), "galrotro.plugin/blist");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * `idle` runs only main-looper work already due; tests that wait on a server reply use
	 * `waitFor` afterwards.
	 */
	private ActivityController<zxy> startGame() {
		ActivityController<zxy> game = Robolectric.buildActivity(zxy.class).create().start().resume();
		idle();
		return game;
	}

	private static GalroTroFloatView sdk() {
		return GalroTroFloatView.getInstance();
	}

	@Test
	public void startShowsEngineViewAndTvIcon() throws Exception {
		zxy game = startGame().get();

		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		File storage = Environment.getExternalStorageDirectory();
		assertTrue(new File(storage, "galrotro.tv/com.renlatix.dzxy.qh360").isDirectory());
		assertTrue(new File(storage, "galrotro.plugin/com.renlatix.dzxy.qh360").isDirectory());
		String shipped = new String(game.getAssets().open("wblist").readAllBytes(), StandardCharsets.UTF_8);
		// `blist` must begin with the shipped asset's bytes; lines after them, such as the device
		// lines other tests check, are allowed.
		assertTrue(new String(Files.readAllBytes(blist.toPath()), StandardCharsets.UTF_8).startsWith(shipped));
		assertTrue(GalroTroFloatView.isSupported(sdk()));
		// Pops the first recorded start, so `FloatViewService` must be the first service the game
		// started.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(FloatViewService.class.getName(), started.getComponent().getClassName());
		// The default of 0 makes a missing extra fail against `GAME_ID`.
		assertEquals(TestEnv.GAME_ID, started.getIntExtra("game_id", 0));
		assertTrue(GalroTroFloatView.getServiceBinder(sdk()) != null);
		assertTrue(windows().contains(FloatWindowManager.tvView));
		assertEquals(R.drawable.ic_tuoluo, shadowOf(FloatWindowManager.tvView.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void lifecycleHidesShowsAndUnbinds() {
		ActivityController<zxy> game = startGame();
		FloatWindowTvView tv = FloatWindowManager.tvView;

		game.pause();
		idle();
		assertEquals(View.GONE, tv.getVisibility());
		game.resume();
		idle();
		assertEquals(View.VISIBLE, tv.getVisibility());
		// After a full teardown, no service connection may remain bound, the static icon is
		// cleared, and its view is gone from the window manager.
		game.pause().stop().destroy();
		idle();
		assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty());
		assertNull(FloatWindowManager.tvView);
		assertFalse(windows().contains(tv));
	}

	@Test
	public void recordMenuSwitchStopsAndStartsService() {
		startGame();
		sdk().invorkHideFloatView();
		idle();
		assertEquals(View.GONE, FloatWindowManager.tvView.getVisibility());
		sdk().invorkShowFloatView();
		idle();
		assertEquals(View.VISIBLE, FloatWindowManager.tvView.getVisibility());

		// Only the preference is written, and `commit` stores it before returning. The `idle` lets
		// the SDK react on the main looper: the switch then reads false, the icon is cleared and
		// `FloatViewService` is recorded as stopped.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("switch_state", false).commit();
		idle();
		assertFalse(sdk().getSwitchState());
		assertNull(FloatWindowManager.tvView);
		assertEquals(FloatViewService.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());

		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("switch_state", true).commit();
		idle();
		assertTrue(sdk().getSwitchState());
		assertTrue(windows().contains(FloatWindowManager.tvView));
	}

	@Test
	public void serverRefusalStopsTheServiceAndIsRecorded() throws Exception {
		// Status 1 for this model is answered as a refusal: a toast, unsupported, no icon, and a
		// ",1" line in `blist`.
		server.setStatus(Build.MODEL, 1);
		startGame();
		// The reply comes on a background thread, so the main looper is pumped until the toast is
		// posted.
		waitFor(() -> ShadowToast.getLatestToast() != null);

		assertEquals(app().getString(R.string.support_notify), ShadowToast.getTextOfLatestToast());
		assertFalse(GalroTroFloatView.isSupported(sdk()));
		assertNull(FloatWindowManager.tvView);
		assertTrue(Files.readAllLines(blist.toPath()).contains(Build.MODEL + "," + Build.VERSION.RELEASE + ",1"));
	}

	private void blackList() throws Exception {
		blist.getParentFile().mkdirs();
		// Writes the line a refusal would have left.
		Files.write(blist.toPath(), (Build.MODEL + "," + Build.VERSION.RELEASE + ",1\n").getBytes());
	}

	@Test
	public void unreachableServerLeavesTheListedStatus() throws Exception {
		blackList();
		// With the server stopped before start, the request must fail. The sleep gives it time,
		// and the file must then hold exactly the one line it started with.
		server.stop();
		startGame();
		Thread.sleep(1000);
		idle();
		assertFalse(GalroTroFloatView.isSupported(sdk()));
		assertNull(FloatWindowManager.tvView);
		assertEquals(List.of(Build.MODEL + "," + Build.VERSION.RELEASE + ",1"), Files.readAllLines(blist.toPath()));
	}

	@Test
	public void blackListedDeviceClearedByServerStartsTheService() throws Exception {
		blackList();
		server.setStatus(Build.MODEL, 2);
		startGame();
		waitFor(() -> FloatWindowManager.tvView != null);
		assertTrue(GalroTroFloatView.isSupported(sdk()));
		// `contains` is used, so whether the earlier ",1" line stays is not checked.
		assertTrue(Files.readAllLines(blist.toPath()).contains(Build.MODEL + "," + Build.VERSION.RELEASE + ",2"));
	}
}
