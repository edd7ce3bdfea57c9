/*
 * List adapter showing one product per row as a type icon and a name. Rows are recycled through a
 * static ViewHolder kept in each view's tag. The icon resource is looked up by
 * CharUtil.getProductListPic from the product's type.
 */
package com.fenrevan.finaassistant.ui.questionnaire.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.questionnaire.entity.QuesitionnaireProduct.Data;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.List;

/**
 * 可预评估的产品：每行一个产品类型图标和产品名称
 */
public class ProductListAdapter extends BaseAdapter {
	private List<Data> datas;
	private LayoutInflater inflater;

	public ProductListAdapter(Context mContext, List<Data> datas) {
		this.datas = datas;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating against parent with attachToRoot false applies the row layout's params
			// without adding the row to the list yet.
			convertView = inflater.inflate(R.layout.item_lv_question_product, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Data data = datas.get(position);
		// Icon and name are set on every call, so a recycled row shows only the current product's
		// data.
		holder.type.setImageResource(CharUtil.getProductListPic(data.ProductType));
		// TextUtils.isEmpty covers both null and empty names, and both are shown as an empty
		// string.
		holder.name.setText(TextUtils.isEmpty(data.ProductName) ? "" : data.ProductName);
		return convertView;
	}

	static class ViewHolder {
		ImageView type;
		TextView name;

		public ViewHolder(View v) {
			type = (ImageView) v.findViewById(R.id.iv_product_type);
			name = (TextView) v.findViewById(R.id.tv_product_name);
		}
	}
}
