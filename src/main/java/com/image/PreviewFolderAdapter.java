/*
 * Binds a list of ChoicePicturesFolder entries to rows of item_choice_image_folder, reusing each
 * row's ViewHolder through the view tag and loading the folder's image with the shared
 * ImageLoader.
 */
package com.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.jinduoduo100.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册文件夹列表：每行显示第一张图片、文件夹名和图片张数
 */
public class PreviewFolderAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ChoicePicturesFolder> lists = new ArrayList<ChoicePicturesFolder>();

	public PreviewFolderAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setList(List<ChoicePicturesFolder> lists) {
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
			convertView = inflater.inflate(R.layout.item_choice_image_folder, null);
			holder = new ViewHolder(convertView);
			// The holder is stored on the row so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChoicePicturesFolder folder = lists.get(position);
		ImageLoader.getInstance().displayImage("file://" + folder.ImagePath, holder.image, ImageOptions.OPTION1);
		holder.name.setText(folder.FolderName);
		// The count is followed by the Chinese counter for sheets, e.g. 12 gives 12张.
		holder.count.setText(folder.ImageCount + "张");
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
		TextView count;

		public ViewHolder(View v) {
			image = (ImageView) v.findViewById(R.id.iv_folder_image);
			name = (TextView) v.findViewById(R.id.tv_folder_name);
			count = (TextView) v.findViewById(R.id.tv_folder_count);
		}
	}
}
