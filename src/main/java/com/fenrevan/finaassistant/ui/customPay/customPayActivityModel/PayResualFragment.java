/*
 * Shows the outcome of a payment attempt: an icon, a title and a message picked by resual. A
 * non-empty message replaces the default text. The toolbar's right button sends a local
 * PAY_CUSTOMER_FINISH broadcast carrying the outcome, then asks the host to close. resual, message
 * and callBack must be set before the view is created, because onCreateView reads them.
 */
package com.fenrevan.finaassistant.ui.customPay.customPayActivityModel;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

public class PayResualFragment extends BaseFragment implements View.OnClickListener {

    ImageView icon;
    TextView messageText;

    public boolean resual;
    public String message = "";

    private ToolBarUtil barUtil;

    public PayFBCallBackInterface callBack;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fg_pay_resual_show, container, false);

        icon = v.findViewById(R.id.pay_result_ico);
        messageText = v.findViewById(R.id.pay_result_msg);
        barUtil = new ToolBarUtil(getActivity());
        // The empty title is filled in on the next line. The right-hand "完成" text is the button
        // handled in onClick.
        barUtil.setToolBar("",this,"完成",this);

        barUtil.getTitle().setText(resual == true ? "支付成功":"支付失败");
        // With back hidden, the finish button is the only way out through the toolbar.
        barUtil.back.setVisibility(View.INVISIBLE);


        icon.setImageResource(resual == true ? R.drawable.ic_verification_pass:R.drawable.ic_verification_fail);
        messageText.setText(resual == true ? "支付成功":"支付失败");

        // An empty message keeps the default text. For example, inputFinish(false, "余额不足，请继续充值！")
        // shows that text in place of "支付失败".
        if (message.length() > 0){
            messageText.setText(message);
        }

        return v;
    }



    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.toolbar_tv_right:

                // Receivers registered with LocalBroadcastManager for this action read the boolean
                // "status" extra to learn the outcome.
                Intent intent = new Intent(PayInputActivity.PAY_CUSTOMER_FINISH);
                intent.putExtra("status",resual);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                // The host ignores the flag and always closes, so true is passed whatever the
                // outcome.
                callBack.finishActivity(true);
                break;
        }
    }
}
