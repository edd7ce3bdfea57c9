/*
 * Binds ProductListNew.ProductItem rows for ProductListMainActivity. It uses ProductListUtil's
 * ViewHolder over R.layout.item_lv_product_new and hands the shared row fields to
 * ProductListUtil.initProductListItem. The apply button is shown only when the constructor's
 * isShowApply is true. Its click passes the row's FundProductId to the activity's createApply.
 * Separately, setContent picks four option lists out of the filter configuration by ParamName.
 */
package com.fenrevan.finaassistant.ui.product.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrevan.finaassistant.ui.product.ProductListMainActivity;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AppDataConfig;
import com.ui.visual.apply.bean.ProductListNew;
import com.ui.visual.home.activity.ProductListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品列表
 * 
 * @ClassName: ProductListMainAdapter
 */
public class ProductListMainAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ProductListMainActivity context;
	/**
	 * Held by reference, so the activity can change this list and then call notifyDataSetChanged.
	 */
	private ArrayList<ProductListNew.ProductItem> datas;
	private List<AppDataConfig.ContentBean.ItemsBean> repaymentType, applicableType, productType, periodType;
	private boolean isShowApply;

	public ProductListMainAdapter(ProductListMainActivity context, ArrayList<ProductListNew.ProductItem> datas, boolean isShowApply) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.datas = datas;
		this.isShowApply = isShowApply;
	}

	/**
	 * Compares each bean's ParamName with four fixed names using StringUtil.isSame. Unmatched
	 * beans are skipped, and a later bean with the same name replaces the Items taken from an
	 * earlier one. A null content list throws.
	 */
	public void setContent(List<AppDataConfig.ContentBean> content) {
		for (AppDataConfig.ContentBean bean : content) {
			if (StringUtil.isSame(bean.ParamName, "RepaymentType")) {
				repaymentType = bean.Items;
			} else if (StringUtil.isSame(bean.ParamName, "ApplicableType")) {
				applicableType = bean.Items;
			} else if (StringUtil.isSame(bean.ParamName, "ProductTypes")) {
				productType = bean.Items;
			} else if (StringUtil.isSame(bean.ParamName, "PeriodType")) {
				periodType = bean.Items;
			}
		}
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
		ProductListUtil.ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_product_new, null);
			holder = new ProductListUtil.ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ProductListUtil.ViewHolder) convertView.getTag();
		}
		final ProductListNew.ProductItem p = datas.get(position);
		ProductListUtil.initProductListItem(p, holder);
		// The listener is set again on each bind and captures p, so a recycled row applies for the
		// product it now shows.
		if (isShowApply) {
			holder.apply.setVisibility(View.VISIBLE);
			holder.apply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						context.createApply(p.FundProductId);
				}
			});
		} else {
			holder.apply.setVisibility(View.GONE);
		}
		return convertView;
	}
}
