/*
 * Shows the product categories the server returns for the stored user id as tappable rows, and
 * opens a product screen for the tapped one. onCreate sets up the toolbar, the TransitionLayout
 * and the string arrays before initData sends the request tagged GET. The callback turns each
 * integer in the "Result" array into a row through addView. Each row's view id holds the server
 * type and its tag holds the title, which onClick reads to pick and fill the next screen. Failures
 * show the reload state, and reload() shows loading and repeats the request.
 */
package com.ui.visual.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnChoiceActivity extends BaseActivity implements TransitionLayout.ReloadListener {
	private TransitionLayout transitionLayout;
	private ToolBarUtil barUtil;
	private LinearLayout container;
	private String[] titles;
	private String[] tips;
	
	/**
	 * Request tag shared by initData, the callback and onDestroy; callbacks carrying any other tag
	 * are ignored.
	 */
	private static final String GET = "OwnChoiceActivity.Get";
	/**
	 * Indexed by the display index that addView computes, in the same order as the titles and tips
	 * arrays.
	 */
	private int[] images = { R.drawable.product_type_big_qi_color,R.drawable.product_type_big_ge_color,
			R.drawable.product_type_big_che_color,R.drawable.product_type_big_fang_color,
			R.drawable.product_type_big_guo_color,
			R.drawable.product_type_big_piao_color,R.drawable.product_type_big_kuai_color};
	private int[] imagesTo = { R.drawable.product_type_big_qi,R.drawable.product_type_big_ge,
			R.drawable.product_type_big_che,R.drawable.product_type_big_fang,
			R.drawable.product_type_big_guo,
			R.drawable.product_type_big_piao};

	private OkStringCallBack okCallback = new OkStringCallBack(this) {
		
		@Override
		public void onResponse(Object tag, Response response, String t) {
			if (tag.equals(GET)) {
				// Content is shown before parsing; a JSONException switches to the reload option.
				transitionLayout.showContent();
				try {
					JSONObject json = new JSONObject(t);
					JSONArray array = json.getJSONArray("Result");
					// An empty array shows the empty message instead of any rows.
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							int type = array.getInt(i);
							addView(type);
						}
					} else {
						transitionLayout.showEmpty("抱歉！当前没有适合该借款人的金融产品");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					transitionLayout.showReload();
				}
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			if (tag.equals(GET)) {
				transitionLayout.showReload();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_own_choice);
		initView();
		initData();
	}

	private void initData() {
		// Reads the user id from the "UserInfo" preferences, with an empty default, and appends it
		// to the URL.
		String customerPersonInfoId = Preferences.getString(this, "UserInfo",
				"USERID", "");
		okHttp.get(ConstantValues.uri.FUNDPRODUCTTYPES+customerPersonInfoId, GET, okCallback);
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending request under this tag before the activity is torn down.
		okHttp.cancelTag(GET);
		super.onDestroy();
	}

	private void initView() {
		barUtil = new ToolBarUtil(this);
		barUtil.setToolBar("自主选择", R.drawable.generic_icon_back_click, this);
		transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
		transitionLayout.setReloadListener(this);
		container = (LinearLayout) findViewById(R.id.own_choice_ll_container);
		// These arrays share their order with images, so all three must stay aligned by display
		// index.
		titles = getResources().getStringArray(R.array.productTypeTitles);
		tips = getResources().getStringArray(R.array.productTypeTips);
	}

	private void addView(int type) {
		View root = LayoutInflater.from(this).inflate(R.layout.item_lv_mine,null);
		ImageView icon = (ImageView) root.findViewById(R.id.iv_mine_icon);
		TextView title = (TextView) root.findViewById(R.id.tv_mine_title);
		TextView tip = (TextView) root.findViewById(R.id.tv_mine_tip);
		// Maps the server's product type to the index in the title, tip and image arrays
		int index = -1;
		// For example, server type 2 gives index 4, so the row shows the fifth title, tip and
		// image.
		if (type == 0) { index = 0; }
		else if (type == 1) { index = 1; }
		else if (type == 2) { index = 4; }
		else if (type == 3) { index = 5; }
		else if (type == 4) { index = 3; }
		else if (type == 5) { index = 2; }
		else if (type == 6) { index = 6; }
		title.setText(titles[index]);
		tip.setText(tips[index]);
		icon.setImageResource(images[index]);
		root.setTag(titles[index]);
		// The view id carries the server type so that onClick can tell which row was tapped.
		root.setId(type);
		root.setOnClickListener(this);
		container.addView(root);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_iv_back:
			finish();
			break;
		
		// Types 0 to 5 open the product list with an int productType, while type 6 opens
		// ProductMoreActivity with productType as the string "6".
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			toProductList(v);
			break;

		case 6:
			Intent intent = new Intent(OwnChoiceActivity.this,
					ProductMoreActivity.class);
			intent.putExtra("productType", "6");
			intent.putExtra("title", v.getTag().toString());
			startActivity(intent);
			break;
		}
	}

	/**
	 * Passes the row's type as an int extra and its title tag as the screen title.
	 */
	private void toProductList(View v) {
		int type = v.getId();
		Intent intent = new Intent(OwnChoiceActivity.this,
				ProductListActivity.class);
		intent.putExtra("productType", type);
		intent.putExtra("title", v.getTag().toString());
		if (type == 6) {
			intent.setClass(this, ProductMoreActivity.class);
		}
		startActivity(intent);
	}

	@Override
	public void reload() {
		// Called by TransitionLayout through the reload listener set in initView.
		transitionLayout.showLoading();
		initData();
	}

}
