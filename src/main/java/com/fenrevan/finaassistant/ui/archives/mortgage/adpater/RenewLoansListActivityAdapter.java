package com.fenrevan.finaassistant.ui.archives.mortgage.adpater;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.archives.mortgage.bean.RenewLoansList;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.List;

/**
 * The renewals of an application: each row shows the renewal date and the renewed amount.
 */
public class RenewLoansListActivityAdapter extends BaseAdapter {
	private List<RenewLoansList.RenewLoansListInfo> datas;
	private LayoutInflater inflater;

	public RenewLoansListActivityAdapter(Activity context, List<RenewLoansList.RenewLoansListInfo> datas) {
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
			convertView = inflater.inflate(R.layout.item_lv_renew_loans_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RenewLoansList.RenewLoansListInfo info = datas.get(position);
		// The server sends "yyyy-MM-dd'T'HH:mm:ss"; only the date is shown, as on the detail screen.
		holder.date.setText(StringUtil.isEmpty(info.RenewLoanDate) ? ""
				: "续贷日期  " + DateUtil.format(info.RenewLoanDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"));
		holder.amount.setText(StringUtil.isEmpty(info.RealLoanAmount) ? "" : "续贷金额  " + info.RealLoanAmount + "元");
		return convertView;
	}

	class ViewHolder {
		TextView date;
		TextView amount;

		public ViewHolder(View v) {
			date = (TextView) v.findViewById(R.id.tv_renew_loans_date);
			amount = (TextView) v.findViewById(R.id.tv_renew_loans_amount);
		}
	}
}
