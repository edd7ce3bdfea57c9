/*
 * Supplies a fixed menu of seven material-file entries, each a label paired with an icon, for a
 * list or grid. The two arrays are parallel: the label at an index goes with the drawable at the
 * same index. The count comes from the label array alone, so both arrays must keep the same length
 * and order.
 */
package com.fenrevan.finaassistant.ui.archives.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.R;

public class MaterialfileAdapter extends BaseAdapter {
	/**
	 * Seven labels; adding one here without a matching drawable below makes getView throw
	 * ArrayIndexOutOfBoundsException at the last position.
	 */
	private String[] MaterialfileString = { "资信核心数据", "企业档案", "个人档案", "档案图库","获取的材料", "可抵押房产", "可抵押车辆" };
	private int[] MaterialfileResource = { R.drawable.coredata_file, R.drawable.company_file, R.drawable.personal_file,
			R.drawable.file_imgs, R.drawable.file_get_material, R.drawable.ic_mortgage_housing, R.drawable.ic_mortgage_car };
	private LayoutInflater inflater;

	public MaterialfileAdapter(Context context) {
		super();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return MaterialfileString.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the label string, not the icon.
		return MaterialfileString[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and tags a holder only for new rows; recycled rows just receive new text and a
		// new image.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_materialfile, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_material_file.setText(MaterialfileString[position]);
		holder.iv_material_file.setImageResource(MaterialfileResource[position]);
		return convertView;
	}

	class ViewHolder {
		TextView tv_material_file;
		ImageView iv_material_file;

		public ViewHolder(View view) {
			tv_material_file = (TextView) view.findViewById(R.id.tv_material_file);
			iv_material_file = (ImageView) view.findViewById(R.id.iv_material_file);
		}

	}

}
