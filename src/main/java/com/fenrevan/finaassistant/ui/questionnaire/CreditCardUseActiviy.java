/*
 * Shows the credit-card usage records of one questionnaire record: a header row for the card
 * holder and a list of the other card holders below it. onCreate sets up the callback, the views,
 * the data and the listeners, and initData sends the first GET request. The response callback
 * sorts the returned array. The entry with CardHolderType 1 fills the header and customerInfo, and
 * every other entry goes into datas, which the adapter reads. The header row and the bottom button
 * open AddCreditCardUseActivity for a result, and a RESULT_OK return calls reload(), the same path
 * the loading layer's retry uses. In browse mode the header's write row and the button are hidden.
 */
package com.fenrevan.finaassistant.ui.questionnaire;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.questionnaire.adapter.CreditCardUseAdapter;
import com.fenrevan.finaassistant.ui.questionnaire.entity.CreditCardUseInfo;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 信用卡使用情况类
 */
public class CreditCardUseActiviy extends BaseActivity implements TransitionLayout.ReloadListener{

	/**
	 * Request code used by both launches of AddCreditCardUseActivity; onActivityResult reloads
	 * only for this code.
	 */
	public static final int CREDIT_CARD_USE = 10;
	private ListView mListView;
	/**
	 * The adapter is given this same list object and the callback changes it in place, so
	 * assigning a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<CreditCardUseInfo> datas = new ArrayList<CreditCardUseInfo>();
	private CreditCardUseAdapter creditCardUseAdapter;
	private TransitionLayout mLoading;
	private TextView mBtn;
	private boolean isBrowse;
	private TextView mTvItemValue;
	private RelativeLayout mUseRlWrite;
	/**
	 * Holder record from the last load, or null when none came back; the header click then creates
	 * a new holder record instead of editing this one.
	 */
	private CreditCardUseInfo customerInfo;
	//请求标签
	private static final String GET_CREDIT_CARD_USE = "CreditCardUseActiviy.GET_CREDIT_CARD_USE";
	//数据请求回调
	private OkStringCallBack okStringCallBack;
	
	/**
	 * Read from the launching intent; it goes into the request URL and is set on every new record
	 * passed to the add screen.
	 */
	private String fundProductQuestUserRecordId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_credit_card_use);
		// The callback must exist before initData calls getDatas, and initView must run before
		// initData, which uses mBtn, mListView and isBrowse.
		initCallBack();
		initView();
		initData();
		initListener();
	}

	private void initCallBack() {
		okStringCallBack = new OkStringCallBack(this) {

			@Override
			public void onResponse(Object tag, Response response, String result) {
				try {
					JSONArray jsonArray = new JSONArray(result);
					// The list and header are reset before every load, so an empty array clears them.
					datas.clear();
					customerInfo = null;
					mTvItemValue.setText("暂无");
					mTvItemValue.setTextColor(Color.parseColor("#c7c7c7"));
					if(jsonArray != null && jsonArray.length() > 0){
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each array element is read back as a JSON string and parsed by Gson
							// into one record.
							CreditCardUseInfo jsonToBean = GsonUtils.jsonToBean(jsonArray.getString(i), CreditCardUseInfo.class);
							// If several entries have CardHolderType 1, the last one wins for both
							// the header text and customerInfo.
							if(jsonToBean.CardHolderType == 1){
								customerInfo = jsonToBean;
								// An empty amount keeps the placeholder; otherwise the unit 元 is
								// appended, so "5000" shows as "5000元".
								if(StringUtil.isEmpty(customerInfo.UseAmount)){
									mTvItemValue.setText("暂无");
									mTvItemValue.setTextColor(Color.parseColor("#c7c7c7"));
								}else{
									mTvItemValue.setText(customerInfo.UseAmount + "元");
									mTvItemValue.setTextColor(Color.parseColor("#333333"));
								}
							}else {
								datas.add(jsonToBean);								
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// After a parse error datas may hold the entries read before it failed, so the
					// adapter is refreshed to match before the reload prompt shows.
					creditCardUseAdapter.notifyDataSetChanged();
					mLoading.showReload();
					return;
				}
				// This runs once the response has been parsed, so the loading layer is dismissed
				// only for a readable response.
				creditCardUseAdapter.notifyDataSetChanged();
				mLoading.showContent();
			}

			@Override
			public void onFailure(Object tag, IOException e) {
				// On a network failure the list keeps its previous contents behind the reload
				// prompt.
				mLoading.showReload();
			}
		};
	}

	private void initView() {
		Bundle extras = getIntent().getExtras();
		// A missing flag defaults to true, so the screen is read-only unless the caller passes
		// false.
		isBrowse = extras.getBoolean("IsBrowse", true);
		new ToolBarUtil(this).setToolBar("信用卡使用情况", this);
		mListView = (ListView) findViewById(R.id.use_lv_list);
		mLoading = (TransitionLayout) findViewById(R.id.use_tl_loading);
		mBtn = (TextView) findViewById(R.id.tv_btn);
		View btn = findViewById(R.id.rl_btn);
		// The header is added in initView, before initData calls setAdapter, which older ListView
		// versions require for header views.
		View head = View.inflate(this, R.layout.item_credit_card_use_head, null);
		mTvItemValue = (TextView) head.findViewById(R.id.tv_item_value);
		mUseRlWrite = (RelativeLayout) head.findViewById(R.id.use_rl_write);
		if(isBrowse){
			mUseRlWrite.setVisibility(View.GONE);
			btn.setVisibility(View.GONE);
			btn.setEnabled(false);
		}
		mListView.addHeaderView(head);
	}

	private void getDatas() {
		okHttp.get(ConstantValues.uri.getCreditCardList(fundProductQuestUserRecordId),GET_CREDIT_CARD_USE, okStringCallBack);
	}

	private void initData() {
		mBtn.setText("添加担保人");
		Bundle extras = getIntent().getExtras();
		fundProductQuestUserRecordId = extras.getString("FundProductQuestUserRecordId");
		creditCardUseAdapter = new CreditCardUseAdapter(this, datas, isBrowse);
		mListView.setAdapter(creditCardUseAdapter);
		getDatas();
	}

	private void initListener() {
		// Clicks on the button and the header row both go to onClick below.
		mBtn.setOnClickListener(this);
		mLoading.setReloadListener(this);
		mUseRlWrite.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// The toolbar back view reaches this handler because setToolBar received this activity as
		// its listener.
		case R.id.toolbar_iv_back:
			finish();
			break;
		case R.id.tv_btn:
			// The button always creates a new guarantor record (CardHolderType 2) tied to the
			// current questionnaire record.
			CreditCardUseInfo assureInfo = new CreditCardUseInfo();
			assureInfo.CardHolderType = 2;
			assureInfo.FundProductQuestUserRecordId = fundProductQuestUserRecordId;
			intent = new Intent(this,AddCreditCardUseActivity.class);
			intent.putExtra("data", assureInfo);
			startActivityForResult(intent, CREDIT_CARD_USE);
			break;
		case R.id.use_rl_write:
			intent = new Intent(this, AddCreditCardUseActivity.class);
			// With no holder loaded, a new type-1 record is sent; otherwise the loaded record is
			// sent so the add screen can edit it.
			if(customerInfo == null){
				CreditCardUseInfo holderInfo = new CreditCardUseInfo();
				holderInfo.CardHolderType = 1;
				holderInfo.FundProductQuestUserRecordId = fundProductQuestUserRecordId;
				intent.putExtra("data", holderInfo);
			}else{
				intent.putExtra("data", customerInfo);
			}
			startActivityForResult(intent, CREDIT_CARD_USE);
			break;
		default:
			break;
		}
	}

	@Override
	public void reload() {
		// The loading layer is shown first; the callback later replaces it with the content or the
		// reload prompt.
		mLoading.showLoading();
		getDatas();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == CREDIT_CARD_USE && resultCode == RESULT_OK){
			reload();
		}
	}
	
}
