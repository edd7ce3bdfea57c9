/*
 * Fills a list of verification price rows, each with a name and a price. getView picks one of two
 * row layouts by comparing the row index with the position given at construction, then sets the
 * name from the entry's ValidateType and the price text from Price. The list is kept without
 * copying and getCount reads its size directly, so it must be non-null.
 */
package com.ui.visual.warning.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.R;
import com.ui.visual.warning.bean.VerifyPriceBean;

import java.util.ArrayList;

public class VerifyTariffItemAdapter extends BaseAdapter {
    private ArrayList<VerifyPriceBean.VerifyPriceInfo> datas;
    private Activity activity;
    private int warningPosition;//风听类型位置

    public VerifyTariffItemAdapter(Activity activity, ArrayList<VerifyPriceBean.VerifyPriceInfo> datas, int warningPosition) {
        this.activity=activity;
        this.datas=datas;
        this.warningPosition=warningPosition;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Only the row at warningPosition uses the second layout; a value outside the list's index
        // range leaves every row on the first layout.
        if(i==warningPosition){
            view=View.inflate(activity, R.layout.item_verify_tariff_item2,null);
        }else {
            view=View.inflate(activity,R.layout.item_verify_tariff_item,null);
        }
        TextView select_tv_name= (TextView) view.findViewById(R.id.select_tv_name);
        TextView select_tv_money= (TextView) view.findViewById(R.id.select_tv_money);
        VerifyPriceBean.VerifyPriceInfo bean=datas.get(i);
        // Types 1, 2, 3 and 5 get fixed labels, while type 4 and any other value show the entry's
        // own ItemName.
        switch (bean.ValidateType){
            case 1:
                select_tv_name.setText("身份证验证");
                break;
            case 2:
                select_tv_name.setText("银行卡验证");
                break;
            case 3:
                select_tv_name.setText("人脸识别");
                break;
            case 4:
                select_tv_name.setText(bean.ItemName);
                break;
            case 5:
                select_tv_name.setText("手机实名验证");
                break;
            default:
                select_tv_name.setText(bean.ItemName);
                break;
        }
        // Only an exact 0 shows the limited-time-free label; any other value is appended as a
        // double with a yuan suffix, so a Price of 10 becomes "10.0元" and 12.5 becomes "12.5元".
        if(bean.Price==0){
            select_tv_money.setText("限时免费");
            select_tv_money.setTextColor(Color.parseColor("#008ccf"));
        }else {
            select_tv_money.setTextColor(Color.parseColor("#008ccf"));
            select_tv_money.setText(bean.Price+"元");
        }
        return view;
    }
}
