/*
 * Draws a circular outline in one theme color, holding either two numbers split by a slash (NUM)
 * or one centered text (TEXT). drawNum and drawText set the mode, strings and color, then
 * invalidate so that onDraw repaints from those fields. Each string goes through drawRectText,
 * which shrinks the shared textPaint until the string fits its box.
 */
package com.fenrevan.finaassistant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * @describe 材料类型自定义控件
 */


public class RYMaterialType extends View
{
	private Context context;
	/***圆圈画笔***/
	private Paint circlePaint;
	/***数字画笔***/
	private Paint textPaint;
	/***主题色***/
	private String mainColor = "#3393F3";
	/***线条宽度***/
	private int circleWidth = 2;
	/*** 斜线偏移量***/
	private int numOffset = 5;
	/***左边数字***/
	private String leftNum = "1";
	/***右边数字***/
	private String rightNum = "15";
	/***输入文字***/
	private String text = "必";
	/***数字***/
	public static final int NUM = -1;
	/***文字***/
	public static final int TEXT = 0;
	/***当前类型***/
	public int currentType = NUM;

	public RYMaterialType(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public RYMaterialType(Context context)
	{
		this(context, null);
	}

	public RYMaterialType(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context,attrs,defStyleAttr);
		this.context = context;
		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);//抗锯齿
		/**设置空心圆*/
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(circleWidth);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStrokeWidth(circleWidth);
	}

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int centerX = width / 2;
		int centerY = height / 2;
		// The radius comes from the width alone, inset by the stroke, so r + circleWidth equals
		// centerX; the boxes below use that value on both axes. For example, width 40 gives r 18,
		// and x = y ≈ 12.73, since cos and sin of π/4 are equal.
		float r = centerX - circleWidth;
		/*** 斜边X的增量*/
		float x = (float) (r * Math.cos(0.7853981633974483));
		/*** 斜边Y的增量*/
		float y = (float) (r * Math.sin(0.7853981633974483));
		// The color string is parsed on every draw, so a string that Color.parseColor rejects
		// makes onDraw throw.
		circlePaint.setColor(Color.parseColor(mainColor));
		textPaint.setColor(Color.parseColor(mainColor));
		switch (currentType)
		{
			case NUM:
				// For width 40, the left box spans (7,7) to (20,20) and the right box spans
				// (20,20) to (32,32); the text starts at 1.4 times the box width, which is 18.
				Rect target1 = new Rect((int) (r - x + circleWidth), (int) (r - y + circleWidth), centerX, centerY);
				Rect target2 = new Rect(centerX, centerY, (int) (r + x + circleWidth), (int) (r + y + circleWidth));
				int textSize = (int) (target1.width() * 1.4);
				textPaint.setTextSize(textSize);
				// The shrunk size stays on textPaint, so rightNum starts from the size that
				// leftNum ended at.
				drawRectText(canvas, target1, leftNum);
				drawRectText(canvas, target2, rightNum);
				// The slash runs from lower left to upper right, with numOffset trimmed from both
				// ends; for width 40 it goes from (12.3, 27.7) to (27.7, 12.3).
				float sX = r - x + circleWidth + numOffset;
				float sY = r + y + circleWidth - numOffset;
				float eX = r + x + circleWidth - numOffset;
				float eY = r - y + circleWidth + numOffset;
				canvas.drawLine(sX, sY, eX, eY, textPaint);
				break;
			case TEXT:
				// The single text starts at 70% of the diameter (25 for r 18), in a box spanning
				// the inscribed square.
				textSize = (int) (r * 2 * 0.7);
				textPaint.setTextSize(textSize);
				target1 = new Rect((int) (r - x + circleWidth), (int) (r - y + circleWidth), (int) (r + x + circleWidth), (int) (r + y + circleWidth));
				drawRectText(canvas, target1, text);
				break;
		}
		// The circle is drawn after the text in both modes; any other currentType draws only the
		// circle.
		canvas.drawCircle(centerX, centerY, r, circlePaint);
	}

	/**
	 * 绘制文字在矩形的中心
	 * 
	 * @param canvas
	 * @param targetRect
	 * @param str
	 */
	private void drawRectText(Canvas canvas, Rect targetRect, String str)
	{
		float textSize = textPaint.getTextSize();
		int rectWidth = targetRect.width();
		Rect rect = new Rect();
		textPaint.getTextBounds(str, 0, str.length(), rect);
		int textWidth = rect.width();
		// The first width is the ink bounds and later passes use the advance width. The loop stops
		// at size 1 even if the text still overflows, and an empty string never enters it.
		while (textWidth > rectWidth && textSize > 1)
		{
			textSize--;
			textPaint.setTextSize(textSize);
			textWidth = (int) Math.ceil(textPaint.measureText(str));
		}
		textPaint.setTextSize(textSize);
		Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
		// fontMetrics.top is negative, so this centers the span between the top and bottom metrics
		// vertically in the box.
		int baseline = targetRect.top + (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
		textPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(str, targetRect.centerX(), baseline, textPaint);
	}

	/**
	 * The color must be a string that Color.parseColor accepts, such as #3393F3.
	 */
	public void drawText(String text, String color)
	{
		currentType = TEXT;
		this.text = text;
		mainColor = color;
		invalidate();
	}

	public void drawNum(String leftNum, String rightNum, String color)
	{
		this.leftNum = leftNum;
		this.rightNum = rightNum;
		currentType = NUM;
		mainColor = color;
		invalidate();
	}
}
