/*
 * A small draggable floating icon window. A drag moves the window with the finger, and on release
 * it snaps to the nearer side edge of the screen. A tap with no drag opens a FloatWindowBigView in
 * one of two shared slots in FloatWindowManager, chosen by whether the press was past 250 px in X,
 * and then hides this view. posX and posY track the window's top-left corner for getPosition.
 */
package com.galvito.recordsdk;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import unnamed.DeviceUtils;
import unnamed.FloatWindowManager;

/**
 * 电视浮动窗
 *
 */
public class FloatWindowTvView extends ImageView {

	/**
	 * 按下或上次移动时手指的纵坐标
	 */
	private float lastRawY = 0;

	/**
	 * 移动时手指在屏幕上的纵坐标值
	 */
	private float moveRawY;
	/**
	 * The current event position, with the status bar height taken off Y; the snap on release
	 * overwrites rawX with 0 or the screen width.
	 */
	private float rawY;
	private float rawX;
	
	/**
	 * 用于更新浮动窗的位置
	 */
	private WindowManager windowManager;

	/**
	 * 浮动窗的参数
	 */
	private WindowManager.LayoutParams layoutParams;
	private float touchOffsetX;
	private float touchOffsetY;

	/**
	 * isMoving decides tap versus drag at release, and isRightSide decides which big-view slot a
	 * tap uses.
	 */
	private boolean isMoving = false;
	private boolean isRightSide = false;
	
	private float posX;
	private float posY;
	/**
	 * Stored by the overridden setOnClickListener and called only on a left-side tap, because
	 * onTouchEvent never calls super and so bypasses View's own click handling.
	 */
	private View.OnClickListener clickListener;
	private int gameId = 0;
	/**
	 * 在给定坐标处创建浮动窗
	 */
	public FloatWindowTvView(Context context, float x, float y, int id) {
		// Both constructors write straight into the params object from
		// FloatWindowManager.getTvViewParams. Here x and y are cut to int for the window but kept
		// as floats in posX and posY.
		super(context);
		gameId = id;
		isMoving = false;
		isRightSide = false;

		windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		layoutParams = FloatWindowManager.getTvViewParams();

		setImageResource(DeviceUtils.getResourceId(getContext(), "drawable", "ic_tuoluo"));
		// An overlay window that never takes focus, so key input stays with the app underneath.
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		Log.d("View", "---- view ---- "  + x + " " + y);
		layoutParams.x = (int) x;
		layoutParams.y = (int) y;
		posX = x;
		posY = y;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		setPadding(10, 0, 10, 0);
	}

	/**
	 * 在给定横坐标、一半纵坐标处创建浮动窗
	 */
	public FloatWindowTvView(Context context, int tuoluoX, int tuoluoY, int id) {
		super(context);
		gameId = id;
		isMoving = false;
		isRightSide = false;

		windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		layoutParams = FloatWindowManager.getTvViewParams();

		setImageResource(DeviceUtils.getResourceId(getContext(), "drawable", "ic_tuoluo"));
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		Log.d("View", "---- view ---- "  + tuoluoX + " " + tuoluoY);
		layoutParams.x = tuoluoX;
		layoutParams.y = tuoluoY/2;
		posX = tuoluoX;
		posY = tuoluoY / 2;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		setPadding(10, 0, 10, 0);
	}
	
	/**
	 * 处理浮动窗的拖动与点击。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect rect = new Rect();
		getWindowVisibleDisplayFrame(rect);
		// The top of the visible display frame is used as the status bar height.
		int statusBarHeight = rect.top;
		rawX = event.getRawX();
		rawY = event.getRawY() - statusBarHeight;
		int width=getContext().getResources().getDisplayMetrics().widthPixels;
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchOffsetX = event.getX();
				touchOffsetY = event.getY();
				lastRawY = rawY;
				isMoving = false;
				isRightSide = false;
				// A press more than 250 px from the left edge counts as right side.
				if (rawX > 250) {
					isRightSide = true;
				}

				break;
			case MotionEvent.ACTION_MOVE:
				moveRawY = event.getRawY() - statusBarHeight;
								
				// Because && binds tighter than ||, the window moves when the finger is more than
				// 85 px from both side edges, or when Y has changed by more than 5 px since the
				// last update. For example, with a width of 1080, rawX 50 and a Y change of 3, the
				// window does not move; at rawX 500 it does.
				if (rawX > 85 && (width-rawX) > 85 || Math.abs(moveRawY - lastRawY) > 5) {
					isMoving = true;
					lastRawY = moveRawY;
					updateViewPosition();
				}

				break;
			case MotionEvent.ACTION_UP:
				Log.d("tag", " up --- isMove " + isMoving + " isRight " + isRightSide);
				if (!isMoving) {
					if (!isRightSide) {
						// The raw position minus the in-view point gives the window's top-left
						// corner, which becomes the big view's origin.
						posX = rawX - event.getX();
						posY = rawY - event.getY();
						Context context = getContext();
						WindowManager manager = FloatWindowManager.getWindowManager(context);
						// A big view is created only if its slot is empty, and the shared
						// bigViewParams object is created once and reused.
						if (FloatWindowManager.bigViewSecond == null) {
							FloatWindowManager.bigViewSecond = new FloatWindowBigView(context, posX, posY, false, gameId);
							if (FloatWindowManager.bigViewParams == null) {
								FloatWindowManager.bigViewParams = new WindowManager.LayoutParams();
							}
							manager.addView(FloatWindowManager.bigViewSecond, FloatWindowManager.bigViewParams);
						}
						FloatWindowManager.hideTvView(getContext());
						if(clickListener != null){
							clickListener.onClick(this);
						}
					} else {
						posX = rawX - event.getX();
						posY = rawY - event.getY();
						Context context = getContext();
						WindowManager manager = FloatWindowManager.getWindowManager(context);
						if (FloatWindowManager.bigView == null) {
							FloatWindowManager.bigView = new FloatWindowBigView(context, posX, posY, true, gameId);
							if (FloatWindowManager.bigViewParams == null) {
								FloatWindowManager.bigViewParams = new WindowManager.LayoutParams();
							}
							manager.addView(FloatWindowManager.bigView, FloatWindowManager.bigViewParams);
						}
						FloatWindowManager.hideTvView(getContext());
					}
				} else {
					isMoving = false;
					// For example, with a width of 1080 the half is 540, so a release at X 700
					// snaps to 1080 and the window X becomes 1080 minus touchOffsetX.
					int half = width / 2;
					if (rawX <= half) {
						rawX = 0;
						isRightSide = false;
					} else {
						rawX = width;
						isRightSide = true;
					}
					updateViewPosition();
				}

				// The offsets are cleared after the lift, so they must be set again by the next
				// press.
				touchOffsetY = 0;
				touchOffsetX = 0;
				break;
		}
		
		return true;
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener){
		this.clickListener = listener;
	}

	public final float[] getPosition(){
		// A new array is returned on each call, so callers cannot change the stored position.
		return new float[]{posX, posY};
	}

	/**
	 * 更新窗口位置
	 */
	private void updateViewPosition() {
		posX = rawX - touchOffsetX;
		posY = rawY - touchOffsetY;
		layoutParams.x = (int) (rawX - touchOffsetX);
		layoutParams.y = (int) (rawY - touchOffsetY);
		windowManager.updateViewLayout(this, layoutParams);
	}
}
