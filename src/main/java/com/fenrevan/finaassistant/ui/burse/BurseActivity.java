/*
 * Shows the wallet balance and opens the withdrawal, recharge, red-envelope and history screens.
 * getMyBurse sends a GET tagged GET_BURSR, and the shared callback either fills the amount views
 * or shows a message in the loading label. The callback also stores the parsed Burse, which later
 * intents pass on. The balance is fetched again on create, on pull-down, on a tap of the loading
 * label after a failure, on the local BURSE_UPDATE_MAIN broadcast, and when any screen started for
 * result returns.
 */
package com.fenrevan.finaassistant.ui.burse;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.pay.RechargeAmountActivity;
import com.fenrevan.finaassistant.ui.burse.bean.Burse;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.finaassistant.widget.TextBorderView;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

/* 我的钱包页面 */
@SuppressLint("NewApi")
public class BurseActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ScrollView> {
	private ToolBarUtil barUtil;
	/**
	 * Every balance request carries this one tag, so onDestroy can cancel whichever request is
	 * still in flight.
	 */
	private static final String GET_BURSR = "BurseActivity.Burse";
	private PullToRefreshScrollView burse_rs_refresh;
	private TextView burse_tv_amount;
	private TextView burse_tv_loading;
	private TextView burse_tv_amount_unit;// 人民币单位
	private TextBorderView burse_tb_take;
	private TextBorderView burse_tb_recharge;
	private TextView burse_tv_money_top;//红包钱数
	private View burse_ll_envelope;//点击查看红包
	/**
	 * Holds the last parsed reply and is replaced on each response. It is handed to TradeHistory
	 * and CashWithDrawalActivity, and it is still null until the first response arrives.
	 */
	private Burse burse;
	/**
	 * Every balance trigger goes through this one callback, so it must handle both a first load
	 * and a refresh.
	 */
	private OkStringCallBack callBack = new OkStringCallBack(this) {
		@Override
		public void onResponse(Object tag, Response response, String t) {
			// Ends the pull-to-refresh animation whatever the outcome, because a pull-down also
			// ends up here.
			burse_rs_refresh.onRefreshComplete();
			burse = GsonUtils.jsonToBean(t, Burse.class);
			// When Status is true, the formatted total is shown, or "0" if Result is null. When it
			// is false, the amount and unit are hidden and the server Message appears in the
			// loading label.
			if (burse.isStatus()) {
				String money = "0";
				if (burse.getResult() != null) {
					money = CharUtil.formatMoney(burse.getResult()
							.getTotalWalletAmount());
				}
				burse_tv_amount.setText(money);
				burse_tv_amount.setVisibility(View.VISIBLE);
				burse_tv_amount_unit.setVisibility(View.VISIBLE);
				burse_tv_loading.setVisibility(View.GONE);

			} else {
				burse_tv_amount.setVisibility(View.GONE);
				burse_tv_amount_unit.setVisibility(View.GONE);
				burse_tv_loading.setVisibility(View.VISIBLE);
				burse_tv_loading.setText(burse.getMessage());
			}
			// Both branches leave the label unclickable, so a tap on a status message does not
			// start a new request.
			burse_tv_loading.setEnabled(false);

		}

		@Override
		public void onFailure(Object tag, IOException e) {
			burse_rs_refresh.onRefreshComplete();
			PromptManager.ToastMessage(BurseActivity.this, "获取钱包余额失败");
			// On a transport failure, the label becomes a clickable retry prompt, and onClick
			// routes a tap on it back to getMyBurse. The amount views keep whatever state they had
			// before.
			burse_tv_loading.setText("点击重新加载");
			burse_tv_loading.setEnabled(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_burse);
		initView();
		getMyBurse();
		// The receiver is registered after the first load has started, and onDestroy unregisters
		// it.
		LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver,
				new IntentFilter(ConstantValues.action.BURSE_UPDATE_MAIN));
	}

	/** Withdrawals, sent and opened red envelopes broadcast BURSE_UPDATE_MAIN: reload the balance. */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getMyBurse();
		}
	};

	@Override
	protected void onDestroy() {
		// Cancels the pending request before the activity goes, then unregisters the receiver.
		okHttp.cancelTag(GET_BURSR);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
		super.onDestroy();
	}

	private void initView() {
		barUtil = new ToolBarUtil(this);
		// The activity itself handles both the back icon and the right-hand text, which reach
		// onClick as toolbar_iv_back and toolbar_tv_right.
		barUtil.setToolBar("钱包", this, "钱包明细", this);
		barUtil.setStyle(5);
		burse_rs_refresh = (PullToRefreshScrollView) findViewById(R.id.burse_rs_refresh);
		burse_tv_amount = (TextView) findViewById(R.id.burse_tv_amount);
		burse_tv_amount_unit = (TextView) findViewById(R.id.burse_tv_amount_unit);
		burse_tv_loading = (TextView) findViewById(R.id.burse_tv_loading);
		burse_tb_take = (TextBorderView) findViewById(R.id.burse_tb_take);
		burse_tb_recharge = (TextBorderView) findViewById(R.id.burse_tb_recharge);
		burse_tv_money_top = (TextView) findViewById(R.id.burse_tv_money_top);
		burse_ll_envelope = findViewById(R.id.burse_ll_envelope);
		
		burse_rs_refresh.setOnRefreshListener(this);
		burse_tv_loading.setOnClickListener(this);
		burse_tb_take.setOnClickListener(this);
		burse_tb_recharge.setOnClickListener(this);
		burse_tv_money_top.setOnClickListener(this);
		burse_ll_envelope.setOnClickListener(this);
		// Starts disabled. Only onFailure enables it, which is what turns the label into a retry
		// button.
		burse_tv_loading.setEnabled(false);
	}

	private void getMyBurse() {
		okHttp.get(ConstantValues.uri.MY_BURSE, GET_BURSR, callBack);
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ScrollView> refreshView) {
		getMyBurse();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.burse_tv_loading:
			getMyBurse();
			break;
		case R.id.burse_tb_take:
			selectWithdrawalsType();
			break;
		case R.id.burse_tb_recharge:
			intent = new Intent(this, RechargeAmountActivity.class);
			// The request code 0x01 is never checked, because onActivityResult reloads for any
			// return.
			startActivityForResult(intent, 0x01);
			break;
		case R.id.burse_ll_envelope:
			intent = new Intent(this, MyLuckyMoneyActivity.class);
			startActivityForResult(intent, 0x01);
			break;
		case R.id.burse_tv_money_top:
			intent = new Intent(this, ListEnvelopesActivity.class);
			// Started without a result, so coming back from this list does not reload the balance
			// by itself.
			startActivity(intent);
			break;
		case R.id.toolbar_iv_back:
			finish();
			break;
		case R.id.toolbar_tv_right:
			intent = new Intent(this, TradeHistory.class);
			// Passes the last parsed Burse, which may still be null if no response has arrived
			// yet.
			intent.putExtra("key_burse", burse);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	private void selectWithdrawalsType() {
		SingleChoiceDialog dialog = new SingleChoiceDialog(this);
		dialog.setItems(new String[] { "支付宝", "银行卡" },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(BurseActivity.this,
								CashWithDrawalActivity.class);
						// The first item (支付宝) maps to type 2 and the second (银行卡) to type 1. Any
						// other index leaves "type" unset.
						if (which == 0) {
							intent.putExtra("type", 2);
						} else if (which == 1) {
							intent.putExtra("type", 1);
						}
						intent.putExtra("burse", burse);
						startActivityForResult(intent, 0x01);
					}

				});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Reloads whatever the request code, result code or data, so a cancelled child screen also
		// triggers a fetch.
		getMyBurse();
	}
}
