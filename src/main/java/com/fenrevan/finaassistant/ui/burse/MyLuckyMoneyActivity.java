package com.fenrevan.finaassistant.ui.burse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.ui.burse.fragment.LMReceivedFragment;
import com.fenrevan.finaassistant.ui.burse.fragment.LMSentFragment;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

/**
 * 我的红包: the received and the sent red envelopes on two tabs; the toolbar's 发红包 opens
 * SendRedEnvelopeActivity. With "goSent" true it opens on the sent tab.
 */
public class MyLuckyMoneyActivity extends BaseActivity {

	protected ToolBarUtil barUtil;
	protected TextView[] tabs = new TextView[2];
	protected Fragment[] fragments = new Fragment[2];
	private int curIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_burse_lm_tabs);
		initView();
		changeTab(getIntent().getBooleanExtra("goSent", false) ? 1 : 0);
	}

	private void initView() {
		barUtil = new ToolBarUtil(this);
		tabs[0] = (TextView) findViewById(R.id.tv_lm_tab_left);
		tabs[1] = (TextView) findViewById(R.id.tv_lm_tab_right);
		tabs[0].setOnClickListener(this);
		tabs[1].setOnClickListener(this);
		initTabs();
		barUtil.setStyle(3);
	}

	/**
	 * The title, the two tab names and their pages.
	 */
	protected void initTabs() {
		barUtil.setToolBar("我的红包", this, "发红包", this);
		tabs[0].setText("我收到的");
		tabs[1].setText("我发出的");
		fragments[0] = new LMReceivedFragment();
		fragments[1] = new LMSentFragment();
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
		} else {
			for (int i = 0; i < fragments.length; i++) {
				Fragment restored = getSupportFragmentManager().findFragmentByTag("lm_tab_" + i);
				if (restored != null) {
					fragments[i] = restored;
					transaction.hide(restored);
				}
			}
		}
		if (fragments[index].isAdded()) {
			transaction.show(fragments[index]);
		} else {
			transaction.add(R.id.fl_lm_container, fragments[index], "lm_tab_" + index);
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
		case R.id.toolbar_tv_right:
			startActivity(new Intent(this, SendRedEnvelopeActivity.class));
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
