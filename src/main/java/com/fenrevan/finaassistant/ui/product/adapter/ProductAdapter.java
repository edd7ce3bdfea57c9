/*
 * Binds a list of ProductItem records to rows of R.layout.item_lv_product for a ProductActivity
 * list. Row views are reused through a ViewHolder kept in each view's tag. getView formats the
 * rate and credit amounts with currencyFormat, picks a type icon with switchType, styles the apply
 * button from AllowApply and shows the footer only on the last row. Tapping a row opens
 * ProductDetailActivity. Tapping an enabled apply button opens ChoiceCompanyMainActivity with the
 * CreateChannel given to the constructor. After setlist swaps in a new list, the caller must call
 * notifyDataSetChanged for the rows to refresh.
 */
package com.fenrevan.finaassistant.ui.product.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.apply.ChoiceCompanyMainActivity;
import com.fenrevan.finaassistant.ui.product.ProductActivity;
import com.fenrevan.finaassistant.ui.product.bean.ProductItem;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.ProductDetailActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 产品列表
 * @ClassName: ProductAdapter
 */
public class ProductAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private ProductActivity context;
	private List<ProductItem> datas=new ArrayList<ProductItem>();
	/**
	 * Channel value passed unchanged to ChoiceCompanyMainActivity as the CreateChannel extra.
	 */
	private int CreateChannel;
	public ProductAdapter(ProductActivity context, int CreateChannel){
		inflater=LayoutInflater.from(context);
		this.context=context;
		this.CreateChannel=CreateChannel;
	}
	/**
	 * Keeps the caller's list by reference, without copying it, so later changes to that list show
	 * after notifyDataSetChanged. A null list makes getCount throw.
	 */
	public void setlist(List<ProductItem> datas){
		this.datas=datas;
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
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_lv_product, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		final ProductItem p=datas.get(position);
		holder.type.setImageResource(switchType(p.ProductType));
		holder.name.setText(p.ProductName);
		// A missing or empty rate shows "0". Otherwise the rate goes through currencyFormat, so a
		// value like "1.50" shows as "1.5".
		if(p.MonthAverageRate!=null&&StringUtil.isNotEmpty(p.MonthAverageRate))
			holder.interest.setText(currencyFormat(p.MonthAverageRate));
		else
			holder.interest.setText("0");
		// Each bound defaults to "0" when absent, so the range reads like "0~50000" when only the
		// maximum is set.
		String MinCreditAmount="0";
		if(p.MinCreditAmount!=null&&StringUtil.isNotEmpty(p.MinCreditAmount))
			MinCreditAmount = currencyFormat(p.MinCreditAmount);
		String MaxCreditAmount="0";
		if(p.MaxCreditAmount!=null&&StringUtil.isNotEmpty(p.MaxCreditAmount))
			MaxCreditAmount = currencyFormat(p.MaxCreditAmount);
		holder.range.setText(MinCreditAmount + "~" + MaxCreditAmount);
		// The footer shows only on the final row: with 5 items, only position 4 shows it. Recycled
		// rows are set back to GONE on every bind.
		holder.footer.setVisibility(position==datas.size()-1?View.VISIBLE:View.GONE);
		// Both branches set the color and the enabled state, so a recycled row never keeps the
		// previous product's button look.
		if(p.AllowApply){
			holder.apply.setEnabled(true);
			holder.apply.setButtonColor(Color.parseColor("#3CA2F4"));
		}else{
			holder.apply.setButtonColor(Color.parseColor("#DBDBDB"));
			holder.apply.setEnabled(false);
		}
		holder.isHot.setVisibility(!p.IsHotSupport?View.GONE:View.VISIBLE);
		// Listeners are replaced on every bind and capture p, so a recycled row acts on the
		// product it now shows. The detail screen always receives AllowApply as true.
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,ProductDetailActivity.class).putExtra("FundProductId", p.FundProductId).putExtra("AllowApply", true);
				context.startActivity(intent);
			}
		});
		holder.apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeats the AllowApply check, so the apply screen opens only for products that
				// allow it.
				if(p.AllowApply){
					Intent intent=new Intent(context,ChoiceCompanyMainActivity.class).putExtra("FundProductId", p.FundProductId).putExtra("isRobot", false).putExtra("CreateChannel", CreateChannel);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	
	/**
	 * Parses the string as a double and prints at most two decimals with no trailing zeros: "8"
	 * gives "8" and "1.237" gives "1.24". A non-numeric string throws NumberFormatException out of
	 * getView. The decimal separator follows the default locale.
	 */
	private String currencyFormat(String num){
		Double dou=Double.parseDouble(num);
		DecimalFormat format=new DecimalFormat("0.##");
		return format.format(dou);
	}
	/**
	 * Maps product type codes 0 to 5 to their small icons. Any other code falls back to
	 * R.drawable.ic_launcher.
	 */
	private int switchType(int fundProductType){
		switch (fundProductType) {
		case 0:
			return R.drawable.product_type_small_qi;
		case 1:
			return R.drawable.product_type_small_ge;
		case 2:
			return R.drawable.product_type_small_guo;
		case 3:
			return R.drawable.product_type_small_piao;
		case 4:
			return R.drawable.product_type_small_fang;
		case 5:
			return R.drawable.product_type_small_che;
		default:
			return R.drawable.ic_launcher;
		}
	}
	/**
	 * Looks up the row's child views once, at inflation, so rebinding a recycled row skips
	 * findViewById.
	 */
	public class ViewHolder{
		ImageView isHot;
		ImageView type;
		TextView name;
		TextView interest;
		TextView range;
		View root;
		View footer;
		IButton apply;
		public ViewHolder(View v) {
			isHot=(ImageView) v.findViewById(R.id.iv_product_ishot);
			type=(ImageView) v.findViewById(R.id.iv_product_type);
			name=(TextView) v.findViewById(R.id.tv_product_name);
			interest=(TextView) v.findViewById(R.id.tv_product_interest);
			range=(TextView) v.findViewById(R.id.tv_product_range);
			root=v.findViewById(R.id.ll_product_root);
			footer=v.findViewById(R.id.rl_product_footer);
			apply=(IButton) v.findViewById(R.id.ib_product_apply);
		}
	}
}
