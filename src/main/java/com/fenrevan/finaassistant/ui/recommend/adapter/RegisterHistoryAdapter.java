/*
 * Builds rows for a purchase history list of two service kinds: ServiceType 1 rows show the open
 * date and period, and all other rows show creation, start, cancel dates and a coloured status.
 * Each row first hides every optional view, then each branch reveals only the ones that apply, so
 * recycled rows carry no stale state. The pay button of each row stores its bean as a tag and
 * reports clicks to the owning RegisterHistoryActivity, which acts as the click listener.
 */
package com.fenrevan.finaassistant.ui.recommend.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.recommend.activity.RegisterHistoryActivity;
import com.fenrevan.finaassistant.ui.recommend.bean.RegisterHistoryBean;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;

public class RegisterHistoryAdapter extends BaseAdapter {
    /**
     * Typed as RegisterHistoryActivity rather than Activity because it is also registered as the
     * pay button's click listener.
     */
    private RegisterHistoryActivity activity;
    private ArrayList<RegisterHistoryBean.RegisterHistoryInfo> datas;

    public RegisterHistoryAdapter(RegisterHistoryActivity activity, ArrayList<RegisterHistoryBean.RegisterHistoryInfo> datas) {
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
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(activity, R.layout.item_register_history, null);
            holder.register_tv_name = (TextView) convertView.findViewById(R.id.register_tv_name);
            holder.register_tv_date = (TextView) convertView.findViewById(R.id.register_tv_date);
            holder.register_tv_by_times = (TextView) convertView.findViewById(R.id.register_tv_by_times);
            holder.register_iv_state = (ImageView) convertView.findViewById(R.id.register_iv_state);
            holder.register_tv_pay = (TextView) convertView.findViewById(R.id.register_tv_pay);
            holder.register_tv_period = (TextView) convertView.findViewById(R.id.register_tv_period);
            holder.register_tv_by_status = (TextView) convertView.findViewById(R.id.register_tv_by_status);
            holder.register_tv_cancle = (TextView) convertView.findViewById(R.id.register_tv_cancle);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        RegisterHistoryBean.RegisterHistoryInfo bean = datas.get(i);

        // Recycled rows may have these views visible from a previous item, so all are hidden
        // before the branches decide. register_tv_by_times is not reset here, so every branch sets
        // its visibility explicitly.
        holder.register_tv_cancle.setVisibility(View.GONE);
        holder.register_tv_period.setVisibility(View.GONE);
        holder.register_tv_by_status.setVisibility(View.GONE);
        holder.register_tv_pay.setVisibility(View.GONE);
        holder.register_iv_state.setVisibility(View.GONE);
        holder.register_tv_name.setText(bean.ServiceType == 1 ? "融猫智能推荐服务" : "专家融资服务");

        // For ServiceType 1, register_tv_by_times holds the purchase period; in the other branch
        // the same view holds the start date.
        if (bean.ServiceType == 1) {
            holder.register_tv_date.setText("开通日期 : " + DateUtil.getServiceChangeToFormats(bean.CreateTime, "yyyy年MM月dd日"));
            holder.register_tv_by_times.setText("购买时长 : " + bean.Period + "年");
            holder.register_tv_by_times.setVisibility(View.VISIBLE);
        } else {
            String text = "";
            // ServiceState 0 means not opened: only the creation date and blue status are shown,
            // with no start date.
            if (bean.ServiceState == 0) {
                holder.register_tv_by_times.setVisibility(View.GONE);
                text = "状态 : <font color=\"#2C9BEA\">未开通</font>";
            } else if (bean.ServiceState == 1) {
                text = "状态 : <font color=\"#37B93B\">已开通</font>";
                // In the opened state the paid icon and the pay button are mutually exclusive:
                // paid shows the icon, unpaid shows the pay button.
                holder.register_iv_state.setVisibility(bean.IsPaid ? View.VISIBLE : View.GONE);
                holder.register_tv_pay.setVisibility(!bean.IsPaid ? View.VISIBLE : View.GONE);
                holder.register_tv_by_times.setVisibility(View.VISIBLE);
            } else {
                // Any state other than 0 or 1 takes this branch, showing the cancel date and the
                // paid icon when IsPaid is true, but never the pay button.
                text = "状态 : <font color=\"#FC100E\">已作废</font>";
                holder.register_iv_state.setVisibility(bean.IsPaid ? View.VISIBLE : View.GONE);
                holder.register_tv_by_times.setVisibility(View.VISIBLE);
                holder.register_tv_cancle.setVisibility(View.VISIBLE);
            }
            // All three dates are formatted even when the view showing them stays hidden, so the
            // text is ready whatever visibility the state chose.
            String CreateTime = DateUtil.getServiceChangeToFormats(bean.CreateTime, "yyyy年MM月dd日");
            String StartTime = DateUtil.getServiceChangeToFormats(bean.StartTime, "yyyy年MM月dd日");
            String CancelTime = DateUtil.getServiceChangeToFormats(bean.CancelTime, "yyyy年MM月dd日");
            holder.register_tv_date.setText("创建日期 : " + CreateTime);
            holder.register_tv_by_times.setText("开通日期 : " + StartTime);
            holder.register_tv_cancle.setText("作废日期 : " + CancelTime);
            holder.register_tv_period.setText("购买时长 : " + bean.Period + "年");
            // Html.fromHtml renders the font tag, so only the status word takes the state's
            // colour.
            holder.register_tv_by_status.setText(Html.fromHtml(text));
            // The bean is stored as the tag so the activity's click handler can tell which row's
            // pay button was pressed.
            holder.register_tv_pay.setTag(bean);
            holder.register_tv_pay.setOnClickListener(activity);
            holder.register_tv_by_status.setVisibility(View.VISIBLE);
            holder.register_tv_period.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    public class Holder {
        public TextView register_tv_name;
        public TextView register_tv_date;
        public TextView register_tv_by_times;
        public ImageView register_iv_state;
        public TextView register_tv_period;
        public TextView register_tv_pay;
        public TextView register_tv_cancle;
        public TextView register_tv_by_status;
    }
}
