package com.fenrevan.finaassistant.ui.burse;

import android.os.Bundle;
import android.view.View;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

/**
 * 发红包规则, opened from the send screen's toolbar. Static page.
 */
public class SendLuckMoneyExplainActivity extends BaseActivity {
	private ToolBarUtil barUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_send_luck_money_explain);
		barUtil = new ToolBarUtil(this);
		barUtil.setToolBar("发红包规则", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		barUtil.setStyle(3);
	}
}
