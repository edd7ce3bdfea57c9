/*
 * Shows one example image per url in a list. Rows are recycled through a ViewHolder, and each
 * image is loaded by the shared Universal Image Loader instance with ImageOptions.OPTION1.
 */
package com.fenrevan.finaassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.jinduoduo100.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 材料示例图片列表：每行一张示例图
 */
public class MaterialHelpAdapter extends BaseAdapter {

	private List<String> urls;
	private LayoutInflater inflater;

	public MaterialHelpAdapter(Context context, List<String> urls) {
		inflater = LayoutInflater.from(context);
		// Held by reference; getCount and getView read the caller's list directly.
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_material_help, null);
			holder = new ViewHolder(convertView);
			// The holder is cached in the tag so that recycled rows skip the ImageView lookup.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind, so a recycled row's ImageView is pointed at the url of its new
		// position.
		ImageLoader.getInstance().displayImage(urls.get(position), holder.image, ImageOptions.OPTION1);
		return convertView;
	}

	public class ViewHolder {
		ImageView image;

		public ViewHolder(View v) {
			image = (ImageView) v.findViewById(R.id.iv_material_help);
		}
	}
}
