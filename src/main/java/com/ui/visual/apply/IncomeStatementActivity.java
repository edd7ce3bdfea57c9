/*
 * Static screen that explains the average monthly net income over the last half year; it only sets
 * its layout and a toolbar whose back action closes it.
 */
package com.ui.visual.apply;

import android.os.Bundle;
import android.view.View;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

public class IncomeStatementActivity extends BaseActivity implements View.OnClickListener {
	private ToolBarUtil barUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_income_statement);
		initView();
	}
	private void initView() {
		barUtil=new ToolBarUtil(IncomeStatementActivity.this);
        barUtil.setToolBar("近半年月均净收入说明", R.drawable.generic_icon_back_click, this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Back is the only click handled; any other id falls through to the empty default.
			case R.id.toolbar_iv_back:
				finish();
				break;
			default:
				break;
		}
	}
}
