/*
 * Draws a base ring and a progress arc from stored values. The setters store progress or max and
 * request a redraw. Measuring defaults to a 48dp square.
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
 * 圆形进度条：灰色底环上从顶部顺时针画出 progress / max 的进度弧
 */
public class CircularProgressBar extends View {

	private int max = 100;
	private int progress;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private float density;

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
	}

	public void setMax(int max) {
		// There is no range check here; a max of 0 or below makes onDraw skip the arc.
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps 48dp unless the parent's spec is exact or smaller.
		int size = (int) (48 * density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float strokeWidth = 3 * density;
		// The radius is inset by the stroke width so the ring stays inside the view.
		float radius = Math.min(getWidth(), getHeight()) / 2f - strokeWidth;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(Color.parseColor("#E6E6E6"));
		canvas.drawCircle(cx, cy, radius, paint);
		// The guard prevents division by zero below. Progress above max is capped at a full
		// circle.
		if (max > 0) {
			paint.setColor(Color.parseColor("#46AFFF"));
			// The arc starts at -90°, the top of the ring. For example, progress 25 of 100 sweeps
			// 90°. Float maths keeps fractions, so 1 of 3 gives 120°.
			canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, paint);
		}
	}
}
