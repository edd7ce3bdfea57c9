/*
 * Shows a price list taken from the "cost" extra, trimmed and reordered so that every type-4
 * (warning) entry comes after the other entries and a zero-priced item added to them. On the first
 * visit, tracked by a stored preference flag, the toolbar shows a dismiss button in place of back
 * and the flag is cleared.
 */
package com.ui.visual.warning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.warning.adapter.VerifyTariffItemAdapter;
import com.ui.visual.warning.bean.VerifyPriceBean;

import java.util.ArrayList;

/**
 * @desc 资费说明
 */

public class VerifyForTariffActivity extends BaseActivity {

    private TextView mSelectTvMoney, mSelectTvSelect;

    private ArrayList<VerifyPriceBean.VerifyPriceInfo> datas = new ArrayList<>(), infos;
    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_verify_for_tariff);
        initView();
        initData();
    }

    private void initView() {
        // The flag defaults to true, so the first visit ever gets the dismiss-only toolbar, and
        // every later visit gets the normal one.
        boolean isFirst = Preferences.getBoolean(this, "first_in", "verify_tariff", true);
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        if (isFirst) {
            toolBarUtil.setToolBar("资费说明", R.drawable.generic_icon_go_back_click, this, "我知道了", this);
            toolBarUtil.getBack().setVisibility(View.GONE);
            Preferences.putBoolean(this, "first_in", "verify_tariff", false);
        } else {
            toolBarUtil.setToolBar("资费说明", this);
        }
        mList = (ListView) findViewById(R.id.select_lv_list);
    }

    private void initData() {
        ArrayList<VerifyPriceBean.VerifyPriceInfo> cost = (ArrayList<VerifyPriceBean.VerifyPriceInfo>) getIntent().getExtras().getSerializable("cost");
        ArrayList<VerifyPriceBean.VerifyPriceInfo> warningCost = new ArrayList<>();
        for (int i = 0; i <cost.size(); i++) {
            VerifyPriceBean.VerifyPriceInfo item = cost.get(i);
            // Items are removed in place and i steps back so the next one is not skipped. Example:
            // [A type 1 index 1, B type 1 index 2, W type 4] leaves cost [A] and warningCost [W],
            // and datas ends as [A, added item, W].
            if (item.ValidateType != 4 && item.OrderIndex > 1) {
                cost.remove(i);
                i--;
            } else if (item.ValidateType == 4){
                // 预警类资费移到列表末尾
                cost.remove(i);
                i--;
                warningCost.add(item);
            }
        }

        // 添加一项
        VerifyPriceBean.VerifyPriceInfo verifyPriceInfo = new VerifyPriceBean.VerifyPriceInfo();
        verifyPriceInfo.ItemName = "央行简版征信报告";
        verifyPriceInfo.Price = 0.0;
        cost.add(verifyPriceInfo);

        datas.clear();
        datas.addAll(cost);
        datas.addAll(warningCost);

        // The third argument counts the non-warning rows including the added item, marking where
        // the warning rows begin (2 in the example above).
        VerifyTariffItemAdapter selectSearchItemAdapter = new VerifyTariffItemAdapter(VerifyForTariffActivity.this, datas, cost.size());
        mList.setAdapter(selectSearchItemAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.toolbar_tv_right:
                finish();
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a child started with the early-warning request code returns RESULT_OK, that result
        // is passed up and this screen closes too.
        if (requestCode == VerifyForEarlyWarningResultActivity.REQUEST_CODE_EARLY_WARNING && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

}
