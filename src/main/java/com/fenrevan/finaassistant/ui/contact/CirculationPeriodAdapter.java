/*
 * Supplies seven weekday rows to a ListView, each with a label and a selectable image. Every row
 * view is inflated once when the adapter is built. getView returns that same instance for its
 * position and ignores convertView, so a selection toggled on a row persists and can be read back
 * later. Rows start selected according to signWeekDays, or all selected when it is empty.
 */
package com.fenrevan.finaassistant.ui.contact;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;

public class CirculationPeriodAdapter extends BaseAdapter {

    private Activity activity;

    private String[] weeks ={"每周日","每周一","每周二","每周三","每周四","每周五","每周六",};
    /**
     * Row views in weekday index order: index 0 holds the first label, index 6 the last.
     */
    private ArrayList<View> arrayList;
    private String signWeekDays;

    public CirculationPeriodAdapter(Activity activity,String signWeekDays) {
        this.activity = activity;
        this.signWeekDays = signWeekDays;
        initView();
    }

    private void initView() {
        arrayList = new ArrayList<>();
        for (int i = 0; i < weeks.length; i++) {
            View inflate = View.inflate(activity, R.layout.item_circulation_period_week, null);
            TextView tvWeek = inflate.findViewById(R.id.tv_week);
            ImageView ivWeek = inflate.findViewById(R.id.iv_week);
            tvWeek.setText(weeks[i]);
            if (StringUtil.isNotEmpty(signWeekDays)) {
                // This is a plain substring test on the index digit. For "0,2,6", rows 0, 2 and 6
                // start selected and the others start unselected.
                if (!signWeekDays.contains(""+i)) {
                    ivWeek.setSelected(false);
                }else {
                    ivWeek.setSelected(true);
                }
            } else {
                // With no saved days, every row starts selected.
                ivWeek.setSelected(true);
            }
            arrayList.add(inflate);
        }
    }

    @Override
    public int getCount() {
        return weeks.length;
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
        return arrayList.get(position);
    }
}
