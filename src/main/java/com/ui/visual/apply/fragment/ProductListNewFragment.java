/*
 * Shows one paged list of finance products whose source (recommended, more, search, product type,
 * credit card, credit loan, favorites or browsing history) is picked by the FLAG argument. On
 * first view creation it reads the arguments, builds the list with a header, loads the filter
 * config, and only after that reply (success or empty) requests page 1. Pull-down reloads page 1
 * and pull-up asks for the next page. Both share the datas list with the adapter. For favorites
 * and history, the hosting ProductListNewActivity drives edit mode, selection, delete and clear,
 * and this fragment reports back its selection count and whether clear and edit controls should
 * show.
 */
package com.ui.visual.apply.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.CreateApplyCoreLogic;
import com.ui.visual.apply.ProductDetailActivity;
import com.ui.visual.apply.ProductListNewActivity;
import com.ui.visual.apply.ProductMoreActivity;
import com.ui.visual.apply.adapter.ProductListNewFragmentAdapter;
import com.ui.visual.apply.bean.AppDataConfig;
import com.ui.visual.apply.bean.ProductListNew;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListNewFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, TransitionLayout.ReloadListener {
    // 通过传的参数类型来区分金融产品列表来源
    public static final String FLAG = "ProductListNewFragment.FLAG";
    /**
     * Each FLAG_* value chooses a URL branch in getData and decides the header built in initView.
     */
    public static final String FLAG_REFERRAL = "ProductListNewFragment.GET_REFERRAL";//推荐
    public static final String FLAG_MORE = "ProductListNewFragment.GET_MORE";// 更多金融产品
    public static final String FLAG_SEARCH = "ProductListNewFragment.GET_SEARCH";//根据关键词获取金融产品列表
    public static final String FLAG_CARD = "ProductListNewFragment.GET_CARD";//同一个产品类型下的金融产品
    public static final String FLAG_FAVARITE = "ProductListNewFragment.FLAG_FAVARITE";//收藏的产品
    public static final String FLAG_FOOTPRINT = "ProductListNewFragment.FLAG_FOOTPRINT";//浏览的产品
    // 信用卡首页，信用贷款首页
    public static final String FLAG_CREDIT_CARD = "ProductListNewFragment.FLAG_CREDIT_CARD";
    public static final String FLAG_CREDIT_LOAN = "ProductListNewFragment.FLAG_CREDIT_LOAN";
    public static final String EXCEPTIDS = "ProductListNewFragment.exceptIds";
    public static final String KEYWORD = "ProductListNewFragment.KEYWORD";
    public static final String PRODUCTTYPE = "ProductListNewFragment.productType";
    public static final String TITLE = "ProductListNewFragment.title";
    public static final String CITYID = "ProductListNewFragment.CityId";
    public static final String USERID = "ProductListNewFragment.UserId";
    public static final String FOOTPRINT = "ProductListNewFragment.footPrint";


    /**
     * Used both as okHttp request tags and, in okCallback, to tell whether a response replaces the
     * list (DOWN) or appends to it (UP).
     */
    private static final String UP = "ProductListNewFragment.Up", DOWN = "ProductListNewFragment.Down";
    private PullToRefreshListView listView;
    private TransitionLayout transitionLayout;
    private ProductListNewFragmentAdapter adapter;
    /**
     * The same list instance is handed to the adapter in initView, so every change here must be
     * followed by notifyDataSetChanged.
     */
    public List<ProductListNew.ProductItem> datas = new ArrayList<ProductListNew.ProductItem>();
    /**
     * curIndex is overwritten with the server's CurrentPage on each reply; pull-up then asks for
     * curIndex + 1, 20 items per page.
     */
    private int curIndex = 1, pageSize = 20;
    private boolean isFinish = true, isNextPage = false;
    private String mTipMessage = "暂无产品", mKeyword = "";// 提示消息,关键词
    private String mExceptIds, mCityId, mTitle, mCustomerPersonInfoId;
    /**
     * Set only from DOWN replies, so it stays the total reported with page 1 and feeds the search
     * header text.
     */
    public int mTotalCount = 0;// 产品总数
    public String mFalg;
    /**
     * When true, item taps toggle selection instead of opening the detail screen.
     */
    public boolean mEditState = false;//编辑状态的控制,只有在浏览记录和收藏时,才有这个编辑的功能
    private CreateApplyCoreLogic logic;

    private View rootView;
    /**
     * Stays null unless hosted by ProductListNewActivity, in which case all selection, clear and
     * edit updates are silently skipped.
     */
    private ProductListNewActivity activity;

    private TextView header_tv;

    /**
     * Records whether the config request has come back, so reload knows whether it can go straight
     * to getData or must fetch the config first.
     */
    private boolean mConfigOk = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is guarded so the fragment can also live in other activities, such as
        // ProductMoreActivity.
        if (getActivity() instanceof ProductListNewActivity) {
            activity = (ProductListNewActivity) getActivity();
        }
    }

    @Override
    public void onDestroy() {
        //取消申请的tag
        logic.cancleTag();
        // Clears the product id and channel stored by immediateAapplication so a later apply flow
        // does not pick them up.
        Preferences.putString(getActivity(), "Apply", "FundProductId", "");
        Preferences.putString(getActivity(), "Apply", "CreateChannel", "");
        // Cancels every request tag this fragment issues, so no callback touches views after
        // destruction.
        okHttp.cancelTag(DOWN);
        okHttp.cancelTag(UP);
        okHttp.cancelTag(TAG_DELETE);
        okHttp.cancelTag(TAG_CLEAR);
        okHttp.cancelTag(TAG_CONFIG);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and setup runs only once; later calls reuse it with its
        // loaded data.
        if (rootView == null) {            // 如果存在了就直接不重新塞进去了;
            rootView = inflater.inflate(
                    com.fenrevan.jinduoduo100.R.layout.fg_product_list_new, null);
            initParameter();
            initView();
            initListener();
            getAppDataConfig();
        }
        // A cached view may still be attached to its old container, and a view can have only one
        // parent, so it is detached before being returned.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }


    private void initParameter() {
        mFalg = getArguments().getString(FLAG);
        mKeyword = getArguments().getString(KEYWORD);
        mExceptIds = getArguments().getString(EXCEPTIDS);
        // Product type defaults to 6 and city id to an empty string when the arguments omit them.
        mProductType = getArguments().getInt(PRODUCTTYPE, 6);
        mTitle = getArguments().getString(TITLE);
        mCityId = getArguments().getString(CITYID, "");
        logic = new CreateApplyCoreLogic((BaseActivity) getActivity(), 1, 6);
        // A null keyword becomes empty so the search URL and header text never contain "null".
        if (StringUtil.isEmpty(mKeyword)) {
            mKeyword = "";
        }
    }

    private void initListener() {
        listView.setOnItemClickListener(this);
        transitionLayout.setReloadListener(this);
        listView.setOnRefreshListener(this);
    }

    private void getAppDataConfig() {
        // The config reply is the step that starts the first product request; see the TAG_CONFIG
        // branch below.
        okHttp.get(ConstantValues.uri.getAppDataConfig(), TAG_CONFIG, okStringCallBack);
    }

    /**
     * Filter config entries from the server, replaced only when an entry named
     * AppFundProductQueryParamsConfig with non-null Content arrives, and passed on to the adapter.
     */
    public List<AppDataConfig.ContentBean> content = new ArrayList<>();

    /**
     * One string callback serves three requests, told apart by tag: deleting selected items,
     * clearing everything, and loading the app config.
     */
    private OkStringCallBack okStringCallBack = new OkStringCallBack(this) {

        @Override
        public void onResponse(Object tag, Response response, String result) {
            if (tag.equals(TAG_DELETE)) {
                PromptManager.closeProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("Status")) {
                        // deleteList was filled by deleteSelected before the request went out, so
                        // exactly those items are removed once the server confirms.
                        for (ProductListNew.ProductItem p : deleteList) {
                            datas.remove(p);
                        }
                        adapter.notifyDataSetChanged();
                        if (datas.size() == 0) {
                            // If the last items were deleted, reload asks the server for page 1
                            // again rather than showing an empty list directly.
                            reload();
                        }
                        updateDeleteState();
                    } else if (StringUtil.isNotEmpty(jsonObject.getString("Message"))) {
                        PromptManager.showToast(getActivity(), jsonObject.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (tag.equals(TAG_CLEAR)) {
                PromptManager.closeProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("Status")) {
                        datas.clear();
                        adapter.notifyDataSetChanged();
                        transitionLayout.showEmpty(mTipMessage);
                        updateDeleteState();
                        updateClearState(false);
                        showOrHideEditState(false);
                    } else if (StringUtil.isNotEmpty(jsonObject.getString("Message"))) {
                        PromptManager.showToast(getActivity(), jsonObject.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (tag.equals(TAG_CONFIG)) {
                // Marked as loaded even when the body is empty, because page 1 is requested below
                // in every success case.
                mConfigOk = true;
                if (StringUtil.isNotEmpty(result)) {
                    AppDataConfig[] configs = GsonUtils.jsonToBean(result, AppDataConfig[].class);
                    for (AppDataConfig config : configs) {
                        if (StringUtil.isSame("AppFundProductQueryParamsConfig", config.Name) && config.Content != null) {
                            content = config.Content;
                            adapter.setContent(content);
                        }
                    }
                }
                //获取配置后,根据列表参数请求数据
                getData(1, DOWN);
            }


        }

        @Override
        public void onFailure(Object tag, IOException e) {
            if (tag.equals(TAG_DELETE) || tag.equals(TAG_CLEAR)) {
                PromptManager.closeProgressDialog();
                PromptManager.showToast(getActivity(), R.string.fail_message);
            } else if (tag.equals(TAG_CONFIG)) {
                mConfigOk = false;//列表筛选配置读取失败，重新加载时需先再读取配置
                //提示请求失败，让客户请求重新
                transitionLayout.showReload();
            }
        }
    };

    private OkCallBack<ProductListNew> okCallback = new OkCallBack<ProductListNew>(this, ProductListNew.class) {

        @Override
        public void onResponse(Object tag, Response response, ProductListNew productListNew) {
            transitionLayout.showContent();
            listView.onRefreshComplete();
            if (productListNew.Paging != null) {
                curIndex = productListNew.Paging.CurrentPage;
                // Pull-up stays enabled only while pages remain: CurrentPage 2 of PageCount 3
                // gives BOTH, 3 of 3 gives pull-down only.
                listView.setMode(curIndex < productListNew.Paging.PageCount ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
                if (tag.equals(DOWN)) {
                    mTotalCount = productListNew.Paging.TotalCount;
                }
            }
            // A DOWN response replaces the list and an UP response appends to it, so a DOWN
            // response with no Data empties it.
            if (tag.equals(DOWN))
                datas.clear();
            if (productListNew.Data != null && productListNew.Data.size() > 0) {
                datas.addAll(productListNew.Data);
            }
            adapter.notifyDataSetChanged();
            // An empty result shows the per-source tip message set in getData and hides the clear
            // and edit controls in the hosting activity.
            if (datas == null || datas.size() == 0) {
                transitionLayout.showEmpty(mTipMessage);
                updateClearState(false);
                showOrHideEditState(false);
            } else {
                updateClearState(true);
                showOrHideEditState(true);
            }
            updateDeleteState();
            // Runs after the paging mode was set above, so the recommended list always ends with
            // pulling disabled.
            if (mFalg.equals(FLAG_REFERRAL)) {//推荐列表不能上拉，下拉，没有更多
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            // Only a fresh page-1 search changes mTotalCount, so only then is the header count
            // refreshed.
            if (FLAG_SEARCH.equals(mFalg) && tag.equals(DOWN)) {
                setSearchTipMessage();
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            // With nothing on screen the full reload view is shown; with items already shown, a
            // failed page is reported with a toast and the list is kept.
            if (datas == null || datas.size() == 0) {
                // No UI is shown while the fragment is detached or hidden; onRefreshComplete below
                // still runs either way.
                if (isAdded() && !Hidden)
                    transitionLayout.showReload();
            } else {//说明上拉有更多有失败
                if (isAdded() && !Hidden)
                    PromptManager.showToast(getActivity(), R.string.fail_message);
            }
            listView.onRefreshComplete();
        }
    };


    /**
     * Builds the request URL from mFalg and, as a side effect, sets the empty-list tip and the
     * create channel that detail and apply screens receive.
     */
    private void getData(int curIndex, String flag) {
        if (DOWN.equals(flag)) {
        }

        String url = "";
        // 根据传的参数来拼接url
        if (FLAG_CARD.equals(mFalg)) {
            mCreateChannel = "";
            mTipMessage = "暂无" + mTitle + "金融产品";
            url = ConstantValues.HOST
                    + "api_v2/app/FundProduct/New?ProductType="
                    + mProductType
                    + "&CityId="
                    + mCityId
                    + "&Paging.PageSize=" + pageSize + "&Paging.CurrentPage="
                    + curIndex;
        } else if (FLAG_CREDIT_CARD.equals(mFalg)) {
            mCreateChannel = "";
            mTipMessage = "暂无" + mTitle + "金融产品";
            url = ConstantValues.HOST
                    + "api_v2/app/FundProduct/New?ProductName=信用卡&CityId="
                    + mCityId
                    + "&Paging.PageSize=" + pageSize + "&Paging.CurrentPage="
                    + curIndex;
        } else if (FLAG_CREDIT_LOAN.equals(mFalg)) {
            mCreateChannel = "";
            mTipMessage = "暂无" + mTitle + "金融产品";
            url = ConstantValues.HOST
                    + "api_v2/app/FundProduct/New?ProductTypes=0,1&CityId="
                    + mCityId
                    + "&Paging.PageSize=" + pageSize + "&Paging.CurrentPage="
                    + curIndex;
        } else if (FLAG_REFERRAL.equals(mFalg)) {
            // Recommended products use a fixed URL without paging parameters, matching the
            // disabled pull modes set in okCallback.
            mCreateChannel = "2";// 2为推荐
            mTipMessage = "暂无示例平台推荐金融产品";
            url = ConstantValues.HOST + "api_v2/app/FundProduct/New?IsRecommended=true";
        } else if (FLAG_FAVARITE.equals(mFalg)) {
            mCreateChannel = "";
            mTipMessage = "您还没有收藏过金融产品哦";
            // Favorites and history do not send CityId and keep paging; their items can be
            // selected and deleted.
            url = ConstantValues.HOST + "api_v2/app/FundProduct/New?IsFavorite=true&Paging.PageSize=" + pageSize + "&Paging.CurrentPage=" + curIndex;
        } else if (FLAG_FOOTPRINT.equals(mFalg)) {
            mCreateChannel = "";
            mTipMessage = "您还没有浏览过金融产品哦";
            url = ConstantValues.HOST + "api_v2/app/FundProduct/FootPrint?Paging.PageSize=" + pageSize + "&Paging.CurrentPage=" + curIndex;
        } else if (FLAG_MORE.equals(mFalg)) {
            mCreateChannel = "";
            mTipMessage = "暂无金融产品";
            // mExceptIds is inserted as passed in the arguments; only the search keyword below is
            // encoded.
            url = ConstantValues.HOST
                    + "api_v2/app/FundProduct/New?ExceptIds=" + mExceptIds
                    + "&Paging.PageSize=" + pageSize + "&Paging.CurrentPage="
                    + curIndex;
        } else if (FLAG_SEARCH.equals(mFalg)) {
            mCreateChannel = "";
            mTipMessage = "抱歉！没有找到您需要的金融产品";
            // 关键词需编码，避免 & # + 等字符破坏查询参数
            url = ConstantValues.HOST + "api_v2/app/FundProduct/New?ExceptIds="
                    + mExceptIds + "&Keyword=" + Uri.encode(mKeyword) +
                    "&Paging.PageSize=" + pageSize
                    + "&Paging.CurrentPage=" + curIndex;
        } else {
            mTipMessage = "暂无金融产品";
        }
        // The flag doubles as the request tag, so okCallback knows whether to replace or append.
        okHttp.get(url, flag, okCallback);
    }

    private int mProductType;

    private String mCreateChannel = "";

    private void initView() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.plv_product_list);
        transitionLayout = (TransitionLayout) rootView.findViewById(R.id.transitionLayout);
        // The adapter gets this fragment so its buttons can call back into methods such as
        // immediateAapplication and deleteSelected.
        adapter = new ProductListNewFragmentAdapter(getActivity(), this, datas);
        listView.setAdapter(adapter);
        // Each branch adds exactly one header view to the inner ListView, and onItemClick
        // subtracts header positions from the clicked index.
        if (mFalg.equals(FLAG_MORE)) {
            //第一步：填充View
            View search = View.inflate(getActivity(), R.layout.item_product_header_search, null);
            //第二步：得到控件,设置点击事件
            View rl_search = search.findViewById(R.id.product_rl_search);
            TextView textView = (TextView) search.findViewById(R.id.product_tv_search_title);
            textView.setText("输入关键词搜索");
            search.setPadding(0, DensityUtil.dip2px(getActivity(), 10), 0, DensityUtil.dip2px(getActivity(), 10));
            // Taps on the search bar go to ProductMoreActivity only when it hosts this fragment;
            // otherwise the bar has no click handler.
            if (getActivity() != null && getActivity() instanceof ProductMoreActivity) {
                rl_search.setOnClickListener((ProductMoreActivity) getActivity());
            }
            ListView refreshableView = listView.getRefreshableView();
            refreshableView.addHeaderView(search);
        } else if (mFalg.equals(FLAG_SEARCH)) {
            //搜索产品列表页面,显示有多少个产品相关
            LinearLayout header = new LinearLayout(getActivity());
            header.setGravity(Gravity.CENTER);
            header_tv = new TextView(getActivity());
            header_tv.setMinHeight(DensityUtil.dip2px(getActivity(), 20));
            header_tv.setGravity(Gravity.CENTER);
            header_tv.setPadding(DensityUtil.dip2px(getActivity(), 15), DensityUtil.dip2px(getActivity(), 10), DensityUtil.dip2px(getActivity(), 15), DensityUtil.dip2px(getActivity(), 10));
            // Runs before any data arrives, so the header first shows a count of 0 until the first
            // search reply updates it.
            setSearchTipMessage();
            header.addView(header_tv);
            ListView refreshableView = listView.getRefreshableView();
            refreshableView.addHeaderView(header);
        } else {
            LinearLayout header = new LinearLayout(getActivity());
            header.setGravity(Gravity.CENTER);
            header_tv = new TextView(getActivity());
            // In the other modes the header is only a 10dp spacer above the first item.
            header_tv.setHeight(DensityUtil.dip2px(getActivity(), 10));
            header.addView(header_tv);
            ListView refreshableView = listView.getRefreshableView();
            refreshableView.addHeaderView(header);
        }


    }

    public void setSearchTipMessage() {
        // The keyword is HTML-escaped before being wrapped in font tags, so characters such as <
        // or & in user input show as typed rather than as markup.
        String keyWord = "<font color=\"#ff0000\">" + TextUtils.htmlEncode(mKeyword) + "</font>";
        String totalCount = "<font color=\"#ff0000\">" + mTotalCount + "个</font>";
        String message = "<font color=\"#000000\">根据</font>" + keyWord + "<font color=\"#000000\">，为您找到了</font>" + totalCount + "<font color=\"#000000\">金融产品</font>";
        header_tv.setText(Html.fromHtml(message));
    }

    /**
     * 立即申请按钮回调
     */
    public void immediateAapplication(ProductListNew.ProductItem p) {
        // The apply flow reads the chosen product and channel from preferences under the "Apply"
        // group rather than receiving them directly; onDestroy clears both.
        Preferences.putString(getActivity(), "Apply", "FundProductId", p.FundProductId);
        Preferences.putString(getActivity(), "Apply", "CreateChannel", mCreateChannel);
        logic.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The first two positions are treated as non-data rows, so position 2 maps to datas index
        // 0 and smaller positions are ignored.
        pos = pos - 2;
        if (pos >= 0) {
            if (!mEditState) {//如果在非编辑状态下，列表里item的点击事件，跳转到产品详情界面
                Intent it = new Intent(getActivity(), ProductDetailActivity.class);
                it.putExtra("FundProductId", datas.get(pos).FundProductId);
                it.putExtra("FundProductName", datas.get(pos).ProductName);
                // Detail pages opened from this list always allow applying, and they receive the
                // same channel set in getData (for example "2" for recommended).
                it.putExtra("AllowApply", true);//从列表跳转过去都是能够申请的
                it.putExtra("CreateChannel", mCreateChannel);
                startActivity(it);
            } else {//如果在编辑状态下，列表里item的点击事件,变成选中和不选中状态，
                datas.get(pos).isSelected = !datas.get(pos).isSelected;
                adapter.notifyDataSetChanged();
                updateDeleteState();
            }
        }
    }

    /**
     * 编辑状态的改变,同时更新deleteText的文字
     *
     * @param editState editState
     * @note :编辑状态改回来的时候要全部设置成未选中,否则会给人错误的感受
     */
    public void setEditState(boolean editState) {
        // Every selection is reset when edit mode changes either way, so a re-entered edit mode
        // starts with nothing selected.
        for (ProductListNew.ProductItem p : datas) {
            p.isSelected = false;
        }
        mEditState = editState;// 只有在浏览记录和收藏时,才有这个编辑的功能
        adapter.notifyDataSetChanged();
        updateDeleteState();
    }

    /**
     * 改变选中状态
     *
     * @param allSelected allSelected
     */
    public void allSelected(boolean allSelected) {
        for (ProductListNew.ProductItem p : datas) {
            p.isSelected = allSelected;
        }
        adapter.notifyDataSetChanged();
        updateDeleteState();
    }

    /**
     * Only favorites and history have clear and edit controls, so other sources never forward
     * these updates.
     */
    private void updateClearState(boolean state) {
        if (activity != null && (mFalg.equals(FLAG_FAVARITE) || mFalg.equals(FLAG_FOOTPRINT))) {
            activity.updateClearState(state);
        }
    }

    private void showOrHideEditState(boolean state) {
        if (activity != null && (mFalg.equals(FLAG_FAVARITE) || mFalg.equals(FLAG_FOOTPRINT))) {
            activity.showOrHideEditState(state);
        }
    }

    /**
     * 删除选项的更新,全选时传-1
     */
    private void updateDeleteState() {
        if (activity != null) {
            // Reports the count of selected items, or -1 when all are selected: 3 of 5 selected
            // sends 3, 5 of 5 sends -1, and none selected sends 0 even if the list is empty.
            int total = 0;
            for (ProductListNew.ProductItem p : datas) {
                if (p.isSelected) {
                    total++;
                }
            }
            if (total != 0 && total == datas.size()) {
                total = -1;
            }
            activity.updateDeleteState(total);
        }
    }

    /**
     * Holds the items of the pending delete request so the TAG_DELETE response can remove exactly
     * them from datas.
     */
    public List<ProductListNew.ProductItem> deleteList = new ArrayList<>();

    private static final String TAG_DELETE = "ProductListNewFragment.TAG_DELETE";

    private static final String TAG_CLEAR = "ProductListNewFragment.TAG_CLEAR";

    private static final String TAG_CONFIG = "ProductListNewFragment.TAG_CONFIG";

    /**
     * 删除选择的收藏或者浏览记录
     *
     * @param p p
     */
    public void deleteSelected(ProductListNew.ProductItem p) {
        // With p null, every selected item is deleted; otherwise only p is deleted, for example
        // from a per-row button.
        String fundProductIds = "";
        String message;
        if (p == null) {
            deleteList.clear();
            int count = 0;
            for (ProductListNew.ProductItem productItem : datas) {
                if (productItem.isSelected) {
                    deleteList.add(productItem);
                    // Ids are joined with a trailing comma that is cut off afterwards: ids 12 and
                    // 34 give "12,34," and then "12,34". If nothing is selected the string stays
                    // empty and the count in the prompt is 0.
                    fundProductIds += productItem.FundProductId + ",";
                    count += 1;
                }
            }
            if (StringUtil.isNotEmpty(fundProductIds)) {
                //去掉最后的“,”
                fundProductIds = fundProductIds.substring(0, fundProductIds.length() - 1);
            }
            if (mFalg.equals(FLAG_FAVARITE)) {
                message = "是否删除当前" + count + "条收藏的金融产品？";
            } else {
                message = "是否删除当前" + count + "条浏览记录？";
            }
        } else {
            deleteList.clear();
            deleteList.add(p);
            fundProductIds = p.FundProductId;
            if (mFalg.equals(FLAG_FAVARITE)) {
                message = "是否删除已收藏的金融产品？";
            } else {
                message = "是否删除该条浏览记录？";
            }
        }
        // The anonymous listener below can only capture effectively final locals, hence this copy.
        final String finalFundProductIds = fundProductIds;
        PromptManager.showSureDialog(getActivity(), message, "取消", "删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The request is sent only after the user confirms with the second button; the
                // first button only closes the dialog.
                deleteItem(finalFundProductIds);
            }
        });

    }

    /**
     * 清空收藏或浏览记录
     */
    public void clearAll() {
        String message;
        if (mFalg.equals(FLAG_FAVARITE)) {
            message = "是否清空所有收藏的金融产品？";
        } else {
            message = "是否清空所有浏览记录？";
        }
        PromptManager.showSureDialog(getActivity(), message, "取消", "删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteAll();
            }
        });
    }

    private void deleteItem(String fundProductIds) {
        PromptManager.showProgressDialog(getActivity(), null, "删除中...");
        String uri;
        // Any flag other than favorites is treated as browsing history for deletion.
        if (mFalg.equals(FLAG_FAVARITE)) {
            uri = ConstantValues.uri.deleteFundProductFavarites(fundProductIds);
        } else {
            uri = ConstantValues.uri.deleteFundProductFootPrints(fundProductIds);
        }
        // The reply goes to okStringCallBack under TAG_DELETE, which closes the progress dialog on
        // both success and failure.
        okHttp.post(uri, null, TAG_DELETE, okStringCallBack);
    }

    /**
     * 清空所有的收藏或者浏览记录
     */
    private void deleteAll() {
        PromptManager.showProgressDialog(getActivity(), null, "删除中...");
        String uri;
        if (mFalg.equals(FLAG_FAVARITE)) {
            uri = ConstantValues.uri.clearAllFavarites();
        } else {
            uri = ConstantValues.uri.clearAllFootPrints();
        }
        // On success the TAG_CLEAR branch empties the list locally without asking the server for
        // it again.
        okHttp.post(uri, null, TAG_CLEAR, okStringCallBack);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getData(1, DOWN);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for the page after the one the server last reported, not a separately counted page.
        getData(curIndex + 1, UP);
    }

    @Override
    public void reload() {
        // Used both as the TransitionLayout reload action and after the last items are deleted; a
        // failed config load must be retried first, because its reply is what triggers getData.
        transitionLayout.showLoading();
        if (mConfigOk) {
            getData(1, DOWN);
        } else {
            getAppDataConfig();
        }
    }
}
