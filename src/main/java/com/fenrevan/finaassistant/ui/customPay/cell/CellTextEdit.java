/*
 * Labelled input row: it inflates a layout holding a title and an EditText into itself and exposes
 * both as public fields for callers to set and read.
 */
package com.fenrevan.finaassistant.ui.customPay.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.R;

public class CellTextEdit extends LinearLayout {
    public TextView titleView;
    public EditText editContext;

    public CellTextEdit(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.cell_edit_text, this);
        titleView = (TextView) layout.findViewById(R.id.cell_edit_title);
        editContext = (EditText) layout.findViewById(R.id.cell_text_edit);
    }
}
