/*
 * Implements the expanded floating window, an icon flanked by a record button and a second action
 * button, whose layout and slide direction depend on the side of the screen it opens on. The
 * constructor inflates the layout, prepares the show and hide animations, fills the shared
 * FloatWindowManager layout params, wires the click listeners and posts an initial message to its
 * main-looper handler. Static accessors expose its private state to the listener and handler
 * classes, which drive the animations and touch timing. Clicking the second button launches an
 * external video activity, falls back to a plugin APK stored in app files, and finally collapses
 * back to the TV view.
 */
package com.galvito.recordsdk;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ymtx.dynamicload.internal.DLIntent;
import com.ymtx.dynamicload.internal.DLPluginManager;

import java.io.File;

import unnamed.BigViewAnimationEndListener;
import unnamed.BigViewAnimationStartListener;
import unnamed.BigViewHideListener;
import unnamed.DeviceUtils;
import unnamed.FloatWindowBigHandler;
import unnamed.FloatWindowManager;
import unnamed.RecordToggleListener;

public class FloatWindowBigView extends LinearLayout implements View.OnClickListener {

    /**
     * Refers to FloatWindowManager.bigViewParams, so it is shared with every big view rather than
     * owned by this one.
     */
    private WindowManager.LayoutParams layoutParams;

    private ImageButton recordButton;
    private ImageButton tuoluoButton;

    /**
     * Screen position the view was opened at; it is also used to place the TV or record view that
     * replaces this one.
     */
    private float positionX, positionY;

    private Handler handler;

    private Context context;
    private ImageView tvIcon;

    private int gameId;

    /**
     * Starts at 0 in the constructor and is read and written only through the static accessors.
     */
    private long touchTime; /* 触摸时间 */

    // SDK2.3 does not have animators!
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;

    /**
     * Static getters and setters give the listener and handler classes access to private fields
     * without making them public.
     */
    public static ImageButton getRecordButton(FloatWindowBigView view) {
        return view.recordButton;
    }

    public static ImageButton getLogoButton(FloatWindowBigView view) {
        return view.tuoluoButton;
    }

    public static float getPositionX(FloatWindowBigView view) {
        return view.positionX;
    }

    public static float getPositionY(FloatWindowBigView view) {
        return view.positionY;
    }

    public static Context getWindowContext(FloatWindowBigView view) {
        return view.context;
    }

    public static int getGameId(FloatWindowBigView view) {
        return view.gameId;
    }

    public static Handler getHandler(FloatWindowBigView view) {
        return view.handler;
    }

    /**
     * isRight picks both the layout and the slide direction; x and y become the window offsets and
     * are remembered for the views that later replace this one.
     */
    public FloatWindowBigView(final Context context, float x, float y,
            final boolean isRight, int gameId) {
        super(context);
        // The shared params are created lazily and then overwritten below, so the values set by
        // the latest constructed big view win.
        if (FloatWindowManager.bigViewParams == null)
            FloatWindowManager.bigViewParams = new WindowManager.LayoutParams();
        this.layoutParams = FloatWindowManager.bigViewParams;
        this.touchTime = 0;
        this.context = context;
        // 初始化
        if (isRight)
            LayoutInflater
                    .from(context)
                    .inflate(
                            DeviceUtils.getResourceId(context, "layout",
                                    "float_window_big"), this);
        else
            LayoutInflater
                    .from(context)
                    .inflate(
                            DeviceUtils.getResourceId(context, "layout",
                                    "float_window_left_big"), this);
        // Views are looked up by resource name at runtime through DeviceUtils, so each layout must
        // contain ids with exactly these names.
        View view = findViewById(DeviceUtils.getResourceId(context, "id",
                "big_window_layout"));
        int viewWidth = view.getLayoutParams().width;
        int viewHeight = view.getLayoutParams().height;
        tvIcon = findViewById(DeviceUtils.getResourceId(context,
                "id", "iv_float_tv"));
        recordButton = findViewById(DeviceUtils.getResourceId(
                context, "id", "iv_float_record"));
        tuoluoButton = findViewById(DeviceUtils
                .getResourceId(context, "id", "iv_float_tuoluo"));
        // Both buttons start hidden; showButtons makes them visible before the fade-in runs.
        recordButton.setVisibility(View.GONE);
        tuoluoButton.setVisibility(View.GONE);
        // Show fades both buttons from alpha 0 to 1 while sliding them 100 px in from the side
        // they open toward, all over 500 ms.
        showAnimator = new AnimatorSet();
        Animator[] animators = new Animator[4];
        animators[0] = ObjectAnimator.ofFloat(tuoluoButton, "alpha", 0f,
                1f);
        animators[1] = ObjectAnimator.ofFloat(recordButton, "alpha", 0, 1f);
        // On the right-side layout the buttons enter from +100 px; on the left they enter from
        // -100 px.
        if (isRight) {
            animators[2] = ObjectAnimator.ofFloat(tuoluoButton,
                    "translationX", 100f, 0);
            animators[3] = ObjectAnimator.ofFloat(recordButton,
                    "translationX", 100f, 0);
        } else {
            animators[2] = ObjectAnimator.ofFloat(tuoluoButton,
                    "translationX", -100f, 0);
            animators[3] = ObjectAnimator.ofFloat(recordButton,
                    "translationX", -100f, 0);
        }
        showAnimator.playTogether(animators);
        showAnimator.setDuration(500L);

        // The hide set is the exact reverse: fade to 0 and slide 100 px back out, also over 500
        // ms.
        hideAnimator = new AnimatorSet();
        Animator[] animators2 = new Animator[4];
        animators2[0] = ObjectAnimator.ofFloat(tuoluoButton, "alpha", 1f,
                0f);
        animators2[1] = ObjectAnimator.ofFloat(recordButton, "alpha", 1f, 0);
        if (isRight) {
            animators2[2] = ObjectAnimator.ofFloat(tuoluoButton,
                    "translationX", 0, 100f);
            animators2[3] = ObjectAnimator.ofFloat(recordButton,
                    "translationX", 0, 100f);
        } else {
            animators2[2] = ObjectAnimator.ofFloat(tuoluoButton,
                    "translationX", 0, -100f);
            animators2[3] = ObjectAnimator.ofFloat(recordButton,
                    "translationX", 0, -100f);
        }

        hideAnimator.playTogether(animators2);
        hideAnimator.setDuration(500L);
        handler = new FloatWindowBigHandler(this, Looper.getMainLooper());
        // need permission android.permission.SYSTEM_ALERT_WINDOW
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // A translucent pixel format lets the rounded overlay blend over the game; the flags keep
        // focus and key input on the app underneath.
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // The left-side variant uses FILL_HORIZONTAL with TOP instead of LEFT with TOP.
        if (isRight)
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        else
            layoutParams.gravity = Gravity.FILL_HORIZONTAL | Gravity.TOP;
        this.positionX = x;
        this.positionY = y;
        // Window offsets are truncated to int, so a position such as 120.7 places the window at
        // 120.
        layoutParams.x = (int) positionX;
        layoutParams.y = (int) positionY;
        setPadding(10, 0, 10, 0);
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        this.gameId = gameId;
        // Tapping the icon, the record button and the second button each go to a different
        // handler: a hide listener, a record toggle listener and this class's onClick.
        tvIcon.setOnClickListener(new BigViewHideListener(this));
        tuoluoButton.setOnClickListener(this);
        recordButton.setOnClickListener(new RecordToggleListener(this));
        // Message 1 is posted once, at the end, so the handler only runs after every field and
        // listener above has been set.
        handler.sendEmptyMessage(1);
    }

    public static void setTouchTime(FloatWindowBigView view, long touchTime) {
        view.touchTime = touchTime;
    }

    public static long getTouchTime(FloatWindowBigView view) {
        return view.touchTime;
    }

    /**
     * Always returns null.
     */
    public static String getPlaceholder(FloatWindowBigView view) {
        return null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void showButtons() {
        tuoluoButton.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.VISIBLE);
        showAnimator.start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void hideButtons() {
        // The hide set is reused, so old listeners are cleared first; otherwise both end and start
        // listeners would pile up and fire on later runs.
        hideAnimator.removeAllListeners();
        hideAnimator.addListener(new BigViewAnimationEndListener(this));
        hideAnimator.start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void hideButtonsQuietly() {
        // Same animation as hideButtons but with a start listener instead of an end listener.
        hideAnimator.removeAllListeners();
        hideAnimator.addListener(new BigViewAnimationStartListener(this));
        hideAnimator.start();
    }

    /**
     * Returns a new array each call, so callers cannot change the stored position.
     */
    public final float[] getPosition() {
        return new float[] { positionX, positionY };
    }

    /**
     * Free external storage in whole megabytes, from available blocks times block size (a long, so
     * no int overflow), divided twice by 1024 and rounded down.
     */
    public static long getAvailableSpaceMb() {
        File externalStorageDirectory = Environment
                .getExternalStorageDirectory();
        StatFs fileStat = new StatFs(externalStorageDirectory.getPath());
        long sdBlockSize = fileStat.getBlockSize();
        long sdAvailSize = fileStat.getAvailableBlocks() * sdBlockSize / 1024
                / 1024;
        return sdAvailSize;
    }

    @Override
    public void onClick(View v) {
        // Ids are compared by name through resource lookup, so this handler only reacts to the
        // second button.
        if (v.getId() == DeviceUtils.getResourceId(context, "id",
                "iv_float_tuoluo")) {
            // A gameId of 0 means none was supplied, so the value saved in preferences under
            // "game_id" (default 0) is used instead.
            if (gameId == 0)
                gameId = DeviceUtils.getPrefInt(context, "game_id", 0);
            // The extras carry the host app's label as game_name, the game id and the host package
            // name to the launched activity.
            try {
                Intent intent = new Intent();
                // NEW_TASK is required because context is not necessarily an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.galvito.video",
                        "com.galvito.video.YxtlMainActivity"));
                Bundle bundle = new Bundle();
                bundle.putString("game_name",
                        context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
                bundle.putInt("game_id", gameId);
                bundle.putString("packagename", context.getPackageName());
                intent.putExtras(bundle);
                intent.setAction(Intent.ACTION_VIEW);
                context.startActivity(intent);
            } catch (Exception e) {
                Log.d("yxtl", "app not install!!!");
                // If the installed app cannot be started, the same activity is loaded from
                // plugin.apk in the app's files directory.
                try {
                    DLIntent intent = new DLIntent("com.galvito.video",
                            "com.galvito.video.YxtlMainActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(
                            "extra.dex.path",
                            context.getFilesDir().getPath() + "/plugin.apk");
                    Bundle bundle = new Bundle();
                    bundle.putString("game_name",
                            context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
                    bundle.putInt("game_id", gameId);
                    bundle.putString("packagename", context.getPackageName());
                    intent.putExtras(bundle);
                    DLPluginManager
                            .getInstance(context)
                            .loadApk(
                                    context.getFilesDir().getPath() + "/plugin.apk");
                    // A nonzero result from startPluginActivity is treated as failure and shows
                    // the install notice.
                    if (DLPluginManager.getInstance(context)
                            .startPluginActivity(context, intent) != 0)
                        Toast.makeText(
                                context,
                                DeviceUtils.getResourceId(context, "string",
                                        "install_notify"), Toast.LENGTH_LONG)
                                .show();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    Toast.makeText(
                            context,
                            DeviceUtils.getResourceId(context, "string",
                                    "install_notify"), Toast.LENGTH_LONG)
                            .show();
                    // After any exception in the fallback, the plugin file is deleted if present.
                    File file = new File(context.getFilesDir().getPath() + "/plugin.apk");
                    if (file.exists())
                        file.delete();
                }
            } finally {
                // Runs whether or not a launch succeeded: both big views close and the TV view
                // reopens at this view's position with the possibly updated gameId.
                FloatWindowManager.hideBigView(getContext());
                FloatWindowManager.hideSecondBigView(getContext());
                FloatWindowManager.showTvView(getContext(), positionX,
                        positionY, gameId);
            }
        }
    }
}
