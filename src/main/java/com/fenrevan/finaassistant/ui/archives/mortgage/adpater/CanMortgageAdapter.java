/*
 * Lists either houses or cars that can be pledged, picking the list by the type value given at
 * construction: type 4 shows housing and any other value shows cars. getCount, getItem and getView
 * all branch on that same value, so only the chosen list has to be non-null. Each row is styled
 * red for housing or blue for cars. Its delete link asks the hosting activity to confirm removal.
 * The context must be a CanMortgageActivity, because getView casts it to read isCanEdit and to
 * show the delete dialog.
 */
package com.fenrevan.finaassistant.ui.archives.mortgage.adpater;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.MortgageCar;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.MortgageHousing;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.List;

public class CanMortgageAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private int type;
	private List<MortgageCar> listCar;
	private List<MortgageHousing> listHousing;

	public CanMortgageAdapter(Context context, int type,
			List<MortgageCar> listCar, List<MortgageHousing> listHousing) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.type = type;
		this.listCar = listCar;
		this.listHousing = listHousing;
	}

	@Override
	public int getCount() {
		// Reads housing only when type is 4; for example, type 2 counts listCar and never touches
		// listHousing.
		return type == 4 ? listHousing.size() : listCar.size();
	}

	@Override
	public Object getItem(int position) {
		return type == 4 ? listHousing.get(position) : listCar.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_lv_can_mortgage, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final int index = position;

		// Hides the delete link when the activity does not allow editing.
		if (!((CanMortgageActivity) context).isCanEdit)
			holder.delete.setVisibility(View.GONE);
		// 房产被选中
		if (type == 4) {
			// Housing rows get a red divider, background and text color, with the house number as
			// the main value.
			holder.divider
					.setBackgroundResource(R.drawable.shape_divider_red);
			holder.item
					.setBackgroundResource(R.drawable.shape_can_mortgage_item_gb_red);
			holder.number.setTextColor(Color.parseColor("#e66971"));
			holder.delete.setTextColor(Color.parseColor("#e66971"));
			holder.title.setText("编    号");
			final MortgageHousing mortgageHousing = listHousing.get(position);
			if (StringUtil.isNotEmpty(mortgageHousing.HouseNo)) {
				holder.number.setText(mortgageHousing.HouseNo);
			} else {
				holder.number.setText("");
			}
			// The address comes from CharUtil.selectPCC using province, city and county, but only
			// when a province is present. Without a province the row shows the placeholder text
			// instead.
			if (StringUtil.isNotEmpty(mortgageHousing.HouseProvince)) {
				String address = CharUtil.selectPCC(
						mortgageHousing.HouseProvince, mortgageHousing.HouseCity,
						mortgageHousing.HouseCounty);
				holder.address
						.setText("所在地    " + address);
			} else {
				holder.address.setText("所在地    暂无");
			}
			// The dialog receives the housing record with a null car, plus the row index, so the
			// activity can tell which kind of record is being removed.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CanMortgageActivity) context).showDeleteDialog(
							"是否删除该条房产信息？", null,
							mortgageHousing, index);
				}
			});
		} else {
			// 车被选中
			holder.divider
					.setBackgroundResource(R.drawable.shape_divider_blue);

			// Car rows mirror the housing layout in blue and show the plate number and brand.
			holder.item
					.setBackgroundResource(R.drawable.shape_can_mortgage_item_gb_blue);
			holder.number
					.setTextColor(Color.parseColor("#4488C9"));
			holder.delete
					.setTextColor(Color.parseColor("#4488C9"));

			holder.title.setText("车牌号");
			final MortgageCar mortgageCar = listCar.get(position);
			if (StringUtil.isNotEmpty(mortgageCar.LicesencePlateNo)) {
				holder.number.setText(mortgageCar.LicesencePlateNo);
			} else {
				holder.number.setText("");
			}
			if (StringUtil.isNotEmpty(mortgageCar.Brand)) {
				holder.address.setText("品牌    " + mortgageCar.Brand);
			} else {
				holder.address.setText("品牌    暂无");
			}
			// Mirrors the housing case: the car is passed and the housing argument is null.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CanMortgageActivity) context).showDeleteDialog(
							"是否删除该条车产信息？", mortgageCar,
							null, index);
				}
			});
		}
		return convertView;
	}

	/**
	 * Holds the six child views, which are looked up once per inflated row.
	 */
	class ViewHolder {
		private TextView number;
		private TextView title;
		private TextView address;
		private TextView delete;
		private View item;
		private ImageView divider;

		public ViewHolder(View view) {
			item = view.findViewById(R.id.item_can_mortgage);
			number = (TextView) view.findViewById(R.id.can_mortgage_tv_number);
			title = (TextView) view.findViewById(R.id.can_mortgage_tv_title);
			address = (TextView) view.findViewById(R.id.can_mortgage_tv_address);
			delete = (TextView) view.findViewById(R.id.can_mortgage_tv_delete);
			divider = (ImageView) view
					.findViewById(R.id.can_mortgage_item_iv_divider);
		}
	}
}
