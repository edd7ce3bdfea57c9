/*
 * Lists products for ProductListNewFragment, filling each row through ProductListUtil's shared
 * holder and binder. Here the adapter only adds the apply and delete callbacks into the fragment
 * and the edit-state visibility. When fragment.mFalg matches one of two strings, the fragment's
 * mEditState swaps the apply and delete buttons for a checkbox that reflects each item's
 * isSelected. setContent keeps four lookup lists from the app configuration, keyed by ParamName.
 */
package com.ui.visual.apply.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AppDataConfig;
import com.ui.visual.apply.bean.ProductListNew;
import com.ui.visual.apply.fragment.ProductListNewFragment;
import com.ui.visual.home.activity.ProductListUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductListNewFragmentAdapter extends BaseAdapter {
    private List<ProductListNew.ProductItem> datas = new ArrayList<ProductListNew.ProductItem>();
    /**
     * These four lists stay null until setContent finds an entry with the matching ParamName.
     */
    private List<AppDataConfig.ContentBean.ItemsBean> repaymentType;
    private List<AppDataConfig.ContentBean.ItemsBean> applicableType;
    private List<AppDataConfig.ContentBean.ItemsBean> productType;
    private List<AppDataConfig.ContentBean.ItemsBean> periodType;
    private LayoutInflater inflater;
    private Context context;
    private ProductListNewFragment fragment;

    public ProductListNewFragmentAdapter(Context context, ProductListNewFragment fragment, List<ProductListNew.ProductItem> datas) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.datas = datas;
        this.fragment = fragment;
    }

    /**
     * Each entry is matched by ParamName against four names, and unknown names are skipped. A
     * repeated name overwrites the earlier list, and a name that is absent leaves its field
     * unchanged.
     */
    public void setContent(List<AppDataConfig.ContentBean> mContent) {
        for (AppDataConfig.ContentBean contentBean : mContent) {
            if (StringUtil.isSame(contentBean.ParamName, "RepaymentType")) {
                this.repaymentType = contentBean.Items;
            } else if (StringUtil.isSame(contentBean.ParamName, "ApplicableType")) {
                this.applicableType = contentBean.Items;
            } else if (StringUtil.isSame(contentBean.ParamName, "ProductTypes")) {
                this.productType = contentBean.Items;
            } else if (StringUtil.isSame(contentBean.ParamName, "PeriodType")) {
                this.periodType = contentBean.Items;
            }
        }
    }

    /**
     * Only swaps the reference; the caller has to call notifyDataSetChanged to redraw.
     */
    public void setlist(List<ProductListNew.ProductItem> mList) {
        datas = mList;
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
            // The holder type comes from ProductListUtil, so item_lv_product_new must contain the
            // views it looks up.
            holder = new ProductListUtil.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ProductListUtil.ViewHolder) convertView.getTag();
        }

        final ProductListNew.ProductItem p = datas.get(position);
        // Fills the shared row content; the code below only attaches listeners and sets edit-mode
        // visibility.
        ProductListUtil.initProductListItem(p,holder);

        holder.apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.immediateAapplication(p);
            }
        });

        // Hands this product to the fragment's deleteSelected, rebound on each bind so a recycled
        // row deletes the right item.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.deleteSelected(p);
            }
        });

        // Edit-state visibility is set only when mFalg equals one of these two exact strings: in
        // edit state apply and delete are hidden and the checkbox shows, and otherwise the
        // reverse.
        if(this.fragment.mFalg.equals("ProductListNewFragment.FLAG_FAVARITE") || this.fragment.mFalg.equals("ProductListNewFragment.FLAG_FOOTPRINT"))
        {
            holder.apply.setVisibility(fragment.mEditState?View.GONE:View.VISIBLE);
            holder.delete.setVisibility(fragment.mEditState?View.GONE:View.VISIBLE);
            holder.select.setVisibility(fragment.mEditState?View.VISIBLE:View.GONE);
            // The checkbox image is set only in edit state, since the checkbox is hidden
            // otherwise.
            if(fragment.mEditState)
            {
                holder.select.setImageResource(p.isSelected?R.drawable.ic_product_checkbox_press:R.drawable.ic_product_checkbox_normal);
            }
        }
        return convertView;
    }

}
