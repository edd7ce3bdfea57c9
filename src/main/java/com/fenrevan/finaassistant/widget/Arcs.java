/*
 * Spins its rings with a Runnable that reposts itself. startAnim posts the first frame, each frame
 * advances angle and repaints, and stopAnim cancels the frames and resets angle. The attach and
 * detach callbacks pause and resume the loop, so it runs only while the view is in a window.
 */
package com.fenrevan.finaassistant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 机器人动画中的圆弧：三段同心圆弧，startAnim 后不断旋转（内外圈方向相反），stopAnim 停止。
 */
public class Arcs extends View {

	/**
	 * Gives at most about 60 frames per second.
	 */
	private static final long FRAME_DELAY = 16;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private float angle;
	private boolean isRunning;
	private float density;

	private Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (isRunning) {
				// At 6° per frame a full turn takes 60 frames, about 0.96 s at 16 ms per frame.
				angle = (angle + 6) % 360;
				invalidate();
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public Arcs(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#46AFFF"));
	}

	public void startAnim() {
		// The guard stops a second call from starting a second chain of frames, which would double
		// the speed.
		if (!isRunning) {
			isRunning = true;
			post(frame);
		}
	}

	public void stopAnim() {
		isRunning = false;
		removeCallbacks(frame);
		angle = 0;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isRunning) {
			// onDetachedFromWindow cancelled the chain while isRunning stayed true, so it is
			// restarted here. Removing it first ensures only one chain runs.
			removeCallbacks(frame);
			post(frame);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(frame);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float stroke = 2 * density;
		paint.setStrokeWidth(stroke);
		// The radius is inset by the stroke width so the outer ring is not clipped at the edges.
		float max = Math.min(getWidth(), getHeight()) / 2f - stroke;
		for (int i = 0; i < 3; i++) {
			// The radii are 100%, 80% and 60% of max.
			float r = max * (1 - i * 0.2f);
			oval.set(cx - r, cy - r, cx + r, cy + r);
			// Rings 0 and 2 turn with angle and ring 1 turns against it. Each ring is also offset
			// by a further 60°.
			float start = (i % 2 == 0 ? angle : -angle) + i * 60;
			canvas.drawArc(oval, start, 120, false, paint);
			// The second arc sits opposite the first, leaving two 60° gaps per ring.
			canvas.drawArc(oval, start + 180, 120, false, paint);
		}
	}
}
