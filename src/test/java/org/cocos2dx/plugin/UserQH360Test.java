/*
 * Starts `zxy` with the server running only during startup, then builds `UserQH360` on that
 * activity with its static session id, the `Matrix` answer and the result listener reset. Each SDK
 * call is checked by popping the next started activity, which must be `ContainerActivity`, and
 * reading its `function_code`. `Matrix.setResult` sets the JSON the SDK screen answers with, and
 * the codes the listener receives land in `results` in order.
 */
package org.cocos2dx.plugin;

import static com.renlatix.dzxy.qh360.TestEnv.app;
import static com.renlatix.dzxy.qh360.TestEnv.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.renlatix.dzxy.qh360.TestEnv;
import com.renlatix.dzxy.qh360.zxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;
import unnamed.FloatWindowManager;

/** The 360 sign-in plug-in on the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class UserQH360Test {
	/**
	 * A new list for each test instance, so each test sees only its own codes; the listener
	 * writing into it is static on `UserWrapper` and is set again in every `setUp`.
	 */
	private final List<Integer> results = new ArrayList<Integer>();
	private UserQH360 user;

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		SdkServer server = TestEnv.server();
		zxy game = Robolectric.buildActivity(zxy.class).create().start().resume().get();
		idle();
		server.stop();
		// A static field, cleared so that a login from an earlier test does not count here.
		UserQH360.mSessionId = null;
		Matrix.setResult(null);
		UserWrapper.setActionResultListener((adapter, code, msg) -> results.add(code));
		user = new UserQH360(game);
		user.onInit(null, null);
	}

	private static Intent sdkScreen() {
		// Fails with an exception if no activity was started since the last pop.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void loginReportsTheSdkAnswer() {
		assertTrue(Matrix.isInitialized());
		user.login();
		idle();
		assertEquals(257, sdkScreen().getIntExtra("function_code", 0));
		assertNull(FloatWindowManager.tvView);
		assertEquals(List.of(1), results);
		assertFalse(user.isLogined());

		// An answer with `data.access_token` adds code 0 and makes the token the session id.
		Matrix.setResult("{\"data\":{\"access_token\":\"token-42\"}}");
		user.login();
		idle();
		assertEquals(List.of(1, 0), results);
		assertTrue(user.isLogined());
		assertEquals("token-42", user.getSessionID());

		// Without `access_token` the answer counts as a failure, adds 1, and the user is no longer
		// logged in.
		Matrix.setResult("{\"data\":{}}");
		user.login();
		idle();
		assertEquals("an answer without a token is a failure", List.of(1, 0, 1), results);
		assertFalse(user.isLogined());
	}

	@Test
	public void sdkScreensExitDialogAndRecordMenu() {
		user.openAppBBS();
		idle();
		assertEquals(2049, sdkScreen().getIntExtra("function_code", 0));
		user.showFloatButton(true);
		idle();
		assertEquals(2053, sdkScreen().getIntExtra("function_code", 0));

		// With `which` 0, only the exit screen's start is seen and no code is added; with `which`
		// 1, code 3 is the only result of this test.
		Matrix.setResult("{\"which\":0}");
		user.showExitDialog();
		idle();
		assertEquals(2050, sdkScreen().getIntExtra("function_code", 0));
		Matrix.setResult("{\"which\":1}");
		user.showExitDialog();
		idle();
		assertEquals(List.of(3), results);

		// The switch reads false at this point; the hide call leaves the icon cleared, and the
		// show call adds it as a window again.
		assertFalse(user.getSwitchState());
		user.hideRecordMenu();
		idle();
		assertNull(FloatWindowManager.tvView);
		user.showRecordMenu();
		idle();
		assertTrue(TestEnv.windows().contains(FloatWindowManager.tvView));
	}
}
