/*
 * Draws nine grey column slots with a blue fill that reaches up from the bottom. After start(),
 * each redraw picks a random fill per column; after stop(), redraws show the slots empty. Each
 * call invalidates once, and nothing here schedules further frames.
 */
package com.fenrevan.finaassistant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * @describe 自定义柱状图
 */


public class ScopeView extends View
{
	/*** 灰色***/
	private Paint mPaint = new Paint();

	/*** 蓝色 ***/
	private Paint drawPaint = new Paint();
	/*** 开始刷新***/
	public boolean isStart = false;
	/*** 停止刷新***/
	public boolean isStop = true;
	/*** 传递数据*/
	private int mHeight = 100;

	public ScopeView(Context context)
	{
		super(context);
	}

	public ScopeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ScopeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		mPaint.setColor(Color.rgb(222, 223, 225));
		mPaint.setAntiAlias(true);// 设置画笔的锯齿效果

		drawPaint.setColor(Color.rgb(72, 174, 255));
		mPaint.setStyle(Paint.Style.FILL);
		// Column width is (getWidth() - 16) / 9 with integer division; width 196 gives 20, so
		// column i spans 20i + 3 to 20(i + 1).
		for (int i = 0; i < 9; i++)
		{
			if(isStart)
			{
				Random r = new Random();
				mHeight = r.nextInt(100);
			}
			// This check comes after isStart, so after stop() the fill is forced to 100 even
			// though isStart stays true.
			if(isStop)
			{
				mHeight = 100;
			}
			canvas.drawRect((getWidth() - 16) / 9 * i +3, 0, (getWidth() - 16) / 9 * (i + 1), getHeight(), mPaint);
			// The blue top sits mHeight percent down the view; 100 puts it at the bottom edge, so
			// no blue shows.
			canvas.drawRect((getWidth() - 16) / 9 * i +3, (int)(getHeight() * mHeight * 0.01), (getWidth() - 16) / 9 * (i + 1), getHeight(), drawPaint);
		}
		canvas.save();
	}

	public void start()
	{
		isStart = true;
		isStop = false;
		this.invalidate();
	}

	public void stop()
	{
		isStop=true;
		this.invalidate();
	}
}
