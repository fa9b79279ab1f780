/*
 * A small floating overlay with a record button and a button that opens a companion video app,
 * moved around the screen by dragging. It holds the recording state: the recording flag, the start
 * time, the video path, the recorder thread and the call receiver. Static accessors take the view
 * as an argument, so the listener, handler and timer-task classes can read and write that state.
 * One timer ticks every 500 ms and another fires once after 600000 ms (10 minutes). A finished
 * recording goes to a player or a crop screen depending on whether it is longer than 15 seconds.
 */
package com.galvito.recordsdk;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ymtx.dynamicload.internal.DLIntent;
import com.ymtx.dynamicload.internal.DLPluginManager;
import com.ymtx.recordsdk.YmtxRecordSDK;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AudioRecorderThread;
import unnamed.DeviceUtils;
import unnamed.EmptySmallViewTask;
import unnamed.SmallViewClickListener;
import unnamed.SmallViewHandler;
import unnamed.SmallViewRefreshTask;
import unnamed.SmallViewScanListener;
import unnamed.SmallViewStatsTask;
import unnamed.SmallViewTickTask;
import unnamed.SmallViewTimeoutTask;
import unnamed.VideoInfo;
import unnamed.VideoInfoLoader;

/**
 * 屏幕小型浮动窗
 *
 */
public class FloatWindowSmallView extends LinearLayout implements View.OnClickListener {
	/**
	 * 记录小悬浮窗的宽度
	 */
	public static int viewWidth;

	/**
	 * 记录小悬浮窗的高度
	 */
	public static int viewHeight;

	/**
	 * 上下文对象
	 */
	private Context context;

	/**
	 * 用于更新小悬浮窗的位置
	 */
	private WindowManager windowManager;

	/**
	 * 小悬浮窗的参数
	 */
	private WindowManager.LayoutParams layoutParams;

	/**
	 * 状态栏高度缓存
	 */
	private static int statusBarHeightCache = 0;
	/**
	 * Latest raw position seen by onInterceptTouchEvent during a move, with the status bar height
	 * taken off Y; onTouchEvent compares against these values.
	 */
	private float moveRawX;
	private float moveRawY;
	/**
	 * Raw X at the press; onTouchEvent also overwrites it with the current finger X on every move.
	 */
	private float downRawX;

	/**
	 * 打开游戏陀螺应用的按钮
	 */
	private ImageButton tuoluoButton;


	/**
	 * 开始录制视频按钮
	 */
	private ImageView recordButton;

	/**
	 * 来电状态广播接收器
	 */
	private PhoneStateReceiver receiver;

	/**
	 * Passed in at construction and sent as the "game_id" extra to the player, the crop screen and
	 * the companion app.
	 */
	private int gameId;

	// 是否正在录制视频
	private boolean isRecording = false;

	/**
	 * Created on the main looper in the constructor; sendUiMessage checks it for null, so a
	 * message sent before construction finishes is dropped.
	 */
	private Handler uiHandler = null;

	//****************录制部分**************
	private long recordStartTime = 0;

	/**
	 * Created lazily by startRecordTimer and nulled by stopRecordTimer, because a cancelled Timer
	 * can never schedule again and a TimerTask can be scheduled only once.
	 */
	private Timer recordTimer = null;
	private TimerTask recordTimerTask = null;

	/**
	 * Same pairing as the record timer, but the task runs once instead of repeating.
	 */
	private Timer limitTimer = null;
	private TimerTask limitTimerTask = null;

	/**
	 * Static, so all instances share one counter; stopRecordTimer resets it to 0.
	 */
	private static int recordTick = 0;
	private String videoPath; // 录制视频文件地址

	private AudioRecorderThread recorder = null;
	private Handler mainHandler;
	public Runnable updateRunnable = new SmallViewRefreshTask(this);
	private float downRawY;
	/**
	 * The touch point inside the view at the press; subtracting it from the raw position keeps
	 * that same point of the window under the finger while dragging.
	 */
	private float touchOffsetX;
	private float touchOffsetY;

	/**
	 * Like the static accessors that follow, this takes the view explicitly so helper classes in
	 * another package can reach private state.
	 */
	public static Handler getMainHandler(FloatWindowSmallView view) {
		return view.mainHandler;
	}

	/**
	 * The layout is inflated before any findViewById call because the ids are looked up by name at
	 * runtime through DeviceUtils.getResourceId. viewWidth and viewHeight are static, so the most
	 * recently built instance sets them for all.
	 */
	@SuppressLint("HandlerLeak")
	public FloatWindowSmallView(Context context, int id) {
		super(context);
		new EmptySmallViewTask(this);
		this.context = context;
		this.gameId = id;
		mainHandler = new Handler(Looper.getMainLooper());
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(DeviceUtils.getResourceId(context, "layout", "float_window_small"), this);

		View view = findViewById(DeviceUtils.getResourceId(context, "id", "ll_float_small"));
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		recordButton = findViewById(DeviceUtils.getResourceId(context, "id", "iv_float_record"));
		tuoluoButton = findViewById(DeviceUtils.getResourceId(context, "id", "iv_float_tuoluo"));

		// The record button is handled by a separate listener class; the other button is handled
		// by this class's onClick.
		recordButton.setOnClickListener(new SmallViewClickListener(this));
		tuoluoButton.setOnClickListener(this);

		// main handler
		uiHandler = new SmallViewHandler(this, Looper.getMainLooper());

		// 设置支持的颜色格式
		YmtxRecordSDK.setSupportColor(DeviceUtils.findAvcColorFormat());
	}

	public static Context getHostContext(FloatWindowSmallView view) {
		return view.context;
	}

	public static void setRecording(FloatWindowSmallView view, boolean recording) {
		view.isRecording = recording;
	}

	public static boolean isRecording(FloatWindowSmallView view) {
		return view.isRecording;
	}

	public static void setRecordStartTime(FloatWindowSmallView view, long startTime) {
		view.recordStartTime = startTime;
	}

	public static long getRecordStartTime(FloatWindowSmallView view) {
		return view.recordStartTime;
	}

	public static ImageView getRecordButton(FloatWindowSmallView view) {
		return view.recordButton;
	}

	public static int getRecordTick() {
		return recordTick;
	}

	public static void setRecordTick(int tick) {
		FloatWindowSmallView.recordTick = tick;
	}

	public static void setVideoPath(FloatWindowSmallView view, String path) {
		view.videoPath = path;
	}

	public static String getVideoPath(FloatWindowSmallView view) {
		return view.videoPath;
	}

	public static int getGameId(FloatWindowSmallView view) {
		return view.gameId;
	}

	public static void setRecorder(FloatWindowSmallView view, AudioRecorderThread recorder) {
		view.recorder = recorder;
	}

	public static AudioRecorderThread getRecorder(FloatWindowSmallView view) {
		return view.recorder;
	}

	public static void setReceiver(FloatWindowSmallView view, PhoneStateReceiver receiver) {
		view.receiver = receiver;
	}

	public static PhoneStateReceiver getReceiver(FloatWindowSmallView view) {
		return view.receiver;
	}

	/**
	 * 向界面 Handler 发送一条消息
	 * @param what 消息类型
	 */
	public final void sendUiMessage(int what) {
		// Message.obtain reuses a pooled message; because the handler runs on the main looper,
		// timer threads and the call receiver can safely call this method.
		if (uiHandler != null) {
			Message msg = Message.obtain(uiHandler, what);
			uiHandler.sendMessage(msg);
		}
	}
	/**
	 * 启动录视频的计时器
	 */
	public static void startRecordTimer(FloatWindowSmallView view) {
		// Must be paired with stopRecordTimer before it is called again, since the same TimerTask
		// cannot be scheduled twice.
		if (view.recordTimer == null) {
			view.recordTimer = new Timer();
		}
		if (view.recordTimerTask == null) {
			view.recordTimerTask = new SmallViewTickTask(view);
		}
		if (view.recordTimer != null && view.recordTimerTask != null) {
			// First run after 10 ms, then every 500 ms, so a 60-second recording gets about 120
			// runs.
			view.recordTimer.schedule(view.recordTimerTask, 10, 500);
		}
	}

	/**
	 * 结束录视频的计时器
	 */
	public static void stopRecordTimer(FloatWindowSmallView view) {
		// Both objects are cancelled and nulled so the next start builds fresh ones; recordTick
		// also goes back to 0 here.
		if (view.recordTimer != null) {
			view.recordTimer.cancel();
			view.recordTimer = null;
		}
		if (view.recordTimerTask != null) {
			view.recordTimerTask.cancel();
			view.recordTimerTask = null;
		}
		recordTick = 0;
	}

	/**
	 * 启动录像时长控制定时器
	 */
	public static void startLimitTimer(FloatWindowSmallView view) {
		if (view.limitTimer == null) {
			view.limitTimer = new Timer();
		}
		if (view.limitTimerTask == null) {
			view.limitTimerTask = new SmallViewTimeoutTask(view);
		}
		if (view.limitTimer != null && view.limitTimerTask != null) {
			// A single run after 600000 ms, which is 10 minutes, on the Timer's own background
			// thread; stopLimitTimer must cancel it when recording ends early.
			view.limitTimer.schedule(view.limitTimerTask, 600000);
		}
	}

	/**
	 * 结束录像时长控制定时器
	 */
	public static void stopLimitTimer(FloatWindowSmallView view) {
		if (view.limitTimer != null) {
			view.limitTimer.cancel();
			view.limitTimer = null;
		}
		if (view.limitTimerTask != null) {
			view.limitTimerTask.cancel();
			view.limitTimerTask = null;
		}
	}

	/**
	 * Free space on external storage in whole megabytes, rounded down.
	 */
	public static long getAvailableSpaceMb() {
		StatFs sd = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The block count is multiplied as a long to avoid int overflow. For example, 1,000,000
		// blocks of 4096 bytes give 4,096,000,000 bytes, and 4,096,000,000 / 1024 / 1024 = 3906
		// MB.
		return sd.getAvailableBlocks() * (long) sd.getBlockSize() / 1024 / 1024;
	}

	/**
	 * 通知媒体库扫描录制好的视频
	 */
	public static void scanMediaFile(FloatWindowSmallView view, File file) {
		// The MIME type is fixed to video/mp4, and the scan-complete callback goes to
		// SmallViewScanListener.
		MediaScannerConnection.scanFile(view.context, new String[]{file.getAbsolutePath()}, new String[]{"video/mp4"},
				new SmallViewScanListener(view));
	}

	/**
	 * 广播接收器
	 */
	public final class PhoneStateReceiver extends BroadcastReceiver{
		/**
		 * Held so onReceive can reach the enclosing view's handler.
		 */
		private FloatWindowSmallView owner = FloatWindowSmallView.this;
		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i("BroadcastReceiverMgr", "[Broadcast]" + action);
			if (action.equals("android.intent.action.PHONE_STATE")) {
				Log.i("BroadcastReceiverMgr", "[Broadcast]PHONE_STATE");
				String phoneNumber = intent
						.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// The state is read from TelephonyManager rather than from the intent. Only
				// ringing acts, by sending message 3 to the UI handler; idle and off-hook are only
				// logged.
				switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					Log.i("BroadcastReceiverMgr", "[Broadcast]等待接电话=" + phoneNumber);
					owner.sendUiMessage(3);
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					Log.i("BroadcastReceiverMgr", "[Broadcast]电话挂断=" + phoneNumber);
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					Log.i("BroadcastReceiverMgr", "[Broadcast]通话中=" + phoneNumber);
					break;
				}
			}
		}
	}

	/*
	 * 将小窗口的参数传入，用于更新小悬浮窗的位置。
	 * @param params
	 * 小悬浮窗的参数
	 */
	public void setParams(WindowManager.LayoutParams params) {
		// Must be called before the first drag, because onTouchEvent writes x and y into this
		// object on a move.
		layoutParams = params;
	}

	
	/**
	 * 打开一个已经录制好的视频
	 */
	public static void openRecordedVideo(FloatWindowSmallView view) {
		// A null VideoInfo means the file could not be read, and a failure toast is shown instead.
		VideoInfo videoInfo = new VideoInfoLoader(view.context).load(view.videoPath);
		if(videoInfo == null){
			Toast.makeText(view.context, DeviceUtils.getResourceId(view.context,"string", "record_failed"), Toast.LENGTH_SHORT).show();
		}else{
			// For example, a duration of 12000 ms opens the player, while 20000 ms opens the crop
			// screen.
			if (videoInfo.getDuration() <= 15000L) {  //视频不超过15秒不用裁剪
				Intent intent = new Intent(view.context, VideoPlayerActivity.class);   // 跳转到播放界面
				// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that
				// is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	intent.putExtra("path", view.videoPath);
		    	intent.putExtra("game_id", view.gameId);
		    	view.context.startActivity(intent);
			} else {
				Intent intent = new Intent(view.context, VideoCropActivity.class);   // 跳转到裁剪界面
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	intent.putExtra("path", view.videoPath);
		    	intent.putExtra("game_id", view.gameId);
		    	view.context.startActivity(intent);
			}

			// Report video time
			if (DeviceUtils.isNetworkConnected(view.context)) {
				long duration = videoInfo.getDuration();
				TelephonyManager tm = (TelephonyManager) view.context.getSystemService(Context.TELEPHONY_SERVICE);
				String deviceId = tm.getDeviceId();
				if (deviceId != null)
					new Thread(new SmallViewStatsTask(view, deviceId, duration)).start();
			}
		}
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// On a press, positions are recorded but children still get the event, so a tap can reach
		// the buttons.
		boolean intercepted = false;
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchOffsetX = event.getX();
				touchOffsetY = event.getY();
				
				downRawX = event.getRawX();
				downRawY = event.getRawY() - getStatusBarHeight();
				intercepted = super.onInterceptTouchEvent(event);
			break;
			case MotionEvent.ACTION_MOVE:
				moveRawX = event.getRawX();
				moveRawY = event.getRawY() - getStatusBarHeight();
				
				// The gesture is taken from the children once either axis moves 3 px or more. For
				// example, a press at (100,200) moved to (102,204) gives dy = 4, which is
				// intercepted; the gesture then drags the window instead of clicking.
				intercepted = !(Math.abs(downRawX-moveRawX) < 3) || !(Math.abs(downRawY-moveRawY) < 3);
				break;
			default:
				intercepted = super.onInterceptTouchEvent(event);
				break;
		}
		
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// During a move, downRawX and downRawY hold the current finger position and are compared
		// with the last intercepted position.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchOffsetX = event.getX();
				touchOffsetY = event.getY();
				
				downRawX = event.getRawX();
				downRawY = event.getRawY() - getStatusBarHeight();
				
				break;
			case MotionEvent.ACTION_MOVE:
				downRawX = event.getRawX();
				downRawY = event.getRawY() - getStatusBarHeight();
				
				// Small jitter, up to 5 px in X and under 4 px in Y, leaves the window where it
				// is.
				if ((Math.abs(downRawX-moveRawX) <= 5) && Math.abs(downRawY-moveRawY) < 4)
					return super.onInterceptTouchEvent(event);
				else {
					// 用于更新小悬浮窗的位置
					layoutParams.x = (int) (downRawX - touchOffsetX);
					// For example, a finger at raw (300,500) with an in-view offset of (20,30)
					// places the window at (280,470).
					layoutParams.y = (int) (downRawY - touchOffsetY);
					windowManager.updateViewLayout(this, layoutParams);
				}
				break;
		}

		return super.onInterceptTouchEvent(event);
	}

	/**
	 * The status bar height is read through reflection on the platform's internal dimen class and
	 * cached in a static field. A value of 0 means it has not been read yet, so after a failure it
	 * retries on every call and returns 0 in the meantime.
	 */
	private int getStatusBarHeight() {
		if (statusBarHeightCache == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeightCache = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeightCache;
	}

	/**
	 * 注册点击事件
	 * 
	 */
	@Override
	public void onClick(View view) {
		// Ids are resolved by name each time. While recording, a toast is shown instead of
		// launching.
		if (view.getId() == DeviceUtils.getResourceId(context, "id", "iv_float_tuoluo")) {
			if (isRecording) { //正在录制不能点击跳转
				Toast.makeText(context, DeviceUtils.getResourceId(context, "string", "notice_stop_rec"), Toast.LENGTH_SHORT).show();
			} else {
				try {
					Intent m_intent = new Intent();
					
					m_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The companion activity is launched explicitly with the host app's label,
					// game id and package name. If startActivity throws, for example because the
					// app is not installed, the code falls back to a plugin launch.
					m_intent.setComponent(new ComponentName(
							"com.galvito.video",
							"com.galvito.video.YxtlMainActivity"));
					Bundle b = new Bundle();
					b.putString("game_name", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
					b.putInt("game_id", gameId);
					b.putString("packagename", context.getPackageName());  // 游戏的包名
					m_intent.putExtras(b);
					m_intent.setAction(Intent.ACTION_VIEW);
					context.startActivity(m_intent);
				} catch (Exception e) {
					Log.d("yxtl", "app not install!!!");
					// 应用未安装时改用插件启动
					try {
						DLIntent intent = new DLIntent("com.galvito.video",
								"com.galvito.video.YxtlMainActivity");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						// The plugin APK is expected in the app's private files directory; loadApk
						// is called before startPluginActivity so the plugin is loaded first.
						String dexpath = context.getFilesDir().getPath() + "/plugin.apk";
						intent.putExtra("extra.dex.path",
								dexpath);
						Bundle b = new Bundle();
						b.putString("game_name", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
						b.putInt("game_id", gameId);
						b.putString("packagename", context.getPackageName());
						intent.putExtras(b);
						DLPluginManager.getInstance(context).loadApk(dexpath);
						int result = DLPluginManager.getInstance(context)
								.startPluginActivity(context, intent);
						// A nonzero result, or any exception in this branch, shows the install
						// prompt toast.
						if (result != 0) {
							Toast.makeText(context, DeviceUtils.getResourceId(context, "string", "install_notify"), Toast.LENGTH_LONG).show();
						}
					} catch (Exception err) {
						err.printStackTrace();
						Toast.makeText(context, DeviceUtils.getResourceId(context, "string", "install_notify"), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
}
