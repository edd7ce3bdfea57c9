/*
 * Credit-record hub in which each row opens an editing or data-gathering screen, passing the user
 * id and name read from preferences. A help panel slides vertically through two translationY
 * animators, built once on the first pre-draw pass when the panel's height is known. oa1 hides the
 * panel above its place and oa2 brings it back, while isClose tracks which way it last moved. A
 * cover image shows only while the panel is open, so tapping the cover hides it. On the very first
 * visit the panel starts open; on later visits it is hidden at once.
 */
package com.ui.visual.home.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageActivity;
import com.fenrevan.finaassistant.ui.contact.OnlineMaterialsActivity;
import com.fenrevan.finaassistant.ui.h5.activity.H5RongCatActivity;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

public class CreditRecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private TextView mRecordTvMaterialOnlineGet, mRecordTvZCoreMessage, mRecordTvcompanyCoreMessage, mRecordTvCanMortgageCar, mRecordTvCanMortgageHouse, mRecordTvExplain;
    private ImageView mRecordIvIntroduce, mRecordIvClose, mRecordIvCover;
    private LinearLayout mRecordLLExplain;
    /**
     * Read once in initData, and empty strings when nothing is stored.
     */
    private String userId, personName;
    /**
     * isClose is true while the panel is hidden or hiding. isRefushContenTag lets the pre-draw
     * setup run only once.
     */
    private boolean isClose = true, isRefushContenTag = true;
    /**
     * Negative offset that moves the panel fully above its spot: its height plus 50 dp. For
     * example, 600 px tall at density 3 gives -(600 + 150) = -750.
     */
    private int heightExplain = 0;
    /**
     * Created in the first pre-draw pass and null before that, so the panel clicks depend on that
     * pass having run.
     */
    private ObjectAnimator oa1, oa2;
    /**
     * Slide duration in milliseconds.
     */
    private final int animationTime = 500;
    private String explainMessage = "一、您可以在信用档案中编辑您的各种资信信息包括您的核心资信信息、公司核心信息、可抵押车辆信息和可抵押房产信息等！\n" +
            "二、您也可以通过我们提供的材料获取工具从网上自动获取您的相关信息！\n" +
            "三、【机器人自动采用】这些信息在创建信贷申请时会被信贷机器人自动获取用于计算适合您的金融产品！\n" +
            "四、【信息复用】在您填写借款申请时这些信息将会被反复复用，无需您多次填写！\n" +
            "五、当然您也可以无需编辑信用档案，而直接去创建借款申请！";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_credit_record);
        // Views are bound before initData fills the help text and hooks the pre-draw listener.
        // Listeners are attached last, once every view exists.
        initToolbar();
        initView();
        initData();
        initListener();
    }

    private void initToolbar() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        toolBarUtil.setToolBar("信用档案", this);
        // The help icon set here is the toolbar_iv_follow view that initView binds as
        // mRecordIvIntroduce.
        toolBarUtil.setFollow(R.drawable.generic_icon_question_click, this);
    }

    private void initView() {
        mRecordTvMaterialOnlineGet = (TextView) findViewById(R.id.record_tv_material_online_get);
        mRecordTvZCoreMessage = (TextView) findViewById(R.id.record_tv_z_core_message);
        mRecordTvcompanyCoreMessage = (TextView) findViewById(R.id.record_tv_company_core_message);
        mRecordTvCanMortgageCar = (TextView) findViewById(R.id.record_tv_can_mortgage_car);
        mRecordTvCanMortgageHouse = (TextView) findViewById(R.id.record_tv_can_mortgage_house);
        mRecordIvIntroduce = (ImageView) findViewById(R.id.toolbar_iv_follow);
        mRecordLLExplain = (LinearLayout) findViewById(R.id.record_ll_explain);
        mRecordTvExplain = (TextView) findViewById(R.id.report_tv_explain);
        mRecordIvClose = (ImageView) findViewById(R.id.record_iv_close);
        mRecordIvCover = (ImageView) findViewById(R.id.record_iv_cover);
    }

    private void initData() {
        userId = Preferences.getString(this, "UserInfo", "USERID", "");
        personName = Preferences.getString(this, "UserInfo", "PERSONNAME", "");
        mRecordTvExplain.setText(explainMessage);
        initExplainAnimation();
    }

    private void initListener() {
        mRecordTvMaterialOnlineGet.setOnClickListener(this);
        mRecordTvZCoreMessage.setOnClickListener(this);
        mRecordTvcompanyCoreMessage.setOnClickListener(this);
        mRecordTvCanMortgageCar.setOnClickListener(this);
        mRecordTvCanMortgageHouse.setOnClickListener(this);
        mRecordIvIntroduce.setOnClickListener(this);
        mRecordIvClose.setOnClickListener(this);
        mRecordIvCover.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_tv_material_online_get: {
                //在线获取材料
                Intent intent = new Intent(this, OnlineMaterialsActivity.class);
                // Passes an empty application id together with the stored user id.
                intent.putExtra("CreditApplicationId", "");
                intent.putExtra("CustomerPersonInfoId", userId);
                startActivity(intent);
                break;
            }
            case R.id.record_tv_z_core_message:
                // 个人核心资信信息
                new H5RongCatActivity().startCoreZH5(this);
                break;
            case R.id.record_tv_company_core_message:
                // 公司核心信息
                new H5RongCatActivity().startCoreQH5(this);
                break;
            case R.id.record_tv_can_mortgage_car: {
                // 可抵押车辆信息
                Intent intent = new Intent();
                // The car and house rows open the same screen and differ only in FundProductType.
                intent.putExtra("FundProductType", 5);
                intent.putExtra("CreditApplicationId", "");
                intent.putExtra("PersonName", personName);
                intent.putExtra("CustomerPersonInfoId", userId);
                intent.setClass(this, CanMortgageActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.record_tv_can_mortgage_house: {
                // 可抵押房产信息
                Intent intent = new Intent();
                intent.putExtra("FundProductType", 4);
                intent.putExtra("CreditApplicationId", "");
                intent.putExtra("PersonName", personName);
                intent.putExtra("CustomerPersonInfoId", userId);
                intent.setClass(this, CanMortgageActivity.class);
                startActivity(intent);
                break;
            }
            // The close icon and the cover both hide the panel.
            case R.id.record_iv_close:
                isClose = true;
                oa1.start();
                break;
            case R.id.record_iv_cover:
                isClose = true;
                oa1.start();
                break;
            case R.id.toolbar_iv_follow:
                //说明
                if (isClose) {
                    isClose = false;
                    oa2.start();
                } else {
                    isClose = true;
                    oa1.start();
                }
                break;
            case R.id.toolbar_iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
    }

    private void initExplainAnimation() {
        // The listener is never removed and always returns true, so drawing is never held back;
        // the flag limits setup to one pass.
        final ViewTreeObserver vto = mRecordLLExplain.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs at the first pre-draw, after layout, so getHeight gives the real panel
                // height rather than 0.
                if (isRefushContenTag) {
                    isRefushContenTag = false;
                    heightExplain = -mRecordLLExplain.getHeight() - DensityUtil.dip2px(CreditRecordActivity.this, 50);
                    oa1 = ObjectAnimator.ofFloat(mRecordLLExplain, "translationY", 0, heightExplain);
                    // A 10 ms duration makes the startup hide nearly instant. The end listener
                    // sets it back to 500 ms so later hides animate.
                    oa1.setDuration(10);
                    //判断是否是第一次启动该界面
                    boolean isFirstInRecord = Preferences.getBoolean(CreditRecordActivity.this, "First", "USERID", true);
                    oa1.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The cover goes away as soon as a hide starts.
                            mRecordIvCover.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            //动画结束后隐藏遮罩，同时重置动画时长
                            mRecordIvCover.setVisibility(View.GONE);
                            // Made visible again once off-screen, so oa2 can later slide it into
                            // view.
                            mRecordLLExplain.setVisibility(View.VISIBLE);
                            oa1.setDuration(animationTime);

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    //如果是第一次启动
                    if (isFirstInRecord) {
                        //初始化动画间隔
                        oa1.setDuration(animationTime);
                        // First visit: the panel stays in place and marked open, and the 500 ms
                        // duration is set here because oa1 has not run yet.
                        isClose = false;
                        //写入已经不是第一次启动
                        Preferences.putBoolean(CreditRecordActivity.this, "First", "USERID", false);
                    } else {
                        //不是第一次启动，说明栏隐藏
                        mRecordLLExplain.setVisibility(View.INVISIBLE);
                        // The panel was made invisible for the 10 ms startup slide so it does not
                        // flash on screen; isClose marks it closed.
                        isClose = true;
                        oa1.start();
                    }
                    // Reverse path, from heightExplain back to 0.
                    oa2 = ObjectAnimator.ofFloat(mRecordLLExplain, "translationY", heightExplain, 0);
                    oa2.setDuration(animationTime);
                    oa2.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The cover also stays hidden while the panel slides in.
                            mRecordIvCover.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The cover appears only once the panel is fully open, so a tap on it
                            // closes the panel.
                            mRecordIvCover.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

                }

                // Returning true lets the current frame draw.
                return true;
            }
        });
    }
}
