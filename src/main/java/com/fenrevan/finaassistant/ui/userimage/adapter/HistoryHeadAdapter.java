/*
 * Feeds a grid of the user's past avatar images. Each cell loads its picture from
 * ConstantValues.HOST plus the item's AvatarUrl and, while the hosting HistoryHeadActivity is in
 * edit mode, shows a checkbox that follows the item's isSelect flag. Selection state lives on the
 * Avatar objects themselves, so it can be read back from the same list handed in through setList.
 * Clicks either toggle that flag and redraw the whole grid or, outside edit mode, open a preview
 * of the tapped avatar.
 */
package com.fenrevan.finaassistant.ui.userimage.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.ui.userimage.HistoryHeadActivity;
import com.fenrevan.finaassistant.ui.userimage.PreviewImageActivity;
import com.fenrevan.finaassistant.ui.userimage.bean.GetAvatar;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryHeadAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    /**
     * Public so callers can read the Avatars and their isSelect flags directly; setList stores the
     * caller's own list object here, not a copy.
     */
    public List<GetAvatar.Avatar> lists = new ArrayList<>();
    private Context context;
    /**
     * Only swaps the reference and does not redraw, so the caller must call notifyDataSetChanged
     * afterwards for the grid to show the new items.
     */
    public void setList(List<GetAvatar.Avatar> lists){
        this.lists = lists;
    }

    /**
     * The context must be a HistoryHeadActivity, because getView casts it to read isEdit; any
     * other context fails with ClassCastException on the first bind.
     */
    public HistoryHeadAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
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
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only new cells are inflated and get a ViewHolder; recycled cells already carry one in
        // their tag, which the next step reads for both cases.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_gv_hisotry_head,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder = (ViewHolder)convertView.getTag();
        final GetAvatar.Avatar info = lists.get(position);
        // Final copy of the holder so the anonymous click listeners below can capture it.
        final ViewHolder holder1;
        holder1 = holder;
        // AvatarUrl is simply concatenated to HOST, so any path separator between them must come
        // from one of the two strings.
        ImageLoader.getInstance().displayImage(ConstantValues.HOST+info.AvatarUrl, holder.image);
        // isEdit is read from the activity on every bind, so a change there shows only once the
        // grid is redrawn.
        if(((HistoryHeadActivity)context).isEdit){
            holder.choice.setVisibility(View.VISIBLE);
            if(info.isSelect){
                holder.choice.setImageResource(R.drawable.ic_checkbox_blue_select);
            }else{
                holder.choice.setImageResource(R.drawable.ic_checkbox_blue_normal);
            }

        }else{
            holder.choice.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, replacing the one left by the cell's previous
        // position, so it always acts on the Avatar now shown.
        holder.choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(info.isSelect){
                    info.isSelect = false;
                    holder1.choice.setImageResource(R.drawable.ic_checkbox_blue_select);
                }else{
                    info.isSelect = true;
                    holder1.choice.setImageResource(R.drawable.ic_checkbox_blue_normal);
                }
                // Redrawing reruns getView, which sets the checkbox image from the new isSelect
                // value, so that value decides what the user finally sees.
                notifyDataSetChanged();
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside edit mode a tap on the image opens the preview instead of changing the
                // selection.
                if(((HistoryHeadActivity)context).isEdit){
                    if(info.isSelect){
                        info.isSelect = false;
                        holder1.choice.setImageResource(R.drawable.ic_checkbox_blue_select);
                    }else{
                        info.isSelect = true;
                        holder1.choice.setImageResource(R.drawable.ic_checkbox_blue_normal);
                    }
                    notifyDataSetChanged();
                }else{
                    Intent intent = new Intent(context, PreviewImageActivity.class);
                    // Passed as a Serializable extra; Avatar is a non-static inner class, so its
                    // enclosing GetAvatar instance is serialized along with it.
                    intent.putExtra("Avatar",info);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds a cell's two image views so findViewById runs once per inflated cell, not once per
     * bind.
     */
    private static class ViewHolder{
        private ImageView image;
        private ImageView choice;

        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.history_head_iv_image);
            choice = (ImageView) view.findViewById(R.id.history_head_iv_choice);
        }
    }
}
