/*
 * Binds a list of MsgMeta conversation entries to list rows, reusing each inflated row through a
 * ViewHolder kept in the row's tag. Pinned entries get a blue title, a visible top marker and a
 * narrower title width. Tapping a row opens ChatActivity with the entry's group data, then clears
 * its unread count and redraws the list; a long press hands the entry to the owning
 * MessageFragment. Each timestamp goes through parseTime, which reads a UTC string and renders it
 * relative to the current local day.
 */
package com.fenrevan.finaassistant.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.message.ChatActivity;
import com.fenrevan.finaassistant.ui.message.MessageFragment;
import com.fenrevan.finaassistant.ui.message.entity.MsgMeta;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.CircleImageView;
import com.fenrevan.jinduoduo100.MyApplication;
import com.fenrevan.jinduoduo100.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MessageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private MessageFragment fragment;
    private List<MsgMeta> datas;
    /**
     * A single formatter shared by every parseTime call, which rewrites its time zone and pattern
     * each time, so no pattern can be assumed to carry over between calls.
     */
    private SimpleDateFormat format;

    /**
     * The list is stored by reference, so the caller's later edits show up after
     * notifyDataSetChanged.
     */
    public MessageAdapter(Context context, List<MsgMeta> datas,
                          MessageFragment fragment) {
        super();
        format = new SimpleDateFormat();
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.datas = datas;
        this.fragment = fragment;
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
        // The row position doubles as the id, so ids shift whenever entries are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated and its child views are looked up once; recycled rows get them
        // back from the tag. Passing false for attach leaves adding the row to the ListView.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_msg, parent, false);
            holder = new ViewHolder();
            holder.icon = (CircleImageView) convertView
                    .findViewById(R.id.iv_msg_icon);
            holder.haveNewMsg = convertView.findViewById(R.id.view_have_new_msg);
            holder.title = (TextView) convertView
                    .findViewById(R.id.tv_msg_title);
            holder.content = (TextView) convertView
                    .findViewById(R.id.tv_msg_content);
            holder.isTop = (TextView) convertView.findViewById(R.id.tv_msg_top);
            holder.time = (TextView) convertView.findViewById(R.id.tv_msg_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The entry is captured as final for the listeners below, which are set again on every
        // bind so a recycled row never acts on the entry it showed before.
        final MsgMeta meta = datas.get(position);


        if (meta.isTop) {
            // 置顶
            holder.title.setTextColor(Color.parseColor("#008ecc"));
            holder.isTop.setVisibility(View.VISIBLE);
            // A pinned title reserves 195dp instead of 160dp, leaving 35dp more for the
            // now-visible top marker. For example, at 1080px width and 3px per dp the limit is
            // 1080 - 585 = 495px, against 600px when unpinned.
            holder.title.setMaxWidth(MyApplication.sWidthPix - DensityUtil.dip2px(context, 195));
        } else {
            holder.title.setTextColor(Color.parseColor("#1a1a1a"));
            holder.isTop.setVisibility(View.GONE);
            holder.title.setMaxWidth(MyApplication.sWidthPix - DensityUtil.dip2px(context, 160));
        }
        // Null or empty fields are written as an empty string, so a recycled row never keeps the
        // previous entry's text.
        holder.title.setText(StringUtil.isEmpty(meta.title) ? "" : meta.title);
        holder.content
                .setText(StringUtil.isEmpty(meta.content) ? "" : meta.content);
        holder.time.setText(StringUtil.isEmpty(meta.time) ? ""
                : parseTime(meta.time));
        // Only a dot is shown, never the count itself; any positive count shows it.
        if (meta.unReadMsgCount > 0) {
            holder.haveNewMsg.setVisibility(View.VISIBLE);
        } else {
            holder.haveNewMsg.setVisibility(View.GONE);
        }
        
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                fragment.onItemLongClick(meta);
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("groupId", meta.groupId);
                intent.putExtra("title", meta.title);
                intent.putExtra("companyName", meta.companyName);
                // ApproveStatus is sent as a String by concatenation, while UnReadMsgCount stays
                // an int.
                intent.putExtra("ApproveStatus", meta.approveStatus + "");
                intent.putExtra("UnReadMsgCount", meta.unReadMsgCount);
                context.startActivity(intent);
                // The count is cleared only after it has been put into the intent, so the chat
                // screen still receives the old value while the list drops the dot.
                meta.unReadMsgCount = 0;
                notifyDataSetChanged();
            }
        });
        
        return convertView;
    }

    private static class ViewHolder {
        CircleImageView icon;
        View haveNewMsg;
        TextView title;
        TextView content;
        TextView isTop;
        TextView time;
    }

    /**
     * Returns an empty string when the input does not match yyyy-MM-dd'T'HH:mm:ss. Otherwise the
     * result is the yesterday label if the local date is the day before today, HH:mm if it is
     * today, MM-dd for any other day this year (future days too), and yyyy-MM-dd for other years.
     * For example, 20:00 UTC read in a UTC+8 zone becomes 04:00 on the next local day, and that
     * local day is the one compared.
     */
    private String parseTime(String time) {
        String result = "";
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.applyPattern("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date d1 = format.parse(time);
            // From here the formatter works in the device zone, so the date fields and the output
            // below are local.
            format.setTimeZone(TimeZone.getDefault());
            String date1 = format.format(d1);
            Date d2 = format.parse(date1);
            Calendar pc = Calendar.getInstance();
            pc.setTime(d2);
            int pDay = pc.get(Calendar.DAY_OF_MONTH);
            int pMonth = pc.get(Calendar.MONTH);
            int pYear = pc.get(Calendar.YEAR);

            Date date = new Date();
            Calendar c1 = Calendar.getInstance();
            c1.setTime(date);
            int day = c1.get(Calendar.DAY_OF_MONTH);
            int month = c1.get(Calendar.MONTH);
            int year = c1.get(Calendar.YEAR);
            // The yesterday check goes through getBeforeDay, so it also works when today is the
            // first of a month or of a year, which the plain day - 1 comparison below cannot
            // match.
            Date date2 = getBeforeDay(date);
            Calendar c2 = Calendar.getInstance();
            c2.setTime(date2);
            int day1 = c2.get(Calendar.DAY_OF_MONTH);
            int month1 = c2.get(Calendar.MONTH);
            int year1 = c2.get(Calendar.YEAR);
            if (pYear == year1 && pMonth == month1 && pDay == day1) {
                result = "昨天";
            } else {
                if (pYear == year) {

                    if (pMonth == month) {
                        if (pDay == day) {
                            // 时分
                            format.applyPattern("HH:mm");
                            result = format.format(d2);
                        } else if (pDay == (day - 1)) {
                            result = "昨天";
                        } else {
                            // 月日
                            format.applyPattern("MM-dd");
                            result = format.format(d2);
                        }
                    } else {
                        // 月日
                        format.applyPattern("MM-dd");
                        result = format.format(d2);
                    }
                } else {
                    format.applyPattern("yyyy-MM-dd");
                    result = format.format(d2);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sets DATE to one less and relies on the lenient Calendar to roll over: on the 1st, day 0
     * normalizes to the last day of the previous month. The time of day is unchanged.
     */
    public Date getBeforeDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int day = cal.get(Calendar.DATE);
        cal.set(Calendar.DATE, day - 1);
        date = cal.getTime();
        return date;
    }
}
