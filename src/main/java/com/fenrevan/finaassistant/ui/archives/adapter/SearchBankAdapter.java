package com.fenrevan.finaassistant.ui.archives.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.archives.bean.SearchBack;
import com.fenrevan.jinduoduo100.R;

import java.util.List;

/**
 * Banks sorted by the first letter of their pinyin; the first bank of each letter shows the
 * letter above its name.
 */
public class SearchBankAdapter extends BaseAdapter {
	private List<SearchBack> datas;
	private LayoutInflater inflater;

	public SearchBankAdapter(Activity context, List<SearchBack> datas) {
		this.inflater = LayoutInflater.from(context);
		this.datas = datas;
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
			convertView = inflater.inflate(R.layout.item_lv_search_bank, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchBack bank = datas.get(position);
		if (position == getPositionForSection(bank.sortLetters.charAt(0))) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(bank.sortLetters);
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.name.setText(bank.BankName);
		return convertView;
	}

	/**
	 * The position of the first bank whose letter is section, or -1 if there is none.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).sortLetters.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	class ViewHolder {
		TextView catalog;
		TextView name;

		public ViewHolder(View v) {
			catalog = (TextView) v.findViewById(R.id.tv_bank_catalog);
			name = (TextView) v.findViewById(R.id.tv_bank_name);
		}
	}
}
