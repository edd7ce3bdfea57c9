/*
 * Draws, in one onDraw pass with a single reused Paint, a ring, a clockwise arc whose sweep equals
 * progress in degrees, thin outlines on both edges of the ring, and centered text; every setter
 * stores its value and invalidates.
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
 * 圆环进度：底环（rim）上按角度画进度弧（bar），内外两条轮廓线（contour），中间显示文字。
 * progress 为角度，0 到 360。
 */
public class ProgressWheel extends View {

	private int progress;
	private String text = "";
	private int rimColor = Color.parseColor("#DDDDDD");
	private int barColor = Color.parseColor("#46AFFF");
	private int contourColor = Color.parseColor("#DDDDDD");
	private int textColor = Color.BLACK;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private float density;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	public void setRimColor(int rimColor) {
		this.rimColor = rimColor;
		invalidate();
	}

	public void setBarColor(int barColor) {
		this.barColor = barColor;
		invalidate();
	}

	public void setContourColor(int contourColor) {
		this.contourColor = contourColor;
		invalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default size is a 60dp square, which resolveSize shrinks or overrides according to
		// the parent's specs.
		int size = (int) (60 * density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float barWidth = 5 * density;
		// The stroke is centered on radius, so in a 120px view with a 10px bar the radius is 50
		// and the ring spans 45 to 55, leaving 5px inside the view edge.
		float radius = Math.min(getWidth(), getHeight()) / 2f - barWidth;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(barWidth);
		paint.setColor(rimColor);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(barColor);
		// Starts at -90 degrees, the top, and sweeps clockwise; progress 90 ends at three o'clock.
		canvas.drawArc(oval, -90, progress, false, paint);

		paint.setStrokeWidth(1);
		paint.setColor(contourColor);
		// These two circles sit exactly on the outer and inner edges of the bar.
		canvas.drawCircle(cx, cy, radius + barWidth / 2, paint);
		canvas.drawCircle(cx, cy, radius - barWidth / 2, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		paint.setTextSize(14 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		// Shifting the baseline by half of (descent + ascent) centers the text vertically on cy.
		canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
