/*
 * Single-message view: it inflates a layout into itself and exposes the one TextView so callers
 * set the text directly.
 */
package com.fenrevan.finaassistant.ui.customPay.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.R;

public class CellMessage  extends LinearLayout {
    public TextView message ;
    public CellMessage(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's children to this LinearLayout.
        View layout = inflater.inflate(R.layout.cell_message_alert,this);
        message = (TextView) layout.findViewById(R.id.cell_message);
    }
}
