/*
 * Shows how long the user's 融猫 smart recommendation service remains valid and links to related
 * screens. The launching intent must carry a `ReferralService.ServiceBean` under `bean`, because
 * `initData` reads its fields without a null check. Tapping the date row opens
 * `RegisterHistoryActivity` with `TAG_RONGCAT`, and tapping the arrow opens
 * `RobotReferralConditionActivity`.
 */
package com.fenrevan.finaassistant.ui.recommend.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.ui.recommend.bean.ReferralService;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.RobotReferralConditionActivity;

/**
 * @desc 融猫智能推荐界面
 */

public class FinancialCatIntelligentRecommendedActivity extends BaseActivity {

    private TextView mTvDate;
    private RelativeLayout mRlDate;
    private ImageView mIvGo;

    private ReferralService.ServiceBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_financial_cat_intelligent_recommend);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        new ToolBarUtil(this).setToolBar("融猫智能推荐", this);
        mTvDate = (TextView) findViewById(R.id.financial_tv_date);
        mRlDate = (RelativeLayout) findViewById(R.id.financial_rl_date);
        mIvGo = (ImageView) findViewById(R.id.financial_iv_go);
    }

    private void initData() {
        bean = (ReferralService.ServiceBean) getIntent().getSerializableExtra("bean");
        // Only when `IsInRongCatService` is true is `RongCatExpiredTime` formatted as
        // `yyyy年MM月dd日` and shown. Otherwise the text says no end date is available.
        if (bean.IsInRongCatService) {
            mTvDate.setText("您正在享受融猫智能推荐服务，有效期截止至" + DateUtil.getServiceChangeToFormats(bean.RongCatExpiredTime, "yyyy年MM月dd日"));
        } else {
            mTvDate.setText("您正在享受融猫智能推荐服务，有效期截止日期暂无");
        }
    }

    private void initListener() {
        mRlDate.setOnClickListener(this);
        mIvGo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow comes from the toolbar that `ToolBarUtil` sets up with this activity
            // as its click listener.
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.financial_rl_date:
                Intent intent1 = new Intent(FinancialCatIntelligentRecommendedActivity.this, RegisterHistoryActivity.class);
                // `TAG_RONGCAT` makes the history screen request service type 1 and, from its
                // bottom button, transition type 1.
                intent1.putExtra("tag", RegisterHistoryActivity.TAG_RONGCAT);
                startActivity(intent1);
                break;
            case R.id.financial_iv_go:
                Intent intent2 = new Intent(FinancialCatIntelligentRecommendedActivity.this, RobotReferralConditionActivity.class);
                startActivity(intent2);
                break;

        }
    }
}
