/*
 * Builds the rows of a side menu from the loginMenuItemText string array, pairing each label with
 * a drawable from loginIcon by position. Dividers appear only under chosen rows, and row views are
 * cached in a ViewHolder on the row tag.
 */
package com.fenrevan.finaassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> mentText;

    public MenuAdapter(Context context) {

        inflater = LayoutInflater.from(context);
        mentText = new ArrayList<String>();
        // The labels are copied into the list once, so the row count is the length of this array.
        // loginIcon must have at least that many entries, or getView throws
        // ArrayIndexOutOfBoundsException.
        String[] menuItemText = context.getResources().getStringArray(R.array.loginMenuItemText);
        for (String text : menuItemText) {
            mentText.add(text);
        }
    }

    @Override
    public int getCount() {
        return mentText.size();
    }

    @Override
    public Object getItem(int position) {
        return mentText.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_menu, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_menu_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_menu_item_name);
            holder.line = convertView.findViewById(R.id.tv_menu_item_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The icon is applied as the view's background, not its image source, using the same
        // position as the label.
        holder.icon.setBackgroundResource(loginIcon[position]);
        holder.name.setText(mentText.get(position));
        // Only rows 2 and 4 show the divider; every other row sets it to GONE, which also clears a
        // divider left on a recycled row.
        if (position == 2 || position == 4) {
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.line.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Seven drawables, matched to the menu labels by index.
     */
    private final int[] loginIcon = new int[] {
            R.drawable.drawer_selector_main,
            R.drawable.drawer_selector_creditapply,
            R.drawable.drawer_selector_calculator,
            R.drawable.generic_icon_messege_click,
            R.drawable.drawer_selector_photogrash,
            R.drawable.drawer_selector_upload,
            R.drawable.drawer_selector_about,
        };

    private class ViewHolder {
        ImageView icon;
        TextView name;
        View line;
    }

}
