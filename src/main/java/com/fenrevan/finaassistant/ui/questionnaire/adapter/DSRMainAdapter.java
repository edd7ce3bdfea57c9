/*
 * Shows a fixed menu built from two parallel arrays, with one row per name and the icon at the
 * same index in pictures, which must be at least as long as names. When the context is
 * EarlyWarningMainActiviy, each row also gets a status line built from that activity's times
 * field: the last verification date for the five verification names, or a fixed text. Rows are
 * inflated fresh on every call, so no state carries over between positions.
 */
package com.fenrevan.finaassistant.ui.questionnaire.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.warning.EarlyWarningMainActiviy;
import com.ui.visual.warning.bean.VerifyTimeBean;

/**
 * 列表主页面的适配器
 */
public class DSRMainAdapter extends BaseAdapter {
    private String[] names;
    private int[] pictures;
    private Context context;

    public DSRMainAdapter(Context context, String[] names, int[] pictures) {
        this.context = context;
        this.names = names;
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        // The row count comes from names alone; a shorter pictures array makes getView throw at
        // the first missing index.
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored and a new row is inflated on every call, so views set visible
        // below never need to be reset.
        View view = View.inflate(context, R.layout.item_dsr_main, null);
        ImageView mIvImage = (ImageView) view.findViewById(R.id.iv_image);
        TextView mTvName = (TextView) view.findViewById(R.id.tv_name);

        dealtWarning(view,position);
        mIvImage.setImageResource(pictures[position]);
        mTvName.setText(names[position]);

        return view;
    }

    private void dealtWarning(View convertView,int position) {

        // Hosts of any other type skip this block and keep the time text and badge as the layout
        // defines them.
        if(context instanceof EarlyWarningMainActiviy){
            ImageView mBase = (ImageView) convertView.findViewById(R.id.iv_verify_base);
            TextView mTime = (TextView) convertView.findViewById(R.id.tv_time);
            mTime.setVisibility(View.VISIBLE);
            // The base badge is shown only for the ID card and bank card rows.
            if ("身份证验证".equals(names[position])
                    ||"银行卡验证".equals(names[position])) {
                mBase.setVisibility(View.VISIBLE);
            }

            // times is read from the host at bind time. When it is null, the credit report row
            // shows the limited-time-free text and every other row shows the no-verification text.
            VerifyTimeBean times = ((EarlyWarningMainActiviy) context).times;
            if(times!=null){
                if ("身份证验证".equals(names[position])) {
                    mTime.setText(dealEmpty(times.LastValIDCardTime));
                }else if ("银行卡验证".equals(names[position])) {
                    mTime.setText(dealEmpty(times.LastValBankCardTime));
                }else if ("人脸识别".equals(names[position])) {
                    mTime.setText(dealEmpty(times.LastValFaceTime));
                }else if ("预警名单查询".equals(names[position])) {
                    mTime.setText(dealEmpty(times.LastValWarningListTime));
                }else if ("手机实名验证".equals(names[position])) {
                    mTime.setText(dealEmpty(times.LastValMobileRealNameTime));
                } else if ("央行简版征信报告".equals(names[position])) {
                    // The credit report row shows the fixed text even when times is present. Names
                    // that match no branch keep the layout's own text.
                    mTime.setText("限时免费");
                }
            }else{
                if ("央行简版征信报告".equals(names[position])) {
                    mTime.setText("限时免费");
                }else{
                    mTime.setText("暂无验证");
                }
            }
        }


    }

    /**
     * An empty time gives "暂无验证"; any other value gets the last-verified prefix and is reformatted
     * by DateUtil into the yyyy.MM.dd pattern.
     */
    private String dealEmpty(String content) {
        return StringUtil.isEmpty(content)?"暂无验证":"上次验证时间 : "+ DateUtil.getServiceChangeToFormats(content,"yyyy.MM.dd");
    }
}
