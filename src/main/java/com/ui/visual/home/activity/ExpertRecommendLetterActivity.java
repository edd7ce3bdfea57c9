/*
 * Lists expert financing service commitment letters for the stored user and opens a tapped
 * letter's PDF address in CommonActivity's web view. initData reads the user id, binds the adapter
 * to the datas list and makes the first request. The callback refills that same list in place and
 * notifies the adapter, so the adapter and the activity work on one list. The reload control goes
 * through reload, which shows loading and requests again. The request tag is cancelled in
 * onDestroy before the base class tears down.
 */
package com.ui.visual.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.adapter.ExpertRecommendLetterAdapter;
import com.ui.visual.home.bean.ExpertRecommendLetterBean;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

public class ExpertRecommendLetterActivity extends BaseActivity implements TransitionLayout.ReloadListener {

    private ListView mReportLvList;
    private ExpertRecommendLetterAdapter adapter;

    private OkStringCallBack okStringCallBack;
    private final String GET = "ExpertRecommendLetterActivity.GET_REPORT";
    private String userid;
    /**
     * The same list object is passed to the adapter in initData and is only cleared and refilled
     * afterwards, never reassigned.
     */
    private ArrayList<ExpertRecommendLetterBean.ExpertRecommendLetterInfo> datas = new ArrayList<>();
    private ExpertRecommendLetterBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_expert_recommend_letter);
        initCallBack();
        initToolBar();
        initView();
        initData();
        initListener();
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                if (GET.equals(tag)) {
                    bean = GsonUtils.jsonToBean(t, ExpertRecommendLetterBean.class);
                    // A null bean, a null data list or an empty one all lead to the empty message;
                    // in that case the earlier rows stay in datas, since clear runs only on a
                    // non-empty reply.
                    if (bean != null && bean.data != null && bean.data.size() > 0) {
                        datas.clear();
                        datas.addAll(bean.data);
                        adapter.notifyDataSetChanged();
                        mTLLoading.showContent();
                    } else {
                        mTLLoading.showEmpty("暂无专家融资服务承诺函");
                    }
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                if (GET.equals(tag)) {
                    mTLLoading.showReload();
                }
            }
        };
    }

    private void initToolBar() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        toolBarUtil.setToolBar("专家融资服务承诺函", this);
    }

    private void initView() {
        mReportLvList = (ListView) findViewById(R.id.report_lv_list);
        mTLLoading = (TransitionLayout) findViewById(R.id.report_tl_loading);
    }

    /**
     * The id comes only from stored preferences, with an empty string as fallback; the adapter is
     * set before getLetter so a reply has a list to refresh.
     */
    private void initData() {
        userid = Preferences.getString(this, "UserInfo", "USERID", "");
        adapter = new ExpertRecommendLetterAdapter(this, datas);
        mReportLvList.setAdapter(adapter);
        getLetter();
    }

    private void initListener() {
        mTLLoading.setReloadListener(this);
        mReportLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExpertRecommendLetterBean.ExpertRecommendLetterInfo expertRecommendLetterInfo = datas.get(position);
                try {
                    Intent intent = new Intent(ExpertRecommendLetterActivity.this, CommonActivity.class);
                    // Extras handed to CommonActivity are FG_WEB_VIEW, the PDF address of the
                    // tapped letter, and a title.
                    intent.putExtra("fg_key", CommonActivity.FG_WEB_VIEW);
                    intent.putExtra("ActivityTransmitKey.URL", expertRecommendLetterInfo.PDFUrl);
                    intent.putExtra("title", "专家融资服务承诺函");
                    startActivity(intent);
                } catch (Exception e) {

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
        }
    }

    private void getLetter() {
        // Letters are fetched through getAssessReports with the stored user id, and no paging
        // parameters are added.
        okHttp.get(ConstantValues.uri.getAssessReports(userid), GET, okStringCallBack);
    }

    @Override
    public void reload() {
        // Loading is shown here, not in getLetter, so the first request from initData starts
        // without it.
        mTLLoading.showLoading();
        getLetter();
    }

    @Override
    protected void onDestroy() {
        // The tag is cancelled before super.onDestroy, the reverse of the order in
        // EarlyWarningListActivity.
        okHttp.cancelTag(GET);
        super.onDestroy();
    }
}
