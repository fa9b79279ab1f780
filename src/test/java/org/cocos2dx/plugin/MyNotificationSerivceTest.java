/*
 * Binds `MyNotificationSerivce` through its `LocalBinder` and drives it directly. It hands the
 * service two `NotificationInfo` entries with delays of 0.2 s and 1.5 s and watches the shadow
 * `NotificationManager`. The test expects the entries to post as ids 0 and 1 in list order. It
 * then expects stop to cancel what was shown, and a start followed at once by a stop to post
 * nothing later.
 */
package org.cocos2dx.plugin;

import static com.renlatix.dzxy.qh360.TestEnv.app;
import static com.renlatix.dzxy.qh360.TestEnv.idle;
import static com.renlatix.dzxy.qh360.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renlatix.dzxy.qh360.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Local notifications, each shown after its delay, all cancelled on stop. */
@RunWith(RobolectricTestRunner.class)
public class MyNotificationSerivceTest {
	private MyNotificationSerivce service;

	/**
	 * The ticker is built from the title, so each assertion can tell which entry was posted; the
	 * delay is in seconds.
	 */
	private static NotificationInfo info(String title, double seconds) {
		NotificationInfo info = new NotificationInfo();
		info.title = title;
		info.tickerText = title + " ticker";
		info.contentText = title + " text";
		info.remainSeconds = seconds;
		return info;
	}

	@Test
	public void showsEachAfterItsDelayAndStopCancels() throws Exception {
		TestEnv.reset();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// Robolectric delivers `onServiceConnected` on the main looper, so `service` stays null
		// until the `idle` that follows.
		app().bindService(new Intent(app(), MyNotificationSerivce.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = ((MyNotificationSerivce.LocalBinder) binder).getService();
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		idle();
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

		service.setNotifications(game, Arrays.asList(info("first", 0.2), info("second", 1.5)));
		service.startAllNotifications();
		// The first entry must appear on its own before the second; `waitFor` pumps the looper
		// between short real sleeps.
		waitFor(() -> shadowOf(manager).size() == 1);
		assertEquals("first ticker", shadowOf(manager).getNotification(0).tickerText.toString());
		waitFor(() -> shadowOf(manager).size() == 2);
		assertEquals("second ticker", shadowOf(manager).getNotification(1).tickerText.toString());

		// Cancelling is checked at once, with no looper idle.
		service.stopAllNotifications();
		assertEquals(0, shadowOf(manager).size());
		service.startAllNotifications();
		service.stopAllNotifications();
		// The sleep outlasts the 0.2 s delay of the first entry, so a post that survived the stop
		// would show up here.
		Thread.sleep(400);
		assertEquals(0, shadowOf(manager).size());
	}
}
