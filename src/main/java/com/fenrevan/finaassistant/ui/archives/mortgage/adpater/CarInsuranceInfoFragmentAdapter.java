/*
 * Binds a list of car insurance records to rows on the mortgageable-car screen, filling in type,
 * amount, expiry date and insured name, with a light grey placeholder for any empty value. Each
 * row's delete control passes its record to the fragment's delete dialog and is enabled only while
 * the hosting activity allows editing. For non-customer users, the activity's template field list
 * decides which field rows show. When the fragment's check flag is on, required fields left empty
 * are tinted, and a prompt may be shown, with the fragment's message flag shared across rows.
 */
package com.fenrevan.finaassistant.ui.archives.mortgage.adpater;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.archives.bean.Template;
import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageCarActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.CarInsurance;
import com.fenrevan.finaassistant.ui.archives.mortgage.fragment.CarInsuranceInfoFragment;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.List;

public class CarInsuranceInfoFragmentAdapter extends BaseAdapter{
	private CanMortgageCarActivity context;
	private List<CarInsurance> list;
	private LayoutInflater inflater;
	private CarInsuranceInfoFragment fragment;
	
	/**
	 * The context must be a CanMortgageCarActivity, because it is cast here and its isCanEdit,
	 * isCustomer and insuranceField are read on every bind; any other Context throws
	 * ClassCastException.
	 */
	public CarInsuranceInfoFragmentAdapter(Context context, List<CarInsurance> list, CarInsuranceInfoFragment fragment) {
		this.context = (CanMortgageCarActivity) context;
		this.list = list;
		this.fragment = fragment;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its holder in the tag, so findViewById runs only once per inflated
		// row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_car_insurance_new, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final CarInsurance insurance = list.get(position);
		if (StringUtil.isNotEmpty(insurance.InsuranceType)) {
			holder.type.setText(insurance.InsuranceType);
			holder.type.setTextColor(Color.parseColor("#1A1A1A"));
		} else {
			holder.type.setText("暂无");
			holder.type.setTextColor(Color.parseColor("#DBDBDB"));
		}
		
		String s = "";
		if (StringUtil.isNotEmpty(insurance.InsuranceMoney)) {
			s = insurance.InsuranceMoney;
			// The amount is cut, not rounded, to two decimals: for "1234.5678" the dot is at 4 and
			// the length is 9, and 9-4=5>3 gives "1234.56"; "12.5" is left as is.
			int temp = insurance.InsuranceMoney.indexOf(".");
			if (temp > -1 && s.length()-temp > 3) {
				s = s.substring(0, temp+3);
			}
			holder.money.setTextColor(Color.parseColor("#1A1A1A"));
		} else {
			s = "暂无";
			holder.money.setTextColor(Color.parseColor("#DBDBDB"));
		}
		holder.money.setText(s);
		
		// A literal "null" string counts as missing, like an empty one; other values are
		// reformatted from the timestamp pattern to a plain date.
		if (StringUtil.isNotEmpty(insurance.ExpirationDate) && !"null".equals(insurance.ExpirationDate)) {
			String date = DateUtil.format(insurance.ExpirationDate,
					"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
			holder.validityPeriod.setText(date);
			holder.validityPeriod.setTextColor(Color.parseColor("#1A1A1A"));
		} else {
			holder.validityPeriod.setText("暂无");
			holder.validityPeriod.setTextColor(Color.parseColor("#DBDBDB"));
		}
		
		if (StringUtil.isNotEmpty(insurance.Insured)) {
			holder.insured.setText(insurance.Insured);
			holder.insured.setTextColor(Color.parseColor("#1A1A1A"));
		} else {
			holder.insured.setText("暂无");
			holder.insured.setTextColor(Color.parseColor("#DBDBDB"));
		}
		
		// A new listener is set on each bind so the click uses this position's record, not the one
		// a recycled row showed before.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fragment.showDeleteDialog("是否删除该条可抵押车产保险信息？", insurance);
			}
		});
		holder.delete.setEnabled(context.isCanEdit);
                
        // The template-driven visibility and required checks below run only for non-customer
        // users.
        if(!context.isCustomer){
				// key and name are parallel arrays, and index i also selects the i-th child of the
				// row's first child group, so both arrays must follow that layout order.
				String[]key=context.getResources().getStringArray(R.array.carInsuranceKey);
				String[]name=context.getResources().getStringArray(R.array.carInsuranceKeyName);
				ViewGroup group = (ViewGroup) ((ViewGroup) convertView).getChildAt(0);
				
				int temp = 0;
				for (int i = 0; i < key.length; i++) {
					boolean isShow = false;
					for (Template.Field field : context.insuranceField) {
						if (key[i].equals(field.getFieldName())) {
							isShow = true;
							if (fragment.isCheck) {
								try {
									// If getDeclaredField finds no field of that name on
									// CarInsurance, the exception is caught below and the row's
									// tint stays as it was.
									if (field.isFlagRequired()) {
										// Read the required field's value by reflection to highlight missing input
										Object object = insurance.getClass()
												.getDeclaredField(field.getFieldName()).get(insurance);
										if (object == null || 
												StringUtil.isEmpty(object+"")) {
											temp++;
											// The prompt comes only for the first empty required
											// field in this row, and only if the flag is already
											// set; otherwise the flag is set. Example: with the
											// flag false and two empty fields, there is no prompt
											// here, and the next row's first empty field prompts.
											if (temp == 1 && fragment.isShowMessage) {
												PromptManager.showToast(context,"请填写" + name[i] + "信息！");
											} else {
												fragment.isShowMessage = true;
											}
											// Both colours are set each time because recycled rows
											// keep the background of their last binding.
											group.getChildAt(i).setBackgroundColor(Color.parseColor("#FFE3E1"));
										} else {
											group.getChildAt(i).setBackgroundColor(Color.parseColor("#FFFFFF"));
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					// A key that no template field names hides its row.
					if (!isShow) {
						group.getChildAt(i).setVisibility(View.GONE);
					}
				}
                // In read-only mode the second child of the row root is hidden as well as the
                // delete control being disabled.
                if (!context.isCanEdit) {
                	((ViewGroup) convertView).getChildAt(1).setVisibility(View.GONE);
                }
        }                                    
		return convertView;
	}

	class ViewHolder {
		private TextView type;
		private TextView money;
		private TextView validityPeriod;
		private TextView insured;
		private RelativeLayout delete;
		
		public ViewHolder(View view) {
			type = (TextView) view.findViewById(R.id.tv_vehicle_insurance_type);
			money = (TextView) view.findViewById(R.id.tv_vehicle_insurance_money);
			validityPeriod = (TextView) view.findViewById(R.id.tv_vehicle_insurance_validityPeriod);
			insured = (TextView) view.findViewById(R.id.tv_vehicle_insurance_insured);
			delete = (RelativeLayout) view.findViewById(R.id.rl_vehicle_insurance_delete);
		}
	}

}
