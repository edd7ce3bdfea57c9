/*
 * Lists pending client-transfer requests and lets the user accept or decline each one. getView
 * builds a prompt sentence from the agent's company and person name, and wires the two buttons to
 * call agree or refuse on the owning ClientTransferApplyActivity with that row's ApplicationId.
 * Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.ui.visual.home.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.activity.ClientTransferApplyActivity;
import com.ui.visual.main.bean.IsHaveClentTransferBean;

import java.util.ArrayList;

/**
* 客户转移申请
*/
public class ClientTransferApplyAdapter extends BaseAdapter {

	private ClientTransferApplyActivity activity;
	private ArrayList<IsHaveClentTransferBean.IsHaveClentTransferItemInfo> datas;

	public ClientTransferApplyAdapter(ClientTransferApplyActivity activity, ArrayList<IsHaveClentTransferBean.IsHaveClentTransferItemInfo> datas) {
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
		// Inflates and caches views only for a new row; a recycled row gets its text and both
		// click listeners replaced for the current position.
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_client_transfer_apply, null);
			holder.client_tv_agree = (TextView) convertView.findViewById(R.id.client_tv_agree);
			holder.client_tv_msg = (TextView) convertView.findViewById(R.id.client_tv_msg);
			holder.client_tv_refuse = (TextView) convertView.findViewById(R.id.client_tv_refuse);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Declared final so the click listeners below can capture it; each listener keeps the item
		// of the position it was bound for.
		final IsHaveClentTransferBean.IsHaveClentTransferItemInfo isHaveClentTransferItemInfo = datas.get(position);
		
		//动态定制提示
		StringBuilder msg = new StringBuilder();
		String companyName;
		// Blank names, as judged by StringUtil.isEmpty, are replaced by an empty string so the
		// sentence still reads cleanly with that part left out.
		if(StringUtil.isEmpty(isHaveClentTransferItemInfo.AgentCompanyName)){
			companyName = "";
		}else{
			companyName = isHaveClentTransferItemInfo.AgentCompanyName;
		}
		String personName;
		if(StringUtil.isEmpty(isHaveClentTransferItemInfo.AgentPersonName)){
			personName = "";
		}else{
			personName = isHaveClentTransferItemInfo.AgentPersonName;
		}
		
		// The prompt puts the company name first, then the person's name, followed by the fixed
		// question asking whether the user agrees.
		msg.append(companyName+"公司的"+personName+"申请成为您的融资顾问，您是否同意？");
		holder.client_tv_msg.setText(msg.toString());
		
		// Listeners are set on every bind, not only when inflating, because a recycled row would
		// otherwise still act on the ApplicationId of its earlier item.
		holder.client_tv_agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.agree(isHaveClentTransferItemInfo.ApplicationId);
			}
		});
		
		holder.client_tv_refuse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.refuse(isHaveClentTransferItemInfo.ApplicationId);
			}
		});
		
		return convertView;
	}

	class ViewHolder{
		TextView client_tv_msg;
		TextView client_tv_agree;
		TextView client_tv_refuse;
	}
}
