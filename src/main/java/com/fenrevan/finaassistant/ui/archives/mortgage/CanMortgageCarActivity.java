/*
 * Runs a three-step screen (basic info, insurance, photos) for viewing and saving a mortgage car,
 * using a FragmentTabHost whose tab taps go through this activity's checks. When the customer and
 * application ids differ, onCreate starts a chain of four GET requests: each response sets a done
 * flag and calls getDatas, which sends the next missing request and finally sets which tabs are
 * active. All requests share one callback that sorts replies by tag. The basic-info fragment owns
 * the form: this class asks it to validate, report changes and build the save body. A save
 * response moves on to the next tab or closes the screen.
 */
package com.fenrevan.finaassistant.ui.archives.mortgage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.Material;
import com.fenrevan.finaassistant.ui.archives.bean.Template;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.MortgageCar;
import com.fenrevan.finaassistant.ui.archives.mortgage.fragment.CarBasicInfoFragment;
import com.fenrevan.finaassistant.ui.archives.mortgage.fragment.CarInsuranceInfoFragment;
import com.fenrevan.finaassistant.ui.archives.mortgage.fragment.CarPhotoFragment;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可抵押车辆信息
 */
@SuppressLint("NewApi")
public class CanMortgageCarActivity extends BaseActivity implements TabHost.OnTabChangeListener,
        View.OnLayoutChangeListener, TransitionLayout.ReloadListener {
    /**
     * Request tags. Each one names a single request for the shared callback's dispatch and is
     * cancelled in onDestroy, so a late reply cannot reach a finished activity.
     */
    private static final String TAG_DOSAVE = "CanMortgageCarActivity.doSaveVehicleCollateral";
    private static final String TAG_GETTEMPLATE = "CanMortgageCarActivity.getConfigurationTemplate";// 根据模板ID查询配置的基础模板
    private static final String TAG_GETMETERIALITEM = "CanMortgageCarActivity.getMeterialItem"; // 查询申请人是否上传附件材料
    private static final String TAG_GETINSURANCETEMPLATE = "CanMortgageCarActivity.getInsuranceTemplate";// 查询配置的保险模板
    private static final String TAG_GETINSURANCEDATA = "CanMortgageCarActivity.doGetInsuranceData"; // 保单附件

    /**
     * When customerPersonInfoId equals creditApplicationId the screen runs in customer-archive
     * mode. creditMortgageCarId stays empty until a car is passed in or the first save returns
     * one, and several checks treat empty as "no car yet".
     */
    public String customerPersonInfoId, creditApplicationId, ProductName,
            creditMortgageCarId;
    public boolean isCustomer;// 是否是档案
    public int approveStatus;// 审批状态
    private RelativeLayout root_rl_layout;
    private FragmentManager fragmentManager;
    private FragmentTabHost tabHost;
    private LayoutInflater inflater;
    private String[] tabs = {"基本信息", "保险信息", "照片"};
    @SuppressWarnings("rawtypes")
    private Class[] clz = {CarBasicInfoFragment.class,
            CarInsuranceInfoFragment.class, CarPhotoFragment.class};
    /**
     * Index i matches tab i. Entry 1 is cleared when the insurance template has no fields, and
     * entry 2 is cleared unless the material list holds one of the three car document names.
     */
    public boolean[] isCanShow = {true, true, true};
    /**
     * Only tab 0 starts as reachable. A tab tap is ignored while its entry is false, and
     * onTabChanged colours each indicator from this array.
     */
    public boolean[] isActivation = {true, false, false};
    /**
     * Cache of the tab fragments, filled lazily by getFragment from the "tabN" tags given in
     * initTab.
     */
    private Fragment[] fragment = new Fragment[3];
    private ImageView top_back;// 标题栏返回键
    private TextView top_title;// 标题栏中间标题
    private IButton bt_next;
    public LinearLayout bottom_ll_layout; // 底部布局
    // 抵押车辆信息
    public MortgageCar mortgageCar;
    /**
     * True for a new entry, false when an existing car arrives in the intent. While true,
     * checkVehicleNo highlights the plate field and blocks every move forward.
     */
    public boolean isEmptyVehicleNo = true;

    /**
     * Insurance records from the last GET step. A parse error leaves an empty array, so after that
     * step it is never null. checkAllForm tests each record against the required insurance fields.
     */
    private JSONArray jsonArray;// 保单照片集合
    private boolean isExit = false;// 是否是完成按钮退出
    /**
     * Base template fields. Outside customer mode, checkVehicleNo refuses to go on while this is
     * empty, because that means the first request has not succeeded. Each list is only added to
     * once, since its done flag stops the request being sent again.
     */
    public List<Template.Field> listField = new ArrayList<Template.Field>();
    public List<Template.Field> insuranceField = new ArrayList<Template.Field>();

    private int keyHeight;
    /**
     * Cleared in initData for non-customer views whose approval status is not one of the editable
     * values. When false, onTabChanged leaves the bottom bar hidden and checkForm passes without
     * validating.
     */
    public boolean isCanEdit = true;// 是否能编辑

    // 服务端数据加载完成的标识
    private boolean isConfigTemplateOk = false;// 是否获取到了基础模板
    private boolean isServerMetrialOk = false;// 是否获取到服务端材料信息
    private boolean isInsuranceTemplateOk = false;// 是否获取到保险模板
    private boolean isInsuranceDataOk = false;// 是否获取到保险保单照片


    private TransitionLayout transitionLayout;
    /**
     * Tab the user tapped while the save dialog was pending, or -1 for none. changeTab uses it in
     * place of its argument once and then resets it, so the tap target survives both the save path
     * and the don't-save path.
     */
    private int stepTab = -1;// 判断底部步骤条处理

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_can_mortgage_car);
        // initView must run before initData, because initData may hide bottom_ll_layout. Both must
        // run before initTab and before the mode check, which need the tab host and the ids.
        initView();
        initData();
        initListener();
        initTab();
        // Customer mode skips the server load chain. If a car already exists, all tabs are
        // unlocked and onTabChanged is called directly to refresh the indicators and button text.
        if (customerPersonInfoId.equals(creditApplicationId)) {// 客户查看
            transitionLayout.showContent();
            if (StringUtil.isNotEmpty(creditMortgageCarId)) {
                isActivation[1] = true;
                isActivation[2] = true;
                onTabChanged(null);// 方便在进入的时候底部按钮的显示性问题
            }
        } else {// 申请查看
            // Application mode shows content only once the fourth request succeeds, because
            // TAG_GETINSURANCEDATA is the only reply that calls showContent.
            getConfigurationTemplate();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are passed on, to the fragment of the tab currently shown, found
        // by its "tabN" tag. Other results are dropped.
        if (resultCode == RESULT_OK) {
            Fragment currentFragment = fragmentManager
                    .findFragmentByTag(tabHost.getCurrentTabTag());// 获取当前的Fragment
            currentFragment.onActivityResult(requestCode, resultCode, data);// 用该方法通知Fragment的回调函数。
        }
    }

    private void initListener() {
        tabHost.setOnTabChangedListener(this);
        // Taps on the Next button, the back arrow and the tab indicators (set in initTab) all go
        // to the one onClick below, which tells them apart by view id.
        bt_next.setOnClickListener(this);
        top_back.setOnClickListener(this);
        root_rl_layout.addOnLayoutChangeListener(this);
        transitionLayout.setReloadListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clears any pending tab target on every click, so only a tab tap that opens the save
        // dialog sets a new one.
        stepTab = -1;
        switch (v.getId()) {
            case R.id.mortgage_car_bt_next:
                // On the photo tab the button reads "完成" and closes the screen without validating
                // or saving.
                if (tabHost.getCurrentTab() == 2) {// 完成
                    onSuccessQuit();
                } else {
                    // The checks run left to right and stop at the first failure, so the plate
                    // check comes first and the current tab's own validation comes last. A changed
                    // form is saved, and the save reply moves to the next tab; an unchanged form
                    // moves on at once.
                    if (checkVehicleNo() && checkRegular() && checkForm(true)) {
                        if (isFormChange()) {// 拦截
                            PromptManager.showProgressDialog(this, null, "保存中");
                            doSaveVehicleCollateral();
                        } else {
                            if (tabHost.getCurrentTab() < tabs.length - 1) {
                                changeTab(tabHost.getCurrentTab() + 1);
                            } else {
                                onSuccessQuit();
                            }
                        }
                    }
                }
                break;
            case R.id.item_can_mortgage_car_tab: {
                // The tag is the tab index set in initTab. A tap on another tab needs a saved car
                // id, a filled plate and an activated target tab before anything happens.
                int curTab = Integer.valueOf(v.getTag().toString());
                if (curTab != tabHost.getCurrentTab()) {
                    if (StringUtil.isNotEmpty(creditMortgageCarId)) {// 必须选择了车辆信息
                        if (checkVehicleNo()) {// 车辆信息已选择
                            if (isActivation[curTab]) {
                                // Leaving the photo tab needs no validation. Leaving tabs 0 or 1
                                // with unsaved changes opens the save dialog, and either choice
                                // there later lands on curTab through stepTab.
                                if (tabHost.getCurrentTab() != 2) {
                                    if (checkRegular() && checkForm(true)) {
                                        if (isFormChange()) {
                                            showSaveDialog(this,
                                                    "信息项已修改是否保存？");
                                            stepTab = curTab;
                                        } else {
                                            changeTab(curTab);
                                        }
                                    }
                                } else {
                                    changeTab(curTab);
                                }
                            }
                        }
                    }
                }
                break;
            }
            case R.id.top_back:
                if (isFormChange()) {
                    showQuitDialog(this, "信息项已修改是否放弃保存？");
                } else {
                    onSuccessQuit();
                }
                break;
        }
    }

    /**
     * Requires the CustomerPersonInfoId extra, since equals is called on it. A missing
     * ApproveStatus defaults to 101, which is not an editable status, so a non-customer view
     * opened without it is read-only.
     */
    private void initData() {
        customerPersonInfoId = getIntent().getStringExtra("CustomerPersonInfoId");
        creditApplicationId = getIntent().getStringExtra("CreditApplicationId");
        approveStatus = getIntent().getIntExtra("ApproveStatus", 101);
        isCustomer = customerPersonInfoId.equals(creditApplicationId) ? true : false;
        ProductName = getIntent().getStringExtra("ProductName");
        // An existing car arrives as the "mortgageInfo" serializable extra. Its id unlocks tab
        // taps, and clearing isEmptyVehicleNo lets the plate check pass.
        if (getIntent().getSerializableExtra("mortgageInfo") != null) {// 非新增
            mortgageCar = (MortgageCar) getIntent().getSerializableExtra("mortgageInfo");
            creditMortgageCarId = mortgageCar.CreditMortgageCarId;
            isEmptyVehicleNo = false;
        }
        if (!isCustomer) {// 不是客户
            if (!(approveStatus == 0 || approveStatus == -2 || approveStatus == -3 ||
                    approveStatus == -21 || approveStatus == -32)) {
                isCanEdit = false;
                bottom_ll_layout.setVisibility(View.GONE);
            }
        }
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight(); // 屏幕高度（像素，如：1280px）
        // Worked value: a 1280 px tall screen gives keyHeight 426 (integer division).
        keyHeight = screenHeight / 3;// 弹起高度为屏幕高度的1/3
    }

    private void initView() {
        top_back = (ImageView) findViewById(R.id.top_back);
        top_back.setImageResource(R.drawable.generic_icon_back_click);
        top_back.setPadding(DensityUtil.dip2px(this, 10),
                DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
                DensityUtil.dip2px(this, 11));
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("可抵押车辆信息");
        inflater = LayoutInflater.from(this);
        bt_next = (IButton) findViewById(R.id.mortgage_car_bt_next);
        tabHost = (FragmentTabHost) findViewById(R.id.mortgage_car_tabHost);
        // FragmentTabHost must be set up with the container id before addTab is called in initTab.
        // The divider is removed and 15 dp side margins are added to the tab strip.
        tabHost.setup(this, super.getSupportFragmentManager(),
                R.id.mortgage_car_fl_content);
        tabHost.getTabWidget().setDividerDrawable(null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(DensityUtil.dip2px(this, 15), 0,
                DensityUtil.dip2px(this, 15), 0);
        tabHost.getTabWidget().setLayoutParams(params);
        fragmentManager = getSupportFragmentManager();
        root_rl_layout = (RelativeLayout) findViewById(R.id.root_rl_layout);
        bottom_ll_layout = (LinearLayout) findViewById(R.id.mortgage_car_ll_bottom);
        transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
    }

    /**
     * tabId is not used, so callers pass null just to refresh the bottom button text and the
     * indicator colours from isActivation. For a read-only view the bottom bar stays as initData
     * left it.
     */
    @Override
    public void onTabChanged(String tabId) {
        if (isCanEdit) {
            if (tabHost.getCurrentTab() == 0) {
                bottom_ll_layout.setVisibility(View.VISIBLE);
                bt_next.setText("保存且下一步");
            } else if (tabHost.getCurrentTab() == 1) {
                bottom_ll_layout.setVisibility(View.VISIBLE);
                bt_next.setText("下一步");
            } else {
                bottom_ll_layout.setVisibility(View.VISIBLE);
                bt_next.setText("完成");
            }
        }
        TabWidget tabw = tabHost.getTabWidget();
        for (int i = 0; i < tabw.getChildCount(); i++) {
            View view = tabw.getChildAt(i);
            TextView tv_tab_no = (TextView) view.findViewById(R.id.tab_no);
            TextView tv_tab_title = (TextView) view.findViewById(R.id.tab_title);
            ImageView tv_tab_imageview = (ImageView) view
                    .findViewById(R.id.tab_imageview);
            if (isActivation[i]) {// 激活颜色显示
                tv_tab_no.setTextColor(Color.parseColor("#FFFFFF"));
                tv_tab_title.setTextColor(Color.parseColor("#46AFFF"));
                tv_tab_imageview
                        .setBackgroundResource(R.drawable.shape_circle_imageview_press);
            } else {// 非激活颜色显示
                tv_tab_no.setTextColor(Color.parseColor("#E5E5E5"));
                tv_tab_title.setTextColor(Color.parseColor("#8D8D8D"));
                tv_tab_imageview
                        .setBackgroundResource(R.drawable.shape_circle_imageview_normal);
            }
        }
        // Closing the keyboard on every tab refresh keeps it from staying open over a fragment
        // that is no longer shown.
        hideKeyboard();
    }

    /**
     * Tags "tab0".."tab2" are the names getFragment and onActivityResult use for lookups. Each
     * indicator gets its index as its tag and this activity as its click listener, so a tap goes
     * through onClick's checks instead of switching tabs straight away.
     */
    private void initTab() {
        for (int i = 0; i < tabs.length; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec("tab" + i)
                    .setIndicator(getTabView(i));
            tabHost.addTab(tabSpec, clz[i], null);
            tabHost.setTag(i);
            tabHost.getTabWidget().getChildAt(i).setTag(i);
            tabHost.getTabWidget().getChildAt(i).setOnClickListener(this);
        }
    }

    // 初始化TabHost选项卡布局
    private View getTabView(int index) {
        View view = inflater.inflate(R.layout.item_can_mortgage_car_tabhost, null);
        TextView tv_tab_no = (TextView) view.findViewById(R.id.tab_no);
        TextView tv_tab_title = (TextView) view.findViewById(R.id.tab_title);
        ImageView tv_tab_imageview = (ImageView) view
                .findViewById(R.id.tab_imageview);
        tv_tab_no.setText(String.valueOf(index + 1));
        tv_tab_title.setText(tabs[index]);
        if (index == 0) {
            tv_tab_no.setTextColor(Color.parseColor("#FFFFFF"));
            tv_tab_title.setTextColor(Color.parseColor("#46AFFF"));
            tv_tab_imageview
                    .setBackgroundResource(R.drawable.shape_circle_imageview_press);
        }
        return view;
    }

    /**
     * A pending stepTab wins over index. For example, a tap on tab 2 from tab 0 with changes,
     * followed by "保存", calls changeTab(1) from the save reply but shows tab 2. Without a pending
     * tab the target is activated first. An index of 3 or more closes the screen.
     */
    private void changeTab(int index) {
        if (index < 0) {
            return;
        } else if (index < tabs.length) {
            if (stepTab != -1) {// 底部单步处理
                tabHost.setCurrentTab(stepTab);
                stepTab = -1;
            } else {
                isActivation[index] = true;
                tabHost.setCurrentTab(index);
            }
        } else if (index >= tabs.length) {
            onSuccessQuit();// 退出
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        okHttp.cancelTag(TAG_DOSAVE);
        okHttp.cancelTag(TAG_GETTEMPLATE);
        okHttp.cancelTag(TAG_GETINSURANCETEMPLATE);
        okHttp.cancelTag(TAG_GETMETERIALITEM);
        okHttp.cancelTag(TAG_GETINSURANCEDATA);
    }

    /**
     * System back follows the same rule as the title-bar arrow: ask before discarding changes,
     * otherwise close at once.
     */
    @Override
    public void onBackPressed() {
        if (isFormChange()) {
            showQuitDialog(this, "信息项已修改是否放弃保存？");
        } else {
            onSuccessQuit();
        }
    }

    /**
     * Turns the plate row pink and shows a toast while the plate is empty; otherwise it resets the
     * row to white. Outside customer mode it also fails until the base template has loaded.
     */
    private boolean checkVehicleNo() {
        boolean result = false;
        CarBasicInfoFragment basicInfoFragment = (CarBasicInfoFragment) getFragment(0);
        if (isEmptyVehicleNo && tabHost.getCurrentTab() >= 0) {
            basicInfoFragment.getVehicleNoLayout().setBackgroundColor(
                    Color.parseColor("#FFE3E1"));
            PromptManager.showToast(this, "请填写抵押车辆牌号");
        } else {
            if (!isEmptyVehicleNo) {
                basicInfoFragment.getVehicleNoLayout().setBackgroundColor(Color.WHITE);
            }
            if (!isCustomer && listField.size() <= 0) {
                PromptManager.showToast(this, "请刷新重试");
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Change detection is delegated to the basic-info fragment, so only edits on the first tab
     * cause a save prompt.
     */
    private boolean isFormChange() {
        return ((CarBasicInfoFragment) getFragment(0)).isFormChange();
    }

    /**
     * Validates only the fragment of the current tab, which FragmentTabHost has created by then.
     * isShowMessage reaches only the basic-info check. Customer mode and read-only views always
     * pass.
     */
    private boolean checkForm(boolean isShowMessage) {
        boolean isOk = false;
        if (!isCustomer && isCanEdit) {
            if (tabHost.getCurrentTab() == 0) {// 输入检测
                isOk = ((CarBasicInfoFragment) getFragment(0))
                        .checkForm(isShowMessage);
            } else if (tabHost.getCurrentTab() == 1) {
                isOk = ((CarInsuranceInfoFragment) getFragment(1))
                        .checkForm();
            }
            if (tabHost.getCurrentTab() == 2) {
                isOk = ((CarPhotoFragment) getFragment(2)).checkForm();
            }
        } else {
            isOk = true;
        }

        return isOk;
    }

    private void updateValue() {
        ((CarBasicInfoFragment) getFragment(0)).updateValue();
    }

    private void updateView() {
        ((CarBasicInfoFragment) getFragment(0)).updateView();
    }

    private boolean checkRegular() {
        return ((CarBasicInfoFragment) getFragment(0)).checkRegular();
    }

    // 是否放弃保存
    public void showQuitDialog(Context context, String title) {
        PromptManager.showSureDialog(context, title, "取消", "放弃保存",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onSuccessQuit();
                    }
                });
    }

    // 是否保存提示
    public void showSaveDialog(Context context, String title) {
        PromptManager.showSureDialog(context, title, "不保存", "保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                changeTab(tabHost.getCurrentTab() + 1);
                updateView();// 刷新值
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PromptManager.showProgressDialog(CanMortgageCarActivity.this, null, "保存中");
                doSaveVehicleCollateral();// 保存
            }
        });
    }

    /**
     * The save URL depends on customer mode. The body comes from getIFormbody, and the reply is
     * handled under TAG_DOSAVE in the shared callback.
     */
    private void doSaveVehicleCollateral() {
        String uri = ConstantValues.uri.saveCreditMortgageCar(
                creditApplicationId, isCustomer);
        okHttp.post(uri, getIFormbody(), TAG_DOSAVE, callBack);
    }

    private void getConfigurationTemplate() {
        // The base and insurance templates share one endpoint and differ only by the template name
        // passed.
        String uri = ConstantValues.uri.getConfigurationTemplate(creditApplicationId, "CreditMortgageCar");
        okHttp.get(uri, TAG_GETTEMPLATE, callBack);
    }

    private void getMetrailItem() {
        okHttp.get(ConstantValues.uri.getApplyMaterialLists(creditApplicationId),
                TAG_GETMETERIALITEM, callBack);// 服务端数据
    }

    private void getInsuranceTemplate() {
        String uri = ConstantValues.uri.getConfigurationTemplate(creditApplicationId, "CreditMortgageCarInsurance");
        okHttp.get(uri, TAG_GETINSURANCETEMPLATE, callBack);
    }

    private void getInsuranceData() {
        String uri = ConstantValues.uri.getCreditMortgageCarInsurance(
                creditApplicationId, creditMortgageCarId, isCustomer);
        okHttp.get(uri, TAG_GETINSURANCEDATA, callBack);
    }

    /**
     * Ids go first, CustomerPersonInfoId only in customer mode, and then the basic-info fragment
     * adds its own form fields to the same builder before it is built.
     */
    private IFormbody getIFormbody() {
        IFormbody.Builder builder = new IFormbody.Builder();
        builder.add("CreditMortgageCarId", creditMortgageCarId);
        if (isCustomer) {
            builder.add("CustomerPersonInfoId", customerPersonInfoId);
        }
        builder.add("CreditApplicationId", creditApplicationId);
        return ((CarBasicInfoFragment) getFragment(0)).getFormData(builder).build();
    }

    /**
     * Each call sends exactly one missing request in the fixed order: base template, insurance
     * template, material list, insurance data. Each success calls back here, so the chain runs one
     * step at a time. The basic fragment's updateView runs once both templates are present. When
     * all four are done, read-only views unlock every tab and editable views work out access from
     * the loaded data.
     */
    private void getDatas() {
        if (!isConfigTemplateOk) {
            getConfigurationTemplate();
        } else if (isConfigTemplateOk && !isInsuranceTemplateOk) {
            getInsuranceTemplate();
        } else if (isConfigTemplateOk && isInsuranceTemplateOk && !isServerMetrialOk) {
            ((CarBasicInfoFragment) getFragment(0)).updateView();// 更新值
            getMetrailItem();
        } else if (isConfigTemplateOk && isInsuranceTemplateOk && isServerMetrialOk && !isInsuranceDataOk) {
            getInsuranceData();
        } else {
            if (!isCanEdit) {
                isActivation[1] = true;
                isActivation[2] = true;
            } else {// 重新检查激活标记
                checkAllForm();
            }
            onTabChanged(null);// 方便在进入的时候底部按钮的显示性问题
        }
    }

    // 拍照是否完成
    private void checkAllForm() {
        if (!isCustomer) {
            if (checkForm(false)) {
                isActivation[1] = true;
                isActivation[2] = true;
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject json = jsonArray.getJSONObject(i);
                            for (Template.Field f : insuranceField) {
                                if (f.isFlagRequired()) {// 配置模板控制的
                                    if (StringUtil.isEmpty(json
                                            .optString(f.getFieldName()))) {
                                        isActivation[2] = false;
                                        break;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Stops at the first record that locks the photo tab, since later records
                        // cannot unlock it.
                        if (!isActivation[2]) {
                            return;
                        }
                    }
                } else {
                    for (Template.Field f : insuranceField) {
                        if (f.isFlagRequired()) {// 配置模板控制的
                            isActivation[2] = false;
                            return;
                        }
                    }
                }
            } else {
                updateView();
            }
        }
    }

    /**
     * A null lookup result, when the fragment is not yet created, is stored as null, so the next
     * call looks it up again.
     */
    public Fragment getFragment(int index) {
        if (fragment[index] == null) {
            Fragment f = getSupportFragmentManager().findFragmentByTag("tab" + index);
            if (fragment != null)
                fragment[index] = f;
        }
        return fragment[index];
    }

    private OkStringCallBack callBack = new OkStringCallBack(this) {

        @Override
        public void onFailure(Object tag, IOException e) {
            // A failure on any of the four load requests shows the reload view, whose reload
            // callback resumes getDatas. A failed save only closes the progress dialog and shows a
            // toast.
            if (tag.equals(TAG_GETTEMPLATE) || tag.equals(TAG_GETMETERIALITEM)
                    || tag.equals(TAG_GETINSURANCETEMPLATE)
                    || tag.equals(TAG_GETINSURANCEDATA)) {
                transitionLayout.showReload();
            } else if (tag.equals(TAG_DOSAVE)) {
                PromptManager.closeProgressDialog();
                PromptManager.showToast(CanMortgageCarActivity.this, R.string.fail_message);
            }
        }

        @Override
        public void onResponse(Object tag, Response response, String t) {
            if (tag.equals(TAG_GETTEMPLATE)) {// 模板获取成功（查看的时候）
                Template template = GsonUtils.jsonToBean(t, Template.class);
                if (template == null) {
                    // An unparsable template is treated as a network failure, with a null
                    // exception, so the user can retry through the reload view.
                    onFailure(tag, null);
                    return;
                }
                isConfigTemplateOk = true;
                listField.addAll(template.getFields());
                getDatas();
            } else if (tag.equals(TAG_GETINSURANCETEMPLATE)) {
                Template template = GsonUtils.jsonToBean(t, Template.class);
                if (template == null) {
                    onFailure(tag, null);
                    return;
                }
                isInsuranceTemplateOk = true;
                // An empty insurance template clears isCanShow[1] and leaves insuranceField empty,
                // so checkAllForm finds no required fields.
                if (template.getFields().size() <= 0) {
                    isCanShow[1] = false;
                } else {
                    insuranceField.addAll(template.getFields());
                }
                getDatas();
            } else if (tag.equals(TAG_GETMETERIALITEM)) {// 后台获取附件
                isServerMetrialOk = true;
                // Defaults to hidden and turns on when any returned material has one of the three
                // car document display names.
                isCanShow[2] = false;
                Material[] infos = GsonUtils
                        .jsonToBean(t, Material[].class);
                if (infos != null && infos.length > 0) {
                    for (int i = 0; i < infos.length; i++) {
                        if (infos[i].DisplayName.equals("抵押车辆登记证")
                                || infos[i].DisplayName.equals("抵押车辆行驶证")
                                || infos[i].DisplayName.equals("抵押车辆实物照片")) {
                            isCanShow[2] = true;
                        }
                    }
                }
                getDatas();
            } else if (tag.equals(TAG_GETINSURANCEDATA)) {
                // Last step of the load chain, so the content is shown here before getDatas
                // finishes the activation pass.
                transitionLayout.showContent();
                isInsuranceDataOk = true;
                try {
                    jsonArray = new JSONArray(t);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonArray = new JSONArray();
                }
                getDatas();
            } else if (tag.equals(TAG_DOSAVE)) {// 保存提交返回
                try {
                    PromptManager.closeProgressDialog();
                    JSONObject object = new JSONObject(t);
                    // On success the returned car replaces the held one, and its id is stored only
                    // if none was known yet. On the photo tab the screen closes. On earlier tabs
                    // the activation flags are refreshed before moving one tab forward (or to
                    // stepTab). The basic fragment then takes the saved values. A false Status
                    // shows the server Message if it has one.
                    if (object.getBoolean("Status")) {
                        if (StringUtil.isNotEmpty(object.getString("Result"))) {// 返回数据
                            mortgageCar = GsonUtils.jsonToBean(object.getString("Result"), MortgageCar.class);
                            if (StringUtil.isEmpty(creditMortgageCarId)) {
                                creditMortgageCarId = mortgageCar.CreditMortgageCarId;
                            }
                            if (tabHost.getCurrentTab() == 2 || isExit) {// 完成
                                onSuccessQuit();
                            }
                        }
                        if (!(tabHost.getCurrentTab() >= tabs.length - 1) && !isExit) { // 可以进行下一步并且不是退出
                            if (isCustomer) {
                                isActivation[1] = true;
                                isActivation[2] = true;
                            }
                            checkAllForm();// 重新检查激活标记
                            changeTab(tabHost.getCurrentTab() + 1);
                        }
                        updateValue();// 抵押车辆更新相关值
                    } else {
                        if (StringUtil.isNotEmpty(object.getString("Message"))) {
                            PromptManager.showToast(CanMortgageCarActivity.this, object.getString("Message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * A result with the car under "MortgageCarInfo" is set only when a car id exists. Otherwise
     * the activity finishes without setting a result, so the caller gets the default cancelled
     * result.
     */
    private void onSuccessQuit() {// 结束页面
        if (StringUtil.isNotEmpty(creditMortgageCarId)) {// 不为空
            Intent intent = new Intent();
            intent.putExtra("MortgageCarInfo", mortgageCar);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    /**
     * Called from the reload view after a failure. It shows the loader again and resumes the chain
     * at the first request whose flag is still false.
     */
    @Override
    public void reload() {
        transitionLayout.showLoading();
        getDatas();
    }
}
