/*
 * Binds a list of sent red envelopes to rows of the item_lv_burse_received layout. Each row's
 * child views are looked up once and cached in a ViewHolder stored as the view's tag, so recycled
 * rows skip findViewById. getView switches on the record's status and picks four things: the
 * status text, the icon, which timestamp to show and the title. It then calls open to show the
 * amount or open2Over to hide it. The single-recipient case (ReceiverAmount of 1) and the
 * multi-recipient case differ only in icon and title wording.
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

import com.fenrevan.finaassistant.ui.burse.bean.Sent;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.List;

public class SentAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	/**
	 * The caller's list is kept as-is, so its size and items are read directly on every getCount
	 * and getView call.
	 */
	private List<Sent.Data> datas;
	public SentAdapter(Context context,List<Sent.Data> datas) {
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.datas=datas;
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
		ViewHolder holder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_lv_burse_received, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		 Sent.Data data=datas.get(position);
		 // Status values handled are 2, 1, 3 and -1; any other value falls to default, which sets
		 // no text or icon on the row.
		 switch (data.getStatus()) {
		 case 2:		  //已发送
			 // An IsExpire of 0 means not expired; any other value shows a refund line instead of
			 // "待领取".
			 if(data.IsExpire==0){
				 if(data.getReceiverAmount()==1){
					 open(holder, "待领取",R.drawable.ic_burse_red_shake, data.getTotalAmount());
				 }else{
					 open(holder, "待领取",R.drawable.ic_burse_red_click, data.getTotalAmount());
				 }
			 }else{
				 //已过期
				 if(data.getReceiverAmount()==1){
					 // Refund is total minus received, e.g. a total of 10 with 3.5 received gives
					 // "退款" followed by 6.5 as formatted by CharUtil.formatMoney, then "元".
					 open(holder, "退款"+CharUtil.formatMoney((data.getTotalAmount() - data.getReceivedAmount()))+"元",R.drawable.ic_burse_red_shake, data.getTotalAmount());
				 }else{
					 open(holder, "退款"+CharUtil.formatMoney((data.getTotalAmount() - data.getReceivedAmount()))+"元",R.drawable.ic_burse_red_click, data.getTotalAmount());
				 }
			 }
			 // The timestamp's 'T' separator is swapped for a space before CharUtil.parseDate; an
			 // empty StartTime shows an empty string.
			 holder.time.setText(StringUtil.isEmpty(data.getStartTime())?"":CharUtil.parseDate(data.getStartTime().replace("T", " ")));
			 holder.name.setText("我"+(data.getReceiverAmount()==1?"发送的红包":"分享的红包"));
			 break;
		 case 1:		  //未发送
			 if(data.IsExpire==0){
				 // An unsent, unexpired envelope shows only a grey label, with no amount.
				 open2Over(holder, "未发送", R.drawable.ic_burse_red_nosend);
			 }else{
				 open(holder, "退款"+CharUtil.formatMoney((data.getTotalAmount() - data.getReceivedAmount()))+"元",R.drawable.ic_burse_red_nosend, data.getTotalAmount());
			 }
			 // Unsent records show CreateTime, while the other statuses show StartTime.
			 holder.time.setText(StringUtil.isEmpty(data.CreateTime)?"":CharUtil.parseDate(data.CreateTime.replace("T", " ")));
			 holder.name.setText("我发出的红包");
			 break;
		 case 3:		  //已领取
			 if(data.getReceiverAmount()==1){
				 open(holder, "已拆开", R.drawable.ic_burse_red_shake,data.getTotalAmount());
			 }else{
				 open(holder, "已抢完", R.drawable.ic_burse_red_click, data.getTotalAmount());
			 }
			 holder.time.setText(StringUtil.isEmpty(data.getStartTime())?"":CharUtil.parseDate(data.getStartTime().replace("T", " ")));
			 holder.name.setText("我"+(data.getReceiverAmount()==1?"发送的红包":"分享的红包"));
			 break;		 
		 case -1:		  //已退款
			 if(data.getReceiverAmount()==1){
				 open(holder, "退款"+CharUtil.formatMoney((data.getTotalAmount() - data.getReceivedAmount()))+"元",R.drawable.ic_burse_red_shake, data.getTotalAmount());
			 }else{
				 open(holder, "退款"+CharUtil.formatMoney((data.getTotalAmount() - data.getReceivedAmount()))+"元",R.drawable.ic_burse_red_click, data.getTotalAmount());
			 }
			 holder.time.setText(StringUtil.isEmpty(data.getStartTime())?"":CharUtil.parseDate(data.getStartTime().replace("T", " ")));
			 holder.name.setText("我"+(data.getReceiverAmount()==1?"发送的红包":"分享的红包"));
			 break;	
		  
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * Hides the amount and status views and shows noOpenType in grey. Visibility is set explicitly
	 * because a recycled row may last have been drawn by open.
	 */
	private void open2Over(ViewHolder holder,String text,int src){
		holder.noOpenType.setVisibility(View.VISIBLE);
		holder.money.setVisibility(View.INVISIBLE);
		holder.openType.setVisibility(View.GONE);
		holder.noOpenType.setTextColor(Color.parseColor("#A7A7A7"));
		holder.noOpenType.setText(text);
		holder.icon.setImageResource(src);
	}
	/**
	 * Reverses open2Over's visibility changes, then fills the icon, the amount plus "元" and the
	 * status text.
	 */
	private void open(ViewHolder holder,String text,int src,double money){
		holder.noOpenType.setVisibility(View.GONE);
		holder.money.setVisibility(View.VISIBLE);
		holder.openType.setVisibility(View.VISIBLE);
		holder.icon.setImageResource(src);
		holder.money.setText(CharUtil.formatMoney(money)+"元");
		holder.openType.setText(text);
	}
	class ViewHolder{
		ImageView icon;
		TextView name;
		TextView time;
		TextView money;
		TextView openType;
		TextView noOpenType;
		ViewHolder(View v){
			icon=(ImageView) v.findViewById(R.id.iv_burse_received_icon);
			name=(TextView) v.findViewById(R.id.tv_burse_reveived_name);
			time=(TextView) v.findViewById(R.id.tv_burse_reveived_time);
			money=(TextView) v.findViewById(R.id.tv_burse_reveived_openmoney);
			openType=(TextView) v.findViewById(R.id.tv_burse_reveived_opentype);
			noOpenType=(TextView) v.findViewById(R.id.tv_burse_reveived_notopen);
		}
	}

}
