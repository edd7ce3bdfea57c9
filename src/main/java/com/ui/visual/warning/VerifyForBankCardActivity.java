/*
 * Menu screen offering two bank card verification types: name with card, and phone with card. Each
 * tile opens VerifyForBankCardItemActivity with a "type" and a "cost". The cost is derived from
 * the "cost" price list extra, taking entry 0 for the first type and entry 1 for the second. This
 * screen closes itself when the item screen returns RESULT_OK for request code 101. The right
 * toolbar button opens the verification history.
 */
package com.ui.visual.warning;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.warning.bean.VerifyPriceBean;

import java.util.ArrayList;

public class  VerifyForBankCardActivity extends BaseActivity {

    private View mNameAndBankCard;
    private View mPhoneAndBankCard;
    /**
     * Price list from the intent; never null after initData, so onClick's size checks are enough.
     */
    private ArrayList<VerifyPriceBean.VerifyPriceInfo> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_verify_for_bank_card);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        ToolBarUtil toolBarUtil=new ToolBarUtil(this);
        toolBarUtil.setToolBar("银行卡验证", R.drawable.generic_icon_go_back_click, this, "验证记录", this);
        mNameAndBankCard = findViewById(R.id.name_and_bank_card);
        mPhoneAndBankCard = findViewById(R.id.phone_and_bank_card);
    }

    private void initData() {
        // Unchecked cast of the serialized extra; the intent must carry extras or getExtras()
        // fails.
        datas = (ArrayList<VerifyPriceBean.VerifyPriceInfo>) getIntent().getExtras().getSerializable("cost");
        if (datas == null) {
            datas = new ArrayList<>();
        }
    }

    private void initListener() {
        // The toolbar buttons already reach onClick through setToolBar; only the two tiles are
        // registered here.
        mNameAndBankCard.setOnClickListener(this);
        mPhoneAndBankCard.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.name_and_bank_card:
                Intent name_and_bank_card = new Intent(this, VerifyForBankCardItemActivity.class);
                // Cost is price times discount rate, for example 10 × 0.8 = 8.0, and falls back to
                // 0 when the list has no entry 0.
                name_and_bank_card.putExtra("cost", datas.size() > 0 ? datas.get(0).Price * datas.get(0).DiscountRate : 0d);
                name_and_bank_card.putExtra("type", VerifyForBankCardItemActivity.name_and_bank_card);
                startActivityForResult(name_and_bank_card, 101);
                break;
            case R.id.phone_and_bank_card:
                Intent phone_and_bank_card = new Intent(this, VerifyForBankCardItemActivity.class);
                // Uses the second price entry and falls back to 0 when the list holds fewer than
                // two items.
                phone_and_bank_card.putExtra("cost", datas.size() > 1 ? datas.get(1).Price * datas.get(1).DiscountRate : 0d);
                phone_and_bank_card.putExtra("type", VerifyForBankCardItemActivity.phone_and_bank_card);
                startActivityForResult(phone_and_bank_card, 101);
                break;
            case R.id.toolbar_tv_right:
                Intent toolbar_tv_right = new Intent(this, HistoryForVerifyActivity.class);
                // History is opened with bank_card_for_history.
                toolbar_tv_right.putExtra("type", HistoryForVerifyActivity.bank_card_for_history);
                startActivity(toolbar_tv_right);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful verification on the item screen also closes this menu; any other result
        // leaves it open.
        if (requestCode==101&&resultCode==RESULT_OK){
            finish();
        }
    }
}
