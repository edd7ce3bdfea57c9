/*
 * One tab of loan applications, filtered by a status range chosen from the "position" argument and
 * loaded sixteen per page. onCreateView builds the views once, maps position to a filter and an
 * empty-state text, and loads page 1 under the DOWN tag if the user is logged in. The shared
 * callback replaces the list for DOWN and appends for UP, then switches between the list and an
 * empty layout. Scrolling to the bottom asks for the next page, and isFinish stops duplicate
 * requests. The static ApplyPageFragment.isShowFirstApplyTag controls a first-apply tip, and a
 * local "ApplyFragment_No_Data" broadcast hides it in every tab at once.
 */
package com.ui.visual.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.LandingPageUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.activity.ApplyDetailActivity;
import com.ui.visual.apply.bean.Apply;
import com.ui.visual.main.adapter.ApplyAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 申请分组列表
 */
public class ApplyFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		AbsListView.OnScrollListener, TransitionLayout.ReloadListener {
	private ListView listView;
	public List<Apply.ApplyInfo> lists = new ArrayList<Apply.ApplyInfo>();
	private ApplyAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	private View rooView;
	private TransitionLayout transitionLayout;
	private View footer;
	private TextView footer_tv;
	private ProgressBar footer_pb;
	/**
	 * Number of the last page loaded: reset to 1 by each DOWN response and increased by one on
	 * each other response; onScroll asks for curIndex + 1.
	 */
	private int curIndex = 1;
	/**
	 * False only while an UP request is in flight, so one scroll to the bottom cannot start
	 * several page loads.
	 */
	private boolean isFinish = true;
	/**
	 * Copied from the server's paging data on each response; nothing is paged in until the first
	 * response sets it to true.
	 */
	private boolean isNextPage = false;
	/**
	 * Query prefix starting with "?", which is why getData joins the paging parameters with "&".
	 */
	private String ApproveStatus = "";
	private String curStateText = "";
	/**
	 * Request tags that tell a refresh (DOWN) from a next-page load (UP) in onResponse; onDestroy
	 * cancels requests under all three tags.
	 */
	private final static String DOWN = "ApplyFragment.Down";
	private final static String UP = "ApplyFragment.Up";
	private static final String HAVEH5CREDITCARD = "CreateApplyCoreLogic.CREDITCARDHAVEH5";
	private int position = -1;// 0全部，1编辑中，2审核中，3申请成功，4申请失败
	private SwipeRefreshLayout emptyLayout;
	private ImageView mFirstApplyTag;
	// 申请更新及无数据广播
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.fenrevan.finaassistant.apply.update".equals(action)) {
				onRefresh();

			} else if ("ApplyFragment_No_Data".equals(action)) {
				hiddenFirstApplyTag();
				
			}
		}

	};
	/**
	 * A single callback serves both tags, so the tag passed to okHttp.get alone decides whether
	 * the list is replaced or extended.
	 */
	private OkCallBack<Apply> callBack = new OkCallBack<Apply>(this,
			Apply.class) {

		@Override
		public void onResponse(Object tag, Response response, Apply t) {
			// DOWN clears the list before adding, so a pull-to-refresh never shows duplicates; an
			// UP response moves curIndex forward, for example from 1 to 2.
			if (tag.equals(DOWN)) {
				lists.clear();
				curIndex = 1;
			} else {
				curIndex++;
			}

			// Null or empty Data leaves the list as it was, so an empty UP page keeps the rows
			// already shown.
			if (t.Data != null && t.Data.size() > 0) {
				lists.addAll(t.Data);
				adapter.notifyDataSetChanged();
			}
			// The footer shows a spinner while more pages remain and a finished label on the last
			// page.
			isNextPage = t.Paging.isNextPage();
			if (isNextPage) {
				footer_pb.setVisibility(View.VISIBLE);
				footer_tv.setText("加载中...");
			} else {
				footer_pb.setVisibility(View.GONE);
				footer_tv.setText("已加载全部");
			}

			// In the empty state the reload button is labelled "我要借款", so reload() starts the
			// parent's apply flow instead of fetching again.
			if (lists == null || lists.size() == 0) {
				// 判断是否显示
				if (ApplyPageFragment.isShowFirstApplyTag) {
					mFirstApplyTag.setVisibility(View.VISIBLE);
				} else {
					mFirstApplyTag.setVisibility(View.GONE);
				}
				transitionLayout.getEmptyReload().setText("我要借款");
				transitionLayout.showReload(curStateText);
				// 没有数据不显示刷新控件
				refreshLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				// 不影响后面状态
				ApplyPageFragment.isShowFirstApplyTag = false;
				transitionLayout.showContent();
				// 恢复可刷新
				refreshLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
			}
			// Reached on every successful response, so the next page load is allowed and both
			// refresh spinners stop, whichever layout started the refresh.
			isFinish = true;
			refreshLayout.setRefreshing(false);
			emptyLayout.setRefreshing(false);

			// 全部页签且不再显示首次申请提示时发送广播
			if (0 == position && !ApplyPageFragment.isShowFirstApplyTag) {
				// Each tab that receives this calls hiddenFirstApplyTag, so once the flag is
				// cleared the tip disappears in every tab.
				Intent intent = new Intent("ApplyFragment_No_Data");
				LocalBroadcastManager.getInstance(ApplyFragment.this.getActivity()).sendBroadcast(intent);
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			// Views are null-checked because they exist only after onCreateView has run; the label
			// "重新刷新" makes reload() fetch page 1 again.
			if (transitionLayout != null) {
				transitionLayout.showReload();
				transitionLayout.getEmptyReload().setText("重新刷新");
			}
			if (refreshLayout != null) {
				refreshLayout.setVisibility(View.GONE);
				refreshLayout.setRefreshing(false);
			}
			if (emptyLayout != null) {
				emptyLayout.setVisibility(View.VISIBLE);
				emptyLayout.setRefreshing(false);
			}
			if (mFirstApplyTag != null) {
				mFirstApplyTag.setVisibility(View.GONE);
			}

			// 全部页签且不再显示首次申请提示时发送广播
			if (0 == position && !ApplyPageFragment.isShowFirstApplyTag) {
				Intent intent = new Intent("ApplyFragment_No_Data");
				LocalBroadcastManager.getInstance(ApplyFragment.this.getActivity()).sendBroadcast(intent);
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter("com.fenrevan.finaassistant.apply.update");
		filter.addAction("ApplyFragment_No_Data");
		LocalBroadcastManager.getInstance(ApplyFragment.this.getActivity()).registerReceiver(updateReceiver, filter);
	}
	
	/**
	 * Only hides the tip, and only after the shared flag has been cleared; it never shows it
	 * again.
	 */
	public void hiddenFirstApplyTag() {
		if (ApplyPageFragment.isShowFirstApplyTag == false && mFirstApplyTag != null) {
			mFirstApplyTag.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// fragment可见时隐藏首次申请提示
		if (isVisibleToUser && isVisible()) {
			hiddenFirstApplyTag();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onResume() {
		// Syncs the tip with the shared flag on each resume, because another tab may have changed
		// the flag meanwhile.
		if (ApplyPageFragment.isShowFirstApplyTag && mFirstApplyTag != null) {
			mFirstApplyTag.setVisibility(View.VISIBLE);
		} else {
			mFirstApplyTag.setVisibility(View.GONE);
		}
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Cancels pending requests under all three tags so their callbacks are not tied to this
		// destroyed fragment.
		okHttp.cancelTag(DOWN);
		okHttp.cancelTag(UP);
		okHttp.cancelTag(HAVEH5CREDITCARD);
		if (getActivity() != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rooView == null) {
			rooView = inflater.inflate(R.layout.fg_apply, container, false);
			initView();
			initData();
			if (Preferences.getBoolean(getActivity(), "UserInfo", "LOGINSTATUS",
					false)) {
				getData(curIndex, DOWN);
			}
		}
		ViewGroup viewGroup = (ViewGroup) rooView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rooView);
        }
		return rooView;
	}

	private void initData() {
		// Requires the "position" argument set by ApplyPageFragment; an unknown position leaves
		// the filter and the empty-state text empty.
		position = getArguments().getInt("position");
		switch (position) {
		case 0:
			curStateText = "亲，您当前还没有借款申请";
			ApproveStatus = "?StatusRange=";
			break;
		case 1:
			curStateText = "亲，您当前还没有编辑中的借款申请";
			ApproveStatus = "?StatusRange=0";
			break;
		case 2:
			curStateText = "亲，您当前还没有审核中的借款申请";
			ApproveStatus = "?StatusRange=1,-2,11,-21,2,-3,22,-32,23,3,4,5,6";
			break;
		case 3:
			curStateText = "亲，您当前还没有申请成功的借款申请";
			ApproveStatus = "?StatusRange=7";
			break;
		case 4:
			curStateText = "亲，您当前还没有申请失败的借款申请";
			ApproveStatus = "?StatusRange=-1,-5,-6,-70";
			break;
		default:
			break;
		}
	}

	/**
	 * For example, position 1 and page 2 give CREDIT_APPLY_LIST +
	 * "?StatusRange=0&Paging.PageSize=16&Paging.CurrentPage=2".
	 */
	private void getData(int page, String tag) {
		String uri = ConstantValues.uri.CREDIT_APPLY_LIST + ApproveStatus
				+ "&Paging.PageSize=16&Paging.CurrentPage=" + page;
		okHttp.get(uri, tag, callBack);
	}

	/**
	 * Builds the views and wires the listeners; it must run before any response arrives, because
	 * the callback uses these views.
	 */
	private void initView() {
		refreshLayout = (SwipeRefreshLayout) rooView
				.findViewById(R.id.apply_refresh);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_blue_dark,
				android.R.color.holo_blue_bright);
		listView = (ListView) rooView.findViewById(R.id.apply_list);
		transitionLayout = (TransitionLayout) rooView
				.findViewById(R.id.transitionLayout);
		footer = LayoutInflater.from(getActivity()).inflate(
				R.layout.lv_footer, null);
		footer_pb = (ProgressBar) footer.findViewById(R.id.pb_footer);
		footer_tv = (TextView) footer.findViewById(R.id.tv_footer);
		// The adapter is given the same lists instance, so onResponse's changes appear after
		// notifyDataSetChanged.
		adapter = new ApplyAdapter(getActivity(), this, lists);
		listView.setOnScrollListener(this);
		transitionLayout.setReloadListener(this);

		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(footer);
		listView.setAdapter(adapter);
		TextView textView = new TextView(getActivity());
		textView.setHeight(0);
		listView.addHeaderView(textView);

		// A second refresh layout shown in the empty state, so pull-to-refresh still works while
		// the list is hidden; both call onRefresh.
		emptyLayout = (SwipeRefreshLayout) rooView
				.findViewById(R.id.apply_emptyView);
		emptyLayout.setOnRefreshListener(this);
		emptyLayout.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_blue_dark,
				android.R.color.holo_blue_bright);
		mFirstApplyTag = (ImageView) rooView.findViewById(R.id.apply_page_iv_tip);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The counts include the header and footer rows. With 16 rows plus both, the total is 18,
		// so a first visible item of 10 with 8 visible triggers page curIndex + 1.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (isNextPage && isFinish) {
				isFinish = false;
				getData(curIndex + 1, UP);
			}
		}

	}

	@Override
	public void onRefresh() {
		getData(1, DOWN);
	}

	@Override
	public void reload() {
		if ("重新刷新".equals(transitionLayout.getEmptyReload().getText())) {
			transitionLayout.showLoading();
			getData(1, DOWN);
		} else {
			((ApplyPageFragment) ApplyFragment.this.getParentFragment()).logic.start();
		}
	}

	// 是否有H5信用卡产品
	public void haveH5CreditCard(final Apply.ApplyInfo item) {
		// Asks the server for the product's third-party URL and opens it when the "Result" value
		// is non-empty. If the value is empty or the JSON fails to parse, url stays "" and the
		// finally block opens ApplyDetailActivity instead. A network failure only shows a toast.
		PromptManager.showProgressDialog(getActivity(), null, "加载中...");
		okHttp.getOkHttp().get(ConstantValues.uri.get3RdUrl(item.FundProductId),
				HAVEH5CREDITCARD, new OkStringCallBack(this) {

					@Override
					public void onResponse(Object tag, Response response,
										   String t) {
						PromptManager.closeProgressDialog();
						String url = "";
						try {
							JSONObject obj = new JSONObject(t);
							url = obj.getString("Result");
							if (StringUtil.isNotEmpty(url)) {
								LandingPageUtil.goToPage(getActivity(), url);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (StringUtil.isEmpty(url)) {
								Intent intent = new Intent(getActivity(), ApplyDetailActivity.class);
								intent.putExtra("CreditApplicationId", item.CreditApplicationId);
								getActivity().startActivity(intent);
							}
						}
					}

					@Override
					public void onFailure(Object tag, IOException e) {
						PromptManager.closeProgressDialog();
						PromptManager.showToast(getActivity(),R.string.prompt_fail);
					}

				});
	}
}
