/*
 * Grid adapter over two parallel arrays. The count comes from name, and position i shows image[i]
 * as the icon and name[i] as the label. image must be at least as long as name, or getView throws
 * ArrayIndexOutOfBoundsException.
 */
package com.fenrevan.finaassistant.ui.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.R;

/**
 * 产品材料分组：每格一个图标和分组名，name 与 image 一一对应
 */
public class MaterialFragmentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] name;
	private int[] image;

	public MaterialFragmentAdapter(Context context, String[] name, int[] image) {
		this.name = name;
		this.image = image;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return name.length;
	}

	@Override
	public Object getItem(int position) {
		return name[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused as they are. No holder is kept, so both child views are looked
		// up again on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gv_applyinfo, null);
		}
		((ImageView) convertView.findViewById(R.id.iv_item_applyinfo_icon)).setImageResource(image[position]);
		((TextView) convertView.findViewById(R.id.tv_item_applyinfo_name)).setText(name[position]);
		return convertView;
	}
}
