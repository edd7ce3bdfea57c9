/*
 * List adapter that renders each Info as a title, a content text and an optional color marker,
 * reusing row views through a ViewHolder kept in the view's tag. The list given to the constructor
 * is stored as is, so getCount and getView read whatever it holds at call time.
 */
package com.fenrevan.finaassistant.ui.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.product.bean.Info;
import com.fenrevan.jinduoduo100.R;

import java.util.List;

/**
 * 产品信息：每行一个标题和内容（文字或 Html），color 不为 -1 时标题前显示该颜色的标记
 */
public class InfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Info> datas;

	public InfoAdapter(Context context, List<Info> datas) {
		this.datas = datas;
		inflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_product_info, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Info info = datas.get(position);
		// -1 means no marker; any other int is applied as a color value.
		if (info.color == -1) {
			// Both branches set visibility because a recycled row may still carry the previous
			// item's state.
			holder.color.setVisibility(View.GONE);
		} else {
			holder.color.setVisibility(View.VISIBLE);
			holder.color.setBackgroundColor(info.color);
		}
		holder.title.setText(info.title);
		// The cast lets content hold plain text or a Spanned from Html, but a value of any other
		// type fails with ClassCastException.
		holder.content.setText((CharSequence) info.content);
		return convertView;
	}

	class ViewHolder {
		View color;
		TextView title;
		TextView content;

		public ViewHolder(View v) {
			color = v.findViewById(R.id.v_info_color);
			title = (TextView) v.findViewById(R.id.tv_info_title);
			content = (TextView) v.findViewById(R.id.tv_info_content);
		}
	}
}
