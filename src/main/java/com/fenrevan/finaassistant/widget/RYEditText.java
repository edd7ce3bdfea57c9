/*
 * Edit box that darkens its text to #666666 on each touch-down. Once it holds more than three
 * lines, it stops a scrolling parent from taking over drags.
 */
package com.fenrevan.finaassistant.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 自定义编辑框 阻止滑动事件冲突，自定义点击事件
 */
public class RYEditText extends EditText
{
	/*** 点击时的文字颜色 ***/
	private int color = Color.parseColor("#666666");;

	public RYEditText(Context context)
	{
		super(context);
	}

	public RYEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RYEditText(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		if (e.getAction() == MotionEvent.ACTION_DOWN)
		{
			setTextColor(color);
		} else if (e.getAction() == MotionEvent.ACTION_MOVE)
		{
			if (getLineCount()>3)
			{
				// This is only requested on moves, so taps are unaffected; every event still
				// reaches EditText's own handling below.
				getParent().requestDisallowInterceptTouchEvent(true); // 来表示不拦截事件
			}
		}
		return super.onTouchEvent(e);
	}

}
