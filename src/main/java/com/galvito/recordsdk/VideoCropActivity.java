/*
 * Lets the user choose a sub-range of a recorded video and cut it out as a new file. onCreate
 * loads the video's metadata from the "path" extra, binds the views, prepares playback and starts
 * a repeating timer task. Moving the slice seek bar calls onCropRangeChanged, which stores
 * cropStart and cropEnd and swaps the visible buttons. onClick handles taps by view id, either
 * posting numbered messages to the handler or launching plugin activities, and on confirm runs
 * CropTask, which cuts the file off the main thread and then opens VideoPlayerActivity on the
 * result. Static accessors let other classes read private fields; the listeners, timer task and
 * handler callback are each built with this activity.
 */
package com.galvito.recordsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ymtx.dynamicload.internal.DLIntent;
import com.ymtx.dynamicload.internal.DLPluginManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import unnamed.CropCompletionListener;
import unnamed.CropHandlerCallback;
import unnamed.CropMediaScanListener;
import unnamed.CropPreparedListener;
import unnamed.CropProgressTimerTask;
import unnamed.CropTouchListener;
import unnamed.DeviceUtils;
import unnamed.MovieCropper;
import unnamed.VideoInfo;
import unnamed.VideoInfoLoader;

public class VideoCropActivity extends Activity implements
		VideoSliceSeekBar.OnRangeChangeListener {
	private VideoView videoView;
	private ImageButton backButton;
	private Button cancelButton;
	private Button cutButton;
	private Button confirmButton;
	private ImageButton playButton;
	/**
	 * Shared by all instances, and it only shows minutes and seconds, so times of an hour or more
	 * wrap: 3,725,000 ms (62 min 5 s) is shown as "02:05".
	 */
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss",
			Locale.getDefault());
	static {
		// Durations and positions are formatted as dates from 0, so the zone must not shift them.
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	private VideoSliceSeekBar sliceSeekBar;
	/**
	 * Video length in milliseconds. It is the seek bar's maximum and the initial cropEnd.
	 */
	private long duration;
	private TextView progressTimeText;
	private TextView timeText;
	/**
	 * Null means no timer is running. startTimer and stopTimer keep the timer and its task set or
	 * cleared together.
	 */
	private Timer timer = null;
	private TimerTask timerTask = null;
	private VideoInfo videoInfo;
	/**
	 * Selected range in milliseconds. Starting at 0 and at duration lets the confirm branch detect
	 * that no range was chosen.
	 */
	private long cropStart = 0;
	private long cropEnd = 0;

	/**
	 * Taken from the "game_id" extra and defaulting to 0. onClick falls back to the stored
	 * preference while it is still 0.
	 */
	private int gameId;

	public static VideoView getVideoView(VideoCropActivity activity) {
		return activity.videoView;
	}

	public static ImageButton getBackButton(VideoCropActivity activity) {
		return activity.backButton;
	}

	public static Button getCancelButton(VideoCropActivity activity) {
		return activity.cancelButton;
	}

	public static Button getCutButton(VideoCropActivity activity) {
		return activity.cutButton;
	}

	public static Button getConfirmButton(VideoCropActivity activity) {
		return activity.confirmButton;
	}

	public static ImageButton getPlayButton(VideoCropActivity activity) {
		return activity.playButton;
	}

	public static VideoSliceSeekBar getSliceSeekBar(VideoCropActivity activity) {
		return activity.sliceSeekBar;
	}

	public static long getDuration(VideoCropActivity activity) {
		return activity.duration;
	}

	public static TextView getProgressTimeText(VideoCropActivity activity) {
		return activity.progressTimeText;
	}

	public static long getCropStart(VideoCropActivity activity) {
		return activity.cropStart;
	}

	public static long getCropEnd(VideoCropActivity activity) {
		return activity.cropEnd;
	}

	public static SimpleDateFormat getTimeFormat() {
		return timeFormat;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(DeviceUtils.getResourceId(this, "layout", "video_crop"));
		Intent intent = getIntent();
		String videoPath = intent.getStringExtra("path");
		gameId = intent.getIntExtra("game_id", 0);

		VideoInfoLoader loader = new VideoInfoLoader(this);
		videoInfo = loader.load(videoPath);
		// If the metadata cannot be loaded, the screen shows an error and closes. The return keeps
		// the code below from binding views and playing a video that is not there.
		if (videoInfo == null) {
			Toast.makeText(VideoCropActivity.this,
					DeviceUtils.getResourceId(this, "string", "video_error"),
					Toast.LENGTH_LONG).show();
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
		videoView = findViewById(DeviceUtils.getResourceId(this,
				"id", "vv_crop_video"));
		backButton = findViewById(DeviceUtils.getResourceId(this,
				"id", "btn_back_game"));
		cancelButton = findViewById(DeviceUtils.getResourceId(this,
				"id", "btn_cancel_cut"));
		cutButton = findViewById(DeviceUtils.getResourceId(this, "id",
				"btn_cut_video"));
		confirmButton = findViewById(DeviceUtils.getResourceId(this,
				"id", "btn_confirm_cut"));

		playButton = findViewById(DeviceUtils.getResourceId(this,
				"id", "ib_player"));
		sliceSeekBar = findViewById(DeviceUtils
				.getResourceId(this, "id", "cut_progress"));
		timeText = findViewById(DeviceUtils.getResourceId(this,
				"id", "tv_video_time"));
		progressTimeText = findViewById(DeviceUtils.getResourceId(
				this, "id", "tv_propress_time"));
		findViewById(DeviceUtils.getResourceId(this, "id", "iv_my_video"));
		findViewById(DeviceUtils.getResourceId(this, "id", "iv_share_video"));
		timeText.setText(time);
		// The maximum is in milliseconds, so thumb positions map directly to seek positions. The
		// int cast holds for videos shorter than about 24.8 days.
		sliceSeekBar.setMaxValue((int) duration);
		// This minimum gap of 5000 ms matches the 5000 ms check in the confirm branch of onClick.
		sliceSeekBar.setProgressMinDiff(5000);
		cropEnd = duration;

		// The prepared listener is registered before setVideoPath starts preparing the video.
		videoView.setOnPreparedListener(new CropPreparedListener(this));
		if (videoPath != null) {
			videoView.setVideoPath(videoPath);
		}
		videoView.setOnTouchListener(new CropTouchListener(this));
		videoView.setOnCompletionListener(new CropCompletionListener(this));
		sliceSeekBar.setSeekBarChangeListener(this);
		startTimer();
	}

	public static Handler getHandler(VideoCropActivity activity) {
		return activity.handler;
	}

	/**
	 * Created when the field is initialised, before onCreate runs. Its callback receives the
	 * messages 0, 2 and 3 that onClick posts.
	 */
	private Handler handler = new Handler(new CropHandlerCallback(this));

	/**
	 * Builds a timer only when none exists, so repeated calls (one on every play tap) never stack
	 * schedules. The task first runs after 10 ms and then every 500 ms.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer();

			if (timerTask == null) {
				timerTask = new CropProgressTimerTask(this);
			}

			if (timer != null && timerTask != null)
				timer.schedule(timerTask, 10, 500);
		}
	}

	/**
	 * Cancels and nulls both objects so the next startTimer creates new ones. A cancelled
	 * java.util.Timer cannot be scheduled again.
	 */
	public static void stopTimer(VideoCropActivity activity) {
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
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stops the periodic task before the activity is torn down, so it no longer runs against a
		// destroyed screen.
		stopTimer(this);
		super.onDestroy();
	}

	/**
	 * Position saved when playback is paused. 0 means no pause position is held.
	 */
	private int playPosition = 0;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onClick(View view) {
		if (gameId == 0) {
			gameId = DeviceUtils.getPrefInt(VideoCropActivity.this, "game_id",
					0);
		}
		// Each branch compares the tapped view's id with an id looked up by name, and the first
		// match wins.
		if (view.getId() == DeviceUtils.getResourceId(this, "id",
				"btn_back_game")) {
			finish();
		} else if (view.getId() == DeviceUtils.getResourceId(this, "id",
				"ib_player")) {
			if (videoView.isPlaying()) {
				playButton.setBackgroundResource(DeviceUtils.getResourceId(
						this, "drawable", "ic_crop_play"));
				playPosition = videoView.getCurrentPosition();
				videoView.pause();
			} else {
				playButton.setBackgroundResource(DeviceUtils.getResourceId(
						this, "drawable", "ic_crop_pause"));
				// With no saved pause (0), or a saved position at or past the end, playback
				// restarts from the crop start; for example, cropStart 12000 replays from 12 s.
				// Otherwise start() continues from where the video was paused.
				if (playPosition == 0 || playPosition >= duration) {
					videoView.resume();
					videoView.seekTo((int) cropStart);
				} else {
					videoView.start();
				}
				playPosition = 0;
				// Posts message 0 after 1 s and restarts the timer, which stopTimer may have
				// cleared.
				handler.sendEmptyMessageDelayed(0, 1000);
				startTimer();
			}
		} else if (view.getId() == DeviceUtils.getResourceId(this, "id",
				"iv_share_video")) {
            /*             ************插件框架调用分享视频****************                  */
            DLIntent intent = new DLIntent("com.galvito.video","com.galvito.video.VideoTagActivity");
            // Both plugin branches load the same APK from internal storage, start one of its
            // activities, then finish this screen.
            intent.putExtra("extra.dex.path", getFilesDir().getPath() + "/plugin.apk");
            Bundle bundle = new Bundle();
            bundle.putString("gameName", getApplicationInfo().loadLabel(getPackageManager()).toString());
            // The share branch sends the original path under the keys gameName and gameId. The
            // other branch uses game_name, game_id and packagename, which must match what each
            // plugin activity reads.
            bundle.putString("video_path", videoInfo.getPath());
            bundle.putInt("gameId", gameId);
            intent.putExtras(bundle);
            DLPluginManager.getInstance(this).loadApk(getFilesDir().getPath() + "/plugin.apk");
            DLPluginManager.getInstance(this).startPluginActivity(this, intent);
            finish();
		} else if (view.getId() == DeviceUtils.getResourceId(this, "id",
				"iv_my_video")) {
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
		} else if (view.getId() == DeviceUtils.getResourceId(this, "id",
				"btn_cancel_cut")) {
			// Posts message 2 and moves both thumbs back to the full video, 0 to duration.
			handler.sendEmptyMessage(2);
			sliceSeekBar.setLeftProgress(0);
			sliceSeekBar.setRightProgress((int) duration);
		} else if (view.getId() == DeviceUtils.getResourceId(this, "id",
				"btn_cut_video")) {
			handler.sendEmptyMessage(3);
		} else if (view.getId() == DeviceUtils.getResourceId(this, "id",
				"btn_confirm_cut")) {
			// The untouched full range is rejected first. A range under 5000 ms is rejected next;
			// for example, 3000 to 7000 gives 4000 and shows crop_limit.
			if (cropStart == 0 && cropEnd == duration) {
				Toast.makeText(
						this,
						DeviceUtils.getResourceId(this, "string",
								"not_choose_crop"), Toast.LENGTH_SHORT).show();
				return;
			}
			if (cropEnd - cropStart < 5000) {
				Toast.makeText(
						this,
						DeviceUtils.getResourceId(this, "string",
								"crop_limit"), Toast.LENGTH_SHORT).show();
				return;
			}
			new CropTask()
					.execute(new Void[0]);
		}
	}

	/**
	 * Runs in three steps. onPreExecute shows a blocking dialog, doInBackground cuts the video on
	 * a worker thread, and onPostExecute, back on the UI thread, dismisses the dialog and either
	 * opens the player or reports failure.
	 */
	final class CropTask extends AsyncTask {
		private ProgressDialog progressDialog;

		@Override
		protected final Object doInBackground(Object... params) {
			return cropVideo();
		}

		@Override
		protected final void onPostExecute(Object path) {
			// A null result means the cut failed or was never attempted.
			String result = (String) path;
			super.onPostExecute(path);
			progressDialog.dismiss();
			if (result != null) {
				Intent intent = new Intent(VideoCropActivity.this,
						VideoPlayerActivity.class);
				// Hands the new file and the game id to the player. finish removes the crop screen
				// so Back does not return to it.
				intent.putExtra("path", result);
				intent.putExtra("game_id", gameId);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(
						VideoCropActivity.this,
						DeviceUtils.getResourceId(VideoCropActivity.this, "string",
								"crop_failed"), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			// The final true makes the dialog indeterminate, since the cut reports no progress.
			progressDialog = ProgressDialog.show(VideoCropActivity.this,
					"GalroTro",
					VideoCropActivity.this.getResources().getString(
							DeviceUtils.getResourceId(VideoCropActivity.this, "string",
									"croping")), true);
		}

		/**
		 * Reads cropStart and cropEnd through the accessors when the task runs. It returns null if
		 * the source path is null, if cropMovie returns null, or if it throws IOException.
		 */
		private String cropVideo() {
			String croppedPath = null;
			try {
				if (videoInfo.getPath() != null) {
					Log.d("yxtl", "======================= " + videoInfo.getPath());
					File originFile = new File(videoInfo.getPath());
					croppedPath = MovieCropper.cropMovie(originFile,
							getCropStart(VideoCropActivity.this),
							getCropEnd(VideoCropActivity.this));
					if (croppedPath != null) {
						// Registers the new file as video/mp4 with the media scanner so it shows
						// up in media queries.
						MediaScannerConnection.scanFile(
								VideoCropActivity.this,
								new String[] { new File(croppedPath)
										.getAbsolutePath() },
								new String[] { "video/mp4" },
								new CropMediaScanListener(VideoCropActivity.this));
						// The original is deleted only after a successful cut. Its MediaStore row,
						// matched by the DATA column against the old path, is removed only if the
						// file delete succeeded.
						if (originFile.delete()) {
							getContentResolver()
									.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
											MediaStore.Video.Media.DATA + "=?",
											new String[] { videoInfo.getPath() });
						}
						Thread.sleep(200);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("sdk", "clip faild!!!");
			} catch (InterruptedException e) {
			}
			// An InterruptedException during the sleep still returns the path that was already
			// produced.
			return croppedPath;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public final void onCropRangeChanged(int leftValue, int rightValue) {
		sliceSeekBar.setProgressPosition(leftValue);
		videoView.seekTo(leftValue);
		cropStart = leftValue;
		progressTimeText.setText(timeFormat
				.format(new Date(leftValue)));
		timeText.setText(timeFormat
				.format(new Date(rightValue)));
		cropEnd = rightValue;
		cancelButton.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.GONE);
		cutButton.setVisibility(View.GONE);
		confirmButton.setVisibility(View.VISIBLE);

	}
	
	

}
