/*
 * Shows one text label for each int code in crowd, taking the Name of the itemsBean entry whose
 * Value equals that code. The row count and the items come from crowd, not from itemsBean.
 */
package com.ui.visual.apply.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AppDataConfig;

import java.util.List;

public class ProductListNewItemAdapter extends BaseAdapter {

    /**
     * Public lookup list, searched from the start for every row bound.
     */
    public List<AppDataConfig.ContentBean.ItemsBean> itemsBean;
    private int[] crowd;
    private int type;
    private Context context;

    public ProductListNewItemAdapter(Context context, int[] crowd, List<AppDataConfig.ContentBean.ItemsBean> itemsBean, int type) {
        this.context = context;
        this.crowd = crowd;
        this.type = type;
        this.itemsBean = itemsBean;
    }

    @Override
    public int getCount() {
        // One row per code, so an empty crowd array gives an empty list.
        return crowd.length;
    }

    @Override
    public Object getItem(int position) {
        return crowd[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_lv_product_new_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The first entry whose Value matches supplies the text, whatever type is; with no match
        // the text keeps what the recycled view showed before. Any exception, such as itemsBean
        // being null, clears the text.
        try {
            for (AppDataConfig.ContentBean.ItemsBean item : itemsBean) {
                if (item.Value == crowd[position]) {
                    if (type == 1) {
                        holder.tv_name.setText(item.Name);
                    } else {
                        holder.tv_name.setText(item.Name);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            holder.tv_name.setText("");
        }
        return convertView;
    }


    public class ViewHolder {


        TextView tv_name;

        public ViewHolder(View v) {
            tv_name = (TextView) v.findViewById(R.id.tv_name);
        }
    }

}
