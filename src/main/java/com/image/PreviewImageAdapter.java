/*
 * Binds ChoicePicture entries to grid cells of item_choice_image_image, showing each file as a
 * thumbnail through the shared ImageLoader; setList replaces the backing list without notifying.
 */
package com.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.jinduoduo100.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹内图片的缩略图网格
 */
public class PreviewImageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ChoicePicture> lists = new ArrayList<ChoicePicture>();

	public PreviewImageAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<ChoicePicture> lists) {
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
		ImageView image;
		// Only new rows are inflated; the image view is looked up on every call because no holder
		// is kept.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_choice_image_image, null);
		}
		image = (ImageView) convertView.findViewById(R.id.iv_choice_image);
		ImageLoader.getInstance().displayImage("file://" + lists.get(position).filepath, image, ImageOptions.OPTION1);
		return convertView;
	}
}
