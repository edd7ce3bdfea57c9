/*
 * Shows one sent red envelope, passed in as the serializable "receiverData" argument, and its list
 * of grab records. onCreateView builds the callback before initData sends the first request,
 * because getReuslt hands okStringCallBack to the request. initData fills the header from the
 * record, and its status switch picks the amount text, the tip and the button action (toLM or
 * toUser). Responses tagged GET append to the datas list behind DetailAdapter. Pulling up raises
 * curPage and sets isUp, so a failed or empty page can be rolled back.
 */
package com.fenrevan.finaassistant.ui.burse.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.burse.ChoiceSendUserActivity;
import com.fenrevan.finaassistant.ui.burse.SendRedEnvelopeActivity;
import com.fenrevan.finaassistant.ui.burse.adapter.DetailAdapter;
import com.fenrevan.finaassistant.ui.burse.bean.LMDetails;
import com.fenrevan.finaassistant.ui.burse.bean.Sent;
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

/**
 * 红包详情页面
 *
 */
public class LMSentDetailsFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ScrollView>, View.OnClickListener {
	/**
	 * Request tag checked in both callbacks, so they handle only responses to getReuslt.
	 */
	private static final String GET = "LMSentDetailsFragment.Get";
	private PullToRefreshScrollView refreshView;// 刷新view
	private DetailAdapter adapter;
	private ImageView mIcon;
	private TextView mName, mMoney, mMoneyTip, mTitle;
	private ListView mListView;
	private Button mButton;
	/**
	 * Page number sent to the server, starting at 1. It is raised before each pull-up request and
	 * lowered again when that request fails or returns nothing.
	 */
	private int curPage = 1;
	private OkStringCallBack okStringCallBack;
	/**
	 * Shared with DetailAdapter; responses only append to it and nothing here clears it.
	 */
	private List<LMDetails.Data> datas = new ArrayList<LMDetails.Data>();
	private Sent.Data data;
	/**
	 * True only while a pull-up request is pending, so the curPage rollback never touches the
	 * initial page-1 load.
	 */
	private boolean isUp = false;
	private ToolBarUtil barUtil;
	private View rootView;
	private TextView tip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initCallBack();
		rootView = inflater.inflate(R.layout.fg_burse_sent_details, container,
				false);
		initToolBar();
		initView();
		initData();
		initListener();
		return rootView;
	}

	private void initCallBack() {
		okStringCallBack = new OkStringCallBack(this) {

			@Override
			public void onResponse(Object tag, Response response, String result) {
				if (tag.equals(GET)) {
					LMDetails temp = GsonUtils
							.jsonToBean(result, LMDetails.class);
					// A null parse, a null Data list and an empty page all fall to the else
					// branch.
					if (temp != null && temp.Data != null
							&& temp.Data.size() > 0) {
						datas.addAll(temp.Data);
						adapter.notifyDataSetChanged();
						// The count shown is the server's total of grab records. A TotalCount
						// below 1 drops the "of total" part.
						if (data.TotalCount >= 1) {
							// With data.TotalCount 10 and a Paging.TotalCount of 3, the title
							// reads 10个红包，已抢3/10个.
							mTitle.setText(data.TotalCount + "个红包，已抢"
									+ temp.Paging.TotalCount + "/" + data.TotalCount
									+ "个");
						} else {
							mTitle.setText("已抢" + temp.Paging.TotalCount + "个");
						}
						refreshView.onRefreshComplete();
						// Pull-up stays enabled only while the server reports another page;
						// otherwise every refresh gesture is turned off.
						if (temp.Paging.isNextPage()) {
							refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
						} else {
							refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
						}
					} else {
						if (data.TotalCount >= 1) {
							mTitle.setText(data.TotalCount + "个红包，已抢0/"
									+ data.TotalCount + "个");
						} else {
							mTitle.setText("已抢0个");
						}

						// Undoes the increment made in onPullUpToRefresh, so the next pull-up asks
						// for the same page again.
						if (isUp)
							curPage--;
						refreshView.onRefreshComplete();
					}
					isUp = false;
				}
			}

			@Override
			public void onFailure(Object tag, IOException e) {
				if (tag.equals(GET)) {
					// The failure toast appears only when Hidden is false; the rollback and
					// refresh reset run either way.
					if (!Hidden)
						PromptManager.ToastMessage(getActivity(),
								R.string.prompt_fail);
					if (isUp)
						curPage--;
					refreshView.onRefreshComplete();
					isUp = false;
				}
			}

		};
	}

	private void initToolBar() {
		barUtil = new ToolBarUtil(getActivity(), rootView);
		barUtil.setToolBar("红包详情", this);
		barUtil.setStyle(4);

	}

	private void initView() {
		refreshView = (PullToRefreshScrollView) rootView
				.findViewById(R.id.prsv_burse_sent);
		// Refreshing stays off until the first response says whether a next page exists.
		refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		mIcon = (ImageView) rootView.findViewById(R.id.iv_burse_grab_topicon);
		mName = (TextView) rootView.findViewById(R.id.tv_burse_grab_name);
		mMoney = (TextView) rootView
				.findViewById(R.id.tv_burse_grab_detail_money);
		mMoneyTip = (TextView) rootView
				.findViewById(R.id.tv_burse_grab_prompt);
		mTitle = (TextView) rootView.findViewById(R.id.tv_sentdetails_title);
		mListView = (ListView) rootView
				.findViewById(R.id.lv_burse_grab_detail_lists);
		mButton = (Button) rootView.findViewById(R.id.btn_sent_bottom);
		tip = (TextView) rootView.findViewById(R.id.tv_burse_grab_congratulate);
		// Keeps the list inside the scroll view from taking focus.
		mListView.setFocusable(false);
	}

	private void initData() {
		// Every later method reads data, so the caller must supply this argument.
		data = (Sent.Data) getArguments().getSerializable("receiverData");
		Log.i("111", data.IsExpire + "---" + data.SponsorType + "---"
				+ data.ReceiverAmount + "---" + data.TotalAmount + "---"
				+ data.ReceivedAmount + "---" + data.Status);
		adapter = new DetailAdapter(getActivity(), datas, data.SponsorType,
				data.ReceiverAmount);
		mListView.setAdapter(adapter);
		// A ReceiverAmount of 1 is labelled as sent and any other value as shared; the same split
		// picks the button text in toLM and toUser.
		if (data.getReceiverAmount() == 1) {
			mIcon.setBackgroundResource(R.drawable.ic_burse_open_topbg);
			mName.setText("我发出的"
					+ (StringUtil.isEmpty(data.getLuckyMoneyName()) ? "" : data
							.getLuckyMoneyName()) + "红包");
		} else {
			mIcon.setBackgroundResource(R.drawable.ic_burse_grab_topbg);
			mName.setText("我分享的"
					+ (StringUtil.isEmpty(data.getLuckyMoneyName()) ? "" : data
							.getLuckyMoneyName()) + "红包");
		}
		// The default amount is the full total. Status -1 and expired statuses 1 and 2 replace it
		// with the unreceived part, e.g. TotalAmount 50 and ReceivedAmount 30 give the formatted
		// 20 followed by 元.
		String text = CharUtil.formatMoney(data.getTotalAmount()) + "元";
		// Only status 1 with IsExpire 0 routes the button to toUser. Statuses -1, 3, 2 and expired
		// 1 route it to toLM, and any other status leaves the button without a listener.
		switch (data.getStatus()) {
		case -1:
			text = CharUtil.formatMoney(data.getTotalAmount()
					- data.getReceivedAmount())
					+ "元";
			toLM();
			break;
		case 3:// 已领取
			if (data.getReceiverAmount() == 1)
				mMoneyTip.setText("红包已拆完");
			else
				mMoneyTip.setText("红包已抢完");
			toLM();
			break;
		case 1:
			if (data.IsExpire == 0) {
				mMoneyTip.setText("过期未拆或未抢完红包，金额将自动退回我的钱包");
				// Overrides the shared label chosen above, so this case always reads as sent.
				mName.setText("我发出的"
						+ (StringUtil.isEmpty(data.getLuckyMoneyName()) ? ""
								: data.getLuckyMoneyName()) + "红包");
				toUser();
			} else {
				mMoney.setTextColor(Color.parseColor("#d6d6d6"));
				mMoneyTip.setText("余额已退回我的钱包");
				mMoneyTip.setTextColor(Color.parseColor("#28b3e6"));
				toLM();
				text = CharUtil.formatMoney(data.getTotalAmount()
						- data.getReceivedAmount())
						+ "元";
			}
			// Replaces the icon set earlier, for both IsExpire branches.
			mIcon.setBackgroundResource(R.drawable.ic_burse_nosent_topbg);
			break;
		case 2:
			if (data.IsExpire == 0) {
				mMoneyTip.setText("过期未拆或未抢完红包，金额将自动退回我的钱包");
			} else {
				mMoney.setTextColor(Color.parseColor("#d6d6d6"));
				mMoneyTip.setText("余额已退回我的钱包");
				mMoneyTip.setTextColor(Color.parseColor("#28b3e6"));
				text = CharUtil.formatMoney(data.getTotalAmount()
						- data.getReceivedAmount())
						+ "元";
			}
			toLM();
			break;
		default:
			break;
		}

		tip.setText(StringUtil.isEmpty(data.Comment) ? "恭喜发财，万事如意！"
				: data.Comment);
		// Passes the range of the final character, the 元 unit, with size 12 to
		// CharUtil.setTextSize.
		mMoney.setText(CharUtil.setTextSize(getActivity(), text, 12,
				text.length() - 1, text.length()));
		// The header is complete before any grab record arrives; the list fills in when the
		// response comes back.
		getReuslt(data.PersonLuckyMoneyId);
	}

	private void getReuslt(String PersonLuckyMoneyId) {
		// Asks for 20 records per page of this envelope id, e.g. page 2 adds
		// ?Paging.PageSize=20&Paging.CurrentPage=2 after the id.
		okHttp.get(ConstantValues.uri.BURSE_LMDETAILS + PersonLuckyMoneyId
				+ "?Paging.PageSize=20&Paging.CurrentPage=" + curPage, GET,
				okStringCallBack);
	}

	private void initListener() {
		refreshView.setOnRefreshListener(this);

	}

	/**
	 * Sets the button to open SendRedEnvelopeActivity with no extras.
	 */
	private void toLM() {
		if (data.ReceiverAmount == 1) {
			mButton.setText("再次发送红包");
		} else {
			mButton.setText("再次分享红包");
		}
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),
						SendRedEnvelopeActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Sets the button to open ChoiceSendUserActivity with this envelope's AmountType, TotalCount
	 * and id. It also copies the DrawalDetail flag from the host activity's intent, which is false
	 * when absent.
	 */
	private void toUser() {
		if (data.ReceiverAmount == 1) {
			mButton.setText("继续发送红包");
		} else {
			mButton.setText("继续分享红包");
		}
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),
						ChoiceSendUserActivity.class);
				intent.putExtra("AmountType", data.AmountType);
				intent.putExtra("number", data.TotalCount);
				intent.putExtra("PersonLuckyMoneyId", data.PersonLuckyMoneyId);
				boolean drawalDetail = getActivity().getIntent()
						.getBooleanExtra("DrawalDetail", false);
				intent.putExtra("DrawalDetail", drawalDetail);
				startActivity(intent);
			}
		});
	}

	/**
	 * Left empty, since the only modes set in this class are PULL_FROM_END and DISABLED, and
	 * neither allows pull-down.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// The page is raised before the request, and the callback lowers it again if that page
		// fails or comes back empty.
		curPage += 1;
		isUp = true;
		getReuslt(data.PersonLuckyMoneyId);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Only the toolbar back icon is handled, closing the host activity; initToolBar registers
		// this fragment as its click listener.
		case R.id.toolbar_iv_back:
			getActivity().finish();
			break;

		default:
			break;
		}
	}

}
