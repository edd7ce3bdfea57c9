package com.fenrevan.finaassistant.ui.burse;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.ui.burse.fragment.LMNewsFragment;
import com.fenrevan.finaassistant.ui.burse.fragment.LMTopFragment;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

/**
 * 红包榜: the latest winners and the ranking on two tabs.
 */
public class ListEnvelopesActivity extends BaseActivity {

	private ToolBarUtil barUtil;
	private TextView[] tabs = new TextView[2];
	private Fragment[] fragments = new Fragment[2];
	private int curIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_burse_lm_tabs);
		initView();
		changeTab(0);
	}

	private void initView() {
		barUtil = new ToolBarUtil(this);
		barUtil.setToolBar("红包榜", this);
		barUtil.setStyle(3);
		tabs[0] = (TextView) findViewById(R.id.tv_lm_tab_left);
		tabs[1] = (TextView) findViewById(R.id.tv_lm_tab_right);
		tabs[0].setText("最新红包");
		tabs[1].setText("红包排行");
		tabs[0].setOnClickListener(this);
		tabs[1].setOnClickListener(this);
		fragments[0] = new LMNewsFragment();
		fragments[1] = new LMTopFragment();
	}

	/**
	 * Tabs are added once and then shown or hidden, so each keeps its list and the fragments'
	 * Hidden flag follows the tab.
	 */
	private void changeTab(int index) {
		if (curIndex == index) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (curIndex != -1) {
			transaction.hide(fragments[curIndex]);
		}
		if (fragments[index].isAdded()) {
			transaction.show(fragments[index]);
		} else {
			transaction.add(R.id.fl_lm_container, fragments[index]);
		}
		transaction.commit();
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(Color.parseColor(i == index ? "#E94B3C" : "#576473"));
		}
		curIndex = index;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_iv_back:
			finish();
			break;
		case R.id.tv_lm_tab_left:
			changeTab(0);
			break;
		case R.id.tv_lm_tab_right:
			changeTab(1);
			break;
		default:
			break;
		}
	}
}
