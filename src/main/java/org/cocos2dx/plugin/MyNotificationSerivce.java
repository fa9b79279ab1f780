/*
 * Shows local status-bar notifications after a delay given per entry. A client binds, gets the
 * instance through LocalBinder.getService, passes a context and a list of NotificationInfo with
 * setNotifications, then calls startAllNotifications. Each entry is scheduled on one shared Timer
 * and shown under its list index as notification id, so the ids run from 0 to size minus one.
 * stopAllNotifications cancels pending tasks and removes notifications with those same ids.
 * setNotifications must be called before start or stop, since both read mNotifications.
 */
package org.cocos2dx.plugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyNotificationSerivce extends Service{

    public static final String TAG = ".MyNotificationSerivce";

	Context mContext = null;
	List<NotificationInfo> mNotifications;

    //绑定用的对象
    private IBinder binder = new LocalBinder();

    /**
     * One Timer holds every pending task; cancelling it drops all entries not yet shown.
     */
    Timer mTimer = null;
    
    public void setNotifications(Context context, List<NotificationInfo> objs) {
    	mContext = context;
    	mNotifications = objs;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        Log.i (TAG, "onCreate");
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.i (TAG,"onStart");
        super.onStart(intent, startId);
    }
    
    /**
     * Creates a new Timer on every call. A Timer left from an earlier call is cancelled first.
     */
    public void startAllNotifications() {
    	if (mTimer != null)
    		mTimer.cancel();
    	mTimer = new Timer();
    	// The list index becomes the notification id, so a later run with the same list replaces
    	// earlier notifications.
    	for(int i = 0; i < mNotifications.size(); i++) {
    		startNotification(i, mNotifications.get(i));
    	}
    }
    
    public void stopAllNotifications() {
        if (mTimer != null) {
        	mTimer.cancel();
        	mTimer = null;
        }
    	for(int i = 0; i < mNotifications.size(); i++) {
    		stopNotification(i);
    	}
    }
    
    /**
     * Any exception from cancel is printed and ignored.
     */
    void stopNotification(int id) {
    	NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	try {
    		manager.cancel(id);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Delay is remainSeconds scaled to milliseconds, with the fraction truncated by the cast: 2.5
     * gives 2500 ms. A negative result makes Timer.schedule throw IllegalArgumentException.
     */
    void startNotification(final int id, final NotificationInfo obj) {
    	mTimer.schedule(new TimerTask() {
    		public void run() {
    			showNotification(id, obj);
    		}
    	}, (long) (obj.remainSeconds * 1000.0));
    }

    /**
     * Runs on the timer thread. The icon is looked up by the name "icon" in mContext's package,
     * and a click launches mContext's own class as the launcher entry.
     */
    void showNotification(int id, final NotificationInfo obj) {
    	// 获取系统的通知管理者对象
    	NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	// 创建一个通知
    	Notification notification = new Notification(
    			mContext.getResources().getIdentifier("icon", "drawable", mContext.getPackageName()), obj.tickerText, System.currentTimeMillis());
    	// 点击后的状态栏效果
    	final Intent intent = new Intent(Intent.ACTION_MAIN);
    	intent.addCategory(Intent.CATEGORY_LAUNCHER);
    	Class<?> cls = mContext.getClass();
    	intent.setClass(mContext, cls);
    	intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
    	// Request code 0 and no flags for every entry, so all notifications share one
    	// PendingIntent for the same target intent.
    	PendingIntent contextIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
    	// 在状态栏看通知的详细信息
    	notification.setLatestEventInfo(this, obj.title, obj.contentText, contextIntent);

    	manager.notify(id, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i (TAG,"onStartCommand");
        // START_NOT_STICKY: the system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i (TAG,"onDestroy");
        super.onDestroy();
    }

    /**
     * getService is package-private, so only callers in this package can reach the service
     * instance.
     */
    public class LocalBinder extends Binder {
        MyNotificationSerivce getService() {
            return MyNotificationSerivce.this;
        }
    }
}
