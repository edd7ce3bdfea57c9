/*
 * Fetches the credit result for the CreditApplicationId extra and fills eight text fields with it.
 * A progress dialog covers the single request, which is tagged GETRESULT so that onDestroy can
 * cancel it. Each value passes through setText, and the two date fields pass through date first.
 */
package com.fenrevan.finaassistant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.entity.CreditResultInfo;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

/**
 * 授信结果（申请详情打开，extra CreditApplicationId）：金融机构给出的授信额度、期限和还款安排
 */
public class CreditResultActivity extends BaseActivity {
	private static final String GETRESULT = "CreditResultActivity.GETRESULT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_credit_result);
		ToolBarUtil toolBarUtil = new ToolBarUtil(this);
		toolBarUtil.setToolBar("授信结果", this);
		// The id only goes into the url built by ConstantValues.uri.getCreditResult; the page has
		// no other data source.
		getCreditResult(getIntent().getStringExtra("CreditApplicationId"));
	}

	private void getCreditResult(String creditApplicationId) {
		PromptManager.showProgressDialog(this, null, "加载中...");
		okHttp.get(ConstantValues.uri.getCreditResult(creditApplicationId), GETRESULT, new OkCallBack<CreditResultInfo>(this, CreditResultInfo.class) {
			@Override
			public void onResponse(Object tag, Response response, CreditResultInfo info) {
				PromptManager.closeProgressDialog();
				// A null result is handled like a failure: a toast is shown and the fields keep
				// their layout text.
				if (info == null) {
					PromptManager.showToast(CreditResultActivity.this, R.string.fail_message);
					return;
				}
				setText(R.id.credit_result_tv_line, info.LineOfCredit);
				// CreditDate and RepayBeginMonth go through date to drop the time part; the other
				// fields are shown as they were sent.
				setText(R.id.credit_result_tv_date, date(info.CreditDate));
				setText(R.id.credit_result_tv_period, info.CreditPeriod);
				setText(R.id.credit_result_tv_interest_type, info.CreditInterestCalculateType);
				setText(R.id.credit_result_tv_repay_date, info.RepayDate);
				setText(R.id.credit_result_tv_repay_begin, date(info.RepayBeginMonth));
				setText(R.id.credit_result_tv_repay_money, info.RepayMoney);
				setText(R.id.credit_result_tv_note, info.CreditNote);
			}

			@Override
			public void onFailure(Object tag, IOException e) {
				PromptManager.closeProgressDialog();
				PromptManager.showToast(CreditResultActivity.this, R.string.fail_message);
			}
		});
	}

	/**
	 * Null or empty values become an empty string, so a missing field clears the view.
	 */
	private void setText(int id, String value) {
		((TextView) findViewById(id)).setText(StringUtil.isEmpty(value) ? "" : value);
	}

	/**
	 * 服务器日期 "yyyy-MM-ddTHH:mm:ss" 只显示日期部分
	 */
	private String date(String value) {
		// Cuts only when the value is longer than 10 characters and the 11th is 'T', keeping the
		// first 10. A shorter value, a value without 'T' there, or null is returned unchanged, and
		// setText then shows null as empty text.
		return value != null && value.length() > 10 && value.charAt(10) == 'T' ? value.substring(0, 10) : value;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.toolbar_iv_back:
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		okHttp.cancelTag(GETRESULT);
		super.onDestroy();
	}
}
