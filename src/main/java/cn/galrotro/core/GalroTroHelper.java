/*
 * Static facade that records gameplay through a shared recorder and opens a companion recording
 * app. initialize stores the game id and context in static fields and, while galroTroManager is
 * still null, posts GalroTroInitTask to the UI thread. The start, stop, state, duration and
 * support calls forward to galroTroManager and mostly do nothing before it is set. stopRecording
 * passes the finished file to the media scanner. startGalroTroPlugin first tries an installed
 * activity, then loads plugin.apk from the app's files directory. Call initialize first, because
 * mContext is used without a null check in the scanner and the plugin launcher.
 */
package cn.galrotro.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ymtx.dynamicload.internal.DLIntent;
import com.ymtx.dynamicload.internal.DLPluginManager;
import com.ymtx.recordsdk.YmtxRecordSDK;

import java.io.File;

import unnamed.DeviceUtils;
import unnamed.RecordController;
import unnamed.ScanCompletedListener;
import unnamed.GalroTroInitTask;

/**
 * should init sdk. or then it will get null pointer exception.
*/

public class GalroTroHelper {
	private static final String TAG = "GalroTro";
	/**
	 * Shared recorder instance; each method that uses it checks it for null first.
	 */
	public static RecordController galroTroManager;
	private static Context mContext;
	/**
	 * Zero means unset; startGalroTroPlugin then reads the "game_id" preference, defaulting to
	 * 10001.
	 */
	private static int gameId;
	public static class Recorder {	
		/**
		 * set on record call back
		 * @param listener
		 */
		public static void setOnGalrotroRecordListener(GalroTroRecordListener listener){
			// Unlike the outer recording methods, this throws rather than logging when the
			// recorder is not ready.
			if(galroTroManager == null){
				throw new IllegalStateException("GalroTro : Initialization Failed." +
						" GalroTroHelper need to initialize.");
			}
			galroTroManager.setRecordListener(listener);
		}
	}
	public static String getDirectory(Context context){
		Log.d("GalroTro", context.getPackageName());
		File baseDir = Environment.getExternalStorageDirectory();
		// For package p, this yields <external storage>/galrotro.tv/p/, the same folder
		// ScreenRecorderActivity writes to.
		return baseDir.getPath() + "/galrotro.tv/" + context.getPackageName() + "/";
	}
	
	public static String getPluginDirectory(Context context){
		File baseDir = Environment.getExternalStorageDirectory();
		return baseDir.getPath() + "/galrotro.plugin/" + "/";
	}
	/**
	 * The id and context are overwritten on every call, even after the recorder exists.
	 * runOnUiThread runs the task at once when already on the UI thread and otherwise queues it.
	 */
	public static void initialize(Activity context,int gameId){
		GalroTroHelper.gameId = gameId;
		setContext(context);
		if(galroTroManager == null){
			context.runOnUiThread(new GalroTroInitTask(context));
		}
	}
	/**
	 * Rejects null by throwing, so after a successful initialize mContext is never null.
	 */
	private static void setContext(Context context){
		if(context != null){
			mContext = context;
		}else{
			throw new RuntimeException("GalroTro : Context must not be null.");
		}
	}

	public static void startRecording(){
		if(galroTroManager != null){
			Log.d(TAG, "GalroTro : startRecording !!!");
			galroTroManager.startRecord();
		}else{
			Log.d(TAG, "GalroTro : startRecording failed !!!");
		}
	}

	/**
	 * Returns null before initialization. A null or empty path is still returned but skips the
	 * media scan.
	 */
	public static String stopRecording(){
		String path = null;
		if(galroTroManager != null){
			path = galroTroManager.stopRecord();
			Log.d(TAG, "GalroTro : stopRecording !!! " + path);
			if(!TextUtils.isEmpty(path)){
				scanMediaFile(new File(path));
			}

		}else{
			Log.d(TAG, "GalroTro : stopRecording failed !!!");
		}
		return path;
	}

	/**
	 * Reports false until the recorder exists.
	 */
	public static boolean isRecording(){
		if(galroTroManager != null){
			return galroTroManager.isRecording();
		}
		return false;

	}
	public static void setProperty(String key, Object value) {		
		YmtxRecordSDK.setProperty(key, value);
	}

	/**
	 * Checks support from the plugin folder, the device model and the OS release string, without
	 * needing initialize.
	 */
	public static int isSupport() {
		return YmtxRecordSDK.isSupport(Environment.getExternalStorageDirectory().getPath()+"/galrotro.plugin/", Build.MODEL, Build.VERSION.RELEASE);
	}
	
	/**
	 * With no recorder the listener is never called. A null mContext throws here.
	 */
	public static void isSupport(final GalroTroSupportListener listener) {
		if(galroTroManager != null){
			if(mContext != null){
				galroTroManager.checkSupport(listener,mContext,gameId);
			}else{
				throw new RuntimeException("GalroTro : Context must not be null. Please call init.");
			}
		}
	}

	public static void setVideoProperty(int type, long value) {
		YmtxRecordSDK.setVideoProperty(type, value);
	}
	public static void uploadVideoFile(){
		GalroTroHelper.uploadVideoFile(null);
	}
	public static void uploadVideoFile(String path){
		// uploading is not implemented
	}

	/**
	 * Ignored before initialization; the value is passed on as seconds.
	 */
	public static void setMaxRecDuration(long seconds){
		if(galroTroManager != null){
			galroTroManager.setRecordTime(seconds);
		}
	}
	/**
	 * 启动录像应用，未安装时改为加载插件
	 * */
	public static void startGalroTroPlugin() {
		if(gameId == 0){
			gameId = DeviceUtils.getPrefInt(mContext, "game_id", 10001);
		}
		
		try{
			
			// Explicit component plus extras game_name, game_id and packagename. The fallback
			// builds the same bundle.
			Intent intent = new Intent();
			// Needed when mContext is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(new ComponentName("com.galvito.video", "com.galvito.video.YxtlMainActivity"));
			Bundle data = new Bundle();
			String gameName = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
			data.putString("game_name", gameName);
			data.putInt("game_id", gameId);
			data.putString("packagename", mContext.getPackageName());
			intent.putExtras(data);
			intent.setAction(Intent.ACTION_VIEW);
			// Throws when that activity is not installed, and any exception here leads to the
			// plugin fallback.
			mContext.startActivity(intent);
		} catch(Exception e){
			Log.d("yxtl", "app not install!!!");
			//启动个插件
			try{
				DLIntent intent=new DLIntent("com.galvito.video", "com.galvito.video.YxtlMainActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("extra.dex.path", mContext.getFilesDir().getPath() + "/plugin.apk");
				Bundle data = new Bundle();
				String gameName = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
				data.putString("game_name", gameName);
				data.putInt("game_id", gameId);
				data.putString("packagename", mContext.getPackageName());
				intent.putExtras(data);
				// The apk must be loaded before startPluginActivity; a nonzero result shows the
				// install_notify string, looked up by name.
				DLPluginManager.getInstance(mContext).loadApk(mContext.getFilesDir().getPath() + "/plugin.apk");
				if(DLPluginManager.getInstance(mContext).startPluginActivity(mContext, intent) != 0){
					Toast.makeText(mContext, DeviceUtils.getResourceId(mContext, "string", "install_notify"), Toast.LENGTH_LONG).show();
				}
			} catch(Exception e1){
				e1.printStackTrace();
				Toast.makeText(mContext, DeviceUtils.getResourceId(mContext, "string", "install_notify"), Toast.LENGTH_LONG).show();
				// On failure the toast is shown and any plugin.apk left in the files directory is
				// deleted.
				File resFile = new File(mContext.getFilesDir().getPath() + "/plugin.apk");
				if(resFile.exists()){
					resFile.delete();
				}
			}
		}
	}
	/**
	 * Registers the file as video/mp4 using mContext.
	 */
	private static void scanMediaFile(File videoFile){
		MediaScannerConnection.scanFile(mContext,
			  new String[] { videoFile.getAbsolutePath() },
			  new String[] { "video/mp4" },
			  new ScanCompletedListener());
	}
	
}
