/*
 * Lets the user toggle filter options from a list of ContentBean groups received in the Intent,
 * and returns the edited list as the result. initData reads the datas extra, sets the reset
 * button's color from the selection state and attaches ProductFiltrateAdapter. reset clears every
 * item's isSelect and refreshes the list. Back and confirm both put the same datas under "data"
 * with RESULT_OK, so edits are kept either way, and the system back key is ignored.
 */
package com.fenrevan.finaassistant.ui.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.ui.product.adapter.ProductFiltrateAdapter;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AppDataConfig.ContentBean;
import com.ui.visual.apply.bean.AppDataConfig.ContentBean.ItemsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选界面展示
 * 
 */
public class ProductFiltrateActivity extends BaseActivity {

	private TextView mBack, mReset, mConfirm;// 返回，重置，确认按钮
	private ImageView mLucency;
	private ListView mList;// 列表

	private ArrayList<ContentBean> datas;// 数据集
	private ProductFiltrateAdapter adapter;// 适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_product_filtrate);
		initView();
		initData();
		initListener();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mList = (ListView) findViewById(R.id.filtrate_lv_list);
		mBack = (TextView) findViewById(R.id.filtrate_tv_back);
		mReset = (TextView) findViewById(R.id.filtrate_tv_reset);
		mConfirm = (TextView) findViewById(R.id.filtrate_tv_confirm);
		mLucency = (ImageView) findViewById(R.id.lucency);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The mLucency image is shown each time the screen resumes and set invisible just before
		// finish on either exit button.
		mLucency.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化数据
	 */
	@SuppressWarnings("unchecked")
	private void initData() {
		// reset edits these items in place, and this same list is what both exit buttons return.
		datas = (ArrayList<ContentBean>) getIntent().getExtras().getSerializable("datas");
		isSelect();
		adapter = new ProductFiltrateAdapter(this, datas);
		mList.setAdapter(adapter);
	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		mBack.setOnClickListener(this);
		mReset.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.filtrate_tv_back:// 返回
			Intent intent = new Intent();
			intent.putExtra("data", datas);
			setResult(Activity.RESULT_OK, intent);
			mLucency.setVisibility(View.INVISIBLE);
			finish();
			break;
		case R.id.filtrate_tv_reset:// 重置
			reset();
			break;
		case R.id.filtrate_tv_confirm:// 确认
			Intent intent2 = new Intent();
			intent2.putExtra("data", datas);
			setResult(Activity.RESULT_OK, intent2);
			mLucency.setVisibility(View.INVISIBLE);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Left empty, so the system back key does nothing; the screen closes only through the back or
	 * confirm buttons.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * 重置内容
	 */
	private void reset() {
		for (int i = 0; i < datas.size(); i++) {
			List<ItemsBean> subData = datas.get(i).Items;
			for (int y = 0; y < subData.size(); y++) {
				subData.get(y).isSelect = false;
			}
		}
		// Re-runs the check after clearing, so the reset button switches to its no-selection
		// color.
		isSelect();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 判断是否有选中项
	 */
	public void isSelect() {
		// Stops at the first selected item in any group and gives the reset button its active
		// color; only when no item in any group is selected does it fall through to the other
		// color. Every group's Items list must be non-null.
		for (int i = 0; i < datas.size(); i++) {
			List<ItemsBean> subData = datas.get(i).Items;
			for (int y = 0; y < subData.size(); y++) {
				ItemsBean config = subData.get(y);
				if (config.isSelect) {
					mReset.setTextColor(Color.parseColor("#2ba2f6"));
					return;
				}
			}
		}
		mReset.setTextColor(Color.parseColor("#c8cacc"));
	}
}
