/*
 * Binds ID-card check records to rows of item_warning_verify, reusing recycled rows through a
 * ViewHolder kept in each row's tag. For every bind, getView hides the phone and bank-card rows
 * and fills name, ID number, time and creator, using "暂无" for empty values. It then maps
 * ValidateResult to a label, background and icon, and makes the detail area open
 * IDVerificationResultActivity with the record. The list is held by reference, not copied.
 */
package com.ui.visual.warning.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.warning.IDVerificationResultActivity;
import com.ui.visual.warning.bean.VerifyIdCardBean;

import java.util.ArrayList;

/** 记录查询界面的适配器
 *
 */
public class HistoryIdCardWarningAdapter extends BaseAdapter {
    /**
     * Used to inflate rows and to start the detail screen from a click.
     */
    private Activity activity;

    /**
     * 核实记录信息
     */
    private ArrayList<Object> datas;

    public HistoryIdCardWarningAdapter(Activity activity, ArrayList<Object> datas) {
        this.activity = activity;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // Rows come one-to-one from the held list; an empty list gives zero rows.
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; records are read from datas inside getView instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Views are looked up only for a newly inflated row; recycled rows take them from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.item_warning_verify,
                    null);
            viewHolder.verify_ll_name = (LinearLayout) convertView
                    .findViewById(R.id.verify_ll_name);
            viewHolder.verify_ll_phone = (LinearLayout) convertView
                    .findViewById(R.id.verify_ll_phone);
            viewHolder.verify_ll_id_card = (LinearLayout) convertView
                    .findViewById(R.id.verify_ll_id_card);
            viewHolder.verify_ll_bank_card = (LinearLayout) convertView
                    .findViewById(R.id.verify_ll_bank_card);
            viewHolder.verify_ll_time = (LinearLayout) convertView
                    .findViewById(R.id.verify_ll_time);
            viewHolder.verify_tv_name = (TextView) convertView
                    .findViewById(R.id.verify_tv_name);
            viewHolder.verify_tv_phone = (TextView) convertView
                    .findViewById(R.id.verify_tv_phone);
            viewHolder.verify_tv_id_card = (TextView) convertView
                    .findViewById(R.id.verify_tv_id_card);
            viewHolder.verify_tv_bank_card = (TextView) convertView
                    .findViewById(R.id.verify_tv_bank_card);
            viewHolder.verify_tv_time = (TextView) convertView
                    .findViewById(R.id.verify_tv_time);
            viewHolder.verify_ll_detail = (RelativeLayout) convertView
                    .findViewById(R.id.verify_ll_detail);
            viewHolder.verify_tv_result = (TextView) convertView
                    .findViewById(R.id.verify_tv_result);
            viewHolder.icon_iv_mark = (ImageView) convertView
                    .findViewById(R.id.icon_iv_mark);
            viewHolder.icon_tv_people = (TextView) convertView
                    .findViewById(R.id.verify_tv_people);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // A list element of any other type throws ClassCastException here.
        final VerifyIdCardBean.VerifyIdCardInfo data = (VerifyIdCardBean.VerifyIdCardInfo) datas.get(position);

        // ID-card records carry no phone or bank card, so those rows are hidden on every bind,
        // including recycled ones.
        viewHolder.verify_ll_phone.setVisibility(View.GONE);
        viewHolder.verify_ll_bank_card.setVisibility(View.GONE);
        // Text fields are rewritten on every bind so stale values from the row's last record
        // cannot remain.
        viewHolder.verify_tv_name.setText(StringUtil.isEmpty(data.OCRPersonName) ? "暂无" : data.OCRPersonName);
        viewHolder.verify_tv_id_card.setText(StringUtil.isEmpty(data.OCRIDCardNo) ? "暂无" : data.OCRIDCardNo);
        // Formatting runs only for a non-empty CreateTime and gives year.month.day-hour:minute.
        viewHolder.verify_tv_time.setText(StringUtil.isEmpty(data.CreateTime) ? "暂无" : DateUtil.getServiceChangeToFormats(data.CreateTime, "yyyy.MM.dd-HH:mm"));
        viewHolder.icon_tv_people.setText(StringUtil.isEmpty(data.CreatePersonName) ? "暂无" : data.CreatePersonName);

        // Here 1 is the pass case and 4 is a fetch failure, unlike the face adapter's codes. Every
        // branch sets all three of label, background and icon; values outside 1 to 4, such as 0,
        // show "请求失败".
        switch (data.ValidateResult) {
            case 1:// 身份证信息一致
                viewHolder.verify_tv_result.setText("身份证信息一致");
                viewHolder.verify_ll_detail.setBackgroundResource(R.drawable.bg_history_green);
                viewHolder.icon_iv_mark.setImageResource(R.drawable.icon_verify_history_pass);
                break;

            case 2:// 身份证信息不一致
                viewHolder.verify_tv_result.setText("身份证信息不一致");
                viewHolder.verify_ll_detail.setBackgroundResource(R.drawable.bg_history_red);
                viewHolder.icon_iv_mark.setImageResource(R.drawable.icon_verify_history_ban);
                break;


            case 3:// 无法验证身份证信息
                viewHolder.verify_tv_result.setText("无法验证身份证信息");
                viewHolder.verify_ll_detail.setBackgroundResource(R.drawable.bg_history_yellow);
                viewHolder.icon_iv_mark.setImageResource(R.drawable.icon_verify_history_question);
                break;
            case 4:// 身份证信息获取失败
                viewHolder.verify_tv_result.setText("身份证信息获取失败");
                viewHolder.verify_ll_detail.setBackgroundResource(R.drawable.bg_history_gray);
                viewHolder.icon_iv_mark.setImageResource(R.drawable.icon_verify_history_ban);
                break;
            default:
                viewHolder.verify_tv_result.setText("请求失败");
                viewHolder.verify_ll_detail.setBackgroundResource(R.drawable.bg_history_gray);
                viewHolder.icon_iv_mark.setImageResource(R.drawable.icon_verify_history_ban);
                break;
        }

        // The listener is replaced on each bind, so a recycled row opens the record it now shows.
        viewHolder.verify_ll_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, IDVerificationResultActivity.class);
                // Sent under the key "result"; the bean must be Serializable or Parcelable for
                // this overload.
                intent.putExtra("result", data);
                activity.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Cached child views of one row, filled once when the row is inflated.
     */
    class ViewHolder {
        public LinearLayout verify_ll_name;
        public LinearLayout verify_ll_phone;
        public LinearLayout verify_ll_id_card;
        public LinearLayout verify_ll_bank_card;
        public LinearLayout verify_ll_time;
        public TextView verify_tv_name;
        public TextView verify_tv_phone;
        public TextView verify_tv_id_card;
        public TextView verify_tv_bank_card;
        public TextView verify_tv_time;
        public RelativeLayout verify_ll_detail;
        public TextView verify_tv_result;
        public ImageView icon_iv_mark;
        public TextView icon_tv_people;
    }
}
