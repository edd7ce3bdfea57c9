package com.fenrevan.finaassistant.ui.archives.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.archives.bean.Archives;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.List;

/**
 * The archive material types: each row shows the material's name and its description.
 */
public class ArchivesGalleryAdapter extends BaseAdapter {
	private List<Archives.ArchivesCell> datas;
	private LayoutInflater inflater;

	public ArchivesGalleryAdapter(Activity context, List<Archives.ArchivesCell> datas) {
		this.inflater = LayoutInflater.from(context);
		this.datas = datas;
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_archives_gallery, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Archives.ArchivesCell cell = datas.get(position);
		holder.name.setText(StringUtil.isEmpty(cell.getAttachmentName()) ? "" : cell.getAttachmentName());
		holder.description.setText(StringUtil.isEmpty(cell.getDescription()) ? "" : cell.getDescription());
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView description;

		public ViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.tv_archives_gallery_name);
			description = (TextView) v.findViewById(R.id.tv_archives_gallery_description);
		}
	}
}
