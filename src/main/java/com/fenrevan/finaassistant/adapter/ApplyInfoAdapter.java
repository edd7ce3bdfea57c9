/*
 * Feeds a fixed four-item grid of application-info sections, each row showing an icon and a title
 * taken from two parallel arrays by position. getView inflates the row layout once, caches its
 * child views in a ViewHolder stored as the view tag, and rebinds them on reuse.
 */
package com.fenrevan.finaassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.R;

public class ApplyInfoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    /**
     * Row labels; their length sets getCount, so icons must hold at least as many entries, in the
     * same order.
     */
    private String[] titles = new String[]{"信贷申请信息", "个人信息", "关联企业信息", "相关材料"};

    private int[] icons = new int[]{R.drawable.ic_al_cal, R.drawable.ic_al_pi, R.drawable.ic_al_ei,
            R.drawable.ic_al_rm};

    public ApplyInfoAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as an Integer, since rows carry no data object beyond the
        // two arrays.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view is reused only if it is a RelativeLayout; null or any other view type
        // triggers a fresh inflation with a new holder.
        if (convertView == null || !(convertView instanceof RelativeLayout)) {
            convertView = inflater.inflate(R.layout.item_gv_applyinfo, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_applyinfo_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_applyinfo_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.icon.setImageResource(icons[position]);
        holder.name.setText(titles[position]);
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
    }

}
