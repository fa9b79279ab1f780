/*
 * Plays back a video file, usually the one produced by the crop screen, with a standard seek bar
 * and a play/pause button. onCreate loads metadata from the "path" extra, binds views, prepares
 * the VideoView and starts a repeating timer task. The listeners, timer task and handler callback
 * are built with this activity and reach its private views through the static accessors. Dragging
 * the seek bar does nothing until the thumb is released, and then the video seeks to that
 * position. The plugin buttons launch activities from a dynamically loaded APK and close this
 * screen.
 */
package com.galvito.recordsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ymtx.dynamicload.internal.DLIntent;
import com.ymtx.dynamicload.internal.DLPluginManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import unnamed.DeviceUtils;
import unnamed.PlayerCompletionListener;
import unnamed.PlayerHandlerCallback;
import unnamed.PlayerPreparedListener;
import unnamed.PlayerProgressTimerTask;
import unnamed.PlayerTouchListener;
import unnamed.VideoInfo;
import unnamed.VideoInfoLoader;

public class VideoPlayerActivity extends Activity implements SeekBar.OnSeekBarChangeListener{
	
	private VideoView videoView;
	private ImageButton playButton;
	/**
	 * Shared by all instances. It only shows minutes and seconds, so 3,725,000 ms is shown as
	 * "02:05".
	 */
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault()); 
	static {
		// Durations and positions are formatted as dates from 0, so the zone must not shift them.
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	private SeekBar seekBar;
	private long duration;
	private TextView progressTimeText;
	private TextView timeText;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private VideoInfo videoInfo;
	/**
	 * Comes from the "game_id" extra. onClick replaces a 0 with the stored preference.
	 */
	private int gameId;
	
	public static VideoView getVideoView(VideoPlayerActivity activity) {
		return activity.videoView;
	}

	public static ImageButton getPlayButton(VideoPlayerActivity activity){
		return activity.playButton;
	}
	
	public static SeekBar getSeekBar(VideoPlayerActivity activity){
		return activity.seekBar;
	}
	
	public static TextView getProgressTimeText(VideoPlayerActivity activity){
		return activity.progressTimeText;
	}
	
	public static SimpleDateFormat getTimeFormat() {
		return timeFormat;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(DeviceUtils.getResourceId(this, "layout", "video_play"));
		Intent intent = getIntent();
		String videoPath = intent.getStringExtra("path");
		gameId = intent.getIntExtra("game_id", 0);

		VideoInfoLoader loader = new VideoInfoLoader(this);
		videoInfo = loader.load(videoPath);
		// If the metadata cannot be loaded, the screen shows an error and closes before any view
		// is used.
		if (videoInfo == null) {
			Toast.makeText(VideoPlayerActivity.this,DeviceUtils.getResourceId(this, "string", "video_error"), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		int width = videoInfo.getWidth();
		int height = videoInfo.getHeight();
		duration = videoInfo.getDuration();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("info", "landscape");
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("info", "portrait");
		}
		String time = timeFormat.format(new Date(duration));
		Log.d("crop", "width : " + width + " height: " + height);
		// This uses the same video view id as the crop layout.
		videoView = findViewById(DeviceUtils.getResourceId(this, "id", "vv_crop_video"));
		findViewById(DeviceUtils.getResourceId(this, "id", "btn_back_game"));
		playButton = findViewById(DeviceUtils.getResourceId(this, "id", "ib_player"));
		seekBar = findViewById(DeviceUtils.getResourceId(this, "id", "sb_progress"));
		timeText = findViewById(DeviceUtils.getResourceId(this, "id", "tv_video_time"));
		progressTimeText = findViewById(DeviceUtils.getResourceId(this, "id", "tv_propress_time"));
        findViewById(DeviceUtils.getResourceId(this, "id", "iv_my_video"));
        findViewById(DeviceUtils.getResourceId(this, "id", "iv_share_video"));
		timeText.setText(time);
		// The maximum is in milliseconds, so seek bar progress can be passed straight to seekTo.
		seekBar.setMax((int) duration);
       
        // The prepared listener is registered before setVideoPath starts preparing the video.
        videoView.setOnPreparedListener(new PlayerPreparedListener(this));
		if (videoPath != null) {
			videoView.setVideoPath(videoPath);
		}
		videoView.setOnTouchListener(new PlayerTouchListener(this));
		videoView.setOnCompletionListener(new PlayerCompletionListener(this));
		seekBar.setOnSeekBarChangeListener(this);
		startTimer();
	}
	
	 public static Handler getHandler(VideoPlayerActivity activity){
		return activity.handler;
	}
	
	/**
	 * Built when the field is initialised. Message 0 is posted from onClick one second after
	 * playback starts.
	 */
	private Handler handler = new Handler(new PlayerHandlerCallback(this));
		
	
	/**
	 * Creates a timer only if none exists, so repeated play taps do not add schedules. The task
	 * runs after 10 ms and then every 500 ms.
	 */
	private void startTimer() {
        if (timer == null) {
            timer = new Timer();

            if (timerTask == null) {
                timerTask = new PlayerProgressTimerTask(this);
            }

            if (timer != null && timerTask != null)
                timer.schedule(timerTask, 10, 500);
        }
    }
	
	/**
	 * Nulls both references so startTimer can build new ones, because a cancelled Timer cannot be
	 * reused.
	 */
	public static void stopTimer(VideoPlayerActivity activity) {
        if (activity.timer != null) {
            activity.timer.cancel();
            activity.timer = null;
        }
        
        if (activity.timerTask != null) {
        	activity.timerTask.cancel();
        	activity.timerTask = null;
        }	
	}

	@Override
	protected void onDestroy() {
		stopTimer(this);
		super.onDestroy();
	}
	
    /**
     * Position recorded on pause. It is reset to 0 whenever playback starts.
     */
    private int playPosition = 0;
    
	public void onClick(View view) {
		if (gameId == 0) {
			gameId = DeviceUtils.getPrefInt(VideoPlayerActivity.this, "game_id", 0);
		}
		if(view.getId() == DeviceUtils.getResourceId(this, "id", "btn_back_game")){
			finish();
		}else if(view.getId() == DeviceUtils.getResourceId(this, "id", "ib_player")){
			if(videoView.isPlaying()){
				playButton.setBackgroundResource(DeviceUtils.getResourceId(this, "drawable", "ic_crop_play"));
				playPosition = videoView.getCurrentPosition();
				videoView.pause();		
			}else{
				playButton.setBackgroundResource(DeviceUtils.getResourceId(this, "drawable", "ic_crop_pause"));
				// Unlike the crop screen, only a saved position at or past the end calls resume().
				// Every other case, including 0, calls start().
				if (playPosition >= duration) {
					videoView.resume();
				} else {
					videoView.start();
				}
				playPosition = 0;
				handler.sendEmptyMessageDelayed(0, 1000);
				startTimer();
			}
        }else if(view.getId() == DeviceUtils.getResourceId(this, "id","iv_share_video")) {
            /*             ************插件框架调用分享视频****************                  */
            DLIntent intent = new DLIntent("com.galvito.video","com.galvito.video.VideoTagActivity");
            // Loads the plugin APK from internal storage, starts the target activity with its
            // extras and finishes this screen.
            intent.putExtra("extra.dex.path", getFilesDir().getPath() + "/plugin.apk");
            Bundle bundle = new Bundle();
            bundle.putString("gameName", getApplicationInfo().loadLabel(getPackageManager()).toString());
            bundle.putString("video_path", videoInfo.getPath());
            bundle.putInt("gameId", gameId);
            intent.putExtras(bundle);
            DLPluginManager.getInstance(this).loadApk(getFilesDir().getPath() + "/plugin.apk");
            DLPluginManager.getInstance(this).startPluginActivity(this, intent);
            finish();
   		} else if (view.getId() == DeviceUtils.getResourceId(this, "id","iv_my_video")) {
            /*             ************插件框架调用我的视频****************                  */
            DLIntent intent = new DLIntent("com.galvito.video","com.galvito.video.YxtlMainActivity");
            intent.putExtra("extra.dex.path", getFilesDir().getPath() + "/plugin.apk");
            Bundle bundle = new Bundle();
            bundle.putString("game_name", getApplicationInfo().loadLabel(getPackageManager()).toString());
            bundle.putInt("game_id", gameId);
            bundle.putString("packagename", getPackageName());
            intent.putExtras(bundle);
            DLPluginManager.getInstance(this).loadApk(getFilesDir().getPath() + "/plugin.apk");
            DLPluginManager.getInstance(this).startPluginActivity(this, intent);
            finish();
       }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Progress changes while dragging are ignored, so the video does not seek on every thumb move.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks once on release. Progress is in milliseconds, so releasing at 30000 jumps to 30 s.
		int progress = seekBar.getProgress();
		videoView.seekTo(progress);
	}

}
