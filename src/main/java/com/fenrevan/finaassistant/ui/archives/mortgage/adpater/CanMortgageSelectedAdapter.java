/*
 * Shows houses or cars as selectable rows, choosing the list by the type value: type 1 shows
 * housing and any other value shows cars. Each bind draws a filled or empty circle from the
 * record's isSelect field. A selection change therefore only needs an update to the record and a
 * refresh of the adapter. The constructor casts the context to CanMortgageSelectedActivity, so any
 * other context type throws ClassCastException at construction. Every getView call appends the
 * row's choice image to choiceViews.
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

import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageSelectedActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.MortgageCar;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.MortgageHousing;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;
import java.util.List;

public class CanMortgageSelectedAdapter extends BaseAdapter {

	private CanMortgageSelectedActivity context;
	private LayoutInflater inflater;
	private int type;
	private List<MortgageCar> listCar;
	private List<MortgageHousing> listHousing;
	/**
	 * Receives the choice image of each bound row in bind order; a recycled row's image is added
	 * again each time it is rebound.
	 */
	private List<ImageView> choiceViews = new ArrayList<ImageView>();

	public CanMortgageSelectedAdapter(Context context, int type,
			List<MortgageCar> listCar, List<MortgageHousing> listHousing) {
		this.context = (CanMortgageSelectedActivity) context;
		inflater = LayoutInflater.from(context);
		this.type = type;
		this.listCar = listCar;
		this.listHousing = listHousing;
	}

	@Override
	public int getCount() {
		// Uses the same type test as getItem and getView; housing is read only when type is 1.
		return type == 1 ? listHousing.size() : listCar.size();
	}

	@Override
	public Object getItem(int position) {
		return type == 1 ? listHousing.get(position) : listCar.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_can_mortgage_selected, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		choiceViews.add(holder.isChoice);
		// 房产被选中
		if (type == 1) {
			// Housing rows take red styling and show the house number and location.
			holder.divider.setBackgroundResource(R.drawable.shape_divider_red);
			holder.item.setBackgroundResource(R.drawable.shape_can_mortgage_item_gb_red);
			holder.number.setTextColor(Color.parseColor("#e66971"));
			holder.title.setText("编    号");
			final MortgageHousing mortgageHousing = listHousing.get(position);
			if (StringUtil.isNotEmpty(mortgageHousing.HouseNo)) {
				holder.number.setText(mortgageHousing.HouseNo);
			} else {
				holder.number.setText("");
			}
			// The location comes from CharUtil.selectPCC only when a province is present;
			// otherwise the row shows the placeholder text.
			if (StringUtil.isNotEmpty(mortgageHousing.HouseProvince)) {
				String address = CharUtil.selectPCC(mortgageHousing.HouseProvince, mortgageHousing.HouseCity, mortgageHousing.HouseCounty);
				holder.address.setText("所在地    " + address);
			} else {
				holder.address.setText("所在地    暂无");
			}
			// For housing, isSelect is a string. Boolean.parseBoolean returns true only for "true"
			// in any letter case, so null or any other text shows the empty circle.
			holder.isChoice.setImageResource(Boolean.parseBoolean(mortgageHousing.isSelect) ? R.drawable.apply_icon_circle_press : R.drawable.apply_icon_circle_normal);
			
		} else {
			// 车被选中
			holder.divider.setBackgroundResource(R.drawable.shape_divider_blue);
			// Car rows take blue styling and show the plate number and brand.
			holder.item.setBackgroundResource(R.drawable.shape_can_mortgage_item_gb_blue);
			holder.number.setTextColor(Color.parseColor("#4488C9"));
			holder.title.setText("车牌号");
			holder.isChoice.setTag("false");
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

			// For cars, isSelect is a boolean, so the filled circle appears exactly when it is
			// true.
			holder.isChoice.setImageResource(!mortgageCar.isSelect ? R.drawable.apply_icon_circle_normal : R.drawable.apply_icon_circle_press);

		}
		return convertView;
	}

	/**
	 * Holds the six child views, which are looked up once when a row is inflated.
	 */
	class ViewHolder {
		private TextView number;
		private TextView title;
		private TextView address;
		private View item;
		private ImageView divider;
		private ImageView isChoice;

		public ViewHolder(View view) {
			item = view.findViewById(R.id.item_can_mortgage);
			number = (TextView) view.findViewById(R.id.can_mortgage_tv_number);
			title = (TextView) view.findViewById(R.id.can_mortgage_tv_title);
			address = (TextView) view.findViewById(R.id.can_mortgage_tv_address);
			isChoice = (ImageView) view.findViewById(R.id.can_mortgage_ischoice);
			divider = (ImageView) view
					.findViewById(R.id.can_mortgage_item_iv_divider);
		}
	}
}
