/*
 * Lists questionnaire records, each row showing the product name, person name, creation date,
 * address and a result icon. A ViewHolder built from each newly inflated row caches its views, and
 * recycled rows reuse it through the view tag.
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

import com.fenrevan.finaassistant.ui.questionnaire.entity.Record;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.List;

public class RecordAdapter extends BaseAdapter{
	private List<Record.Data> datas;
	private LayoutInflater inflater;
	
	public RecordAdapter(Context mContext, List<Record.Data> datas) {
		this.datas = datas;
		// The inflater is created once from the context and reused for every new row.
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
			// Inflating against the parent with attachToRoot false applies the list's layout
			// parameters without adding the row to the parent, which the ListView does itself.
			convertView = inflater.inflate(R.layout.item_lv_question_record, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Record.Data data = datas.get(position);
		
		holder.productName.setText(TextUtils.isEmpty(data.ProductName) ? "" : data.ProductName);
		holder.name.setText("姓名：" + (TextUtils.isEmpty(data.PersonName) ? "" : data.PersonName));
		// CreateTime is parsed with the seconds-precision ISO pattern and reformatted to
		// year-month-day, so the time of day is dropped. Empty fields leave only the label text.
		holder.time.setText("时间：" + (TextUtils.isEmpty(data.CreateTime) ? "" : DateUtil.format(data.CreateTime, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")));
		holder.address.setText("地址：" + (TextUtils.isEmpty(data.Address) ? "" : data.Address));
		// Result 0 shows the "no" icon and 1 shows the "yes" icon; any other value shows the
		// unfinished icon.
		if (data.Result == 0) {
			holder.result.setImageResource(R.drawable.icon_dsr_no);
		} else if (data.Result == 1) {
			holder.result.setImageResource(R.drawable.icon_dsr_yes);
		} else {
			holder.result.setImageResource(R.drawable.icon_dsr_no_finish);
		}
		
		return convertView;
	}
	
	/**
	 * Static, so it keeps no reference to the adapter; the constructor looks up the five child
	 * views once per inflated row.
	 */
	static class ViewHolder {
		TextView productName;
		TextView name;
		TextView time;
		TextView address;
		ImageView result;
		
		public ViewHolder(View v) {
			productName = (TextView) v.findViewById(R.id.tv_product_name);
			name = (TextView) v.findViewById(R.id.tv_customer_name);
			time = (TextView) v.findViewById(R.id.tv_time);
			address = (TextView) v.findViewById(R.id.tv_address);
			result = (ImageView) v.findViewById(R.id.iv_result);
		}
	}

}
