/*
 * Lists the co-owners of a property with their names and holding shares, and passes delete and
 * edit taps for each owner to ArchivesAssetsHouseSociusActivity. getView reuses rows through a
 * ViewHolder stored in the row's tag, shows the name and the share as a whole percent, and binds
 * both taps to that row's Ower object.
 */
package com.fenrevan.finaassistant.ui.archives.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.archives.ArchivesAssetsHouseSociusActivity;
import com.fenrevan.finaassistant.ui.archives.bean.Ower;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.math.BigDecimal;
import java.util.List;

public class HouseOwerAdapter extends BaseAdapter {
	/**
	 * Held by reference, so changes the activity makes to this list show once the adapter is
	 * notified.
	 */
	private List<Ower> datas;
	private LayoutInflater inflater;
	private ArchivesAssetsHouseSociusActivity context;


	public HouseOwerAdapter(ArchivesAssetsHouseSociusActivity context, List<Ower> datas) {
		this.inflater = LayoutInflater.from(context);
		this.datas = datas;
		this.context = context;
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
	public long getItemId(int i) {
		// The position is the id, so an id is not tied to a particular owner.
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		// New rows are inflated once and tagged with their holder; recycled rows reuse it.
		if (view == null) {
			view = inflater.inflate(R.layout.item_lv_archives_assetshouse, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final Ower ower = datas.get(position);
		// An empty name is written as blank text, which also clears a recycled row.
		holder.name.setText(StringUtil.isEmpty(ower.OwerName) ? "" : ower.OwerName);
		// HoldPercent is stored as a fraction and shown as a whole percent. The conversion
		// truncates, so 0.255 shows "25 %". A non-numeric value throws NumberFormatException.
		holder.percent.setText(StringUtil.isEmpty(ower.HoldPercent) ? "" : BigDecimal.valueOf(Double.valueOf(ower.HoldPercent)).movePointRight(2).intValue() + " %");
		//删除房产共有人
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				context.deleteOwerInfo(ower);
			}
		});
		//编辑房产共有人信息
		holder.edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The edit screen receives this owner object and a fixed title meaning "property
				// co-owner information".
				context.showEditActivity(ower, "房产共有人信息");
			}
		});
		return view;
	}

	/**
	 * Static nested class, so a holder keeps no reference to the adapter; delete and edit are
	 * plain Views because only their clicks are used.
	 */
	public static class ViewHolder {
		TextView name, percent;
		View delete, edit;

		public ViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.et_name);
			percent = (TextView) v.findViewById(R.id.et_percent);
			delete = v.findViewById(R.id.rl_delete);
			edit = v.findViewById(R.id.rl_edit);
		}
	}
}
