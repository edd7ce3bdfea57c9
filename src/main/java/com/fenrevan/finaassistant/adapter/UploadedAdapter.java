/*
 * Shows a list of UploadPhoto records, each with a thumbnail loaded from its local file path, its
 * raw file name, formatted size, attachment class and date. The adapter keeps the caller's list by
 * reference and reads it on every count and bind.
 */
package com.fenrevan.finaassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenrevan.finaassistant.entity.UploadPhoto;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.List;

public class UploadedAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Must be non-null, since getCount calls size() on it.
	 */
	private List<UploadPhoto> lists;
	/**
	 * Built once and shared by all rows: images are stretched to the view's size, with a default
	 * image while loading.
	 */
	private DisplayImageOptions options;

	public UploadedAdapter(Context context, List<UploadPhoto> lists) {
		this.inflater = LayoutInflater.from(context);
		this.lists = lists;
		this.options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.ic_default_image).build();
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

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_uploaded, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UploadPhoto bean = lists.get(position);

		ImageLoader.getInstance().displayImage("file://" + bean.photoPath,
				holder.photo, options);
		holder.name.setText(bean.RawFileName);
		holder.size.setText(CharUtil.setPhotoSize(bean.PhotoBytes));
		// Wraps the class in angle brackets, so "ID" shows as "<ID>".
		holder.category.setText("<" + bean.attachmentclass + ">");
		holder.time.setText(parseTime(bean.PhotoTime));

		return convertView;
	}

	private String parseTime(String time) {
		// Keeps the first ten characters and turns each "-" into "/", so "aaaa-bb-cc rest" becomes
		// "aaaa/bb/cc". The time must have at least ten characters or substring throws.
		return time.substring(0, 10).replace("-", "/");
	}

	/**
	 * Holds one row's five views so a recycled row is rebound without new lookups.
	 */
	private class ViewHolder {

		final ImageView photo;
		final TextView name, size, category, time;

		public ViewHolder(View view) {
			photo = (ImageView) view
					.findViewById(R.id.iv_item_uploaded_photo);
			name = (TextView) view
					.findViewById(R.id.tv_item_uploaded_name);
			size = (TextView) view
					.findViewById(R.id.tv_item_uploaded_size);
			category = (TextView) view
					.findViewById(R.id.tv_item_uploaded_category);
			time = (TextView) view
					.findViewById(R.id.tv_item_uploaded_time);
		}
	}

}
