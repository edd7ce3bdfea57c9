/*
 * Binds a list of received lucky-money records to list rows that show a title, a start time and a
 * state label or amount. getView inflates a row or reuses one, keeps its views in a ViewHolder
 * stored as the row's tag, and then picks one of the private helpers (notOpen, open, or one of the
 * two open2Over overloads) from the record's Result, IsExpire and Status. Each helper sets the
 * visibility of the money, openType and noOpenType views and the icon, so that a reused row shows
 * the new state.
 */
package com.fenrevan.finaassistant.ui.burse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.burse.bean.Received;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.List;

/**
 * ClassName: ReceivedAdapter
 * Function: 收到的钱包适配器
 *
 */
public class ReceivedAdapter extends BaseAdapter {

	/**
	 * Kept as passed in, not copied; getCount and getView read it directly, so it must not be
	 * null.
	 */
	private List<Received.Data> datas;
	private LayoutInflater inflater;

	public ReceivedAdapter(Context context, List<Received.Data> datas) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The row id is just the position, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row: inflate one and attach a new holder.
		// Otherwise the holder saved by setTag is reused, which avoids repeated findViewById
		// calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_burse_received, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Received.Data data = datas.get(position);
		
		// ReceiverAmount == 1 picks the "发送的" wording and any other value picks "分享的". Names for
		// which StringUtil.isEmpty is true become "", so a creator X with no money name gives
		// "X发送的红包".
		if (data.ViewLuckyMoney.ReceiverAmount == 1) {
			holder.name.setText((StringUtil.isEmpty(data.ViewLuckyMoney.CreatePersonName)==true ? "" : data.ViewLuckyMoney.CreatePersonName) + "发送的" + (StringUtil.isEmpty(data.ViewLuckyMoney.LuckyMoneyName)==true ? "" : data.ViewLuckyMoney.LuckyMoneyName) + "红包");
		} else {
			holder.name.setText((StringUtil.isEmpty(data.ViewLuckyMoney.CreatePersonName)==true ? "" : data.ViewLuckyMoney.CreatePersonName) + "分享的" + (StringUtil.isEmpty(data.ViewLuckyMoney.LuckyMoneyName)==true ? "" : data.ViewLuckyMoney.LuckyMoneyName) + "红包");
		}
		
		// The "T" between date and time is replaced by a space before CharUtil.parseDate is
		// called. An empty StartTime leaves the time blank.
		holder.time.setText(StringUtil.isEmpty(data.ViewLuckyMoney.StartTime) == true ? "" : CharUtil.parseDate(data.ViewLuckyMoney.StartTime.replace("T", " ")));
		
		// A non-null Result means this user got a share. The amount shown is BonusAmount plus
		// LuckyMoneyAmount, for example 0.5 + 2.0 = 2.5 before formatting.
		if (data.Result != null) {
			if (data.ViewLuckyMoney.ReceiverAmount == 1) {
				open(holder, "已拆", R.drawable.ic_burse_red_shake, data.Result.BonusAmount + data.Result.LuckyMoneyAmount);
			} else {
				open(holder, "已抢", R.drawable.ic_burse_red_click, data.Result.BonusAmount + data.Result.LuckyMoneyAmount);
			}
		} else {
			// With no Result, IsExpire 0 defers to Status and any other value counts as expired. A
			// Status other than 1, 2 or 3 calls no helper, so a reused row keeps the previous
			// item's state.
			if (data.ViewLuckyMoney.IsExpire == 0) {
				switch (data.ViewLuckyMoney.Status) {
				case 1:
					open2Over(holder, "", data.ViewLuckyMoney.ReceiverAmount == 1 ? R.drawable.ic_burse_red_shake : R.drawable.ic_burse_red_click);
					break;
				case 2:
					if (data.ViewLuckyMoney.ReceiverAmount == 1) {
						notOpen(holder, "可拆", R.drawable.ic_burse_red_shake);
					} else {
						notOpen(holder, "可抢", R.drawable.ic_burse_red_click);
					}
					break;
				case 3:
					if (data.ViewLuckyMoney.ReceiverAmount != 1) {
						open2Over(holder, "已抢完", R.drawable.ic_burse_red_click);
					} else {
						open2Over(holder, "已拆完", R.drawable.ic_burse_red_shake);
					}
					break;
				}
			} else {
				// An expired single-receiver item still shows its TotalAmount in grey. A
				// multi-receiver item shows only the label.
				if (data.ViewLuckyMoney.ReceiverAmount == 1) {
					open2Over(holder, "已过期", R.drawable.ic_burse_red_shake, data.ViewLuckyMoney.TotalAmount);
				} else {
					open2Over(holder, "已过期", R.drawable.ic_burse_red_click);
				}
			}
		}

		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView time;
		TextView money;
		TextView openType;
		TextView noOpenType;

		ViewHolder(View view) {
			icon = (ImageView) view
					.findViewById(R.id.iv_burse_received_icon);
			name = (TextView) view.findViewById(R.id.tv_burse_reveived_name);
			time = (TextView) view.findViewById(R.id.tv_burse_reveived_time);
			money = (TextView) view
					.findViewById(R.id.tv_burse_reveived_openmoney);
			openType = (TextView) view
					.findViewById(R.id.tv_burse_reveived_opentype);
			noOpenType = (TextView) view
					.findViewById(R.id.tv_burse_reveived_notopen);
		}
	}

	// ======================Private==========================
	
	/**
	 * notOpen:满足红包没有拆的状态的显示条件（可拆无金额显示）. <br/>
	 * 
	 * @param viewHolder
	 * @param words
	 * @param drawableId
	 */
	private void notOpen(ViewHolder viewHolder, String words, int drawableId) {
		// INVISIBLE keeps the amount's space in the layout, while GONE removes openType entirely,
		// so the row keeps its width.
		viewHolder.noOpenType.setVisibility(View.VISIBLE);
		viewHolder.money.setVisibility(View.INVISIBLE);
		viewHolder.openType.setVisibility(View.GONE);
		viewHolder.noOpenType.setTextColor(Color.parseColor("#FF6633"));
		viewHolder.noOpenType.setText(words);
		viewHolder.icon.setImageResource(drawableId);
	}

	/**
	 * open:满足红包已经拆开的条件. <br/>
	 * 
	 * @param viewHolder
	 * @param words
	 * @param drawableId
	 * @param money
	 *            说明：拆开的金额
	 */
	private void open(ViewHolder viewHolder, String words, int drawableId,
			double money) {
		// The opposite of notOpen: the amount and openType are shown and noOpenType is removed.
		viewHolder.noOpenType.setVisibility(View.GONE);
		viewHolder.money.setVisibility(View.VISIBLE);
		viewHolder.openType.setVisibility(View.VISIBLE);
		viewHolder.openType.setText(words);
		viewHolder.money.setText(CharUtil.formatMoney(money) + "元");
		viewHolder.money.setTextColor(Color.parseColor("#2b2b2b"));
		viewHolder.icon.setImageResource(drawableId);

	}

	/**
	 * open2Over:满足红包金额显示条件，以灰色显示金额. <br/>
	 * 
	 * @param viewHolder
	 * @param words
	 * @param drawableId
	 * @param money
	 *            说明：显示的金额
	 */
	private void open2Over(ViewHolder viewHolder, String words, int drawableId,
			double money) {
		// Same layout as open, but the amount is drawn in the grey used for finished or expired
		// items.
		viewHolder.noOpenType.setVisibility(View.GONE);
		viewHolder.money.setVisibility(View.VISIBLE);
		viewHolder.openType.setVisibility(View.VISIBLE);
		viewHolder.openType.setText(words);
		viewHolder.money.setTextColor(Color.parseColor("#A7A7A7"));
		viewHolder.money.setText(CharUtil.formatMoney(money) + "元");
		viewHolder.icon.setImageResource(drawableId);
	}

	/**
	 * open2Over:满足红包无金额显示条件，例如已拆完，已过期. <br/>
	 * 
	 * @param viewHolder
	 * @param words
	 * @param drawableId
	 */
	private void open2Over(ViewHolder viewHolder, String words, int drawableId) {
		// Same visibility as notOpen, but the label is grey instead of the accent colour.
		viewHolder.noOpenType.setVisibility(View.VISIBLE);
		viewHolder.money.setVisibility(View.INVISIBLE);
		viewHolder.openType.setVisibility(View.GONE);
		viewHolder.noOpenType.setTextColor(Color.parseColor("#A7A7A7"));
		viewHolder.noOpenType.setText(words);
		viewHolder.icon.setImageResource(drawableId);
	}
}
