/*
 * Downloads an application package into a fixed folder on external storage and hands it to the
 * system installer, showing progress in a notification. onStartCommand reads the download URL,
 * backup URL and file name from the intent extras. If a file of that name already exists and
 * carries the same signatures as the running app, it is installed at once; otherwise the progress
 * notification is built and AppUpgradeThread starts. The thread downloads through DownloadUtils
 * with downloadListener, which updates the notification, and success or failure reaches mHandler,
 * which shows a toast and then installs or cancels. The fields set in onStartCommand are read by
 * the thread and the listener, so they must be set before the thread starts.
 */
package org.cocos2dx.plugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.cocos2dx.libPluginPlatform.R;

public class AppUpgradeService extends Service {

    public final static int APP_VERSION_LATEST = 0;
    public final static int APP_VERSION_OLDER = 1;
    /**
     * Relative to the external storage root; clearDownloadFile and the download both build the
     * folder from it, so clearing removes any package downloaded earlier.
     */
    public final static String mDownloadPath = "/download/ztt";
    /**
     * The progress notification always uses this one id, so every notify replaces the previous
     * state and cancel removes it.
     */
    public final static int mNotificationId = 100;
    /**
     * Message codes for mHandler, sent from the download thread or listener.
     */
    private final static int DOWNLOAD_SUCCESS = 0;
    private final static int DOWNLOAD_FAIL = -1;

    private String mDownloadUrl = null;
    private String mBackupUrl = null;
    private String mApkFileName = null;
    private NotificationManager mNotificationManager = null;
    private Notification mNotification = null;
    private PendingIntent mPendingIntent = null;

    /**
     * destFile is assigned only by AppUpgradeThread; the listener and mHandler read it after the
     * download, when it names the downloaded package.
     */
    private File destDir = null;
    private File destFile = null;
    
    /**
     * Created with no Looper argument, so it binds to the thread that constructs the service;
     * toasts and the install call from the download thread are posted here rather than run on that
     * thread.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg) 
        {              
           switch (msg.what) 
           {
                case DOWNLOAD_SUCCESS:
                {
                	Toast.makeText(getApplicationContext(), "下载成功", Toast.LENGTH_LONG).show();
                	install(destFile);
                	break;
                }
                case DOWNLOAD_FAIL:
                {
                    Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_LONG).show();
                    mNotificationManager.cancel(mNotificationId);
                    break;
                }
                default:
                    break;
           }
        }
    };
    
    /**
     * Progress is drawn against a maximum of 100, so percent 42 sets the bar to 42 of 100 and the
     * text to "42%".
     */
    private DownloadUtils.DownloadListener downloadListener = new DownloadUtils.DownloadListener()
    {
		public void downloading(int percent)
		{
			mNotification.contentView.setProgressBar(R.id.app_upgrade_progressbar, 100, percent, false);
			mNotification.contentView.setTextViewText(R.id.app_upgrade_progresstext, percent + "%");
            mNotificationManager.notify(mNotificationId, mNotification);
		}

		// Hides the progress block, adds the default sound and the click intent, shows the
		// completion text, then installs only if the file passes the signature check.
		public void downloaded()
		{
        	mNotification.contentView.setViewVisibility(R.id.app_upgrade_progressblock, View.GONE);
            mNotification.defaults = Notification.DEFAULT_SOUND;
            mNotification.contentIntent = mPendingIntent;
        	mNotification.contentView.setTextViewText(R.id.app_upgrade_progresstext, "下载完成。");
        	mNotificationManager.notify(mNotificationId, mNotification);

            // A file that is missing or fails checkApkFile is not installed, and no DOWNLOAD_FAIL
            // message is sent for it.
            if (destFile.exists() && destFile.isFile() && checkApkFile(destFile.getPath())) {
            	Message msg = mHandler.obtainMessage();
            	msg.what = DOWNLOAD_SUCCESS;
            	mHandler.sendMessage(msg);
            }

            // The notification is cancelled straight after the completion update, whether or not
            // the install was started.
            mNotificationManager.cancel(mNotificationId);
		}
    };

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding returns no interface; the service is only driven through startService intents.
        return null;
    }

    /**
     * File.delete only removes an empty directory, so the files inside are deleted first.
     */
    public static void clearDownloadFile()
    {
        // Does nothing when external storage is not mounted. Only direct children of the folder
        // are deleted before the folder itself.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File destDir = new File(Environment.getExternalStorageDirectory().getPath() + mDownloadPath);
            File[] files = destDir.listFiles();
            if (files != null)
            	for (File file : files)
            		file.delete();
            if (destDir.exists())
            	destDir.delete();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no extras, so nothing is read or started.
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);

        mDownloadUrl = intent.getStringExtra("downloadUrl");
        mBackupUrl = intent.getStringExtra("backupUrl");
        mApkFileName = intent.getStringExtra("apkFileName");

        // When external storage is not mounted, no notification is shown and no download starts.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            destDir = new File(Environment.getExternalStorageDirectory().getPath() + mDownloadPath);
            if (!destDir.exists()) {
            	destDir.mkdirs();
            }
            if (destDir.exists()) {
                // This local destFile is separate from the field of the same name, which the
                // thread sets later.
                File destFile = new File(destDir.getPath() + "/" + mApkFileName);
                // Reuses an earlier download: the path must be an existing regular file with the
                // same signature set as this app; then the service stops without downloading.
                if (destFile.exists() && destFile.isFile() && checkApkFile(destFile.getPath())) {
                	install(destFile);
                    stopSelf();
                    return super.onStartCommand(intent, flags, startId);
                }
            }

            mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            mNotification = new Notification();
    		String pkName = getApplication().getPackageName();
    		int layoutID = R.layout.app_upgrade_notification;
            mNotification.contentView = new RemoteViews(pkName, layoutID);
            Intent completingIntent = new Intent();
            completingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            completingIntent.setClass(getApplication().getApplicationContext(), AppUpgradeService.class);
            // R.string.app_name serves as the request code; FLAG_UPDATE_CURRENT replaces the
            // extras of an existing PendingIntent with that code.
            mPendingIntent = PendingIntent.getActivity(this, R.string.app_name, completingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mNotification.icon = R.drawable.icon;
            mNotification.tickerText = "开始下载";
            mNotification.contentIntent = mPendingIntent;
            mNotification.contentView.setProgressBar(R.id.app_upgrade_progressbar, 100, 0, false);
            mNotification.contentView.setTextViewText(R.id.app_upgrade_progresstext, "0%");
            // Cancelling first removes any notification left under the same id by an earlier run.
            mNotificationManager.cancel(mNotificationId);
            mNotificationManager.notify(mNotificationId, mNotification);

        	// The download runs off the main thread; it reads mDownloadUrl, mBackupUrl and
        	// mApkFileName set above.
        	new AppUpgradeThread().start();
        }

        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Opens the file with the package-archive MIME type; FLAG_ACTIVITY_NEW_TASK is set because
     * startActivity is called from a Service, not an Activity.
     */
    public void install(File apkFile) {
    	Uri uri = Uri.fromFile(apkFile);
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setDataAndType(uri, "application/vnd.android.package-archive");
    	startActivity(intent);
    }

    /**
     * Reads the archive's package info with its signatures and compares them with the installed
     * app's; an unreadable archive gives null info and false, and any exception also gives false.
     */
    public boolean checkApkFile(String apkFilePath)
    {
        boolean result = false;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pInfo = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            if (pInfo != null) {
                PackageInfo selfInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                result = sameSignatures(pInfo.signatures, selfInfo.signatures);
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Compares as sets, so order and duplicates do not matter: [A, B] equals [B, A]; a null or
     * empty array on either side gives false.
     */
    private static boolean sameSignatures(Signature[] a, Signature[] b) {
        if (a == null || b == null || a.length == 0 || b.length == 0)
            return false;
        return new HashSet<Signature>(Arrays.asList(a)).equals(new HashSet<Signature>(Arrays.asList(b)));
    }
      
    class AppUpgradeThread extends Thread {
        @Override  
        public void run() {
        	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        		// Falls back to building the folder path when onStartCommand did not set it.
        		if (destDir == null)
        			destDir = new File(Environment.getExternalStorageDirectory().getPath() + mDownloadPath);
        		// mkdirs runs only when the folder is missing; if it cannot be made, nothing is
        		// downloaded.
        		if (destDir.exists() || destDir.mkdirs()) {
	                destFile = new File(destDir.getPath() + "/" + mApkFileName);
	                // Repeats the existing-file check from onStartCommand, here on the field
	                // destFile that the listener and mHandler use afterwards.
	                if (destFile.exists() && destFile.isFile() && checkApkFile(destFile.getPath()))
	                {
	                	install(destFile);
	                }
	                else {
		        		try {
		        			// An exception thrown by the download sends DOWNLOAD_FAIL, so mHandler
		        			// shows the failure toast and removes the progress notification.
		        			DownloadUtils.download(mDownloadUrl, mBackupUrl, destFile, false, downloadListener);
		        		} 
		        		catch (Exception e) {
		            		Message msg = mHandler.obtainMessage();
		            		msg.what = DOWNLOAD_FAIL;
		            		mHandler.sendMessage(msg);
		        			e.printStackTrace();
		        		}
	                }
        		}
        	}
        	// Reached on every path through run, including when storage is not mounted.
        	stopSelf();
       }
    }
}
