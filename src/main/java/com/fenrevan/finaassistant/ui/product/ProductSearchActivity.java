/*
 * Filters a product list passed in through the intent by a keyword and opens ProductActivity with
 * the matches. initData reads the list together with type and CreateChannel. Both default to -1
 * and are passed on unchanged, and a type of 0 or 1 chooses the title. On a search tap, empty
 * input shows a dialog. Otherwise getProductList builds the filtered list, which is sent in the
 * new intent along with the keyword and isSearch set to true.
 */
package com.fenrevan.finaassistant.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.ui.product.bean.ProductList;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.jinduoduo100.R;

public class ProductSearchActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private TextView title;
	private Button search;
	private EditText condition;
	private ProductList productList;
	private int type;
	private int CreateChannel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_product_search);
		initView();
		initData();
	}

	private void initData() {
		// The productList extra must be present, since getProductList walks it on every search.
		productList = (ProductList) this.getIntent().getExtras()
				.get("productList");
		type = this.getIntent().getIntExtra("type", -1);
		CreateChannel = this.getIntent().getIntExtra("CreateChannel", -1);
		if (type == 0) {
			title.setText("热门候选产品查询");
		} else if (type == 1) {
			title.setText("全部候选产品查询");
		}
		back.setOnClickListener(this);
		search.setOnClickListener(this);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.top_back);
		title = (TextView) findViewById(R.id.top_title);
		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9),
				DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
		search = (Button) findViewById(R.id.financia_search_bt_search);
		condition = (EditText) findViewById(R.id.financia_search_et_condition);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.financia_search_bt_search:
			String string = condition.getText().toString();
		  // Only the exact empty string is rejected; input made of spaces is searched as typed.
		  if (	"".equals(string)) {
			  PromptManager.showKownDialog(this, "请输入关键词查询", "我知道了");
			  return;
		 }
			Intent intnet = new Intent(this, ProductActivity.class);
			intnet.putExtra("type", type);
			intnet.putExtra("CreateChannel", CreateChannel);
			intnet.putExtra("searchName", string);
			intnet.putExtra("isSearch", true);
			intnet.putExtra("productList", getProductList(string));
			startActivity(intnet);
			break;
		case R.id.top_back:
			finish();
			break;

		default:
			break;
		}
	}

	// 根据关键字得到需要显示的产品列表
	private ProductList getProductList(String search) {
		ProductList newProductList = new ProductList();
		// Keeps the items whose ProductName contains the keyword as a case-sensitive substring, in
		// their original order; keyword Car matches Car Loan but not car loan. The source list is
		// left unchanged.
		for (int i = 0; i < productList.product.size(); i++) {
			String productName = productList.product.get(i).ProductName;
			if (productName.contains(search)) {
				newProductList.product.add(productList.product.get(i));
			}
		}
		return newProductList;
	}

}
