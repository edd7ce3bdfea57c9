/*
 * Shows the declaration history for organization users in a pull-to-refresh list, fetching 20
 * entries per request and rendering them through DeclareHistoryOrganizationAdapter. onCreate
 * builds the callback before initData sends the first request. A single callback handles two
 * tagged requests. TAG_GET list responses update page and datas: page 1 replaces the rows, later
 * pages append, and the last page turns off pulling up. TAG_LOCATION reverse-geocode responses set
 * mCityId and then load page 1. LocationFinish sends the geocode request using stored coordinates,
 * LocationFail loads page 1 directly, and tapping a row opens DeclareResultOrganizationAcitivity
 * with that entry.
 */
package com.fenrevan.finaassistant.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.Page;
import com.fenrevan.finaassistant.ui.product.adapter.DeclareHistoryOrganizationAdapter;
import com.fenrevan.finaassistant.ui.product.bean.DeclareOrganizationHistoryBean;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function : 申报历史 ---- 机构用户
 */

public class DeclareHistoryOrganizationActivity extends BaseActivity implements TransitionLayout.ReloadListener, PullToRefreshBase.OnRefreshListener2<ListView> {


    private TransitionLayout mLoading;
    private PullToRefreshListView mList;
    private DeclareHistoryOrganizationAdapter adapter;
    private ArrayList<DeclareOrganizationHistoryBean.DeclareOrganizationHistoryInfo> datas;
    /**
     * The paging info from the last list response that carried one; while it is null, pulling up
     * loads nothing.
     */
    private Page page;
    private final String TAG_GET = "DeclareHistoryOrganizationActivity.TAG_GET";
    private OkStringCallBack okStringCallBack;

    private static final String TAG_LOCATION = "DeclareHistoryOrganizationActivity.TAG_LOCATION";
    /**
     * A city-level region code taken from the reverse-geocode adcode. It is null until a geocode
     * reply with status 1 arrives.
     */
    private String mCityId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_declare_history);
        initCallBack();
        initView();
        initData();
        initListener();
    }


    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object o, Response response, String s) {
                // List responses are told apart from location responses by tag, since both use
                // this callback.
                if (TAG_GET.equals(o)) {
                    mList.onRefreshComplete();
                    DeclareOrganizationHistoryBean declareHistoryBean = GsonUtils.jsonToBean(s, DeclareOrganizationHistoryBean.class);
                    // A response without Paging keeps the previous page value for the decisions
                    // below.
                    if (declareHistoryBean!=null && declareHistoryBean.Paging != null) {
                        page = declareHistoryBean.Paging;
                    }

                    // Only a page-1 response clears the rows before adding; later pages append.
                    if (page != null && page.CurrentPage == 1) {
                        datas.clear();
                    }
                    if (declareHistoryBean != null && declareHistoryBean.Data != null) {
                        datas.addAll(declareHistoryBean.Data);
                    }
                    adapter.notifyDataSetChanged();
                    if (datas != null && datas.size() > 0) {
                        mLoading.showContent();
                    } else {
                        mLoading.showEmpty("暂无申报历史");
                    }
                    // On the last page only pulling down stays enabled; on earlier pages pulling
                    // up fetches CurrentPage + 1.
                    if (page != null && page.CurrentPage == page.PageCount) {
                        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mList.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }else if(o.equals(TAG_LOCATION)){
                    try {
                        JSONObject obj=new JSONObject(s);
                        int statu=obj.getInt("status");
                        if(statu==1){
                            JSONObject regeocode=obj.getJSONObject("regeocode");
                            JSONObject addressComponent=regeocode.getJSONObject("addressComponent");
                            String adcode = addressComponent.getString("adcode");
                            // Keeps the first four characters and appends 00. For example, adcode
                            // 440305 becomes 440300.
                            mCityId=adcode.substring(0,4)+"00";
                        }
                        // The list is requested whatever the status, but a JSONException skips
                        // this call, so no list request follows a malformed geocode reply.
                        getData(1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Object o, IOException e) {
                if (TAG_GET.equals(o)) {
                    // During the first load a failure shows the reload prompt; otherwise only the
                    // refresh indicator stops.
                    if (mLoading.isLoading()) {
                        mLoading.showReload("数据请求失败,当前网络环境不给力,请重试刷新", "重新刷新");
                    } else {
                        mList.onRefreshComplete();
                    }
                }
                // A failed geocode request closes the progress dialog and shows the reload prompt;
                // reload then fetches list page 1, not the location.
                if(TAG_LOCATION.equals(o)){
                    PromptManager.closeProgressDialog();
                    mLoading.showReload("数据请求失败,当前网络环境不给力,请重试刷新", "重新刷新");
                }
            }
        };
    }

    private void initView() {
        ToolBarUtil toolBarUtil=new ToolBarUtil(this);
        toolBarUtil.setToolBar("申报历史", this);
        mLoading = (TransitionLayout) findViewById(R.id.consult_tl_loading);
        mList = (PullToRefreshListView) findViewById(R.id.listview);
    }

    private void initData() {
        datas = new ArrayList<>();
        adapter = new DeclareHistoryOrganizationAdapter(this, datas);
        mList.setAdapter(adapter);
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        getData(1);
    }

    private void initListener() {
        mLoading.setReloadListener(this);
        mList.setOnRefreshListener(this);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DeclareHistoryOrganizationActivity.this, DeclareResultOrganizationAcitivity.class);
                intent.putExtra("data", (Serializable) datas.get(position - 1));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Only the list request is cancelled here; a geocode request in flight is not.
        okHttp.cancelTag(TAG_GET);
        super.onDestroy();
    }

    private void getData(int requestPage) {
        // For example, requestPage 2 appends ?Paging.PageSize=20&Paging.CurrentPage=2 to the
        // organization declare endpoint.
        okHttp.get(ConstantValues.uri.getOrganizationDeclare() + "?Paging.PageSize=20" + "&Paging.CurrentPage=" + requestPage, TAG_GET, okStringCallBack);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (page != null) {
            getData(page.CurrentPage + 1);
        } else {
            // With no paging known there is no next page, so the pull-up indicator is stopped at
            // once.
            mList.onRefreshComplete();
        }
    }

    @Override
    public void LocationFinish() {
        PromptManager.closeProgressDialog();
        String latitude= Preferences.getString(DeclareHistoryOrganizationActivity.this,"Location","Latitude","");
        String longitude=Preferences.getString(DeclareHistoryOrganizationActivity.this,"Location","Longitude","");
        okHttp.get(ConstantValues.uri.QQ_API(latitude+"",longitude+""), TAG_LOCATION, okStringCallBack);
    }

    @Override
    public void LocationFail() {
        // When location fails, the list is loaded without a city code.
        PromptManager.closeProgressDialog();
        getData(1);
    }

    @Override
    public void reload() {
        // The loading overlay is shown first so a failed retry lands on the reload prompt again.
        mLoading.showLoading();
        getData(1);
    }
}
