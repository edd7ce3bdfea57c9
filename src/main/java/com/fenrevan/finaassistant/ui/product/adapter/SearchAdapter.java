/*
 * Serves two kinds of row for SearchActivity, checking the activity's currentProcutType on every
 * call. When it is 0, rows are filter groups from datas. Each has a title and a GridView driven by
 * a new ProductSearchItemAdapter, and the first row also has a reset link that calls
 * activity.reset(). Otherwise rows are entries from datas2 showing CompanyKeyWord, with a delete
 * icon that passes UserFundCompanySearchRecordId to deleteProductSearchHistory. After changing the
 * mode, the activity must call notifyDataSetChanged so the count and the layouts follow.
 */
package com.fenrevan.finaassistant.ui.product.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.product.bean.SearchOrganizationBean;
import com.fenrevan.finaassistant.ui.search.activity.SearchActivity;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AppDataConfig;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {
	private ArrayList<AppDataConfig.ContentBean> datas;
	private ArrayList<SearchOrganizationBean.SearchOrganizationInfo> datas2;
	private SearchActivity activity;

	public SearchAdapter(SearchActivity activity, ArrayList<AppDataConfig.ContentBean> datas,ArrayList<SearchOrganizationBean.SearchOrganizationInfo> datas2){
		this.activity=activity;
		this.datas=datas;
		this.datas2=datas2;
	}
	@Override
	public int getCount() {
		// Counts whichever list matches the current mode. Any value other than 0 counts datas2.
		return activity.currentProcutType == 0 ? datas.size() : datas2.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (activity.currentProcutType == 0){
			// A recycled view may come from the other mode's layout. A null gridView in its holder
			// marks a history row, so a new filter-group row is inflated instead of reusing it.
			if (convertView == null || ((ViewHolder)convertView.getTag()).gridView == null ) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(activity, R.layout.item_product_search, null);
				viewHolder.gridView = (GridView) convertView.findViewById(R.id.filtrate_gv_list);
				viewHolder.title = (TextView) convertView.findViewById(R.id.filtrate_tv_title);
				viewHolder.reset = (TextView) convertView.findViewById(R.id.filtrate_tv_reset);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
		}else{
			// Likewise, a null name marks a filter-group row, which cannot be reused for a history
			// entry.
			if (convertView == null || ((ViewHolder)convertView.getTag()).name == null ) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(activity, R.layout.item_search, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.search_tv_name);
				viewHolder.delete = (ImageView) convertView.findViewById(R.id.search_iv_delete);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
		}
		if (activity.currentProcutType == 0){
			AppDataConfig.ContentBean data = datas.get(position);
			viewHolder.title.setText(data.DisplayName);
			// Reset shows only on the first group. Recycled rows are set back to GONE, so it never
			// appears twice.
			if(position == 0){
				viewHolder.reset.setVisibility(View.VISIBLE);
				viewHolder.reset.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.reset();
					}
				});
			}else{
				viewHolder.reset.setVisibility(View.GONE);
			}
			ProductSearchItemAdapter productFiltrateItemAdapter = new ProductSearchItemAdapter(activity,data.Items);
			viewHolder.gridView.setAdapter(productFiltrateItemAdapter);
		}else if (activity.currentProcutType == 1){
			final SearchOrganizationBean.SearchOrganizationInfo searchOrganizationInfo = datas2.get(position);
			viewHolder.name.setText(searchOrganizationInfo.CompanyKeyWord);
			viewHolder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						activity.deleteProductSearchHistory(searchOrganizationInfo.UserFundCompanySearchRecordId);
				}
			});
		}
		return convertView;
	}
	/**
	 * One holder type serves both layouts. Only the fields of the layout it was made for are set,
	 * and the null checks above rely on this.
	 */
	class ViewHolder{
		public GridView gridView;
		public TextView title;
		public TextView reset;
		public TextView name;
		public ImageView delete;
	}
}
