/*
 * Robolectric tests of ScreenRecorderActivity, which on start asks the system for capture
 * permission through an activity result. A receiver on the local broadcast manager stores the
 * file_path extra of every record action. One test answers with a fake granted projection and
 * expects exactly one mp4 path under galrotro.tv/<package>/ on external storage, with the activity
 * open until the finish action arrives. The other test refuses and expects the activity to finish
 * with nothing recorded.
 */
package cn.galrotro.mediaprojection;

import static com.renlatix.dzxy.qh360.TestEnv.app;
import static com.renlatix.dzxy.qh360.TestEnv.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.renlatix.dzxy.qh360.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Screen capture through MediaProjection, as far as the host gives a projection. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderActivityTest {
	private final List<String> recorded = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		// Registered on LocalBroadcastManager, so only broadcasts sent through that manager inside
		// this app reach the list.
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				recorded.add(intent.getStringExtra("file_path"));
			}
		}, new IntentFilter("cn.galrotro.float.record.action"));
	}

	/** What the system's capture dialog hands back when the user allows it: a projection token. */
	private static Intent grantedProjection() {
		// The dynamic proxy answers every IMediaProjection call with true for boolean, 0 for int
		// and null for anything else, which is enough for a projection object to be built without
		// a system service.
		IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
				new Class<?>[] { IMediaProjection.class }, (proxy, method, args) -> {
					Class<?> type = method.getReturnType();
					return type == boolean.class ? Boolean.TRUE : type == int.class ? Integer.valueOf(0) : null;
				});
		Binder token = new Binder();
		// attachInterface makes queryLocalInterface on this binder return the proxy, so the
		// projection manager gets the proxy back from the token instead of a remote stub.
		token.attachInterface(projection, "android.media.projection.IMediaProjection");
		Intent data = new Intent();
		data.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
		return data;
	}

	@Test
	public void grantedCaptureRecordsUntilFinishBroadcast() {
		ActivityController<ScreenRecorderActivity> controller = Robolectric.buildActivity(ScreenRecorderActivity.class).setup();
		ScreenRecorderActivity activity = controller.get();
		// The activity starts the capture dialog for a result as soon as it is set up; the result
		// must answer that same intent.
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;

		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, grantedProjection());
		idle();
		assertEquals(1, recorded.size());
		String prefix = Environment.getExternalStorageDirectory().getPath() + "/galrotro.tv/" + app().getPackageName() + "/";
		assertTrue(recorded.get(0), recorded.get(0).startsWith(prefix) && recorded.get(0).endsWith(".mp4"));
		// A granted capture keeps the activity running until the finish broadcast.
		assertFalse(activity.isFinishing());

		LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("cn.galrotro.float.finish.action"));
		idle();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void refusedCaptureFinishes() {
		ScreenRecorderActivity activity = Robolectric.buildActivity(ScreenRecorderActivity.class).setup().get();
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
		assertTrue(recorded.isEmpty());
	}
}
