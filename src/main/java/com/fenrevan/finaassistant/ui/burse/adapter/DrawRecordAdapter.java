/*
 * Turns withdrawal records into list rows that show the request time, the amount, and a status
 * label coloured by ApplicationStatus. Tapping a row opens DrawalDetailActivity with that row's
 * record. The list is the caller's own instance, so the caller changes it and then calls
 * notifyDataSetChanged. Recycled views keep their ViewHolder in the view tag.
 */
package com.fenrevan.finaassistant.ui.burse.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.burse.DrawalDetailActivity;
import com.fenrevan.finaassistant.ui.burse.bean.CashRecord.Record;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.List;

/**
 * 交易记录
 */
public class DrawRecordAdapter extends BaseAdapter {
    private String trimString;


    private LayoutInflater inflater;
    /**
     * This is the caller's list, not a copy. WithdrawalRecordActivity clears and appends to it
     * directly.
     */
    private List<Record> datas; // 需要显示的红包明细
    /**
     * Kept so the row click can start the detail activity. WithdrawalRecordActivity passes itself
     * here.
     */
    private Context context;

    public DrawRecordAdapter(Context context, List<Record> datas) {
        inflater = LayoutInflater.from(context);
        this.datas = datas;
        this.context = context;

    }

    @Override
    public int getCount() {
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
        ViewHolder holder = null;
        // Inflates a row only when nothing can be recycled. Otherwise it reuses the holder saved
        // in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_draw_record, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }



        final Record detail = datas.get(position);

        // The "T" separator becomes a space before parsing. An empty CreateTime shows as blank.
        holder.time.setText(StringUtil.isEmpty(detail.CreateTime) ? "" : CharUtil.parseDate(detail.CreateTime.replace("T", " ")));
        holder.amount.setText(CharUtil.formatMoney(detail.DrawCashAmount) + "元");

        // Status 2 shows green "transaction succeeded" and status 1 shows amber "waiting". Any
        // other value, including 0 or a negative, shows grey "failed". Colour and text are set on
        // every bind, so recycled rows never keep a stale state.
        if (detail.ApplicationStatus == 2) { // 交易成功
            holder.result.setTextColor(Color.parseColor("#39AD24"));
            holder.result.setText("交易成功");
        } else if (detail.ApplicationStatus == 1) { // 等待提现
            holder.result.setTextColor(Color.parseColor("#FDB41A"));
            holder.result.setText("等待提现");
        } else { // 交易失败
            holder.result.setTextColor(Color.parseColor("#C7C7C7"));
            holder.result.setText("交易失败");
        }

        // A new listener is attached on every bind and captures this position's record, so a
        // recycled row opens the record it now shows.
        holder.item.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context,DrawalDetailActivity.class);
            // The detail screen reads the record back from the "Record" extra.
            intent.putExtra("Record",detail);
            context.startActivity(intent);
        }
    });

        return convertView;
    }

    /**
     * Caches the row's clickable container and its three text views so getView skips repeated
     * findViewById calls.
     */
    public class ViewHolder {
        private View item;
        private TextView time;
        private TextView amount;
        private TextView result;


    ViewHolder(View view){
        item = view.findViewById(R.id.draw_record_rl);
        amount = (TextView) view.findViewById(R.id.draw_record_tv_amount);
        result = (TextView) view.findViewById(R.id.draw_record_tv_result);
        time = (TextView) view.findViewById(R.id.draw_record_tv_time);
    }
    }
}
