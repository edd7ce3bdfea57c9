/*
 * Shows the fund products listed in one financing recommendation report, using the shared
 * ProductListUtil row layout and binding. Tapping a row opens ProductDetailActivity for that
 * product. Tapping its apply button saves the product id and channel to preferences and then
 * starts the host activity's logic. setContent can be called with configuration lists, which it
 * stores by parameter name.
 */
package com.ui.visual.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.ProductDetailActivity;
import com.ui.visual.apply.bean.AppDataConfig;
import com.ui.visual.home.activity.FinancingreCommendReportDetailActivity;
import com.ui.visual.home.activity.ProductListUtil;
import com.ui.visual.home.bean.FinancingreCommendReportDetailBean;

import java.util.ArrayList;
import java.util.List;

public class FinancingreCommendReportDetailAdapter extends BaseAdapter {
	
	/**
	 * These four lists are filled only by setContent and stay null until it is called with a
	 * matching entry.
	 */
	private List<AppDataConfig.ContentBean.ItemsBean> repaymentType;// 贷款产品 > 还款方式
	private List<AppDataConfig.ContentBean.ItemsBean> applicableType;// 贷款产品 >
														// 适用企业类型
	private List<AppDataConfig.ContentBean.ItemsBean> productType;// 贷款产品 > 产品类型
	private List<AppDataConfig.ContentBean.ItemsBean> periodType;// 最大期限类型

	private LayoutInflater inflater;
	
	private Context context;

	private ArrayList<FinancingreCommendReportDetailBean.FundProduct> datas;
	/**
	 * The inflater is created once from the given context and reused for every new row.
	 */
	public FinancingreCommendReportDetailAdapter(Context context, ArrayList<FinancingreCommendReportDetailBean.FundProduct> datas) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.datas = datas;
	}

	/**
	 * Each entry is matched by ParamName to one of four lists; unknown names are ignored, and a
	 * later entry with the same name replaces an earlier one.
	 */
	public void setContent(List<AppDataConfig.ContentBean> content_list){
		for(AppDataConfig.ContentBean content:content_list){
			if (StringUtil.isSame(content.ParamName, "RepaymentType")) {
				repaymentType = content.Items;
			} else if (StringUtil.isSame(content.ParamName,"ApplicableType")) {
				applicableType = content.Items;
			} else if (StringUtil.isSame(content.ParamName, "ProductTypes")) {
				productType = content.Items;
			}else if (StringUtil.isSame(content.ParamName, "PeriodType")) {
				periodType = content.Items;
			}
		}
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are inflated and wrapped in a ProductListUtil.ViewHolder only for new rows;
		// recycled rows get their holder back from the tag.
		ProductListUtil.ViewHolder holder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_product_new, null);
			holder = new ProductListUtil.ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ProductListUtil.ViewHolder) convertView.getTag();
		}

		final FinancingreCommendReportDetailBean.FundProduct p = datas.get(position);
		// All field binding for the row is done by ProductListUtil.initProductListItem, so the
		// same product row looks the same here as wherever that helper is used.
		ProductListUtil.initProductListItem(p, holder);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 产品详情
				Intent intent = new Intent(context, ProductDetailActivity.class);
				intent.putExtra("FundProductId", p.FundProductId);
				// CreateChannel is always sent as "1" from this list, both here and in the saved
				// apply preferences below.
				intent.putExtra("CreateChannel", "1");
				context.startActivity(intent);
			}
		});
		holder.apply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The product id and channel are saved under the "Apply" preference group before
				// logic.start() runs; the context must be a
				// FinancingreCommendReportDetailActivity, or the cast throws ClassCastException.
				Preferences.putString(context, "Apply", "FundProductId", p.FundProductId);
				Preferences.putString(context, "Apply", "CreateChannel", "1");
				((FinancingreCommendReportDetailActivity)context).logic.start();
			}
		});
		return convertView;
	}

}
