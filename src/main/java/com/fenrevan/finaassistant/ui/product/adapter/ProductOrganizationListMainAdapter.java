/*
 * Binds ProductListNew.ProductItem rows for ProductOrganizationListMainActivity.
 * ProductListUtil.initProductListItem fills each row through ProductListUtil's ViewHolder over
 * R.layout.item_lv_product_new. The isShowApply flag fixed at construction decides whether the
 * apply button appears. When it does, a click hands the row's FundProductId to the activity's
 * createApply. setContent stores four option lists from the filter configuration, keyed by
 * ParamName.
 */
package com.fenrevan.finaassistant.ui.product.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrevan.finaassistant.ui.product.ProductOrganizationListMainActivity;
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
 * @ClassName: ProductOrganizationListMainAdapter
 */
public class ProductOrganizationListMainAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ProductOrganizationListMainActivity context;
	/**
	 * The activity's own list, kept by reference. Edits to it appear after notifyDataSetChanged,
	 * and a null list makes getCount throw.
	 */
	private ArrayList<ProductListNew.ProductItem> datas;
	private List<AppDataConfig.ContentBean.ItemsBean> repaymentType, applicableType, productType, periodType;
	private boolean isShowApply;

	public ProductOrganizationListMainAdapter(ProductOrganizationListMainActivity context, ArrayList<ProductListNew.ProductItem> datas, boolean isShowApply) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.datas = datas;
		this.isShowApply = isShowApply;
	}

	/**
	 * Each bean whose ParamName matches one of the four names fills the matching field, and beans
	 * with other names are ignored. If two beans share a name, the last one wins.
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
		// The click listener is rebuilt per bind around the final p, so a reused row always
		// applies for its current product. When isShowApply is false the button is simply hidden.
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
