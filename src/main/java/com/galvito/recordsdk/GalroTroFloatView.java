/*
 * Keeps one shared controller that ties a recording SDK to a host activity's lifecycle, a
 * floating-view service and shake detection. initRecordView must run first: it stores the activity
 * and game id that most other methods read, and the start, stop and switch-state calls throw a
 * RuntimeException without it. UI work goes to small task objects posted with runOnUiThread, and
 * those tasks reach back into this object through the static accessors at the end. onResume and
 * onPause act only after setSupported has marked the device as supported, and forward to the
 * service only while its binder is connected.
 */
package com.galvito.recordsdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;

import com.ymtx.recordsdk.YmtxRecordSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ShakeManager;
import unnamed.FloatViewResumeTask;
import unnamed.FloatViewPauseTask;
import unnamed.MainThreadHandler;
import unnamed.UnbindServiceTask;
import unnamed.PluginInstallTask;
import unnamed.RecordViewInitTask;
import unnamed.ShakeResponseTask;
import unnamed.FloatViewInitializer;
import unnamed.PreferenceChangeListener;
import unnamed.ShowFloatViewTask;
import unnamed.HideFloatViewTask;
import unnamed.StartServiceTask;
import unnamed.StopServiceTask;
import unnamed.DeviceUtils;

public class GalroTroFloatView implements ShakeManager.ShakeListener {
	private static final String TAG = GalroTroFloatView.class.getName();
	private Vibrator vibrator; //设置震动
	private Activity activity;	//Activity 对象
	private int gameId; //游戏ID
	/**
	 * 悬浮窗服务连接
	 */
	private FloatServiceConnection connection = null;
	/**
	 * 悬浮窗服务对象
	 */
	private FloatViewService.FloatViewController serviceBinder = null;

	/**
	 * 单例
	 */
	private static GalroTroFloatView instance = new GalroTroFloatView();
	/**
	 * 初始化SDK结果
	 */
	private boolean isSupported = false;
	/**
	 * Starts false, so onCreate leaves ShakeManager untouched until setShakeEnabled turns this on.
	 */
	private boolean shakeEnabled = false;
	
	
	/**
	 * Any load failure is swallowed, so the class still loads. Because the instance field comes
	 * first in the source, the singleton is built before this load is attempted.
	 */
	static
	{
		// A missing library raises UnsatisfiedLinkError, an Error, which is caught here too.
		try 
		{
			System.loadLibrary("galrotro");
		} catch (Exception | UnsatisfiedLinkError e) {
		}
	}


	/**
	 * Returns the eagerly built shared instance; the constructor is public, so other instances can
	 * exist, each with its own separate state.
	 */
	public static GalroTroFloatView getInstance() 
	{
		return instance;
	}

	/**
	 * Field initializers such as handler run before this body; the initializer object is created
	 * and not kept.
	 */
	public GalroTroFloatView() 
	{
		new FloatViewInitializer(this);
		preferenceListener = new PreferenceChangeListener(this);
	}

	/**
	 * Bound to the main looper, so its messages are handled on the main thread whichever thread
	 * sends them.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new MainThreadHandler(this,
			Looper.getMainLooper());

	/**
	 * 显示悬浮窗
	 */
	public void invorkShowFloatView() 
	{
		// Needs initRecordView to have stored the activity first.
		activity.runOnUiThread(new ShowFloatViewTask(
				GalroTroFloatView.this));
	}

	/**
	 * 隐藏悬浮窗
	 */
	public void invorkHideFloatView() 
	{
		activity.runOnUiThread(new HideFloatViewTask(
				GalroTroFloatView.this));

	}

	/**
	 * 判断serviceClassName服务是否运行
	 */
	public static boolean isServiceRunning(GalroTroFloatView ref,
			Context context, String serviceClassName) 
	{
		// Only the first 40 services the system reports are scanned, and class names must match
		// exactly, so a service past that limit counts as not running.
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager
				.getRunningServices(40);
		for (int i = 0; i < services.size(); i++) 
		{
			if (services.get(i).service.getClassName()
					.equals(serviceClassName)) 
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 启动悬浮窗服务
	 */
	public void startGalroTroService() 
	{
		// Fails at once rather than queueing work, because there is no activity to post the task
		// to.
		if (activity != null) {
			activity.runOnUiThread(new StartServiceTask(
					GalroTroFloatView.this));
		} else {
			throw new RuntimeException(
					"GalroTro : Context must not be null. Please call init.");
		}
	}

	/**
	 * 停止悬浮窗服务
	 */
	public void stopGalroTroService() 
	{
		if (activity != null) 
		{
			activity.runOnUiThread(new StopServiceTask(
					GalroTroFloatView.this));
		} else 
		{
			throw new RuntimeException(
					"GalroTro : Context must not be null. Please call init.");
		}
	}


	/**
	 * 判断桌面是否在前台
	 */
	public static boolean isLauncherOnTop(GalroTroFloatView ref) 
	{
		// Gathers every package that answers the HOME intent and checks whether the package of the
		// single most recent task is among them; for example, if a launcher package is on top,
		// this returns true.
		if (ref.activity != null) {
			ActivityManager am = (ActivityManager) ref.activity
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);

			List<String> homePackageNames = new ArrayList<String>();
			PackageManager packageManager = ref.activity
					.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			List<ResolveInfo> resolveInfo = packageManager
					.queryIntentActivities(intent,
							PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo res : resolveInfo) 
			{
				homePackageNames.add(res.activityInfo.packageName);
			}
			return homePackageNames.contains(info.get(0).topActivity
					.getPackageName());
		} else 
		{
			return false;
		}
	}

	/**
	 * 设置震动
	 */
	public void onCreate(Context context) 
	{
		Log.d(TAG, "onCreate ----");
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// ShakeManager is configured only when its init reports success.
		if (shakeEnabled) 
		{
			if (ShakeManager.init(context, GalroTroFloatView.this))
				ShakeManager.configure(2.6f, 2);
		}
	}
	
	public void Ymtx_Init(int w,int h)
	{
		YmtxRecordSDK.YmtxInit(w, h);
	}

	public void onResume() 
	{

		Log.d(TAG, "onResume ----");
		// Nothing resumes until setSupported has set the flag; the service is told only after its
		// connection has delivered a binder.
		if (isSupported) 
		{
			YmtxRecordSDK.resume();
			if (shakeEnabled) 
			{
				Log.d(TAG, "start shake!!!");
				ShakeManager.start();
			}
			Log.d(TAG, "isSupport: " + isSupported);

			if (serviceBinder != null) 
			{
				activity.runOnUiThread(new FloatViewResumeTask(
						GalroTroFloatView.this));
			}
		}
	}

	public void onPause() 
	{

		Log.d(TAG, "onPause ----");
		if (isSupported) 
		{
			YmtxRecordSDK.pause();
			if (serviceBinder != null) 
			{
				activity.runOnUiThread(new FloatViewPauseTask(
						GalroTroFloatView.this));
			}
		}
	}

	public void onStop() 
	{
		Log.d(TAG, "onStop ----");
		// Runs whether or not shake was enabled.
		ShakeManager.stop();
	}

	public void onDestroy() 
	{
		Log.d(TAG, "onDestroy ----");
		ShakeManager.release();
		// Unbinding is posted only if an activity was stored; the vibrator is cancelled and then
		// cleared.
		if (activity != null) 
		{
			activity.runOnUiThread(new UnbindServiceTask(
					GalroTroFloatView.this));
		}
		if (vibrator != null) 
		{
			vibrator.cancel();
			vibrator = null;
		}
	}

	/**
	 * 初始化文件夹
	 */
	public static void prepareDirectories(GalroTroFloatView ref,Context context) 
	{

		// Builds per-package folders under external storage, for example
		// <storage>/galrotro.tv/<package>/ for recordings and <storage>/galrotro.plugin/<package>/
		// for plugins.
		File storageDir = Environment.getExternalStorageDirectory();
		String recordPath = storageDir.getPath() + "/galrotro.tv/"
				+ context.getPackageName() + "/";
		File recordDir = new File(recordPath);
		if (!recordDir.exists()) 
		{
			recordDir.mkdirs();
			Log.d("yxtl ", "path: " + recordPath);
		}
		String pluginPath = storageDir.getPath() + "/galrotro.plugin/"
				+ context.getPackageName() + "/";
		File pluginDir = new File(pluginPath);
		if (!pluginDir.exists()) 
		{
			pluginDir.mkdirs();
			Log.d("yxtl ", "path3: " + pluginDir);
		}

		// Each call starts a new background thread for the plugin install, so this method returns
		// without waiting for it.
		new Thread(new PluginInstallTask(ref)).start();

	}

	/**
	 * 获取录像路径
	 */
	public static String getRecordDirectory(Context context) 
	{

		// Gives the same recording path, trailing slash included, that prepareDirectories creates.
		Log.d(TAG, context.getPackageName());
		String str = Environment.getExternalStorageDirectory().getPath()
				+ "/galrotro.tv/" + context.getPackageName() + "/";
		Log.d(TAG, "directory path: " + str);
		return str;

	}

	/**
	 * 获取插件路径
	 */
	public static String getPluginDirectory(Context context) 
	{
		// Unlike prepareDirectories, this path ends at galrotro.plugin/ and has no package folder.
		String str = Environment.getExternalStorageDirectory().getPath()
				+ "/galrotro.plugin/";
		Log.d(TAG, "plugin path: " + str);
		return str;
	}

	/**
	 * 监听悬浮开关变化
	 */

	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

	/**
	 * The activity and game id are stored before the task is posted, so methods that need the
	 * activity work as soon as this returns. The shake flag is not stored here; it goes only to
	 * the posted task.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void initRecordView(Activity act, int gameId, boolean shakeEnabled) 
	{

		activity = act;
		this.gameId = gameId;
		act.runOnUiThread(new RecordViewInitTask(GalroTroFloatView.this, act, gameId,
				shakeEnabled));
		

	}

	/*
	 * 获取悬浮开关的值
	 */
	public boolean getSwitchState() 
	{
		// Reads the stored "switch_state" preference, which is false when it has never been
		// written.
		boolean state = false;

		if (activity != null) 
		{
			state = DeviceUtils.getPrefBoolean(activity,
					"switch_state", false);
		} else 
		{
			throw new RuntimeException(
					"GalroTro : Context must not be null. Please call init.");
		}

		return state;

	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void initRecordView(Activity act, int gameId) 
	{
    	// Shake detection is on by default in this overload.
    	initRecordView(act,gameId,true);
	}


	/**
	 * 悬浮窗连接
	 */
	public final class FloatServiceConnection implements ServiceConnection 
	{
		/**
		 * Holds the enclosing controller so that connection callbacks update its binder.
		 */
		private GalroTroFloatView owner;

		public FloatServiceConnection() 
		{
			this.owner = GalroTroFloatView.this;
		}

		public final void onServiceConnected(ComponentName name,
				IBinder binder)
		{
			// The binder is cast to the service's controller type; it stays set until the service
			// disconnects, when it is cleared to null.
			owner.serviceBinder = (FloatViewService.FloatViewController) binder;
			Log.d(GalroTroFloatView.getTag(), "bind service!!!");
		}

		public final void onServiceDisconnected(
				ComponentName name) 
		{
			owner.serviceBinder = null;
		}
	}

	public static String getTag() 
	{
		return TAG;
	}

	/**
	 * The static accessors below let the posted task classes read and change this instance's
	 * private state.
	 */
	public static Activity getActivity(GalroTroFloatView ref) 
	{
		return ref.activity;
	}

	public static int getGameId(GalroTroFloatView ref) 
	{
		return ref.gameId;
	}

	public static void setConnection(GalroTroFloatView ref,
			FloatServiceConnection cn) 
	{
		ref.connection = cn;
	}

	public static FloatServiceConnection getConnection(GalroTroFloatView ref) 
	{
		return ref.connection;
	}

	public static FloatViewService.FloatViewController getServiceBinder(GalroTroFloatView ref)
	{
		return ref.serviceBinder;
	}

	public static void setSupported(GalroTroFloatView ref, boolean isSupported) 
	{
		ref.isSupported = isSupported;
	}

	public static boolean isSupported(GalroTroFloatView ref) 
	{
		return ref.isSupported;
	}

	public static void setShakeEnabled(GalroTroFloatView ref, boolean shakeEnabled) 
	{
		ref.shakeEnabled = shakeEnabled;
	}

	public static boolean isShakeEnabled(GalroTroFloatView ref) 
	{
		return ref.shakeEnabled;
	}

	public static SharedPreferences.OnSharedPreferenceChangeListener getPreferenceListener(
			GalroTroFloatView ref) 
	{
		return ref.preferenceListener;
	}

	@Override
	public final void onShake() 
	{
		// Vibrates for 500 ms, then posts the response task; this needs onCreate to have set the
		// vibrator and initRecordView to have set the activity.
		vibrator.vibrate(500);
		activity.runOnUiThread(new ShakeResponseTask(GalroTroFloatView.this));
	}



}
