/*
 * A vertical index bar that splits its height into 27 equal rows, one per entry of b, and tracks
 * the row under the finger in choose, which onDraw highlights. Touches are handled in
 * dispatchTouchEvent, which notifies the listener and updates the optional TextView only when the
 * row changes.
 */
package com.fenrevan.finaassistant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条：A-Z 和 #，按住滑动时回调所在字母，并在 setTextView 给出的 TextView 上放大显示该字母
 */
public class SideBar extends View {

	private static final String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * -1 means no row is touched.
	 */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mTextDialog;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = getHeight() * 1f / b.length;
		// Text is 80% of a row's height but never above 12dp.
		paint.setTextSize(Math.min(singleHeight * 0.8f, 12 * getResources().getDisplayMetrics().density));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < b.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#46AFFF") : Color.parseColor("#666666"));
			canvas.drawText(b[i], getWidth() / 2f, singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Maps the y coordinate to a row, e.g. height 540 and y 100 give 100/540*27 = 5, the
		// letter F; a touch far above or below the bar gives an index outside 0-26 and is ignored.
		int c = (int) (event.getY() / getHeight() * b.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else if (c != choose && c >= 0 && c < b.length) {
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(b[c]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			choose = c;
		}
		invalidate();
		// Always returning true keeps every event of the gesture coming to this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
