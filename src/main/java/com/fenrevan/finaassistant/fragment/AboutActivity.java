/*
 * Shows the installed version and turns each of four rows into a CommonActivity page. A click
 * picks the page key and, for web pages, a title; openPage puts both into the intent. The activity
 * itself listens for clicks on the rows and on the toolbar's back button.
 */
package com.fenrevan.finaassistant.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.utils.AppUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

/**
 * 关于我们（个人中心）：当前版本，以及打开 CommonActivity 中关于、版本、应用说明、帮助各页的入口
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_about);
		ToolBarUtil toolBarUtil = new ToolBarUtil(this);
		toolBarUtil.setToolBar("关于我们", this);
		TextView version = (TextView) findViewById(R.id.about_tv_version);
		// E.g. version name 1.2.0 shows as 当前版本：V1.2.0.
		version.setText("当前版本：V" + AppUtil.getVersionName(this));
		findViewById(R.id.about_tv_fa100).setOnClickListener(this);
		findViewById(R.id.about_tv_app).setOnClickListener(this);
		findViewById(R.id.about_tv_desc).setOnClickListener(this);
		// All four rows route through onClick below, which tells them apart by view id.
		findViewById(R.id.about_tv_help).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.toolbar_iv_back:
				finish();
				break;
			case R.id.about_tv_fa100:
				openPage(CommonActivity.FG_ABOUT_FA100, "关于贷多多100");
				break;
			case R.id.about_tv_app:
				openPage(CommonActivity.FG_ABOUT_APP, null);
				break;
			case R.id.about_tv_desc:
				openPage(CommonActivity.FG_ABOUT_DESC, "应用说明");
				break;
			case R.id.about_tv_help:
				openPage(CommonActivity.FG_ABOUT_HELP, "帮助");
				break;
		}
	}

	/**
	 * 版本页自己设置标题，网页各页的标题由 title 带过去
	 */
	private void openPage(int key, String title) {
		Intent intent = new Intent(this, CommonActivity.class);
		intent.putExtra(CommonActivity.KEY, key);
		if (title != null) {
			intent.putExtra("title", title);
		}
		startActivity(intent);
	}
}
