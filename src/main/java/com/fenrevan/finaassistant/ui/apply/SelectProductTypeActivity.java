/*
 * Shows the loan product types that the current user may start an application with. initView
 * inflates one row per title with the row's position as its view id. initData then asks the server
 * which type codes apply to the user id stored in preferences. A successful reply hides every row
 * and re-shows only the listed ones in colour, while a failure shows an empty view whose refresh
 * button repeats the request. Server codes and row positions follow different orders, so the
 * response handler maps codes to rows and toProduct maps rows back to codes before opening
 * CreateApplyMainActivity.
 */
package com.fenrevan.finaassistant.ui.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectProductTypeActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private TextView title;
	private ImageView right;

	private LinearLayout container;
	private View loading;
	private View empty;
	private View emptyButton;
	
	/**
	 * Coloured icons for offered rows, indexed by row position; initView reads one per title, so
	 * there must be at least as many icons as titles.
	 */
	private int[] images = new int[]{R.drawable.product_type_big_qi_color, R.drawable.product_type_big_ge_color, R.drawable.product_type_big_che_color, R.drawable.product_type_big_fang_color, R.drawable.product_type_big_guo_color, R.drawable.product_type_big_piao_color};
	/**
	 * Plain icons shown on rows that are reset as not offered, indexed the same way as images.
	 */
	private int[] imagesTo = new int[]{R.drawable.product_type_big_qi, R.drawable.product_type_big_ge, R.drawable.product_type_big_che, R.drawable.product_type_big_fang, R.drawable.product_type_big_guo, R.drawable.product_type_big_piao};
	
	private String[] titles;
	private String[] tips;
	
	private static final String GET = "SelectProductTypeActivity.Get";
	
	private OkStringCallBack okCallback = new OkStringCallBack(this){
		@Override
		public void onResponse(Object tag, Response response, String t) {
			if(tag.equals(GET)){
				try {
					JSONObject o = new JSONObject(t);
					JSONArray array = o.getJSONArray("Result");
					// Every row is first disabled, hidden and given its plain icon, so types
					// missing from the reply stay hidden. The loop reads imagesTo by child index.
					for (int i = 0; i < container.getChildCount(); i++) {
						RelativeLayout child = (RelativeLayout) container.getChildAt(i);
						child.setEnabled(false);
						child.setVisibility(View.GONE);
						ImageView icon = (ImageView) child.findViewById(R.id.iv_mine_icon);
						icon.setImageResource(imagesTo[i]);
					}
					for (int i = 0; i < array.length(); i++) {
						// Server code to row position: 0→0, 1→1, 2→4, 3→5, 4→3, 5→2. Codes outside
						// 0–5 are ignored, and a repeated code only shows the same row again.
						int index = array.getInt(i);
						if(index == 0){
							//周转贷
							RelativeLayout child = (RelativeLayout) container.getChildAt(0);
							child.setEnabled(true);
							child.setVisibility(View.VISIBLE);
							ImageView icon = (ImageView) child.findViewById(R.id.iv_mine_icon);
							icon.setImageResource(images[0]);
						}else if(index == 1){
							//个金
							RelativeLayout child = (RelativeLayout) container.getChildAt(1);
							child.setEnabled(true);
							child.setVisibility(View.VISIBLE);
							ImageView icon = (ImageView) child.findViewById(R.id.iv_mine_icon);
							icon.setImageResource(images[1]);
						}else if(index == 2){
							//过桥
							RelativeLayout child = (RelativeLayout) container.getChildAt(4);
							child.setEnabled(true);
							child.setVisibility(View.VISIBLE);
							ImageView icon = (ImageView) child.findViewById(R.id.iv_mine_icon);
							icon.setImageResource(images[4]);
						}else if(index == 3){
							//票据
							RelativeLayout child = (RelativeLayout) container.getChildAt(5);
							child.setEnabled(true);
							child.setVisibility(View.VISIBLE);
							ImageView icon = (ImageView) child.findViewById(R.id.iv_mine_icon);
							icon.setImageResource(images[5]);
						}else if(index == 4){
							//房贷
							RelativeLayout child = (RelativeLayout) container.getChildAt(3);
							child.setEnabled(true);
							child.setVisibility(View.VISIBLE);
							ImageView icon = (ImageView) child.findViewById(R.id.iv_mine_icon);
							icon.setImageResource(images[3]);
						}else if(index == 5){
							//车贷
							RelativeLayout child = (RelativeLayout) container.getChildAt(2);
							child.setEnabled(true);
							child.setVisibility(View.VISIBLE);
							ImageView icon = (ImageView) child.findViewById(R.id.iv_mine_icon);
							icon.setImageResource(images[2]);
						}
					}
					// Loading and empty views are cleared only on successful parsing. A
					// JSONException is handled like a failed request.
					loading.setVisibility(View.GONE);
					empty.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
					// The failure path is reused with a null exception, which it never reads.
					onFailure(tag, null);
				}
			}
		}
		@Override
		public void onFailure(Object tag, IOException e) {
			if(tag.equals(GET)){
				loading.setVisibility(View.GONE);
				empty.setVisibility(View.VISIBLE);
				// A new listener replaces the old one on each failure. Tapping it brings back the
				// loading view and sends the request again.
				emptyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loading.setVisibility(View.VISIBLE);
						empty.setVisibility(View.GONE);
						initData();
					}
				});
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_select_product_type);
		initView();
		initData();
	}
	
	private void initData() {
		// The user id comes from the "UserInfo" preferences under "USERID" and is appended as a
		// query parameter.
		okHttp.get(ConstantValues.uri.PRODUCTTYPE + "?customerPersonInfoId=" + Preferences.getString(this, "UserInfo", "USERID", ""), GET, okCallback);
	}
	
	@Override
	protected void onDestroy() {
		okHttp.cancelTag(GET);
		super.onDestroy();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.top_back);
		title = (TextView) findViewById(R.id.top_title);
		back.setImageResource(R.drawable.generic_icon_back_click);
		// The padding is given in dp and converted to pixels for this screen.
		back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
		title.setText("创建借款申请");
		right = (ImageView) findViewById(R.id.iv_help);
		right.setVisibility(View.GONE);
		container = (LinearLayout) findViewById(R.id.ll_container);
		back.setOnClickListener(this);
		
		loading = findViewById(R.id.rl_apply_loading);
		empty = findViewById(R.id.layout_prompt_empty2);
		emptyButton = findViewById(R.id.tv_prompt_empty_refresh);
		
		titles = getResources().getStringArray(R.array.productTypeTitles);
		tips = getResources().getStringArray(R.array.productTypeTips);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < titles.length; i++) {
			View root = inflater.inflate(R.layout.item_lv_mine, null);
			ImageView icon = (ImageView) root.findViewById(R.id.iv_mine_icon);
			TextView title = (TextView) root.findViewById(R.id.tv_mine_title);
			TextView tip = (TextView) root.findViewById(R.id.tv_mine_tip);
			// Rows get ids 0 to titles.length-1; onClick and toProduct both switch on these ids.
			root.setId(i);
			root.setOnClickListener(this);
			icon.setImageResource(images[i]);
			title.setText(titles[i]);
			tip.setText(tips[i]);
			container.addView(root);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		// Cases 0–5 are the row ids set in initView, not resource ids.
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			toProduct(v);
			break;
		default:
			break;
		}
	}
	
	private void toProduct(View v){
		// The value stays -1 only for an id outside 0–5, which onClick never passes here.
		int productType = -1;
		// list position -> product type sent to the server
		switch (v.getId()) {
		case 0:
			productType = 0;
			break;
		case 1:
			productType = 1;
			break;
		case 2:
			productType = 5;
			break;
		case 3:
			productType = 4;
			break;
		case 4:
			productType = 2;
			break;
		case 5:
			productType = 3;
			break;
		}
		Intent i = new Intent(this, CreateApplyMainActivity.class);
		i.putExtra("productType", productType);
		// The title comes from the tapped row's position, so it matches the text shown on that
		// row.
		i.putExtra("title", titles[v.getId()]);
		startActivity(i);
	}

}
