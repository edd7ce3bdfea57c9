/*
 * Converts dp and sp sizes to whole pixels with the display metrics of the given Context, rounding
 * positive results to the nearest pixel.
 */
package com.fenrevan.finaassistant.utils;

import android.content.Context;

/**
 * dp、sp 与像素的换算
 */
public class DensityUtil {
	/**
	 * dp 转像素
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
		// 3dp at density 1.5 is 4.5, which becomes 5.0 and then 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * sp 转像素
	 */
	public static int sp2px(Context context, float spValue) {
		// scaledDensity also carries the user's font size setting, so sp sizes follow it.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
