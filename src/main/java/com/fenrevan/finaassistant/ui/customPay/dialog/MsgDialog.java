/*
 * Shows a title-less dialog with two buttons, using texts and a click listener supplied before it
 * first appears. setMessages and setListener only store values. onCreate inflates the layout,
 * finds the views and copies the stored text and listener onto them, so both setters must be
 * called before onCreate runs. Both buttons get the same listener, which has to tell them apart by
 * the clicked view.
 */
package com.fenrevan.finaassistant.ui.customPay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dcloud.android.widget.TextViewButton;
import com.fenrevan.jinduoduo100.R;

public class MsgDialog extends Dialog {

    public TextView title;
    public TextView message;
    public ImageView icon;
    public TextViewButton cancleBtn;
    public TextViewButton shureBtn;
    public View.OnClickListener listener;
    private String txtMessage;
    private String txtCancle;
    private String txtShure;

    public MsgDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title window feature has to be requested before any content view is set, which is
        // why this comes ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dcloud_dialog);
        title = (TextView) findViewById(R.id.dcloud_dialog_title);
        message = (TextView) findViewById(R.id.dcloud_dialog_msg);
        icon = (ImageView) findViewById(R.id.dcloud_dialog_icon);
        cancleBtn = (TextViewButton) findViewById(R.id.dcloud_dialog_btn1);
        shureBtn = (TextViewButton) findViewById(R.id.dcloud_dialog_btn2);
        message.setText(txtMessage);
        cancleBtn.setText(txtCancle);
        shureBtn.setText(txtShure);
        cancleBtn.setOnClickListener(listener);
        shureBtn.setOnClickListener(listener);
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setMessages(String message, String cancle, String shure) {
        this.txtMessage = message;
        this.txtCancle = cancle;
        this.txtShure = shure;
    }
}
