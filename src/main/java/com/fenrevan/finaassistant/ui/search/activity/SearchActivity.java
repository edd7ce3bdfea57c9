/*
 * Search entry screen with two modes held in currentProcutType: index 0 (金融产品) and index 1 (金融机构),
 * with items supplying the label for each. onCreate wires the shared OkHttp callback, binds views,
 * reads the starting mode and location from the intent, and asks for the first page of history.
 * Only institution mode fetches history, 20 rows a page into datas2; product mode just disables
 * paging. Each request carries a tag string that routes its response in the callback and lets
 * onDestroy cancel it. The chosen location is stored as tags on mLocation, and search reads them
 * with the keyword to open ProductListMainActivity and finish.
 */
package com.fenrevan.finaassistant.ui.search.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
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
import com.fenrevan.finaassistant.ui.product.ProductListMainActivity;
import com.fenrevan.finaassistant.ui.product.adapter.SearchAdapter;
import com.fenrevan.finaassistant.ui.product.adapter.SearchOrganizationTypeAdapter;
import com.fenrevan.finaassistant.ui.product.bean.SearchOrganizationBean;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.GetTypeUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.NetworkUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AppDataConfig;
import com.ui.visual.main.bean.IsHaveAdressBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class SearchActivity extends BaseActivity {
    /**
     * Address-type codes stored under R.id.adressType on mLocation and passed through the
     * ADRESS_TYPE extra; -1 means no type is known.
     */
    public  static final int EMPTY_ADRESS=-1;
    public  static final int LIVE_ADRESS=1; //居住地
    public static final int WORK_ADRESS=2;//工作地址
    public  static final int OFFLINE_ADRESS=3;//定位城市
    /**
     * 初始化信息 参数 无
     */
    private static final String GET_HISTORY_LIST = "SearchActivity.GET_HISTORY_LIST";
    /**
     * Like the other tag strings, this is both the OkHttp request tag that the callback matches on
     * and the key onDestroy cancels by.
     */
    private static final String GET_ORGANIZATION_HISTORY_LIST = "SearchActivity.GET_ORGANIZATION_HISTORY_LIST";
    /**
     * 清除历史列表 参数 无
     */
    private static final String CLEAR_HISTORY_LIST = "SearchActivity.CLEAR_HISTORY_LIST";
    /**
     * 删除历史列表 参数 id
     */
    private static final String DELETE_HISTORY_LIST = "SearchActivity.DELETE_HISTORY_LIST";
    /*搜索框*/
    private EditText mEditText;
    /*返回按钮*/
    private ImageView mBack;
    /*搜索按钮*/
    private TextView mSearch;
    /*清空按钮*/
    private ImageView mClear;
    //清空布局
    private RelativeLayout mRLClear;
    /*搜索历史列表*/
    private PullToRefreshListView mList;
    /*位置*/
    private TextView mLocation;
    /*提示加载页面*/
    private TransitionLayout mLoading;
    /*搜索类型选择*/
    private RelativeLayout mRlSearchType;
    /*搜索类型文字*/
    private TextView mTvSearchType;
    /*分隔线*/
    private ImageView mIvLine;

    /**
     * 0 is product search and 1 is institution search; it indexes items, so only those two values
     * are valid.
     */
    public int currentProcutType = 0;

    /*位置布局*/
    private RelativeLayout mRlLocation;

    /*适配器*/
    private SearchAdapter adpter;
    //历史列表的数据
    private ArrayList<AppDataConfig.ContentBean> datas = new ArrayList<>();
    /**
     * datas holds the screen-type groups added by getAppDataConfig, and datas2 holds institution
     * history rows. Both lists are handed to the one SearchAdapter, so changes must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<SearchOrganizationBean.SearchOrganizationInfo> datas2 = new ArrayList<>();

    /**
     * Address bean from the intent; null leaves the location bar unset and stops selectAdress from
     * offering a switch.
     */
    private IsHaveAdressBean adress;
    private boolean isOfflineAgent = false;//是否是线下代办点

    private LinearLayout screen;
    private OkStringCallBack okStringCallBack;
    /**
     * Labels of the type dialog; a dialog index maps straight onto currentProcutType.
     */
    private final String[] items = {"金融产品","金融机构"};
    /**
     * Paging info from the latest institution history response, used to ask for CurrentPage + 1 on
     * pull-up.
     */
    private Page page;


    /**
     * Stays null until getAppDataConfig succeeds, and the type switch is ignored while it is null.
     */
    private AppDataConfig.ContentBean organizationScreen;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_search);
        // The callback must exist before initData, because initData already sends the first
        // history request with okStringCallBack.
        initCallBack();
        initView();
        initData();
        initListener();
    }

    private void initCallBack() {
        // One callback serves every request; the tag string decides which branch handles the
        // response.
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                if(GET_ORGANIZATION_HISTORY_LIST.equals(tag)){
                    PromptManager.closeProgressDialog();
                    // A body that fails to parse gives null, which falls into the else branch
                    // below and empties the list.
                    SearchOrganizationBean searchBean = GsonUtils.jsonToBean(t, SearchOrganizationBean.class);
                    mLoading.showContent();
                    mList.onRefreshComplete();
                    if (searchBean != null) {
                        // Page is replaced only when a bean was parsed, so a failed parse keeps
                        // the previous paging state.
                        page = searchBean.Paging;
                    }
                    if (searchBean != null && searchBean.Data != null && searchBean.Data.size() > 0) {
                        // Page 1 replaces the rows and later pages append. For example, a pull-up
                        // asking for page 2 adds up to 20 rows after the first 20.
                        if (page!= null && page.CurrentPage == 1) {
                            datas2.clear();
                        }
                        datas2.addAll(searchBean.Data);
                        mRLClear.setVisibility(View.VISIBLE);


                    } else {
                        // An empty result clears every row and hides the clear button, whatever
                        // page was requested.
                        datas2.clear();
                        mRLClear.setVisibility(View.GONE);
                    }
                    adpter.notifyDataSetChanged();

                    // On the last page only pull-down stays enabled. For example, CurrentPage 3 of
                    // PageCount 3 turns off pull-up, while 2 of 3 keeps both directions.
                    if (page !=  null && page.CurrentPage == page.PageCount) {
                        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mList.setMode(PullToRefreshBase.Mode.BOTH);
                    }



                }  else if (CLEAR_HISTORY_LIST.equals(tag)) {
                    // After clearing or deleting, history is reloaded from page 1 with the loading
                    // view shown.
                    getProductSearchHistory(1, true);
                } else if (DELETE_HISTORY_LIST.equals(tag)) {
                    getProductSearchHistory(1, true);

                }
            }



            @Override
            public void onFailure(Object tag, IOException e) {
                PromptManager.closeProgressDialog();
                if (GET_HISTORY_LIST.equals(tag)) {
                    // A failure during the full-screen loading state shows the reload view; a
                    // failure during a pull only ends the refresh and shows a toast.
                    if (mLoading.isLoading()) {
                        mLoading.showReload();
                    } else {
                        mList.onRefreshComplete();
                        PromptManager.ToastMessage(SearchActivity.this, R.string.prompt_fail);
                    }
                } else if (GET_ORGANIZATION_HISTORY_LIST.equals(tag)){
                    if (mLoading.isLoading()) {
                        mLoading.showReload();
                    } else {
                        mList.onRefreshComplete();
                        PromptManager.ToastMessage(SearchActivity.this, R.string.prompt_fail);
                    }
                } else if (CLEAR_HISTORY_LIST.equals(tag)) {
                    PromptManager.closeProgressDialog();
                    PromptManager.ToastMessage(SearchActivity.this, R.string.prompt_fail);
                } else if (DELETE_HISTORY_LIST.equals(tag)) {
                    PromptManager.closeProgressDialog();
                    PromptManager.ToastMessage(SearchActivity.this, R.string.prompt_fail);
                }
            }

        };
    }

    private void initView() {
        mEditText = (EditText) findViewById(R.id.search_et_text);
        mBack = (ImageView) findViewById(R.id.search_iv_back);
        mSearch = (TextView) findViewById(R.id.search_tv_search);
        mClear = (ImageView) findViewById(R.id.search_iv_clear);
        mRLClear = (RelativeLayout)findViewById(R.id.search_rl_clear);
        mList = (PullToRefreshListView) findViewById(R.id.product_lv_list);
        mLocation = (TextView) findViewById(R.id.product_tv_location);
        mRlLocation = (RelativeLayout) findViewById(R.id.rl_location);
        mLoading = (TransitionLayout) findViewById(R.id.transitionLayout);

        mRlSearchType = (RelativeLayout) findViewById(R.id.product_rl_search_type);
        mTvSearchType = (TextView) findViewById(R.id.product_tv_search_type);
        mIvLine = (ImageView) findViewById(R.id.line);
        screen = (LinearLayout) findViewById(R.id.filtrate_tv_title);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 只有机构搜索历史可点击搜索
                if (currentProcutType == 1) {
                    // Offset by one to skip the header row the pull-to-refresh list puts before
                    // the data. Passing a non-empty keyword makes search use it instead of the
                    // text box.
                    search(datas2.get(position-1).CompanyKeyWord);
                }
            }

        });
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts from page 1, and the callback then replaces the rows.
                getProductSearchHistory(1, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page is null until a history response has been parsed, so pull-up does nothing
                // before then.
                if (page != null) {
                    getProductSearchHistory(page.CurrentPage + 1, false);
                }
            }
        });
    }

    private void showSelectStringDialog(){

        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                searchTypeChange(which);
            }
        });
        dialog.show();
    }

    /**
     * 通过改变页面的类型
     */
    private void searchTypeChange(int type) {
        // Picking the mode already shown does nothing, so no needless reload happens.
        if (type != currentProcutType) {
            currentProcutType = type;
            //1.修改搜索类型文字
            searchTypeChangeUI();
            //2.刷新历史列表
            getProductSearchHistory(1, true);
        }
    }
    /**
     * 修改产品、机构搜索页面UI
     */
    private void searchTypeChangeUI() {
        // Also clears the typed text, so a keyword from one mode never carries over into the
        // other.
        mTvSearchType.setText(items[currentProcutType]);
        mEditText.setText("");//清空文本内容
        switch (currentProcutType) {
            case 0:
                mEditText.setHint("搜索金融产品");
                screen.setVisibility(View.GONE);
        /*位置布局*/
                mRlLocation.setVisibility(View.VISIBLE);
                mRLClear.setVisibility(View.GONE);

                break;
            case 1:
                mEditText.setHint("搜索金融机构");
                screen.setVisibility(View.VISIBLE);
                mRlLocation.setVisibility(View.GONE);
                mRLClear.setVisibility(View.VISIBLE);
                break;
        }
    }
    private void getAppDataConfig() {
        // Loads the type config asynchronously; on success the institution-type grid is filled and
        // more groups are appended to datas.
        GetTypeUtil.getType(okHttp, this, new GetTypeUtil.GetTypeListener() {
            @Override
            public void haveType() {
                organizationScreen = GetTypeUtil.getOrganizationType();
                //初始化类型
                GridView gridView = (GridView)findViewById(R.id.filtrate_gv_list);
                SearchOrganizationTypeAdapter productFiltrateItemAdapter = new SearchOrganizationTypeAdapter(SearchActivity.this,organizationScreen.Items);
                gridView.setAdapter(productFiltrateItemAdapter);
                // datas is the adapter's own list, so appending here and notifying updates the
                // shown rows without a new adapter.
                datas.addAll(GetTypeUtil.getNoRecommendedScreenType());
                adpter.notifyDataSetChanged();
            }
            @Override
            public void onFailure() {
                mList.onRefreshComplete();
                PromptManager.ToastMessage(SearchActivity.this, R.string.prompt_fail);
            }
        });
    }

    private void initData() {
        int adress_type=EMPTY_ADRESS;
        String provinceId="";
        String cityId="";
        // Read before the getExtras check because getIntExtra falls back to 0 when there are no
        // extras, so product mode is the default.
        currentProcutType = getIntent().getIntExtra("ActivityTransmitKey.SEARCH_TYPE", 0);
        //修改机构搜索类型UI
        searchTypeChangeUI();
        // Without extras, adress stays null, adress_type stays EMPTY_ADRESS and isOfflineAgent
        // stays false.
        if(getIntent().getExtras()!=null){
            adress = (IsHaveAdressBean) getIntent().getExtras().getSerializable("ActivityTransmitKey.BEAN");
            adress_type =getIntent().getExtras().getInt("ActivityTransmitKey.ADRESS_TYPE",EMPTY_ADRESS);
            isOfflineAgent = getIntent().getExtras().getBoolean("ActivityTransmitKey.IS_OFFLINE_AGENT",false);
            provinceId=getIntent().getExtras().getString("ActivityTransmitKey.PROVINCE_ID","");
            cityId=getIntent().getExtras().getString("ActivityTransmitKey.CITY_ID","");
        }
        mRlSearchType.setVisibility(View.VISIBLE);
        mIvLine.setVisibility(View.VISIBLE);
        adpter = new SearchAdapter(this, datas, datas2);
        mList.setAdapter(adpter);

        //线下代办点进来的数据
        if (!isOfflineAgent&&adress_type!=OFFLINE_ADRESS) {

            // With no usable address bean the location bar is never set, so its tags stay null
            // until a later setLocationView call.
            if (adress!=null&&adress.Result!=null) {
                IsHaveAdressBean.IsHaveAdressInfo result =adress.Result;
                switch (adress_type){
                    case WORK_ADRESS:
                        setLocationView(result.WorkProvince, result.WorkCity, WORK_ADRESS);
                        break;
                    case LIVE_ADRESS:
                        setLocationView(result.LivingProvince, result.LivingCity, LIVE_ADRESS);
                        break;
                    case EMPTY_ADRESS:
                        // With no explicit type, a work address wins if either of its parts is
                        // filled, then the living address. If both are empty, an empty work label
                        // is shown.
                        if(StringUtil.isNotEmpty(result.WorkProvince) || StringUtil.isNotEmpty(result.WorkCity)){
                            setLocationView(result.WorkProvince, result.WorkCity,WORK_ADRESS);
                        }else if(StringUtil.isNotEmpty(result.LivingProvince)|| StringUtil.isNotEmpty(result.LivingCity)){
                           setLocationView(result.LivingProvince, result.LivingCity, LIVE_ADRESS);
                       }else {
                           if(adress_type==EMPTY_ADRESS){
                               adress_type=WORK_ADRESS;
                           }
                           setLocationView("", "", adress_type);
                       }
                        break;
                }

            }
        } else {
            // An offline agent, or an explicit offline type, shows the province and city passed in
            // the intent, with no prefix.
            setLocationView(provinceId, cityId, OFFLINE_ADRESS);

        }
        // Must come after the adapter is set, because the history callback notifies adpter.
        getProductSearchHistory(1, false);
        getAppDataConfig();

    }

  @Override
  protected void onDestroy() {
    // Pending requests are cancelled so that no callback touches this activity's views after it is
    // destroyed.
    okHttp.cancelTag(GET_HISTORY_LIST);
    okHttp.cancelTag(CLEAR_HISTORY_LIST);
    okHttp.cancelTag(DELETE_HISTORY_LIST);
    okHttp.cancelTag( GET_ORGANIZATION_HISTORY_LIST);
    super.onDestroy();
  }

  /**
   * @des 初始化监听事件
   */
    private void initListener() {
        mBack.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mLocation.setOnClickListener(this);
        mClear.setOnClickListener(this);
        mRlSearchType.setOnClickListener(this);
        // The reload view restarts from page 1 with the loading state shown.
        mLoading.setReloadListener(new TransitionLayout.ReloadListener() {
            @Override
            public void reload() {
                getProductSearchHistory(1, true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_iv_back:
                finish();
                break;
            case R.id.search_tv_search:
                search("");
                break;
            case R.id.product_rl_search_type: {
                //网络正常的情况下点击
                if (!NetworkUtil.isConnected(this)) {
                    // The type dialog is offered only when the network is up and the type config
                    // has loaded.
                    PromptManager.ToastMessage(this, R.string.prompt_fail);
                } else if (organizationScreen != null) {
                    showSelectStringDialog();
                }
                break;
            }
            case R.id.product_tv_location:{

                // Switching location is allowed only for non-offline sources; a null tag does not
                // equal OFFLINE_ADRESS, so switching is still allowed then.
                if (!isOfflineAgent&&!Integer.valueOf(OFFLINE_ADRESS).equals(mLocation.getTag(R.id.adressType))) {
                    selectAdress();
                }
                break;
            }
            case R.id.search_iv_clear:
                clearProductSearchHistory();
                break;
            default:
                break;
        }
    }

    /**
     * @des 搜索事件
     */
    private void search(String content) {
        if (!NetworkUtil.isConnected(this)) {
            PromptManager.ToastMessage(this, R.string.prompt_fail);
        } else if (currentProcutType == 1 && isFinishSearchContent(content)) {
            DialogManager.showKnowDialog(this, "请输入关键词或根据金融机构类型搜索", "我知道了");
        } else {
            Intent intent = new Intent(this, ProductListMainActivity.class);
            // An empty argument (the search button) uses the typed text, and a history item passes
            // its own keyword.
            if(StringUtil.isEmpty(content))
                intent.putExtra("ActivityTransmitKey.SEARCH_CONTENT", mEditText.getText().toString());
            else
                intent.putExtra("ActivityTransmitKey.SEARCH_CONTENT", content);
            intent.putExtra("ActivityTransmitKey.PROVINCE_ID", (String) mLocation.getTag(R.id.provinceId));
            intent.putExtra("ActivityTransmitKey.CITY_ID", (String) mLocation.getTag(R.id.cityId));
            // Falls back to EMPTY_ADRESS when no type tag was ever set on mLocation, for example
            // when the intent had no address bean.
            intent.putExtra("ActivityTransmitKey.ADRESS_TYPE", mLocation.getTag(R.id.adressType) instanceof Integer ? ((Integer) mLocation.getTag(R.id.adressType)).intValue() : EMPTY_ADRESS);
            intent.putExtra("ActivityTransmitKey.BEAN", adress);
            intent.putExtra("ActivityTransmitKey.SEARCH_TYPE", currentProcutType);
            intent.putExtra("ActivityTransmitKey.SCREEN_BEAN", organizationScreen);
            // The same intent is both set as the result and used to start the list screen, after
            // which this screen closes.
            setResult(RESULT_OK, intent);
            intent.putExtra("datas", datas);
            startActivity(intent);
            finish();

        }
    }

    /**
     * 机构搜索是否合法
     */
    private boolean isFinishSearchContent(String content) {
        boolean isType = false;
        for (int i = 0; organizationScreen != null && i < organizationScreen.Items.size(); i++) {
            AppDataConfig.ContentBean.ItemsBean itemsBean = organizationScreen.Items.get(i);
            if (itemsBean.isSelect) {
                isType = true;
            }
        }
        // True only when nothing can be searched by: no argument, an empty text box and no
        // selected institution type.
        return StringUtil.isEmpty(content) && StringUtil.isEmpty(mEditText.getText().toString()) && !isType;
    }
    private void getProductSearchHistory(int pages, boolean isShowLoading) {
        // The loading view is shown only on request; pull refreshes rely on the list's own
        // indicator instead.
        if (isShowLoading) {
            mLoading.showLoading();
        }
        // Product mode fetches nothing: it shows content at once and turns off paging.
        if(currentProcutType == 0){
            mLoading.showContent();
            mList.setMode(PullToRefreshBase.Mode.DISABLED);
        } else if(currentProcutType == 1) {
            // Page size is fixed at 20; pages is the 1-based page to fetch.
            okHttp.get(ConstantValues.uri.getOrganizationSearchHistory()+"?Paging.PageSize=20&Paging.CurrentPage="+pages,GET_ORGANIZATION_HISTORY_LIST, okStringCallBack);
        }

    }

    private void clearProductSearchHistory() {
        // The first listener only cancels; the second runs the clear request for the current mode.
        DialogManager.showSureDialog(SearchActivity.this, "是否清空所有搜索历史？", "取消", "删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PromptManager.showProgressNoCancleDialog(SearchActivity.this, "", "搜索历史清空中");
                // The endpoint follows the current mode; any other mode value posts nothing.
                if (currentProcutType == 0) {
                    okHttp.post(ConstantValues.uri.clearProductSearchHistory(), null, CLEAR_HISTORY_LIST, okStringCallBack);
                } else if (currentProcutType == 1) {
                    okHttp.post(ConstantValues.uri.clearOrganizationSearchHistory(), null, CLEAR_HISTORY_LIST, okStringCallBack);
                }
            }
        });
    }

  /**
   * Public entry for deleting one history row by id; the endpoint is chosen by the current mode,
   * and success reloads from page 1.
   */
  public void deleteProductSearchHistory(String id) {
    PromptManager.showProgressNoCancleDialog(this, "", "搜索历史删除中");
    if (currentProcutType == 0) {
      okHttp.post(ConstantValues.uri.deleteProductSearchHistory(id), null, DELETE_HISTORY_LIST, okStringCallBack);
    } else if (currentProcutType == 1) {
      okHttp.post(ConstantValues.uri.deleteOrganizationSearchHistory(id), null, DELETE_HISTORY_LIST, okStringCallBack);
    }
  }

    /**
     * Empty body, so this screen does nothing through this hook.
     */
    @Override
    public void showKeyboard() {

    }
    /**
     * 修改位置栏
     *
     * @param provinceId
     * @param cityId
     * @param adressType
     */
    private void setLocationView(String provinceId, String cityId, int adressType) {
        // Builds the display text from the two ids; an empty result leaves only the prefix.
        String location = CharUtil.selectPCC(provinceId, cityId, "");
        switch (adressType){
            // Only these three types set text and a type tag; EMPTY_ADRESS leaves both unchanged.
            case OFFLINE_ADRESS:
                mLocation.setText(StringUtil.isEmpty(location) ? "" : location);
                mLocation.setTag(R.id.adressType,OFFLINE_ADRESS);
                break;
            case LIVE_ADRESS:
                mLocation.setText("居住地 : " + (StringUtil.isEmpty(location) ? "" : location));
                mLocation.setTag(R.id.adressType,LIVE_ADRESS);
                break;
            case WORK_ADRESS:
                mLocation.setText("工作地 : " + (StringUtil.isEmpty(location) ? "" : location));
                mLocation.setTag(R.id.adressType,WORK_ADRESS);
                break;
        }
        // Province and city are stored for every type, because search reads them back as extras.
        mLocation.setTag(R.id.provinceId, provinceId);
        mLocation.setTag(R.id.cityId, cityId);
    }

    /*
      * 选择地址
      * */
    private void selectAdress() {
        if (adress != null && adress.Result != null) {
            final IsHaveAdressBean.IsHaveAdressInfo result = adress.Result;
            String workAdress = CharUtil.selectPCC(result.WorkProvince, result.WorkCity, "");
            final String liveAdress = CharUtil.selectPCC(result.LivingProvince, result.LivingCity, "");
            // Switching needs both addresses; work is checked first, so when both are missing only
            // the work prompt is shown.
            if (StringUtil.isEmpty(workAdress)) {
                DialogManager.showKnowDialog(SearchActivity.this, "您当前未填写工作地，不可切换", "我知道了");
            } else if (StringUtil.isEmpty(liveAdress)) {
                DialogManager.showKnowDialog(SearchActivity.this, "您当前未填写居住地，不可切换", "我知道了");
            }else {
                SingleChoiceDialog dialog = new SingleChoiceDialog(this);
                dialog.showFooterView(false);
                // Index 0 selects the living address and 1 the work address; 2 (取消) only
                // dismisses.
                dialog.setItems(new String[]{"居住地 : " + liveAdress, "工作地 : " + workAdress, "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            setLocationView(result.LivingProvince, result.LivingCity, LIVE_ADRESS);
                        } else if (which == 1) {
                            setLocationView(result.WorkProvince, result.WorkCity, WORK_ADRESS);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        }

    }

    /**
     * Public. Unselects every item in every group of datas, then redraws the list.
     */
    public void reset() {
        for (int i = 0; i < datas.size(); i++) {
            List<AppDataConfig.ContentBean.ItemsBean> items = datas.get(i).Items;
            for (int y = 0; y < items.size(); y++) {
                items.get(y).isSelect = false;
            }
        }
        adpter.notifyDataSetChanged();
    }
}
