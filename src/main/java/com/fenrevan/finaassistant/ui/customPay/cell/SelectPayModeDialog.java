/*
 * Dialog for choosing how to pay. Three option rows and a cancel button share one click listener
 * supplied by the caller, and the first row shows a balance. Call setOnClick and setMoney before
 * the dialog is first shown, because only onCreate attaches the listener and applies the amount
 * through reflash. If money is not above zero, the balance row is disabled and shown with a
 * disabled icon and the hint color.
 */
package com.fenrevan.finaassistant.ui.customPay.cell;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.R;

public class SelectPayModeDialog extends Dialog {

    RelativeLayout bagMoney;
    RelativeLayout weixinMoney;
    RelativeLayout zfbMoney;
    Button cancle;

    ImageView moneyIco;
    TextView moneyTextView;
    TextView moneyTitle;
    /**
     * Balance shown in the first row. It defaults to 0, which leaves that row disabled.
     */
    float money = 0.00f;
    View.OnClickListener listener;

    public SelectPayModeDialog(@NonNull Context context) {
        super(context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because the window rejects feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_pay_model);
        bagMoney = (RelativeLayout) findViewById(R.id.dialog_recharge_type_v_wallet);
        weixinMoney = (RelativeLayout) findViewById(R.id.dialog_recharge_type_v_weixin);
        zfbMoney = (RelativeLayout) findViewById(R.id.dialog_recharge_type_v_alipay);
        cancle = (Button) findViewById(R.id.dialog_select_pay_cancle);

        moneyIco = (ImageView) findViewById(R.id.dialog_qianbao_ico);
        moneyTextView = (TextView) findViewById(R.id.dialog_qianbao_ye);
        moneyTitle = (TextView) findViewById(R.id.dialog_qianbao_title);

        // With no listener set, neither the rows nor the cancel button react to clicks. A shared
        // listener must tell them apart by view id.
        if (listener != null) {
            bagMoney.setOnClickListener(listener);
            weixinMoney.setOnClickListener(listener);
            zfbMoney.setOnClickListener(listener);
            cancle.setOnClickListener(listener);
        }
        reflash();
    }

    public void setOnClick(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the value. A call after onCreate does not refresh the views, because reflash
     * runs only from onCreate.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setMoney(float money) {
        this.money = money;
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void reflash() {
        getContext().getResources();
        // For example, money 25.5 enables the row and builds its text by concatenation, with
        // "25.5" between the fixed prefix and suffix. Money of 0 or below disables the row.
        if (money > 0.0f) {
            moneyIco.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_home_wallet));
            bagMoney.setEnabled(true);
            moneyTextView.setText("钱包余额" + money + "元");
            moneyTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.standard_text_main));
        } else {
            moneyIco.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_pay_wallet_disable));
            bagMoney.setEnabled(false);
            moneyTextView.setText("余额不足");
            moneyTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.standard_hint));
        }
    }


}
