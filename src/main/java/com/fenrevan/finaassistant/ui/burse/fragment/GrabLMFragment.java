/*
 * First screen for grabbing a red packet: it shows the packet unopened, and a button press posts
 * an open request whose reply either switches to the opened layout with the amount or shows a
 * state dialog. The button's tag, "false" or "true", records which layout is showing and decides
 * what the next press does. The parsed reply is kept in result and read again on the second press,
 * which copies its amounts into data.Result, opens SingleBurseActivity with index 3 and finishes
 * this screen. Every reply broadcasts two local update actions and re-enables the button.
 */
package com.fenrevan.finaassistant.ui.burse.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.burse.SingleBurseActivity;
import com.fenrevan.finaassistant.ui.burse.bean.LMResult;
import com.fenrevan.finaassistant.ui.burse.bean.Received;
import com.fenrevan.finaassistant.ui.burse.presenter.LMStateDialogPresenter;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

/**
 * 抢红包的第一个界面
 */
public class GrabLMFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Tag for the open request; the callback filters on it and onDestroy cancels by it.
	 */
	private static final String GET_DATA = "GrabLMFragment.Get.Data";
	private LinearLayout layoutBg;
	private ImageView topbg;
	private View imgBtn;
	private TextView mName, tip1, tip2;
	private View tip3, tip4, mLayout;
	private TextView money;
	private Button mKnown;
	private String LMId;
	private OkStringCallBack okStringCallBack;
	private Received.Data data;
	private View rootView;
	private ToolBarUtil barUtil;
	private int totalCount;
	private int type;
	private String name;
	/**
	 * Parsed reply of the last open request; openView runs only when it is non-null with status
	 * "OK", so the "true" button press can read its data.
	 */
	private LMResult result;

	public GrabLMFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initCallBack();
		rootView = inflater.inflate(R.layout.ac_burse_grab_redpacket, container, false);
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
					result = GsonUtils.jsonToBean(t, LMResult.class);
					// Both broadcasts go out on every reply with this tag, even when parsing fails
					// or the status is an error, so listeners refresh whatever the outcome.
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
							new Intent("com.fenrevan.finaassistant.action.burse.lmreceiver.update.data"));
					LocalBroadcastManager.getInstance(getActivity())
							.sendBroadcast(new Intent("com.fenrevan.finaassistant.action.burse.update.main"));
					if (result != null) {
						if ("OK".equals(result.getStatusCode())) {
							// Shown amount is snatched money plus bonus; example: 1.5 and 0.2 are
							// passed to formatMoney as 1.7.
							openView(result.getData().getSnatchedMoney() + result.getData().getBonus());
						} else {
							final LMStateDialogPresenter presenter = new LMStateDialogPresenter(getActivity());
							// Each error code picks toNo or toWhat with its own second line; an
							// unrecognised code shows "未知异常" with the raw code as the second line.
							if ("LUCKYMONEY_001".equals(result.getStatusCode())) {// 5分钟未打开
								presenter.toNo(result.getMessage(), null);
							} else if ("LUCKYMONEY_002".equals(result.getStatusCode())) {// 已经打开过或已抢完
								// ReceivedAmount of -1 or above 1 gets an empty second line; any
								// other value gets the wallet message.
								if (data.ViewLuckyMoney.ReceivedAmount == -1
										|| data.ViewLuckyMoney.ReceivedAmount > 1) {
									if (data.ViewLuckyMoney.SponsorType == 1) {
										presenter.toNo(result.getMessage(), "");
									} else {
										presenter.toNo(result.getMessage(), "");
									}
								} else {
									presenter.toNo(result.getMessage(), "金额已存入我的钱包");
								}
							} else if ("LUCKYMONEY_003".equals(result.getStatusCode())) {// 已经拆过或已过期
								// SponsorType 1 gets the reward-fund text; any other value gets
								// the refunded-to-sender text.
								if (data.ViewLuckyMoney.SponsorType == 1) {// 个人
									presenter.toWhat(result.getMessage(), "金额将放入奖励基金池");
								} else {// 企业
									presenter.toWhat(result.getMessage(), "金额已退回对方钱包");
								}
							} else if ("LUCKYMONEY_004".equals(result.getStatusCode())) {// 不存在
								presenter.toNo(result.getMessage(), null);
							} else if ("LUCKYMONEY_005".equals(result.getStatusCode())) {// 已抢完
								presenter.toWhat(result.getMessage(), null);
							} else if ("LUCKYMONEY_006".equals(result.getStatusCode())) {// 拆开红包透支
								presenter.toWhat(result.getMessage(), null);
							} else {// 其他
								presenter.toNo("未知异常", result.getStatusCode());
							}
							// Dismissing leaves the unopened layout and its "false" tag, so the
							// button can be pressed again.
							presenter.setClickListener(new View.OnClickListener() {// 监听
										@Override
										public void onClick(View v) {
											presenter.getDialog().dismiss();
										}
									});

							presenter.getDialog().show();// 显示对话框
						}
					}
					// Runs after every reply with this tag, including a null parse, so the
					// progress dialog never stays open and the user can retry.
					PromptManager.closeProgressDialog();
					mKnown.setEnabled(true);
				}
			}

			@Override
			public void onFailure(Object tag, IOException e) {
				if (tag.equals(GET_DATA)) {
					if (!Hidden) {
						PromptManager.ToastMessage(getActivity(), R.string.prompt_fail);
					}
					// Same cleanup on network failure, undoing the disable and dialog from the
					// button press.
					PromptManager.closeProgressDialog();
					mKnown.setEnabled(true);
				}
			}
		};
	}

	// 初始化TOOLBAR
	private void initToolBar() {
		barUtil = new ToolBarUtil(getActivity(), rootView);
		barUtil.setToolBar("红包详情", this);
		barUtil.setStyle(3);
	}

	// 初始化VIEW
	private void initView() {
		layoutBg = (LinearLayout) rootView.findViewById(R.id.iv_burse_grab_detail_contentbg);
		topbg = (ImageView) rootView.findViewById(R.id.iv_burse_grab_detail_topbg);
		imgBtn = rootView.findViewById(R.id.iv_burse_grab_btn);
		mName = (TextView) rootView.findViewById(R.id.tv_burse_grab_detail_tip1);
		tip1 = (TextView) rootView.findViewById(R.id.tv_burse_grab_detail_tip2);
		tip2 = (TextView) rootView.findViewById(R.id.tv_burse_grab_detail_tip4);
		tip3 = rootView.findViewById(R.id.tv_burse_grab_detail_tip3);
		tip4 = rootView.findViewById(R.id.tv_burse_grab_tip5);
		mKnown = (Button) rootView.findViewById(R.id.btn_burse_grab_detail_known);
		mLayout = rootView.findViewById(R.id.rl_burse_grab_m);
		money = (TextView) rootView.findViewById(R.id.tv_burse_grab_money);
	}

	private void initData() {
		data = (Received.Data) getArguments().getSerializable("receiverData");
		LMId = data.ViewLuckyMoney.PersonLuckyMoneyId;

		// Same naming rule as the details screen: ReceiverAmount 1 uses "发送的", otherwise "分享的".
		if (data.ViewLuckyMoney.ReceiverAmount == 1) {
			name = (StringUtil.isEmpty(data.ViewLuckyMoney.CreatePersonName) ? ""
					: data.ViewLuckyMoney.CreatePersonName) + "发送的"
					+ (StringUtil.isEmpty(data.ViewLuckyMoney.LuckyMoneyName) ? ""
							: data.ViewLuckyMoney.LuckyMoneyName)
					+ "红包";
		} else {
			name = (StringUtil.isEmpty(data.ViewLuckyMoney.CreatePersonName) ? ""
					: data.ViewLuckyMoney.CreatePersonName) + "分享的"
					+ (StringUtil.isEmpty(data.ViewLuckyMoney.LuckyMoneyName) ? ""
							: data.ViewLuckyMoney.LuckyMoneyName)
					+ "红包";
		}

		tip1.setText(StringUtil.isEmpty(data.ViewLuckyMoney.Comment) ? "恭喜发财，万事如意！" : data.ViewLuckyMoney.Comment);
		// Here SponsorType 1 selects the reward-fund tip and every other value the refund tip.
		if (data.ViewLuckyMoney.SponsorType == 1) {
			tip2.setText("过期未拆或未抢完红包，金额将放入奖励基金池");
		} else {
			tip2.setText("过期未拆或未抢完红包，金额将自动退回对方钱包");
		}
		notOpenView(name);
	}

	// 初始化监听器
	private void initListener() {
		tip3.setOnClickListener(this);
		mKnown.setOnClickListener(this);
	}

	// 未拆view
	private void notOpenView(String name) {
		layoutBg.setBackgroundResource(R.drawable.ic_burse_grab_no_bg);
		topbg.setImageResource(R.drawable.ic_burse_grab_no_top);
		topbg.setPadding(0, 0, 0, 0);
		imgBtn.setVisibility(View.VISIBLE);
		tip1.setVisibility(View.VISIBLE);
		tip2.setVisibility(View.VISIBLE);
		mName.setVisibility(View.VISIBLE);
		tip4.setVisibility(View.GONE);
		mLayout.setVisibility(View.GONE);
		mKnown.setText("点击抢红包");
		// The "false" tag makes the next button press post the open request.
		mKnown.setTag("false");
		mName.setText(name);
	}

	// 拆开view
	private void openView(double money) {
		layoutBg.setBackgroundResource(R.drawable.ic_burse_grab_yes_bg);
		topbg.setImageResource(R.drawable.ic_burse_grab_yes_top);
		// Bottom padding of 120dp, converted to pixels for the device density.
		topbg.setPadding(0, 0, 0, DensityUtil.dip2px(getActivity(), 120.0F));
		imgBtn.setVisibility(View.GONE);
		tip1.setVisibility(View.GONE);
		mName.setVisibility(View.GONE);

		tip2.setVisibility(View.INVISIBLE);
		tip4.setVisibility(View.VISIBLE);
		mKnown.setText("确定");
		// The "true" tag makes the next button press go to the details screen instead.
		mKnown.setTag("true");
		mLayout.setVisibility(View.VISIBLE);
		// The details link is hidden once opened, leaving the confirm button as the way to the
		// details screen.
		tip3.setVisibility(View.INVISIBLE);
		this.money.setText(CharUtil.formatMoney(money));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_iv_back:// 退出
			getActivity().finish();
			break;
		case R.id.tv_burse_grab_detail_tip3:// 查看领取详情
			// Passes data unchanged, so its Result is whatever came with the argument.
			Intent grab = new Intent(getActivity(), SingleBurseActivity.class);
			grab.putExtra("index", 3);
			grab.putExtra("receiverData", data);
			startActivity(grab);
			break;
		case R.id.btn_burse_grab_detail_known:
			if ("false".equals(v.getTag())) {// 未拆
				// Disabling the button and showing the progress dialog blocks repeat posts until
				// the callback re-enables it; the post has no body.
				mKnown.setEnabled(false);
				PromptManager.showProgressDialog(getActivity(), null, "加载中...");
				okHttp.post(ConstantValues.uri.BURSE_OPENLM + LMId, null, GET_DATA, okStringCallBack);
			} else {// 已拆
				Intent grab1 = new Intent(getActivity(), SingleBurseActivity.class);
				grab1.putExtra("index", 3);
				// Result is an inner class of Received.Data, so it is created through data;
				// filling it lets the details screen, which checks data.Result, show the amount
				// just received.
				Received.Data.Result temp=data.new Result();
				temp.BonusAmount=result.getData().getBonus();
				temp.LuckyMoneyAmount=result.getData().getSnatchedMoney();
				data.Result=temp;
				grab1.putExtra("receiverData", data);
				startActivity(grab1);
				// Finishing means going back from the details screen does not return to this
				// opened packet.
				getActivity().finish();
			}
			break;
		}
	}
}
