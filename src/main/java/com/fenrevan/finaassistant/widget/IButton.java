package com.fenrevan.finaassistant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.fenrevan.jinduoduo100.R;

/**
 * 
 * 具有边缘阴影和自定义圆角的Button
 * <p>
 * selector是Android原有实现，当Button中无图片时，存在无法绘制阴影的问题 另外原有圆角实现无法定义每个角的大小 等等的。。。
 * <p>
 * 此类可以更好的实现以上需求 <br>
 * <br>
 * <b>可选属性：</b>int型
 * <ul>
 * <li>app:button_color int 按钮颜色</li>
 * <li>app:button_shadow_color int 按钮阴影颜色</li>
 * <li>app:shadow_enable boolean 是否显示阴影</li>
 * <li>app:radius int 圆角大小（dp）</li>
 * 
 * </ul>
 * <br>
 * <b>可选方法：</b>
 * <ul>
 * <li>setShadowEnabled(boolean shadow) 是否显示阴影</li>
 * <li>setButtonColor(int color) 按钮颜色</li>
 * <li>setShadowColor(int color) 按钮阴影颜色</li>
 * <li>setCornerRadius(int cornerRadius) 圆角大小（px）</li>
 * <li>setCornerRadius(float topleft, float topRight, float buttomRigth, float
 * buttomLeft) 不同的圆角大小</li>
 * </ul>
 * 
 */
@SuppressWarnings("deprecation")
public class IButton extends Button {

	private boolean isShadowEnabled = true;
	private int mButtonColor = Color.parseColor("#E95353");
	private int mShadowColor = Color.parseColor("#5A9217");

	private int mCornerRadius = 0;

	private float topleft = 0;
	private float topRight = 0;
	private float buttomRigth = 0;
	private float buttomLeft = 0;
	/** 是否定义阴影颜色 */
	boolean isShadowColorDefined = false;

	private Drawable pressedDrawable;
	private Drawable unpressedDrawable;

	public IButton(Context context) {
		super(context);
	}

	public IButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttr(attrs);
	}

	public IButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseAttr(attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		refresh();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// Don't do anything when disabled.
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // Set the image to the selected
				// index
				updateBackground(pressedDrawable);
				break;
			case MotionEvent.ACTION_UP:
				// Reset the color filter to the current index
				updateBackground(unpressedDrawable);
				break;
			case MotionEvent.ACTION_MOVE:
				if ((event.getY() < 0) || (event.getX() < 0)
						|| (event.getX() > getWidth())
						|| (event.getY() > getHeight())) {
					// Reset the color filter to the current index

					updateBackground(unpressedDrawable);
					return super.onTouchEvent(event);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				updateBackground(unpressedDrawable);
				break;
			}
		}

		return super.onTouchEvent(event);
	}

	private void parseAttr(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.IButton);
		if (typedArray != null) {
			for (int i = 0; i < typedArray.getIndexCount(); i++) {
				int attr = typedArray.getIndex(i);
				switch (attr) {
				case 1: // 按钮颜色
					mButtonColor = typedArray.getColor(attr,
							Color.parseColor("#137202"));
					break;
				case 2: // 阴影颜色
					mShadowColor = typedArray.getColor(attr,
							Color.parseColor("#5A9217"));
					isShadowColorDefined = true;
					break;
				case 0: // 是否显示阴影
					isShadowEnabled = typedArray.getBoolean(attr, true);
					break;
				case 3: // 圆角大小
					mCornerRadius = typedArray.getDimensionPixelSize(attr, 0);
					break;
				}
			}
			typedArray.recycle();
		}
	}

	/**
	 * 刷新自定义属性，设置背景颜色
	 */
	private void refresh() {
		int alpha = Color.alpha(mButtonColor);
		float[] hsv = new float[3];
		Color.colorToHSV(mButtonColor, hsv);
		hsv[2] *= 0.85f; // value component
		if (isShadowEnabled) {
			if (!isShadowColorDefined) {
				mShadowColor = Color.HSVToColor(alpha, hsv);
			}
		} else {
			mShadowColor = mButtonColor;
		}

		// Set the button background color
		pressedDrawable = createDrawable(mCornerRadius, topleft, topRight,
				buttomRigth, buttomLeft, mShadowColor);
		unpressedDrawable = createDrawable(mCornerRadius, topleft, topRight,
				buttomRigth, buttomLeft, mButtonColor);
		updateBackground(unpressedDrawable);
	}

	@SuppressLint("NewApi")
	private void updateBackground(Drawable background) {
		if (background != null) {
			int sdk = Build.VERSION.SDK_INT;
			if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {

				setBackground(background);
			} else {
				setBackgroundDrawable(background);
			}
		}
	}

	/**
	 * 创建自定义的shape
	 * 
	 * @param radius
	 * @param topleft
	 * @param topRight
	 * @param buttomRigth
	 * @param buttomLeft
	 * @param color
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private PaintDrawable createDrawable(int radius, float topleft,
			float topRight, float buttomRigth, float buttomLeft, int color) {
		PaintDrawable drawable = new PaintDrawable(color);
		// Apply the button color
		if (radius == 0) {
			drawable.setCornerRadii(new float[] { topleft, topleft, topRight,
					topRight, buttomRigth, buttomRigth, buttomLeft, buttomLeft });
		} else {

			drawable.setCornerRadius(radius);
		}
		return drawable;
	}

	/**
	 * 设置是否显示阴影 默认显示
	 */
	public void setShadowEnabled(boolean isShadowEnabled) {
		this.isShadowEnabled = isShadowEnabled;
		refresh();
	}

	/**
	 * 设置按钮的颜色
	 */
	public void setButtonColor(int buttonColor) {
		mButtonColor = buttonColor;
		refresh();
	}

	/**
	 * 设置阴影颜色
	 */
	public void setShadowColor(int shadowColor) {
		mShadowColor = shadowColor;
		isShadowColorDefined = true;
		refresh();
	}

	/**
	 * 设置圆角弧度，默认是0
	 */
	public void setCornerRadius(int cornerRadius) {
		mCornerRadius = cornerRadius;
		refresh();
	}

	/**
	 * 不同弧度的圆角
	 * 
	 * @param topleft
	 * @param topRight
	 * @param buttomRigth
	 * @param buttomLeft
	 */
	public void setCornerRadius(float topleft, float topRight,
			float buttomRigth, float buttomLeft) {
		mCornerRadius = 0;
		this.topleft = topleft;
		this.topRight = topRight;
		this.buttomRigth = buttomRigth;
		this.buttomLeft = buttomLeft;
		refresh();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		refresh();
	}

	public boolean isShadowEnabled() {
		return isShadowEnabled;
	}

	public int getButtonColor() {
		return mButtonColor;
	}

	@Override
	public int getShadowColor() {
		return mShadowColor;
	}

	public int getCornerRadius() {
		return mCornerRadius;
	}
}
