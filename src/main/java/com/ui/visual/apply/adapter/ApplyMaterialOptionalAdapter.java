/*
 * Renders groups of attachment types of which one must be chosen, using three list entries per
 * group. The first entry shows the group name with an "N选1" tip and a button that opens
 * ApplyMaterialSelectedActivity for a result. The second shows the chosen attachment with its icon
 * and upload count, found by matching the entry's ChosenConfigId against its ClassType list. The
 * third is hidden. Tapping the camera stores the attachment on ApplyMaterialNewActivity before
 * opening its confirmation dialog, and that activity's CanAddAttach decides whether the camera is
 * offered.
 */
package com.ui.visual.apply.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.TextBorderView;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.activity.ApplyMaterialNewActivity;
import com.ui.visual.apply.activity.ApplyMaterialSelectedActivity;
import com.ui.visual.apply.bean.AttachmentResult;
import com.ui.visual.apply.fragment.ApplyMaterialOptionalFragment;

import java.io.Serializable;
import java.util.List;

public class ApplyMaterialOptionalAdapter extends BaseAdapter {

    private ApplyMaterialNewActivity context;
    /**
     * Must hold three entries per group in order, because getView picks the row kind from position
     * % 3.
     */
    private List<AttachmentResult.MustChooseOne> mustChooseOne;

    public ApplyMaterialOptionalAdapter(ApplyMaterialNewActivity context, List<AttachmentResult.MustChooseOne> mustChooseOne) {
        this.context = context;
        this.mustChooseOne = mustChooseOne;
    }

    @Override
    public int getCount() {
        return mustChooseOne.size();
    }

    @Override
    public Object getItem(int position) {
        return mustChooseOne.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 每个分组占三条数据：选择按钮、已选内容、不展示的占位
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_apply_material_new, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled view may have been a hidden third row, so its visibility is restored before
        // the row kind is chosen.
        convertView.setVisibility(View.VISIBLE);
        final AttachmentResult.MustChooseOne chooseOne = mustChooseOne.get(position);
        if (position % 3 == 1) { // 这里展示的是分组的content数据
            holder.rl_select.setVisibility(View.GONE);
            holder.rl_content.setVisibility(View.VISIBLE);
            int types = -1;
            // Index of the chosen type, or -1 when nothing is chosen or no ConfigId matches; for
            // example, a match at ClassType[2] gives 2.
            for (int j = 0; j < chooseOne.ClassType.size(); j++) {
                if (StringUtil.isSame(chooseOne.ChosenConfigId, chooseOne.ClassType.get(j).ConfigId)) {
                    types = j;
                    break;
                }
            }
            // Child 1 keeps its visibility; every other child is shown or hidden depending on
            // whether a choice exists.
            for (int i = 0; i < holder.rl_content.getChildCount(); i++) {
                if (i != 1) {
                    holder.rl_content.getChildAt(i).setVisibility(types == -1 ? View.GONE : View.VISIBLE);
                }
            }
            // Returns early with the content area still visible but transparent, and with no
            // camera.
            if (types == -1) {
                // 还没有选择
                holder.rl_content.setBackgroundResource(R.drawable.shape_bg_border_transparent);
                holder.iv_take_photo.setVisibility(View.GONE);
                return convertView;
            }

            final AttachmentResult.Attachment attachment = chooseOne.ClassType.get(types);
            // The modulo keeps the icon argument within 0 to 7; a chosen index of 9 would map to
            // 1.
            holder.iv_image.setImageResource(CharUtil.getApplyMaterialIcon(types % 8));
            if (StringUtil.isNotEmpty(attachment.DisplayName)) {
                holder.tv_name.setText(attachment.DisplayName);
                holder.tv_image_name.setText(attachment.DisplayName.substring(0, 1));// 取第一个字
            }

            holder.rl_content.setBackgroundResource(R.drawable.shape_bg_border_white);
            // Example: FileCount 2 and UploadCount 1 show "(2/3)".
            int total = attachment.UploadCount + attachment.FileCount;
            holder.tv_count.setText("(" + attachment.FileCount + "/" + total + ")");
            // Content rows in this adapter never offer delete.
            holder.iv_delete.setVisibility(View.GONE);
            holder.iv_take_photo.setVisibility(View.VISIBLE);
            holder.iv_take_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 弹出确认框
                    context.mAttachment = attachment;
                    context.showSureDialog();
                }
            });

            // Checked last so that it overrides the VISIBLE set above when the activity does not
            // allow adding.
            if (!context.CanAddAttach) {
                holder.iv_take_photo.setVisibility(View.GONE);
            }

        } else if (position % 3 == 2) { // 每组的第三条不展示
            // The row is hidden rather than removed, so positions still line up in threes.
            convertView.setVisibility(View.GONE);
        } else { // 这里展示的是选择按钮
            holder.rl_select.setVisibility(View.VISIBLE);
            holder.rl_content.setVisibility(View.GONE);
            holder.iv_take_photo.setVisibility(View.GONE);
            holder.tv_group.setText(chooseOne.GroupName);// 设置标题
            // Example: a group with three types shows "3选1".
            holder.tv_tip.setText(chooseOne.ClassType.size() + "选1");
            holder.tb_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到材料选择页面
                    Intent intent = new Intent(context, ApplyMaterialSelectedActivity.class);
                    // The cast needs the ClassType list object to be Serializable at run time;
                    // otherwise it throws ClassCastException.
                    intent.putExtra("attachments", (Serializable) chooseOne.ClassType);
                    intent.putExtra("type", 2);
                    intent.putExtra("title", chooseOne.GroupName);
                    // The result comes back to the activity under CODE_OPTIONAL, not to this
                    // adapter.
                    intent.putExtra("ClassTypeGroupId", chooseOne.ChosenConfigId);// 选择好的ConfigId
                    intent.putExtra("CreditApplicationId", context.CreditApplicationId);
                    context.startActivityForResult(intent, ApplyMaterialOptionalFragment.CODE_OPTIONAL);
                }
            });
        }
        return convertView;
    }

    /**
     * Holds the child views of item_apply_material_new; the supplement adapter inflates the same
     * layout.
     */
    public class ViewHolder {
        ImageView iv_delete;
        RelativeLayout rl_content;
        RelativeLayout rl_select;
        ImageView iv_take_photo;
        ImageView iv_image;
        TextView tv_image_name;
        TextView tv_name;
        TextView tv_count;
        TextBorderView tb_select;
        TextView tv_tip;
        TextView tv_group;


        public ViewHolder(View v) {
            iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
            rl_content = (RelativeLayout) v.findViewById(R.id.rl_content);
            rl_select = (RelativeLayout) v.findViewById(R.id.rl_select);
            iv_take_photo = (ImageView) v.findViewById(R.id.iv_take_photo);
            iv_image = (ImageView) v.findViewById(R.id.iv_image);
            tv_image_name = (TextView) v.findViewById(R.id.tv_image_name);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_count = (TextView) v.findViewById(R.id.tv_count);
            tb_select = (TextBorderView) v.findViewById(R.id.tb_select);
            tv_tip = (TextView) v.findViewById(R.id.tv_tip);
            tv_group = (TextView) v.findViewById(R.id.tv_group);
        }
    }
}
