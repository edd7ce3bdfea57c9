/*
 * Collects a keyword and opens ProductQueryListActivity with it, forwarding isHot, productType and
 * exceptIds from its own Intent. A text watcher enables the query button only when the field is
 * not empty according to StringUtil.isEmpty.
 */
package com.ui.visual.apply;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

/**
 * 查询界面
 */
public class ProductQueryActivity extends BaseActivity implements TextWatcher {

	private EditText et_condition;
	private Button bt_query;
	private ToolBarUtil barUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_product_query);
		initView();
		initListener();
	}

	private void initListener() {
		bt_query.setOnClickListener(this);
		et_condition.addTextChangedListener(this);
	}

	private void initView() {
		barUtil = new ToolBarUtil(this);
		barUtil.setToolBar("查询", R.drawable.generic_icon_back_click, this);
		et_condition = (EditText) findViewById(R.id.product_query_et_condition);
		bt_query = (Button) findViewById(R.id.product_query_bt_query);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_iv_back:
			finish();
			break;
		case R.id.product_query_bt_query:

			Intent intent = new Intent(ProductQueryActivity.this, ProductQueryListActivity.class);
			// The keyword is sent exactly as typed, without trimming.
			intent.putExtra("keyWord", et_condition.getText().toString());
			intent.putExtra("isHot", getIntent().getBooleanExtra("isHot", false));
			// Read as a string, to match the string value that ProductListActivity sends.
			intent.putExtra("productType", getIntent().getStringExtra("productType"));
			intent.putExtra("exceptIds", getIntent().getStringExtra("exceptIds"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Required by TextWatcher; only afterTextChanged does any work.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after each edit, so until the first change the button keeps whatever enabled state
		// the layout gives it; clearing the field disables it again.
		if (StringUtil.isEmpty(s.toString())) {
			bt_query.setEnabled(false);
		} else {
			bt_query.setEnabled(true);
		}
	}

}
