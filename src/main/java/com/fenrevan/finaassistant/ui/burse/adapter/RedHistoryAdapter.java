/*
 * Binds wallet-history records to rows that show a title, a creation time and an amount coloured
 * by its sign, and opens a detail screen when a row is tapped. getView stores each row's position
 * as the tag of its container and attaches one shared listener. The listener reads that position
 * back, fetches the record and starts DrawalDetailActivity with the record's fields as extras.
 * toWaitingDrawActivity rebuilds a Sent.Data or Received.Data from a record's ViewLuckyMoney and
 * starts WaitingDrawActivity with it plus display extras. toDrawBackActivity starts a screen with
 * no extras; both helpers catch any exception and show a toast instead.
 */
package com.fenrevan.finaassistant.ui.burse.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.burse.DrawBackActivity;
import com.fenrevan.finaassistant.ui.burse.DrawalDetailActivity;
import com.fenrevan.finaassistant.ui.burse.WaitingDrawActivity;
import com.fenrevan.finaassistant.ui.burse.bean.BurseDetail;
import com.fenrevan.finaassistant.ui.burse.bean.Received;
import com.fenrevan.finaassistant.ui.burse.bean.Sent;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.List;

public class RedHistoryAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	/**
	 * Held by reference; both getView and the click listener index into it, so it must not change
	 * between binding and a click without a refresh.
	 */
	private List<BurseDetail.Data> datas;
	/**
	 * Used directly for startActivity with no new-task flag, so it needs to be an Activity
	 * context.
	 */
	private Context context;

	public RedHistoryAdapter(Context context, List<BurseDetail.Data> datas) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.datas = datas;
		this.context = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_burse_history, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final BurseDetail.Data data = datas.get(position);
		
		// The icon is hidden on every row, recycled or new.
		holder.icon.setVisibility(View.GONE);
		// The position is rewritten on every bind, so a recycled row's tag always names its
		// current item when the listener reads it.
		holder.rl_all_views.setTag(position);
		holder.rl_all_views.setOnClickListener(myOnClickListener);
		holder.name.setText(data.Title);
		holder.time.setText(StringUtil.isEmpty(data.CreateTime) == true ? "" : CharUtil.parseDate(data.CreateTime.replace("T", " ")));
		
		int color = 0;
		// Zero and negative amounts are grey with no added sign. A positive amount such as 3 gets
		// a "+" prefix and is drawn green.
		if (data.ChangeAmount <= 0) {
			//灰色
			color = Color.parseColor("#666666");
			holder.money.setTextColor(color);
			
			holder.money.setText(CharUtil.formatMoney(data.ChangeAmount) + "元");
		} else {
			//绿色
			holder.money.setText("+" + CharUtil.formatMoney(data.ChangeAmount) + "元");
			color = Color.parseColor("#48cfad");
			holder.money.setTextColor(color);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView time;
		TextView money;
		RelativeLayout rl_all_views;

		ViewHolder(View view) {
			icon = (ImageView) view
					.findViewById(R.id.tv_burse_history_icon);
			name = (TextView) view.findViewById(R.id.tv_burse_history_name);
			time = (TextView) view.findViewById(R.id.tv_burse_history_time);
			money = (TextView) view
					.findViewById(R.id.tv_burse_history_money);
			rl_all_views = (RelativeLayout) view.findViewById(R.id.rl_all_views);
		}
	}
	
	/**
	 * One listener instance is shared by all rows; the tag set in getView is the only thing
	 * telling rows apart.
	 */
	private final View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = 0;
			// Unboxes the Integer tag set in getView; a view without that tag would throw here.
			position = (Integer) v.getTag();
			BurseDetail.Data detailDatas = datas.get(position);
			
			Intent intent = null;
			// Passes the record's fields one by one as extras instead of passing the object.
			intent = new Intent(context, DrawalDetailActivity.class);
			intent.putExtra("PersonWalletDetailId", detailDatas.PersonWalletDetailId);
			intent.putExtra("ChangeType", detailDatas.ChangeType);
			intent.putExtra("ChangeAmount", detailDatas.ChangeAmount);
			intent.putExtra("Comment", detailDatas.Comment);
			intent.putExtra("Title", detailDatas.Title);
			intent.putExtra("CreateTime", detailDatas.CreateTime);
			context.startActivity(intent);
		}
	};
	
	private void toDrawBackActivity(BurseDetail.Data data) {
		Intent intent = new Intent(context, DrawBackActivity.class);
		// Builds a DrawalDetailActivity intent with no extras. Any exception from starting it is
		// printed and the user sees a toast.
		try {
			intent = new Intent(context, DrawalDetailActivity.class);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			PromptManager.showToast(context, "当前数据异常");
		}
		
	}
	
	/**
	 * Returns "" for null and the same string otherwise. It is used below so the rebuilt
	 * Received.Data never holds null for those string fields.
	 */
	public String isNull(String string) {
		string = (string == null ? "" : string);
		return string;
	}


	/**
	 * toWaitingDrawActivity:跳转到红包详情页. <br/>
	 * 
	 * @param data
	 * @param statuWords
	 * @param mySendFlag 0 为自己发出的红包
	 * @param indexTag
	 */
	private void toWaitingDrawActivity(BurseDetail.Data data, String statuWords, int mySendFlag, int indexTag) {
		
		// mySendFlag 0 sends a Sent.Data with tag 0. Otherwise indexTag 2 or 3 sends a
		// Received.Data with that tag, and any other indexTag adds no "tag" or "data" extra.
		Intent intent = new Intent(context, WaitingDrawActivity.class);
		
		try {
			if (mySendFlag == 0) {
				Sent sent = new Sent();
				// Data is an inner class, so it must be created through a Sent instance.
				Sent.Data sentData = sent.new Data();
				sentData.Status = data.ViewLuckyMoney.Status;
				// The send time comes from the wallet record's PersonWalletDetailCreateTime, not
				// from ViewLuckyMoney.
				sentData.CreateTime = data.PersonWalletDetailCreateTime;
				sentData.TotalAmount = data.ViewLuckyMoney.TotalAmount;
				sentData.LuckyMoneyName = data.ViewLuckyMoney.LuckyMoneyName;
				sentData.EndTime = data.ViewLuckyMoney.EndTime;
				sentData.PersonLuckyMoneyId = data.ViewLuckyMoney.PersonLuckyMoneyId;
				sentData.IsExpire = data.ViewLuckyMoney.IsExpire;
				sentData.SponsorType = data.ViewLuckyMoney.SponsorType;
				sentData.ReceiverAmount = data.ViewLuckyMoney.ReceiverAmount;
				sentData.ReceivedAmount = data.ViewLuckyMoney.ReceivedAmount;
				sentData.AmountType = data.ViewLuckyMoney.AmountType;
				sentData.TotalCount = data.ViewLuckyMoney.TotalCount;
				sentData.ReceivedCount = data.ViewLuckyMoney.ReceivedCount;
				sentData.CreateUserId = data.ViewLuckyMoney.CreateUserId;
				sentData.StartTime = data.ViewLuckyMoney.StartTime;
				sentData.Comment = data.ViewLuckyMoney.Comment;
				sentData.CreatePersonName = data.ViewLuckyMoney.CreatePersonName;
				sentData.Desc = data.ViewLuckyMoney.Desc;
					
				intent.putExtra("tag", 0);
				// Sent as an object extra, so Sent.Data must be a type putExtra accepts, such as
				// Serializable or Parcelable.
				intent.putExtra("data", sentData);
				
			} else {
				
				// Branches 2 and 3 build identical Received.Data objects; only the "tag" value
				// differs.
				if (indexTag == 2) { 
					//收到的
					Received received = new Received();
					Received.Data receivedData = received.new Data();
					// A Result is created with BonusAmount 0 and LuckyMoneyAmount set to
					// ChangeAmount, so BonusAmount plus LuckyMoneyAmount equals the wallet change.
					// For example, 2.5 gives 0 + 2.5.
					receivedData.Result = receivedData.new Result();
					receivedData.Result.BonusAmount = 0;
					receivedData.Result.LuckyMoneyAmount = data.ChangeAmount;
					receivedData.Result.PersonLuckyMoneyId = data.ViewLuckyMoney.PersonLuckyMoneyId;
					receivedData.Result.userid =  data.UserId;
					receivedData.Result.CreateTime = data.ViewLuckyMoney.CreateTime;
					receivedData.Result.Comment = data.ViewLuckyMoney.Comment;
					
					receivedData.ViewLuckyMoney = receivedData.new ViewLuckyMoney();
					// Only EndTime, CreatePersonName, LuckyMoneyName and PersonLuckyMoneyId go
					// through isNull; the other strings are copied as they are.
					receivedData.ViewLuckyMoney.EndTime = isNull(data.ViewLuckyMoney.EndTime);
					receivedData.ViewLuckyMoney.Status = data.ViewLuckyMoney.Status;
					receivedData.ViewLuckyMoney.ReceiverAmount = data.ViewLuckyMoney.ReceiverAmount;
					receivedData.ViewLuckyMoney.CreatePersonName = isNull(data.ViewLuckyMoney.CreatePersonName);
					receivedData.ViewLuckyMoney.LuckyMoneyName = isNull(data.ViewLuckyMoney.LuckyMoneyName);
					receivedData.ViewLuckyMoney.TotalCount = data.ViewLuckyMoney.TotalCount;
					receivedData.ViewLuckyMoney.Comment = data.ViewLuckyMoney.Comment;
					receivedData.ViewLuckyMoney.PersonLuckyMoneyId = isNull(data.ViewLuckyMoney.PersonLuckyMoneyId);
					receivedData.ViewLuckyMoney.IsExpire = data.ViewLuckyMoney.IsExpire;
					receivedData.ViewLuckyMoney.SponsorType = data.ViewLuckyMoney.SponsorType;
					receivedData.ViewLuckyMoney.ReceiverAmount = data.ViewLuckyMoney.ReceiverAmount;
					receivedData.ViewLuckyMoney.TotalAmount = data.ViewLuckyMoney.TotalAmount;
					receivedData.ViewLuckyMoney.AmountType = data.ViewLuckyMoney.AmountType;
					receivedData.ViewLuckyMoney.TotalAmount = data.ViewLuckyMoney.TotalAmount;
					receivedData.ViewLuckyMoney.ReceivedCount = data.ViewLuckyMoney.ReceivedCount;
					receivedData.ViewLuckyMoney.ReceivedAmount = data.ViewLuckyMoney.ReceivedAmount;
					receivedData.ViewLuckyMoney.CreateTime = data.ViewLuckyMoney.CreateTime;
					receivedData.ViewLuckyMoney.CreateUserId = data.ViewLuckyMoney.CreateUserId;
					receivedData.ViewLuckyMoney.StartTime = data.ViewLuckyMoney.StartTime;
					
					receivedData.ViewLuckyMoney.Desc = data.ViewLuckyMoney.Desc;
					intent.putExtra("tag", 2);
					intent.putExtra("data", receivedData);
					
				} else if (indexTag == 3) {
					//收到的
					Received received = new Received();
					Received.Data receivedData = received.new Data();
					// Same construction as the indexTag 2 branch.
					receivedData.Result = receivedData.new Result();
					receivedData.Result.BonusAmount = 0;
					receivedData.Result.LuckyMoneyAmount = data.ChangeAmount;
					receivedData.Result.PersonLuckyMoneyId = data.ViewLuckyMoney.PersonLuckyMoneyId;
					receivedData.Result.userid =  data.UserId;
					receivedData.Result.CreateTime = data.ViewLuckyMoney.CreateTime;
					receivedData.Result.Comment = data.ViewLuckyMoney.Comment;
					
					receivedData.ViewLuckyMoney = receivedData.new ViewLuckyMoney();
					receivedData.ViewLuckyMoney.EndTime = isNull(data.ViewLuckyMoney.EndTime);
					receivedData.ViewLuckyMoney.Status = data.ViewLuckyMoney.Status;
					receivedData.ViewLuckyMoney.ReceiverAmount = data.ViewLuckyMoney.ReceiverAmount;
					receivedData.ViewLuckyMoney.CreatePersonName = isNull(data.ViewLuckyMoney.CreatePersonName);
					receivedData.ViewLuckyMoney.LuckyMoneyName = isNull(data.ViewLuckyMoney.LuckyMoneyName);
					receivedData.ViewLuckyMoney.TotalCount = data.ViewLuckyMoney.TotalCount;
					receivedData.ViewLuckyMoney.Comment = data.ViewLuckyMoney.Comment;
					receivedData.ViewLuckyMoney.PersonLuckyMoneyId = isNull(data.ViewLuckyMoney.PersonLuckyMoneyId);
					receivedData.ViewLuckyMoney.IsExpire = data.ViewLuckyMoney.IsExpire;
					receivedData.ViewLuckyMoney.SponsorType = data.ViewLuckyMoney.SponsorType;
					receivedData.ViewLuckyMoney.ReceiverAmount = data.ViewLuckyMoney.ReceiverAmount;
					receivedData.ViewLuckyMoney.TotalAmount = data.ViewLuckyMoney.TotalAmount;
					receivedData.ViewLuckyMoney.AmountType = data.ViewLuckyMoney.AmountType;
					receivedData.ViewLuckyMoney.TotalAmount = data.ViewLuckyMoney.TotalAmount;
					receivedData.ViewLuckyMoney.ReceivedCount = data.ViewLuckyMoney.ReceivedCount;
					receivedData.ViewLuckyMoney.ReceivedAmount = data.ViewLuckyMoney.ReceivedAmount;
					receivedData.ViewLuckyMoney.CreateTime = data.ViewLuckyMoney.CreateTime;
					receivedData.ViewLuckyMoney.CreateUserId = data.ViewLuckyMoney.CreateUserId;
					receivedData.ViewLuckyMoney.StartTime = data.ViewLuckyMoney.StartTime;
					
					receivedData.ViewLuckyMoney.Desc = data.ViewLuckyMoney.Desc;
					intent.putExtra("tag", 3);
					intent.putExtra("data", receivedData);
					
				}
				
			}
			
			// ChangeType 2 titles start with "我" and ChangeType 3 titles start with the creator's
			// name. Any other ChangeType adds no icon or name extras. In both branches Status 1
			// takes the nosend icon before ReceiverAmount is checked.
			if (data.ChangeType == 2) {
				
				if (data.ViewLuckyMoney.Status == 1) {
					intent.putExtra("icon", R.drawable.ic_burse_red_nosend);
					intent.putExtra("name", "我发出的" + (StringUtil.isEmpty(data.ViewLuckyMoney.LuckyMoneyName)==true ? "" : data.ViewLuckyMoney.LuckyMoneyName) + "红包");
				} else if (data.ViewLuckyMoney.ReceiverAmount == 1) {
					intent.putExtra("icon", R.drawable.ic_burse_red_shake);
					intent.putExtra("name", "我发送的" + (StringUtil.isEmpty(data.ViewLuckyMoney.LuckyMoneyName)==true ? "" : data.ViewLuckyMoney.LuckyMoneyName) + "红包");
				} else {
					intent.putExtra("icon", R.drawable.ic_burse_red_click);
					intent.putExtra("name", "我分享的" + (StringUtil.isEmpty(data.ViewLuckyMoney.LuckyMoneyName)==true ? "" : data.ViewLuckyMoney.LuckyMoneyName) + "红包");
				}
				
			} else if (data.ChangeType == 3) {
				
				// Same three-way choice as ChangeType 2, with "发出的", "发送的" and "分享的" following the
				// creator's name.
				if (data.ViewLuckyMoney.Status == 1) {
					intent.putExtra("icon", R.drawable.ic_burse_red_nosend);
					intent.putExtra("name", (StringUtil.isEmpty(data.ViewLuckyMoney.CreatePersonName)==true ? "" : data.ViewLuckyMoney.CreatePersonName) + "发出的" + (StringUtil.isEmpty(data.ViewLuckyMoney.LuckyMoneyName)==true ? "" : data.ViewLuckyMoney.LuckyMoneyName) + "红包");
				} else if (data.ViewLuckyMoney.ReceiverAmount == 1) {
					intent.putExtra("icon", R.drawable.ic_burse_red_shake);
					intent.putExtra("name", (StringUtil.isEmpty(data.ViewLuckyMoney.CreatePersonName)==true ? "" : data.ViewLuckyMoney.CreatePersonName) + "发送的" + (StringUtil.isEmpty(data.ViewLuckyMoney.LuckyMoneyName)==true ? "" : data.ViewLuckyMoney.LuckyMoneyName) + "红包");
				} else {
					intent.putExtra("icon", R.drawable.ic_burse_red_click);
					intent.putExtra("name", (StringUtil.isEmpty(data.ViewLuckyMoney.CreatePersonName)==true ? "" : data.ViewLuckyMoney.CreatePersonName) + "分享的" + (StringUtil.isEmpty(data.ViewLuckyMoney.LuckyMoneyName)==true ? "" : data.ViewLuckyMoney.LuckyMoneyName) + "红包");
				}
			}
			
			// A positive amount gets a "+" prefix, so 3 becomes "+" plus the formatted 3. Zero and
			// negative amounts are formatted with no added prefix.
			intent.putExtra("price", StringUtil.isEmpty(data.ChangeAmount + "") == true ? "" : ((data.ChangeAmount > 0 ? "+" : "") + CharUtil.formatMoney(data.ChangeAmount)));
			intent.putExtra("statues_words", statuWords);
			// The displayed time comes from the wallet record, with "T" replaced by a space before
			// parsing.
			intent.putExtra("time", StringUtil.isEmpty(data.PersonWalletDetailCreateTime) == true ? "" :  CharUtil.parseDate(data.PersonWalletDetailCreateTime.replace("T", " ")));
			context.startActivity(intent);
			
		} catch (Exception e) {
			// Any exception thrown while building or starting the intent, such as a null
			// ViewLuckyMoney, is printed and shown as a toast, and no screen is opened.
			e.printStackTrace();
			PromptManager.showToast(context, "当前数据异常");
		}
		
	}

}
