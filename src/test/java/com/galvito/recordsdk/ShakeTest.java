/*
 * Robolectric tests of shake-to-record. A test activity turns shaking on through the two-argument
 * initRecordView and passes its resume and stop calls on to the float view. Readings go to a fake
 * accelerometer 100 ms apart, along x, as multiples of gravity. Alternating 3 g and 1 g readings
 * start a recording with a 500 ms vibration and, later with low storage, end it. 2 g peaks or a
 * two-second gap start nothing, and stopping the game removes every sensor listener.
 */
package com.galvito.recordsdk;

import static com.renlatix.dzxy.qh360.TestEnv.idle;
import static com.renlatix.dzxy.qh360.TestEnv.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;

import com.renlatix.dzxy.qh360.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import sdkserver.SdkServer;
import unnamed.FloatWindowManager;

/** A game that starts the SDK with shaking on; a shake starts a recording. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
	/** A game that turns shaking on, through the two-argument initRecordView. */
	public static class ShakingGame extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			GalroTroFloatView.getInstance().initRecordView(this, TestEnv.GAME_ID);
		}

		@Override
		protected void onResume() {
			super.onResume();
			GalroTroFloatView.getInstance().onResume();
		}

		@Override
		protected void onStop() {
			super.onStop();
			GalroTroFloatView.getInstance().onStop();
		}
	}

	private SdkServer server;
	private SensorManager sensors;
	private Sensor accelerometer;
	/**
	 * Simulated sensor clock in nanoseconds, advanced by each reading.
	 */
	private long time;

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		server = TestEnv.server();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ActivityController<ShakingGame> startGame() {
		ActivityController<ShakingGame> game = Robolectric.buildActivity(ShakingGame.class);
		// The accelerometer is added before the lifecycle runs, so it is there when the SDK looks
		// for it.
		sensors = (SensorManager) game.get().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		game.create().start().resume();
		idle();
		return game;
	}

	/** One accelerometer reading of the given force in g, 100 ms after the last. */
	private void reading(float g) {
		// 100 ms in nanoseconds.
		time += 100_000_000L;
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { g * SensorManager.GRAVITY_EARTH, 0, 0 }).setTimestamp(time).build());
		idle();
	}

	@Test
	public void shakeVibratesAndStartsRecording() {
		ActivityController<ShakingGame> game = startGame();
		// 3 g, 1 g, 3 g: two strong peaks with a drop between. After only the first two readings
		// no recording has started.
		reading(3f);
		reading(1f);
		assertNull(FloatWindowManager.recordView);
		reading(3f);

		Vibrator vibrator = (Vibrator) game.get().getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		assertTrue(TestEnv.windows().contains(FloatWindowManager.recordView));
		assertTrue(FloatWindowRecordView.isRecording(FloatWindowManager.recordView));
		assertNull(FloatWindowManager.tvView);

		// Six seconds into the clip, with free space down to 100 MB, two more shakes end the
		// recording instead of keeping it going.
		idleFor(6000);
		TestEnv.freeSpaceMb(100);
		reading(1f);
		reading(3f);
		reading(1f);
		reading(3f);
		assertNull("low storage does not keep a recording going", FloatWindowManager.recordView);
	}

	@Test
	public void weakOrSlowMovesAreNoShakeAndStopEndsListening() {
		ActivityController<ShakingGame> game = startGame();
		// The 2 g peaks are too weak, and the two 3 g readings are separated by a two-second gap,
		// so neither pattern counts as a shake.
		reading(2f);
		reading(1f);
		reading(2f);
		reading(3f);
		time += 2_000_000_000L;
		reading(1f);
		reading(3f);
		assertNull(FloatWindowManager.recordView);

		game.pause().stop();
		// After pause and stop no sensor listener is left registered.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
