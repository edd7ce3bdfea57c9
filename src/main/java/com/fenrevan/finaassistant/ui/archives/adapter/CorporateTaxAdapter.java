/*
 * Shows a company's tax records in numbered rows with date, tax type, output tax, and sales before
 * and after tax. The list starts empty and is replaced through setList. getView clears the four
 * optional fields, fills the ones that have values, and ties the delete and edit taps to the
 * CorporateTax record itself rather than to its position. Both taps cast the constructor's Context
 * to CorporateTaxActivity, so they throw ClassCastException if the adapter was built from any
 * other context.
 */
package com.fenrevan.finaassistant.ui.archives.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.archives.CorporateTaxActivity;
import com.fenrevan.finaassistant.ui.archives.bean.CorporateTax;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;
import java.util.List;

public class CorporateTaxAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts as an empty list so getCount returns 0 before setList is called, rather than failing
	 * on null.
	 */
	private List<CorporateTax> lists = new ArrayList<CorporateTax>();
	private LayoutInflater inflater;

	public CorporateTaxAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list by reference and does not notify observers, so the caller must call
	 * notifyDataSetChanged for the change to show; passing null makes getCount throw.
	 */
	public void setList(List<CorporateTax> lists) {
		this.lists = lists;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_corporate_tax, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CorporateTax info = lists.get(position);
		// Cleared first because the branches below only set text when a value exists; without this
		// a recycled row would keep the previous record's values.
		holder.mTvTaxDate.setText("");
		holder.mTvOutPutTax.setText("");
		holder.mTvSaleAmountBeforeTax.setText("");
		holder.mTvSaleAmountAfterTax.setText("");
		// The result of CharUtil.isDateEmpty is shown as returned; a null date leaves the field
		// blank.
		if (info.TaxDate != null) {
			String TaxDate = CharUtil.isDateEmpty(info.TaxDate);
			holder.mTvTaxDate.setText(TaxDate);
		}
		// Amounts go through CharUtil.FormatFourDecimal and get the 万元 suffix (units of ten
		// thousand yuan); null or empty amounts stay blank.
		if (info.OutPutTax != null && StringUtil.isNotEmpty(info.OutPutTax)) {
			String currencyFormat = CharUtil.FormatFourDecimal(info.OutPutTax);
			holder.mTvOutPutTax.setText(currencyFormat + "万元");
		}
		if (info.SaleAmountBeforeTax != null && StringUtil.isNotEmpty(info.SaleAmountBeforeTax)) {
			String currencyFormat = CharUtil.FormatFourDecimal(info.SaleAmountBeforeTax);
			holder.mTvSaleAmountBeforeTax.setText(currencyFormat + "万元");
		}
		if (info.SaleAmountAfterTax != null && StringUtil.isNotEmpty(info.SaleAmountAfterTax)) {
			String currencyFormat = CharUtil.FormatFourDecimal(info.SaleAmountAfterTax);
			holder.mTvSaleAmountAfterTax.setText(currencyFormat + "万元");
		}
		// TaxType is always written, as an empty string when empty, so it needs no clearing above.
		holder.mTvTaxType.setText(StringUtil.isEmpty(info.TaxType) ? "" : info.TaxType);

		// One-based row number: position 0 shows "1".
		holder.aptitudeNo.setText(position + 1 + "");
		// The final record is captured, so a tap acts on the record bound to this row even if
		// positions shift later.
		holder.lv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CorporateTaxActivity) context).deleteCorporateTax(info);
			}
		});
		holder.lv_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((CorporateTaxActivity) context).showEditActivity(info);
			}
		});
		return convertView;
	}

	/**
	 * Holds the eight row views, found once when the row is inflated.
	 */
	class ViewHolder {
		LinearLayout lv_delete;
		LinearLayout lv_edit;
		TextView aptitudeNo;
		TextView mTvTaxDate;
		TextView mTvTaxType;
		TextView mTvOutPutTax;
		TextView mTvSaleAmountBeforeTax;
		TextView mTvSaleAmountAfterTax;

		public ViewHolder(View view) {
			lv_delete = (LinearLayout) view.findViewById(R.id.lv_delete);
			lv_edit = (LinearLayout) view.findViewById(R.id.lv_edit);
			aptitudeNo = (TextView) view.findViewById(R.id.aptitudeNo);
			mTvTaxDate = (TextView) view.findViewById(R.id.tv_TaxDate);
			mTvTaxType = (TextView) view.findViewById(R.id.tv_TaxType);
			mTvOutPutTax = (TextView) view.findViewById(R.id.tv_OutPutTax);
			mTvSaleAmountBeforeTax = (TextView) view.findViewById(R.id.tv_SaleAmountBeforeTax);
			mTvSaleAmountAfterTax = (TextView) view.findViewById(R.id.tv_SaleAmountAfterTax);
		}

	}

}
