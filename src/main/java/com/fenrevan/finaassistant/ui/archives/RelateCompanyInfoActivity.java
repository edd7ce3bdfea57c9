/*
 * Shows a grid of company archive forms with their completion state and sends each tap to the
 * matching edit screen. The incoming intent picks one of two modes. Without a credit application
 * id, the user's company list is fetched first (GET_COMPANYLIST), its first real company is
 * selected, and then the per-form completion is fetched (GET_COMPANYINFO). With an application id,
 * completion is fetched directly. Both requests share okCallback, which tells them apart by tag
 * and rebuilds the lists field that backs the adapter. Pull-to-refresh, child-screen results and
 * an update broadcast all re-enter this fetch path using id, isCustomer and customerCompanyInfoId.
 */
package com.fenrevan.finaassistant.ui.archives;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.adapter.PersonalInfoAdapter;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.common.presenter.ArchivesSelectCompanyPresenter;
import com.fenrevan.finaassistant.entity.CompanyInfo;
import com.fenrevan.finaassistant.ui.archives.bean.FormCompletion;
import com.fenrevan.finaassistant.ui.h5.activity.H5RongCatActivity;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.LoadingUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * 关联企业信息界面
 */

public class RelateCompanyInfoActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Backing list of the adapter; it is cleared and refilled in place on each completion
     * response, so the adapter keeps pointing at the same instance.
     */
    private List<FormCompletion> lists = new ArrayList<FormCompletion>();
    private PersonalInfoAdapter adapter;
    private View loading;
    private GridView gridView;
    private LoadingUtil loadUtil;
    private SwipeRefreshLayout refresh;
    private ImageView top_back;
    private TextView top_title, changeCompany;
    private String userId;
    /**
     * Read from the intent; when empty or absent the screen runs in customer mode.
     */
    public String creditApplicationId;
    /**
     * Id passed to both requests: the user id in customer mode, the application id otherwise.
     */
    private String id = null;
    private boolean isCustomer = false;
    private String customerCompanyInfoId;//企业档案列表中，登录用户所选择的企业id
    private List<CompanyInfo> companyLists;//企业档案列表
    private TextView companyName;
    /**
     * Together with haveSign, taken from the CreditCompanySigningInfo row and used in onItemClick
     * to gate the member-fee entry.
     */
    private double completeRate = 0;//网络会员签约的完成率
    private boolean haveSign = false;

    /**
     * 网络请求回调接口
     */
    private OkStringCallBack okCallback = new OkStringCallBack(RelateCompanyInfoActivity.this) {

        @Override
        public void onResponse(Object tag, Response response, String resultStr) {

            // The tag is the request code given to okHttp.get, so it identifies which of the two
            // requests answered.
            int type = (Integer) tag;
            if (type == GET_COMPANYINFO) {
                FormCompletion[] info = GsonUtils.jsonToBean(resultStr,
                        FormCompletion[].class);
                // 把请求到的企业相关数据按表名保存到map中
                Map<String, FormCompletion> map = new HashMap<String, FormCompletion>();
                // Reset before parsing so a refresh neither appends duplicates nor keeps signing
                // state from a previous company.
                lists.clear();
                haveSign = false;
                completeRate = 0;
                for (int i = 0; i < info.length; i++) {
                    // Only rows whose table name contains "Company" can reach the grid; this
                    // includes CustomerCompanyCoreDatas.
                    if (info[i].TableName.contains("Company")) {
                        map.put(info[i].TableName, info[i]);
                    }
                    // The signing row feeds the member-fee gate even though it is also shown as a
                    // normal item.
                    if (info[i].TableName.equals("CreditCompanySigningInfo")) {
                        haveSign = true;
                        completeRate = info[i].CompleteRate;
                    }
                }

                // Each sortInfo call inserts at index 0, so the last call ends up first. The grid
                // order is CustomerCompanyCoreDatas, CreditCompanyInfo, Office, Assets,
                // Corporation, Qualifications, Tax, Customer, Signing, MemberFee. Tables absent
                // from the map are skipped, and map rows not named here are never shown.
                sortInfo("CreditCompanyMemberFee", map);
                sortInfo("CreditCompanySigningInfo", map);
                sortInfo("CreditCompanyCustomerInfo", map);
                sortInfo("CreditCompanyTaxInfo", map);
                sortInfo("CreditCompanyQualificationsInfo", map);
                sortInfo("CreditCompanyCorporationInfo", map);
                sortInfo("CreditCompanyAssetsInfo", map);
                sortInfo("CreditCompanyOfficeInfo", map);
                sortInfo("CreditCompanyInfo", map);
                sortInfo("CustomerCompanyCoreDatas", map);
                adapter.notifyDataSetChanged();

            } else if (type == GET_COMPANYLIST) {
                // Index 0 becomes a placeholder "add new company" entry with no Id, so real
                // companies start at index 1; switchCompany relies on this split.
                companyLists.clear();
                CompanyInfo[] lists = GsonUtils.jsonToBean(resultStr, CompanyInfo[].class);
                CompanyInfo info = new CompanyInfo();
                info.Name = "添加新的企业";
                companyLists.add(info);
                if (lists != null && lists.length > 0) {
                    for (CompanyInfo listInfo : lists) {
                        companyLists.add(listInfo);
                    }

                    // With the placeholder plus at least one fetched company the size is at least
                    // 2, so index 1 is the first real company and becomes the selection.
                    if (companyLists.size() >= 1) {
                        companyName.setVisibility(View.VISIBLE);
                        companyName.setText(companyLists.get(1).Name);
                        customerCompanyInfoId = companyLists.get(1).Id;
                    }
                }
                // Runs even when no companies came back; customerCompanyInfoId then keeps its
                // previous value, which is null on first load.
                getCompanyInfo();
            }

            // Runs for both response types, stopping the pull spinner and revealing the grid.
            refresh.setRefreshing(false);
            loadUtil.setListShown(true, true, loading, gridView);

        }

        @Override
        public void onFailure(Object tag, IOException e) {
            int Type = (Integer) tag;
            // On failure only the spinner and loading view are reset; lists keeps its previous
            // contents.
            refresh.setRefreshing(false);
            loadUtil.setListShown(true, true, loading, gridView);

        }
    };

    /**
     * Request tags used to route responses inside okCallback.
     */
    private static final int GET_COMPANYINFO = 11, GET_COMPANYLIST = 10;
    private static final int REQUESTCODE = 12;
    /**
     * Intent and broadcast extra keys shared with the child screens and with the sender of the
     * update broadcast.
     */
    public static final String KEY_APPLICATIONID = "CreditApplicationId", KEY_COMPANYID = "companyId",
            KEY_CUSTOMERPERSONID = "CustomerPersonInfoId", KEY_COMPANYNAME = "companyName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_personalinfo);
        initToolBar();
        // initView must run before initData, because initData uses gridView, changeCompany and
        // top_title.
        initView();
        initData();

        /**
         * 注册广播
         */
        registerBroadcast();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration done in onCreate.
        unregisterReceiver(updateReceiver);
    }

    private void initToolBar() {
        top_back = (ImageView) findViewById(R.id.top_back);
        top_title = (TextView) findViewById(R.id.top_title);
        changeCompany = (TextView) findViewById(R.id.tv_top_right);

        top_back.setImageResource(R.drawable.generic_icon_back_click);
        // Padding is given in dp and converted to pixels for the current screen density.
        top_back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
                DensityUtil.dip2px(this, 11));

        top_title.setText("关联企业信息");

        top_back.setOnClickListener(this);
        changeCompany.setOnClickListener(this);
    }

    private void initView() {

        loading = findViewById(R.id.rl_apply_loading);
        gridView = (GridView) findViewById(R.id.gv_info);
        companyName = (TextView) findViewById(R.id.btn_companyName);

        gridView.setPadding(0, DensityUtil.dip2px(this, 20), 0, 0);

        refresh = (SwipeRefreshLayout) findViewById(R.id.srl_info_refresh);
        refresh.setOnRefreshListener(this);
        // 旋转进度是一个或多个颜色之间切换的,你可以设置这个方法去提供的颜色
        refresh.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_blue_dark,
                android.R.color.holo_blue_bright);

        loadUtil = new LoadingUtil(this);
        // The adapter receives the same lists instance that okCallback rebuilds, so
        // notifyDataSetChanged is enough to refresh the grid.
        adapter = new PersonalInfoAdapter(this, lists);
        gridView.setAdapter(adapter);
        gridView.setVerticalSpacing(0);
        gridView.setHorizontalSpacing(0);
        gridView.setOnItemClickListener(this);

    }

    private void initData() {

        creditApplicationId = getIntent().getStringExtra(KEY_APPLICATIONID);
        // User id from stored preferences; an empty string if none is saved.
        userId = Preferences.getString(this, "UserInfo", "USERID", "");

        adapter = new PersonalInfoAdapter(this, lists);
        gridView.setAdapter(adapter);
        // 添加是否为客户的逻辑
        if (StringUtil.isEmpty(creditApplicationId)) {
            // companyLists is created only in customer mode. In application mode the right-hand
            // button is hidden, so its selector cannot be opened.
            companyLists = new ArrayList<CompanyInfo>();
            isCustomer = true;
            id = userId;
            changeCompany.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) changeCompany.getLayoutParams();
            // Widens the right toolbar label to 70dp to fit the switch-company text.
            lp.width = DensityUtil.dip2px(RelateCompanyInfoActivity.this, 70);
            changeCompany.setLayoutParams(lp);
            top_title.setText("企业档案");
            changeCompany.setText("切换企业");
            changeCompany.setTextSize(12);
            getCompanyList();
        } else {
            isCustomer = false;
            id = creditApplicationId;
            top_title.setText("关联企业信息");
            changeCompany.setVisibility(View.GONE);
            // In application mode the selected company id comes from the caller instead of from a
            // list request.
            customerCompanyInfoId = getIntent().getStringExtra("CustomerCompanyInfoId");
            getCompanyInfo();
        }

    }

    /**
     * 获取企业档案各项信息的完成情况
     */
    private void getCompanyInfo() {
        // The mode flag tells the endpoint whether id is a user id or an application id;
        // customerCompanyInfoId narrows it to one company.
        okHttp.get(ConstantValues.uri.getApplyInfoIntegrity(id, isCustomer, customerCompanyInfoId), GET_COMPANYINFO,
                okCallback);
    }

    /**
     * 获取企业列表
     */
    private void getCompanyList() {
        okHttp.get(ConstantValues.uri.getCompanyLists(id), GET_COMPANYLIST, okCallback);
    }

    /**
     * Prepends the row for TableName if the response contained it, pushing earlier insertions one
     * slot down.
     */
    private void sortInfo(String TableName, Map<String, FormCompletion> map) {

        if (map.containsKey(TableName))
            lists.add(0, map.get(TableName));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //企业基本信息未完善的话，只能点击企业基本信息和核心企业数据
        if(!lists.get(position).TableName.equals("CreditCompanyInfo") && !"CustomerCompanyCoreDatas"
                .equals(lists.get(position).TableName)){
            // Reached only for items other than basic info and core data. If basic info is at 0%
            // completion, those other items stay locked.
            if(!isCanOnclick()){
                PromptManager.showToast(this,"请先完善企业基本信息,完善后请刷新");
                return;
            }
        }
        String TableName = lists.get(position).TableName;
        // Member fee opens directly in application mode when no signing row exists. Otherwise it
        // needs a non-zero signing completion: for example, a signing row at 0 shows a toast,
        // while 0.5 opens the list.
        if ("CreditCompanyMemberFee".equals(TableName)) {
            if (!isCustomer && !haveSign) {
                Intent intent_base;
                intent_base = new Intent(this, ArchivesMemberfeeListsActivity.class);
                intent_base.putExtra(KEY_CUSTOMERPERSONID, userId);
                intent_base.putExtra(KEY_APPLICATIONID, creditApplicationId);
                intent_base.putExtra("CustomerCompanyInfoId",customerCompanyInfoId);
                startActivityForResult(intent_base, REQUESTCODE);
            } else if (completeRate == 0) {//网络会员签约未完成
                PromptManager.showToast(this, "请先完善网络会员签约");
            } else {
                Intent intent_base;
                intent_base = new Intent(this, ArchivesMemberfeeListsActivity.class);
                intent_base.putExtra(KEY_CUSTOMERPERSONID, userId);
                intent_base.putExtra(KEY_APPLICATIONID, creditApplicationId);
                intent_base.putExtra("CustomerCompanyInfoId",customerCompanyInfoId);
                startActivityForResult(intent_base, REQUESTCODE);
            }
        } else if ("CreditCompanyQualificationsInfo".equals(TableName)) {
            // Qualifications, tax and the generic forms below all pass the same three extras and
            // use REQUESTCODE, so saving in any of them triggers onActivityResult.
            Intent intent = new Intent(this, ArchivesCompanyQualificationListActivity.class);
            intent.putExtra(KEY_CUSTOMERPERSONID,userId);
            intent.putExtra(KEY_APPLICATIONID,creditApplicationId);
            intent.putExtra("CustomerCompanyInfoId",customerCompanyInfoId);
            startActivityForResult(intent, REQUESTCODE);
        } else if ("CreditCompanyTaxInfo".equals(TableName)) {
            //当是企业纳税信息时直接进入列表界面
            Intent intent = new Intent(this, CorporateTaxActivity.class);
            intent.putExtra(KEY_APPLICATIONID, creditApplicationId);
            intent.putExtra(KEY_CUSTOMERPERSONID, userId);
            intent.putExtra("CustomerCompanyInfoId",customerCompanyInfoId);
            startActivityForResult(intent, REQUESTCODE);
        } else {
            // The remaining tables share ArchivesInfoActivity, and ArchivesFlag selects the form.
            // A table matching none of the branches is started without a flag.
            Intent intent = new Intent(this, ArchivesInfoActivity.class);
            if ("CreditCompanyInfo".equals(TableName)) {//企业基本信息
                intent.putExtra("ArchivesFlag", 5);
                // Forwards the caller's ApproveStatus, defaulting to 100 when the caller sent
                // none.
                intent.putExtra("ApproveStatus",getIntent().getIntExtra("ApproveStatus", 100));
            } else if("CreditCompanyOfficeInfo".equals(TableName)){//办公经营信息
                intent.putExtra("ArchivesFlag", 6);
            }else if ("CreditCompanyAssetsInfo".equals(TableName)) {//资产信息
                intent.putExtra("ArchivesFlag", 7);
            } else if ("CreditCompanyCorporationInfo".equals(TableName)) {//个人对外担保情况
                intent.putExtra("ArchivesFlag", 8);
            } else if ("CreditCompanyCustomerInfo".equals(TableName)) {//客户对外担保情况
                intent.putExtra("ArchivesFlag", 10);
            } else if ("CreditCompanySigningInfo".equals(TableName)) {//网络会员签署
                intent.putExtra("ArchivesFlag", 11);
            }
            // 点击核心企业数据会直接打开H5界面
            else if ("CustomerCompanyCoreDatas".equals(TableName)) {
                // Core data opens an H5 page and returns before the shared extras and the
                // result-tracked start below.
                new H5RongCatActivity().startCoreQH5(this);
                return;
            }
            intent.putExtra(KEY_APPLICATIONID, creditApplicationId);
            intent.putExtra(KEY_CUSTOMERPERSONID, userId);
            intent.putExtra("CustomerCompanyInfoId",customerCompanyInfoId);
            startActivityForResult(intent, REQUESTCODE);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_top_right:
                // The selector opens only while the loading view is hidden.
                if (loading.getVisibility() == View.GONE) {
                    ArchivesSelectCompanyPresenter presenter = new ArchivesSelectCompanyPresenter(this,companyLists);
                    presenter.getDialog().show();
                }
                break;
        }
    }

    /**
     * 切换企业
     *
     * @param position
     */
    public void switchCompany(int position) {
        // Position indexes companyLists. Position 0 is the placeholder and opens an empty
        // basic-info form with a blank company id. That form is started without a request code, so
        // onActivityResult does not refresh for it.
        if (position == 0) {
            Intent intent = new Intent(this, ArchivesInfoActivity.class);
            intent.putExtra("ArchivesFlag", 5);
            intent.putExtra(KEY_APPLICATIONID, creditApplicationId);
            intent.putExtra(KEY_CUSTOMERPERSONID, userId);
            intent.putExtra("CustomerCompanyInfoId","");
            startActivity(intent);
        } else {
            // Any other position switches the selection and reloads completion for that company
            // only.
            customerCompanyInfoId = companyLists.get(position).Id;
            companyName.setText(companyLists.get(position).Name);
            getCompanyInfo();
        }
    }

    /**
     * SwipeRefreshLayout的下拉刷新
     */
    @Override
    public void onRefresh() {
        // In customer mode with no company selected, the list is fetched again so a company gets
        // chosen before completion is loaded.
        if (isCustomer && StringUtil.isEmpty(customerCompanyInfoId))
            getCompanyList();
        else
            getCompanyInfo();
    }

    // 企业基本信息更新的广播
    private static final String ACTION_UPDATE = "com.fenrevan.finaassistant.archives.companybasic.update";
    // 定义一个接受广播
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_UPDATE.equals(action)) {
                // 收到广播后，获取企业id和名称，然后刷新数据
                customerCompanyInfoId = intent.getStringExtra(KEY_COMPANYID);
                String companyName_0 = intent.getStringExtra(KEY_COMPANYNAME);
                if (isCustomer){
                    //如果是客户企业，显示企业名称并加入企业列表
                    companyName.setVisibility(View.VISIBLE);
                    companyName.setText(companyName_0);
                    CompanyInfo companyInfo = new CompanyInfo();
                    companyInfo.Id = customerCompanyInfoId;
                    companyInfo.Name = companyName_0;
                    // Appended at the end of companyLists without checking for an existing entry
                    // with the same Id.
                    companyLists.add(companyInfo);
                }
                // Reloads completion for the broadcast company.
                getCompanyInfo();
            }
        }
    };

    /**
     * 注册企业基本信息更新的广播接收器
     */
    private void registerBroadcast() {
        // 动态注册broadcast
        IntentFilter filter = new IntentFilter(ACTION_UPDATE);
        // Registered for the whole activity lifetime and released in onDestroy.
        registerReceiver(updateReceiver, filter);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only child screens started with REQUESTCODE and closed with RESULT_OK cause a reload.
        if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
            //从编辑界面保存完毕返回，设置返回结果并刷新数据
            setResult(RESULT_OK);
            // Shows the loading view again while the data is reloaded; the response callback hides
            // it.
            loadUtil.setListShown(false, false, loading, gridView);
            // Uses the same choice as onRefresh between reloading the company list and reloading
            // completion.
            if (isCustomer && StringUtil.isEmpty(customerCompanyInfoId))
                getCompanyList();
            else
                getCompanyInfo();
        }
    }

    /**
     * 判断企业基本信息是否填写完成，如果填写完成则可以点击列表界面，反之，吐司提示
     * @return
     */
    private boolean isCanOnclick() {
        // Returns false only when a CreditCompanyInfo row exists with a CompleteRate of exactly 0.
        // An empty list, or one without that row, allows all taps.
        if (lists != null && lists.size()>0){
            for (FormCompletion formCompletion : lists){
                if ( formCompletion != null && "CreditCompanyInfo".equals(formCompletion.TableName) && 0d == formCompletion.CompleteRate){
                    return false;
                }
            }
        }
        return true;
    }
}
