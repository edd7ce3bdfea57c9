/*
 * Wraps the views of an included title bar. The constructors look up each part by id once, in the
 * Activity's window or in a given root view. The setToolBar overloads then fill in the title, the
 * back button or left text, and the right text or icon, with the longer overloads delegating to
 * the shorter ones and to setRight or setRight1. setStyle recolours the bar, and the getters
 * expose the views for further changes. Nothing is reset, so parts shown by an earlier call stay
 * shown.
 */
package com.fenrevan.finaassistant.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.R;

/**
 * 标题栏（layout/include_toolbar）：返回键、左侧文字、标题（可带说明图标）、右侧图标与文字、底部分隔线
 */
public class ToolBarUtil {
	/** 红包页面：红色标题栏 */
	private static final int STYLE_RED = 3;
	/** 红包详情：红色标题栏，无分隔线 */
	private static final int STYLE_RED_DETAIL = 4;
	/** 钱包页面：钱包红色标题栏 */
	private static final int STYLE_WALLET = 5;

	/**
	 * This field is public and is also returned by getBack.
	 */
	public ImageView back;
	private View toolbar;
	private TextView title;
	private TextView left;
	private LinearLayout llTitle;
	private ImageView follow;
	private ImageView right1;
	private TextView right;
	private View line;

	/**
	 * 在 Activity 的布局中查找标题栏
	 */
	public ToolBarUtil(Activity activity) {
		// The decor view covers the whole window, so this finds the bar only after the Activity's
		// content layout has been set.
		this(activity, activity.getWindow().getDecorView());
	}

	/**
	 * 在 root（如 Fragment 的布局）中查找标题栏
	 */
	public ToolBarUtil(Activity activity, View root) {
		// findViewById returns null for any id the root lacks, and a later call that uses that
		// view then throws NullPointerException.
		toolbar = root.findViewById(R.id.toolbar);
		back = (ImageView) root.findViewById(R.id.toolbar_iv_back);
		left = (TextView) root.findViewById(R.id.toolbar_tv_left);
		llTitle = (LinearLayout) root.findViewById(R.id.toolbar_ll_title);
		title = (TextView) root.findViewById(R.id.toolbar_tv_title);
		follow = (ImageView) root.findViewById(R.id.toolbar_iv_follow);
		right1 = (ImageView) root.findViewById(R.id.toolbar_iv_right1);
		right = (TextView) root.findViewById(R.id.toolbar_tv_right);
		line = root.findViewById(R.id.toolbar_v_line);
	}

	/**
	 * 标题与返回键
	 */
	public void setToolBar(String titleText, OnClickListener backListener) {
		title.setText(titleText);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(backListener);
	}

	/**
	 * 标题与指定图标的返回键
	 */
	public void setToolBar(String titleText, int backRes, OnClickListener backListener) {
		// Delegates so the back button is shown and wired first; only its icon changes here.
		setToolBar(titleText, backListener);
		back.setImageResource(backRes);
	}

	/**
	 * 标题、左侧文字（代替返回键）
	 */
	public void setToolBar(String titleText, String leftText, OnClickListener leftListener) {
		title.setText(titleText);
		// GONE frees the back button's space for the left text.
		back.setVisibility(View.GONE);
		left.setText(leftText);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(leftListener);
	}

	/**
	 * 标题、返回键、右侧文字
	 */
	public void setToolBar(String titleText, OnClickListener backListener, String rightText,
			OnClickListener rightListener) {
		setToolBar(titleText, backListener);
		setRight(rightText, rightListener);
	}

	/**
	 * 标题、返回键、右侧图标
	 */
	public void setToolBar(String titleText, OnClickListener backListener, int rightRes,
			OnClickListener rightListener) {
		setToolBar(titleText, backListener);
		setRight1(rightRes, rightListener);
	}

	/**
	 * 标题、指定图标的返回键、右侧文字
	 */
	public void setToolBar(String titleText, int backRes, OnClickListener backListener, String rightText,
			OnClickListener rightListener) {
		setToolBar(titleText, backRes, backListener);
		setRight(rightText, rightListener);
	}

	/**
	 * 标题、指定图标的返回键、右侧图标
	 */
	public void setToolBar(String titleText, int backRes, OnClickListener backListener, int rightRes,
			OnClickListener rightListener) {
		setToolBar(titleText, backRes, backListener);
		setRight1(rightRes, rightListener);
	}

	/**
	 * 标题与右侧文字，没有返回键（结果页）
	 */
	public void setToolBarR(String titleText, String rightText, OnClickListener rightListener) {
		title.setText(titleText);
		// INVISIBLE, unlike GONE, keeps the space the back button takes in the layout.
		back.setVisibility(View.INVISIBLE);
		setRight(rightText, rightListener);
	}

	/**
	 * 标题后的说明图标；点击标题区域（标题与图标）时回调 listener，点击的 View 为 toolbar_ll_title
	 */
	public void setFollow(int iconRes, OnClickListener listener) {
		follow.setImageResource(iconRes);
		follow.setVisibility(View.VISIBLE);
		// The listener is set on the title container, not on the icon, so tapping either the title
		// or the icon triggers it.
		llTitle.setOnClickListener(listener);
	}

	/**
	 * 标题栏配色：3 红包（深红），4 红包详情（深红，无分隔线），5 钱包（钱包页按钮的红色）
	 */
	public void setStyle(int style) {
		switch (style) {
		case STYLE_RED:
			// Styles 3 and 4 set the same colour; style 4 also hides the bottom line.
			toolbar.setBackgroundColor(Color.parseColor("#D84E43"));
			break;
		case STYLE_RED_DETAIL:
			toolbar.setBackgroundColor(Color.parseColor("#D84E43"));
			line.setVisibility(View.GONE);
			break;
		case STYLE_WALLET:
			toolbar.setBackgroundColor(Color.parseColor("#E95354"));
			break;
		// Any other value leaves the bar as it is, including a colour set by an earlier call.
		default:
			break;
		}
	}

	private void setRight(String rightText, OnClickListener rightListener) {
		// Each setter makes its view visible. The right text and right icon are independent, so
		// both show if both are set.
		right.setText(rightText);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(rightListener);
	}

	private void setRight1(int rightRes, OnClickListener rightListener) {
		right1.setImageResource(rightRes);
		right1.setVisibility(View.VISIBLE);
		right1.setOnClickListener(rightListener);
	}

	public ImageView getBack() {
		return back;
	}

	public TextView getTitle() {
		return title;
	}

	public TextView getLeft() {
		return left;
	}

	public TextView getRight() {
		return right;
	}

	public ImageView getRight1() {
		return right1;
	}

	public View getLine() {
		return line;
	}
}
