/*
 * Shows a paged, sortable list of the financial products of one fund company, fetched from the
 * server 20 rows at a time. Loading runs in two stages. getAppDataConfig fetches the configuration
 * first, and only its success callback lets getData run. The list response comes back through the
 * shared okStringCallBack and is matched by the GET_PRODUCT_LIST tag. The flags isConfigFinish and
 * isListFinish hold 1 for done, 0 for in flight and -1 for failed; dealLoading and the reload
 * listener read them to decide when to offer a retry and what to repeat. The searchType extra
 * chooses between a company listing with a search header and sort bar, and a keyword result list
 * without them.
 */
package com.fenrevan.finaassistant.ui.product;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.Page;
import com.fenrevan.finaassistant.ui.product.adapter.ProductOrganizationListMainAdapter;
import com.fenrevan.finaassistant.ui.product.bean.ProductSelectBean;
import com.fenrevan.finaassistant.ui.search.activity.SearchOrganizationActivity;
import com.fenrevan.finaassistant.utils.GetTypeUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.NetworkUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.CreateApplyCoreLogic;
import com.ui.visual.apply.ProductDetailActivity;
import com.ui.visual.apply.bean.AppDataConfig;
import com.ui.visual.apply.bean.ProductListNew;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Response;

public class ProductOrganizationListMainActivity extends BaseActivity {

    /**
     * Tag attached to every list request; onResponse and onFailure act only on callbacks carrying
     * it, and onDestroy cancels pending requests by it.
     */
    private final String GET_PRODUCT_LIST = "ProductListMainActivity.GET_PRODUCT_LIST";
    private PullToRefreshListView mList;
    private TextView mLoanMoney;
    private TextView mMonthInterestRate;
    private ImageView mIvLoanMoney;
    private ImageView mIvMonthInterestRate;
    private TransitionLayout mLoading;
    public String CUSTOMERPERSONINFOID;
    //    搜索的时候显示搜索框，非搜索的时候，不显示搜索框
    public static final int TAG_HAVE_SEARCH = 1;
    public static final int TAG_NO_HAVE_SEARCH = 2;
    /**
     * Set from the searchType extra in initData; it decides the toolbar title, whether the search
     * header and sort bar show, the initial query and the header offset used on item clicks.
     */
    private int currentViewType = TAG_HAVE_SEARCH;

    //    月利率降序升序
    public static final int TAG_M_DOWN = 1;
    public static final int TAG_M_UP = 2;
    //    可贷金额降序升序
    public static final int TAG_C_DOWN = 3;
    public static final int TAG_C_UP = 4;
    /**
     * Starts as descending by month rate, matching what resetProductSeachRequire sets in
     * search-header mode, so the first tap on the rate column switches to ascending.
     */
    private int upOrDown = TAG_M_DOWN;
    private ProductSelectBean productSelectBean;

    private ProductOrganizationListMainAdapter productAdapter;
    private Page page;
    private OkStringCallBack okStringCallBack;

    private ArrayList<ProductListNew.ProductItem> productDatas = new ArrayList<>();
    private String companyId;
    private int currentAdress = -1;
    /**
     * Both flags start at 1; initData sets the config flag to 0 before anything is fetched.
     */
    private int isConfigFinish = 1, isListFinish = 1;
    LinearLayout mLLUpDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_product_organization_list_main);
        initCallBack();
        // The callback must exist before initData triggers requests, and initView must run first
        // because initData uses mList, mLLUpDown and mLoading.
        initView(); initData(); initListener();
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                if (GET_PRODUCT_LIST.equals(tag)) {
                    isListFinish = 1;
                    ProductListNew productList = GsonUtils.jsonToBean(t, ProductListNew.class);

                    // An empty or unparseable response shows the empty state but leaves page and
                    // productDatas as they were.
                    if (productList == null || productList.Data == null || productList.Data.size() <= 0) {
                        mList.onRefreshComplete();
                        mLoading.showEmpty("抱歉，根据您的条件没有找到相应的\n金融产品哦～");
                    } else {
                        page = productList.Paging;
                        mLoading.showContent();
                        mList.onRefreshComplete();
                        // Page 1 replaces the rows (first load, pull-down or a new sort); later
                        // pages are appended.
                        if (page != null && page.CurrentPage == 1) {
                            productDatas.clear();
                        }
                        productDatas.addAll(productList.Data);
                        productAdapter.notifyDataSetChanged();
                    }
                    // On the last page pull-up is turned off: CurrentPage 3 of PageCount 3 allows
                    // only pull-down, while page 2 of 3 allows both directions.
                    if (page != null && page.CurrentPage == page.PageCount) {
                        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mList.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                if (GET_PRODUCT_LIST.equals(tag)) {
                    // While the full-screen loading view is up, the failure is recorded so
                    // dealLoading can offer a reload; during a pull refresh the rows stay and a
                    // toast is shown instead.
                    if (mLoading.isLoading()) {
                        isListFinish = -1;
                        dealLoading();
                    } else {
                        isListFinish = 1;
                        mList.onRefreshComplete();
                        PromptManager.ToastMessage(ProductOrganizationListMainActivity.this, R.string.prompt_fail);
                    }
                }
            }
        };
    }

    private void initView() {
        mList = (PullToRefreshListView) findViewById(R.id.product_lv_list);
        mMonthInterestRate = (TextView) findViewById(R.id.product_tv_month_interest_rate);
        mLoanMoney = (TextView) findViewById(R.id.product_tv_loan_money);
        mIvMonthInterestRate = (ImageView) findViewById(R.id.product_iv_month_interest_rate);
        mIvLoanMoney = (ImageView) findViewById(R.id.product_iv_loan_money);
        mLoading = (TransitionLayout) findViewById(R.id.transitionLayout);
        mLLUpDown = (LinearLayout) findViewById(R.id.ll_up_down);
    }

    private void initData() {
        // An empty stored user id means requests omit CustomerPersonInfoId and product details
        // open with applying disabled.
        CUSTOMERPERSONINFOID = Preferences.getString(this, "UserInfo", "USERID", "");
        isConfigFinish = 0;
        currentViewType = getIntent().getIntExtra("searchType", TAG_HAVE_SEARCH);
        companyId = getIntent().getStringExtra("FundCompanyId");

        ToolBarUtil toolBarUtil = new ToolBarUtil(this);

        switch (currentViewType) {
            case TAG_HAVE_SEARCH:
                toolBarUtil.setToolBar(getIntent().getStringExtra("companyName") + "机构所属产品", this);
                break;
            case TAG_NO_HAVE_SEARCH:
                toolBarUtil.setToolBar("搜索结果", this);
                break;
        }

        // The query bean and header are set before the adapter is attached, and getAppDataConfig
        // comes last because its success callback uses productAdapter and calls getData.
        resetProductSeachRequire();
        changeView();
        initAdapter();
        getAppDataConfig();
    }

    private void changeView() {
        // The search header is added to the inner ListView, which shifts item positions;
        // onItemClick accounts for this offset.
        if (currentViewType == TAG_HAVE_SEARCH) {
            View search = View.inflate(this, R.layout.item_product_header_search, null);
            View rl_search = search.findViewById(R.id.product_rl_search);
            TextView tv_search_title = (TextView) search.findViewById(R.id.product_tv_search_title);

            tv_search_title.setText("输入产品名称或关键词搜索");
            rl_search.setOnClickListener(this);

            ListView refreshableView = mList.getRefreshableView();
            refreshableView.addHeaderView(search);
            mLLUpDown.setVisibility(View.VISIBLE);

        } else if (currentViewType == TAG_NO_HAVE_SEARCH) {
            mLLUpDown.setVisibility(View.GONE);
        }
    }

    //    根据搜索还是按利率搜索更改搜索信息
    private void resetProductSeachRequire() {
        // A fresh bean drops any earlier filter; company mode sorts by month rate descending,
        // keyword mode sends only the searchContent extra as Keyword, with no sort.
        productSelectBean = new ProductSelectBean();

        if (currentViewType == TAG_HAVE_SEARCH) {
            productSelectBean.OrderBy = "MonthAverageRate";
            productSelectBean.IsDesc = "true";
        } else if (currentViewType == TAG_NO_HAVE_SEARCH) {
            productSelectBean.Keyword = getIntent().getStringExtra("searchContent");
        }
    }

    private void initListener() {
        mMonthInterestRate.setOnClickListener(this);
        mLoanMoney.setOnClickListener(this);

        mLoading.setReloadListener(new TransitionLayout.ReloadListener() {
            @Override
            public void reload() {
                mLoading.showLoading();
                // Only a failed request is repeated; if both failed, this getData call returns at
                // once because isConfigFinish is not 1, and the config's success then loads page
                // 1.
                if (isListFinish == -1) {
                    getData(true, 1);
                }
                if (isConfigFinish == -1) {
                    getAppDataConfig();
                }
            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the search header, positions 0 and 1 are not products, so position 2 maps
                // to productDatas index 0; in keyword mode the offset is one.
                if (currentViewType == TAG_HAVE_SEARCH && position > 1) {
                    ProductListNew.ProductItem productItem = productDatas.get(position - 2);
                    Intent intent = new Intent(ProductOrganizationListMainActivity.this, ProductDetailActivity.class);
                    intent.putExtra("FundProductId", productItem.FundProductId);
                    // The detail screen shows the organization only when no company id was passed,
                    // and allows applying only when a user id is stored.
                    intent.putExtra("isShowOrganization", StringUtil.isEmpty(companyId));
                    if (StringUtil.isEmpty(CUSTOMERPERSONINFOID)){
                        intent.putExtra("AllowApply", false);
                    }else {
                        intent.putExtra("AllowApply",true);
                    }
                    startActivity(intent);
                } else if (currentViewType == TAG_NO_HAVE_SEARCH) {
                    ProductListNew.ProductItem productItem = productDatas.get(position - 1);
                    Intent intent = new Intent(ProductOrganizationListMainActivity.this, ProductDetailActivity.class);
                    intent.putExtra("FundProductId", productItem.FundProductId);
                    intent.putExtra("isShowOrganization", StringUtil.isEmpty(companyId));
                    if (StringUtil.isEmpty(CUSTOMERPERSONINFOID)){
                        intent.putExtra("AllowApply", false);
                    }else {
                        intent.putExtra("AllowApply",true);
                    }
                    startActivity(intent);
                }
            }
        });

        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(false, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the page after the last one received; nothing is loaded before a first
                // page has arrived.
                if (page != null) {
                    getData(false, (page.CurrentPage + 1));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every tap, including back, is ignored while the full-screen loading view is showing.
        if (!mLoading.isLoading()) {
            Intent intent;
            switch (v.getId()) {
                case R.id.toolbar_iv_back:
                    finish();
                    break;
                case R.id.product_tv_month_interest_rate:
                    // A list request in flight (flag 0) blocks re-sorting, so no second sort
                    // request starts while one is pending.
                    if (isListFinish == 0) break;
//                    点击月利率，在降序与升序之间切换，同时取消可贷金额的筛选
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
                    Log.i("11111","1110");
                    // Page 1 with the loading view, so onResponse clears the old rows before
                    // adding the re-sorted ones.
                    getData(true, 1);
                    break;
                case R.id.product_tv_loan_money:
                    if (isListFinish == 0) break;
//                    点击可贷金额，同理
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
                case R.id.product_rl_search:
                    if (!NetworkUtil.isConnected(this)) {
                        PromptManager.ToastMessage(this, R.string.prompt_fail);
                    } else {
                        // The search screen opens only after the config has loaded; before that
                        // the tap does nothing.
                        if (isConfigFinish == 1) {
                            intent = new Intent(ProductOrganizationListMainActivity.this, SearchOrganizationActivity.class);
                            intent.putExtra("FundCompanyId", companyId);
                            startActivity(intent);
                        }
                    }

                    break;
            }
        }
    }

    /**
     * 根据条件查询产品列表
     *
     * @param isShowLoading 网络请求之前是否显示加载动画
     * @param pages         页码
     */
    private void getData(boolean isShowLoading, int pages) {
        // Nothing is fetched until the config has loaded, because getAppDataConfig's success is
        // what starts the first load.
        if (isConfigFinish != 1) {
            return;
        }
        isListFinish = 0;
        if (isShowLoading) {
            mLoading.showLoading();
        }
        // Both branches build the same query except for the leading CustomerPersonInfoId. For
        // example, page 2 with no user gives ?Paging.PageSize=20&Paging.CurrentPage=2, then the
        // filter string, then &FundCompanyId= and the id.
        if (StringUtil.isEmpty(CUSTOMERPERSONINFOID)) {
            okHttp.get(ConstantValues.uri.getProductListMain() + "?Paging.PageSize=20"
                            + "&Paging.CurrentPage=" + pages + getProductSearchCondition() + "&FundCompanyId=" + companyId,
                    GET_PRODUCT_LIST, okStringCallBack);
        } else {
            okHttp.get(ConstantValues.uri.getProductListMain() + "?CustomerPersonInfoId=" + CUSTOMERPERSONINFOID
                            + "&Paging.PageSize=20" + "&Paging.CurrentPage=" + pages + getProductSearchCondition()
                    + "&FundCompanyId=" + companyId,
                    GET_PRODUCT_LIST, okStringCallBack);
        }
    }

    /**
     * 获取产品查询筛选条件
     *
     * @return 产品查询筛选条件
     */
    private String getProductSearchCondition() {
        String screenCondition = "";
        // Every declared field of the bean is read by reflection, so any String field added to it
        // is sent as a parameter under its own field name.
        Field[] fields = productSelectBean.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                Object data = fields[i].get(productSelectBean);
                // Only non-empty String values are sent, URL-encoded as UTF-8; OrderBy
                // MonthAverageRate and IsDesc true yield &OrderBy=MonthAverageRate and
                // &IsDesc=true. A field that cannot be read is skipped after its stack trace is
                // printed.
                if (data instanceof String && StringUtil.isNotEmpty(data.toString()))
                    screenCondition = screenCondition + "&" + fields[i].getName() + "=" + URLEncoder.encode(data.toString(), "UTF-8");
            } catch (IllegalAccessException | IOException e) {
                e.printStackTrace();
            }
        }
        return screenCondition;
    }

    /**
     * 获取从服务器返回的配置信息
     */
    private void getAppDataConfig() {
        // Marked in flight so getData and the search tap stay blocked until the config arrives.
        isConfigFinish = 0;
        GetTypeUtil.getType(okHttp, this, new GetTypeUtil.GetTypeListener() {
            @Override
            public void haveType() {
                isConfigFinish = 1;

                // The adapter receives the screen types before page 1 is requested with the
                // loading view.
                ArrayList<AppDataConfig.ContentBean> productScreen = GetTypeUtil.getScreenType();
                productAdapter.setContent(productScreen);
                getData(true, 1);
            }

            @Override
            public void onFailure() {
                // The failure is handled as for the list: a reload under the loading view,
                // otherwise a toast.
                isConfigFinish = -1;
                if (mLoading.isLoading()) {
                    dealLoading();
                } else {
                    mList.onRefreshComplete();
                    PromptManager.ToastMessage(ProductOrganizationListMainActivity.this, R.string.prompt_fail);
                }
            }
        });
    }

    public void createApply(String FundProductId) {
        CreateApplyCoreLogic logic = new CreateApplyCoreLogic(this, 1, 6);
        // The chosen product id and a create channel of "1" are saved under the Apply preferences
        // before logic.start() runs.
        Preferences.putString(this, "Apply", "FundProductId", FundProductId);
        Preferences.putString(this, "Apply", "CreateChannel", "1");
        logic.start();
    }

    private void dealLoading() {
        // Reload is offered only once neither request is in flight and at least one failed: config
        // -1 with list 0 waits, while config -1 with list 1 shows reload.
        if (isConfigFinish != 0 && isListFinish != 0) {
            if (isConfigFinish == -1 || isListFinish == -1) {
                mLoading.showReload();
            }
        }
    }

    private void initAdapter() {
        // The adapter is bound to productDatas itself, so onResponse changes that list in place
        // and then calls notifyDataSetChanged.
        productAdapter = new ProductOrganizationListMainAdapter(this, productDatas, true);
        mList.setAdapter(productAdapter);
    }

    @Override
    protected void onDestroy() {
        // Pending list and config requests are cancelled by tag before the activity is torn down.
        okHttp.cancelTag(GET_PRODUCT_LIST);
        GetTypeUtil.cancleTag(okHttp);
        super.onDestroy();
    }
}
