/*
 * Runs one search screen in two modes, picked by the int extra ActivityTransmitKey.SHOW_TYPE,
 * which defaults to the organization mode. The mode read in initView decides both the field's hint
 * in initData and where search sends the typed text, so initView must run before initData.
 * Organization searches open ProductOrganizationListMainActivity and close this screen. Name
 * searches open SearchResultActivity and leave this screen on the back stack.
 */
package com.fenrevan.finaassistant.ui.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.ui.product.ProductOrganizationListMainActivity;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.activity.SearchResultActivity;

public class SearchOrganizationActivity extends BaseActivity {
	
	private EditText mEditText;
	private TextView mSearch;
	private ImageView mBack;
	/**
	 * Overwritten in initView from the launching intent. Any value other than the two constants
	 * below leaves the hint unset and makes search do nothing.
	 */
	private int currentTag=TAG_ORGANZIATION;
	public static final int TAG_ORGANZIATION=1;
	public static final int TAG_MY_FRIEND=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_organization_search);
		initView();
		initData();
		initListener();
	}

	private void initView(){
		currentTag = this.getIntent().getIntExtra("ActivityTransmitKey.SHOW_TYPE", TAG_ORGANZIATION);
		mEditText = (EditText) findViewById(R.id.search_et_text);
		mBack = (ImageView) findViewById(R.id.search_iv_back);
		mSearch= (TextView) findViewById(R.id.search_tv_search);
	}
	
	private void initData(){
		switch (currentTag) {
		case TAG_ORGANZIATION:
			mEditText.setHint("输入产品名称或关键词搜索");
			break;
		case TAG_MY_FRIEND:
			mEditText.setHint("请输入姓名进行搜索");
			break;
		default:
			break;
		}
	}
	
	private void initListener(){
		mBack.setOnClickListener(this);
		mSearch.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_iv_back:
			finish();
			break;
		case R.id.search_tv_search:
			search();
			break;
		default:
			break;
		}
	}
	
	private void search(){
		Intent intent = new Intent();
		switch (currentTag) {
		case TAG_ORGANZIATION:
			intent.setClass(this, ProductOrganizationListMainActivity.class);
			intent.putExtra("searchContent",mEditText.getText().toString());
			intent.putExtra("searchType", ProductOrganizationListMainActivity.TAG_NO_HAVE_SEARCH);//搜索类型
			// FundCompanyId is handed through unchanged from the intent that started this screen,
			// or is null if that intent carried none.
			intent.putExtra("FundCompanyId", this.getIntent().getStringExtra("FundCompanyId"));
			startActivity(intent);
			// Closing here means that going back from the result list skips this search screen.
			finish();
			break;
		case TAG_MY_FRIEND:
			intent.setClass(this, SearchResultActivity.class);
			intent.putExtra("ActivityTransmitKey.SEARCH_CONTENT", mEditText.getText().toString());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	public void showKeyboard() {
		
	}


}
