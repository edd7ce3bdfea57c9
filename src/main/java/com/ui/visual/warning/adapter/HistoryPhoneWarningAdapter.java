/*
 * Binds phone real-name check records to rows of item_warning_verify, reusing recycled rows
 * through a ViewHolder kept in the row tag. Unlike the other history adapters it keeps the phone
 * row visible and takes name, mobile and ID number from PersonName, MobileNo and IDCardNo. It also
 * relabels the ID-number row on each bind. ValidateResult picks the label, background and icon,
 * and tapping the detail area opens PhoneVerificationResultActivity with the record.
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
import com.ui.visual.warning.PhoneVerificationResultActivity;
import com.ui.visual.warning.bean.VerifyPhoneBean;

import java.util.ArrayList;

/**
 * 手机实名验证的历史核实记录
 *
 */
public class HistoryPhoneWarningAdapter extends BaseAdapter {

    /**
     * Inflates rows and launches the result screen.
     */
    private Activity activity;

    /**
     * 核实记录信息
     */
    ArrayList<Object> datas;

    public HistoryPhoneWarningAdapter(Activity activity, ArrayList<Object> datas) {
        this.activity = activity;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // One row per element; an empty list shows nothing.
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; getView reads from datas itself.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Inflation and view lookup happen only when there is no row to recycle.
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
            // Saving the holder lets the else branch reuse the found views.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Throws ClassCastException if the list holds any other record type.
        final VerifyPhoneBean.VerifyPhoneInfo data = (VerifyPhoneBean.VerifyPhoneInfo) datas.get(position);

        // Only the bank-card row is hidden, because phone records do carry a mobile number.
        viewHolder.verify_ll_bank_card.setVisibility(View.GONE);
        // "暂无" replaces empty values; every text is reset on each bind so recycled rows show only
        // the current record.
        viewHolder.verify_tv_name.setText(StringUtil.isEmpty(data.PersonName) ? "暂无" : data.PersonName);
        viewHolder.verify_tv_phone.setText(StringUtil.isEmpty(data.MobileNo) ? "暂无" : data.MobileNo);
        viewHolder.verify_tv_id_card.setText(StringUtil.isEmpty(data.IDCardNo) ? "暂无" : data.IDCardNo);
        // CreateTime is formatted only when non-empty, as year.month.day-hour:minute.
        viewHolder.verify_tv_time.setText(StringUtil.isEmpty(data.CreateTime) ? "暂无" : DateUtil.getServiceChangeToFormats(data.CreateTime, "yyyy.MM.dd-HH:mm"));
        viewHolder.icon_tv_people.setText(StringUtil.isEmpty(data.CreatePersonName) ? "暂无" : data.CreatePersonName);

        // Looked up on every bind, outside the inflate branch, so the hint is found on both new
        // and recycled rows; the holder field just gets the same view again.
        viewHolder.verify_ll_id_card_hint = (TextView) convertView
                .findViewById(R.id.verify_ll_id_card_hint);

        // Sets the ID-number label text from code on each bind.
        viewHolder.verify_ll_id_card_hint.setText("身 份 证 号 :");

        // Codes: 1 match, 2 mismatch, 3 unverifiable, 4 ID-card fetch failure; anything else, such
        // as 0, is treated as a failed request. Each branch sets label, background and icon, so no
        // state carries over between recycled rows.
        switch (data.ValidateResult) {
            case 1:
                // 手机实名验证一致
                viewHolder.verify_tv_result.setText("手机实名验证一致");
                viewHolder.verify_ll_detail.setBackgroundResource(R.drawable.bg_history_green);
                viewHolder.icon_iv_mark.setImageResource(R.drawable.icon_verify_history_pass);
                break;
            case 2:
                // 手机实名验证不一致
                viewHolder.verify_tv_result.setText("手机实名验证不一致");
                viewHolder.verify_ll_detail.setBackgroundResource(R.drawable.bg_history_red);
                viewHolder.icon_iv_mark.setImageResource(R.drawable.icon_verify_history_ban);
                break;

            case 3:
                // 无法验证手机实名信息
                viewHolder.verify_tv_result.setText("无法验证手机实名信息");
                // Here the icon is set before the background; the order has no effect because both
                // are always set.
                viewHolder.icon_iv_mark.setImageResource(R.drawable.icon_verify_history_question);
                viewHolder.verify_ll_detail.setBackgroundResource(R.drawable.bg_history_yellow);
                break;
            case 4:
                // 身份证信息获取失败
                viewHolder.verify_tv_result.setText("身份证信息获取失败");
                viewHolder.verify_ll_detail.setBackgroundResource(R.drawable.bg_history_gray);
                viewHolder.icon_iv_mark.setImageResource(R.drawable.icon_verify_history_ban);
                break;
            default:
                // 请求失败
                viewHolder.verify_tv_result.setText("请求失败");
                viewHolder.verify_ll_detail.setBackgroundResource(R.drawable.bg_history_gray);
                viewHolder.icon_iv_mark.setImageResource(R.drawable.icon_verify_history_ban);
                break;
        }


        // A new listener replaces the previous one on each bind, so the click always uses the
        // record now shown.
        viewHolder.verify_ll_detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, PhoneVerificationResultActivity.class);
                // Passed under the key "result"; the bean must be Serializable or Parcelable for
                // this overload.
                intent.putExtra("result", data);
                activity.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Cached row views; verify_ll_id_card_hint is the only one assigned outside inflation.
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

        public TextView verify_ll_id_card_hint;
    }
}
