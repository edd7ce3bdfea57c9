/*
 * Compound row view with a title, an input field and a result line. The two setters switch the
 * result line between an error state in red and a success state in the app's main tone color.
 */
package com.fenrevan.finaassistant.ui.customPay.cell;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.R;

public class CellCheckMobileHas extends LinearLayout {

    public EditText editContext ;
    public TextView titleView;
    public TextView result_message;
    public CellCheckMobileHas(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout =inflater.inflate(R.layout.cell_check_mobile_has,this);
        titleView = (TextView)layout.findViewById(R.id.cell_check_mobile_title);
        editContext = (EditText)layout.findViewById(R.id.cell_check_mobile_edit);
        result_message = (TextView)layout.findViewById(R.id.cell_check_mobile_msg);
    }
    /**
     * Sets a fixed error text and the red color. Call it only after construction, because it uses
     * result_message.
     */
    public void setErrMsg(){
        result_message.setText("该借款人不存在");
        Context context = getContext();
        Resources resources = context.getResources();
        result_message.setTextColor(resources.getColor(R.color.main_btn_red));

    }
    /**
     * Puts a fixed label in front of message. String concatenation turns a null message into the
     * text "null".
     */
    public void setSuccess(String message){
        result_message.setText("借款人:"+message);
        Context context = getContext();
        Resources resources = context.getResources();
        result_message.setTextColor(resources.getColor(R.color.main_tone));

    }

}
