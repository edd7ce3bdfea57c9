/*
 * Fills a grid of attachment categories owned by ApplyMaterialNewActivity, reading its
 * CanAddAttach flag and handing the tapped category back through its mAttachment field and
 * showSureDialog. Rows are recycled through a ViewHolder kept in the view tag, and each bind
 * resets every field so a reused row shows no stale data.
 */
package com.ui.visual.apply.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.activity.ApplyMaterialNewActivity;
import com.ui.visual.apply.bean.AttachmentResult;

import java.util.List;

/**
 * 必需（及已选定的必选其一）材料：每格一个材料类别，显示名称、已传/总数和拍照按钮
 */
public class ApplyMaterialRequiredAdapter extends BaseAdapter {

    private ApplyMaterialNewActivity context;
    private List<AttachmentResult.Attachment> attachments;

    public ApplyMaterialRequiredAdapter(ApplyMaterialNewActivity context, List<AttachmentResult.Attachment> attachments) {
        this.context = context;
        this.attachments = attachments;
    }

    @Override
    public int getCount() {
        return attachments.size();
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
            convertView = View.inflate(context, R.layout.item_apply_material_new, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AttachmentResult.Attachment attachment = attachments.get(position);
        // Icons cycle every 8 positions, independent of the category; e.g. position 10 uses icon
        // 2.
        holder.iv_image.setImageResource(CharUtil.getApplyMaterialIcon(position % 8));
        // Both name fields are set even when empty, because a recycled row would otherwise keep
        // the previous category's text; the badge shows the first character of the name.
        if (StringUtil.isNotEmpty(attachment.DisplayName)) {
            holder.tv_name.setText(attachment.DisplayName);
            holder.tv_image_name.setText(attachment.DisplayName.substring(0, 1));// 取第一个字
        } else {
            holder.tv_name.setText("");
            holder.tv_image_name.setText("");
        }
        // Shown as FileCount over FileCount plus UploadCount, e.g. FileCount 2 and UploadCount 3
        // give (2/5).
        int total = attachment.UploadCount + attachment.FileCount;
        holder.tv_count.setText("(" + attachment.FileCount + "/" + total + ")");
        holder.iv_take_photo.setVisibility(context.CanAddAttach ? View.VISIBLE : View.GONE);
        // A new listener on each bind captures this row's attachment, since the view may have
        // shown another position before.
        holder.iv_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出确认框
                context.mAttachment = attachment;
                // Runs after mAttachment is set, so the dialog can read which category was tapped.
                context.showSureDialog();
            }
        });
        return convertView;
    }

    public class ViewHolder {
        ImageView iv_take_photo;
        ImageView iv_image;
        TextView tv_image_name;
        TextView tv_name;
        TextView tv_count;

        public ViewHolder(View v) {
            iv_take_photo = (ImageView) v.findViewById(R.id.iv_take_photo);
            iv_image = (ImageView) v.findViewById(R.id.iv_image);
            tv_image_name = (TextView) v.findViewById(R.id.tv_image_name);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_count = (TextView) v.findViewById(R.id.tv_count);
        }
    }
}
