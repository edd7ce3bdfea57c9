/*
 * Shows organization-type options as toggle chips; each row is a TextView whose text color and
 * background follow the item's isSelect flag. Tapping a chip flips that flag directly on the
 * ItemsBean in the caller's list and calls notifyDataSetChanged, so every row is rebuilt and the
 * caller can read the selection back from the same list.
 */
package com.fenrevan.finaassistant.ui.product.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AppDataConfig;

import java.util.List;

/**
 * 搜索机构类型适配器
 *
 */
public class SearchOrganizationTypeAdapter extends BaseAdapter {
    private BaseActivity activity;
    /**
     * Kept as the caller's list instance, since the constructor stores the reference it is given,
     * so selection changes made here land in the caller's items.
     */
    private List<AppDataConfig.ContentBean.ItemsBean> datas;

    public SearchOrganizationTypeAdapter(BaseActivity activity, List<AppDataConfig.ContentBean.ItemsBean> datas) {
        this.activity = activity;
        this.datas = datas;
    }


    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh TextView is inflated on every call, so its look is always set from the item's
        // current isSelect value.
        final AppDataConfig.ContentBean.ItemsBean itemsBean = datas.get(position);
        TextView view = (TextView) View.inflate(activity, R.layout.item_item_product_filtrate, null);
        view.setText(itemsBean.Name);
        // Selected chips get white text on the blue background; unselected ones get gray text on
        // the gray background.
        if (itemsBean.isSelect) {
            view.setTextColor(Color.parseColor("#ffffff"));
            view.setBackgroundResource(R.drawable.shape_bg_blue_conner);
        } else {
            view.setTextColor(Color.parseColor("#4c4c4c"));
            view.setBackgroundResource(R.drawable.shape_bg_gray_conner);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemsBean.isSelect) {
                    itemsBean.isSelect = false;
                } else {
                    itemsBean.isSelect = true;
                }

                // Rebuilds all rows so the toggled chip is drawn again with its new colors.
                notifyDataSetChanged();
            }
        });

        return view;
    }

}
