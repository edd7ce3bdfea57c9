package com.fenrevan.finaassistant.activity;

import com.ui.visual.home.activity.GuidancesActivity;

/**
 * 首次启动引导页：页面与 GuidancesActivity 相同。WelcomeActivity 以 startActivityForResult 打开它，
 * 只有收到 RESULT_OK 才继续启动，所以无论怎样离开（看完、跳过、返回键）都返回 RESULT_OK。
 */
public class GuidanceActivity extends GuidancesActivity {

	@Override
	public void finish() {
		setResult(RESULT_OK);
		super.finish();
	}
}
