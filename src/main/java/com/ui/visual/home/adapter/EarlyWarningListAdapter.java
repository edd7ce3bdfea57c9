/*
 * Shows warning-check results, picking one of two row layouts by HitResult: values 1, 2 and 3 use
 * the warning layout with name, cause and date, and any other value uses the pass layout. Both
 * layouts then share an id line, an icon chosen by HitResult and two background views. A fresh
 * view is inflated on every call and convertView is not reused, so the label text read from the
 * layout is always the original before the data is appended. changeTime turns the record's
 * timestamp into a Chinese-style date.
 */
package com.ui.visual.home.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.activity.EarlyWarningListData;

import java.util.ArrayList;

public class EarlyWarningListAdapter extends BaseAdapter {
    /**
     * Holds the row view being built in the current getView call; it is overwritten on each call.
     */
    private View view;
    private Activity activity;
    private ArrayList<EarlyWarningListData> datas;

    public EarlyWarningListAdapter(Activity activity, ArrayList<EarlyWarningListData> datas) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EarlyWarningListData earlyWarningListData = datas.get(position);

        // HitResult 1, 2 or 3 selects the warning layout; 0, negative or any other value falls
        // through to the pass layout.
        if (earlyWarningListData.HitResult == 1 || earlyWarningListData.HitResult == 2 || earlyWarningListData.HitResult == 3) {//有预警
            view = View.inflate(activity, R.layout.item_early_warning_list_no_pass, null);
            TextView early_warning_name = (TextView) view.findViewById(R.id.name_or_company);
            TextView early_warning_cause = (TextView) view.findViewById(R.id.early_warning_cause);
            TextView early_warning_date = (TextView) view.findViewById(R.id.early_warning_date);

            // The layout's own label text is used as a prefix and the value is appended to it;
            // this only works because the view was just inflated, so the label has not been
            // appended to before.
            early_warning_name.setText(early_warning_name.getText() + (StringUtil.isEmpty(earlyWarningListData.HitTargetName) ? "" : earlyWarningListData.HitTargetName));
            early_warning_cause.setText(early_warning_cause.getText() + (StringUtil.isEmpty(earlyWarningListData.HitResultItem) ? "" : earlyWarningListData.HitResultItem));

            // The date line is hidden when there is no update time, so changeTime is only called
            // with a non-empty value.
            if (StringUtil.isEmpty(earlyWarningListData.LastUpdateTime)) {
                early_warning_date.setVisibility(View.GONE);
            } else {
                early_warning_date.setVisibility(View.VISIBLE);
                early_warning_date.setText(changeTime(earlyWarningListData.LastUpdateTime));
            }
        } else {//无预警
            view = View.inflate(activity, R.layout.item_early_warning_list_pass, null);
        }

        // These views are looked up in whichever layout was inflated, so both layouts need to
        // contain these ids.
        TextView earlyWarningId = (TextView) view.findViewById(R.id.early_warning_id);
        ImageView earlyWarningIcon = (ImageView) view.findViewById(R.id.early_warning_icon);
        View passBg = view.findViewById(R.id.pass_bg);
        View noPassBg = view.findViewById(R.id.no_pass_bg);
        // The code is appended to the layout's id label the same way as the name and cause, with a
        // blank code leaving just the label.
        earlyWarningId.setText(earlyWarningId.getText() + (StringUtil.isEmpty(earlyWarningListData.BlacksCode) ? "" : earlyWarningListData.BlacksCode));

        // The icon uses the same HitResult values as the layout choice above, with default
        // covering the pass layout.
        switch (earlyWarningListData.HitResult) {
            case 1://禁贷
                earlyWarningIcon.setImageResource(R.drawable.icon_warning_ban);
                passBg.setBackgroundColor(Color.parseColor("#ffffff"));
                noPassBg.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            case 2://嫌疑
                earlyWarningIcon.setImageResource(R.drawable.icon_warning_suspected);
                passBg.setBackgroundColor(Color.parseColor("#ffffff"));
                noPassBg.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            case 3://前案
                earlyWarningIcon.setImageResource(R.drawable.icon_warning_ago);
                passBg.setBackgroundColor(Color.parseColor("#ffffff"));
                noPassBg.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            default://预警审批通过
                earlyWarningIcon.setImageResource(R.drawable.icon_warning_pass);
                passBg.setBackgroundColor(Color.parseColor("#ffffff"));
                passBg.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
        }
        return view;
    }

    /**
     * Keeps only the date part before the T and rewrites it with year, month and day characters,
     * for example "2015-06-16T15:09:11.697" becomes "2015年06月16日".
     */
    private String changeTime(String time) {
        String date;
        String[] date_piece;
        if (time.contains("T")) {//2015-06-16T15:09:11.697
            date = time.substring(0, time.indexOf("T"));
            if (date.contains("-")) {
                date_piece = date.split("-");
                // The characters are only added when the date splits into exactly three pieces;
                // otherwise the plain part before the T is returned.
                if (date_piece.length == 3) {
                    date = date_piece[0] + "年" + date_piece[1] + "月" + date_piece[2] + "日";
                }
            }
        } else {
            // A value with no T is returned as is, time included.
            date = time;
        }
        return date;
    }
}
