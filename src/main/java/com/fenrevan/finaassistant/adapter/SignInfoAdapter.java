/*
 * Drives a fixed five-row menu of loan-signing entries for SignInfoActivity, reading all shown
 * data from the activity's public fields (signInfoBasic, contractAttachment, ApproveStatus,
 * CreditApplicationId, FundProductName, creditDao, userId) instead of holding its own. getView
 * fills each row's icon, title and separators through setContent and its material badge through
 * setCount, then attaches a click handler that opens a per-row screen. Rows 2 and 3 first store
 * their position in the public field index. Then, at ApproveStatus 6, they hand off to
 * activity.getSignContract(), and otherwise they open the photo screen directly.
 * showMaterailAttachment reads index to pick the attachment type and title, so index must hold 2
 * or 3 before any outside call to it.
 */
package com.fenrevan.finaassistant.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.activity.SignBaseInfoActivity;
import com.fenrevan.finaassistant.activity.SignContractActivity;
import com.fenrevan.finaassistant.activity.SignInfoActivity;
import com.fenrevan.finaassistant.activity.VideoSampleActivity;
import com.fenrevan.finaassistant.entity.PreviewInfo;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.photooptimize.activity.MaterialPhotographUploadDetailActivity;

/***
 * 审签信息Adapter
 */
public class SignInfoAdapter extends BaseAdapter {

	// 列表项的名称
	private static final String[] NAME = new String[] { "借款签约基本信息", "借款签约合同", "借款签约照片", "借款签约快递单照片", "借款签约视频" };
	// 列表项的图标ID
	private static final int[] ICON = new int[] { R.drawable.sign_base, R.drawable.sign_agreement,
			R.drawable.sign_photo, R.drawable.sign_express_photo, R.drawable.sign_video };

	private LayoutInflater inflater;
	/**
	 * Source of every value the rows show and of the extras passed to the screens they open.
	 */
	private SignInfoActivity activity;
	/**
	 * Stays -1 until row 2 or 3 is clicked, then keeps the last of those clicked.
	 */
	public int index = -1;

	public SignInfoAdapter(SignInfoActivity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// NAME and ICON are both indexed by position in setContent, so they must keep the same
		// length.
		return NAME.length;
	}

	@Override
	public Object getItem(int position) {
		// The position itself is the item, boxed to an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Reuses a recycled row when one is given, so the holder is built only once per inflated
		// view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_signinfo, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setContent(position, holder);
		setCount(position, holder);
		// Replaced on every bind so a recycled view reacts with the position it now shows, which
		// is captured as final.
		holder.content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (position) {
				case 0:
					GoSignBaseInfo();
					break;
				case 1:
					GoSignContract();
					break;
				case 2:
					index = 2;
					// Status 6 defers to the activity. Any other status opens the photo screen
					// with canTake false, which always adds the hint message.
					if (activity.ApproveStatus == 6) {
						activity.getSignContract();
					} else {
						showMaterailAttachment(false);
					}
					break;
				case 3:
					index = 3;
					if (activity.ApproveStatus == 6) {
						activity.getSignContract();
					} else {
						showMaterailAttachment(false);
					}
					break;
				case 4:
					showSignView();

					break;

				default:
					break;
				}
			}
		});

		return convertView;
	}

	// 借款签约基本信息
	private void GoSignBaseInfo() {
		Intent intent = new Intent(activity, SignBaseInfoActivity.class);
		intent.putExtra("SignInfoBasic", activity.signInfoBasic);
		intent.putExtra("CreditApplicationId", activity.CreditApplicationId);
		intent.putExtra("ApproveStatus", activity.ApproveStatus);
		activity.startActivity(intent);
	}

	// 借款签约合同
	private void GoSignContract() {
		Intent intent = new Intent(activity, SignContractActivity.class);
		intent.putExtra("SignInfoBasic", activity.signInfoBasic);
		intent.putExtra("CreditApplicationId", activity.CreditApplicationId);
		intent.putExtra("FundProductName", activity.FundProductName);
		intent.putExtra("ApproveStatus", activity.ApproveStatus);
		activity.startActivity(intent);
	}

	// 借款签约视频
	private void showSignView() {
		Intent intent = new Intent(activity, VideoSampleActivity.class);
		// signInfoBasic must be non-null here, and a null VideoPlayUrl is passed on unchanged.
		intent.putExtra("VideoPlayUrl", activity.signInfoBasic.VideoPlayUrl);
		activity.startActivity(intent);
	}

	/**
	 * 设置材料附件(index 2 借款签约照片,index 3 签约快递单照片 )
	 */
	public void showMaterailAttachment(boolean canTake) {
		Intent intent = new Intent(activity, MaterialPhotographUploadDetailActivity.class);
		// Picks the first attachment group whose type matches the row, 4 for index 2 and 6 for
		// index 3. If none matches, no "data" extra is sent; contractAttachment must be non-null.
		for (int i = 0; i < activity.contractAttachment.size(); i++) {
			int type = activity.contractAttachment.get(i).AttachmentType;
			if ((index == 2 && type == 4) || (index == 3 && type == 6)) {
				// Falls back to an empty name when the preference is absent.
				String name = Preferences.getString(activity, "UserInfo", "PERSONNAME", "");
				String attachmentclass = activity.contractAttachment.get(i).AttachmentClass;
				PreviewInfo previewinfo = new PreviewInfo(activity.CreditApplicationId, null, null, attachmentclass, null, "" + type,
						activity.FundProductName, name, "false", null);
				intent.putExtra("data", previewinfo);
				break;
			}
		}
		// Only a false canTake adds the message extra; true leaves it out.
		if (!canTake) {
			if (index == 2) {
				intent.putExtra("canTake", "上传借款签约合同单签版照片后，方可上传借款签约照片");
			} else {
				intent.putExtra("canTake", "上传借款签约合同单签版照片后，方可上传借款签约快递单照片");
			}

		}
		// Any index other than 2, including -1, gets the express-slip title.
		intent.putExtra("title", index == 2 ? "借款签约照片" : "签约快递单照片");
		// Status 7 opens in preview mode with adding disabled; every other status allows adding.
		intent.putExtra("Preview", activity.ApproveStatus == 7);
		intent.putExtra("CanAdd", activity.ApproveStatus != 7);
		intent.putExtra("type", 4);
		activity.startActivity(intent);
	}

	/**
	 * 设置材料数量
	 */
	private void setCount(int position, ViewHolder holder) {
		// With no attachment list the badge is left as it was, so a recycled row keeps its
		// previous visibility and text.
		if (activity.contractAttachment != null) {
			if (position == 2 || position == 3 || position == 4) {
				holder.value.setVisibility(View.VISIBLE);
				if (position == 4) {
					// The video row counts at most one item, "1" when a URL is present.
					if (activity.signInfoBasic.VideoPlayUrl != null && !StringUtil.isEmpty(activity.signInfoBasic.VideoPlayUrl)) {
						holder.value.setText("1");
						holder.value.setTextColor(Color.parseColor("#666666"));
					} else {
						holder.value.setText("暂无材料");
						holder.value.setTextColor(Color.parseColor("#C7C7C7"));
					}
				} else {
					// If several groups match, the last one sets the badge; if none match, the
					// text is left unchanged.
					for (int i = 0; i < activity.contractAttachment.size(); i++) {
						int type = activity.contractAttachment.get(i).AttachmentType;
						if ((position == 2 && type == 4 || position == 3 && type == 6)) {
							String name = activity.contractAttachment.get(i).AttachmentClass;
							int ServiceCount = 0;
							int LocalCount = 0;
							if (activity.contractAttachment != null) {
								ServiceCount = activity.contractAttachment.get(i).Attachments.size();
								LocalCount = activity.creditDao.queryMaterailCount(activity.userId, activity.CreditApplicationId, ""
										+ type, name, "0", "false");
							}
	
							// Example: 3 on the server and 0 local shows "3"; 0 and 2 shows "0/2";
							// 3 and 2 shows "3/5", where the second figure is server plus local.
							if (LocalCount == 0) {
								if (ServiceCount == 0) {
									holder.value.setText("暂无材料");
									holder.value.setTextColor(Color.parseColor("#C7C7C7"));
								} else {
									holder.value.setTextColor(Color.parseColor("#666666"));
									holder.value.setText(ServiceCount + "");
								}
	
							} else {
								holder.value.setTextColor(Color.parseColor("#666666"));
								if (ServiceCount == 0) {
									holder.value.setText(ServiceCount + "/" + (LocalCount));
								} else {
									holder.value.setText(ServiceCount + "/" + (LocalCount + ServiceCount));
								}
							}
						}
					}
				}
			} else {
				// Rows 0 and 1 carry no material count.
				holder.value.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置列表项的图标，标题
	 * 
	 * @param position
	 * @param holder
	 */
	private void setContent(int position, ViewHolder holder) {
		holder.icon.setImageResource(ICON[position]);
		holder.name.setText(NAME[position]);

		// The spacer shows on rows 2 and 4 and the line on rows 0 and 2, hidden elsewhere so
		// recycled views don't keep the wrong state.
		if (position == 2 || position == 4) {
			holder.space.setVisibility(View.VISIBLE);
		} else {
			holder.space.setVisibility(View.GONE);
		}
		if (position == 0 || position == 2) {
			holder.line.setVisibility(View.VISIBLE);
		} else {
			holder.line.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches one row's child views so recycled rows skip repeated findViewById lookups.
	 */
	private final class ViewHolder {
		final View space, line;
		final ImageView icon;
		final TextView name, value;
		final ImageView arrow;
		final View content;

		public ViewHolder(View v) {
			space = v.findViewById(R.id.view_space);
			icon = (ImageView) v.findViewById(R.id.iv_icon);
			name = (TextView) v.findViewById(R.id.tv_name);
			value = (TextView) v.findViewById(R.id.tv_value);
			arrow = (ImageView) v.findViewById(R.id.iv_arrow);
			line = v.findViewById(R.id.view_line);
			content = v.findViewById(R.id.rl_content);
		}
	}

}
