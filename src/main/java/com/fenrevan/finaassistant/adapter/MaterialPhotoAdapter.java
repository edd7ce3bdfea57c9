/*
 * Binds a list of Material items to rows showing a colour tag, an icon, a display name and a file
 * count, with a spacer group toggled for each item. Each item supplies ready-made visibility
 * values and resource ids, which getView copies straight onto the views. The count text switches
 * between a placeholder, a plain count and an uploaded-over-total pair.
 */
package com.fenrevan.finaassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.entity.Material;
import com.fenrevan.jinduoduo100.R;

import java.util.List;

public class MaterialPhotoAdapter extends BaseAdapter {

    private List<Material> lists;
    private LayoutInflater inflater;
    private int myposition;
    private Context context;

    public MaterialPhotoAdapter(Context context, List<Material> lists) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.lists = lists;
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

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_material_photo, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Material items = lists.get(position);
        // showColorTag and showSpace go straight to setVisibility, so they must hold View.VISIBLE,
        // View.INVISIBLE or View.GONE.
        viewHolder.color_tag.setVisibility(items.showColorTag);
        viewHolder.spilitGroup.setVisibility(items.showSpace);
        viewHolder.icon_tag.setImageResource(items.icon_tag);
        viewHolder.displayName.setText(items.DisplayName);
        viewHolder.color_tag.setBackgroundResource(items.colorTag);

        // With no uploaded and no pending files, the row shows "暂无材料" in saffron. For example,
        // FileCount 3 with noUploadFileCount 0 shows "3", while FileCount 3 with noUploadFileCount
        // 2 shows "3 / 5", the uploaded count over the total.
        if (items.FileCount + items.noUploadFileCount == 0) {
            viewHolder.materialNum.setText("暂无材料");
            viewHolder.materialNum.setTextColor(context.getResources().getColor(R.color.saffron));
        } else {
            if(items.noUploadFileCount == 0){
                viewHolder.materialNum.setText(items.FileCount + "");
            }else{
                viewHolder.materialNum.setText(items.FileCount + " / " + (items.FileCount + items.noUploadFileCount));
            }

            // The colour is set back to black here because a recycled row may still carry the
            // saffron from a placeholder row.
            viewHolder.materialNum.setTextColor(context.getResources().getColor(R.color.black));
        }

        return convertView;
    }

    private class ViewHolder {
        View color_tag;
        ImageView icon_tag;
        TextView displayName;
        TextView materialNum;
        TextView categoryName;

        View spilitLine;
        View layout_title;
        View spilitGroup;

        /**
         * Views are found once per inflated row and kept for reuse through the view tag.
         */
        ViewHolder(View view) {
            color_tag = view.findViewById(R.id.view_material_color_tag);
            icon_tag = (ImageView) view.findViewById(R.id.iv_material_icon_tag);
            displayName = (TextView) view.findViewById(R.id.tv_material_display_name);
            materialNum = (TextView) view.findViewById(R.id.tv_material_num);
            spilitLine = view.findViewById(R.id.view_material_spilit_line);
            spilitGroup = view.findViewById(R.id.view_material_last_spilit);
        }
    }

}
