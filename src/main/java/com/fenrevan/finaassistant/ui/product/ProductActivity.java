/*
 * Shows the financial product candidates passed in the launching Intent, sorted by OrderIndex and
 * displayed through ProductAdapter. onCreate runs initView before initData because initData writes
 * into the views that initView finds. In search mode the screen shows either an empty prompt or a
 * result-count banner, and the handler hides that banner two seconds later. Outside search mode
 * the search icon opens ProductSearchActivity with the same list, type and channel.
 */
package com.fenrevan.finaassistant.ui.product;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.ui.product.adapter.ProductAdapter;
import com.fenrevan.finaassistant.ui.product.bean.ProductItem;
import com.fenrevan.finaassistant.ui.product.bean.ProductList;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;

public class ProductActivity extends BaseActivity implements OnClickListener {

	private ImageView back, search;
	// 0：热门 1：全部
	private int type = -1;
	private ProductAdapter adapter;
	private TextView title, search_result, emptyText;
	private ListView lv_list;
	private ProductList productList = new ProductList();
	private View empty;
	/**
	 * Channel read from the Intent, -1 if absent; it is passed to the adapter and forwarded to the
	 * search screen.
	 */
	private int CreateChannel;
	private boolean isSearch;
	private String searchName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_product);
		initView();
		initData();
	}

	private void initData() {
		productList = (ProductList) getIntent().getExtras().get("productList");
		CreateChannel = getIntent().getIntExtra("CreateChannel", -1);
		type = getIntent().getIntExtra("type", -1);
		isSearch=getIntent().getBooleanExtra("isSearch", false);
		if(isSearch){
			searchName=getIntent().getStringExtra("searchName");
			// Search result screens hide their search icon, so a new search cannot be started from
			// one.
			search.setVisibility(View.GONE);
		}
		if (type == 0) {
			title.setText("热门候选产品");
		} else if (type == 1) {
			title.setText("全部候选产品");
		}

		back.setOnClickListener(this);
		search.setOnClickListener(this);
		// Must run before setlist so the adapter gets the sorted list; it also replaces a null
		// product list with an empty one.
		setOrder();
		adapter = new ProductAdapter(this, CreateChannel);
		adapter.setlist(productList.product);
		lv_list.setAdapter(adapter);
		if(isSearch){
			// After setOrder the list is never null, so only its size decides between the empty
			// prompt and the banner.
			if(productList.product==null||productList.product.size()==0){
				empty.setVisibility(View.VISIBLE);
				emptyText.setText("抱歉，当前没有搜索到相关的金融产品");
			}else{
				String str = "根据“" + searchName + "”,为您找到了" + productList.product.size()
				+ "个金融产品";
		search_result.setText(str);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		SpannableStringBuilder builder = new SpannableStringBuilder(
				search_result.getText().toString());
		// The span covers both quotes and the term between them: for searchName abc the quotes are
		// at indices 2 and 6, giving the range 2 to 7, end exclusive.
		builder.setSpan(redSpan, str.indexOf("“"), str.indexOf("”") + 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		search_result.setText(builder);
		search_result.setVisibility(View.VISIBLE);
		// Message 0 tells the handler to hide this banner after two seconds.
		handler.sendEmptyMessageDelayed(0, 2000);
			}
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				search_result.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Sorts the list in place by ascending OrderIndex: for each position i, any later item j with
	 * a lower OrderIndex is swapped in. For OrderIndex 3,1,2, i=0 swaps with j=1 giving 1,3,2,
	 * then i=1 swaps with j=2 giving 1,2,3.
	 */
	private void setOrder() {
		if (productList.product == null) productList.product = new ArrayList<ProductItem>();
		for (int i = 0; i < productList.product.size() - 1; i++) {
			for (int j = i + 1; j < productList.product.size(); j++) {
				if (productList.product.get(j).OrderIndex < productList.product
						.get(i).OrderIndex) {
					ProductItem temp = productList.product.get(i);
					productList.product.set(i, productList.product.get(j));
					productList.product.set(j, temp);
				}
			}
		}
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.top_back);
		search = (ImageView) findViewById(R.id.iv_help);
		title = (TextView) findViewById(R.id.top_title);
		search.setImageResource(R.drawable.ic_search);
		search.setPadding(DensityUtil.dip2px(this, 13),
				DensityUtil.dip2px(this, 13), DensityUtil.dip2px(this, 13),
				DensityUtil.dip2px(this, 13));
		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));
		search_result = (TextView) findViewById(R.id.product_tv_search);
		lv_list = (ListView) findViewById(R.id.product_lv_list);
		empty=findViewById(R.id.layout_prompt_empty);
		emptyText=(TextView) findViewById(R.id.tv_prompt_empty_text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.iv_help:
			Intent i = new Intent(this, ProductSearchActivity.class);
			i.putExtra("type", type);
			i.putExtra("productList", productList);
			i.putExtra("CreateChannel", CreateChannel);
			startActivity(i);
			break;

		default:
			break;
		}
	}
}
