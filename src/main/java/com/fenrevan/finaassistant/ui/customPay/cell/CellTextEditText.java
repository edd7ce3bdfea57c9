/*
 * Input row with a title, an EditText and a trailing unit label, all exposed as public fields.
 * Callers set the title and unit text and read the entered value from textContext.
 */
package com.fenrevan.finaassistant.ui.customPay.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.R;

public class CellTextEditText extends LinearLayout {
    public TextView titleView;
    public EditText textContext;
    public TextView unitView;
    public CellTextEditText(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.cell_text_edit_text,this);
        titleView = (TextView)view.findViewById(R.id.cell_text_edit_title);
        textContext = (EditText)view.findViewById(R.id.cell_text_edit_textedit);
        unitView = (TextView)view.findViewById(R.id.cell_text_text_coin);
    }
}
