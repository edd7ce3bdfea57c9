package com.fenrevan.finaassistant.ui.burse;

import com.fenrevan.finaassistant.ui.burse.fragment.LMNewsFragment;
import com.fenrevan.finaassistant.ui.burse.fragment.LMTopFragment;

/**
 * 红包榜: the latest winners and the ranking on two tabs, laid out like 我的红包.
 */
public class ListEnvelopesActivity extends MyLuckyMoneyActivity {

	@Override
	protected void initTabs() {
		barUtil.setToolBar("红包榜", this);
		tabs[0].setText("最新红包");
		tabs[1].setText("红包排行");
		fragments[0] = new LMNewsFragment();
		fragments[1] = new LMTopFragment();
	}
}
