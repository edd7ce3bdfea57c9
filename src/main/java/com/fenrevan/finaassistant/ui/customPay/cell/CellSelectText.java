/*
 * Selectable row view with a title, a content text and an optional icon. setIcoAndText fills the
 * content in black and shows the icon only for a positive resource id.
 */
package com.fenrevan.finaassistant.ui.customPay.cell;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.R;

public class CellSelectText extends LinearLayout {
    public TextView titleView;
    public TextView contentView;
    public ImageView ico;

    public CellSelectText(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.cell_select_text, this);
        titleView = (TextView) layout.findViewById(R.id.cell_select_title_view);
        contentView = (TextView) layout.findViewById(R.id.cell_select_text);
        // Looked up on this view rather than on layout. Both are the same view, because inflate
        // returns the given root when one is passed.
        ico = (ImageView) findViewById(R.id.cell_select_text_ico);
    }

    /**
     * Resources.getDrawable(int, Theme) exists only from API 21, hence the annotation. When resId
     * is 0 or negative, the icon's visibility is left unchanged, so it keeps its earlier state.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setIcoAndText(int resId, String message) {
        Resources resources = getContext().getResources();
        if (resId > 0) {
            ico.setImageDrawable(resources.getDrawable(resId, null));
            ico.setVisibility(VISIBLE);
        }
        contentView.setText(message);
        contentView.setTextColor(Color.BLACK);
    }
}
