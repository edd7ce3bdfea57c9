/*
 * Lists supplementary attachment types for ApplyMaterialNewActivity. When the activity allows
 * adding, position 0 is drawn as the add tile and its attachment data is not shown. Every other
 * row shows a colored icon, the name and its first character, an uploaded/total count, and camera
 * and delete icons. Deleting a type with no files removes it from the list at once; a type with
 * files first asks for confirmation and then goes to the activity's deleteMaterial. When adding is
 * not allowed, position 0 is an ordinary row and both icons are hidden on every row.
 */
package com.ui.visual.apply.adapter;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.activity.ApplyMaterialNewActivity;
import com.ui.visual.apply.bean.AttachmentResult;

import java.util.List;

public class ApplyMaterialSupplementAdapter extends BaseAdapter {

    private ApplyMaterialNewActivity context;
    /**
     * This is the caller's list itself, not a copy, so a direct delete removes the entry from the
     * list the activity passed in.
     */
    private List<AttachmentResult.Attachment> attachments;

    public ApplyMaterialSupplementAdapter(ApplyMaterialNewActivity context, List<AttachmentResult.Attachment> attachments) {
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
        // The add tile is hidden again in the else branch, so recycled rows switch cleanly between
        // the two forms.
        if (position == 0 && context.CanAddAttach) {
            holder.iv_take_photo.setVisibility(View.GONE);
            holder.iv_delete.setVisibility(View.GONE);
            holder.rl_add.setVisibility(View.VISIBLE);
        } else {
            holder.rl_add.setVisibility(View.GONE);
            holder.iv_delete.setVisibility(View.VISIBLE);
            holder.iv_take_photo.setVisibility(View.VISIBLE);
            // The color comes from the attachment's own ColorIndex, so it does not change when the
            // row moves in the list; for example, ColorIndex 10 uses icon argument 2.
            holder.iv_image.setImageResource(CharUtil.getApplyMaterialIcon(attachment.ColorIndex % 8));
            if (StringUtil.isNotEmpty(attachment.DisplayName)) {
                holder.tv_name.setText(attachment.DisplayName);
                holder.tv_image_name.setText(attachment.DisplayName.substring(0, 1));// 取第一个字
            } else {
                holder.tv_name.setText("");
                holder.tv_image_name.setText("");
            }
            // Final so the delete handler can read it; for example, FileCount 1 and UploadCount 2
            // show "(1/3)", and a delete then asks first.
            final int total = attachment.UploadCount + attachment.FileCount;
            holder.tv_count.setText("(" + attachment.FileCount + "/" + total + ")");
            holder.iv_take_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 弹出确认框
                    context.mAttachment = attachment;
                    context.showSureDialog();
                }
            });
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 有材料时先提示确认再删除
                    if (total > 0) {
                        showSelectDialog(attachment);
                    } else {
                        // 材料总数为0，直接删除，无影响
                        attachments.remove(attachment);
                        // Redraws the rows after the entry is removed from the list shared with
                        // the activity.
                        notifyDataSetChanged();
                    }
                }
            });
            // Overrides the VISIBLE set above when the activity does not allow adding.
            if (!context.CanAddAttach) {
                holder.iv_take_photo.setVisibility(View.GONE);
                holder.iv_delete.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * 显示删除确认的提示框
     */
    public void showSelectDialog(final AttachmentResult.Attachment attachment) {
        String nextPage = "类别删除后已上传/未上传材料将会丢失，是否继续?";
        // The cancel button only dismisses; the delete button records the attachment on the
        // activity and passes it to deleteMaterial with true.
        PromptManager.showSureDialog(context, nextPage, "取消", "删除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();// 取消
            }

        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                context.mAttachment = attachment;
                context.deleteMaterial(attachment, true);
            }
        });
    }

    /**
     * Holds the views of item_apply_material_new; rl_add is the add tile shown at position 0.
     */
    public class ViewHolder {
        ImageView iv_delete;
        ImageView iv_take_photo;
        ImageView iv_image;
        TextView tv_image_name;
        TextView tv_name;
        TextView tv_count;
        RelativeLayout rl_add;
        ImageView iv_add;
        RelativeLayout rl_content;

        public ViewHolder(View v) {
            iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
            iv_take_photo = (ImageView) v.findViewById(R.id.iv_take_photo);
            iv_image = (ImageView) v.findViewById(R.id.iv_image);
            tv_image_name = (TextView) v.findViewById(R.id.tv_image_name);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_count = (TextView) v.findViewById(R.id.tv_count);
            rl_add = (RelativeLayout) v.findViewById(R.id.rl_add);
            iv_add = (ImageView) v.findViewById(R.id.iv_add);
            rl_content = (RelativeLayout) v.findViewById(R.id.rl_content);
        }
    }
}
