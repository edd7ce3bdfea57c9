/*
 * Binds a list of invited friends into ListView rows. Each row shows the friend's name, a masked
 * phone number, their invite count and an avatar, and tapping the row opens
 * MyInviteFriendDetailActivity for that friend. setList swaps the backing list, and getView reuses
 * inflated rows through the ViewHolder kept in each view's tag.
 */
package com.ui.visual.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.CircleImageView;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.activity.MyInviteFriendDetailActivity;
import com.ui.visual.home.bean.MyFriendBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的朋友  已被邀请
 */
public class MyFriendInvitedAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 before setList is called.
	 */
	private List<MyFriendBean.FriendInfo> lists = new ArrayList<MyFriendBean.FriendInfo>();
	private Context context;
	private LayoutInflater inflater;

	public MyFriendInvitedAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself and does not call notifyDataSetChanged, so the caller must do
	 * that for the list to redraw.
	 */
	public void setList(List<MyFriendBean.FriendInfo> lists) {
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_my_friend_invited, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Final so the click listener below can capture it. The listener is attached again on
		// every bind, so a recycled row opens the friend it now shows.
		final MyFriendBean.FriendInfo info = lists.get(position);
		holder.name.setText(StringUtil.isEmpty(info.PersonName) ? "" : info.PersonName);
		// A missing number shows a placeholder text. Any other number is masked by
		// getHidePhoneNumber.
		holder.phone.setText("手        机：" + (StringUtil.isEmpty(info.PhoneNumber)?"暂无":getHidePhoneNumber(info.PhoneNumber)));
		holder.number.setText("邀请人数：" + info.RecommondedAmount);
		if (StringUtil.isNotEmpty(info.Avatar)) {
			String url = info.Avatar;
			// Relative paths get the server host in front, so /a.png becomes HOST + /a.png. A
			// value containing http is used as it is.
			if (!info.Avatar.contains("http"))
				url = ConstantValues.HOST + info.Avatar;
			
			ImageLoader.getInstance().displayImage(url, holder.head, ImageOptions.getOption(R.drawable.icon_cloud_headd));
		} else {
			// Rows without an avatar are reset to the default icon, so a recycled row does not
			// keep the previous friend's picture.
			holder.head.setImageResource(R.drawable.icon_cloud_headd);
		}
		// 点击查看邀请好友详情
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyInviteFriendDetailActivity.class);
				intent.putExtra("ActivityTransmitKey.BEAN", info);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * 隐藏手机号中间几位数字
	 */
	private String getHidePhoneNumber(String phoneNumber) {
		// Keeps the first three and last three characters with five asterisks between them, so
		// 12345678901 becomes 123*****901. Strings shorter than six characters are returned
		// unchanged.
		if (phoneNumber.length() >= 6)
			return phoneNumber.substring(0, 3) + "*****" + phoneNumber.substring(phoneNumber.length() - 3);
		else
			return phoneNumber;
	}

	class ViewHolder {
		private CircleImageView head;
		private TextView name, phone, number;

		public ViewHolder(View view) {
			head = (CircleImageView) view.findViewById(R.id.my_friend_invited_iv_head);
			name = (TextView) view.findViewById(R.id.my_friend_invited_tv_name);
			phone = (TextView) view.findViewById(R.id.my_friend_invited_tv_phone);
			number = (TextView) view.findViewById(R.id.my_friend_invited_tv_number);
		}
	}
}
