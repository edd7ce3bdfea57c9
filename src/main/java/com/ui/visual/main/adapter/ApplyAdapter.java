/*
 * Binds a list of credit-application records to ListView rows and reuses inflated rows through a
 * ViewHolder stored as the row's tag. getView fills each row from the record at that position:
 * amount, term, date, status image, warning icon and supplement counter. It then attaches click
 * handlers that start other activities, passing the record's identifiers as extras. Records with
 * ApproveStatus 5 are instead handed back to the owning fragment. The list given to the
 * constructor is held by reference, so changes to it appear only after notifyDataSetChanged.
 */
package com.ui.visual.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.TextBorderView;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.activity.ApplyDetailActivity;
import com.ui.visual.apply.activity.ApplyMaterialNewActivity;
import com.ui.visual.apply.activity.PatchListActivity;
import com.ui.visual.apply.bean.Apply;
import com.ui.visual.home.activity.ApplyScheduleActivity;
import com.ui.visual.home.activity.EarlyWarningListActivity;
import com.ui.visual.main.fragment.ApplyFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ApplyAdapter extends BaseAdapter {

    private Context context;
    private ApplyFragment fragment;
    private LayoutInflater inflater;

    /**
     * The empty list is replaced by the constructor argument, so a null argument makes getCount
     * throw.
     */
    private List<Apply.ApplyInfo> lists = new ArrayList<>();

    public ApplyAdapter(Context context, ApplyFragment fragment, List<Apply.ApplyInfo> lists) {
        this.context = context;
        this.fragment = fragment;
        this.lists = lists;

        inflater = LayoutInflater.from(context);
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
        // Rows are recycled, so every visibility, colour and listener below is set on each call;
        // otherwise a reused row would keep the previous record's state.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lv_item_apply, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the anonymous click listeners can capture the record for this
        // position.
        final Apply.ApplyInfo info = lists.get(position);
        holder.name.setText(info.ProductName);
        // The quota string is parsed with Double.valueOf, so non-numeric text throws
        // NumberFormatException; for example "12345.678" is shown as "12,345.68万".
        holder.money.setText(StringUtil.isEmpty(info.ApplicationQuota)?"":formatMoney(Double.valueOf(info.ApplicationQuota))+"万");
        holder.term.setText(StringUtil.isEmpty(info.ApplicationDeadline)?"":info.ApplicationDeadline+"期");
        // Keeps the first ten characters of CreateTime, so a non-empty value shorter than ten
        // characters throws StringIndexOutOfBoundsException.
        holder.time.setText(StringUtil.isEmpty(info.CreateTime)?"":info.CreateTime.substring(0, 10));
        holder.status.setImageResource(CharUtil.switchState(info.ApproveStatus));
        // Shows completed over total supplements; with TotalReattachCount 4 and UnReattachCount 1
        // the label is "补件 3/4".
        holder.patch.setText("补件 "+(info.TotalReattachCount-info.UnReattachCount)+"/"+info.TotalReattachCount);

        //黑名单预警图片设置
        if (info.BlackResult == 1 || info.BlackResult == 2 || info.BlackResult == 3) {
            // Only BlackResult values 1, 2 and 3 show the icon, and the image is chosen by
            // CharUtil.switchWarning; every other value hides it.
            holder.check.setVisibility(View.VISIBLE);
            holder.check.setImageResource(CharUtil.switchWarning(info.BlackResult));
        } else {
            holder.check.setVisibility(View.GONE);
        }
        //补件按钮是否显示
            holder.patch.setVisibility(info.IsHaveReattach?View.VISIBLE:View.GONE);
        // The test reduces to UnReattachCount == 0. Total 4 with 0 outstanding gives 4 == 4 and
        // green, while 1 outstanding gives 3 != 4 and red. The colour is set even when the button
        // is hidden.
        if ((info.TotalReattachCount-info.UnReattachCount) == info.TotalReattachCount) {
            holder.patch.setBorder_Color(Color.parseColor("#0BCC3D"));
            holder.patch.setTextColor(Color.parseColor("#0BCC3D"));
        } else {
            holder.patch.setBorder_Color(Color.parseColor("#fc2c2c"));
            holder.patch.setTextColor(Color.parseColor("#fc2c2c"));
        }

        //黑名单预警点击事件
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the warning list with no extras, so the screen it shows does not depend on
                // this record.
                Intent intent = new Intent(context, EarlyWarningListActivity.class);
                context.startActivity(intent);
            }
        });
        //点击进入详情
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 5 rows go to the fragment's haveH5CreditCard; all other statuses open the
                // detail screen keyed by CreditApplicationId.
                if (info.ApproveStatus == 5) {
                    // H5推荐信用卡
                    fragment.haveH5CreditCard(info);
                } else {
                    Intent intent = new Intent(context, ApplyDetailActivity.class);
                    intent.putExtra("CreditApplicationId", info.CreditApplicationId);
                    context.startActivity(intent);
                }
            }
        });
        //进度按钮
        holder.progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress button is always visible and passes both the status and the
                // application id.
                Intent intent = new Intent(context, ApplyScheduleActivity.class);
                intent.putExtra("ApproveStatus", info.ApproveStatus);
                intent.putExtra("CreditApplicationId", info.CreditApplicationId);
                context.startActivity(intent);
            }
        });
        //上传材料按钮只在以下审批状态显示
        if (info.ApproveStatus == 0 || info.ApproveStatus == -2 || info.ApproveStatus == -21 ||info.ApproveStatus == -3 ||
                info.ApproveStatus == -32) {
            // The upload button appears only for statuses 0, -2, -21, -3 and -32. Its listener
            // below is attached whatever the visibility.
            holder.take.setVisibility(View.VISIBLE);
        } else {
            holder.take.setVisibility(View.GONE);
        }
        holder.take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the supplement list below, this screen also receives CanAddAttach.
                Intent intent = new Intent(context, ApplyMaterialNewActivity.class);
                intent.putExtra("CreditApplicationId", info.CreditApplicationId);
                intent.putExtra("ApplyProductName", info.ProductName);
                intent.putExtra("FundProductId", info.FundProductId);
                intent.putExtra("ApproveStatus", info.ApproveStatus);
                intent.putExtra("CanAddAttach", info.CanAddAttach);
                context.startActivity(intent);
            }
        });
        holder.patch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PatchListActivity.class);
                intent.putExtra("CreditApplicationId", info.CreditApplicationId);
                intent.putExtra("ApplyProductName", info.ProductName);
                intent.putExtra("FundProductId", info.FundProductId);
                intent.putExtra("ApproveStatus", info.ApproveStatus);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the child views found once per inflated row, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private View root;
        private TextView name;
        private TextView money;
        private TextView term;
        private TextView time;
        private ImageView status;
        private ImageView check;
        private TextBorderView patch;
        private TextBorderView progress;
        private TextBorderView take;

        public ViewHolder(View view) {
            // Kept as a plain View because it only serves as the whole-row click target.
            root = view.findViewById(R.id.item_apply_rl);
            status = (ImageView) view.findViewById(R.id.item_apply_iv_status);
            check = (ImageView) view.findViewById(R.id.item_apply_iv_check);
            name = (TextView) view.findViewById(R.id.item_apply_tv_product_name);
            money = (TextView) view.findViewById(R.id.item_apply_tv_apply_amount);
            term = (TextView) view.findViewById(R.id.item_apply_tv_apply_periods);
            time = (TextView) view.findViewById(R.id.item_apply_tv_apply_time);
            progress = (TextBorderView) view.findViewById(R.id.item_apply_tv_apply_progress);
            take = (TextBorderView) view.findViewById(R.id.item_apply_tv_apply_take);
            patch = (TextBorderView) view.findViewById(R.id.item_apply_tv_apply_patch);
        }
    }

    /**
     * The pattern groups thousands with commas, keeps at most two decimals and drops trailing
     * zeros; 2.0 gives "2" and 1234567.5 gives "1,234,567.5". A new formatter is built on every
     * call.
     */
    private String formatMoney(double money) {
        DecimalFormat df = new DecimalFormat("###,###,###.##");
        return df.format(money);
    }

}
