/*
 * Help screen for withdrawals that shows ac_cash_explain under a toolbar titled 提现说明, whose back
 * action simply finishes the activity.
 */
package com.fenrevan.finaassistant.ui.burse;

import android.os.Bundle;
import android.view.View;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

public class CashExplainActivity extends BaseActivity {
	private ToolBarUtil barUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_cash_explain);
		barUtil = new ToolBarUtil(this);
		barUtil.setToolBar("提现说明", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		barUtil.setStyle(3);
	}
}
