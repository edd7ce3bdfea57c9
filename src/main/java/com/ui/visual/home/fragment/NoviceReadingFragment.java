/*
 * Chooses the web page that a reading page shows from its MustRead index.
 */
package com.ui.visual.home.fragment;

import android.os.Bundle;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.fragment.AboutWebViewFragment;

/**
 * 新手必读的一页（NoviceReadingActivity 的 ViewPager 页面），参数 MustRead 为页码：
 * 0 我们能（首页介绍页 1），1 您需要（首页介绍页 2：如何获知推荐码），2 如何借（轻松三四步借到钱）
 */
public class NoviceReadingFragment extends AboutWebViewFragment {

	@Override
	protected String getUrl(Bundle args) {
		// Bundle.getInt gives 0 for a missing key, so a missing index shows the first page. Index
		// 2 and any other value fall through to the easy-steps page.
		switch (args.getInt("MustRead")) {
			case 0:
				return ConstantValues.uri.HTML_INDEX_TAB1;
			case 1:
				return ConstantValues.uri.HTML_INDEX_TAB2;
			default:
				return ConstantValues.uri.WV_EASY_STEP;
		}
	}
}
