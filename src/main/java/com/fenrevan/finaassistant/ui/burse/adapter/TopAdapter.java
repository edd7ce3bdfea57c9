/*
 * Binds ranking entries to item_lv_top rows and reuses each row's ViewHolder from its tag. Row
 * backgrounds alternate between white and a pale tint. The location is built from Province and
 * City. The person's name is reduced to its first character plus a title taken from Gender, and
 * the amount is shown formatted with "元".
 */
package com.fenrevan.finaassistant.ui.burse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.burse.bean.TopsRankingList;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.List;

public class TopAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private List<TopsRankingList.TopsInfo> datas;
	
	public TopAdapter(Context context,List<TopsRankingList.TopsInfo> datas) {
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
			convertView=inflater.inflate(R.layout.item_lv_top, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		TopsRankingList.TopsInfo data=datas.get(position);
		// Even positions get white and odd positions the tint, so a background is set on every
		// call and recycled rows never keep a stale color.
		if(position%2==0){
			holder.view.setBackgroundColor(Color.parseColor("#ffffff"));
		}else{
			holder.view.setBackgroundColor(Color.parseColor("#fbf3f3"));
		}
		
		String address="";
		// City is appended only when Province is non-null. A null Province shows "无" even if City
		// is set, and a null City leaves just the province.
		if(data.Province!=null){
			address = address + data.Province;

			if (data.City != null) {
				address += data.City;
			}
		}else{
			address=	"无";
		}
		
		holder.address.setText(address);
		String name="";
		if (data.PersonName != null) {
			// A non-empty name keeps its first character and gains "先生" for "男", "女士" for any
			// other Gender, or "**" for an empty or null Gender. An empty PersonName yields "**",
			// and a null PersonName leaves the text empty.
			name +=StringUtil.isEmpty(data.PersonName)?"":data.PersonName.subSequence(0, 1);
			if (!name.equals("") && data.Gender != null) {
				name +=StringUtil.isEmpty(data.Gender)?"**":("男".equals(data.Gender)?"先生":"女士");
			}else{
				name+="**";
			}
		}
		holder.name.setText(name);
		holder.money.setText(CharUtil.formatMoney(data.LuckyMoneyAmount)+"元");
		return convertView;
	}
	
	class ViewHolder{
		private View view;
		TextView address;
		TextView name;
		TextView money;
		ViewHolder(View v){
			view=v.findViewById(R.id.rl_item_tops);
			address=(TextView) v.findViewById(R.id.tv_item_news_address);
			name=(TextView) v.findViewById(R.id.tv_item_news_name);
			money=(TextView) v.findViewById(R.id.tv_item_news_money);
		}
	}
}
