/*
 * Read-only row that pairs a title with a content text. Both views are looked up on this view
 * after the layout has been inflated into it.
 */
package com.fenrevan.finaassistant.ui.customPay.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.R;

public class CellTextText extends LinearLayout {
    public TextView titleView;
    public TextView textContext;
    public CellTextText(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.cell_text_text,this);
        titleView = (TextView)findViewById(R.id.cell_text_title_text);
        textContext = (TextView)findViewById(R.id.cell_text_text_content);
    }
}
