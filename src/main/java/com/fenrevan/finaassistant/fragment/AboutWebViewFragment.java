/*
 * Shows one web page inside CommonActivity. onCreateView builds the WebView, copies the title
 * argument to the host's title bar and loads the address that getUrl picks from the type argument.
 * onDestroyView releases the WebView.
 */
package com.fenrevan.finaassistant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

/**
 * CommonActivity 中显示网页的页面（关于、应用说明、帮助、三步搞定、任意网址）。
 * 参数：title 标题，type 为 CommonActivity 的 fg_key，FG_WEB_VIEW 时另带 ActivityTransmitKey.URL。
 */
public class AboutWebViewFragment extends BaseFragment {
	private View root;
	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fg_about_webview, container, false);
		webView = (WebView) root.findViewById(R.id.about_wv_content);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页面打开
		webView.setWebViewClient(new WebViewClient());
		Bundle args = getArguments();
		// The title is set only when the host is CommonActivity. A missing title argument passes
		// null.
		if (getActivity() instanceof CommonActivity) {
			((CommonActivity) getActivity()).setTitle(args.getString("title"));
		}
		String url = getUrl(args);
		// With no address, e.g. an unlisted type, the WebView stays blank instead of loading an
		// empty url.
		if (StringUtil.isNotEmpty(url)) {
			webView.loadUrl(url);
		}
		return root;
	}

	/**
	 * 按 type 选择要显示的页面
	 */
	protected String getUrl(Bundle args) {
		// A missing type reads as -1 and falls through to null. FG_ABOUT_APP, which is not listed
		// here, does the same.
		switch (args.getInt("type", -1)) {
			case CommonActivity.FG_ABOUT_RY100:
				return ConstantValues.uri.HTML_INDEX_TAB1;
			case CommonActivity.FG_ABOUT_FA100:
				return ConstantValues.uri.HTML_INDEX_TAB2;
			case CommonActivity.FG_ABOUT_DESC:
				return ConstantValues.uri.FUNCTIONAL;
			case CommonActivity.FG_ABOUT_HELP:
			// Help and the easy-steps page show the same address.
			case CommonActivity.FG_EASY_STEP:
				return ConstantValues.uri.WV_EASY_STEP;
			case CommonActivity.FG_EASY_STEP2:
				return ConstantValues.uri.WV_EASY_STEP2;
			case CommonActivity.FG_WEB_VIEW:
				// The key is this literal text, so callers must store the url under exactly this
				// string.
				return args.getString("ActivityTransmitKey.URL");
		}
		return null;
	}

	@Override
	public void onDestroyView() {
		// Destroyed together with its view, since onCreateView makes a new WebView every time it
		// runs.
		webView.destroy();
		super.onDestroyView();
	}
}
