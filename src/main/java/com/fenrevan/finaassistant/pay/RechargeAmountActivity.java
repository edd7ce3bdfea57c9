/*
 * Lets the user pick or type a recharge amount and an optional remark, then opens
 * RechargeTypeActivity with that amount. onCreate reads the starting amount and pay model from the
 * intent. initView wires the four preset buttons, the confirm button and the amount field. onClick
 * copies a preset into the field and highlights it through setTextBorderView. The amount and
 * remark end up in static fields, so RechargeResultActivity can read the remark later.
 */
package com.fenrevan.finaassistant.pay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TextBorderView;
import com.fenrevan.jinduoduo100.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class RechargeAmountActivity extends BaseActivity {

    private ToolBarUtil barUtil;
    private EditText recharge_amount_et_amount;
    private EditText recharge_amount_et_remark;
    private TextBorderView recharge_amount_tb_sure;

    private TextBorderView recharge_amount_tb_30;
    private TextBorderView recharge_amount_tb_60;
    private TextBorderView recharge_amount_tb_100;
    private TextBorderView recharge_amount_tb_200;
    /**
     * Holds the four presets in display order, so an index given to setTextBorderView maps to one
     * button: 0 is the first preset and 3 the last.
     */
    private TextBorderView[] tbs = new TextBorderView[4];

    public String payModel;
    public String noteMessage;

    /**
     * These are static so the result screen can read the remark after this screen is left. amount
     * is overwritten in onCreate and again on confirm.
     */
    public static String remark = "";
    public static double amount = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_recharge_amount);

        // A missing extra gives 60. Anything below 1, such as 0.5 or a negative value, is raised
        // to 1, so the field never starts with a value the confirm check would reject.
        amount = getIntent().getDoubleExtra("amount", 60);
        if (amount < 1) {
            amount = 1;
        }

        payModel = getIntent().getStringExtra("model");
        noteMessage = getIntent().getStringExtra("message");

        initView();
    }

    private void initView() {
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar("充值", this);
        barUtil.setStyle(5);

        recharge_amount_et_amount = (EditText) findViewById(R.id.recharge_amount_et_amount);
        recharge_amount_et_remark = (EditText) findViewById(R.id.recharge_amount_et_remark);
        recharge_amount_tb_sure = (TextBorderView) findViewById(R.id.recharge_amount_tb_sure);

        recharge_amount_tb_30 = (TextBorderView) findViewById(R.id.recharge_amount_tb_30);
        recharge_amount_tb_60 = (TextBorderView) findViewById(R.id.recharge_amount_tb_60);
        recharge_amount_tb_100 = (TextBorderView) findViewById(R.id.recharge_amount_tb_100);
        recharge_amount_tb_200 = (TextBorderView) findViewById(R.id.recharge_amount_tb_200);

        tbs[0] = recharge_amount_tb_30;
        tbs[1] = recharge_amount_tb_60;
        tbs[2] = recharge_amount_tb_100;
        tbs[3] = recharge_amount_tb_200;

        // In the paid mode the presets show different amounts, and the remark is fixed to the
        // message extra and can't be edited. Otherwise the layout's own preset texts and an
        // editable remark are used.
        if ("付费".equals(payModel)) {
            recharge_amount_tb_30.setText("280");
            recharge_amount_tb_60.setText("580");
            recharge_amount_tb_100.setText("780");
            recharge_amount_tb_200.setText("1280");
            recharge_amount_et_remark.setText(noteMessage);
            recharge_amount_et_remark.setEnabled(false);
        }

        recharge_amount_tb_sure.setOnClickListener(this);
        for (int i = 0; i < tbs.length; i++) {
            tbs[i].setOnClickListener(this);
        }

        recharge_amount_et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, whether typed or set by code, clears every preset highlight, so a
                // typed amount never keeps a stale selection.
                setTextBorderView(-1);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Locale.US forces a '.' separator, so Double.valueOf can parse the text back on confirm.
        // The pattern drops trailing zeros: 60.0 becomes "60" and 12.5 stays "12.5". Setting the
        // text here also fires the watcher, so no preset is highlighted at the start.
        NumberFormat nf = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
        String format = nf.format(amount);
        recharge_amount_et_amount.setText(format);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.recharge_amount_tb_30:
                // setText fires the watcher first, which clears all highlights, and only then is
                // this preset highlighted. Swapping the two calls would leave nothing selected.
                recharge_amount_et_amount.setText(recharge_amount_tb_30.getText());
                setTextBorderView(0);
                break;
            case R.id.recharge_amount_tb_60:
                recharge_amount_et_amount.setText(recharge_amount_tb_60.getText());
                setTextBorderView(1);
                break;
            case R.id.recharge_amount_tb_100:
                recharge_amount_et_amount.setText(recharge_amount_tb_100.getText());
                setTextBorderView(2);
                break;
            case R.id.recharge_amount_tb_200:
                recharge_amount_et_amount.setText(recharge_amount_tb_200.getText());
                setTextBorderView(3);
                break;
            case R.id.recharge_amount_tb_sure:
                // The empty check runs first. parseAmount turns text such as "abc" into -1, so
                // zero, negatives and non-numbers all fall through to the dialog. Once this check
                // passes, the Double.valueOf below can't throw.
                if (StringUtil.isNotEmpty(recharge_amount_et_amount.getText().toString())
                        && parseAmount(recharge_amount_et_amount.getText().toString()) > 0) {
                    amount = Double.valueOf(recharge_amount_et_amount.getText().toString());
                    remark = recharge_amount_et_remark.getText().toString();
                    Intent intent = new Intent(this, RechargeTypeActivity.class);
                    // The amount reaches the next screen both as this extra and through the static
                    // field.
                    intent.putExtra("amount", amount);
                    startActivity(intent);
                } else {
                    DialogManager.showKnowDialog(this, "请填写正确充值金额", "我知道了");
                }
                break;
        }
    }

    /**
     * Parses the typed amount, returning -1 when the text is not a number.
     */
    private static double parseAmount(String text) {
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Gives the button at index a filled background with white text and resets the rest to the
     * plain style. Passing -1, or any index outside 0 to 3, resets all four.
     */
    private void setTextBorderView(int index) {
        for (int i = 0; i < tbs.length; i++) {
            if (index == i) {
                tbs[i].setBackground_Color(Color.parseColor("#3aad26"));
                tbs[i].setTextColor(Color.parseColor("#ffffff"));
            } else {
                tbs[i].setBackground_Color(Color.parseColor("#f0f3f5"));
                tbs[i].setTextColor(Color.parseColor("#3aad26"));
            }
        }
    }
}
