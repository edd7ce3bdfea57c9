/*
 * Adapts a list of LMDetails.Data entries into rows that show a time, a name, an amount, and a
 * crown marker on the luckiest entry. SponsorType and ReceiverAmount are fixed in the constructor
 * and decide, for every row, whether the full name or a masked form is shown. Rows reuse recycled
 * views through a ViewHolder stored in the view's tag.
 */
package com.fenrevan.finaassistant.ui.burse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.burse.bean.LMDetails;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.List;

/**
 * 历史记录适配器
 * 
 */
public class DetailAdapter extends BaseAdapter {

	private List<LMDetails.Data> datas;
	private LayoutInflater inflater;
	/**
	 * Together with ReceiverAmount, this selects the masked name form. The masked form is used
	 * when SponsorType is 1, or when SponsorType is 2 and ReceiverAmount is -1.
	 */
	private int SponsorType;
	private int ReceiverAmount;

	public DetailAdapter(Context context, List<LMDetails.Data> datas,int SponsorType,int ReceiverAmount) {
		this.datas = datas;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.SponsorType = SponsorType;
        this.ReceiverAmount = ReceiverAmount;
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
		// A new row is inflated only when no recycled view is supplied. A recycled view carries
		// its holder in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lm_details_reuslt, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LMDetails.Data data = datas.get(position);
		// The "T" between the date and time parts is replaced with a space before parsing. An
		// empty CreateTime shows as blank.
		holder.time.setText(StringUtil.isEmpty(data.CreateTime) ? "" : CharUtil.parseDate(data.CreateTime.replace("T", " ")));
		if (SponsorType == 1 || (SponsorType == 2 && ReceiverAmount == -1)) {
			// Keeps only the first character of the name and adds 先生 when Gender is "男", or 女士 for
			// any other value, including null. An empty name leaves just the title.
			holder.name.setText((StringUtil.isEmpty(data.PersonName)?"":data.PersonName.substring(0, 1))+ ("男".equals(data.Gender)?"先生":"女士"));
		} else {
			holder.name.setText(StringUtil.isEmpty(data.PersonName) ? "" : data.PersonName);
		}

		// Shows the sum of the bonus and the lucky-money amounts. For example, 1.5 and 2 become
		// formatMoney(3.5) followed by 元.
		holder.money.setText(CharUtil.formatMoney(data.BonusAmount+data.LuckyMoneyAmount) + "元");
        // Visibility is set on every bind, so a recycled row never keeps the crown from an earlier
        // entry.
        holder.king.setVisibility(data.IsLuckest ? View.VISIBLE : View.GONE);

		return convertView;
	}

	class ViewHolder {
		TextView time;
		TextView name;
		TextView money;
		View king;

		ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.tv_detailresult_name);
			time = (TextView) view.findViewById(R.id.tv_detailresult_time);
			money = (TextView) view.findViewById(R.id.tv_detailresult_money);
			king = view.findViewById(R.id.ic_detailresult_king);
		}
	}
}
