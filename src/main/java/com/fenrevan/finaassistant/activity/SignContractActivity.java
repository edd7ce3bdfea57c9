/*
 * Lists the contract attachments of one credit application, fetched on creation through
 * getAttachment with the "CreditApplicationId" extra and shown by ContractAdapter over the shared
 * datas list. A successful response replaces the contents of datas and notifies the adapter. An
 * empty result or a network failure shows the empty view, and only after a failure is its text
 * tappable to retry. Tapping a row opens SignContractDetailNewActivity with that item and the
 * application id, product name and approval status, and a RESULT_OK return triggers a fresh fetch.
 */
package com.fenrevan.finaassistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.adapter.ContractAdapter;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.entity.SignInfoContractPhotos;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 签约模块中借款合同页面
 */
public class SignContractActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView mTopTitle;
	private ImageView mTopBack;

	private ListView mLvList;
	private RelativeLayout mLoading, mEmpty;
	private TextView empty_text;

	/** 借款申请Id */
	private String CreditApplicationId;
	/** 产品名称 */
	private String FundProductName;
	private ContractAdapter adapter;
	/**
	 * Shared with the adapter: it is cleared and refilled, never replaced, so notifyDataSetChanged
	 * sees the new contents.
	 */
	private List<SignInfoContractPhotos.SignContractPhoto> datas = new ArrayList<SignInfoContractPhotos.SignContractPhoto>();

	private SignInfoContractPhotos info;
	private int ApproveStatus;

	private static final String GET = "SignContractActivity.Get";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_sign_contract);

		initView();

		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mTopBack = (ImageView) findViewById(R.id.top_back);
		mTopTitle = (TextView) findViewById(R.id.top_title);
		mTopBack.setImageResource(R.drawable.generic_icon_back_click);
		mTopBack.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9),DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
		mTopTitle.setText("借款签约合同");
		mTopBack.setOnClickListener(this);

		mLvList = (ListView) findViewById(R.id.lv_list);
		mLoading = ((RelativeLayout) findViewById(R.id.view_loading));
		mEmpty = ((RelativeLayout) findViewById(R.id.layout_prompt_empty));
		empty_text = ((TextView) findViewById(R.id.tv_prompt_empty_text));
		empty_text.setOnClickListener(this);
		// The empty text acts as a retry button only after a failure: onFailure enables it and an
		// empty result disables it again.
		empty_text.setEnabled(false);
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		adapter = new ContractAdapter(this, datas);
		mLvList.setAdapter(adapter);
		mLvList.setOnItemClickListener(this);

		CreditApplicationId = getIntent().getStringExtra("CreditApplicationId");
		FundProductName = getIntent().getStringExtra("FundProductName");
		// -10 is the fallback when the caller passes no approval status; the value is forwarded
		// unchanged to the detail screen.
		ApproveStatus = getIntent().getIntExtra("ApproveStatus", -10);
		getAttachment(CreditApplicationId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.tv_prompt_empty_text:
			// Retry path: swaps the empty view for the loading view before fetching again.
			mLoading.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
			getAttachment(CreditApplicationId);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取签约合同附件
	 * 
	 * @param CreditApplicationId
	 *            借款申请Id
	 */
	private void getAttachment(String CreditApplicationId) {
		okHttp.get(ConstantValues.uri.getSignContractAttachemnt(CreditApplicationId), GET, okCallback);
	}

	/**
	 * 网络返回
	 */
	private OkCallBack<SignInfoContractPhotos> okCallback = new OkCallBack<SignInfoContractPhotos>(this, SignInfoContractPhotos.class) {
		@Override
		public void onResponse(Object tag, Response response, SignInfoContractPhotos t) {
			mLoading.setVisibility(View.GONE);

			info = t;
			// When Status is false only the server message is toasted; the list and the empty view
			// keep their previous state.
			if (info.Status) {
				if (info.Result == null || info.Result.size() <= 0) {
					datas.clear();
					adapter.notifyDataSetChanged();
					empty_text.setEnabled(false);
					empty_text.setText("没有借款签约合同哦~");
					mEmpty.setVisibility(View.VISIBLE);
				} else {
					datas.clear();
					datas.addAll(info.Result);
					adapter.notifyDataSetChanged();
				}
			} else {
				// 获取合同失败
				PromptManager.showToast(SignContractActivity.this, info.Message);
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			mLoading.setVisibility(View.GONE);
			mEmpty.setVisibility(View.VISIBLE);
			empty_text.setEnabled(true);
			empty_text.setText("数据获取失败，点我重新获取");
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent(SignContractActivity.this, SignContractDetailNewActivity.class);

		// The selected item is taken from datas by position, which matches the adapter because
		// both use the same list.
		intent.putExtra("Datas", datas.get(position));
		intent.putExtra("CreditApplicationId", CreditApplicationId);
		intent.putExtra("FundProductName", FundProductName);
		intent.putExtra("ApproveStatus", ApproveStatus);
		// Request code 10 is matched in onActivityResult, which refetches the list when the detail
		// screen returns RESULT_OK.
		startActivityForResult(intent, 10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10 && resultCode == RESULT_OK ){
			mLoading.setVisibility(View.VISIBLE);
			getAttachment(CreditApplicationId);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending attachment request by its tag before the activity is torn down.
		okHttp.cancelTag(GET);
		super.onDestroy();
	}
}
