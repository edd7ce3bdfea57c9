/*
 * Binds a list of Chat records to a list view using three row layouts chosen by MsgsType: 0 is a
 * received message, 1 is a sent message, and any other value is a system notice. getViewTypeCount
 * and getItemViewType agree, so a recycled view is reused only for a row of the same layout, and
 * getView can trust its ViewHolder tag. Sent rows show a spinner or a resend icon according to
 * sendState; tapping resend asks for confirmation, then calls back into ChatActivity. Avatar taps
 * open UserInfoActivity, and a long press on message text offers to copy it. The context must be a
 * ChatActivity, because both the resend and the avatar handlers cast it.
 */
package com.fenrevan.finaassistant.ui.message.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ui.message.ChatActivity;
import com.fenrevan.finaassistant.ui.message.UserInfoActivity;
import com.fenrevan.finaassistant.ui.message.entity.Chat;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.CircleImageView;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.jinduoduo100.MyApplication;
import com.fenrevan.jinduoduo100.R;

import java.util.List;

/**
 * 聊天适配器，处理接收和发送的消息
 */
public class ChatAdapter extends BaseAdapter {
	/**
	 * Must equal the number of distinct values getItemViewType returns (0, 1 and 2), or recycling
	 * could hand a row the wrong layout.
	 */
	private static final int IMCOUNT = 3;// 显示的item种类数量
	private LayoutInflater inflater;

	/**
	 * The caller's list is kept by reference, not copied; changes to it appear after
	 * notifyDataSetChanged.
	 */
	private List<Chat> datas;

	private Context context;
	/**
	 * Pixel cap on sent bubble text; for example, with sWidthPix 1080 and dip2px returning 435 for
	 * 145 dp, it is 645.
	 */
	private int maxWidth;

	/**
	 * Index 0 copies the text; index 1 closes the dialog, because the listener does nothing for
	 * it.
	 */
	private static final String[] clips = { "复制", "取消" };

	public ChatAdapter(Context context, List<Chat> datas) {
		super();
		this.datas = datas;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// 使聊天文字的最大宽度为屏幕宽 减去  左右W
		maxWidth = (MyApplication.sWidthPix - DensityUtil.dip2px(context, 145));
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
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return IMCOUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Any MsgsType other than 0 or 1, for example 5, falls into type 2 and gets the system
		// layout.
		Chat chat = datas.get(position);
		int type;
		switch (chat.MsgsType) {
		case 0:
			type = 0;
			break;
		case 1:
			type = 1;
			break;

		default:
			type = 2;
			break;
		}
		return type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new view is inflated per type; only the sent layout fills load and resend and caps the
		// text width.
		if (convertView == null) {
			if (getItemViewType(position) == 0) {// 接收
				convertView = inflater.inflate(R.layout.chat_item_come, parent, false);
				holder = new ViewHolder();
				holder.splitTimeView = convertView.findViewById(R.id.rl_spcome_time);
				holder.spliteTimeText = (TextView) convertView.findViewById(R.id.tv_spcome_time);
				holder.time = (TextView) convertView.findViewById(R.id.tv_come_time);
				holder.icon = (CircleImageView) convertView.findViewById(R.id.iv_come_icon);
				holder.name = (TextView) convertView.findViewById(R.id.tv_come_name);
				holder.content = (TextView) convertView.findViewById(R.id.tv_come_comtent);
				convertView.setTag(holder);
			} else if (getItemViewType(position) == 1) {// 发送
				convertView = inflater.inflate(R.layout.chat_item_send, parent, false);
				holder = new ViewHolder();
				holder.splitTimeView = convertView.findViewById(R.id.rl_spsend_time);
				holder.spliteTimeText = (TextView) convertView.findViewById(R.id.tv_spsend_time);
				holder.time = (TextView) convertView.findViewById(R.id.tv_send_time);
				holder.icon = (CircleImageView) convertView.findViewById(R.id.iv_send_icon);
				holder.name = (TextView) convertView.findViewById(R.id.tv_send_name);
				holder.content = (TextView) convertView.findViewById(R.id.tv_send_comtent);
				holder.load = (ProgressBar) convertView.findViewById(R.id.pb_send_load);
				holder.resend = (ImageView) convertView.findViewById(R.id.iv_chat_fail);
				holder.content.setMaxWidth(maxWidth);
				convertView.setTag(holder);
			} else {
				convertView = inflater.inflate(R.layout.chat_item_system, parent, false);
				holder = new ViewHolder();
				holder.splitTimeView = convertView.findViewById(R.id.rl_ss_time);
				holder.spliteTimeText = (TextView) convertView.findViewById(R.id.tv_system_time);
				holder.content = (TextView) convertView.findViewById(R.id.tv_system_content);
				convertView.setTag(holder);
			}
			
		} else {
			// Reuse is safe because the list only passes back a view of the same type as this
			// position.
			holder = (ViewHolder) convertView.getTag();
		}
		// The binding branches test MsgsType directly, in the same way as getItemViewType, so each
		// branch meets the holder fields its layout filled.
		final Chat chat = datas.get(position);

		if (chat.MsgsType == 0) {// 接收
			holder.splitTimeView.setVisibility(chat.isShowSpliteTime ? View.VISIBLE : View.GONE);
			// chat.time is parsed with the ISO-like pattern as UTC and shown in local time: the
			// date in the divider and HH:mm beside the message.
			holder.spliteTimeText.setText(StringUtil.isEmpty(chat.time) ? "" : DateUtil.utcParseLocal(chat.time, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"));

			holder.time.setText(StringUtil.isEmpty(chat.time) ? "" : DateUtil.utcParseLocal(chat.time, "yyyy-MM-dd'T'HH:mm:ss", "HH:mm"));
			holder.name.setText(StringUtil.isEmpty(chat.name) ? "" : chat.name);
			holder.content.setText(StringUtil.isEmpty(chat.content) ? "" : chat.content);
			ImageLoader.getInstance().displayImage(chat.icon, holder.icon, ImageOptions.OPTION1);
			// The click listener is set on every bind, so a recycled avatar opens the user of the
			// row now shown, not the one it was inflated for.
			setIconClick(holder.icon, chat.userId);
		} else if (chat.MsgsType == 1) {// 发送
			holder.splitTimeView.setVisibility(chat.isShowSpliteTime ? View.VISIBLE : View.GONE);
			holder.spliteTimeText.setText(StringUtil.isEmpty(chat.time) ? "" : DateUtil.utcParseLocal(chat.time, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"));

			holder.time.setText(StringUtil.isEmpty(chat.time) ? "" : DateUtil.utcParseLocal(chat.time, "yyyy-MM-dd'T'HH:mm:ss", "HH:mm"));
			holder.name.setText(StringUtil.isEmpty(chat.name) ? "" : chat.name);
			holder.content.setText(StringUtil.isEmpty(chat.content) ? "" : chat.content);
			ImageLoader.getInstance().displayImage(chat.icon, holder.icon, ImageOptions.OPTION1);
			setIconClick(holder.icon, chat.userId);

			// A fresh listener on each bind captures this row's chat for the resend dialog.
			holder.resend.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onResendMessage(chat);
				}
			});
			// Only -1 (failed), 0 (sending) and 1 (sent) change the spinner and the resend icon.
			switch (chat.sendState) {
			case -1:// 失败
				holder.load.setVisibility(View.GONE);
				holder.resend.setVisibility(View.VISIBLE);
				break;
			case 0:// 发送中
				holder.load.setVisibility(View.VISIBLE);
				holder.resend.setVisibility(View.GONE);
				break;
			case 1:// 成功
				holder.load.setVisibility(View.GONE);
				holder.resend.setVisibility(View.GONE);
				break;
			}
			
		} else {
			holder.splitTimeView.setVisibility(chat.isShowSpliteTime ? View.VISIBLE : View.GONE);
			holder.spliteTimeText.setText(StringUtil.isEmpty(chat.time) ? "" : DateUtil.utcParseLocal(chat.time, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"));
			holder.content.setText(StringUtil.isEmpty(chat.content) ? "" : chat.content);
		}

		// Returning true consumes the long press, so no click also fires on the text.
		holder.content.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				onCopyText(chat);
				return true;
			}
		});

		// Rows with no text hide the content view and drop their padding; otherwise they get 10 dp
		// above and below.
		if (StringUtil.isEmpty(chat.content)) {
			holder.content.setVisibility(View.GONE);
			convertView.setPadding(0, 0, 0, 0);
		} else {
			holder.content.setVisibility(View.VISIBLE);
			convertView.setPadding(0, DensityUtil.dip2px(context, 10), 0, DensityUtil.dip2px(context, 10));
		}
		return convertView;
	}

	/**
	 * Confirming sets sendState to 0 and refreshes the list, so the row shows the spinner before
	 * ChatActivity resends the same Chat object; cancelling only closes the dialog.
	 */
	private void onResendMessage(final Chat chat) {
		PromptManager.showSureDialog(context, "重发该消息", "取消", "重发", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ChatActivity ac = (ChatActivity) context;
				chat.sendState = 0;
				notifyDataSetChanged();
				ac.onSendMessage(chat, chat.type, true);
			}
		});
	}

	private void onCopyText(final Chat chat) {
		SingleChoiceDialog dialog = new SingleChoiceDialog(context);
		dialog.showFooterView(false);
		dialog.setItems(clips, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which 0 is the "复制" entry of clips; the text goes to the primary clip under the
				// label "label".
				if (which == 0) {
					ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData cc = ClipData.newPlainText("label", chat.content);
					clip.setPrimaryClip(cc);
				}
			}
		});
		dialog.show();
	}

	/**
	 * groupId is read from ChatActivity when the avatar is tapped, not when the row is bound.
	 */
	private void setIconClick(View view, final String userId) {
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("groupId", ((ChatActivity) context).groupId);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Received rows leave load and resend null, and system rows also leave time, icon and name
	 * null; getView touches only the fields its type filled.
	 */
	private static class ViewHolder {
		View splitTimeView;
		TextView spliteTimeText;
		TextView time;
		CircleImageView icon;
		TextView name;
		TextView content;
		ProgressBar load;
		ImageView resend;
	}

}
