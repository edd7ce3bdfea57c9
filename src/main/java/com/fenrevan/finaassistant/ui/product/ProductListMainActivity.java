/*
 * Shows a paged, pull-to-refresh list of either financial products or financial institutions,
 * switchable at runtime, with sort, filter, keyword and address conditions. Every list request
 * waits for two asynchronous loads: the filter configuration (configFinish) and the user's address
 * (loactionFinish). getData does nothing until both flags are true, so whichever load finishes
 * second triggers the first page. All HTTP responses share one callback that routes by request
 * tag; page 1 replaces the list and later pages append to it. Filter, keyword and address choices
 * are kept in two condition beans, one per list type, and each request turns them into query
 * parameters by reflection.
 */
package com.fenrevan.finaassistant.ui.product;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.Page;
import com.fenrevan.finaassistant.ui.product.adapter.OrganizationListMainAdapter;
import com.fenrevan.finaassistant.ui.product.adapter.ProductListMainAdapter;
import com.fenrevan.finaassistant.ui.product.bean.OrganizationListBean;
import com.fenrevan.finaassistant.ui.product.bean.OrganizationSelectBean;
import com.fenrevan.finaassistant.ui.product.bean.ProductSelectBean;
import com.fenrevan.finaassistant.ui.search.activity.SearchActivity;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.GetTypeUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.NetworkUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.CreateApplyCoreLogic;
import com.ui.visual.apply.ProductDetailActivity;
import com.ui.visual.apply.ProductListNewActivity;
import com.ui.visual.apply.bean.AppDataConfig;
import com.ui.visual.apply.bean.ProductListNew;
import com.ui.visual.main.bean.IsHaveAdressBean;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 金融产品列表
 */
public class ProductListMainActivity extends BaseActivity {

    /**
     * Values of currentProcutType; they also index items for the switch dialog and are sent to
     * SearchActivity as the search type.
     */
    public static final int TAG_FINANCIAL_PRODUCT = 0;//金融产品
    public static final int TAG_FINANCIAL_ORGANIZATION = 1;//金融机构
    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private static final int TAG_SCREEN = 101; //筛选返回标示
    private static final int TAG_SEARCH = 102; //搜索返回标示
    /**
     * Values of upOrDown; only one sort column is active at a time, so one field holds both the
     * column and the direction.
     */
    public static final int TAG_M_DOWN = 1; //月均利率由高到低标示
    public static final int TAG_M_UP = 2; //月均利率由低到高标示
    public static final int TAG_C_DOWN = 3; //授信金额由高到低标示
    public static final int TAG_C_UP = 4; //授信金额由低到高标示
    /**
     * Request tags: each okHttp call passes one, and the shared callback compares it to decide
     * which response it is handling; onDestroy cancels by the same tag.
     */
    private final String GET_PRODUCT_LIST = "ProductListMainActivity.GET_PRODUCT_LIST";
    private final String GET_ORGANIZATION_LIST = "ProductListMainActivity.GET_ORGANIZATION_LIST";
    private final String GET_IS_HAVE_ADRESS = "ProductListMainActivity.GET_IS_HAVE_ADRESS";
    /**
     * Condition beans: every non-empty String field becomes a query parameter named after the
     * field, so adding a String field here changes the request URL.
     */
    private ProductSelectBean productSelectBean; //金融产品筛选条件
    private OrganizationSelectBean organizationSelectBean; //金融机构筛选条件
    private ProductListMainAdapter productAdapter;  //金融产品适配器
    private OrganizationListMainAdapter organizationAdapter; //金融机构适配器
    private String customerPersonInfoId;// 用户ID
    private IsHaveAdressBean adress; //用户地址bean
    private ImageView mBack;   //返回
    private LinearLayout mSearch; //搜索框
    private TextView mSearchContent;//搜索框内容
    private ImageView mIvSearch; //搜索框小放大镜
    private TextView mTvSearch; //搜索框中搜索内容
    private ImageView mFootprint; //足迹图片
    private TextView mLocation; //地址
    private TextView mScreen; //筛选
    private PullToRefreshListView mList; //列表
    private TransitionLayout mLoading; //界面状态切换
    private TextView mMonthInterestRate; //月均利率排序
    private TextView mLoanMoney; //借款金额排序
    private ImageView mIvMonthInterestRate;//月均利率图标
    private ImageView mIvLoanMoney;//借款金额图标
    private TextView mBtn; //跳转到申报页面
    private RelativeLayout mRlSearchType; //搜索类型切换
    private TextView mTvSearchType; //搜索类型切换文本
    /**
     * Starts at TAG_M_UP to match the ascending MonthAverageRate order set in
     * resetProductSeachRequire.
     */
    private int upOrDown = TAG_M_UP; // 默认月均利率由低到高排序
    private OkStringCallBack okStringCallBack;
    //当前产品类型(0:代表金融产品  1:代表金融机构)
    private int currentProcutType = 0;
    /**
     * Paging info from the most recent list response of either type; pull-up uses its CurrentPage
     * to ask for the next page, and while it is null pull-up does nothing.
     */
    private Page page;

    /**
     * These bars are hidden and shown together by isReloads and searchTypeChangeUI.
     */
    RelativeLayout mRlBtn;
    LinearLayout mLLUpDown;
    RelativeLayout mAdress;

    //金融产品列表数据
    private ArrayList<ProductListNew.ProductItem> productDatas = new ArrayList<>();
    //金融机构列表数据
    private ArrayList<OrganizationListBean.OrganizationListInfo> organizationDatas = new ArrayList<>();
    /**
     * Filter configurations handed to ProductFiltrateActivity; after a filter result they hold the
     * returned selections, so the filter screen reopens with them. Search, type switch and filter
     * do nothing while either is null.
     */
    private ArrayList<AppDataConfig.ContentBean> productScreen;
    private ArrayList<AppDataConfig.ContentBean> organizationScreen;
    /**
     * Set once and never cleared: loactionFinish when the address is known (from the intent or the
     * address request), configFinish when the filter configuration has arrived.
     */
    private boolean loactionFinish = false;
    private boolean configFinish = false;

    /**
     * Labels for the type switch dialog and the search type text, indexed by TAG_FINANCIAL_PRODUCT
     * and TAG_FINANCIAL_ORGANIZATION.
     */
    private final String[] items = new String[]{"金融产品", "金融机构"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the callback must exist before initData issues requests, and views must
        // be bound before initData touches them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_product_list_main);
        initCallBack();
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending product list request by its tag so its response is not delivered after
        // the screen is gone.
        okHttp.cancelTag(GET_PRODUCT_LIST);
        super.onDestroy();
    }

    private void initCallBack() {
        // One callback serves all three request types; the tag passed to okHttp picks the branch.
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                if (GET_PRODUCT_LIST.equals(tag)) {
                    ProductListNew productListNew = GsonUtils.jsonToBean(t, ProductListNew.class);
                    // Restores the bars hidden by a failed full load, with visibility chosen by
                    // the current type.
                    isReloads(false);
                    // An empty or unparsable response replaces the content with the empty view.
                    if (productListNew == null || productListNew.Data == null || productListNew.Data.size() <= 0) {
                        mLoading.showEmpty("抱歉，根据您的条件没有找到相应的\n金融产品哦～");
                        mList.onRefreshComplete();
                    } else {
                        page = productListNew.Paging;
                        mLoading.showContent();
                        mList.onRefreshComplete();
                        if (page != null) {
                            // Page 1 means a fresh query (first load, pull-down, sort, filter,
                            // address or type change), so old rows are dropped; later pages
                            // append.
                            if (page.CurrentPage == 1) {
                                productDatas.clear();
                            }
                        }
                        productDatas.addAll(productListNew.Data);
                        productAdapter.notifyDataSetChanged();
                    }

                    // On the last page only pull-down stays enabled, so pull-up cannot request a
                    // page past PageCount; e.g. CurrentPage 3 of PageCount 3 gives
                    // PULL_FROM_START, page 2 of 3 gives BOTH.
                    if (page != null && page.CurrentPage == page.PageCount) {
                        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mList.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                } else if (GET_ORGANIZATION_LIST.equals(tag)) {
                    OrganizationListBean organizationListBean = GsonUtils.jsonToBean(t, OrganizationListBean.class);
                    isReloads(false);
                    if (organizationListBean == null || organizationListBean.Data == null || organizationListBean.Data.size() <= 0) {
                        mLoading.showEmpty("抱歉，根据您的条件没有找到相应的\n金融机构哦～");
                    } else {
                        page = organizationListBean.Paging;
                        mLoading.showContent();
                        mList.onRefreshComplete();
                        if (page != null) {
                            if (page.CurrentPage == 1) {
                                organizationDatas.clear();
                            }
                        }
                        organizationDatas.addAll(organizationListBean.Data);
                        organizationAdapter.notifyDataSetChanged();
                    }

                    if (page != null && page.CurrentPage == page.PageCount) {
                        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mList.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                } else if (GET_IS_HAVE_ADRESS.equals(tag)) {
                    // Marks the address as known even if the body does not parse, so getData is no
                    // longer blocked; setAdressView then ignores a null bean.
                    if (!loactionFinish) {
                        loactionFinish = true;
                    }
                    // 获取用户地址
                    adress = GsonUtils.jsonToBean(t, IsHaveAdressBean.class);
                    // 设置地址View
                    setAdressView();
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // List and address failures are handled alike: a full-screen load turns into the
                // reload view with the bars hidden, while a pull-refresh just ends the spinner and
                // shows a toast.
                if (GET_PRODUCT_LIST.equals(tag) || GET_ORGANIZATION_LIST.equals(tag)) {
                    if (mLoading.isLoading()) {
                        isReloads(true);
                        mLoading.showReload();
                    } else {
                        mList.onRefreshComplete();
                        PromptManager.ToastMessage(ProductListMainActivity.this, R.string.prompt_fail);
                    }
                } else if (GET_IS_HAVE_ADRESS.equals(tag)) {
                    if (mLoading.isLoading()) {
                        isReloads(true);
                        mLoading.showReload();
                    } else {
                        mList.onRefreshComplete();
                        PromptManager.ToastMessage(ProductListMainActivity.this, R.string.prompt_fail);
                    }
                }
            }
        };
    }

    private void initView() {
        mList = (PullToRefreshListView) findViewById(R.id.product_lv_list);
        mBack = (ImageView) findViewById(R.id.product_iv_back);
        mSearch = (LinearLayout) findViewById(R.id.product_rl_search_title);
        mSearchContent = (TextView) findViewById(R.id.product_tv_search_title);
        mScreen = (TextView) findViewById(R.id.product_tv_screen);
        mLocation = (TextView) findViewById(R.id.product_tv_location);
        mMonthInterestRate = (TextView) findViewById(R.id.product_tv_month_interest_rate);
        mLoanMoney = (TextView) findViewById(R.id.product_tv_loan_money);
        mIvMonthInterestRate = (ImageView) findViewById(R.id.product_iv_month_interest_rate);
        mIvLoanMoney = (ImageView) findViewById(R.id.product_iv_loan_money);
        mLoading = (TransitionLayout) findViewById(R.id.transitionLayout);
        mFootprint = (ImageView) findViewById(R.id.product_iv_myfootprint);
        mBtn = (TextView) findViewById(R.id.tv_btn);
        mTvSearch = (TextView) findViewById(R.id.product_tv_searched_title);
        mIvSearch = (ImageView) findViewById(R.id.product_iv_search);
        mRlBtn = (RelativeLayout) findViewById(R.id.rl_btn);
        mLLUpDown = (LinearLayout) findViewById(R.id.ll_up_down);
        mAdress = (RelativeLayout) findViewById(R.id.rl_adress);
        mRlSearchType = (RelativeLayout) findViewById(R.id.product_rl_search_type);
        mTvSearchType = (TextView) findViewById(R.id.product_tv_search_type);
    }

    //当处于TransitionLayout 正在网络请求或者网络失败时，隐藏 申报/加载/搜索栏
    private void isReloads(boolean isReload) {
        // true hides the apply bar, sort bar, address and footprint; false shows the apply bar and
        // shows the other three only for the product list, since sorting, address and footprint
        // apply only to products.
        if (isReload) {
            mRlBtn.setVisibility(View.GONE);
            mLLUpDown.setVisibility(View.GONE);
            mAdress.setVisibility(View.GONE);
            mFootprint.setVisibility(View.GONE);
        } else {
            if (currentProcutType == TAG_FINANCIAL_PRODUCT) {
                mLLUpDown.setVisibility(View.VISIBLE);
                mAdress.setVisibility(View.VISIBLE);
                mFootprint.setVisibility(View.VISIBLE);
            } else if (currentProcutType == TAG_FINANCIAL_ORGANIZATION) {
                mLLUpDown.setVisibility(View.GONE);
                mAdress.setVisibility(View.GONE);
                mFootprint.setVisibility(View.GONE);
            }
            mRlBtn.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {

        // Empty when no user ID is stored; it is sent as CustomerPersonInfoId on product requests
        // and used to build the address request.
        customerPersonInfoId = Preferences.getString(this, "UserInfo", "USERID", "");

        // Both beans must exist before searchTypeChangeUI and dealHeadView write Keyword into
        // them.
        resetProductSeachRequire();
        resetOrganiztionSeachRequire();

        // 初始化Adapter
        initAdapter();

        // The type must be 0 or 1, since searchTypeChangeUI uses it as an index into items.
        currentProcutType = getIntent().getIntExtra("ActivityTransmitKey.SEARCH_TYPE", TAG_FINANCIAL_PRODUCT);
        // searchTypeChangeUI attaches the adapter and shows the placeholder for the still-empty
        // keyword; the next call then applies the keyword passed in by the caller, if any.
        searchTypeChangeUI();
        dealHeadView(getIntent().getStringExtra("ActivityTransmitKey.SEARCH_CONTENT"));

        // 初始化Adress
        initAdress();
        // 网络请求：筛选条件
        getAppDataConfig();
    }

    /**
     * 设置监听
     */
    private void initListener() {
        // Every click goes through onClick, which ignores all of them while the loading view is
        // shown.
        mBack.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mScreen.setOnClickListener(this);
        mLocation.setOnClickListener(this);
        mMonthInterestRate.setOnClickListener(this);
        mLoanMoney.setOnClickListener(this);
        mFootprint.setOnClickListener(this);
        mBtn.setOnClickListener(this);
        mRlSearchType.setOnClickListener(this);
        mLoading.setReloadListener(new TransitionLayout.ReloadListener() {
            @Override
            public void reload() {
                // Once both prerequisites are met a reload only refetches page 1; otherwise it
                // retries whichever of the address and config requests has not finished, each
                // guarded by its own flag.
                if (configFinish && loactionFinish) {
                    getData(true, 1);
                } else {
                    getIsHaveAdress();
                    getAppDataConfig();
                }
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (currentProcutType) {
                    case TAG_FINANCIAL_PRODUCT:
                        // The list position is shifted by one so the first data row maps to index
                        // 0, matching one header row ahead of the data in the pull-to-refresh
                        // list.
                        ProductListNew.ProductItem productItem = productDatas.get(position - 1);
                        Intent intent = new Intent(ProductListMainActivity.this, ProductDetailActivity.class);
                        intent.putExtra("FundProductId", productItem.FundProductId);
                        intent.putExtra("AllowApply",true);
                        startActivity(intent);
                        break;
                    case TAG_FINANCIAL_ORGANIZATION:
                        OrganizationListBean.OrganizationListInfo organizationListInfo = organizationDatas.get(position - 1);
                        Intent organizationIntent = new Intent(ProductListMainActivity.this, FinancialOrganizationDetailActivity.class);
                        organizationIntent.putExtra("id", organizationListInfo.FundCompanyId);
                        startActivity(organizationIntent);
                        break;
                }
            }
        });
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down refetches page 1 without the full-screen loading view, so the response
                // clears and refills the list.
                getData(false, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the page after the last one received; the callback appends its rows.
                if (page != null) {
                    getData(false, page.CurrentPage + 1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // While the loading view is up every button is ignored, back included, so no action can
        // start during a full load.
        if (!mLoading.isLoading()) {
            switch (v.getId()) {
                //点击申报按钮
                case R.id.tv_btn:
                    Intent productIntent = new Intent();
                    if (currentProcutType == TAG_FINANCIAL_PRODUCT) {
                        productIntent.setClass(this, DeclareNewProductAcitivity.class);
                    } else if (currentProcutType == TAG_FINANCIAL_ORGANIZATION) {
                        productIntent.setClass(this, DeclareNewOrganizationAcitivity.class);
                    }
                    startActivity(productIntent);
                    break;
                //点击搜索框进入搜索页面
                case R.id.product_rl_search_title:
                    if (NetworkUtil.isConnected(this)) {
                        // Search needs both filter configs and both prerequisites, because it
                        // forwards the address bean and the current province and city.
                        if (productScreen != null && organizationScreen != null && configFinish && loactionFinish) {
                            Intent searchIntent = new Intent(ProductListMainActivity.this, SearchActivity.class);
                            searchIntent.putExtra("ActivityTransmitKey.BEAN", adress);
                            searchIntent.putExtra("ActivityTransmitKey.PROVINCE_ID", productSelectBean.ProvinceId);
                            searchIntent.putExtra("ActivityTransmitKey.CITY_ID", productSelectBean.CityId);
                            // The address type comes from the tag set by setLocationView or
                            // initAdress; when the tag is not an Integer,
                            // SearchActivity.EMPTY_ADRESS is sent.
                            searchIntent.putExtra("ActivityTransmitKey.ADRESS_TYPE", mLocation.getTag(R.id.adressType) instanceof Integer ? (int) mLocation.getTag(R.id.adressType) : SearchActivity.EMPTY_ADRESS);
                            searchIntent.putExtra("ActivityTransmitKey.SEARCH_CONTENT", true);
                            searchIntent.putExtra("ActivityTransmitKey.SEARCH_TYPE", currentProcutType);
                            startActivityForResult(searchIntent, TAG_SEARCH);
                        }
                    } else {
                        PromptManager.ToastMessage(ProductListMainActivity.this, R.string.prompt_fail);
                    }
                    break;
                //点击返回
                case R.id.product_iv_back:
                    finish();
                    break;
                //点击切换搜索类型
                case R.id.product_rl_search_type:
                    if (NetworkUtil.isConnected(this)) {
                        // The type switch is offered only after both configs and the address are
                        // ready, since switching immediately calls getData.
                        if (productScreen != null && organizationScreen != null && configFinish && loactionFinish) {
                            showSelectStringDialog();
                        }
                    } else {
                        PromptManager.ToastMessage(ProductListMainActivity.this, R.string.prompt_fail);
                    }
                    break;
                //点击筛选
                case R.id.product_tv_screen:
                    if (NetworkUtil.isConnected(this)) {
                        // Only the filter config for the current type is sent; the selections come
                        // back through onActivityResult with TAG_SCREEN.
                        if (productScreen != null && organizationScreen != null) {
                            Intent intent = new Intent(this, ProductFiltrateActivity.class);
                            if (currentProcutType == TAG_FINANCIAL_PRODUCT) {
                                intent.putExtra("datas", productScreen);
                            } else if (currentProcutType == TAG_FINANCIAL_ORGANIZATION) {
                                intent.putExtra("datas", organizationScreen);
                            }
                            startActivityForResult(intent, TAG_SCREEN);
                        }
                    } else {
                        PromptManager.ToastMessage(ProductListMainActivity.this, R.string.prompt_fail);
                    }

                    break;
                //点击地址筛选
                case R.id.product_tv_location:
                    // Tag 3 marks an address passed in as not switchable, so the dialog is not
                    // offered for it.
                    if (!Integer.valueOf(3).equals(mLocation.getTag(R.id.adressType))) {
                        selectAdress();
                    }
                    break;
                case R.id.product_tv_month_interest_rate:
                    // Tapping the rate column sorts descending unless it already is; from the
                    // default TAG_M_UP or from the loan column, the first tap gives TAG_M_DOWN
                    // with IsDesc true, and a second tap returns to ascending.
                    if (upOrDown == TAG_M_DOWN) {
                        upOrDown = TAG_M_UP;
                        mIvMonthInterestRate.setImageResource(R.drawable.icon_product_up);
                        mIvLoanMoney.setImageResource(R.drawable.icon_product_standard);
                        mMonthInterestRate.setTextColor(Color.parseColor("#2ba2f6"));
                        mLoanMoney.setTextColor(Color.parseColor("#1A1A1A"));
                        productSelectBean.OrderBy = "MonthAverageRate";
                        productSelectBean.IsDesc = "false";
                    } else {
                        upOrDown = TAG_M_DOWN;
                        mIvMonthInterestRate.setImageResource(R.drawable.icon_product_down);
                        mIvLoanMoney.setImageResource(R.drawable.icon_product_standard);
                        mMonthInterestRate.setTextColor(Color.parseColor("#2ba2f6"));
                        mLoanMoney.setTextColor(Color.parseColor("#1A1A1A"));
                        productSelectBean.OrderBy = "MonthAverageRate";
                        productSelectBean.IsDesc = "true";
                    }
                    // Any sort change restarts from page 1 with the loading view.
                    getData(true, 1);
                    break;
                case R.id.product_tv_loan_money:
                    // Same toggle for the credit amount column: descending first, then ascending;
                    // the other column's icon resets and its text returns to the plain color.
                    if (upOrDown == TAG_C_DOWN) {
                        upOrDown = TAG_C_UP;
                        mIvLoanMoney.setImageResource(R.drawable.icon_product_up);
                        mIvMonthInterestRate.setImageResource(R.drawable.icon_product_standard);
                        mMonthInterestRate.setTextColor(Color.parseColor("#1A1A1A"));
                        mLoanMoney.setTextColor(Color.parseColor("#2ba2f6"));
                        productSelectBean.OrderBy = "MaxCreditAmount";
                        productSelectBean.IsDesc = "false";
                    } else {
                        upOrDown = TAG_C_DOWN;
                        mIvLoanMoney.setImageResource(R.drawable.icon_product_down);
                        mIvMonthInterestRate.setImageResource(R.drawable.icon_product_standard);
                        mMonthInterestRate.setTextColor(Color.parseColor("#1A1A1A"));
                        mLoanMoney.setTextColor(Color.parseColor("#2ba2f6"));
                        productSelectBean.OrderBy = "MaxCreditAmount";
                        productSelectBean.IsDesc = "true";
                    }
                    getData(true, 1);
                    break;
                case R.id.product_iv_myfootprint:
                    // Opens the footprint list in ProductListNewActivity, chosen by the FLAG
                    // extra.
                    Intent footprintIntent = new Intent(this, ProductListNewActivity.class);
                    footprintIntent.putExtra("title", "我的足迹");
                    footprintIntent.putExtra("AllowApply",true);
                    footprintIntent.putExtra("ProductListNewFragment.FLAG", "ProductListNewFragment.FLAG_FOOTPRINT");
                    startActivity(footprintIntent);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A filter result rewrites the condition strings for the current type and reloads page 1.
        if (requestCode == TAG_SCREEN && resultCode == RESULT_OK) {
            getSelectData((ArrayList<AppDataConfig.ContentBean>) data.getExtras().getSerializable("data"));
            getData(true, 1);
        } else if (requestCode == TAG_SEARCH && resultCode == RESULT_OK) {
            // A confirmed search result closes this screen.
            finish();
        }
    }

    /**
     * 得到金融产品/金融机构选择过的数据，并记住
     */
    private void getSelectData(ArrayList<AppDataConfig.ContentBean> content) {
        // A null list changes nothing; a non-null one replaces the stored selections and first
        // clears the condition strings of the current type, so choices from the previous filter do
        // not carry over.
        if (content != null) {
            // 根据类型重置选择内容
            if (currentProcutType == TAG_FINANCIAL_PRODUCT) {
                productScreen = content;
                productSelectBean.MonthInterestRateType = "";
                productSelectBean.CreditAmountType = "";
                productSelectBean.PeriodType = "";
                productSelectBean.RepaymentType = "";
                productSelectBean.ProductTypes = "";
                productSelectBean.ApplicableType = "";
            } else if (currentProcutType == TAG_FINANCIAL_ORGANIZATION) {
                organizationScreen = content;
                organizationSelectBean.CompanyTypes = "";
            }

            // 得到选择过的ID
            for (int i = 0; i < content.size(); i++) {
                List<AppDataConfig.ContentBean.ItemsBean> items = content.get(i).Items;
                for (int y = 0; y < items.size(); y++) {
                    AppDataConfig.ContentBean.ItemsBean itemsBean = items.get(y);
                    if (itemsBean.isSelect) {
                        if ("MonthInterestRateType".equals(content.get(i).ParamName)) {
                            //月平均利率
                            productSelectBean.MonthInterestRateType = productSelectBean.MonthInterestRateType + itemsBean.Value + ",";
                        } else if ("CreditAmountType".equals(content.get(i).ParamName)) {
                            //授信额度
                            productSelectBean.CreditAmountType = productSelectBean.CreditAmountType + itemsBean.Value + ",";
                        } else if ("PeriodType".equals(content.get(i).ParamName)) {
                            //借款期限
                            productSelectBean.PeriodType = productSelectBean.PeriodType + itemsBean.Value + ",";
                        } else if ("RepaymentType".equals(content.get(i).ParamName)) {
                            //还款方式
                            productSelectBean.RepaymentType = productSelectBean.RepaymentType + itemsBean.Value + ",";
                        } else if ("ProductTypes".equals(content.get(i).ParamName)) {
                            //产品类型
                            productSelectBean.ProductTypes = productSelectBean.ProductTypes + itemsBean.Value + ",";
                        } else if ("ApplicableType".equals(content.get(i).ParamName)) {
                            //客户类型
                            productSelectBean.ApplicableType = productSelectBean.ApplicableType + itemsBean.Value + ",";
                        } else if ("CompanyTypes".equals(content.get(i).ParamName)) {
                            //机构类型
                            organizationSelectBean.CompanyTypes = organizationSelectBean.CompanyTypes + itemsBean.Value + ",";
                        }
                    }
                }
                // After each group the trailing comma is cut from the matching field, turning 2,5,
                // into 2,5; a field with nothing selected stays empty and is left out of the
                // query.
                if ("MonthInterestRateType".equals(content.get(i).ParamName) && StringUtil.isNotEmpty(productSelectBean.MonthInterestRateType)) {
                    productSelectBean.MonthInterestRateType = productSelectBean.MonthInterestRateType.substring(0, productSelectBean.MonthInterestRateType.length() - 1);
                } else if ("CreditAmountType".equals(content.get(i).ParamName) && StringUtil.isNotEmpty(productSelectBean.CreditAmountType)) {
                    productSelectBean.CreditAmountType = productSelectBean.CreditAmountType.substring(0, productSelectBean.CreditAmountType.length() - 1);
                } else if ("PeriodType".equals(content.get(i).ParamName) && StringUtil.isNotEmpty(productSelectBean.PeriodType)) {
                    productSelectBean.PeriodType = productSelectBean.PeriodType.substring(0, productSelectBean.PeriodType.length() - 1);
                } else if ("RepaymentType".equals(content.get(i).ParamName) && StringUtil.isNotEmpty(productSelectBean.RepaymentType)) {
                    productSelectBean.RepaymentType = productSelectBean.RepaymentType.substring(0, productSelectBean.RepaymentType.length() - 1);
                } else if ("ProductTypes".equals(content.get(i).ParamName) && StringUtil.isNotEmpty(productSelectBean.ProductTypes)) {
                    productSelectBean.ProductTypes = productSelectBean.ProductTypes.substring(0, productSelectBean.ProductTypes.length() - 1);
                } else if ("ApplicableType".equals(content.get(i).ParamName) && StringUtil.isNotEmpty(productSelectBean.ApplicableType)) {
                    productSelectBean.ApplicableType = productSelectBean.ApplicableType.substring(0, productSelectBean.ApplicableType.length() - 1);
                } else if ("CompanyTypes".equals(content.get(i).ParamName) && StringUtil.isNotEmpty(organizationSelectBean.CompanyTypes)) {
                    organizationSelectBean.CompanyTypes = organizationSelectBean.CompanyTypes.substring(0, organizationSelectBean.CompanyTypes.length() - 1);
                }
            }
        }
    }

    /**
     * 获取列表数据
     *
     * @param isShowLoading 是否加载loading动画
     * @param pages         页码
     */
    private void getData(boolean isShowLoading, int pages) {
        // Does nothing until both the address and the filter config are ready; whichever of their
        // callbacks finishes second calls this again.
        if (loactionFinish && configFinish) {
            if (isShowLoading) {
                mLoading.showLoading();
            }
            if (currentProcutType == TAG_FINANCIAL_PRODUCT) {
                // Page size is fixed at 20; the condition string adds one &Name=value pair per
                // non-empty bean field, e.g. &OrderBy=MonthAverageRate&IsDesc=false with the
                // default sort.
                okHttp.get(ConstantValues.uri.getProductListMain() + "?CustomerPersonInfoId=" + customerPersonInfoId
                        + "&Paging.PageSize=20&Paging.CurrentPage=" + pages + getProductSearchCondition(), GET_PRODUCT_LIST, okStringCallBack);
            } else if (currentProcutType == TAG_FINANCIAL_ORGANIZATION) {
                okHttp.get(ConstantValues.uri.getOrganizationListMain() + "?Paging.PageSize=20&Paging.CurrentPage=" + pages
                        + getOrganizationSearchCondition(), GET_ORGANIZATION_LIST, okStringCallBack);
            }
        }
    }

    /**
     * 得到金融机构搜索条件
     */
    private String getOrganizationSearchCondition() {
        // Builds the query suffix by reflection: each declared field of the bean whose value is a
        // non-empty String is appended as &FieldName=value, the value URL-encoded as UTF-8.
        // Non-String and empty fields are skipped, and a field that cannot be read is logged and
        // left out. Pair order follows getDeclaredFields, which promises no order.
        String screenCondition = "";
        Field[] fields = organizationSelectBean.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                Object data;
                data = fields[i].get(organizationSelectBean);
                if (data instanceof String) {
                    if (StringUtil.isNotEmpty(data.toString())) {
                        screenCondition = screenCondition + "&" + fields[i].getName() + "=" + URLEncoder.encode(data.toString(), "UTF-8");
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return screenCondition;
    }

    /**
     * 得到金融产品搜索条件
     */
    private String getProductSearchCondition() {
        // Same reflection over the product bean, so sort order, address IDs, keyword and filter
        // strings all reach the URL through its field names.
        String screenCondition = "";
        Field[] fields = productSelectBean.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                Object data;
                data = fields[i].get(productSelectBean);
                if (data instanceof String) {
                    if (StringUtil.isNotEmpty(data.toString())) {
                        screenCondition = screenCondition + "&" + fields[i].getName() + "=" + URLEncoder.encode(data.toString(), "UTF-8");
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return screenCondition;
    }

    /**
     * 网络请求：获取金融产品/金融机构筛选配置
     */
    private void getAppDataConfig() {
        // The config is requested only while not yet loaded; the flag is checked again in the
        // callback.
        if (!configFinish) {
            GetTypeUtil.getType(this.okHttp, this, new GetTypeUtil.GetTypeListener() {
                @Override
                public void haveType() {
                    if (!configFinish) {
                        configFinish = true;
                    }
                    // Both configs are stored and handed to the adapters before any list loads.
                    productScreen = GetTypeUtil.getNoRecommendedScreenType();
                    organizationScreen = GetTypeUtil.getOrganizationScreenType();
                    productAdapter.setContent(productScreen);
                    organizationAdapter.setContent(organizationScreen);
                    // Filter selections passed in by the caller are applied before the first load,
                    // so the first page already respects them.
                    if (currentProcutType == TAG_FINANCIAL_ORGANIZATION) {
                        ArrayList<AppDataConfig.ContentBean> contentBeen = new ArrayList<AppDataConfig.ContentBean>();
                        // The organization filter comes in as one ContentBean under SCREEN_BEAN
                        // and is wrapped in a one-element list so the same parser can read it. A
                        // search sent before SearchActivity had the type config carries none.
                        if (getIntent().getSerializableExtra("ActivityTransmitKey.SCREEN_BEAN") != null) {
                            contentBeen.add((AppDataConfig.ContentBean) getIntent().getSerializableExtra("ActivityTransmitKey.SCREEN_BEAN"));
                        }
                        getSelectData(contentBeen);
                    } else if (currentProcutType == TAG_FINANCIAL_PRODUCT) {
                        //金融产品选择筛选条件
                        ArrayList<AppDataConfig.ContentBean> datas = (ArrayList<AppDataConfig.ContentBean>) getIntent().getSerializableExtra("datas");
                        // A missing or empty list leaves the default product conditions in place.
                        if (datas != null && datas.size() > 0) {
                            getSelectData(datas);
                        }
                    }
                    // Loads page 1 if the address is already known; otherwise the address callback
                    // does it.
                    getData(true, 1);
                }

                @Override
                public void onFailure() {
                    // Same failure handling as the list requests: reload view on a full load,
                    // toast otherwise.
                    if (mLoading.isLoading()) {
                        isReloads(true);
                        mLoading.showReload();
                    } else {
                        mList.onRefreshComplete();
                        PromptManager.ToastMessage(ProductListMainActivity.this, R.string.prompt_fail);
                    }
                }
            });
        }
    }

    /**
     * 获取用户地址
     */
    private void getIsHaveAdress() {
        // Skips the request once the address is known; the response sets loactionFinish and
        // updates the address view.
        if (!loactionFinish) {
            okHttp.get(ConstantValues.uri.getIsHaveAdress(customerPersonInfoId), GET_IS_HAVE_ADRESS, okStringCallBack);
        }
    }

    /**
     * 设置地址View
     *
     * @param provinceId 省ID
     * @param cityId     市ID
     * @param adressType 地址类型(1:居住地 2:工作地 3:不可切换的地址)
     */
    private void setLocationView(String provinceId, String cityId, int adressType) {
        // The text is built from the province and city IDs; an empty result shows only the label,
        // or nothing at all for type 3.
        String location = CharUtil.selectPCC(provinceId, cityId, "");
        // Types other than 1, 2 and 3, such as the -1 default from initAdress, leave the text and
        // tag unchanged but still apply the IDs below.
        switch (adressType) {
            case 1:
                mLocation.setText("居住地 : " + (StringUtil.isEmpty(location) ? "" : location));
                mLocation.setTag(R.id.adressType, 1);
                break;
            case 2:
                mLocation.setText("工作地 : " + (StringUtil.isEmpty(location) ? "" : location));
                mLocation.setTag(R.id.adressType, 2);
                break;
            case 3:
                mLocation.setText(StringUtil.isEmpty(location) ? "" : location);
                mLocation.setTag(R.id.adressType, 3);
                break;
        }
        // The IDs go into the product conditions even when organizations are shown, and page 1 is
        // requested; getData skips it while the config is still loading.
        productSelectBean.ProvinceId = provinceId;
        productSelectBean.CityId = cityId;
        getData(true, 1);
    }

    /**
     * 根据用户地址设置地址View，优先使用工作地
     */
    private void setAdressView() {
        if (adress != null && adress.Result != null) {
            IsHaveAdressBean.IsHaveAdressInfo result = adress.Result;
            // The work address is used when either its province or city is set; otherwise the
            // living address if either part is set; with neither, an empty work address (type 2)
            // is shown. E.g. empty work and a set living province give type 1.
            if (!StringUtil.isNotEmpty(result.WorkProvince)
                    && !StringUtil.isNotEmpty(result.WorkCity)) {
                if (StringUtil.isNotEmpty(result.LivingProvince)
                        || StringUtil.isNotEmpty(result.LivingCity)) {
                    setLocationView(result.LivingProvince, result.LivingCity, 1);
                } else {
                    setLocationView("", "", 2);
                }
            } else {
                setLocationView(result.WorkProvince, result.WorkCity, 2);
            }

        }
    }

    /**
     * 创建申请
     *
     * @param FundProductId 产品Id
     */
    public void createApply(String FundProductId) {
        // The product ID and channel are written to the Apply preferences before start() runs.
        CreateApplyCoreLogic logic = new CreateApplyCoreLogic(this, 1, 6);
        Preferences.putString(this, "Apply", "FundProductId", FundProductId);
        Preferences.putString(this, "Apply", "CreateChannel", "1");
        logic.start();
    }

    /**
     * 选择工作地址与居住地址对话框
     */
    private void selectAdress() {
        if (adress != null && adress.Result != null) {
            final IsHaveAdressBean.IsHaveAdressInfo result = adress.Result;
            final String workAdress = CharUtil.selectPCC(result.WorkProvince, result.WorkCity, "");
            final String liveAdress = CharUtil.selectPCC(result.LivingProvince, result.LivingCity, "");
            // Switching needs both addresses: a missing work or living address shows an
            // explanation instead of the dialog.
            if (StringUtil.isEmpty(workAdress)) {
                DialogManager.showKnowDialog(this, "您当前未填写工作地，不可切换", "我知道了");
            } else if (StringUtil.isEmpty(liveAdress)) {
                DialogManager.showKnowDialog(this, "您当前未填写居住地，不可切换", "我知道了");
            } else {
                SingleChoiceDialog dialog = new SingleChoiceDialog(this);
                dialog.showFooterView(false);
                // This order fixes the indexes checked below: 0 living, 1 work, 2 cancel.
                String[] items = new String[]{"居住地 : " + liveAdress, "工作地 : " + workAdress, "取消"};
                dialog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 2 only dismisses; the other two set the chosen address and reload
                        // page 1.
                        if (which == 0) {
                            setLocationView(result.LivingProvince, result.LivingCity, 1);
                        } else if (which == 1) {
                            setLocationView(result.WorkProvince, result.WorkCity, 2);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * 切换金融产品/金融机构对话框
     */
    private void showSelectStringDialog() {
        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen index is used as the new type, since items is ordered by the type
                // constants.
                searchTypeChange(which);
            }
        });
        dialog.show();
    }

    /**
     * 搜索切换
     */
    private void searchTypeChange(int type) {
        //避免频繁点击相同按钮
        if (type != currentProcutType) {
            // Each type keeps its own data list and conditions, so switching back shows its
            // earlier rows until the page 1 response replaces them.
            currentProcutType = type;
            searchTypeChangeUI();
            Log.i("11111", "1112");
            getData(true, 1);
        }
    }

    private void searchTypeChangeUI() {
        // Sets the label, visible bars, apply-button text, adapter and header for the current
        // type; currentProcutType must already hold the new value.
        mTvSearchType.setText(items[currentProcutType]);
        switch (currentProcutType) {
            case TAG_FINANCIAL_PRODUCT:
                mAdress.setVisibility(View.VISIBLE);
                mFootprint.setVisibility(View.VISIBLE);
                mLLUpDown.setVisibility(View.VISIBLE);
                mBtn.setText("申报新产品");
                mList.setAdapter(productAdapter);
                // Restores the keyword stored for this type, so each type keeps its own search
                // text.
                dealHeadView(productSelectBean.Keyword);
                break;
            case TAG_FINANCIAL_ORGANIZATION:
                mAdress.setVisibility(View.GONE);
                mFootprint.setVisibility(View.GONE);
                mLLUpDown.setVisibility(View.GONE);
                mBtn.setText("申报新机构");
                mList.setAdapter(organizationAdapter);
                dealHeadView(organizationSelectBean.Keyword);
                break;
        }
    }

    /**
     * 初始化地址
     */
    private void initAdress() {
        String provinceId = "";
        String cityId = "";
        int adressType = -1;
        // Extras come from the caller; any missing key falls back to empty IDs and type -1.
        if (getIntent().getExtras() != null) {
            adress = (IsHaveAdressBean) getIntent().getExtras().getSerializable("ActivityTransmitKey.BEAN");
            getIntent().getExtras().getString("ActivityTransmitKey.SEARCH_CONTENT", "");
            provinceId = getIntent().getExtras().getString("ActivityTransmitKey.PROVINCE_ID", "");
            cityId = getIntent().getExtras().getString("ActivityTransmitKey.CITY_ID", "");
            adressType = getIntent().getExtras().getInt("ActivityTransmitKey.ADRESS_TYPE", -1);
        }
        // A fixed address (type 3) or a passed-in address bean means no address request is needed;
        // setLocationView then calls getData, which waits for the config.
        if (adressType == 3) {
            loactionFinish = true;
            setLocationView(provinceId, cityId, adressType);
        } else if (adress != null) {
            loactionFinish = true;
            setLocationView(provinceId, cityId, adressType);
        } else {
            // Tag 0 marks that no address is known yet, until the address response sets a type.
            mLocation.setTag(R.id.adressType, 0);
            getIsHaveAdress();
        }
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        // Each adapter gets its type's data list; the callback fills these lists and then calls
        // notifyDataSetChanged.
        productAdapter = new ProductListMainAdapter(this, productDatas, true);
        organizationAdapter = new OrganizationListMainAdapter(this, organizationDatas);
    }

    /**
     * 重置金融产品搜索条件
     */
    private void resetProductSeachRequire() {
        // A fresh bean defaults to ascending MonthAverageRate, matching the initial upOrDown.
        productSelectBean = new ProductSelectBean();
        productSelectBean.OrderBy = "MonthAverageRate"; //默认月均利率排序
        productSelectBean.IsDesc = "false";
    }

    /**
     * 重置金融机构搜索条件
     */
    private void resetOrganiztionSeachRequire() {
        // Organization conditions start empty, so the first query carries only paging plus any
        // keyword or filter applied later.
        organizationSelectBean = new OrganizationSelectBean();
    }

    /**
     * 处理头部View显示
     *
     * @param searchContent 搜索内容
     */
    private void dealHeadView(String searchContent) {
        // A non-empty keyword is stored in the current type's conditions and shown in place of the
        // placeholder; an empty one keeps any stored keyword but shows the placeholder for the
        // current type.
        if (StringUtil.isNotEmpty(searchContent)) {
            if (currentProcutType == TAG_FINANCIAL_PRODUCT) {
                productSelectBean.Keyword = searchContent;
            } else if (currentProcutType == TAG_FINANCIAL_ORGANIZATION) {
                organizationSelectBean.Keyword = searchContent;
            }
            mTvSearch.setText(searchContent);
            mTvSearch.setVisibility(View.VISIBLE);
            mIvSearch.setVisibility(View.GONE);
            mSearchContent.setVisibility(View.GONE);
        } else {
            if (currentProcutType == TAG_FINANCIAL_PRODUCT) {
                mSearchContent.setText("搜索金融产品");
            } else if (currentProcutType == TAG_FINANCIAL_ORGANIZATION) {
                mSearchContent.setText("搜索金融机构");
            }
            mTvSearch.setVisibility(View.GONE);
            mIvSearch.setVisibility(View.VISIBLE);
            mSearchContent.setVisibility(View.VISIBLE);
        }
    }
}
