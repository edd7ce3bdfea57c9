/*
 * Shows a list of attachment categories from the hosting Activity, one name and checkbox icon per
 * row; the icon reflects each item's IsSelected flag at bind time, so a changed flag shows only
 * after the list is redrawn.
 */
package com.ui.visual.apply.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AttachmentResult;

import java.util.List;

/**
 * 材料类别选择列表（type 2 必选其一的分组，type 3 补充材料）：每行一个类别，IsSelected 的行打勾
 */
public class ApplyMaterialSelectedAdapter extends BaseAdapter {

    private Activity context;
    private List<AttachmentResult.Attachment> attachments;

    public ApplyMaterialSelectedAdapter(Activity context, List<AttachmentResult.Attachment> attachments, int type) {
        this.context = context;
        this.attachments = attachments;
    }

    @Override
    public int getCount() {
        // 没有传入列表时页面显示空布局
        return attachments == null ? 0 : attachments.size();
    }

    @Override
    public Object getItem(int position) {
        return attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_lv_material_selected, null);
            holder = new ViewHolder(convertView);
            // The holder is kept in the tag so recycled rows reuse the two looked-up views.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AttachmentResult.Attachment attachment = attachments.get(position);
        // Both views are set on every bind, so a recycled row never keeps another category's
        // checkmark.
        holder.tv_name.setText(attachment.DisplayName);
        holder.iv_select.setImageResource(attachment.IsSelected ? R.drawable.ic_checkbox_blue_select : R.drawable.ic_checkbox_blue_normal);
        return convertView;
    }

    public class ViewHolder {
        ImageView iv_select;
        TextView tv_name;

        public ViewHolder(View v) {
            iv_select = (ImageView) v.findViewById(R.id.iv_material_select);
            tv_name = (TextView) v.findViewById(R.id.tv_material_name);
        }
    }
}
