/*
 * Lists filter groups for ProductFiltrateActivity, one row per ContentBean, each showing the
 * group's DisplayName above a GridView of its Items. Every bind builds a new
 * ProductFiltrateItemAdapter for the row's grid. Selections survive this rebuild because they live
 * in each ItemsBean's isSelect flag, not in the adapter.
 */
package com.fenrevan.finaassistant.ui.product.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.product.ProductFiltrateActivity;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AppDataConfig;

import java.util.ArrayList;

public class ProductFiltrateAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied. getCount throws if it is null.
	 */
	private ArrayList<AppDataConfig.ContentBean> datas;
	private ProductFiltrateActivity activity;

	public ProductFiltrateAdapter(ProductFiltrateActivity activity,ArrayList<AppDataConfig.ContentBean> datas){
		this.activity=activity;
		this.datas=datas;
	}
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns no item and a zero id, so callers must read groups from their own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		Log.i("11111","创建1 : "+ position);
		if(convertView == null){
			Log.i("11111","创建2 : "+ position);
			viewHolder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_product_filtrate, null); 
			viewHolder.gridView = (GridView) convertView.findViewById(R.id.filtrate_gv_list);  
			viewHolder.title = (TextView) convertView.findViewById(R.id.filtrate_tv_title);  
			convertView.setTag(viewHolder);   
		}else{
			viewHolder = (ViewHolder) convertView.getTag();  
		}
		// The grid gets a fresh adapter on every bind, so a recycled row never shows another
		// group's options.
		AppDataConfig.ContentBean data = datas.get(position);
		viewHolder.title.setText(data.DisplayName);
		ProductFiltrateItemAdapter productFiltrateItemAdapter = new ProductFiltrateItemAdapter(activity,data.Items);
		viewHolder.gridView.setAdapter(productFiltrateItemAdapter);
		return convertView;
	}
	class ViewHolder{
		public GridView gridView;  
		public TextView title;
	}
}
