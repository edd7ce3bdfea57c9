/*
 * Shows contact-book sync records as numbered rows and opens OnlineMaterialListActivity for the
 * tapped one. Rows are recycled through ViewHolder. Each row is titled by counting down from
 * totalCount by position and shows the date part of CreateTime via setTime. A click passes
 * isRecord as true, the row's title and the whole LastTimeResult, which travels as a Serializable
 * extra.
 */
package com.fenrevan.finaassistant.ui.contact.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.contact.OnlineMaterialListActivity;
import com.fenrevan.finaassistant.ui.contact.bean.LastTimeResult;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;
import java.util.List;

public class ContactRecordAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's list, so the adapter reads that
     * list directly and shows changes to it after notifyDataSetChanged.
     */
    private List<LastTimeResult> lists = new ArrayList<>();
    /**
     * Set through setTotalCount; with 3 records and a total of 3, the rows read 通讯录3, 通讯录2 and
     * 通讯录1.
     */
    private int totalCount;

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ContactRecordAdapter(Context context, List<LastTimeResult> lists) {
        this.inflater = LayoutInflater.from(context);
        this.lists = lists;
        this.context = context;
    }
    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.itam_lv_contact_record,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        final LastTimeResult report = lists.get(position);
        holder.name.setText("通讯录"+(totalCount-position));
        holder.time.setText(setTime(report.CreateTime));
        // Final copy for the anonymous listener. The title is read from the label at click time,
        // and it matches the bound row because the listener is replaced on every bind.
        final ViewHolder holder1 = holder;
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OnlineMaterialListActivity.class);
                intent.putExtra("isRecord",true);
                intent.putExtra("Title",holder1.name.getText().toString());
                intent.putExtra("LastTimeResult",report);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Null, empty, or a value without a T gives the 暂无 placeholder. Otherwise only the part before
     * the first T is shown after the 获取时间 prefix.
     */
    private String setTime(String time){

        if(time == null || "".equals(time)){
            return "获取时间：暂无";
        }else if(time.contains("T")){
            String[] str = time.split("T");
            return "获取时间："+str[0];
        }else{
            return "获取时间：暂无";
        }
    }

    private class ViewHolder{

        private View root;
        private TextView name,time;

        public ViewHolder(View v){

            root = v.findViewById(R.id.contact_record_rl_item);
            name = (TextView) v.findViewById(R.id.contact_record_tv_name);
            time = (TextView) v.findViewById(R.id.contact_record_tv_time);
        }
    }
}
