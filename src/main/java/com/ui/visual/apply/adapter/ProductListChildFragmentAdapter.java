/*
 * Lists loan products as rows with a name, monthly rate, credit range in 万 and a hot-product
 * marker. The apply button hands the tapped product to
 * ProductListChildFragment.immediateAapplication. The rate and amounts pass through
 * currencyFormat, which keeps at most two decimals and drops trailing zeros.
 */
package com.ui.visual.apply.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.ProductList;
import com.ui.visual.apply.fragment.ProductListChildFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductListChildFragmentAdapter extends BaseAdapter
{
	private List<ProductList.ProductItem> datas = new ArrayList<ProductList.ProductItem>();
	private LayoutInflater inflater;
	private Context context;
	private ProductListChildFragment fragment;
	public ProductListChildFragmentAdapter(Context context, ProductListChildFragment fragment, List<ProductList.ProductItem> datas)
	{
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.datas = datas;
		this.fragment = fragment;
	}

	/**
	 * Only swaps the reference; the caller has to call notifyDataSetChanged to redraw.
	 */
	public void setlist(List<ProductList.ProductItem> mList)
	{
		datas = mList;
	}

	@Override
	public int getCount()
	{
		return datas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return datas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A row is inflated once and its holder kept as the tag; recycled rows reuse it.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_lv_product_child, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		final ProductList.ProductItem p = datas.get(position);

		//设置产品名称
		holder.name.setText(p.ProductName);

		//设置利率
		if (p.MonthAverageRate != null && StringUtil.isNotEmpty(p.MonthAverageRate))
		{
			// A null or empty rate shows "0"; any other value must parse as a number.
			holder.rate.setText(currencyFormat(p.MonthAverageRate));
		} else
		{
			holder.rate.setText("0");
		}
		// Each end of the range falls back to "0" on its own: min "5.000" with an empty max gives
		// "5~0万".
		String minCreditAmount, maxCreditAmount;
		if (p.MinCreditAmount != null && StringUtil.isNotEmpty(p.MinCreditAmount))//最小授信金额
		{
			minCreditAmount = currencyFormat(p.MinCreditAmount);
		} else
		{
			minCreditAmount = "0";
		}
		if (p.MaxCreditAmount != null && StringUtil.isNotEmpty(p.MaxCreditAmount))//最大授信金额
		{
			maxCreditAmount = currencyFormat(p.MaxCreditAmount);
		} else
		{
			maxCreditAmount = "0";
		}
		holder.range.setText(minCreditAmount + "~" + maxCreditAmount + "万");

		//是否是热门产品
		holder.isHot.setVisibility(p.IsHot?View.VISIBLE:View.GONE);

		// Set again on each bind so a recycled row applies for the product it now shows.
		holder.apply.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				fragment.immediateAapplication(p);
			}
		});

		return convertView;
	}

	public class ViewHolder
	{
		TextView name;
		TextView rate;
		TextView range;
		TextView apply;
		ImageView isHot;


		public ViewHolder(View v)
		{
			this.isHot = (ImageView) v.findViewById(R.id.iv_product_ishot);
			this.name = (TextView) v.findViewById(R.id.tv_product_name);
			this.rate = (TextView) v.findViewById(R.id.tv_product_month_rate);
			this.range = (TextView) v.findViewById(R.id.tv_product_quota_range_value);
			this.apply = (TextView) v.findViewById(R.id.tv_product_apply);
		}
	}

	/**
	 * Parses the string as a double and formats it with "0.##": "3.456" gives "3.46", "2.50" gives
	 * "2.5" and "10.0" gives "10". A non-numeric string throws NumberFormatException out of
	 * getView.
	 */
	private String currencyFormat(String num)//最多保留两位小数，小数位为零时不显示
	{
		Double dou = Double.parseDouble(num);
		DecimalFormat format = new DecimalFormat("0.##");
		return format.format(dou);
	}
}
