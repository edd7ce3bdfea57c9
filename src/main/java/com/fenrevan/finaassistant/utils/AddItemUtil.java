/*
 * Builds read-only key/value rows inside a LinearLayout: each method inflates one row layout per
 * key, fills its key and value TextViews with the given text, size and color, and appends the row.
 * The two methods differ only in which row layout they inflate.
 */
package com.fenrevan.finaassistant.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.R;

public class AddItemUtil {
    public static void addNotEditItem(Context context, String KeyTextColor, float KeyTextSize, String ValueTextColor, float ValueTextSize, String[] key, String[] value, LinearLayout layout) {
        // Indexes value by the same i, so value must have at least key.length entries; an empty
        // key array adds nothing.
        for (int i = 0; i < key.length; i++) {
            View view = View.inflate(context, R.layout.item_not_edit, null);
            TextView mKey = (TextView) view.findViewById(R.id.tv_key);
            TextView mValue = (TextView) view.findViewById(R.id.tv_value);
            mKey.setText(key[i]);
            mKey.setTextSize(KeyTextSize);
            // Colors are parsed again for every row; a string Color.parseColor cannot read throws
            // IllegalArgumentException after any earlier rows were already added.
            mKey.setTextColor(Color.parseColor(KeyTextColor));
            mValue.setText(value[i]);
            mValue.setTextColor(Color.parseColor(ValueTextColor));
            mValue.setTextSize(ValueTextSize);
            // Rows are appended after any existing children, in key order.
            layout.addView(view);
        }
    }

    public static void addNotEditDetailItem(Context context, String KeyTextColor, float KeyTextSize, String ValueTextColor, float ValueTextSize, String[] key, String[] value, LinearLayout layout) {
        for (int i = 0; i < key.length; i++) {
            View view = View.inflate(context, R.layout.item_not_edit_detail, null);
            TextView mKey = (TextView) view.findViewById(R.id.tv_key);
            TextView mValue = (TextView) view.findViewById(R.id.tv_value);
            mKey.setText(key[i]);
            mKey.setTextSize(KeyTextSize);
            mKey.setTextColor(Color.parseColor(KeyTextColor));
            mValue.setText(value[i]);
            mValue.setTextColor(Color.parseColor(ValueTextColor));
            mValue.setTextSize(ValueTextSize);
            layout.addView(view);
        }
    }
}
