/*
 * Fires a callback from a ScrollView on every scroll change, choosing onTopup or onTopDown by
 * whether the new vertical offset passes a fixed threshold. Callers register one listener with
 * setOnTopScrollListener.
 */
package com.fenrevan.finaassistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.fenrevan.finaassistant.utils.DensityUtil;

/**
 * 滚动过程中置顶的ScrollView
 */

public class TopScrollView extends ScrollView {
	private onTopScrollListener topListener;

	public TopScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TopScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The threshold is recomputed on each event from DensityUtil.dip2px(getContext(), 270f). A
		// callback fires on every change, not only when crossing it, so the listener sees repeated
		// calls. A value equal to the threshold goes to onTopDown.
		if (t > DensityUtil.dip2px(getContext(), 270f)) {
			// 判断距离
			if (topListener != null) {
				topListener.onTopup(t);
			}
		} else {
			if (topListener != null) {
				topListener.onTopDown(t);
			}
		}
	}

	public void setOnTopScrollListener(onTopScrollListener listener) {
		this.topListener = listener;
	}

	public static interface onTopScrollListener {
		void onTopup(int currentY);

		void onTopDown(int currentY);
	}
}
