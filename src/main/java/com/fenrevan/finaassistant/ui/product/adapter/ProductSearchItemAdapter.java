/*
 * Draws one search-filter group's options as toggle chips in a SearchActivity grid. A tap flips
 * the option's isSelect flag and redraws only this grid. The activity gets no callback, so it must
 * read selections from the ItemsBean objects themselves.
 */
package com.fenrevan.finaassistant.ui.product.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.search.activity.SearchActivity;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AppDataConfig;

import java.util.List;

/**
 * GridView产品搜索项的item适配器
 */
public class ProductSearchItemAdapter extends BaseAdapter {
	private SearchActivity activity;
	private List<AppDataConfig.ContentBean.ItemsBean> datas;

	public ProductSearchItemAdapter(SearchActivity activity,List<AppDataConfig.ContentBean.ItemsBean> datas){
		this.activity=activity;
		this.datas=datas;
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
		final AppDataConfig.ContentBean.ItemsBean itemsBean = datas.get(position);
		TextView view;
			// Inflated anew on every call without reusing convertView, so each chip starts from a
			// fresh view before its color and listener are set.
			view = (TextView) View.inflate(activity, R.layout.item_item_product_filtrate, null);
		view.setText(itemsBean.Name);
		// Selected options get the shape_bg_conner_select background and their own text color, so
		// after notifyDataSetChanged the look always mirrors isSelect.
		if(itemsBean.isSelect){
			view.setTextColor(Color.parseColor("#2ba2f6"));
			view.setBackgroundResource(R.drawable.shape_bg_conner_select);
		}else{
			view.setTextColor(Color.parseColor("#1a1a1a"));
			view.setBackgroundResource(R.drawable.shape_bg_conner_normal);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(itemsBean.isSelect){
					itemsBean.isSelect=false;
				}else{
					itemsBean.isSelect=true;
				}
				notifyDataSetChanged();
			}
		});
		return view;
	}
}
