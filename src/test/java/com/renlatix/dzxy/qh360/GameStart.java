/*
 * Runs the game's start end to end and leaves a picture for a person to inspect, not assertions.
 * `TestEnv.reset` and `TestEnv.server` must come before the activity is built, so the SDK finds
 * fresh statics and a server on port 80. Service starts are replayed only after the looper has
 * run, then the server is stopped, and only then is the screen drawn.
 */
package com.renlatix.dzxy.qh360;

import static com.renlatix.dzxy.qh360.TestEnv.idleFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import sdkserver.SdkServer;

/**
 * Starts the game as a device would, under Robolectric: zxy through create, start and resume, with
 * the SDK's servers answered by the stand-in on this machine; runs the main looper for a second,
 * hands each service start that the game made to that service, as the host would, then prints what
 * is on screen and draws it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {

	/**
	 * Lets the test run as a plain program; the exit status is 0 only when every test passed, and
	 * each failure's trace is printed first.
	 */
	public static void main(String[] args) {
		Result result = new JUnitCore().run(GameStart.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		TestEnv.reset();
		SdkServer server = TestEnv.server();
		zxy game = Robolectric.buildActivity(zxy.class).create().start().resume().visible().get();
		// Twenty rounds each give background threads 50 ms of real time and move the device clock
		// 50 ms, so about one second passes on both clocks.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			idleFor(50);
		}
		// Robolectric only records `startService` calls, so each recorded intent is popped and run
		// here. Polling until null also picks up starts made by the services this loop creates.
		for (Intent start; (start = shadowOf(game.getApplication()).getNextStartedService()) != null; ) {
			// `Class.forName` throws if the class is absent, and `asSubclass` throws if it is not
			// a `Service`.
			Class<? extends Service> service = Class.forName(start.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(service, start).create().startCommand(0, 1);
		}
		idleFor(50);
		// Frees port 80, which the next `TestEnv.server()` in this JVM binds again.
		server.stop();

		View screen = game.getWindow().getDecorView();
		// The first child of the content view is the view the activity set; `GameStartTest`
		// expects a `Cocos2dxGLSurfaceView` there.
		View engine = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("Activity " + game.getClass().getName() + ", " + screen.getWidth() + "x" + screen.getHeight()
				+ ", showing " + engine.getClass().getName());
		// The decor view needs a laid-out size here; a width or height of 0 makes `createBitmap`
		// throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.DKGRAY);
		screen.draw(canvas);
		for (View window : TestEnv.windows()) {
			// The activity's own decor view is also in the window manager's list and has already
			// been drawn.
			if (window == screen)
				continue;
			WindowManager.LayoutParams at = (WindowManager.LayoutParams) window.getLayoutParams();
			// Clamps the window inside the screen. With the screen 480 wide and a window 100 wide,
			// x=450 becomes min(450, 380) = 380, and x=-20 becomes 0. A window wider than the
			// screen gets 0.
			int x = Math.max(0, Math.min(at.x, screen.getWidth() - window.getWidth()));
			int y = Math.max(0, Math.min(at.y, screen.getHeight() - window.getHeight()));
			System.out.println("Floating window " + window.getClass().getName() + " at (" + at.x + ", " + at.y + "), "
					+ window.getWidth() + "x" + window.getHeight() + (window.isShown() ? ", shown" : ", hidden"));
			// `save` and `restore` keep each window's translation from adding up across
			// iterations.
			canvas.save();
			canvas.translate(x, y);
			window.draw(canvas);
			canvas.restore();
		}
		// The path is relative to the working directory; if `target` is missing,
		// `FileOutputStream` throws `FileNotFoundException`.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen drawn to " + png.getPath());
	}
}
