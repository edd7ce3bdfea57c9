/*
 * Shows a "more products" list by hosting one ProductListNewFragment with the GET_MORE flag and
 * the exceptIds taken from the Intent. The search view opens SearchCommonActivity with the same
 * exceptIds, and the title falls back to "更多产品" when the caller gives none.
 */
package com.ui.visual.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.ui.search.activity.SearchCommonActivity;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.fragment.ProductListNewFragment;

/**
 * 更多页界面
 */
public class ProductMoreActivity extends BaseActivity {

	private ToolBarUtil barUtil;
	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_product_more);
		initParamer();
		initView();
	}

	private void initParamer() {
		mTitle = getIntent().getStringExtra("title");
		// Covers both a missing and an empty "title" extra.
		if (StringUtil.isEmpty(mTitle)) {
			mTitle = "更多产品";
		}
	}

	private void initView() {
		barUtil = new ToolBarUtil(this);
		barUtil.setToolBar(mTitle, this);

		Bundle bundle = new Bundle();
		bundle.putString("ProductListNewFragment.FLAG", "ProductListNewFragment.GET_MORE");
		// Read from the unprefixed "exceptIds" extra, unlike ProductListNewActivity, which uses a
		// prefixed key.
		bundle.putString("ProductListNewFragment.exceptIds", getIntent().getStringExtra("exceptIds"));
		ProductListNewFragment fragment = new ProductListNewFragment();
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.product_more_fl_container, fragment, "")
				.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_iv_back:
			finish();
			break;
		case R.id.product_rl_search:
			Intent intent = new Intent(ProductMoreActivity.this, SearchCommonActivity.class);
			// exceptIds is passed on as received, so search sees the same exclusion list as this
			// page.
			intent.putExtra("exceptIds", getIntent().getStringExtra("exceptIds"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
