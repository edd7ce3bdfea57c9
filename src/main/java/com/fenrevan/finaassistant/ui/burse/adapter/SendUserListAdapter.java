package com.fenrevan.finaassistant.ui.burse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.burse.ChoiceSendUserActivity;
import com.fenrevan.finaassistant.ui.burse.bean.SendUser;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 定向红包指定人员的列表显示适配器
 */
public class SendUserListAdapter extends BaseAdapter {
	
	private List<SendUser.Data> userList = new ArrayList<SendUser.Data>();
	private Context context;
	private LayoutInflater mInflater;
	public List<SendUser.Data> list2 = new ArrayList<SendUser.Data>();
	SendUser.Data head = new SendUser.Data(false, "全体用户");
	
	public SendUserListAdapter(Context context) {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	
	
	//清单赋值
	public void setList(List<SendUser.Data> userList) {
		// The adapter keeps the caller's list itself, not a copy. Adding the all-users row below
		// also changes that list, and later edits by the caller show up here.
		this.userList = userList;
		// Only an empty incoming list gets the all-users row here. Click handling treats index 0
		// as the all-users row either way.
		if (userList.size()<1) {
			userList.add(0, head);
		}
		
	}
	//获取清单数量
	@Override
	public int getCount() {
		return userList.size();
	}
	//获取单个项内容
	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}
	//获取项Id
	@Override
	public long getItemId(int position) {
		return position;
	}
	//获取单个项显示视图
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		final ViewHolder holder;
		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to re-inflate it. We only inflate a new View when the convertView
		// supplied
		// by ListView is null.

		if (convertView == null) {
			// Creates a ViewHolder and store references to the children
			// views
			// we want to bind data to.
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.send_red_envelope_user_item, null);
			holder.choice_user_item_iv_head = (ImageView) convertView
					.findViewById(R.id.choice_user_item_iv_head);
			holder.choice_user_item_iv_choice = (ImageView) convertView
					.findViewById(R.id.choice_user_item_iv_choice);
			holder.choice_user_item_tv_name = (TextView) convertView
					.findViewById(R.id.choice_user_item_tv_name);

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the views.
			holder = (ViewHolder) convertView.getTag();
		}
		final  SendUser.Data su = userList.get(position);
		// The head icon is chosen by display name, while click handling goes by position 0.
		if (su.PersonName.equals("全体用户")) {
			holder.choice_user_item_iv_head
			.setImageResource(R.drawable.red_choice_all_user);
		} else {
			holder.choice_user_item_iv_head
			.setImageResource(R.drawable.red_choice_one_user);
		}
		if (su.choice) {
			holder.choice_user_item_iv_choice
			.setImageResource(R.drawable.red_choice_user_checked);
		} else {
			holder.choice_user_item_iv_choice
			.setImageResource(R.drawable.red_choice_user_unchecked);
		}

		holder.choice_user_item_tv_name.setText(su.PersonName);
		// A new listener is set on every bind because it captures this row's position and item. A
		// recycled view keeping an old listener would act on the wrong row.
		View.OnClickListener ocl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Position 0 is the all-users row. Checking it clears every other choice and
				// empties list2. Unchecking it changes nothing else.
				if (position==0) {
					if (!su.choice) {
						for (SendUser.Data result : userList) {
							result.choice = false;
						}
						list2.clear();
					}
					su.choice = !su.choice;
				}else {
					// Picking a single user unchecks the all-users row, so the two kinds of choice
					// are never checked together. list2 only ever holds individually picked rows.
					if (!su.choice) {
						if (userList.get(0).choice) {
							userList.get(0).choice = false;
						}
						list2.add(su);
					}else{
						list2.remove(su);
					}
					su.choice = !su.choice;
				}
				// The context must be a ChoiceSendUserActivity, or the click fails with a
				// ClassCastException.
				notifyDataSetChanged();
				((ChoiceSendUserActivity)context).showattation();
			}
		};
		holder.choice_user_item_iv_choice.setOnClickListener(ocl);
		return convertView;
	}

	private static class ViewHolder {
		ImageView choice_user_item_iv_head;
		ImageView choice_user_item_iv_choice;
		TextView choice_user_item_tv_name;
	}
}
