/*
 * Custom View that maps integer values in 0..maxValue onto the span between the two thumb centres.
 * It draws a grey track, the selected range, a red position line and two white thumbs. While
 * dragging is enabled, a touch grabs the nearer thumb and moves it. Setters and drags both go
 * through rangeChanged(), which redraws and reports the new pair to the listener; the playback
 * position only redraws. toX and toValue are inverse mappings that depend on the current width, so
 * they give meaningful results only after layout.
 */
package com.galvito.recordsdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 视频裁剪进度条：画出轨道、两个滑块之间选中的范围和播放位置；可拖动时，拖动滑块改变选中范围。
 * 选中范围每次改变（拖动或设置）都通知监听器
 */
public class VideoSliceSeekBar extends View {

	public interface OnRangeChangeListener {
		void onCropRangeChanged(int leftValue, int rightValue);
	}

	private static final int NONE = 0;
	private static final int LEFT = 1;
	private static final int RIGHT = 2;

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint positionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Thumb radius in pixels: 10dp scaled by display density, e.g. 20px at density 2. It also
	 * insets the track on both sides, so a thumb at 0 or maxValue is drawn fully inside the view.
	 */
	private final float thumbRadius;

	private int maxValue = 100;
	private int progressMinDiff = 0;
	private int leftProgress = 0;
	private int rightProgress = 100;
	private int position = 0;
	/**
	 * Touches are ignored until this is true; it is set through setEditState or setDraggable.
	 */
	private boolean draggable = false;
	/**
	 * Which thumb the current gesture holds; chosen on ACTION_DOWN and cleared on up or cancel.
	 */
	private int draggedThumb = NONE;
	private OnRangeChangeListener listener;

	public VideoSliceSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		thumbRadius = 10 * context.getResources().getDisplayMetrics().density;
		trackPaint.setColor(Color.GRAY);
		rangePaint.setColor(Color.rgb(33, 150, 243));
		thumbPaint.setColor(Color.WHITE);
		positionPaint.setColor(Color.RED);
	}

	public void setMaxValue(int max) {
		// A max below 1 is raised to 1 so toX and toValue never divide by zero. The right thumb
		// jumps to the new end, and the listener is not called here.
		maxValue = Math.max(1, max);
		rightProgress = maxValue;
		invalidate();
	}

	/** 两个滑块之间最小的差值 */
	public void setProgressMinDiff(int minDiff) {
		// Applied only while dragging: the left thumb stays at least this far below the right
		// thumb, and vice versa.
		progressMinDiff = minDiff;
	}

	public void setLeftProgress(int progress) {
		// Clamped to 0..maxValue only, not against rightProgress or the minimum gap.
		leftProgress = Math.max(0, Math.min(progress, maxValue));
		rangeChanged();
	}

	public void setRightProgress(int progress) {
		rightProgress = Math.max(0, Math.min(progress, maxValue));
		rangeChanged();
	}

	/**
	 * Shared by both setters and by drag moves; it schedules a redraw and reports both current
	 * values, even when only one side changed.
	 */
	private void rangeChanged() {
		invalidate();
		if (listener != null)
			listener.onCropRangeChanged(leftProgress, rightProgress);
	}

	/** 播放位置 */
	public void setProgressPosition(int progress) {
		// Unlike the range setters, this does not notify the listener.
		position = Math.max(0, Math.min(progress, maxValue));
		invalidate();
	}

	public void setPosition(int progress) {
		setProgressPosition(progress);
	}

	/** 传入false时结束选择范围 */
	public void setEditState(boolean editing) {
		draggable = editing;
		// Clears any thumb held by a gesture in progress, so later ACTION_MOVE events do nothing
		// until a new ACTION_DOWN picks a thumb.
		draggedThumb = NONE;
	}

	public void setDraggable(boolean draggable) {
		// Unlike setEditState, this leaves draggedThumb as it is.
		this.draggable = draggable;
	}

	public void setSeekBarChangeListener(OnRangeChangeListener listener) {
		this.listener = listener;
	}

	private float trackWidth() {
		// Width between the two thumb centres, at least 1 so that a zero-width view does not make
		// toValue divide by zero.
		return Math.max(1, getWidth() - 2 * thumbRadius);
	}

	private float toX(int value) {
		// Example: width 240 and radius 20 give a 200px track; with maxValue 100, value 25 maps to
		// 20 + 200*25/100 = 70.
		return thumbRadius + trackWidth() * value / maxValue;
	}

	private int toValue(float x) {
		// Inverse of toX, rounded to the nearest value. With the numbers above, x = 71 gives
		// round(51*100/200) = round(25.5) = 26. An x outside the track yields values below 0 or
		// above maxValue, which the caller clamps.
		return Math.round((x - thumbRadius) * maxValue / trackWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getHeight() / 2f;
		canvas.drawRect(thumbRadius, cy - 2, getWidth() - thumbRadius, cy + 2, trackPaint);
		canvas.drawRect(toX(leftProgress), cy - 4, toX(rightProgress), cy + 4, rangePaint);
		// The position line is 2px wide and spans the full height; it is drawn before the thumbs
		// so they cover it.
		canvas.drawRect(toX(position) - 1, 0, toX(position) + 1, getHeight(), positionPaint);
		canvas.drawCircle(toX(leftProgress), cy, thumbRadius, thumbPaint);
		canvas.drawCircle(toX(rightProgress), cy, thumbRadius, thumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the event to the parent.
		if (!draggable)
			return false;
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float toLeft = Math.abs(x - toX(leftProgress));
			float toRight = Math.abs(x - toX(rightProgress));
			// A touch more than one thumb diameter from both thumbs grabs nothing. When both
			// thumbs are within reach the nearer one wins, and an exact tie goes to the left.
			if (Math.min(toLeft, toRight) > 2 * thumbRadius)
				draggedThumb = NONE;
			else
				draggedThumb = toLeft <= toRight ? LEFT : RIGHT;
			// Returning false on down means this view gets no further events of the gesture.
			return draggedThumb != NONE;
		case MotionEvent.ACTION_MOVE:
			// The left thumb is kept within 0..rightProgress - progressMinDiff and the right
			// within leftProgress + progressMinDiff..maxValue; e.g. right at 80 with gap 10 stops
			// the left at 70. Each move notifies, even if the value did not change.
			if (draggedThumb == LEFT)
				leftProgress = Math.max(0, Math.min(toValue(x), rightProgress - progressMinDiff));
			else if (draggedThumb == RIGHT)
				rightProgress = Math.min(maxValue, Math.max(toValue(x), leftProgress + progressMinDiff));
			else
				return false;
			rangeChanged();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			draggedThumb = NONE;
			return true;
		default:
			return true;
		}
	}
}
