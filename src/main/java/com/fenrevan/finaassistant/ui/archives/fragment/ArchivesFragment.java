/*
 * Abstract base for the archives form fragments, holding the shared layout, the loading and
 * refresh views, the ids and the mode. onCreateView inflates one common layout and then runs
 * initView, initData and the subclass's initDatas in that order, so views and ids are ready before
 * any subclass logic. The mode comes from the arguments: a non-empty credit application id means
 * non-customer mode, otherwise the customer person id is used. The refresh button reruns whichever
 * load step has not finished yet.
 */
package com.fenrevan.finaassistant.ui.archives.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenrevan.finaassistant.ui.archives.bean.SavaResult;
import com.fenrevan.finaassistant.utils.LoadingUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

/**
 * T is the record type a subclass edits and stores in info.
 */
public abstract class ArchivesFragment<T> extends BaseArchivesFragment {
    private static final Class TAG = ArchivesFragment.class;
    protected View rootView;
    protected View clickRefresh;
    /**
     * Holds either the credit application id or the customer person id, depending on isCustomer;
     * subclasses pass it to their request URLs.
     */
    protected String id;
    protected String customerPersonInfoId;
    protected String creditApplicationId;
    protected String customerCompanyInfoId;
    protected View loading;
    protected LoadingUtil loadUtil;
    protected Context context;
    protected boolean isCustomer = false;
    protected LayoutInflater inflater;
    protected LinearLayout container;
    protected T info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fg_archivespersonalbasic, container, false);
        initView();
        initData();
        initDatas();
        return rootView;
    }

    public void initView() {
        loading = rootView.findViewById(R.id.rl_apply_loading);
        clickRefresh = rootView.findViewById(R.id.tv_archives_refresh);
        container = (LinearLayout) rootView.findViewById(R.id.ll_base_archives_container);
        clickRefresh.setOnClickListener(this);
    }

    public void initData() {
        context = getActivity();
        loadUtil = new LoadingUtil(context);
        inflater = LayoutInflater.from(context);
        Bundle bundle = getArguments();
        customerPersonInfoId = bundle.getString("CustomerPersonInfoId");
        creditApplicationId = bundle.getString("CreditApplicationId");
        customerCompanyInfoId = bundle.getString("CustomerCompanyInfoId");
        // An empty or missing credit application id switches to customer mode, and the customer
        // person id stands in as id.
        if (StringUtil.isNotEmpty(creditApplicationId)) {
            id = creditApplicationId;
            isCustomer = false;
        } else {
            id = customerPersonInfoId;
            isCustomer = true;
        }
        getBasicInfo();
    }

    protected abstract void initDatas();

    protected void onClickRefresh() {
        clickRefresh.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        // isInfoOK tells which step failed: if the basic info never loaded, that is retried;
        // otherwise only the configuration is fetched again.
        if (!isInfoOK) {
            getBasicInfo();
        } else {
            getConfig();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_archives_refresh:
                onClickRefresh();
                break;
        }
    }

    /**
     * Switches between the loading view and the container through LoadingUtil.
     */
    public void setListShown(boolean shown, boolean animate) {
        loadUtil.setListShown(shown, animate, loading, container);
    }

    public void setContetnShown(boolean shown) {
        setListShown(shown, true);
    }

    /**
     * The response is cast to SavaResult, so callers must pass that type or null; on success
     * copyValue(dataList) runs after the toast.
     */
    protected void saveResult(Object response) {
        SavaResult result = (SavaResult) response;
        if (result != null) {
            if (result.Status) {
                PromptManager.showToast(context, "保存成功");
                copyValue(dataList);
            } else {
                PromptManager.showToast(context, result.Message);
            }
        }
        // The progress dialog is closed whatever the result, including a null response.
        PromptManager.closeProgressDialog();
    }
}
