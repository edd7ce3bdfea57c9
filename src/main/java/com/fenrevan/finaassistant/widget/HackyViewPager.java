/*
 * A ViewPager whose two touch entry points share one lock flag and one exception guard: while
 * locked, both report the event as unhandled; otherwise they defer to ViewPager and turn an
 * IllegalArgumentException into false.
 */
package com.fenrevan.finaassistant.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片预览用的ViewPager：PhotoView 缩放时可能让 ViewPager 抛出 IllegalArgumentException
 * （pointerIndex out of range），这里吞掉该异常；setLocked(true) 时禁止左右滑动翻页。
 */
public class HackyViewPager extends ViewPager {

	private boolean isLocked;

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here lets the child page keep every gesture, so a locked pager never
		// starts a swipe.
		if (isLocked) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isLocked) {
			return false;
		}
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}
}
