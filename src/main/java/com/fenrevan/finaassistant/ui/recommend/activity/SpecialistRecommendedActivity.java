/*
 * Shows the expert financing service screen for the ReferralService.ServiceBean passed in the
 * "bean" extra, with a status line, an optional hotline button and a two-item report grid.
 * onCreate binds views, fills them from the bean, then wires listeners; the activity itself is the
 * click listener for the status row and hotline. Tapping the status row opens the purchase history
 * or a transition screen depending on the service flags. Tapping the hotline asks for confirmation
 * before placing a call.
 */
package com.fenrevan.finaassistant.ui.recommend.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.ui.questionnaire.adapter.DSRMainAdapter;
import com.fenrevan.finaassistant.ui.recommend.bean.ReferralService;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.MyGridView;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.ReferralTransitionActivity;
import com.ui.visual.home.activity.FinancingreCommendReportActivity;
import com.ui.visual.home.activity.FinancingreRecommendReportActivity;

public class SpecialistRecommendedActivity extends BaseActivity {
    private TextView mTvDate;
    private RelativeLayout mRlDate;
    private MyGridView mSpecialistGrid;

    /**
     * Parallel arrays: icons[i] is drawn beside names[i] in the grid, so both must keep the same
     * length and order.
     */
    private String[] names = new String[]{"融资推荐报告", "融资评估报告"};
    private int[] icons = new int[]{R.drawable.icon_financial_recommend_report, R.drawable.icon_financial_assess_report};
    private TextView mBtn;
    private RelativeLayout mRlBtn;
    /**
     * Set once in initData and read again by onClick and callPhone, so those handlers rely on
     * initData having run first.
     */
    private ReferralService.ServiceBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_specialist_recommended);

        // Order matters: initData writes into the views that initView looks up, and the listeners
        // are attached only after the bean is loaded.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        new ToolBarUtil(this).setToolBar("专家融资服务", this);
        mTvDate = (TextView) findViewById(R.id.financial_tv_date);
        mRlDate = (RelativeLayout) findViewById(R.id.financial_rl_date);
        mBtn = (TextView) findViewById(R.id.tv_btn);
        mRlBtn = (RelativeLayout) findViewById(R.id.rl_btn);
        mSpecialistGrid = (MyGridView) findViewById(R.id.specialist_grid);
    }

    private void initData() {
        bean = (ReferralService.ServiceBean) getIntent().getSerializableExtra("bean");
        // IsInExpertService takes priority and shows the expiry date; IsLastFinaCommitmentUnCheck
        // shows an active service with no end date; otherwise the service is shown as expired.
        if (bean.IsInExpertService) {
            mTvDate.setText("您正在享受专家融资服务，有效期截止至" + DateUtil.getServiceChangeToFormats(bean.ExpertExpiredTime, "yyyy年MM月dd日"));
        } else if (bean.IsLastFinaCommitmentUnCheck){
            mTvDate.setText("您正在享受专家融资服务，有效期截止日期暂无");
        } else {
            mTvDate.setText("您购买的专家融资服务已过期");
        }
        // With no mobile number the whole hotline row is hidden, so the tv_btn click that calls
        // callPhone cannot fire.
        if (StringUtil.isEmpty(bean.ExpertMobile)) {
            mRlBtn.setVisibility(View.GONE);
        } else {
            mBtn.setText("专家热线 : " + bean.ExpertMobile);
        }

        DSRMainAdapter adapter = new DSRMainAdapter(SpecialistRecommendedActivity.this, names, icons);
        mSpecialistGrid.setAdapter(adapter);
    }

    private void initListener() {
        mRlDate.setOnClickListener(this);
        mBtn.setOnClickListener(this);
        mSpecialistGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item is matched by its label text rather than by position, so these
                // literals must stay identical to the entries in names.
                if (names[position].equals("融资推荐报告")) {
                    Intent intent = new Intent(SpecialistRecommendedActivity.this, FinancingreCommendReportActivity.class);
                    startActivity(intent);
                } else if (names[position].equals("融资评估报告")) {
                    Intent intent = new Intent(SpecialistRecommendedActivity.this, FinancingreRecommendReportActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.financial_rl_date:
                // Active or pending service leads to the history list opened in specialist mode;
                // otherwise the user is sent to the transition screen.
                if (bean.IsInExpertService || bean.IsLastFinaCommitmentUnCheck) {
                    Intent intent = new Intent(this, RegisterHistoryActivity.class);
                    intent.putExtra("tag", RegisterHistoryActivity.TAG_SPECIALIST);
                    long RongCatExpiredTime = DateUtil.getLong(bean.RongCatExpiredTime, "yyyy-MM-dd'T'HH:mm:ss");
                    long ExpertExpiredTime = DateUtil.getLong(bean.ExpertExpiredTime, "yyyy-MM-dd'T'HH:mm:ss");
                    // isUp is added only when the RongCat service is active and outlasts the
                    // expert service; with equal expiry times it is left out.
                    if (bean.IsInRongCatService && RongCatExpiredTime > ExpertExpiredTime) {
                        intent.putExtra("isUp", true);
                    }
                    startActivity(intent);
                } else {
                    // Both branches start ReferralTransitionActivity with TransitionType 2, so
                    // IsInRongCatService does not change the outcome here.
                    if (bean.IsInRongCatService) {
                        Intent intent = new Intent(this, ReferralTransitionActivity.class);
                        intent.putExtra("TransitionType", 2);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, ReferralTransitionActivity.class);
                        intent.putExtra("TransitionType", 2);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_btn:
                callPhone(bean.ExpertMobile);
                break;
        }
    }

    private void callPhone(final String phone) {
        String content = phone;
        // Only 11-character numbers are split 3-4-4 for display, e.g. "12345678901" becomes
        // "123-4567-8901"; other lengths are shown unchanged, and the dialed URI always uses the
        // raw number.
        if (StringUtil.isNotEmpty(phone) && phone.length() == 11) {
            content = phone.substring(0, 3) + "-" + phone.substring(3, 7) + "-" + phone.substring(7, phone.length());
        }
        content = "拨打电话:" + content;
        DialogManager.showSureDialog(this, content, "取消", "现在拨打"
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 用intent启动拨打电话
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        // ACTION_CALL needs the call-phone permission; when it throws
                        // SecurityException, ACTION_DIAL opens the dialer with the same number,
                        // leaving the user to press call.
                        try {
                            startActivity(intent);
                        } catch (SecurityException e) {
                            startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
                        }
                        dialog.dismiss();
                    }
                });
    }
}
