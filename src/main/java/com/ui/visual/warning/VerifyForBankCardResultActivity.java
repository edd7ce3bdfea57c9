/*
 * Shows the outcome of a bank-card check passed in as the Serializable "result" extra: a coloured
 * status line with icons, followed by read-only rows for the identity field and the card number.
 * initView sets up the toolbar and finds the views, then initData fills them from the extra; with
 * no result object initData returns early and only the layout shows. The toolbar's right button
 * appears only when "isResult" is true and returns RESULT_OK before finishing.
 */
package com.ui.visual.warning;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.RYEditText;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.warning.bean.VerifyBankCardBean;

public class VerifyForBankCardResultActivity extends BaseActivity {
    private LinearLayout rootView;
    private TextView result;
    private ImageView flag;

    private View mError;

    public static final int REQUEST_TAG_BAN_CARD=101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_verify_for_bank_card_result);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        // isResult defaults to false, which gives a plain toolbar with no "完成" button.
        boolean isResult=getIntent().getExtras().getBoolean("isResult",false);
        if(isResult){
            toolBarUtil.setToolBarR("验证结果", "完成", this);
        }else{
            toolBarUtil.setToolBar("验证结果", this);
        }


        rootView = (LinearLayout) findViewById(R.id.rootView);
        result = (TextView) findViewById(R.id.bank_tv_verify_result);
        flag = (ImageView) findViewById(R.id.bank_iv_icon);
        mError = findViewById(R.id.verification_system_error);
    }

    private void initData() {
        VerifyBankCardBean.VerifyBankCardInfo info = (VerifyBankCardBean.VerifyBankCardInfo) getIntent().getExtras().getSerializable("result");
        // Without a result object nothing is filled in and no rows are added.
        if (info == null) return;
        String[] name = null;
        // ValidateType picks the row labels: 1 is name plus card, 2 is mobile plus card, and any
        // other value gives no rows.
        switch (info.ValidateType) {
            case 1:
                name = new String[]{"姓名", "银行卡号"};
                break;
            case 2:
                name = new String[]{"手机号码", "银行卡号"};
                break;
            default:
                name = new String[]{};
        }
        Drawable drawable = null;
        // ValidateResult 1 is a match (green), 2 a mismatch (red) and 3 unverifiable (yellow); any
        // other value shows the error view, leaves drawable null and keeps the layout's status
        // text.
        switch (info.ValidateResult) {
            case 1:
                result.setText("银行卡信息一致");
                result.setTextColor(Color.parseColor("#3aad26"));
                drawable = getResources().getDrawable(R.drawable.icon_verify_pass);
                flag.setImageResource(R.drawable.icon_verify_bankcard_pass);
                break;
            case 2:
                result.setText("银行卡信息不一致");
                result.setTextColor(Color.parseColor("#ff0000"));
                drawable = getResources().getDrawable(R.drawable.icon_verify_ban);
                flag.setImageResource(R.drawable.icon_verify_bankcard_ban);
                break;
            case 3:
                result.setTextColor(Color.parseColor("#eac11f"));
                result.setText("无法验证银行卡信息");
                drawable = getResources().getDrawable(R.drawable.icon_verify_question);
                flag.setImageResource(R.drawable.icon_verify_bankcard_pass);
                break;
            default:
                mError.setVisibility(View.VISIBLE);
                break;
        }

        if (drawable != null) {
            // setCompoundDrawables draws with the bounds already set on the drawable, so they are
            // sized here; a null drawable clears the left icon.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }

        result.setCompoundDrawables(drawable, null, null, null);


        for (int i = 0; i < name.length; i++) {
            View view = View.inflate(this, R.layout.item_base_to_list_zzd_write, null);
            TextView key = (TextView) view.findViewById(R.id.tv_item_base_archives_key);
            RYEditText value = (RYEditText) view.findViewById(R.id.tv_item_base_archives_value);
            // Row 0 holds the identity value, with "暂无" shown when it is empty; which field is
            // used depends on ValidateType, and rows exist only for types 1 and 2.
            if (i == 0) {
                switch (info.ValidateType) {
                    case 1:

                        value.setText(StringUtil.isEmpty(info.PersonName) ? "暂无" : info.PersonName);
                        break;
                    case 2:
                        value.setText(StringUtil.isEmpty(info.MobileNo) ? "暂无" : info.MobileNo);
                        break;
                }
            } else {
                // Regroups the card number into four-digit blocks; 19 digits 6222020200112233445
                // give (19-1)/4 = 4 and end as "6222 0202 0011 2233 445". An empty number gives
                // (0-1)/4 = 0 in integer division, so substring(0) yields "" and the row shows
                // "暂无".
                String c = info.BankCardNo.replaceAll(" ", "");
                String v = "";
                for (int j = 0; j <= (c.length() - 1) / 4; j++) {
                    if (j == (c.length() - 1) / 4) {
                        v += c.substring(j * 4);
                    } else {
                        v += c.substring(j * 4, (j + 1) * 4);
                        v += " ";
                    }
                }
                if (StringUtil.isEmpty(v)) {
                    v = "暂无";
                }
                value.setText(v);
            }
            key.setText(name[i]);
            rootView.addView(view);
        }


    }

    private void initListener() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            // Present only when isResult is true; reports RESULT_OK to the caller before
            // finishing.
            case R.id.toolbar_tv_right:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

}
