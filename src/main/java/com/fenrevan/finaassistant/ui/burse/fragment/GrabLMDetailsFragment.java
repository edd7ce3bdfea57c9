/*
 * Shows the details of one red packet passed in as the serialized "receiverData" argument, and
 * pages its grab records from the server into a pull-to-refresh list. onCreateView builds the
 * callback first, then inflates the layout, fills the header texts from the argument, attaches
 * DetailAdapter over the shared datas list and requests page 1. Each reply appends to datas,
 * rewrites the title and either enables pull-up for a next page or disables it. A pull-up raises
 * curPage and sets isUp, and an empty or failed reply rolls curPage back. Pending requests are
 * cancelled by tag in onDestroy.
 */
package com.fenrevan.finaassistant.ui.burse.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.burse.adapter.DetailAdapter;
import com.fenrevan.finaassistant.ui.burse.bean.LMDetails;
import com.fenrevan.finaassistant.ui.burse.bean.Received;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class GrabLMDetailsFragment extends BaseFragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ScrollView> {
	/**
	 * Tag for every list request: the callback ignores replies with other tags, and onDestroy
	 * cancels by it.
	 */
	private static final String GET_DATA = "GrabLMDetailsFragment.Get.Data";
	private DetailAdapter adapter;
	private OkStringCallBack okStringCallBack;
	private View rootView;
	private PullToRefreshScrollView refreshView;
	private ListView mList;
	private TextView LMName;
	private TextView comment;
	private TextView LMMoney;
	private TextView LMPrompt;
	private TextView LMTitle;
	private TextView bottomTip;
	/**
	 * Backing list shared with the adapter; replies only append to it, so pages accumulate in
	 * order.
	 */
	private List<LMDetails.Data> datas = new ArrayList<LMDetails.Data>();
	private String moneyId;
	private ToolBarUtil barUtil;
	private Received.Data data;
	private int totalCount;
	/**
	 * curPage is the 1-based page number sent in the query; isUp marks a request started by
	 * pull-up so its increment can be undone.
	 */
	private int curPage = 1;
	private boolean isUp = false;// 上拉
	private boolean goBack;

	public GrabLMDetailsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run before initData, which issues the first request with this callback.
		initCallBack();
		rootView = inflater.inflate(R.layout.ac_burse_grab_details, container, false);
		initToolBar();
		initView();
		initData();
		initListener();
		return rootView;
	}

	@Override
	public void onDestroy() {
		okHttp.cancelTag(GET_DATA);
		super.onDestroy();
	}

	// 初始化回调方法
	private void initCallBack() {
		okStringCallBack = new OkStringCallBack(this) {

			@Override
			public void onResponse(Object tag, Response response, String t) {
				if (tag.equals(GET_DATA)) {
					LMDetails temp = GsonUtils.jsonToBean(t, LMDetails.class);
					// A null parse result and a null or empty Data list all fall to the no-data
					// branch.
					if (temp != null && temp.Data != null && temp.Data.size() > 0) {
						// 刷新
						datas.addAll(temp.Data);
						adapter.notifyDataSetChanged();
						// totalCount comes from ViewLuckyMoney.TotalCount; at 0 or below, only the
						// grabbed count is shown.
						if (totalCount >= 1) {
							// The grabbed count is the server's total of grab records, e.g. 25
							// records with 20 on this page give "30个红包，已抢25/30个".
							LMTitle.setText(totalCount + "个红包，" + "已抢" + temp.Paging.TotalCount + "/" + totalCount + "个");
						} else {
							LMTitle.setText("已抢" + temp.Paging.TotalCount + "个");
						}
						refreshView.onRefreshComplete();
						// The mode follows the server's paging flag, so pull-up is enabled only
						// while more pages exist.
						if (temp.Paging.isNextPage()) {
							refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
						} else {
							refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
						}
					} else {
						// 没有数据
						if (totalCount >= 1) {
							LMTitle.setText(totalCount + "个红包，" + "已抢0" + "/" + totalCount + "个");
						} else {
							LMTitle.setText("已抢0个");
						}
						// Example: pulling up from page 2 sends page 3; if page 3 is empty,
						// curPage returns to 2, so the next pull asks for page 3 again.
						if (isUp) {
							curPage -= 1;
						}
						refreshView.onRefreshComplete();
					}
				}
				// Reset after every reply so a later first-page style load is not treated as a
				// pull-up.
				isUp = false;
			}

			@Override
			public void onFailure(Object tag, IOException e) {
				if (tag.equals(GET_DATA)) {
					// The toast is shown only while Hidden is false; the page rollback and refresh
					// reset happen either way.
					if (!Hidden) {
						PromptManager.ToastMessage(getActivity(), R.string.prompt_fail);
					}
					if (isUp) {
						curPage -= 1;
					}
					refreshView.onRefreshComplete();
				}
				isUp = false;
			}
		};
	}

	// 初始化TOOLBAR
	private void initToolBar() {
		barUtil = new ToolBarUtil(getActivity(), rootView);
		barUtil.setToolBar("红包详情", this);
		barUtil.setStyle(4);
	}

	// 初始化VIEW
	private void initView() {
		refreshView = (PullToRefreshScrollView) rootView.findViewById(R.id.ic_burse_grab_refresh);
		// Starts disabled so no pull-up can fire before the first page has answered.
		refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		LMName = (TextView) rootView.findViewById(R.id.tv_burse_grab_name);
		comment = (TextView) rootView.findViewById(R.id.tv_burse_grab_congratulate);
		LMMoney = (TextView) rootView.findViewById(R.id.tv_burse_grab_detail_money);
		LMPrompt = (TextView) rootView.findViewById(R.id.tv_burse_grab_prompt);
		LMTitle = (TextView) rootView.findViewById(R.id.tv_burse_grab_detail_title);
		mList = (ListView) rootView.findViewById(R.id.lv_burse_grab_detail_lists);
		bottomTip=(TextView)rootView.findViewById(R.id.tv_bottom_tip);
		mList.setFocusable(false);
	}

	private void initData() {
		// Requires the "receiverData" argument; its ViewLuckyMoney is read without a null check.
		data = (Received.Data) getArguments().getSerializable("receiverData");
		// A Result means money was received; the shown sum is BonusAmount plus LuckyMoneyAmount,
		// with the trailing "元" character resized to 12.
		if (data.Result != null) {
			if (data.ViewLuckyMoney.ReceiverAmount != 1) {
				String m = CharUtil.formatMoney(data.Result.BonusAmount + data.Result.LuckyMoneyAmount) + "元";
				LMMoney.setText(CharUtil.setTextSize(getActivity(), m, 12, m.length() - 1, m.length()));
				LMPrompt.setText("金额已存入我的钱包");
			}
		} else {
			// Without a Result, the money and prompt views are hidden when the packet is expired,
			// or unexpired with Status 3, both only when ReceiverAmount is not 1.
			if (data.ViewLuckyMoney.IsExpire == 0) {// 未过期
				if (data.ViewLuckyMoney.Status == 3) {// 已抢完
					if (data.ViewLuckyMoney.ReceiverAmount != 1) {
						LMMoney.setVisibility(View.GONE);
						LMPrompt.setVisibility(View.GONE);
					}
				}
			} else {// 过期
				if (data.ViewLuckyMoney.ReceiverAmount != 1) {
					LMMoney.setVisibility(View.GONE);
					LMPrompt.setVisibility(View.GONE);
				}
			}
		}

		// ReceiverAmount 1 picks the "发送的" wording, any other value "分享的"; empty creator or packet
		// names become empty strings.
		if (data.ViewLuckyMoney.ReceiverAmount == 1) {
			LMName.setText((StringUtil.isEmpty(data.ViewLuckyMoney.CreatePersonName) ? ""
					: data.ViewLuckyMoney.CreatePersonName) + "发送的"
					+ (StringUtil.isEmpty(data.ViewLuckyMoney.LuckyMoneyName) ? ""
							: data.ViewLuckyMoney.LuckyMoneyName)
					+ "红包");
		} else {
			LMName.setText((StringUtil.isEmpty(data.ViewLuckyMoney.CreatePersonName) ? ""
					: data.ViewLuckyMoney.CreatePersonName) + "分享的"
					+ (StringUtil.isEmpty(data.ViewLuckyMoney.LuckyMoneyName) ? ""
							: data.ViewLuckyMoney.LuckyMoneyName)
					+ "红包");
		}
		comment.setText(StringUtil.isEmpty(data.ViewLuckyMoney.Comment) ? "恭喜发财，万事如意！" : data.ViewLuckyMoney.Comment);
		totalCount = data.ViewLuckyMoney.TotalCount;
		// The adapter also gets SponsorType and ReceiverAmount, which it receives to vary how rows
		// are drawn.
		adapter = new DetailAdapter(getActivity(), datas, data.ViewLuckyMoney.SponsorType,
				data.ViewLuckyMoney.ReceiverAmount);
		
		// SponsorType 2 gets the returned-to-sender tip; every other value gets the reward-fund
		// tip.
		if(data.ViewLuckyMoney.SponsorType==2){
			bottomTip.setText("过期未拆或未抢完红包，金额将自动返回对方的钱包");
		}else{
			bottomTip.setText("过期未拆或未抢完红包，金额将放入奖励基金池");
		}
		mList.setAdapter(adapter);
		getReuslt(data.ViewLuckyMoney.PersonLuckyMoneyId);
	}

	private void getReuslt(String id) {
		// Page size is fixed at 20; example: curPage 2 gives
		// "...?Paging.PageSize=20&Paging.CurrentPage=2" appended to the id.
		okHttp.get(ConstantValues.uri.BURSE_LMDETAILS + id + "?Paging.PageSize=20&Paging.CurrentPage=" + curPage,
				GET_DATA, okStringCallBack);
	}

	// 初始化监听器
	private void initListener() {
		refreshView.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_iv_back:
			getActivity().finish();
			break;
		}
	}

	/**
	 * The modes set here are only DISABLED and PULL_FROM_END, so pull-down is not offered and this
	 * handler does nothing.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Incremented before the request so the URL carries the next page; the callback undoes it
		// on an empty or failed reply.
		curPage++;
		isUp = true;
		getReuslt(data.ViewLuckyMoney.PersonLuckyMoneyId);
	}

	public static final int REUSLT_YES = 1;
	public static final int REUSLT_NO = -1;

}
