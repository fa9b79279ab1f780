/*
 * Shows a draggable overlay button that starts and stops a screen recording with audio, and a time
 * label beside it. Building the view starts a recording at once: the recording SDK, an audio
 * thread, a 500 ms tick timer, a ten-minute limit timer and a phone-state receiver all start
 * together. Stopping undoes the same steps, stores the returned video path, has the media scanner
 * index the file and may post a follow-up task. A tap toggles recording, a drag moves the window
 * and snaps it to the nearer side edge, and static accessors let helper classes read and change
 * the same fields.
 */
package com.galvito.recordsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ymtx.recordsdk.YmtxRecordSDK;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import unnamed.AudioRecorderThread;
import unnamed.DeviceUtils;
import unnamed.FloatWindowManager;
import unnamed.RecordScanListener;
import unnamed.RecordStatsTask;
import unnamed.RecordTickTask;
import unnamed.RecordTimeoutTask;
import unnamed.RecordViewHandler;
import unnamed.RecordViewTask;
import unnamed.VideoInfo;
import unnamed.VideoInfoLoader;

public class FloatWindowRecordView extends LinearLayout {

    /**
     * Static, so every instance shares one counter; stopTimer resets it to 0 and other classes set
     * it through setElapsedSeconds.
     */
    private static int elapsedSeconds = 0;

    private ImageView recordView;
    private TextView timeView;

    private WindowManager.LayoutParams mParams;
    /**
     * Taken from the application context; every move of the overlay goes through this manager with
     * mParams.
     */
    private WindowManager mWindowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    /**
     * Touch point inside the view at ACTION_DOWN, subtracted from the raw screen position so the
     * view's corner stays at the same offset from the finger.
     */
    private float mTouchDownX;
    private float mTouchDownY;

    /**
     * Raw screen coordinates of the current event, with the status bar height removed from y.
     */
    private float mRawX;
    private float mRawY;
    private float mCurrentY;
    private boolean isMove = false;//判断是否滑动
    /**
     * Set from the x position on touch down and from the snapped side on release.
     */
    private boolean isRight = false;
    /**
     * Vertical position at the last accepted move; the 5 px vertical test measures from here.
     */
    private float mLastMoveY = 0;//上次记录的y轴位置

    private Context context;

    private Handler handler = null;

    private PhoneStateReceiver receiver;
    /**
     * Every completed start or stop flips this flag, and all toggle paths branch on it.
     */
    private boolean recording = false;
    /**
     * Start time in milliseconds; a stop less than 5000 ms after it is refused on the tap and
     * toggle paths.
     */
    private long recordStartTime = 0;

    private Timer timer = null;
    private TimerTask timerTask = null;

    private Timer limitTimer = null;
    private TimerTask limitTimerTask = null;

    private AudioRecorderThread recorder = null;
    private long elapsedTime;

    /**
     * Bound to the main looper; used to run finishRunnable 800 ms after a stop.
     */
    private Handler mainHandler;

    /**
     * Last overlay position passed to showTvView when the overlays are swapped.
     */
    private float viewX;
    private float viewY;
    private int gameId;
    private String videoPath;

    /**
     * Time of the last accepted savePosition call; later calls within 1000 ms of it are ignored.
     */
    private long lastSaveTime;

    private Runnable finishRunnable;

    /**
     * Formats elapsed time as minutes and seconds only; 75 seconds shows as "01:15". The time is
     * formatted as a date from 0 in UTC, so the device's zone does not shift it.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
    {
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * 用于更新小悬浮窗的位置
     */
    private void updateViewPosition() {
        // Example: finger at raw (300, 500) that touched the view 20 px from its left and 30 px
        // from its top gives a window position of (280, 470).
        mParams.x = (int) (mRawX - mTouchDownX);
        mParams.y = (int) (mRawY - mTouchDownY);
        mWindowManager.updateViewLayout(this, mParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The top of the visible display frame is the status bar height, so raw y is converted to
        // the same space that the window's y uses.
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        mRawX = event.getRawX();
        mRawY = event.getRawY() - statusBarHeight;
        int screenWidth = this.getContext().getResources().getDisplayMetrics().widthPixels;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = event.getX();
                mTouchDownY = event.getY();
                mLastMoveY = mRawY;
                isMove = false;
                // Right side at touch down means a raw x past 250 px.
                if (mRawX > 250) {
                    isRight = true;
                } else {
                    isRight = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float mX = event.getRawX();
                mCurrentY = event.getRawY() - statusBarHeight;
                // A move counts if the finger is more than 85 px from both side edges, or if it
                // has moved over 5 px vertically since the last accepted move. Example with a 1080
                // px screen: at x = 50 only vertical steps over 5 px move the view, and at x = 500
                // every move does.
                if ((mRawX > 85 && (screenWidth - mRawX) > 85) || (Math.abs(mCurrentY - mLastMoveY) > 5)) {
                    isMove = true;
                    mLastMoveY = mCurrentY;
                    updateViewPosition();
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.d("tag", " up --- isMove " + isMove + " isRight " + isRight);
                if (isMove) {
                    isMove = false;
                    // Snap on release: on a 1080 px screen a release at x = 600 sets mRawX to
                    // 1080, and one at x = 540 or less sets it to 0; updateViewPosition then
                    // places the view from that edge value.
                    if (mRawX <= screenWidth / 2) {
                        mRawX = 0;
                        isRight = false;
                    } else {
                        mRawX = screenWidth;
                        isRight = true;
                    }
                    updateViewPosition();
                } else {
                    // No accepted move means a tap, which toggles recording; clicked turns false
                    // only when a stop is refused.
                    boolean clicked = true;
                    if (recording == false) {
                        recordView.setBackgroundResource(DeviceUtils.getResourceId(getContext(), "drawable", "end_record"));
                        recorder = AudioRecorderThread.create();
                        YmtxRecordSDK.startRecording();
                        recorder.startRecord();
                        recordStartTime = System.currentTimeMillis();
                        startTimer();
                        startLimitTimer();

                        receiver = new PhoneStateReceiver();
                        IntentFilter intentfilter = new IntentFilter();
                        intentfilter.addAction("android.intent.action.PHONE_STATE");
                        intentfilter.setPriority(Integer.MAX_VALUE);
                        context.registerReceiver(receiver, intentfilter);
                    } else {
                        long now = System.currentTimeMillis();
                        // Stops within 5 seconds of the start are refused with a toast, and the
                        // flag and position stay as they are.
                        if (now - recordStartTime < 5000) {
                            clicked = false;
                            Toast.makeText(context, DeviceUtils.getResourceId(context, "string", "action_record_short"), Toast.LENGTH_SHORT).show();
                        } else {
                            recordView.setBackgroundResource(DeviceUtils.getResourceId(context, "drawable", "start_record"));

                            videoPath = YmtxRecordSDK.stopRecording();
                            recorder.stopRecord();
                            recorder = null;

                            stopTimer();
                            stopLimitTimer();

                            // Message code 1 goes to the handler built at the end of the
                            // constructor.
                            postMessage(1);
                            Log.d("record", "videoPath: " + videoPath);

                            if (videoPath != null) {
                                scanVideoFile(new File(videoPath));
                                // The follow-up task runs on the main looper 800 ms later, after
                                // the scan has been requested.
                                mainHandler.postDelayed(finishRunnable, 800);
                            } else {
                                Toast.makeText(context, DeviceUtils.getResourceId(context, "string", "record_failed2"), Toast.LENGTH_LONG).show();
                            }

                            // The receiver is unregistered only when one is held, so one
                            // registration is never removed twice.
                            if (receiver != null) {
                                context.unregisterReceiver(receiver);
                                receiver = null;
                            }
                        }
                    }

                    if (clicked) {
                        recording = !recording;
                    }
                    // After a toggle, the view's top-left corner is derived from the raw position
                    // minus the touch offset and handed to savePosition, which replaces this
                    // overlay.
                    if (clicked) {
                        viewX = mRawX - event.getX();
                        viewY = mRawY - event.getY();
                        savePosition(viewX, viewY);
                    }
                }
                // Touch offsets are cleared so the next gesture starts from its own ACTION_DOWN
                // values.
                mTouchDownX = mTouchDownY = 0;
                break;
        }
        // Returning true consumes every event, so the following MOVE and UP events keep arriving
        // at this view.
        return true;
    }

    // 供辅助类访问内部状态的静态方法
    public static ImageView getRecordView(FloatWindowRecordView view) {
        return view.recordView;
    }

    public static TextView getTimeView(FloatWindowRecordView view) {
        return view.timeView;
    }

    public static Context getHostContext(FloatWindowRecordView view) {
        return view.context;
    }

    public static void setRecording(FloatWindowRecordView view, boolean recording) {
        view.recording = recording;
    }

    public static boolean isRecording(FloatWindowRecordView view) {
        return view.recording;
    }

    public static void setElapsedSeconds(int seconds) {
        elapsedSeconds = seconds;
    }

    public static int getElapsedSeconds() {
        return elapsedSeconds;
    }

    public static void setVideoPath(FloatWindowRecordView view, String videoPath) {
        view.videoPath = videoPath;
    }

    public static String getVideoPath(FloatWindowRecordView view) {
        return view.videoPath;
    }

    public static int getGameId(FloatWindowRecordView view) {
        return view.gameId;
    }

    /**
     * The second argument is not read; the field is set to null regardless.
     */
    public static void clearRecorder(FloatWindowRecordView view, AudioRecorderThread recorder) {
        view.recorder = null;
    }

    public static AudioRecorderThread getRecorder(FloatWindowRecordView view) {
        return view.recorder;
    }

    /**
     * The second argument is not read; the field is set to null and nothing is unregistered here.
     */
    public static void clearReceiver(FloatWindowRecordView view, PhoneStateReceiver receiver) {
        view.receiver = null;
    }

    public static PhoneStateReceiver getReceiver(FloatWindowRecordView view) {
        return view.receiver;
    }

    public static SimpleDateFormat getTimeFormat(FloatWindowRecordView view) {
        return view.timeFormat;
    }

    public static void setElapsedTime(FloatWindowRecordView view, long elapsedTime) {
        view.elapsedTime = elapsedTime;
    }

    public static long getElapsedTime(FloatWindowRecordView view) {
        return view.elapsedTime;
    }

    public static void stopTimer(FloatWindowRecordView view) {
        view.stopTimer();
    }

    public static void stopLimitTimer(FloatWindowRecordView view) {
        view.stopLimitTimer();
    }

    public static void scanVideoFile(FloatWindowRecordView view, File videoFile) {
        view.scanVideoFile(videoFile);
    }

    public static float getViewX(FloatWindowRecordView view) {
        return view.viewX;
    }

    public static float getViewY(FloatWindowRecordView view) {
        return view.viewY;
    }

    public static void savePosition(FloatWindowRecordView view, float x, float y) {
        view.savePosition(x, y);
    }

    /**
     * Throttled to one call per second: calls at 0 ms and 600 ms run only the first, and a call at
     * 1200 ms runs again. When a call runs, it hides three overlays, requests garbage collection,
     * then shows the other view at (x, y) for gameId.
     */
    private void savePosition(float x, float y) {
        if (System.currentTimeMillis() - lastSaveTime < 1000) {
            return;
        }
        lastSaveTime = System.currentTimeMillis();
        FloatWindowManager.hideBigView(getContext());
        FloatWindowManager.hideSecondBigView(getContext());
        FloatWindowManager.hideRecordView(getContext());
        System.gc();
        FloatWindowManager.showTvView(getContext(), x, y, gameId);
    }

    /**
     * FloatWindowRecordView的构造函数
     */
    public FloatWindowRecordView(Context context, float x, float y, int gameId, String videoPath) {
        super(context);
        // The layout params are one static object kept by FloatWindowManager; each new record view
        // reuses and overwrites the same instance.
        if (FloatWindowManager.recordViewParams == null) {
            FloatWindowManager.recordViewParams = new WindowManager.LayoutParams();
        }
        mParams = FloatWindowManager.recordViewParams;
        finishRunnable = new RecordViewTask(this);
        lastSaveTime = 0;

        this.context = context;
        isMove = false;
        isRight = false;
        this.videoPath = videoPath;
        LayoutInflater.from(context).inflate(DeviceUtils.getResourceId(getContext(), "layout", "float_window_record"), this);
        // Phone-type overlay window; not focusable, so key input stays with the app below. The
        // screen is kept on while the overlay shows, and touches outside the window are reported
        // to it.
        mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Top-left gravity makes x and y offsets from the screen's top-left corner, which is what
        // updateViewPosition writes.
        mParams.gravity = Gravity.TOP | Gravity.LEFT;
        Log.d("View", "---- view ---- " + x + " " + y);
        mParams.x = (int) x;
        mParams.y = (int) y;
        viewX = x;
        viewY = y;

        mParams.width = LayoutParams.WRAP_CONTENT;
        mParams.height = LayoutParams.WRAP_CONTENT;

        timeView = findViewById(DeviceUtils.getResourceId(context, "id", "iv_float_time"));
        recordView = findViewById(DeviceUtils.getResourceId(context, "id", "iv_float_record_view"));

        this.gameId = gameId;

        mainHandler = new Handler(Looper.getMainLooper());

        elapsedTime = 0;

        // On a fresh instance recording is still false from its initializer, so this branch runs
        // and recording starts while the view is being built.
        if (recording == false) {
            recordView.setBackgroundResource(DeviceUtils.getResourceId(getContext(), "drawable", "end_record"));
            // The color format found on the device is handed to the SDK before recording starts;
            // the other start paths skip this step.
            YmtxRecordSDK.setSupportColor(DeviceUtils.findAvcColorFormat());
            recorder = AudioRecorderThread.create();
            recorder.startRecord();
            YmtxRecordSDK.startRecording();
            recordStartTime = System.currentTimeMillis();
            startTimer();
            startLimitTimer();

            receiver = new PhoneStateReceiver();
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("android.intent.action.PHONE_STATE");
            // Maximum priority places this receiver first among ordered receivers of the
            // phone-state broadcast.
            intentfilter.setPriority(Integer.MAX_VALUE);
            this.context.registerReceiver(receiver, intentfilter);
        } else {
            long now = System.currentTimeMillis();
            if (now - recordStartTime < 5000) {
                Toast.makeText(this.context, DeviceUtils.getResourceId(this.context, "string", "action_record_short"), Toast.LENGTH_SHORT).show();
                return;
            } else {
                recordView.setBackgroundResource(DeviceUtils.getResourceId(this.context, "drawable", "start_record"));

                this.videoPath = YmtxRecordSDK.stopRecording();
                recorder.stopRecord();
                recorder = null;

                stopTimer();
                stopLimitTimer();

                postMessage(1);
                Log.d("record", "videoPath: " + this.videoPath);
                if (this.videoPath != null) {
                    scanVideoFile(new File(this.videoPath));
                    mainHandler.postDelayed(finishRunnable, 800);
                } else {
                    Toast.makeText(this.context, DeviceUtils.getResourceId(this.context, "string", "record_failed2"), Toast.LENGTH_LONG).show();
                }

                if (receiver != null) {
                    this.context.unregisterReceiver(receiver);
                    receiver = null;
                }
            }
        }

        // After the start branch this leaves recording true.
        recording = !recording;
        // The handler is created last, and postMessage drops messages while it is still null.
        handler = new RecordViewHandler(this, Looper.getMainLooper());
    }

    /**
     * Existing timer and task are reused. A TimerTask cannot be scheduled twice, so stopTimer must
     * null both fields before the next start. The first tick comes after 10 ms, then one every 500
     * ms.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }

        if (timerTask == null) {
            timerTask = new RecordTickTask(this);
        }

        if (timer != null && timerTask != null) {
            timer.schedule(timerTask, 10, 500);
        }
    }

    /**
     * Cancels the timer and its task, nulls both so startTimer builds new ones, and resets the
     * shared second counter to 0.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        elapsedSeconds = 0;
    }

    /**
     * One-shot task 10 × 60 × 1000 = 600,000 ms (ten minutes) after the start; stopLimitTimer
     * cancels it, and after that it needs a new task.
     */
    private void startLimitTimer() {
        if (limitTimer == null) {
            limitTimer = new Timer();
        }

        if (limitTimerTask == null) {
            limitTimerTask = new RecordTimeoutTask(this);
        }

        if (limitTimer != null && limitTimerTask != null) {
            limitTimer.schedule(limitTimerTask, 10 * 60 * 1000);
        }
    }

    private void stopLimitTimer() {
        if (limitTimer != null) {
            limitTimer.cancel();
            limitTimer = null;
        }

        if (limitTimerTask != null) {
            limitTimerTask.cancel();
            limitTimerTask = null;
        }
    }

    /**
     * Listens for phone-state broadcasts while a recording runs; only the ringing state acts, by
     * posting message code 3, and other call states are ignored.
     */
    public final class PhoneStateReceiver extends BroadcastReceiver {

        PhoneStateReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("BroadcastReceiverMgr", "[Broadcast]" + action);
            if (action.equals("android.intent.action.PHONE_STATE")) {
                Log.i("BroadcastReceiverMgr", "[Broadcast]" + "PHONE_STATE");
                String phoneNumber = intent.getStringExtra("incoming_number");
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The state comes from TelephonyManager at the moment of the broadcast, not from
                // the intent extras.
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        postMessage(3);
                        break;
                }
            }
        }

    }

    /**
     * Ends a running recording without the 5-second minimum and without posting finishRunnable.
     * When nothing is recording it only unregisters the receiver and cancels the limit timer, so
     * calling it twice is harmless.
     */
    public final void stopRecord() {
        if (recording == true) {
            Log.d("record", "-----stopRecord-----");
            recordView.setBackgroundResource(DeviceUtils.getResourceId(context, "drawable", "start_record"));
            videoPath = YmtxRecordSDK.stopRecording();
            recorder.stopRecord();
            recorder = null;

            stopTimer();
            postMessage(1);

            if (videoPath != null) {
                scanVideoFile(new File(videoPath));
            } else {
                Toast.makeText(context, DeviceUtils.getResourceId(context, "string", "record_failed2"), Toast.LENGTH_LONG).show();
            }

            recording = !recording;
        }

        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }

        stopLimitTimer();
    }

    /**
     * Acts only when the manufacturer string contains the checked name; on other devices the
     * receiver stays registered.
     */
    public final void unregisterPhoneReceiver() {
        if (Build.MANUFACTURER.contains("Xiaomi")) {
            if (receiver != null) {
                Log.d("record", "---unregisterReceiver---");
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }

    /**
     * Registers again only when no receiver is held, so repeated calls never register twice; it
     * applies to the same manufacturer check.
     */
    public final void registerPhoneReceiver() {
        if (Build.MANUFACTURER.contains("Xiaomi")) {
            if (receiver == null) {
                // 注册电话状态监听广播
                Log.d("record", "---registerReceiver---");
                receiver = new PhoneStateReceiver();
                IntentFilter intentfilter = new IntentFilter();
                intentfilter.addAction("android.intent.action.PHONE_STATE");
                intentfilter.setPriority(Integer.MAX_VALUE);
                context.registerReceiver(receiver, intentfilter);
            }
        }
    }

    /**
     * Asks the media scanner to index the file as MP4 video; RecordScanListener receives the scan
     * result.
     */
    private void scanVideoFile(File videoFile) {
        MediaScannerConnection.scanFile(context, new String[]{videoFile.getAbsolutePath()},
                new String[]{"video/mp4"}, new RecordScanListener(this));
    }

    /**
     * Loads details of the saved video and opens the matching screen; a null result shows a
     * failure toast and nothing else runs.
     */
    public static void openVideoResult(FloatWindowRecordView view) {
        VideoInfo info = new VideoInfoLoader(view.context).load(view.videoPath);
        if (info == null) {
            Toast.makeText(view.context, DeviceUtils.getResourceId(view.context, "string", "record_failed"), Toast.LENGTH_SHORT).show();
        } else {
            // A game id of 0 is replaced by the saved "game_id" preference, or 10100 when none is
            // stored.
            if (view.gameId == 0)
                view.gameId = DeviceUtils.getPrefInt(view.context, "game_id", 10100);
            // Videos of at most 10000 ms go to the player and longer ones to the crop screen; for
            // example 8000 ms opens the player and 12000 ms opens the crop screen.
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity.
            if (info.getDuration() <= 10000) {
                Intent intent=new Intent(view.context,VideoPlayerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("path", view.videoPath);
                intent.putExtra("game_id", view.gameId);
                view.context.startActivity(intent);
            } else {
                Intent intent=new Intent(view.context,VideoCropActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("path", view.videoPath);
                intent.putExtra("game_id", view.gameId);
                view.context.startActivity(intent);
            }
            //录屏视频时长统计
            if (DeviceUtils.isNetworkConnected(view.context)) {
                long duration = info.getDuration();
                TelephonyManager tm = (TelephonyManager) view.context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = tm.getDeviceId();
                if (deviceId != null) {
                    Thread thread = new Thread(new RecordStatsTask(view, deviceId, duration));
                    thread.start();
                }
            }
        }
    }

    public final void toggleRecording() {
        // Does nothing until the layout has provided the record button.
        if (recordView != null) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            // A start requires at least 160 MB of free space. For example, 4096-byte blocks × 40960
            // free blocks = 160 MB, which passes, while one block fewer is refused. A stop always
            // goes through.
            if (recording == false && (blockSize * availCount / 1024 / 1024) < 160) {
                Toast.makeText(context, DeviceUtils.getResourceId(context, "string", "check_sdcard2"), Toast.LENGTH_LONG).show();
            } else {
                // A start follows the same steps as a tap start: button image, SDK, audio thread,
                // tick and limit timers, then the phone receiver.
                if (recording == false) {
                    recordView.setBackgroundResource(DeviceUtils.getResourceId(context, "drawable", "end_record"));
                    recorder = AudioRecorderThread.create();
                    YmtxRecordSDK.startRecording();
                    recordStartTime = System.currentTimeMillis();
                    startTimer();
                    recorder.startRecord();
                    startLimitTimer();

                    receiver = new PhoneStateReceiver();
                    IntentFilter intentfilter = new IntentFilter();
                    intentfilter.addAction("android.intent.action.PHONE_STATE");
                    intentfilter.setPriority(Integer.MAX_VALUE);
                    context.registerReceiver(receiver, intentfilter);
                } else {
                    long now = System.currentTimeMillis();
                    // Stops within 5 seconds of the start return here before the flag flips, so
                    // recording stays true.
                    if (now - recordStartTime < 5000) {
                        Toast.makeText(context, DeviceUtils.getResourceId(context, "string", "action_record_short"), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        recordView.setBackgroundResource(DeviceUtils.getResourceId(context, "drawable", "start_record"));

                        videoPath = YmtxRecordSDK.stopRecording();
                        recorder.stopRecord();
                        recorder = null;

                        stopTimer();
                        stopLimitTimer();

                        postMessage(1);

                        if (videoPath != null) {
                            scanVideoFile(new File(videoPath));
                            mainHandler.postDelayed(finishRunnable, 800);
                        } else {
                            Toast.makeText(context, DeviceUtils.getResourceId(context, "string", "record_failed2"), Toast.LENGTH_LONG).show();
                        }

                        if (receiver != null) {
                            context.unregisterReceiver(receiver);
                            receiver = null;
                        }
                        // After a successful stop the other overlay is shown at the last saved
                        // position and this record view is hidden.
                        FloatWindowManager.showTvView(getContext(), viewX, viewY, gameId);
                        FloatWindowManager.hideRecordView(getContext());
                    }
                }

                // Reached only after a completed start or stop, never after a refused one.
                recording = !recording;
            }
        }
    }

    /**
     * Messages come from Message's recycled pool and are dropped while the handler is still null.
     */
    public final void postMessage(int what) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what));
        }
    }

}
