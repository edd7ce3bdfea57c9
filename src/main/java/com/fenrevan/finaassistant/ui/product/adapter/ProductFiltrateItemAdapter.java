/*
 * Draws one filter group's options as selectable chips for ProductFiltrateActivity. Each tap flips
 * the option's isSelect flag, tells the activity through isSelect(), and redraws the grid so the
 * chip colors follow the flag.
 */
package com.fenrevan.finaassistant.ui.product.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.product.ProductFiltrateActivity;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AppDataConfig;

import java.util.List;

/**
 * GridView产品筛选项的item适配器
 */
public class ProductFiltrateItemAdapter extends BaseAdapter {
	private ProductFiltrateActivity activity;
	private List<AppDataConfig.ContentBean.ItemsBean> datas;

	public ProductFiltrateItemAdapter(ProductFiltrateActivity activity,List<AppDataConfig.ContentBean.ItemsBean> datas){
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
			// A new TextView is inflated on every call and convertView is not used, so the colors
			// and the listener below always start from a fresh view.
			view = (TextView) View.inflate(activity, R.layout.item_item_product_filtrate, null);
		view.setText(itemsBean.Name);
		// Selected chips use white text on shape_bg_blue_conner. Unselected chips use the other
		// text color on shape_bg_gray_conner.
		if(itemsBean.isSelect){
			view.setTextColor(Color.parseColor("#ffffff"));
			view.setBackgroundResource(R.drawable.shape_bg_blue_conner);
		}else{
			view.setTextColor(Color.parseColor("#4c4c4c"));
			view.setBackgroundResource(R.drawable.shape_bg_gray_conner);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(itemsBean.isSelect){
					itemsBean.isSelect=false;
				}else{
					itemsBean.isSelect=true;
				}
				// The activity is told before the redraw, so it already sees the flipped flag.
				activity.isSelect();
				notifyDataSetChanged();
			}
		});
		return view;
	}
}
