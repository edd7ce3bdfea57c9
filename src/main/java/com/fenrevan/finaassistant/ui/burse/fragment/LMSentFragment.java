/*
 * Lists the red envelopes the user has sent, plus the total amount sent, using two requests told
 * apart by the GET and SUM tags in one shared callback. onCreateView builds the callback before
 * initData sends both requests, then registers a local broadcast receiver that reloads page 1 and
 * the total. onDestroy cancels both tags and unregisters that receiver. Pull-down resets to page 1
 * and replaces the list, while pull-up raises curPage and appends. Tapping a row opens
 * SingleBurseActivity with that record under the receiverData key that LMSentDetailsFragment
 * reads.
 */
package com.fenrevan.finaassistant.ui.burse.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.burse.SingleBurseActivity;
import com.fenrevan.finaassistant.ui.burse.adapter.SentAdapter;
import com.fenrevan.finaassistant.ui.burse.bean.LoginInfo;
import com.fenrevan.finaassistant.ui.burse.bean.Sent;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.utils.LoadingUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.CircleImageView;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 我发出的
 * 
 */
public class LMSentFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ScrollView> {
	private static final String GET = "LMSentFragment.Get";// 发出的红包
	private static final String SUM = "LMSentFragment.Sum";// 发出的总金额
	private PullToRefreshScrollView refreshView;// 刷新
	private CircleImageView head;
	private ListView redlists;
	private SentAdapter adapter;
	/**
	 * Last page requested, starting at 1; a rollback never takes it below 1.
	 */
	private int curPage = 1;
	/**
	 * Backs SentAdapter. A GET success clears it unless isUp is set, then appends the new page.
	 */
	private List<Sent.Data> datas = new ArrayList<Sent.Data>();
	private TextView titleText, titleMoney, loadText;
	private OkStringCallBack okStringCallBack;
	/**
	 * Set by pull-up and cleared only by pull-down or the update broadcast. It decides whether a
	 * GET response replaces or extends the list.
	 */
	private boolean isUp = false;
	private View rootView;
	private LoadingUtil loadUtil;
	private View loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fg_burse_received, container,
				false);
		initCallBack();
		initView();
		initData();
		iniListener();
		registerReceiver();
		setHeadImage();
		return rootView;
	}

	/**
	 * Loads the avatar from the stored USERPICTURE path prefixed with ConstantValues.HOST; with no
	 * stored path nothing is loaded.
	 */
	public void setHeadImage() {
		String userImage = Preferences.getString(getActivity(), "UserInfo",
				"USERPICTURE", "");
		if (StringUtil.isNotEmpty(userImage)) {
			ImageLoader
					.getInstance()
					.displayImage(
							ConstantValues.HOST + userImage,
							head,
							ImageOptions
									.getOption(R.drawable.ic_header_red));
		}
	}

	private void initCallBack() {
		okStringCallBack = new OkStringCallBack(this) {

			@Override
			public void onResponse(Object tag, Response response, String result) {
				Sent send;
				if (tag.equals(GET)) {
					send = GsonUtils.jsonToBean(result, Sent.class);
					if (send != null && send.getData() != null) {
						// A first load, pull-down or broadcast reload replaces the list; only a
						// pull-up page is added to the end.
						if (!isUp) {
							datas.clear();
						}
						datas.addAll(send.getData());
						adapter.notifyDataSetChanged();
						refreshView.onRefreshComplete();
						// Without paging info, the title and refresh mode keep their previous
						// state.
						if (null != send.getPaging()) {
							titleText.setText("一共发出"
									+ send.getPaging().TotalCount + "个红包，累计金额为");
							// BOTH keeps pull-up available for the next page; on the last page
							// only pull-down remains.
							refreshView.setMode(send.getPaging().isNextPage() ? PullToRefreshBase.Mode.BOTH
									: PullToRefreshBase.Mode.PULL_FROM_START);
						}
					} else {
						// Rolls back the pull-up increment; page 1 is never lowered.
						if (curPage > 1)
							curPage--;
						refreshView.onRefreshComplete();
					}
					// The loading view gives way to the list after every GET response, whether or
					// not it held data.
					loadUtil.setListShown(true, false, loading, refreshView);
				} else if (tag.equals(SUM)) {
					LoginInfo info = GsonUtils.jsonToBean(result,
							LoginInfo.class);
					if (info != null && info.Status) {
						String moneyText;
						// An empty Result shows 0元. Otherwise Result is read as a double, e.g.
						// "12.5" is formatted by CharUtil.formatMoney and followed by 元.
						if (StringUtil.isEmpty(info.Result)) {
							moneyText = "0元";
						} else {
							moneyText = CharUtil.formatMoney(Double
									.valueOf(info.Result)) + "元";
						}
						// The trailing 元 is passed with size 12 as the last-character range.
						titleMoney.setText(CharUtil.setTextSize(getActivity(),
								moneyText, 12, moneyText.length() - 1,
								moneyText.length()));
					} else {
						// A false status or an unparsable body toasts the server's Message, or an
						// empty string when there is none.
						PromptManager.ToastMessage(getActivity(),
								info == null || StringUtil.isEmpty(info.Message) ? ""
										: info.Message);
					}
					// Any SUM response hides the retry text, including one that follows a retry.
					loadText.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Object tag, IOException e) {
				if (tag.equals(GET)) {
					if (curPage > 1)
						curPage--;
					refreshView.onRefreshComplete();
					loadUtil.setListShown(true, false, loading, refreshView);
				} else if (tag.equals(SUM)) {
					if (!Hidden)
						PromptManager.ToastMessage(getActivity(),
								R.string.prompt_fail);
					if (tag.equals(SUM)) {
						// Turns the label into a retry button. A click disables it and shows
						// progress until the next SUM response hides it or another failure
						// re-enables it.
						loadText.setText("点击\n重新加载");
						loadText.setVisibility(View.VISIBLE);
						loadText.setEnabled(true);
						loadText.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								loadText.setText("获取中...");
								loadText.setEnabled(false);
								getRedSum();
							}
						});
					}
				}
			}
		};
	}

	private void initView() {
		refreshView = (PullToRefreshScrollView) rootView
				.findViewById(R.id.slv_burse_received);
		titleText = (TextView) rootView.findViewById(R.id.tv_burse_received_text);
		titleMoney = (TextView) rootView.findViewById(R.id.tv_burse_balance);
		redlists = (ListView) rootView.findViewById(R.id.lv_burse_received_lists);
		loadText = (TextView) rootView.findViewById(R.id.tv_burse_load);
		head = (CircleImageView) rootView.findViewById(R.id.iv_burse_received_icon);
		loading = rootView.findViewById(R.id.view_loading);
		loading.setBackgroundColor(Color.parseColor("#F4F4F8"));
		redlists.setFocusable(false);
	}

	private void initData() {
		loadUtil = new LoadingUtil(getActivity());
		adapter = new SentAdapter(getActivity(), datas);
		redlists.setAdapter(adapter);
		getReceivedRed(curPage);
		getRedSum();
	}

	private void iniListener() {
		refreshView.setOnRefreshListener(this);
		redlists.setOnItemClickListener(this);
	}

	/**
	 * Fetches one page of the sent list, 20 per page, tagged GET.
	 */
	private void getReceivedRed(int page) {
		okHttp.get(ConstantValues.uri.BURSE_RED_SENT
				+ "?Paging.PageSize=20&Paging.CurrentPage=" + page, GET,
				okStringCallBack);
	}

	private void getRedSum() {
		okHttp.get(ConstantValues.uri.BURSE_RED_SENTSUM, SUM, okStringCallBack);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent open = new Intent(getActivity(), SingleBurseActivity.class);
		open.putExtra("index", 4);
		// position indexes datas directly, the same list the adapter shows.
		open.putExtra("receiverData", datas.get(position));
		startActivity(open);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Resets to page 1 and clears isUp so the GET response replaces the list; the total is
		// fetched again too.
		curPage = 1;
		isUp = false;
		getReceivedRed(curPage);
		getRedSum();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Advances before requesting; the callback lowers curPage if this page fails or returns no
		// data.
		curPage += 1;
		isUp = true;
		getReceivedRed(curPage);
	}

	/**
	 * Runs the same reload as a pull-down, page 1 plus the total, when the lmsent update action is
	 * broadcast locally.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.fenrevan.finaassistant.action.burse.lmsent.update.data".equals(action)) {
				Log.i("111", "我发送的刷新");
				curPage = 1;
				isUp = false;
				getReceivedRed(curPage);
				getRedSum();
			}
		}
	};

	/**
	 * 注册广播接收器
	 */
	private void registerReceiver() {
		// This action string must match the one checked in receiver.onReceive.
		IntentFilter filter = new IntentFilter("com.fenrevan.finaassistant.action.burse.lmsent.update.data");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels pending requests under both tags and stops listening for the broadcast
		// registered in onCreateView.
		okHttp.cancelTag(GET);
		okHttp.cancelTag(SUM);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				receiver);
	}

}
