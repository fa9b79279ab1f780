package com.renlatix.dzxy.qh360;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.galvito.recordsdk.FloatViewService;
import com.galvito.recordsdk.GalroTroFloatView;
import com.ymtx.dynamicload.internal.DLPluginManager;
import com.ymtx.recordsdk.YmtxRecordSDK;

import cn.galrotro.core.GalroTroHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import sdkserver.SdkServer;
import unnamed.DeviceUtils;
import unnamed.FloatWindowManager;

/** What the tests share: the host's part (storage, server, clock) and a clean SDK state per test. */
public final class TestEnv {
	public static final int GAME_ID = 10490;

	private TestEnv() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The device's external storage, one for the whole run, as the SDK keeps paths under it in statics. */
	private static Path storage;

	/** Exceptions that escaped a thread; the crash handler hands them on here instead of ending the JVM. */
	public static final List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();

	/**
	 * Clears the SDK's static state that a previous test in this JVM left behind, and sets up the
	 * device: its wall clock at today's time in a zone 5:30 ahead of UTC, empty external storage
	 * mounted with 200 MB free.
	 */
	public static void reset() throws Exception {
		uncaught.clear();
		// Set before any game thread starts, so an escaped exception is collected instead of
		// ending the JVM; uncaught is cleared first so each test sees only its own.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
		// TimeZone.setDefault is JVM-wide and stays set for later tests in the same run.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
		if (storage == null)
			storage = Files.createTempDirectory("external-storage");
		try (Stream<Path> old = Files.walk(storage)) {
			// Reverse order puts children before parents, so each directory is empty when deleted.
			// The root itself is kept because statics hold paths under it.
			old.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(storage)).forEach(p -> p.toFile().delete());
		}
		ShadowEnvironment.setExternalStorageDirectory(storage);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		freeSpaceMb(200);
		// The names must match the declared fields. A renamed field makes getDeclaredField throw
		// NoSuchFieldException and fails every test at reset.
		for (String name : new String[] { "recordView", "bigView", "recordViewParams", "bigViewParams",
				"bigViewSecond", "tvView", "tvViewParams", "windowManager" })
			setStatic(FloatWindowManager.class, name, null);
		for (String name : new String[] { "windowManager", "smallView", "layoutParams" })
			setStatic(FloatViewService.class, name, null);
		setStatic(GalroTroFloatView.class, "instance", new GalroTroFloatView());
		setStatic(Class.forName("unnamed.RecordController"), "instance", null);
		GalroTroHelper.galroTroManager = null;
		setStatic(YmtxRecordSDK.class, "startTime", -1L);
		setStatic(YmtxRecordSDK.class, "listDirectory", null);
		setStatic(DLPluginManager.class, "instance", null);
	}

	/**
	 * Static fields only. setAccessible opens private ones, but Field.set still throws
	 * IllegalAccessException on a static final field.
	 */
	public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Free space on the external storage, as a device reports it. */
	public static void freeSpaceMb(int mb) {
		// With 4096-byte blocks, 1 MB is 256 blocks, so 200 MB is 51200. The total is twice that,
		// and free and available are equal.
		int blocks = mb * (1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
	}

	public static void deviceId(String id) {
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
	}

	public static SdkServer server() throws IOException {
		// The device MD5 is taken at this call, so any device setting it depends on, such as
		// deviceId(), must be made first.
		return new SdkServer(80, DeviceUtils.getDeviceMd5(app()));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the device clock on, running what falls due on the main thread. */
	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main thread until the condition holds, while background threads work in real time. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int tries = 0; !condition.getAsBoolean(); tries++) {
			// 500 tries of 20 ms is about 10 s plus idle time. The message lists thread
			// exceptions, which often explain a timeout.
			assertTrue("timed out; escaped: " + uncaught, tries < 500);
			Thread.sleep(20);
			idle();
		}
	}

	/** The windows added through the window manager. */
	public static List<View> windows() {
		WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
		// A copy, so the caller's list does not change as windows are added or removed.
		return new ArrayList<View>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
	}

	/** One finger event at screen position (rawX, rawY), 10 px inside the view, as the window gets it. */
	public static void touch(View view, int action, float rawX, float rawY) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
		// Shifts only the local position to (10, 10); the raw position stays. For example, rawX
		// 300 is offset by -290.
		event.offsetLocation(10 - rawX, 10 - rawY);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
