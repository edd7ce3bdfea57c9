/*
 * Shows a keyword field with a back control and a search control; search opens
 * ProductListNewActivity with the typed text, and back closes the screen. onCreate finds the views
 * before attaching listeners to them, so the listener step must stay after initView.
 */
package com.fenrevan.finaassistant.ui.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.ProductListNewActivity;

public class SearchCommonActivity extends BaseActivity{

	private EditText mEditText;
	private TextView mSearch;
	private ImageView mBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search_common);
		initView();
		initData();
		initListener();
	}

	private void initView(){
		mEditText = (EditText) findViewById(R.id.search_et_text);
		mBack = (ImageView) findViewById(R.id.search_iv_back);
		mSearch= (TextView) findViewById(R.id.search_tv_search);
	}
	
	private void initData(){
	
	}
	
	private void initListener(){
		mBack.setOnClickListener(this);
		mSearch.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.search_iv_back:
			finish();
			break;
		case R.id.search_tv_search:
			search();
			break;
		}
	}
	
	/**
	 * Builds the result request from three values: the typed text (an empty string when nothing
	 * was typed), the exceptIds extra passed on from the launching intent (null when that intent
	 * had none), and a fixed flag string naming the search mode.
	 */
	private void search(){
		Intent intent=new Intent(this,ProductListNewActivity.class);
		intent.putExtra("title", "查询结果");
		intent.putExtra("ProductListNewFragment.KEYWORD", mEditText.getText().toString());
		intent.putExtra("ProductListNewFragment.exceptIds", getIntent().getStringExtra("exceptIds"));
		intent.putExtra("ProductListNewFragment.FLAG","ProductListNewFragment.GET_SEARCH");
		startActivity(intent);
	}

	@Override
	public void showKeyboard() {
	
	}

	
}
