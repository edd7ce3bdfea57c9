/*
 * Shows the selectable search items of a risk-control field, one row each with name, price and a
 * selected mark, using a ViewHolder kept in the row tag. A zero price shows "免费" and any other
 * price shows the amount followed by "元". Each bean's isSelect chooses the mark, so a caller can
 * change the beans and notify the adapter to redraw.
 */
package com.ui.visual.warning.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.R;
import com.ui.visual.warning.bean.SelectSearchItemActivityBean;

import java.util.ArrayList;

/**
 * 类描述: 点击风控字段搜索选择的数量收费条目的适配器
 */
public class SelectSearchItemAdapter extends BaseAdapter {
    private Activity activity;


    /**
     * Held by reference, so changes the caller makes to the beans appear on the next redraw.
     */
    private ArrayList<SelectSearchItemActivityBean> datas;

    public SelectSearchItemAdapter(Activity activity, ArrayList<SelectSearchItemActivityBean> datas) {
        this.activity = activity;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // One row per bean; an empty list shows no rows.
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; rows are read straight from datas.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are found only when a row is first inflated, then reused from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.item_select_search_item,
                    null);
            viewHolder.select_tv_name = (TextView) convertView
                    .findViewById(R.id.select_tv_name);
            viewHolder.select_tv_money = (TextView) convertView
                    .findViewById(R.id.select_tv_money);
            viewHolder.select_iv_is_select = (ImageView) convertView
                    .findViewById(R.id.select_iv_is_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SelectSearchItemActivityBean selectSearchItemActivityBean = datas.get(position);

        String name = selectSearchItemActivityBean.name;
        viewHolder.select_tv_name.setText(name);

        // Exact comparison with 0: 0.0 shows "免费", while 5.0 shows "5.0元" because concatenating a
        // double keeps the ".0", and 12.5 shows "12.5元". The colour is set in both branches, so a
        // recycled row never keeps the other branch's colour.
        double money = selectSearchItemActivityBean.money;
        String allMoney = "";
        if(money == 0){
            allMoney = "免费";
            viewHolder.select_tv_money.setTextColor(Color.parseColor("#808080"));
        }else{
            viewHolder.select_tv_money.setTextColor(Color.parseColor("#008ccf"));
            allMoney = money + "元";
        }

        viewHolder.select_tv_money.setText(allMoney);

        boolean isSelect = selectSearchItemActivityBean.isSelect;
        // Both branches set the mark background, so each row always shows its own bean's state
        // rather than one left over from a recycled row.
        if(isSelect){
            viewHolder.select_iv_is_select.setBackgroundResource(R.drawable.apply_icon_circle_press);

        }else{
            viewHolder.select_iv_is_select.setBackgroundResource(R.drawable.apply_icon_circle_normal);

        }

        return convertView;

    }

    /**
     * Cached views of one row, found once when it is inflated.
     */
    class ViewHolder {
        public TextView select_tv_name, select_tv_money;// 名字,钱数
        public ImageView select_iv_is_select;// 是否选中
    }

}
