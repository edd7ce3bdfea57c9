/*
 * A LinearLayout that always sizes itself to a square half the screen width, after subtracting 30
 * dp. The side length is computed once in the constructor and applied in onMeasure, whatever the
 * parent asks for.
 */
package com.fenrevan.finaassistant.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.fenrevan.finaassistant.utils.DensityUtil;

public class HalfSizeLinearLayout extends LinearLayout {
	
	private int screen_width;
	private int size_width;
	private int px;
	private int size_height;

	public HalfSizeLinearLayout(Context context) {
		this(context, null);
	}

	public HalfSizeLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HalfSizeLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		screen_width = getDispalyWidth(context);

		px = DensityUtil.dip2px(context, 30);

		// Example: with a 1080 px screen and 30 dp converting to 90 px, each side is (1080 − 90) /
		// 2 = 495 px.
		size_height = (screen_width - px) / 2;
		size_width =  (screen_width - px) / 2;
	}

	/**
	 * 获取屏幕的宽度
	 * 
	 * @param mContext
	 * @return
	 */
	public static int getDispalyWidth(Context mContext) {
		DisplayMetrics dm;
		Resources resources = mContext.getResources();
		dm = resources.getDisplayMetrics();
		int displaywidth = dm.widthPixels;
		return displaywidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The super call measures the children first, then this overrides the layout's own size
		// and ignores the measure specs.
		setMeasuredDimension(size_width, size_height);
	}
}
