/*
 * Feeds a list of accompany-service applications, one row per AccompanyHistoryBeanInfo, showing
 * product name, application date and a status icon. Rows are recycled through a Holder stored in
 * the view tag.
 */
package com.fenrevan.finaassistant.ui.recommend.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.recommend.bean.AccompanyHistoryBean;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;

public class AccompanyHistoryAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<AccompanyHistoryBean.AccompanyHistoryBeanInfo> datas;

    public AccompanyHistoryAdapter(Activity activity, ArrayList<AccompanyHistoryBean.AccompanyHistoryBeanInfo> datas) {
        this.activity = activity;
        this.datas = datas;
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Holder holder;
        // Only a new row inflates the layout and looks up its views; a recycled row reuses the
        // Holder kept in its tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(activity, R.layout.item_accompany_history, null);
            holder.register_tv_name = (TextView) convertView.findViewById(R.id.register_tv_name);
            holder.register_tv_date = (TextView) convertView.findViewById(R.id.register_tv_date);
            holder.register_iv_state = (ImageView) convertView.findViewById(R.id.register_iv_state);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        AccompanyHistoryBean.AccompanyHistoryBeanInfo bean = datas.get(i);
        // 0 申请, 1 分配, 2 成功, 3 失败
        switch (bean.AccompanyStatus) {
            case 0:
                holder.register_iv_state.setImageResource(R.drawable.icon_accompany_apply);
                break;
            case 1:
                holder.register_iv_state.setImageResource(R.drawable.icon_accompany_allot);
                break;
            case 2:
                holder.register_iv_state.setImageResource(R.drawable.icon_accompany_yes);
                break;
            case 3:
                holder.register_iv_state.setImageResource(R.drawable.icon_accompany_no);
                break;
        }

        // An empty product name is shown as an empty string instead of the raw value.
        holder.register_tv_name.setText(StringUtil.isEmpty(bean.FundProductName) ? "" : bean.FundProductName);
        holder.register_tv_date.setText("申请时间 : " + DateUtil.getServiceChangeToFormats(bean.CreateTime, "yyyy年MM月dd日"));
        return convertView;
    }

    public class Holder {
        public TextView register_tv_name;
        public TextView register_tv_date;
        public ImageView register_iv_state;
    }
}
