/*
 * Backs a list view with evaluated product entries: getView inflates or recycles a row, fills it
 * through ProductListUtil.initProductListItem and wires its apply button to the host activity's
 * immediateAapplication. setContent separately sorts configuration sections into four option lists
 * by parameter name.
 */
package com.ui.visual.apply.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrevan.finaassistant.entity.EvaluateResult;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.RobotReferralActivity;
import com.ui.visual.apply.bean.AppDataConfig;
import com.ui.visual.home.activity.ProductListUtil;

import java.util.ArrayList;
import java.util.List;

// 小鹏评估推荐产品
public class RobotReferralAdapter extends BaseAdapter {

	/**
	 * Replaced by the constructor's list, which is held by reference; a null list makes getCount,
	 * getItem and getView throw.
	 */
	private List<EvaluateResult.ProductInfo> datas = new ArrayList<EvaluateResult.ProductInfo>();
	private LayoutInflater inflater;
	/**
	 * Typed as the activity rather than a plain Context so the apply listener can call
	 * immediateAapplication on it.
	 */
	private RobotReferralActivity context;

	private List<AppDataConfig.ContentBean.ItemsBean> repaymentType;
	private List<AppDataConfig.ContentBean.ItemsBean> applicableType;
	private List<AppDataConfig.ContentBean.ItemsBean> productType;
	private List<AppDataConfig.ContentBean.ItemsBean> periodType;

	public RobotReferralAdapter(RobotReferralActivity context, List<EvaluateResult.ProductInfo> datas) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.datas = datas;
	}

	/**
	 * Each section whose ParamName matches one of four keys overwrites that list, so a repeated
	 * key keeps the last section; other sections are skipped, and a null content list throws.
	 */
	public void setContent(List<AppDataConfig.ContentBean> content) {
		for (AppDataConfig.ContentBean bean : content) {
			if (StringUtil.isSame(bean.ParamName, "RepaymentType"))
				repaymentType = bean.Items;
			else if (StringUtil.isSame(bean.ParamName, "ApplicableType"))
				applicableType = bean.Items;
			else if (StringUtil.isSame(bean.ParamName, "ProductTypes"))
				productType = bean.Items;
			else if (StringUtil.isSame(bean.ParamName, "PeriodType"))
				periodType = bean.Items;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ProductListUtil.ViewHolder holder;
		// A recycled row already holds its ViewHolder in the tag, so only new rows are inflated
		// and have their views looked up.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_product_new, null);
			holder = new ProductListUtil.ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ProductListUtil.ViewHolder) convertView.getTag();
		}
		final EvaluateResult.ProductInfo p = datas.get(position);

		ProductListUtil.initProductListItem(p, holder);

		// The listener is set on every bind, so a recycled button applies the product now shown,
		// not the one the row was first made for.
		holder.apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.immediateAapplication(p);

			}
		});
		return convertView;
	}
}
