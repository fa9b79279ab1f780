/*
 * Static, single-instance shake detector. init looks up the accelerometer and stores the listener;
 * start and stop register or unregister one shared sensor listener; release clears everything.
 * Each reading is converted to g, and its magnitude is compared with the threshold. Only a rising
 * edge from below to above counts as a peak, and enough peaks within one second of the first fire
 * onShake and restart the count. All state is static, so a second init replaces the listener and
 * sensor for every caller.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测：加速度超过阈值（以g计）的峰值在一秒内达到设定次数，算作一次摇动
 */
public final class ShakeManager {

	public interface ShakeListener {
		void onShake();
	}

	/**
	 * One second in nanoseconds, the unit of SensorEvent.timestamp.
	 */
	private static final long PEAK_WINDOW_NS = 1000000000L;

	private static SensorManager sensorManager;
	private static Sensor accelerometer;
	private static ShakeListener listener;
	/**
	 * Defaults are 2.5 g and 2 peaks per shake until configure is called.
	 */
	private static float threshold = 2.5f;
	private static int peaksPerShake = 2;
	private static int peakCount;
	private static long firstPeakTime;
	/**
	 * Level of the previous reading, so a sustained high reading counts as one peak.
	 */
	private static boolean aboveThreshold;
	private static boolean started;

	private static final SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0] / SensorManager.GRAVITY_EARTH;
			float y = event.values[1] / SensorManager.GRAVITY_EARTH;
			float z = event.values[2] / SensorManager.GRAVITY_EARTH;
			// At rest the magnitude is about 1 g from gravity, so the threshold must exceed 1 to
			// avoid firing while the device is still.
			boolean above = Math.sqrt(x * x + y * y + z * z) > threshold;
			if (above && !aboveThreshold) {
				// A new window starts at the first peak, or when this peak comes more than 1 s
				// after the window's first. For example, peaks at 0.0 s and 0.6 s make a shake
				// with count 2, but peaks at 0.0 s and 1.2 s only restart the count at 1.
				if (peakCount == 0 || event.timestamp - firstPeakTime > PEAK_WINDOW_NS) {
					peakCount = 0;
					firstPeakTime = event.timestamp;
				}
				// A count of 1 or less makes every peak a shake.
				if (++peakCount >= peaksPerShake) {
					peakCount = 0;
					if (listener != null)
						listener.onShake();
				}
			}
			aboveThreshold = above;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/** 没有加速度传感器时返回false */
	public static boolean init(Context context, ShakeListener shakeListener) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener = shakeListener;
		// With no sensor manager or no accelerometer this returns false, and start becomes a
		// no-op.
		return accelerometer != null;
	}

	/** @param force 阈值，以g计；@param count 几个峰值算一次摇动 */
	public static void configure(float force, int count) {
		threshold = force;
		peaksPerShake = count;
	}

	public static void start() {
		// The started flag keeps the listener from being registered twice.
		if (accelerometer != null && !started) {
			// SENSOR_DELAY_GAME requests the faster game-level sampling rate.
			sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
			started = true;
		}
	}

	public static void stop() {
		if (started) {
			sensorManager.unregisterListener(sensorListener);
			started = false;
		}
		// Counts are cleared even when not started, so the next start begins with no partial
		// peaks.
		peakCount = 0;
		aboveThreshold = false;
	}

	public static void release() {
		stop();
		// After release, init must be called again before start does anything.
		sensorManager = null;
		accelerometer = null;
		listener = null;
	}
}
