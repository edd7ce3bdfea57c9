/*
 * A FrameLayout that inflates one layout holding a loading view, an empty view with a message and
 * a reload button, and switches among them through the show methods. It starts in the loading
 * state. showContent hides the whole layout so the content beneath can be seen and touched. A
 * click on the reload button is passed to the registered ReloadListener.
 */
package com.fenrevan.finaassistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.R;

/**
 * 
 * 
 * Activity/Fragment标准化过渡效果Layout 根据实际情况显示不同的状态View LoadingView
 * EmptyView ContentView
 * 
 */
public class TransitionLayout extends FrameLayout {
	private Context context;

	private View loading, empty, view;
	private TextView emptyText;// 无数据描述
	private TextView emptyReload;// 加载错误界面重新加载按钮

	private ReloadListener reloadListener;// 监听者

	public TransitionLayout(Context context) {
		super(context);
		init(context);
	}

	public TransitionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TransitionLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// Attaches the inflated views directly to this layout, so the findViewById calls below
		// search its children.
		LayoutInflater.from(context).inflate(R.layout.layout_transition, this,
				true);
		view = findViewById(R.id.transitionlayout_view);
		this.empty = findViewById(R.id.rl_empty);
		this.loading = findViewById(R.id.loading);
		this.emptyText = (TextView) findViewById(R.id.tv_empty_text);
		this.emptyReload = (TextView) findViewById(R.id.tv_empty_refresh);
		// Initial state is loading, with the empty view and the reload button hidden.
		loading.setVisibility(VISIBLE);
		empty.setVisibility(GONE);
		emptyReload.setVisibility(GONE);
		emptyReload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a reload click does nothing.
				if (null != reloadListener) {
					reloadListener.reload();
				}
			}
		});
	}

	/**
	 * 显示请求数据加载状态
	 */
	public void showLoading() {
		this.setVisibility(VISIBLE);
		loading.setVisibility(View.VISIBLE);
		empty.setVisibility(View.GONE);
	}

	/**
	 * 显示无内容状态，没有更多内容，不显示【重新加载】按钮
	 */
	public void showEmpty() {
		this.setVisibility(VISIBLE);
		loading.setVisibility(View.GONE);
		empty.setVisibility(View.VISIBLE);
		// The message keeps whatever text was last set, because this overload does not touch
		// emptyText.
		emptyReload.setVisibility(GONE);
	}

	/**
	 * 显示无内容状态，没有更多内容，不显示【重新加载】按钮
	 * 
	 * @param emptyReason
	 *            缺省原因
	 */
	public void showEmpty(CharSequence emptyReason) {
		this.setVisibility(VISIBLE);
		emptyText.setText(emptyReason);
		loading.setVisibility(View.GONE);
		empty.setVisibility(View.VISIBLE);
		emptyReload.setVisibility(GONE);
	}

	/**
	 * 显示正常内容状态，隐藏TransitionLayout,将TransitionLayout View的事件向下传播
	 */
	public void showContent() {
		// The empty view's visibility is left unchanged while the whole layout is gone. The next
		// showLoading hides it again.
		this.setVisibility(GONE);
		loading.setVisibility(View.GONE);
		emptyReload.setVisibility(GONE);
	}
	
	/**
	 * 显示重新加载
	 */
	public void showReload() {
		this.setVisibility(VISIBLE);
		empty.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
		emptyReload.setVisibility(VISIBLE);
		// This fixed message replaces any text set earlier through setEmptyText or another show
		// method.
		emptyText.setText("数据请求失败，当前网络状态不给力，请重新刷新！");
	}

	/**
	 * 显示重新加载
	 * 
	 * @param emptyReason
	 *            原因
	 */
	public void showReload(CharSequence emptyReason) {
		this.setVisibility(VISIBLE);
		empty.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
		emptyText.setText(emptyReason);
		emptyReload.setVisibility(VISIBLE);
	}

	/**
	 * 显示重新加载
	 * 
	 * @param emptyReason
	 *            原因
	 * @param reloadText
	 *            重新加载按钮文本
	 */
	public void showReload(CharSequence emptyReason, CharSequence reloadText) {
		this.setVisibility(VISIBLE);
		empty.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
		emptyText.setText(emptyReason);
		emptyReload.setVisibility(VISIBLE);
		emptyReload.setText(reloadText);
	}

	public TextView getEmptyReload() {
		return emptyReload;
	}

	public void setEmptyText(CharSequence emptyReason) {
		emptyText.setText(emptyReason);
	}

	public View getLoading() {
		return loading;
	}

	public void setReloadListener(ReloadListener reloadListener) {
		this.reloadListener = reloadListener;
		// Registering a listener shows the button at once, whatever the current state. A later
		// showEmpty or showContent hides it again.
		emptyReload.setVisibility(View.VISIBLE);
	}

	/**
	 * 判断当前是否显示LoadingView
	 */
	public boolean isLoading() {
		// Only the loading child's visibility is checked, not this layout's. After showContent,
		// showEmpty or any showReload, the result is false.
		return loading.getVisibility() == View.VISIBLE ? true : false;
	}

	public interface ReloadListener {
		void reload();
	}
}
