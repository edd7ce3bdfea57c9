/*
 * Shows the current approval status from the ApproveStatus extra and loads the approval records
 * into a list. datas is the one list the adapter reads, so getProgress refills it in place and
 * then notifies the adapter. The request is tagged GETPROGRESS so that onDestroy can cancel it.
 */
package com.fenrevan.finaassistant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.adapter.CreditApplyProgressAdapter;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.entity.CreditApproveStatusDetailInfo;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Response;

/**
 * 申请进度（从消息中心的会话打开）：当前审核状态（extra ApproveStatus）和审批记录列表
 */
public class CreditApplyProgressActivity extends BaseActivity {
	private static final String GETPROGRESS = "CreditApplyProgressActivity.GETPROGRESS";
	/**
	 * Shared by reference with the adapter, so it is never replaced, only cleared and refilled.
	 */
	private ArrayList<CreditApproveStatusDetailInfo> datas = new ArrayList<>();
	private CreditApplyProgressAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_credit_apply_progress);
		ToolBarUtil toolBarUtil = new ToolBarUtil(this);
		toolBarUtil.setToolBar("申请进度", this);
		TextView status = (TextView) findViewById(R.id.credit_progress_tv_status);
		String approveStatus = getIntent().getStringExtra("ApproveStatus");
		// A missing or empty extra shows blank text. Otherwise the extra must be a decimal integer
		// for Integer.parseInt, and CharUtil.switchStatesString turns that code into the label.
		status.setText(StringUtil.isEmpty(approveStatus) ? "" : CharUtil.switchStatesString(Integer.parseInt(approveStatus)));
		ListView list = (ListView) findViewById(R.id.credit_progress_lv_list);
		adapter = new CreditApplyProgressAdapter(this, datas);
		list.setAdapter(adapter);
		getProgress();
	}

	private void getProgress() {
		PromptManager.showProgressDialog(this, null, "加载中...");
		// The callback is typed with the array class, so the records arrive as an array.
		okHttp.get(ConstantValues.uri.CREDIT_APPROVE_RECORD, GETPROGRESS, new OkCallBack<CreditApproveStatusDetailInfo[]>(this, CreditApproveStatusDetailInfo[].class) {
			@Override
			public void onResponse(Object tag, Response response, CreditApproveStatusDetailInfo[] infos) {
				PromptManager.closeProgressDialog();
				// Clearing first makes a repeated load replace the rows instead of appending to
				// them; a null array leaves the list empty.
				datas.clear();
				if (infos != null) {
					datas.addAll(Arrays.asList(infos));
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Object tag, IOException e) {
				// The dialog is closed and a toast shown, and the list keeps whatever it already
				// held.
				PromptManager.closeProgressDialog();
				PromptManager.showToast(CreditApplyProgressActivity.this, R.string.fail_message);
			}
		});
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
		// Cancels the pending records request before the activity is torn down.
		okHttp.cancelTag(GETPROGRESS);
		super.onDestroy();
	}
}
