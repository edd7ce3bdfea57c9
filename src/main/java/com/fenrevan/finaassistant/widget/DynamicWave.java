/*
 * Draws a white circle and fills it from the bottom with two sideways-scrolling sine waves in
 * light blue, redrawing every 30 ms. Both waves share one sine table sized to the view width, each
 * rotated by its own growing offset. The water level rises by secondHight on every frame. end()
 * enlarges that step so the water finishes quickly, and the listener fires once the level passes
 * the view height plus the wave amplitude.
 */
package com.fenrevan.finaassistant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.fenrevan.finaassistant.utils.DensityUtil;

/**
 * 支持设置背景颜色 不支持设置背景图片 支持设置水波颜色 不支持设置水波图片
 */
public class DynamicWave extends View {
	/** 水波振幅 */
	private static final float STRETCH_FACTOR_A = 20.0f;
	// 垂直方向偏移量
	private static final int OFFSET_Y = 0;
	// 第一条水波移动速度
	private static final int TRANSLATE_X_SPEED_ONE = 8;
	// 第二条水波移动速度
	private static final int TRANSLATE_X_SPEED_TWO = 6;
	/**
	 * Current water rise in pixels, added to the baseline on each frame.
	 */
	private int waterHeight = 0;// y

	private int secondHight = 1;// 每次加上的高度, 只是为了赋值

	private AnimationEndListener listener;

	// 默认不开始动画
	private boolean isCanStartAnimation = false;

	private int mXOffsetSpeedOne;
	private int mXOffsetSpeedTwo;

	/**
	 * Scroll offsets into mYPositions, kept within 0 to mTotalWidth so the array copies in
	 * resetPositonY stay in bounds.
	 */
	private int mXOneOffset;
	private int mXTwoOffset;

	private float mCycleFactorW;

	private int mTotalWidth, mTotalHeight;
	private float[] mYPositions;
	private float[] mResetOneYPositions;
	private float[] mResetTwoYPositions;

	private Paint mWavePaint;
	private Paint mCirclePaint;

	private DrawFilter mDrawFilter;

	private PorterDuffXfermode mMode;

	public DynamicWave(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 将dp转化为px，用于控制不同分辨率上移动速度基本一致
		mXOffsetSpeedOne = DensityUtil.dip2px(context,
				TRANSLATE_X_SPEED_ONE);
		mXOffsetSpeedTwo = DensityUtil.dip2px(context,
				TRANSLATE_X_SPEED_TWO);

		// 初始化画笔
		mWavePaint = new Paint();
		mCirclePaint = new Paint();

		// 去除画笔锯齿
		mWavePaint.setAntiAlias(true);
		// 设置风格为实线
		mWavePaint.setStyle(Paint.Style.FILL);

		mWavePaint = new Paint();
		mWavePaint.setDither(true);
		mWavePaint.setFilterBitmap(true);
		// 设置水波颜色为浅蓝色
		mWavePaint.setColor((Color.parseColor("#8bc4ff")));
		// 设置圆的颜色为白色
		mCirclePaint.setColor((Color.parseColor("#ffffff")));

		mDrawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// SRC_ATOP makes wave pixels appear only where the circle has already been drawn inside
		// the saved layer, which clips the water to the circle.
		mMode = new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP);
		mWavePaint.setXfermode(mMode);

	}

	/**
	 * 执行动画的初始化
	 */
	public void initWater() {
		this.waterHeight = 0;
		this.secondHight = 1;
		isCanStartAnimation = false;
		// Animation is switched off, so the redraw shows only the empty circle until
		// startAnimation is called.
		postInvalidateDelayed(30);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(mDrawFilter); // 抗锯齿
		canvas.drawColor(Color.TRANSPARENT);
		// The circle and the waves must share this offscreen layer for the SRC_ATOP blending to
		// clip against the circle.
		canvas.saveLayer(0, 0, mTotalWidth, mTotalHeight, null, Canvas.ALL_SAVE_FLAG);

		canvas.drawCircle(mTotalWidth / 2, mTotalWidth / 2, mTotalWidth / 2, mCirclePaint);

		if (isCanStartAnimation) {
			for (int i = 0; i < mTotalWidth; i++) {
				// Each column draws a vertical line from the wave crest down to y = mTotalWidth,
				// the bottom of the circle, whose diameter is the view width.
				canvas.drawLine(i, mTotalWidth - mResetOneYPositions[i]
						- waterHeight, i, mTotalWidth, mWavePaint);
				canvas.drawLine(i, mTotalWidth - mResetTwoYPositions[i]
						- waterHeight, i, mTotalWidth, mWavePaint);
			}

			resetPositonY();
			waterHeight += secondHight;
			mXOneOffset += mXOffsetSpeedOne;
			mXTwoOffset += mXOffsetSpeedTwo;

			// 当拉出到画布外时归位
			if (mXOneOffset >= mTotalWidth) {
				mXOneOffset = 0;
			}
			// Offset two is reset only above the width, so it can equal mTotalWidth, which
			// resetPositonY still handles with a zero-length copy.
			if (mXTwoOffset > mTotalWidth) {
				mXTwoOffset = 0;
			}

			// The loop reschedules itself until the water clears the view height plus the 20 px
			// amplitude, and only then notifies the listener.
			if (waterHeight <= mTotalHeight + STRETCH_FACTOR_A) {
				postInvalidateDelayed(30);
			} else if (listener != null) {
				listener.animationEnd();
			}
		}
	}

	private void resetPositonY() {
		// Rotates the table left by the offset; with width 400 and offset 8, entries 8 to 399 move
		// to 0 to 391 and entries 0 to 7 move to 392 to 399.
		int yOneInterval = mYPositions.length - mXOneOffset;
		System.arraycopy(mYPositions, mXOneOffset, mResetOneYPositions, 0,
				yOneInterval);
		System.arraycopy(mYPositions, 0, mResetOneYPositions, yOneInterval,
				mXOneOffset);

		int yTwoInterval = mYPositions.length - mXTwoOffset;
		System.arraycopy(mYPositions, mXTwoOffset, mResetTwoYPositions, 0,
				yTwoInterval);
		System.arraycopy(mYPositions, 0, mResetTwoYPositions, yTwoInterval,
				mXTwoOffset);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		mTotalWidth = w;
		mTotalHeight = h;
		mYPositions = new float[mTotalWidth];
		mResetOneYPositions = new float[mTotalWidth];
		mResetTwoYPositions = new float[mTotalWidth];
		// 将周期定为view总宽度
		mCycleFactorW = (float) (2 * Math.PI / mTotalWidth);

		// 得到振幅以及偏移量
		for (int i = 0; i < mTotalWidth; i++) {
			mYPositions[i] = (float) (STRETCH_FACTOR_A * Math.sin(mCycleFactorW
					* i) + OFFSET_Y);
		}
	}

	public void setAnimationEndListener(AnimationEndListener listener) {
		this.listener = listener;
	}

	public static interface AnimationEndListener {
		void animationEnd();
	}

	public void startAnimation() {
		// The guard stops a second call from starting a parallel redraw loop.
		if (!isCanStartAnimation) {
			isCanStartAnimation = true;
			postInvalidateDelayed(30);
		}
	}

	public void end() {
		// Example: with height 300 and water at 100, the remaining distance is 220, and 220 / 33 =
		// 6 px per frame.
		int residue = mTotalHeight + (int) STRETCH_FACTOR_A - waterHeight;// 剩余高度
		// 剩余高度分33次涨完，每次至少涨1
		secondHight = Math.max(1, residue / 33);
	}
}
