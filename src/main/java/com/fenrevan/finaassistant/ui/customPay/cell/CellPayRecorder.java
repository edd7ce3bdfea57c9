/*
 * Row view that displays one payment record from PayRecorderObjectBean. setModel first makes every
 * section visible, then fills the text fields and hides sections according to PayType. Last, it
 * compares the record's payer with the stored user id to show or hide a marker icon. Because
 * showAll runs first, a reused row never keeps sections that an earlier record hid. The labels for
 * pay way, project and protocol type come from PayInfoType.
 */
package com.fenrevan.finaassistant.ui.customPay.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.ui.customPay.PayInfoType;
import com.fenrevan.finaassistant.ui.customPay.bean.PayRecorderObjectBean;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.jinduoduo100.R;

public class CellPayRecorder extends LinearLayout {

    public TextView pay_name ;
    public TextView pay_no ;
    public TextView pay_proto_no ;
    public TextView pay_date ;
    public TextView pay_project ;
    public TextView pay_type ;
    public TextView pay_price ;
    public TextView pay_protocol_type;
    public ImageView pay_df;
    /**
     * Kept because PayInfoType.instance needs the activity.
     */
    BaseActivity activity;
    /**
     * Section containers toggled by setModel; only l2, l3 and l7 are ever hidden here.
     */
    LinearLayout l1, l2, l3, l4, l5, l6, l7;

    public CellPayRecorder(BaseActivity context) {
        super(context);
        activity = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.cell_pay_recorder,this);
        pay_price =(TextView)layout.findViewById(R.id.pay_recorder_price);
        pay_name = (TextView)layout.findViewById(R.id.pay_recorder_name);
        pay_no = (TextView)layout.findViewById(R.id.pay_recorder_no);
        pay_proto_no= (TextView)layout.findViewById(R.id.pay_recorder_proto_no);
        pay_date = (TextView)layout.findViewById(R.id.pay_recorder_date);
        pay_project = (TextView)layout.findViewById(R.id.pay_recorder_project);
        pay_type = (TextView)layout.findViewById(R.id.pay_recorder_model);
        l1 = (LinearLayout) layout.findViewById(R.id.pay_recorder_it1);
        l2 = (LinearLayout) layout.findViewById(R.id.pay_recorder_it2);
        l3 = (LinearLayout) layout.findViewById(R.id.pay_recorder_it3);
        l4 = (LinearLayout) layout.findViewById(R.id.pay_recorder_it4);
        l5 = (LinearLayout) layout.findViewById(R.id.pay_recorder_it5);
        l6 = (LinearLayout) layout.findViewById(R.id.pay_recorder_it6);
        l7 = (LinearLayout) layout.findViewById(R.id.pay_recorder_it7);
        pay_df = (ImageView) layout.findViewById(R.id.record_icon_daifu);
        pay_protocol_type = (TextView)layout.findViewById(R.id.pay_recorder_protocol_type);
    }

    /**
     * Any view not set for a given PayType keeps the text from an earlier bind. For example,
     * PayType 1 leaves pay_proto_no unchanged but hides its section l3. For a PayType other than
     * 1, 2 or 3, pay_project and pay_protocol_type are not touched at all.
     */
    public void setModel(PayRecorderObjectBean.RecorderObjectInfo info){
        showAll();
        PayInfoType itpye= PayInfoType.instance(activity);
        // String concatenation turns the double into text: 12.5 becomes "12.5" and 100 becomes
        // "100.0".
        pay_price.setText(""+info.Payment);
        pay_name.setText(info.CustomerName);
        pay_no.setText(""+info.CustomerId);
        pay_date.setText(info.PayTime);
        pay_type.setText(itpye.typepay(info.PayWay));
        // Hidden for every record, whatever its PayType.
        l2.setVisibility(GONE);
        // PayType 1 hides l3. PayType 2 keeps the remaining sections visible and also fills in the
        // protocol number. PayType 3 hides l3 and l7 and shows a fixed project label.
        if (info.PayType==1) {
            l3.setVisibility(GONE);
            pay_project.setText(   itpye.getObjectName(info.PayType, info.ProtocolType, info.PayItem) );
            pay_protocol_type.setText(itpye.getProtoName(info.ProtocolType));
        }else
            if (info.PayType==2) {
                pay_proto_no.setText(info.ProtocolNo);
                pay_project.setText( itpye.getObjectName(info.PayType, info.ProtocolType, info.PayItem) );
                pay_protocol_type.setText(itpye.getProtoName(info.ProtocolType));
            }else
                if (info.PayType==3) {
                    l3.setVisibility(GONE);
                    l7.setVisibility(GONE);
                    pay_project.setText(  "详版征信拉取手续费" );
                }
        // Defaults to an empty string, so with no stored id the marker shows unless PayUserId is
        // exactly an empty string.
        String truename = Preferences.getString(getContext(), "UserInfo", "USERID", "");
        // mark records paid by someone other than the logged-in user
        if (!truename.equals(info.PayUserId)) {
            pay_df.setVisibility(VISIBLE);
        }else {
            pay_df.setVisibility(GONE);
        }


    }
    /**
     * Restores all seven sections so that every bind starts from the same layout.
     */
    private void showAll(){
        l1.setVisibility(VISIBLE);
        l2.setVisibility(VISIBLE);
        l3.setVisibility(VISIBLE);
        l4.setVisibility(VISIBLE);
        l5.setVisibility(VISIBLE);
        l6.setVisibility(VISIBLE);
        l7.setVisibility(VISIBLE);
    }

}
