/*
 * A TextView that paints a rounded-rectangle fill and a 1dp outline with 4dp corners beneath its
 * text in onDraw.
 */
package com.fenrevan.finaassistant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 圆角边框的TextView：先画背景色，再画边框，最后画文字。边框颜色默认为文字颜色，背景默认透明。
 */
public class TextBorderView extends TextView {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	private int border_Color;
	private int background_Color = Color.TRANSPARENT;
	private float strokeWidth;
	private float radius;

	public TextBorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		strokeWidth = density;
		radius = 4 * density;
		// Read once here, so later text color changes do not reach the border; setBorder_Color
		// changes it.
		border_Color = getCurrentTextColor();
	}

	public void setBorder_Color(int color) {
		border_Color = color;
		invalidate();
	}

	public void setBackground_Color(int color) {
		background_Color = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = strokeWidth / 2;
		// Insetting by half the stroke keeps the whole outline inside the view, since a stroke
		// extends half its width on each side of the rectangle.
		rect.set(half, half, getWidth() - half, getHeight() - half);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(background_Color);
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(border_Color);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// Called last so the text is drawn over the fill and the border.
		super.onDraw(canvas);
	}
}
