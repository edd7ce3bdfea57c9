/*
 * Adapts the caller's list of SignContractPhoto entries to item_lv_signinfo rows, and reuses
 * recycled rows through a ViewHolder kept in each view's tag.
 */
package com.fenrevan.finaassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.entity.SignInfoContractPhotos.SignContractPhoto;
import com.fenrevan.jinduoduo100.R;

import java.util.List;

/**
 * 借款签约合同列表：每行一份合同，显示合同名称
 */
public class ContractAdapter extends BaseAdapter {

	private List<SignContractPhoto> lists;
	private LayoutInflater inflater;

	public ContractAdapter(Context context, List<SignContractPhoto> lists) {
		inflater = LayoutInflater.from(context);
		// Held by reference, so the caller's changes appear after notifyDataSetChanged.
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A row is inflated only when none is recycled, and its holder is stored so later
			// binds skip findViewById.
			convertView = inflater.inflate(R.layout.item_lv_signinfo, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(lists.get(position).ContractName);
		// The row layout has a value column that this list does not use, so it is hidden on every
		// bind, recycled rows included.
		holder.value.setVisibility(View.GONE);
		return convertView;
	}

	public class ViewHolder {
		TextView name;
		TextView value;

		public ViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.tv_name);
			value = (TextView) v.findViewById(R.id.tv_value);
		}
	}
}
