/*
 * Binds UploadPhoto rows to list items and shows a group header wherever attachmentclass differs
 * from the previous row. Each row depends on the activity's isEdit. Outside edit mode it shows a
 * delete icon and loads a thumbnail; in edit mode it shows a checkbox and a tap toggles its mark.
 * Marks and deletions go back to the activity through choiceAll, Edit and sendDeleteMessage. After
 * setList, list is the activity's own queryUploadPhoto object.
 */
package com.ui.visual.upload;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.entity.UploadPhoto;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;
import java.util.Random;

public class UploadAdapter extends BaseAdapter {
	/**
	 * Starts empty so getCount works before the first setList.
	 */
	public ArrayList<UploadPhoto> list = new ArrayList<UploadPhoto>();
	private LayoutInflater inflater;
	private UploadActivity activity;

	public UploadAdapter(UploadActivity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	public void setList(ArrayList<UploadPhoto> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids change when earlier rows are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Reuses recycled views and looks up their child views once through the ViewHolder stored
		// as the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_item_upload, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UploadPhoto uploadPhoto = list.get(position);
		// Records which photo this possibly recycled view now shows; the delayed image load checks
		// it.
		holder.boundPhoto = uploadPhoto;

		// Headers are worked out from the previous row on every bind, so grouping needs the list
		// ordered by attachmentclass. For example, the classes A, A, B give headers at positions 0
		// and 2.
		setIsShowTitle(uploadPhoto, position);
		holder.group_name.setVisibility(uploadPhoto.isShowTitle ? View.VISIBLE : View.GONE);
		holder.group_name.setText(uploadPhoto.attachmentclass);
		holder.name.setText(uploadPhoto.RawFileName);
		holder.address.setText(uploadPhoto.PhotoAddress);

		holder.progress.setText(StringUtil.isEmpty(uploadPhoto.progress) ? "0%" : uploadPhoto.progress);
		holder.choice.setVisibility(activity.isEdit ? View.VISIBLE : View.GONE);
		holder.choice
				.setImageResource(uploadPhoto.isPress ? R.drawable.ic_checkbox_blue_select : R.drawable.ic_checkbox_blue_normal);
		holder.delete.setVisibility(!activity.isEdit ? View.VISIBLE : View.GONE);

		if (!activity.isEdit) {
			// Loads after a random 0 to 9 ms delay. If the view has been rebound to another photo
			// in the meantime, the task returns, so a recycled view does not show a stale image.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (holder.boundPhoto != uploadPhoto) {
						return;
					}
					String path = "file://" + uploadPhoto.photoPath;
					ImageLoader.getInstance().displayImage(path, holder.image, ImageOptions.OPTION1);
				}
			}, new Random().nextInt(10));
		}

		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After confirmation, the activity removes the row through handler message 1.
				PromptManager.showSureDialog(activity, "您确定删除这1项吗？", "取消", "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								activity.sendDeleteMessage(uploadPhoto);
							}
						});
			}
		});

		holder.item.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Toggles this row's mark and enters edit mode if not already in it.
				intoEdit(uploadPhoto);
				// Returning true consumes the long press, so the item's click listener does not
				// also run when the finger lifts.
				return true;
			}
		});

		if (activity.isEdit) {
			// In edit mode a tap toggles the mark; otherwise the listener is cleared so a recycled
			// view keeps no edit-mode listener.
			holder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intoEdit(uploadPhoto);
				}
			});
		} else {
			holder.item.setOnClickListener(null);
		}

		return convertView;
	}
	
	/**
	 * The mark is toggled first, so a long press that starts edit mode begins with that row
	 * marked. choiceAll(false) then refreshes the select label and redraws the list.
	 */
	private void intoEdit(UploadPhoto uploadPhoto){
		uploadPhoto.isPress = !uploadPhoto.isPress;
		if (!activity.isEdit) {
			activity.choiceAll(false);
			activity.Edit(true);
		} else {
			activity.choiceAll(false);
		}
	}
	
	private void setIsShowTitle(UploadPhoto uploadPhoto, int position) {
		
		if (position == 0) {
			uploadPhoto.isShowTitle = true;
		} else {
			// Compares with the previous row's class to decide whether this row opens a new group.
			if (list.get(position - 1).attachmentclass
					.equals(list.get(position).attachmentclass)) {
				uploadPhoto.isShowTitle = false;
			} else {
				uploadPhoto.isShowTitle = true;
			}

		}

	}

	/**
	 * Holds the child views of one row, plus the photo the row is currently bound to.
	 */
	public class ViewHolder {
		private View item;
		private TextView group_name;
		private TextView name;
		private ImageView image;
		private TextView address;
		private TextView progress;
		private ImageView delete;
		private ImageView choice;
		private UploadPhoto boundPhoto;

		public ViewHolder(View v) {
			item = v.findViewById(R.id.upload_item);
			group_name = (TextView) v.findViewById(R.id.upload_tv_group_name);
			name = (TextView) v.findViewById(R.id.upload_tv_name);
			image = (ImageView) v.findViewById(R.id.upload_iv_image);
			address = (TextView) v.findViewById(R.id.upload_tv_address);
			progress = (TextView) v.findViewById(R.id.upload_tv_progress);
			delete = (ImageView) v.findViewById(R.id.upload_iv_delete);
			choice = (ImageView) v.findViewById(R.id.upload_iv_choice);
		}
	}
}
