/*
 * Lists report entries and opens a detail screen for the tapped one. getView recycles rows through
 * Holder, cuts QueryTime down to its date part, and numbers each row by counting down from the
 * total given to setTotal. A tap rebuilds the same title, turns the date into year-month-day
 * characters, and starts SimpleCentralBankCreditInvestigationReportActivity with HISTORY_IN as its
 * entry state.
 */
package com.fenrevan.finaassistant.ui.contact.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.contact.SimpleCentralBankCreditInvestigationReportActivity;
import com.fenrevan.finaassistant.ui.contact.bean.ItemAccessRecordsToReport;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;

public class AccessRecordsToReportAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<ItemAccessRecordsToReport> datas;
    /**
     * Number shown on the first row. It stays 0 until setTotal is called, so setTotal should run
     * before the list is shown.
     */
    private int totalCount;

    public AccessRecordsToReportAdapter(Activity activity, ArrayList<ItemAccessRecordsToReport> datas){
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Copied into a final local so the click listener can rebuild the same row number.
        final int pos = position;
        Holder holder;
        if (convertView == null){
            convertView = View.inflate(activity, R.layout.item_access_records_to_report, null);
            holder = new Holder();
            holder.tvReportName = (TextView) convertView.findViewById(R.id.tv_report_name);
            holder.tvReportDate = (TextView) convertView.findViewById(R.id.tv_report_date);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }

        final ItemAccessRecordsToReport data = datas.get(position);
        final String reportName;
        if (StringUtil.isEmpty(data.ReportName)){
            reportName = "";
        }else {
            reportName = "" + data.ReportName;
        }
        final String date;
        if (StringUtil.isEmpty(data.QueryTime)){
            date = "";
        }else {
            // Keeps only the text before the first T, so a timestamp shaped like
            // yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd.
            date = data.QueryTime.split("T")[0];
        }

        // With a total of 5, positions 0, 1 and 2 read name5, name4 and name3.
        holder.tvReportName.setText("" + reportName + (totalCount - position));
        holder.tvReportDate.setText("获取时间：" + date);

        // Set again on every bind so a recycled row opens the item it now shows, not the one it
        // was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String PdfUrl;
                if (StringUtil.isEmpty(data.PdfUrl)){
                    PdfUrl = "";
                }else {
                    PdfUrl = data.PdfUrl;
                }
                startMy("" + reportName + (totalCount - pos), PdfUrl, getZDate(date));
            }
        });
        return convertView;
    }

    public void setTotal(int total){
        totalCount = total;
    }

    /** 打开报告详情页 */
    private void startMy(String title, String url, String date){
        Intent intent;
        intent = new Intent(activity, SimpleCentralBankCreditInvestigationReportActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("PdfUrl", url);
        intent.putExtra("Date", date);
        intent.putExtra("InState", "HISTORY_IN");
        activity.startActivity(intent);
    }

    /** 获取转换后的日期 */
    private String getZDate(String date){
        String zDate = "";
        if (StringUtil.isNotEmpty(date)){
            String[] arr = date.split("-");
            if (arr.length == 3){
                zDate = "" + arr[0] + "年" + arr[1] + "月" + arr[2] + "日";
            }else {
                zDate = "";
            }
        }
        return zDate;
    }

    class Holder{
        public TextView tvReportName;
        public TextView tvReportDate;
    }
}
