/*
 * Renders declaration-history records as list rows, each showing a declared product name, the
 * actual product name and a status label. getView inflates item_declare_history only when no row
 * is offered for reuse. It caches the row's three text views in a ViewHolder stored as the row's
 * tag, then fills them from the record at that position. The list given to the constructor is kept
 * by reference, so getCount and getView read whatever it holds at the time they run.
 */
package com.fenrevan.finaassistant.ui.product.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.product.bean.DeclareHistoryBean;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;

public class DeclareHistoryAdapter extends BaseAdapter {
	
	private Activity activity;
	/**
	 * Backing records, in display order; getView indexes it directly by position, so it must be
	 * non-null and its size must match getCount.
	 */
	ArrayList<DeclareHistoryBean.DeclareHistoryInfo> datas;
	
	public DeclareHistoryAdapter(Activity activity, ArrayList<DeclareHistoryBean.DeclareHistoryInfo> datas) {
		super();
		this.activity = activity;
		this.datas = datas;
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
		ViewHolder holder;
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// views are looked up once; otherwise the holder saved in the tag is reused and no lookups
		// are repeated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_declare_history, null);
			holder.declare_tv_product_name = (TextView) convertView.findViewById(R.id.declare_tv_product_name);
			holder.declare_tv_reality_product_name = (TextView) convertView.findViewById(R.id.declare_tv_reality_product_name);
			holder.declare_tv_declare_state = (TextView) convertView.findViewById(R.id.declare_tv_declare_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DeclareHistoryBean.DeclareHistoryInfo data = datas.get(position);
		// ProductName goes to the "reality" view and DeclareProductName to the declared-name view;
		// an empty value shows the placeholder "暂无".
		holder.declare_tv_reality_product_name.setText(StringUtil.isEmpty(data.ProductName) ? "暂无" : data.ProductName);
		holder.declare_tv_product_name.setText(StringUtil.isEmpty(data.DeclareProductName) ? "暂无" : data.DeclareProductName);
		
		// Status picks both label and color: 0 uses a fixed hex color, 1 and 2 share the blue
		// resource, and 3 uses qb_tip_1. Any other value sets nothing, so a recycled row keeps the
		// label and color of the record it showed before.
		switch (data.DeclarantStatus) {
		case 0:
			holder.declare_tv_declare_state.setText("处理中");
			holder.declare_tv_declare_state.setTextColor(Color.parseColor("#ec1717"));
			break;
		case 1:
			holder.declare_tv_declare_state.setText("已采纳");
			holder.declare_tv_declare_state.setTextColor(activity.getResources().getColor(R.color.standard_bg_blue));
			break;
		case 2:
			holder.declare_tv_declare_state.setText("已存在");
			holder.declare_tv_declare_state.setTextColor(activity.getResources().getColor(R.color.standard_bg_blue));
			break;
		case 3:
			holder.declare_tv_declare_state.setText("已放弃");
			holder.declare_tv_declare_state.setTextColor(activity.getResources().getColor(R.color.qb_tip_1));
			break;
		}
		return convertView;
	}
	
	
	class ViewHolder {
		public TextView declare_tv_product_name;			// 申请的产品名称
		public TextView declare_tv_reality_product_name;	// 真实的产品名称
		public TextView declare_tv_declare_state;			// 申请状态
	}

}
