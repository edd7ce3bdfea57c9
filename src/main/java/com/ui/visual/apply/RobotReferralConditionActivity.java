/*
 * Walks the user through three form tabs in a fixed order and then opens RobotReferralActivity.
 * Each tab is a TabFragment, and validation, change detection and saving are all delegated to the
 * current one through getCurrentFragment. activationPos records the furthest tab reached, and a
 * header tap may only jump to tabs up to it. stepTab holds a tab picked from a header while a save
 * or a save dialog is pending, so that the next changeTab or openRobotReferralActivity call goes
 * there instead. onTabChanged redraws the step indicator from activationPos and sets the toolbar
 * title.
 */
package com.ui.visual.apply;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.fragment.CreditCoreFragment;
import com.ui.visual.apply.fragment.EnterpriseCoreFragment;
import com.ui.visual.apply.fragment.LoanNeedsFragment;
import com.ui.visual.apply.fragment.TabFragment;

public class RobotReferralConditionActivity extends BaseActivity implements TabHost.OnTabChangeListener {

    /**
     * Only results whose request code is one of these two values, and which come back with
     * RESULT_OK, are passed on to the current fragment in onActivityResult.
     */
    public static final int CODE_PCC = 1;
    public static final int CODE_COMPANY = 2;

    private ToolBarUtil barUtil;

    private LayoutInflater inflater;
    private FragmentTabHost tabHost;
    /**
     * titles and tabClass are read in parallel by tab index, and tabClass.length sets both the
     * number of tabs and which one counts as the last.
     */
    private String[] titles = {"借款需求信息", "资信核心信息", "企业核心信息"};
    private Class[] tabClass = {LoanNeedsFragment.class, CreditCoreFragment.class, EnterpriseCoreFragment.class};
    /**
     * Filled lazily by getCurrentFragment, and its size of three matches tabClass.
     */
    private TabFragment[] fragment = new TabFragment[3];
    private FragmentManager fragmentManager;

    /**
     * 激活的Tab位置
     */
    private int activationPos = 0;

    /**
     * 借款需求
     */
    public String customerPersonInfoId; //资信核心信息Id
    /**
     * Sent to RobotReferralActivity only while isCompanyOwner is exactly "true".
     */
    public String customerCompanyInfoId; //企业核心信息Id
    /**
     * Compared against "true" and also passed on unchanged as DoRecommendManage.
     */
    public String isCompanyOwner = ""; //是否企业主
    public String doHaveMortgageCar = ""; //有车按揭
    public String doHaveMortgageHouse = ""; //有房按揭

    /**
     * 当前步骤点击的Tab
     */
    private int stepTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_robot_referral_condition);

        initView();
        initData();
        // The listener is set before initTab adds the tabs, so the selection of tab 0 that happens
        // when the first tab is added already runs onTabChanged and sets the title and indicator.
        initListener();
        initTab();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back://返回
                // On the first tab, back closes the screen without asking. On later tabs it asks
                // first, but only when the form has changed.
                if (tabHost.getCurrentTab() == 0) {
                    finish();
                } else {
                    if (isFormChange()) {
                        showQuitDialog(this, "是否放弃已修改的" + barUtil.getTitle().getText().toString() + "？");
                    } else {
                        finish();
                    }

                }
                break;
            case R.id.tv_btn://下一步或保存
                if (tabHost.getCurrentTab() == 0) {
                    // The first tab only validates and saves here. It has no unchanged-form
                    // shortcut, so leaving it depends on what the fragment's save does afterwards.
                    if (checkForm()) {
                        doSaveReferralCondition();
                    }
                } else {
                    if (checkRegular() && checkForm()) {
                        if (isFormChange()) {
                            doSaveReferralCondition();
                        } else {
                            // An unchanged, valid form is not saved again. It moves one tab on, or
                            // on the last tab it opens the referral screen.
                            if (tabHost.getCurrentTab() < tabClass.length - 1) {
                                changeTab(tabHost.getCurrentTab() + 1);
                            } else {
                                openRobotReferralActivity();
                            }
                        }
                    }
                }
                break;
            case R.id.item_tab:
                // The tag is the tab index set in initTab.
                int curTab = Integer.valueOf(v.getTag().toString());
                if (curTab != tabHost.getCurrentTab()) {
                    if (tabHost.getCurrentTab() == 0) {
                        // From the first tab, a header tap only works once a later tab has been
                        // reached. For example, with activationPos 0, tapping tab 1 does nothing,
                        // while with activationPos 2, tapping tab 2 validates, remembers 2 in
                        // stepTab and saves.
                        if (activationPos > 0 && curTab <= activationPos) {
                            if (checkForm()) {
                                stepTab = curTab;
                                doSaveReferralCondition();
                            }
                        }
                    } else {
                        // Headers past activationPos are ignored, so tabs can only be reached in
                        // order.
                        if (curTab <= activationPos) {
                            if (checkRegular() && checkForm()) {
                                if (isFormChange()) {
                                    stepTab = curTab;
                                    // stepTab is remembered before the dialog opens, so either
                                    // dialog choice that ends in changeTab lands on the tapped
                                    // tab.
                                    showSaveDialog(this, "信息项已修改是否保存？");
                                } else {
                                    changeTab(curTab);
                                }
                            }
                        }
                    }

                }
                break;

        }
    }

    private void initView() {
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar(titles[0], R.drawable.generic_icon_back_click, this);

        inflater = LayoutInflater.from(this);

        tabHost = (FragmentTabHost) findViewById(R.id.robot_referral_condition_tabHost);
        // Fragments are placed in the frame robot_referral_condition_fl_content by the activity's
        // support fragment manager.
        tabHost.setup(this, super.getSupportFragmentManager(), R.id.robot_referral_condition_fl_content);
        tabHost.getTabWidget().setDividerDrawable(null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, DensityUtil.dip2px(this, 2));
        tabHost.getTabWidget().setLayoutParams(params);

        fragmentManager = getSupportFragmentManager();
    }

    private void initData() {

        // The person info id starts as the stored user id, or as an empty string when nothing is
        // stored.
        customerPersonInfoId = Preferences.getString(this, "UserInfo", "USERID", "");

    }

    private void initListener() {
        tabHost.setOnTabChangedListener(this);
    }

    private void initTab() {
        for (int i = 0; i < tabClass.length; i++) {
            // The tag "tab" + i is the same tag getCurrentFragment uses to find the fragment
            // again.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec("tab" + i).setIndicator(getTabView(i));
            tabHost.addTab(tabSpec, tabClass[i], null);
            tabHost.setTag(i);

            tabHost.getTabWidget().getChildAt(i).setTag(i);
            // This replaces the tab widget's own click handling, so a header tap changes tabs only
            // through the checks in onClick.
            tabHost.getTabWidget().getChildAt(i).setOnClickListener(this);
        }
    }

    private View getTabView(int index) {
        View view = inflater.inflate(R.layout.item_tabhost, null);

        TextView tv_tab_no = (TextView) view.findViewById(R.id.tab_no);
        TextView tv_tab_title = (TextView) view.findViewById(R.id.tab_title);
        ImageView tv_tab_imageview = (ImageView) view.findViewById(R.id.tab_imageview);
        View line_left = view.findViewById(R.id.tab_line_left);
        View line_right = view.findViewById(R.id.tab_line_right);

        tv_tab_no.setText(String.valueOf(index+1));
        tv_tab_title.setVisibility(View.GONE);
        // Only the first header starts highlighted, and onTabChanged recolours every header on
        // each switch.
        if (index == 0) {
            tv_tab_title.setTextColor(Color.parseColor("#2196F3"));
            tv_tab_imageview.setBackgroundResource(R.drawable.shape_circle_imageview_press);
        }
        // The connector lines are hidden at the outer ends, left of the first step and right of
        // the last.
        line_left.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
        line_right.setVisibility(index == tabClass.length - 1 ? View.INVISIBLE : View.VISIBLE);
        return view;
    }

    public void changeTab(int index) {
        // A pending stepTab wins over index and is cleared, and that jump never raises
        // activationPos. Otherwise activationPos becomes the larger of the two values, so moving
        // from tab 2 back to tab 0 keeps it at 2.
        if (stepTab != -1) {
            tabHost.setCurrentTab(stepTab);
            stepTab = -1;
        } else {
            activationPos = index > activationPos ? index : activationPos;
            tabHost.setCurrentTab(index);
        }
    }

    /**
     * 保存当前Tab的信息
     */
    private void doSaveReferralCondition() {
        // Each fragment does its own save, and it works on whichever tab is showing.
        getCurrentFragment().saveData();
    }

    /**
     * 打开机构推荐页面
     */
    public void openRobotReferralActivity() {
        // If a header tap is pending, it goes to that tab instead of leaving this screen.
        if (stepTab != -1) {
            tabHost.setCurrentTab(stepTab);
            stepTab = -1;
        } else {
            Intent intent = new Intent(this, RobotReferralActivity.class);
            intent.putExtra("CustomerCompanyInfoId", StringUtil.isSame("true", isCompanyOwner) ? customerCompanyInfoId : "");
            intent.putExtra("CustomerPersonInfoId", customerPersonInfoId);
            intent.putExtra("DoHaveMortgageHouse", doHaveMortgageHouse);
            intent.putExtra("DoHaveMortgageCar", doHaveMortgageCar);
            intent.putExtra("DoRecommendManage", isCompanyOwner);
            startActivity(intent);
        }
    }

    //弹出是否放弃编辑信息
    public void showQuitDialog(Context context, String title) {
        PromptManager.showSureDialog(context, title, "取消", "放弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the "give up" choice closes the screen, and cancelling stays on the tab
                // with its edits.
                finish();

            }
        });
    }

    //弹出是否保存编辑信息
    public void showSaveDialog(Context context, String title) {
        PromptManager.showSureDialog(context, title, "不保存", "保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // "Don't save" refreshes the current fragment and then calls changeTab. Because
                // stepTab was set before this dialog, the tapped tab is used rather than the next
                // index.
                getCurrentFragment().refreshView();
                changeTab(tabHost.getCurrentTab() + 1);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // stepTab stays set here, so a later changeTab or openRobotReferralActivity call
                // jumps to the tapped tab.
                doSaveReferralCondition();
            }
        });
    }

    @Override
    public void onTabChanged(String tabId) {
        TabWidget tabw = tabHost.getTabWidget();
        int currentTab = tabHost.getCurrentTab();
        int maxTab = tabw.getChildCount() - 1;
        // Example with activationPos 1: steps 0 and 1 are highlighted, step 2 is grey, and the
        // line between steps 0 and 1 is coloured on both sides.
        for (int i = 0; i <= maxTab; i++) {
            View view = tabw.getChildAt(i);
            TextView tv_tab_title = (TextView) view.findViewById(R.id.tab_title);
            ImageView tv_tab_imageview = (ImageView) view.findViewById(R.id.tab_imageview);
            View line_left = view.findViewById(R.id.tab_line_left);
            View line_right = view.findViewById(R.id.tab_line_right);

            tv_tab_title.setTextColor(Color.parseColor(i <= activationPos ? "#2196F3" : "#DBDBDB"));
            tv_tab_imageview.setBackgroundResource(i <= activationPos ? R.drawable.shape_circle_imageview_press : R.drawable.shape_circle_imageview_normal);
            line_left.setBackgroundColor(Color.parseColor(i <= activationPos ? "#2196F3" : "#DBDBDB"));
            // The right line uses a strict less-than, so the line leaving the furthest step
            // reached stays grey.
            line_right.setBackgroundColor(Color.parseColor(i < activationPos ? "#2196F3" : "#DBDBDB"));
        }
        barUtil.getTitle().setText(titles[currentTab]);
        hideKeyboard();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other results are dropped, and super is not called.
        if (resultCode == RESULT_OK && (requestCode == CODE_PCC || requestCode == CODE_COMPANY)) {
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean checkForm() {
        return getCurrentFragment().checkForm();
    }

    private boolean checkRegular() {
        return getCurrentFragment().checkRegular();
    }

    private boolean isFormChange() {
        return getCurrentFragment().isFormChange();
    }

    /**
     * The fragment is cached per tab index. FragmentTabHost adds a tab's fragment under the tab's tag
     * when that tab is first shown (getFragments() leaves out the detached tabs, so it is looked up by tag).
     */
    private TabFragment getCurrentFragment() {
        int index = tabHost.getCurrentTab();
        if (fragment[index] == null) {
            // A fragment that has not been shown yet is not found by its tag, so the cache slot
            // stays null until a later call finds it.
            fragment[index] = (TabFragment) fragmentManager.findFragmentByTag("tab" + index);
        }
        return fragment[index];
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, any delayed callback that reaches tabHost will find it null.
        tabHost = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
