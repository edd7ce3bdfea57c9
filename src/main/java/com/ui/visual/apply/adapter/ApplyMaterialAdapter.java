/*
 * Binds a list of Material records to rows in MaterialTakenActvity. Each row has an optional
 * section header whose badge and label depend on titleType, the material name, a file count, and
 * an icon that is a camera for materials that can still take photos. Tapping the camera calls back
 * into the activity with the row position and stores the tapped Material in the activity's m
 * field. setList replaces the whole list by reference and does not notify the view itself.
 */
package com.ui.visual.apply.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.entity.Material;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.widget.RYMaterialType;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.activity.MaterialTakenActvity;

import java.util.ArrayList;
import java.util.List;

public class ApplyMaterialAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount returns 0 before setList is called.
     */
    private List<Material> material = new ArrayList<>();
    private LayoutInflater inflater;
    private MaterialTakenActvity activity;

    public ApplyMaterialAdapter(MaterialTakenActvity activity) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    public void setList(List<Material> react_data) {
        this.material = react_data;
    }

    @Override
    public int getCount() {
        return material.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Material, so callers that need the record must
        // index the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only LinearLayout views are reused with their tagged holder; any other view gets a fresh
        // row and a new holder.
        if (convertView == null || !(convertView instanceof LinearLayout)) {
            convertView = inflater.inflate(R.layout.item_apply_material, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Material m = material.get(position);
        if (m.isShowTitle) {
            holder.title.setVisibility(View.VISIBLE);
            // "必" marks required items in blue and "可" optional ones in green; any other titleType
            // is drawn with drawNum and "1" in orange, labelled as a group where one item is
            // enough.
            if ("必".equals(m.titleType)) {
                holder.must.drawText(m.titleType, "#2294F4");
                holder.type.setText("必填项");
                holder.type.setTextColor(Color.parseColor("#2294F4"));
            } else if ("可".equals(m.titleType)) {
                holder.must.drawText(m.titleType, "#3FC847");
                holder.type.setText("可选择完善");
                holder.type.setTextColor(Color.parseColor("#3FC847"));
            } else {
                holder.must.drawNum("1", m.titleType, "#F7AB00");
                holder.type.setText("任意选填一项完善");
                holder.type.setTextColor(Color.parseColor("#F7AB00"));
            }
        } else {
            holder.title.setVisibility(View.GONE);
        }
        holder.name.setText(m.DisplayName);

        // Examples: 0 uploaded and 0 pending shows 暂无材料 in the tip color; 3 and 0 shows "3"; 2 and
        // 1 shows "2 / 3", which is uploaded over total.
        if (m.FileCount + m.noUploadFileCount == 0) {
            holder.count.setText("暂无材料");
            holder.count.setTextColor(activity.getResources().getColor(
                    R.color.qb_input_tip));
        } else {
            if (m.noUploadFileCount == 0) {
                holder.count.setText("" + m.FileCount);
            } else {
                holder.count.setText(m.FileCount + " / "
                        + (m.noUploadFileCount + m.FileCount));
            }
            holder.count.setTextColor(activity.getResources().getColor(
                    R.color.black));
        }
        // Camera rows get 14dp padding on all sides and a click handler; other rows show an arrow
        // with 10dp padding on the sides.
        if (m.CanAdd) {
            holder.photo.setImageResource(R.drawable.sign_camera);
            holder.photo.setPadding(DensityUtil.dip2px(activity, 14), DensityUtil.dip2px(activity, 14), DensityUtil.dip2px(activity, 14), DensityUtil.dip2px(activity, 14));
            holder.photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.getAttachmentSampleImage(true, position);
                    activity.m = m;
                }
            });
        } else {
            holder.photo.setImageResource(R.drawable.ic_apply_item_arrow_press);
            holder.photo.setPadding(DensityUtil.dip2px(activity, 10), 0, DensityUtil.dip2px(activity, 10), 0);
            // Clears any handler a recycled camera row may still carry, so arrow rows do nothing
            // when tapped.
            holder.photo.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * Looks up the row's child views once per inflated row, so getView does not repeat the
     * lookups.
     */
    private class ViewHolder {
        private View title;
        private View footer;
        private RYMaterialType must;
        private TextView type;
        private ImageView photo;
        private TextView count;
        private TextView name;

        ViewHolder(View view) {
            title = view.findViewById(R.id.apply_materiall_rl_title);
            footer = view.findViewById(R.id.apply_materiall_rl_footer);
            must = (RYMaterialType) view.findViewById(R.id.apply_materiall_tv_must);
            type = (TextView) view.findViewById(R.id.apply_materiall_tv_type);
            photo = (ImageView) view.findViewById(R.id.apply_materiall_iv_photo);
            count = (TextView) view.findViewById(R.id.apply_materiall_tv_count);
            name = (TextView) view.findViewById(R.id.apply_materiall_tv_name);
        }
    }
}
