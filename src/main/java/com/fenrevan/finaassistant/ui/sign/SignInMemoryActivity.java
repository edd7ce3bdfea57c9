/*
 * Shows a paged list of the customer's sign-in records, either the whole history or the records of
 * one day passed in the launching intent. onCreate binds the views, moves the top bar and loading
 * view below the status bar, adds a hidden footer under the list, fills the adapter-backed list
 * and wires the clicks. getSignInList fetches a page, and the callback appends its rows, then
 * either advances currentPage or stops further loading. Dragging up past the last row reveals the
 * footer by shrinking its negative bottom padding, and releasing once it is fully shown requests
 * the next page. currentState and isLoadingMore decide whether that gesture is handled.
 */
package com.fenrevan.finaassistant.ui.sign;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivityStatus;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.sign.adapter.SignInAdapter;
import com.fenrevan.finaassistant.ui.sign.bean.SignInInfo;
import com.fenrevan.finaassistant.ui.sign.bean.SignInList;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;

import okhttp3.Response;

public class SignInMemoryActivity extends BaseActivityStatus implements View.OnClickListener {

	// 顶部View
	private ImageView mTopBack;
	private TextView mTopTitle;
	private TextView mSignInHistory;
	private TextView mTvSignIn;
	private ListView mLvSignIn;
	private RelativeLayout mRlSignIn;
	private RelativeLayout mRlRefresh;
	private TextView mTvTime;
	private TextView mTvSignInCountHint;
	private TextView mTvSignInCount;
	private ProgressBar mPullUpRefreshProgressbar;
	private TextView mPullUpRefreshText;
	private View mLayoutPromptEmpty2;
	private TextView mRefresh;
	private View mLoading;
	private View mLine;
	// 初始布局完成之后的控件
	private int mRefreshSignInHeight;
	private View mRefreshSignIn;

	// 网络请求回传常量
	private static final String GET_LIST = "SignInMemoryActivity.GET_LIST";

	// 签到列表当前页
	private int currentPage = 1;
	// 日签到记录网络请求时间
	private String mTime;

	// 上拉加载的三种状态
	private final int DOWN_PULL_REFRESH = 0;
	private final int RELEASE_REFRESH = 1;
	private final int REFRESHING = 2;
	/**
	 * Sets the footer text and decides whether touches are consumed. It starts at 0, which is
	 * DOWN_PULL_REFRESH.
	 */
	private int currentState;
	/**
	 * Cleared once the server reports the last page or sends no paging info. After that the list
	 * no longer reacts to the pull gesture.
	 */
	private boolean isLoadingMore = true;

	/**
	 * Backing list shared with the adapter. Responses append to it and isLoadFinish notifies the
	 * adapter.
	 */
	private ArrayList<SignInList> signInDatas;
	private SignInAdapter signInAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_sign_in_memory);
		// initView must run first, because initState, initFooterView and initData all use the
		// views it binds.
		initView();
		initState();
		initFooterView();
		initData();
		initListener();
	}

	private void initState() {
		// 顶部栏高度48dp，topMargin=statusBarHeight；加载View位于其下方
		RelativeLayout mTop = (RelativeLayout) findViewById(R.id.top_bar_rv);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(this, 48));
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The bar sits statusBarHeight down, and the loading view starts 48dp below that, so it
		// covers only the content area.
		layoutParams.topMargin = statusBarHeight;
		layoutParams2.topMargin = statusBarHeight
				+ DensityUtil.dip2px(this, 48);
		mTop.setLayoutParams(layoutParams);
		mLoading.setLayoutParams(layoutParams2);
	}

	private void initView() {
		// 顶部View
		mTopBack = (ImageView) findViewById(R.id.top_back);
		mTopTitle = (TextView) findViewById(R.id.top_title);
		mSignInHistory = (TextView) findViewById(R.id.tv_top_right);
		// 中部View
		mTvSignIn = (TextView) findViewById(R.id.tv_sign_in);
		mLvSignIn = (ListView) findViewById(R.id.lv_sign_in);
		mRlSignIn = (RelativeLayout) findViewById(R.id.rl_sign_in);
		mRlRefresh = (RelativeLayout) findViewById(R.id.rl_refresh);
		mTvTime = (TextView) findViewById(R.id.tv_time);
		mTvSignInCountHint = (TextView) findViewById(R.id.tv_sign_in_count_hint);
		mTvSignInCount = (TextView) findViewById(R.id.tv_sign_in_count);
		// 加载错误View
		mLayoutPromptEmpty2 = findViewById(R.id.layout_prompt_empty2);
		mRefresh = (TextView) findViewById(R.id.tv_prompt_empty_refresh);
		// 加载View
		mLoading = findViewById(R.id.view_loading);
		mLine = findViewById(R.id.iv_line);

	}

	private void initData() {
		// Only "签到记录" selects the full history. Any other value, including null, takes the
		// single-day branch, which then needs a SignInDate extra.
		String showType = getIntent().getStringExtra("ShowType");
		// 设置加粗显示
		TextPaint tp = mTvSignInCount.getPaint();
		tp.setFakeBoldText(true);
		// 初始化数据
		signInDatas = new ArrayList<SignInList>();
		signInAdapter = new SignInAdapter(this, signInDatas, true);
		mLvSignIn.setAdapter(signInAdapter);
		if ("签到记录".equals(showType)) {
			mTopTitle.setText("签到记录");
			mSignInHistory.setText("查询");
			mSignInHistory.setVisibility(View.VISIBLE);
			// An empty suffix means no date filter.
			getSignInList("");
		} else {
			// 其他，UI逻辑
			mTvTime.setVisibility(View.VISIBLE);
			mTopTitle.setText("查询结果");
			mTvSignInCountHint.setText("当日签到次数");
			mSignInHistory.setVisibility(View.GONE);
			// 请求网络
			String signInDate = getIntent().getStringExtra("SignInDate");
			// SignInDate must contain at least three '-'-separated parts with a numeric third
			// part, or this line throws. EndDate is the next calendar day.
			String[] date = signInDate.split("-");
			mTvTime.setText(date[0] + "年" + date[1] + "月" + date[2] + "日");
			Calendar end = Calendar.getInstance();
			// The month is reduced by one because Calendar months are zero-based. A month's last
			// day plus one rolls over to the first day of the next month because Calendar is
			// lenient by default.
			end.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]) + 1);
			// The range is kept in mTime so pullUpLoad can reuse it for later pages.
			mTime = "&StartDate=" + signInDate + "&EndDate=" + new SimpleDateFormat("yyyy-MM-dd").format(end.getTime());
			getSignInList(mTime);
		}
	}

	private void initListener() {
		mTopBack.setOnClickListener(this);
		mSignInHistory.setOnClickListener(this);
		mRefresh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_prompt_empty_refresh:
			// Going back to the first page means a failed retry shows the error view again.
			currentPage = 1;
			mLoading.setVisibility(View.VISIBLE);
			pullUpLoad();
			break;
		case R.id.top_back:
			finish();
			break;
		case R.id.tv_top_right:
			// While the error view is showing, the search screen is withheld and a toast is shown
			// instead.
			if (mLayoutPromptEmpty2.getVisibility() == View.VISIBLE) {
				PromptManager.showToast(this, R.string.fail_message);
			} else {
				Intent intent = new Intent(this,
						SearchSignInMemoryActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	private void initFooterView() {
		// 找一个父容器
		mRefreshSignIn = View.inflate(this, R.layout.refresh_footer, null);
		mPullUpRefreshText = (TextView) mRefreshSignIn
				.findViewById(R.id.load_more);
		mPullUpRefreshProgressbar = (ProgressBar) mRefreshSignIn
				.findViewById(R.id.load_progressbar);
		// An unspecified measure gives the footer's height before layout. Padding of minus that
		// height pushes the footer out of view.
		mRefreshSignIn.measure(0, 0);
		mRefreshSignInHeight = mRefreshSignIn.getMeasuredHeight();
		mRefreshSignIn.setPadding(0, 0, 0, -mRefreshSignInHeight);
		mRlRefresh.addView(mRefreshSignIn);

		mLvSignIn.setOnTouchListener(new View.OnTouchListener() {

			private int downY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// While a page is loading, every touch is consumed, so the list neither scrolls
				// nor starts another pull.
				if (currentState == REFRESHING) {
					// 刷新中，消费触摸事件
					return true;
				} else {
					// The gesture is handled only at the end of the list while more pages remain.
					// Otherwise the ListView scrolls normally.
					if (isLastItemVisible() && isLoadingMore) {
						switch (event.getAction()) {

						case MotionEvent.ACTION_DOWN:
							downY = (int) event.getY();
							// 按下时也执行一次移动处理
						case MotionEvent.ACTION_MOVE:
							int moveY = (int) event.getY();
							// Half the upward drag is added to the hidden padding. For example,
							// with height 60 and an 80px drag up, the padding is -60+40=-20, so
							// the footer is partly shown.
							int paddingBottom = (downY - moveY) / 2;
							paddingBottom = -mRefreshSignInHeight + paddingBottom;
							// The state comes from the padding before this move is applied.
							// RELEASE_REFRESH is reached only after an earlier move left the
							// padding at zero or above.
							if (mRefreshSignIn.getPaddingBottom() < 0) {
								currentState = DOWN_PULL_REFRESH;
							} else {
								currentState = RELEASE_REFRESH;
							}
							refreshHeaderView();
							int paddingBottomBefore = (downY - moveY) / 2;
							// A downward drag while the footer is fully hidden returns false, so
							// the list handles it as a normal scroll.
							if (paddingBottomBefore < 0
									&& mRefreshSignIn.getPaddingBottom() == -mRefreshSignInHeight) {
								return false;
							} else {
								if (mRefreshSignIn.getPaddingBottom() < 0) {
									mRefreshSignIn.setPadding(0, 0, 0,
											paddingBottom);
								}
								// Keeps the list at its end while the footer grows.
								mLvSignIn.setSelection(mLvSignIn.getBottom());
							}

							break;

						case MotionEvent.ACTION_UP:

							// Releasing after the footer is fully shown opens it and loads the
							// next page. Any other release hides it again.
							if (currentState == RELEASE_REFRESH) {
								mRefreshSignIn.setPadding(0, 0, 0, 0);
								currentState = REFRESHING;
								pullUpLoad();
							} else {
								mRefreshSignIn.setPadding(0, 0, 0,
										-mRefreshSignInHeight);
								currentState = DOWN_PULL_REFRESH;
							}
							refreshHeaderView();
							break;
						}
						return true;
					} else {
						return false;
					}
				}
			}

		});
	}

	protected void pullUpLoad() {
		if ("签到记录".equals(mTopTitle.getText())) {
			getSignInList("");
		} else {
			getSignInList(mTime);
		}
	}

	private boolean isLastItemVisible() {
		final ListAdapter adapter = mLvSignIn.getAdapter();

		// A missing or empty adapter counts as being at the end, so the footer can still be
		// pulled.
		if (null == adapter || adapter.isEmpty()) {
			return true;
		}

		final int lastItemPosition = adapter.getCount() - 1;
		final int lastVisiblePosition = mLvSignIn.getLastVisiblePosition();

		// Accepts the last or second-to-last row. Then it requires that row's bottom edge to lie
		// within the list's bottom.
		if (lastVisiblePosition >= lastItemPosition - 1) {
			final int childIndex = lastVisiblePosition
					- mLvSignIn.getFirstVisiblePosition();
			final int childCount = mLvSignIn.getChildCount();
			// Clamps the index so getChildAt stays within the attached children.
			final int index = Math.min(childIndex, childCount - 1);
			final View lastVisibleChild = mLvSignIn.getChildAt(index);
			if (lastVisibleChild != null) {
				return lastVisibleChild.getBottom() <= mLvSignIn.getBottom();
			}
		}

		return false;
	}

	/**
	 * Updates the footer label and spinner to match currentState. It must be called after every
	 * state change.
	 */
	private void refreshHeaderView() {
		switch (currentState) {

		case DOWN_PULL_REFRESH:
			mPullUpRefreshText.setText("上拉显示更多");
			mPullUpRefreshProgressbar.setVisibility(View.GONE);
			break;
		case RELEASE_REFRESH:
			mPullUpRefreshText.setText("放开刷新");
			mPullUpRefreshProgressbar.setVisibility(View.GONE);
			break;
		case REFRESHING:
			mPullUpRefreshText.setText("正在刷新...");
			mPullUpRefreshProgressbar.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Runs after both success and failure. It hides the footer, returns to the idle state so
	 * touches work again, and redraws the list with any appended rows.
	 */
	protected void isLoadFinish() {
		if (mLvSignIn.getAdapter() != null) {
			mRefreshSignIn.setPadding(0, 0, 0, -mRefreshSignInHeight);
			currentState = DOWN_PULL_REFRESH;
			refreshHeaderView();
			if (mLvSignIn.getAdapter() instanceof BaseAdapter) {
				((BaseAdapter) mLvSignIn.getAdapter()).notifyDataSetChanged();
			}
		}
	}

	/**
	 * 描述：签到列表网络请求
	 * 
	 * @param signInDate
	 *            附加的日期查询参数
	 */
	private void getSignInList(String signInDate) {
		// Page size is fixed at 12. signInDate is appended as raw query text, so it must be empty
		// or start with '&'.
		okHttp.get(ConstantValues.uri.GetCustomerSignIn
				+ "?Paging.PageSize=12&Paging.CurrentPage=" + currentPage
				+ signInDate, GET_LIST, okCallback);
	}

	private OkStringCallBack okCallback = new OkStringCallBack(this) {

		@Override
		public void onResponse(Object tag, Response response, String t) {
			goneError();

			SignInInfo signInInfo = GsonUtils.jsonToBean(t, SignInInfo.class);
			// Rows are appended, never replaced, so each page extends the list.
			signInDatas.addAll(signInInfo.Data);
			isLoadFinish();
			// Missing paging info, or CurrentPage equal to PageCount, ends loading. Otherwise the
			// next request asks for the following page; for example, page 2 of 3 sets currentPage
			// to 3.
			if (signInInfo.Paging == null
					|| signInInfo.Paging.CurrentPage == signInInfo.Paging.PageCount) {
				isLoadingMore = false;
			} else {
				currentPage++;
			}
			// With no paging info or a zero total, the hint text changes and the count is left as
			// it was.
			if (signInInfo.Paging == null || signInInfo.Paging.TotalCount == 0) {
				mTvSignInCountHint.setText("暂无签到记录");
			} else {
				mTvSignInCount.setText("" + signInInfo.Paging.TotalCount);
			}
			mLoading.setVisibility(View.GONE);

		}

		@Override
		public void onFailure(Object tag, IOException e) {
			// The error view replaces the content only when the first page fails. A failed later
			// page just resets the footer and leaves the loaded rows and currentPage unchanged, so
			// the next pull asks for the same page.
			if (currentPage == 1) {
				mLoading.setVisibility(View.GONE);
				showError();
			}
			isLoadFinish();
		}
	};

	private void showError() {
		mLayoutPromptEmpty2.setVisibility(View.VISIBLE);
		mLine.setVisibility(View.GONE);
		mRlSignIn.setVisibility(View.GONE);
		mTvTime.setVisibility(View.GONE);
	}

	private void goneError() {
		mLayoutPromptEmpty2.setVisibility(View.GONE);
		mLine.setVisibility(View.VISIBLE);
		mRlSignIn.setVisibility(View.VISIBLE);
		// The date line is restored only in the single-day view.
		if (!"签到记录".equals(mTopTitle.getText())) {
			mTvTime.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any list request still pending under GET_LIST before the activity is torn down.
		okHttp.cancelTag(GET_LIST);
		super.onDestroy();
	}

}
