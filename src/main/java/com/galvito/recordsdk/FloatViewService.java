/*
 * Hosts the floating overlay windows that sit on top of a game and drive screen recording. The
 * system starts or binds the service: onStartCommand adds the small floating view once per
 * process, and onBind adds the TV view, then returns a binder. That binder lets the binding side
 * hide, show, record and stop through the FloatViewController interface. Most view state lives in
 * static fields of FloatWindowManager, which this service swaps between. The isShown flag decides
 * whether show and record requests are honoured, and unbinding, destroying or stopping the service
 * removes every view.
 */
package com.galvito.recordsdk;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;

import unnamed.DeviceUtils;
import unnamed.FloatViewHandler;
import unnamed.FloatWindowManager;
import unnamed.StatsReportTask;
import unnamed.UpdateDialogTask;

//利用service创建悬浮窗口
public class FloatViewService extends Service {

	// 用于控制在屏幕上添加或移除悬浮窗
	private static WindowManager windowManager;

	/**
	 * Game identifier read from the "game_id" extra of the start or bind intent; it stays 0 until
	 * an intent supplies it, and is passed to every view this service creates.
	 */
	private int gameId;

	// 悬浮小窗View
	private static FloatWindowSmallView smallView;

	private Context context;
	/**
	 * Starts true and is updated from the "isShow" bind extra or through the binder; while false,
	 * showFloatView and startRecording do nothing.
	 */
	private boolean isShown = true;

	/**
	 * Static, so it is built once and reused by the small view for every later service instance in
	 * the process.
	 */
	private static WindowManager.LayoutParams layoutParams;

	/**
	 * Operations a bound client can invoke on the running service; FloatViewBinder implements each
	 * one by delegating.
	 */
	public interface FloatViewController {
		public void hideFloatView();

		public void showFloatView();

		public void startRecording();

		public void stopRecording();

		public void stopService();

		public void setShown(boolean isShown);
	}

	/**
	 * Returned from onBind; as an inner class it holds the enclosing service instance, so every
	 * call acts on that live service.
	 */
	public final class FloatViewBinder extends Binder implements
			FloatViewController {

		private FloatViewService service = FloatViewService.this;

		@Override
		public final void hideFloatView() {
			service.hideFloatView();
		}

		@Override
		public final void showFloatView() {
			service.showFloatView();
		}

		@Override
		public final void startRecording() {
			service.startRecording();
		}

		/**
		 * Stopping goes straight to the shared record view instead of through the service, and
		 * does nothing if no record view exists.
		 */
		@Override
		public final void stopRecording() {
			if (FloatWindowManager.recordView != null)
				FloatWindowManager.recordView.stopRecord();
		}

		@Override
		public final void stopService() {
			// Uses the static accessor to pass the service's stored context, which onCreate sets
			// before any bind can happen.
			service.stopFloatService(service.getContext(service));
		}

		@Override
		public final void setShown(boolean isShown) {
			service.isShown = isShown;
		}

	}

	/**
	 * The handler is created on the main looper so its messages run on the UI thread that owns the
	 * overlay views.
	 */
	public FloatViewService() {
		new FloatViewHandler(this, Looper.getMainLooper());
		new UpdateDialogTask(this);
	}

	/**
	 * Static accessors let collaborating classes outside this type read the otherwise private
	 * fields.
	 */
	public static int getGameId(FloatViewService service) {
		return service.gameId;
	}

	public static Context getContext(FloatViewService service) {
		return service.context;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("FloatViewService", "initRecordView");
		// A null intent leaves gameId and isShown at their current values, so defaults from a
		// previous bind carry over.
		if (intent != null) {
			gameId = intent.getExtras().getInt("game_id");
			isShown = intent.getExtras().getBoolean("isShow");
		}
		Context applicationContext = getApplicationContext();
		WindowManager windowManager = FloatWindowManager
				.getWindowManager(applicationContext);
		int display_x = windowManager.getDefaultDisplay().getWidth();
		int display_y = windowManager.getDefaultDisplay().getHeight();
		// The TV view is created only once per process and reused; its layout params are also
		// created lazily, only alongside a fresh view.
		if (FloatWindowManager.tvView == null) {
			FloatWindowManager.tvView = new FloatWindowTvView(
					applicationContext, display_x, display_y, gameId);
			if (FloatWindowManager.tvViewParams == null)
				FloatWindowManager.tvViewParams = new WindowManager.LayoutParams();
		}
		// The view is added on every bind, including when a TV view already existed from an
		// earlier bind.
		windowManager.addView(FloatWindowManager.tvView,
				FloatWindowManager.tvViewParams);
		// Adding first and hiding afterwards keeps the view registered with the window manager
		// while invisible, so showFloatView can reveal it later without re-adding it.
		if (!isShown) {
			hideFloatView();
		}
		// Relies on context having been set in onCreate, which the service lifecycle runs before
		// onBind.
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		// The report runs on its own thread so the bind call returns without waiting; no report is
		// made when the device ID is null.
		if (imei != null)
			new Thread(new StatsReportTask(FloatViewService.this, imei))
					.start();
		return new FloatViewBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = FloatViewService.this;
	}

	/**
	 * Every floating view is removed when the last client unbinds, so overlays never outlive their
	 * binding.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		FloatWindowManager.hideAllViews(context);
		Log.d("ymtx", "onUnbind!!!!!");
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			gameId = intent.getExtras().getInt("game_id");
		}
		Log.d("FloatViewService", " ==== gameId ==== " + gameId);
		createFloatViews(this, gameId);
		// START_NOT_STICKY means the system will not recreate the service after killing it, so no
		// null-intent restart needs to be handled here.
		return START_NOT_STICKY;
	}

	/**
	 * Static entry point for other classes to trigger view creation on a given service instance.
	 */
	@SuppressWarnings("static-access")
	public static void addFloatViews(FloatViewService service, Context context,
			int gameId) {
		service.createFloatViews(context, gameId);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void createFloatViews(Context context, int gameId) {
		// The static window manager doubles as a once-per-process guard: after the first call this
		// whole block is skipped, even if smallView was later removed.
		if (windowManager == null) {
			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			int screenWidth = 0;
			int screenHeight = 0;
			// From API 13 getSize is available; older devices fall back to the deprecated getWidth
			// and getHeight.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point outSize = new Point();
				display.getSize(outSize);
				screenWidth = outSize.x;
				screenHeight = outSize.y;
			} else {
				screenWidth = display.getWidth();
				screenHeight = display.getHeight();
			}
			Log.d("FloatViewService", "screenWidth is " + screenWidth
					+ " screenHeight is " + screenHeight);
			// 创建悬浮小窗
			if (smallView == null) {
				// The context passed in, not the service itself, becomes the view's context.
				smallView = new FloatWindowSmallView(context, gameId);
				if (layoutParams == null) {
					layoutParams = new WindowManager.LayoutParams();
					// TYPE_PHONE draws above other apps, and FLAG_NOT_FOCUSABLE lets key input
					// keep going to the game underneath.
					layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
					layoutParams.format = PixelFormat.RGBA_8888;
					layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
					layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
					layoutParams.width = FloatWindowSmallView.viewWidth;
					layoutParams.height = FloatWindowSmallView.viewHeight;
					// Gravity is LEFT|TOP, so x and y are offsets from the top-left corner; for a
					// 1080x1920 screen this gives x 1080 (the right edge) and y 1920/2 - 60 = 900.
					layoutParams.x = screenWidth;
					layoutParams.y = screenHeight / 2 - 60;
				}
				// The view gets the same params object it is added with, so later changes it makes
				// to these params act on its live window.
				smallView.setParams(layoutParams);
				windowManager.addView(smallView, layoutParams);
				Log.d("FloatViewService", "create float view!");
			}
		}
	}

	@Override
	public void onDestroy() {
		FloatWindowManager.hideAllViews(context);
		Log.d("ymtx", "removeRecordViewSelf!!!!!");
		super.onDestroy();
	}

	/**
	 * Views are removed before stopSelf; onDestroy removes them again.
	 */
	public final void stopFloatService(Context context) {
		FloatWindowManager.hideAllViews(context);
		this.stopSelf();
	}

	/**
	 * Static, so it can run without a service instance; it hides every shared view without
	 * removing any, and it unregisters the record view's phone receiver so no broadcasts arrive
	 * while hidden.
	 */
	public static void hideFloatView() {
		Log.d("FloatViewService", "hideFloatView!!!!!");
		if (FloatWindowManager.bigView != null)
			FloatWindowManager.bigView.setVisibility(View.GONE);
		if (FloatWindowManager.bigViewSecond != null)
			FloatWindowManager.bigViewSecond.setVisibility(View.GONE);
		if (FloatWindowManager.recordView != null) {
			FloatWindowManager.recordView.setVisibility(View.GONE);
			FloatWindowManager.recordView.unregisterPhoneReceiver();
		}
		if (FloatWindowManager.tvView != null)
			FloatWindowManager.tvView.setVisibility(View.GONE);
	}

	/**
	 * Mirrors hideFloatView, but only when isShown is true, and it re-registers the record view's
	 * phone receiver.
	 */
	public final void showFloatView() {
		if (isShown) {
			Log.d("FloatViewService", "showFloatView!!!!!");
			if (FloatWindowManager.bigView != null)
				FloatWindowManager.bigView.setVisibility(View.VISIBLE);
			if (FloatWindowManager.bigViewSecond != null)
				FloatWindowManager.bigViewSecond.setVisibility(View.VISIBLE);
			if (FloatWindowManager.tvView != null)
				FloatWindowManager.tvView.setVisibility(View.VISIBLE);
			if (FloatWindowManager.recordView != null) {
				FloatWindowManager.recordView.setVisibility(View.VISIBLE);
				FloatWindowManager.recordView.registerPhoneReceiver();
			}
		}
	}

	/**
	 * If a record view already exists this toggles it; otherwise it checks storage and swaps
	 * whichever big or TV view is present for a record view at the same position.
	 */
	public final void startRecording() {
		if (isShown) {
			Context applicationContext = getApplicationContext();
			if (FloatWindowManager.recordView != null)
				FloatWindowManager.recordView.toggleRecording();
			else {
				// Recording needs mounted external storage; otherwise a toast explains and nothing
				// changes.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(
							applicationContext,
							DeviceUtils
									.getResourceId(applicationContext,
											"string", "check_sdcard"),
							Toast.LENGTH_LONG).show();
					return;
				}
				File externalStorageDirectory = Environment
						.getExternalStorageDirectory();
				StatFs fileStat = new StatFs(
						externalStorageDirectory.getPath());
				long blocksize = fileStat.getBlockSize();
				// Available blocks are multiplied by a long block size, so the product is computed
				// in long and cannot overflow int; for example, 40000 blocks of 4096 bytes is
				// 163840000 bytes, which is 156 MB, below 160, so the second toast is shown.
				if (fileStat.getAvailableBlocks() * blocksize / 1024 / 1024 < 160) {
					Toast.makeText(
							applicationContext,
							DeviceUtils
									.getResourceId(applicationContext,
											"string", "check_sdcard2"),
							Toast.LENGTH_LONG).show();
					return;
				}
				// Each present view is checked in turn, and its position is read before it is
				// hidden so that the record view appears where it was.
				if (FloatWindowManager.bigView != null) {
					float[] fs = FloatWindowManager.bigView.getPosition();
					FloatWindowManager.hideBigView(applicationContext);
					FloatWindowManager.showRecordView(applicationContext,
							fs[0], fs[1], gameId, null);
				}
				if (FloatWindowManager.bigViewSecond != null) {
					float[] fs = FloatWindowManager.bigViewSecond.getPosition();
					FloatWindowManager
							.hideSecondBigView(applicationContext);
					FloatWindowManager.showRecordView(applicationContext,
							fs[0], fs[1], gameId, null);
				}
				if (FloatWindowManager.tvView != null) {
					float[] fs = FloatWindowManager.tvView.getPosition();
					FloatWindowManager.hideTvView(applicationContext);
					FloatWindowManager.showRecordView(applicationContext,
							fs[0], fs[1], gameId, null);
				}
			}
		}
	}

}
