/*
 * Renders institution declaration history with the same holder-based row recycling as the product
 * history list, inflating item_declare_history_organization instead. The status text comes
 * straight from the record's DeclareStateName. Only the text color is chosen from the numeric
 * DeclareState. Records are read by position from the list passed to the constructor, which is
 * kept by reference.
 */
package com.fenrevan.finaassistant.ui.product.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.product.bean.DeclareOrganizationHistoryBean;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;

public class DeclareHistoryOrganizationAdapter extends BaseAdapter {
	
	private Activity activity;
	ArrayList<DeclareOrganizationHistoryBean.DeclareOrganizationHistoryInfo> datas;
	
	public DeclareHistoryOrganizationAdapter(Activity activity,ArrayList<DeclareOrganizationHistoryBean.DeclareOrganizationHistoryInfo> datas) {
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
		// Inflation and view lookup happen only for a fresh row; a recycled row brings its holder
		// back through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_declare_history_organization, null);
			holder.declare_tv_product_name = (TextView) convertView.findViewById(R.id.declare_tv_product_name);
			holder.declare_tv_reality_product_name = (TextView) convertView.findViewById(R.id.declare_tv_reality_product_name);
			holder.declare_tv_declare_state = (TextView) convertView.findViewById(R.id.declare_tv_declare_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DeclareOrganizationHistoryBean.DeclareOrganizationHistoryInfo data = datas.get(position);
		// FundCompanyName fills the "reality" view and DeclareCompanyName the declared view. Each
		// empty value, status name included, shows "暂无".
		holder.declare_tv_reality_product_name.setText(StringUtil.isEmpty(data.FundCompanyName) ? "暂无" : data.FundCompanyName);
		holder.declare_tv_product_name.setText(StringUtil.isEmpty(data.DeclareCompanyName) ? "暂无" : data.DeclareCompanyName);
		holder.declare_tv_declare_state.setText(StringUtil.isEmpty(data.DeclareStateName) ? "暂无" : data.DeclareStateName);
		
		// Color only: 0 uses a fixed hex color, 1 and 2 share the blue resource, and 3 uses
		// standard_enable_false. For any other value the text is still updated above, but a
		// recycled row keeps the previous record's color.
		switch (data.DeclareState) {
		case 0:
			holder.declare_tv_declare_state.setTextColor(Color.parseColor("#ec1717"));
			break;
		case 1:
			holder.declare_tv_declare_state.setTextColor(activity.getResources().getColor(R.color.standard_bg_blue));
			break;
		case 2:
			holder.declare_tv_declare_state.setTextColor(activity.getResources().getColor(R.color.standard_bg_blue));
			break;
		case 3:
			holder.declare_tv_declare_state.setTextColor(activity.getResources().getColor(R.color.standard_enable_false));
			break;
		}
		return convertView;
	}
	
	
	class ViewHolder {
		public TextView declare_tv_product_name;			// 申请的机构名称
		public TextView declare_tv_reality_product_name;	// 真实的投资机构名称
		public TextView declare_tv_declare_state;			// 申请状态
	}

}
