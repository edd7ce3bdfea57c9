/*
 * Shows each string of the given list as one row of item_lv_business_city, using a LayoutInflater
 * supplied by the caller.
 */
package com.ui.visual.apply.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.R;

import java.util.List;

/**
 * 产品展业城市：每行一个省份及其城市
 */
public class BusinessCityAdaper extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> datas;

    public BusinessCityAdaper(LayoutInflater inflater, List<String> datas) {
        this.inflater = inflater;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // datas must not be null, because its size is read directly.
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
        // Recycled rows only get new text; the TextView is looked up on each call because no
        // holder is kept.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_business_city, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_business_city)).setText(datas.get(position));
        return convertView;
    }
}
