/*
 * Activity that asks for screen capture permission and then records the screen to a file. onCreate
 * launches the system capture prompt and registers a local finish receiver. onActivityResult then
 * builds a timestamped MP4 path under <external storage>/galrotro.tv/<package>/, starts
 * ScreenRecorder, moves its task to the background and broadcasts the path in-process. onDestroy
 * quits the recorder and unregisters the receiver, so recording lasts as long as this activity.
 */
package cn.galrotro.mediaprojection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.FinishReceiver;
import unnamed.ScreenRecorder;

public class ScreenRecorderActivity extends Activity{
	
	private ScreenRecorder screenRecorder;
	private BroadcastReceiver finishReceiver;
	private LocalBroadcastManager localBroadcastManager;
    /**
     * The time fields are separated by the full-width colon character, not the ASCII ':'.
     */
    private SimpleDateFormat timestampFormat =  new SimpleDateFormat("yyyyMMdd_HH：mm：ss", Locale.getDefault());
    private MediaProjectionManager mediaProjectionManager;
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Request code 1; the result handler does not check it.
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 1);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.galrotro.float.finish.action");
        finishReceiver = new FinishReceiver(ScreenRecorderActivity.this);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Through LocalBroadcastManager, only broadcasts sent inside this process reach
        // FinishReceiver.
        localBroadcastManager.registerReceiver(finishReceiver, filter);
    }

    @SuppressLint("NewApi")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    	// getMediaProjection returns null unless the result is RESULT_OK, so a refused prompt ends
    	// here and closes the activity.
    	MediaProjection mediaProjection = this.mediaProjectionManager.getMediaProjection(resultCode, data);
    	if (mediaProjection == null) {
            Log.e("@@", "media projection is null");
            finish();
            return;
      }
    	Log.d("@@", getPackageName());
    	//开始录制，保存视频
        String baseDirPath = Environment.getExternalStorageDirectory().getPath();
        String baseDir = baseDirPath + "/galrotro.tv/" + getPackageName() + "/";
        File file = new File(baseDir);
        long currentTime= System.currentTimeMillis();           
        String date = timestampFormat.format(new Date(currentTime));      
        String fileName = date+ ".mp4";
        File videoFile=new File(file, fileName);
		String recorderPath = videoFile.getAbsolutePath();
        
        this.screenRecorder = new ScreenRecorder(720, 1280, 6000000, 1, mediaProjection, recorderPath);
        screenRecorder.start();
        // The activity goes to the back but stays alive, so onDestroy, which stops the recorder,
        // does not run yet.
        moveTaskToBack(true);
        
        //发起录制开始的广播
        Intent intent = new Intent("cn.galrotro.float.record.action");
		intent.putExtra("file_path", videoFile.getAbsolutePath());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (screenRecorder != null) {
        	 screenRecorder.quit();
             screenRecorder = null;
        }
        if (finishReceiver != null) {
        	// localBroadcastManager is set in onCreate together with finishReceiver.
        	localBroadcastManager.unregisterReceiver(finishReceiver);
		}
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		Log.e("@@", "media projection is onResume");
	}
    @Override
	protected void onPause() {
		super.onPause();
		Log.e("@@", "media projection is onPause");
	}
    
    @Override
	protected void onStop() {
		super.onStop();
		Log.e("@@", "media projection is onStop");
	}
    
    
}
