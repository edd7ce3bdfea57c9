/*
 * Shows a grid of form-completion entries, one cell per credit table, and opens the matching edit
 * screen when a cell is tapped. onCreate wires the toolbar and grid, then fetches a FormCompletion
 * array over okHttp. The fetch is keyed by the user id when no credit application id was passed,
 * and by that application id otherwise. The shared callback rebuilds the list behind the adapter
 * in a fixed order and stops the refresh spinner. Pull-to-refresh and a RESULT_OK return from the
 * edit screen both repeat the same fetch.
 */
package com.fenrevan.finaassistant.ui.archives;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.adapter.PersonalInfoAdapter;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.archives.bean.FormCompletion;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.LoadingUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * 个人档案&个人信息
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent extra names. The application id is read from the incoming intent, and both ids are
     * passed on to the edit screen.
     */
    public static final String KEY_APPLICATIONID = "CreditApplicationId";
    public static final String KEY_CUSTOMERPERSONID = "CustomerPersonInfoId";
    /**
     * Tag for both requests this screen makes, so onDestroy can cancel whatever is still pending.
     */
    private static final String GETDATA = PersonalInfoActivity.class.getSimpleName() + ".GetData";
    /**
     * Request code for the edit screen; onActivityResult reloads only when a result with this code
     * comes back OK.
     */
    private static final int REQUESTCODE = 10;

    private ImageView top_back, top_right;
    private TextView top_title;

    private PersonalInfoAdapter adapter;
    private LoadingUtil loadingUtil;
    /**
     * List behind the adapter. It is cleared and refilled in place rather than replaced, then
     * notifyDataSetChanged redraws the grid.
     */
    private List<FormCompletion> lists = new ArrayList<FormCompletion>();
    private GridView gridView;
    private SwipeRefreshLayout refresh;
    private View loading;

    public String userId;
    public String creditApplicationId;

    private OkStringCallBack okCallback = new OkStringCallBack(PersonalInfoActivity.this) {

        @Override
        public void onResponse(Object tag, Response response, String t) {
            // Parses the response body as a JSON array of FormCompletion, one element per table.
            FormCompletion[] datas = GsonUtils.jsonToBean(t, FormCompletion[].class);
            lists.clear();
            // Indexes entries by TableName, so a later entry with the same name replaces an
            // earlier one. Company tables are always kept; other tables are kept unless their name
            // contains CreditApplicationGeneral.
            Map<String, FormCompletion> map = new HashMap<String, FormCompletion>();
            for (int i = 0; i < datas.length; i++) {
                if (datas[i].TableName.contains("Company")) {
                    map.put(datas[i].TableName, datas[i]);
                } else {
                    if (!datas[i].TableName.contains("CreditApplicationGeneral")) {
                        map.put(datas[i].TableName, datas[i]);
                    }
                }
            }
            // Each sortInfo call inserts at index 0, so the last call ends up first. With an
            // application id the grid reads CreditPersonInfo, CreditLivingInfo, CreditFamilyInfo,
            // CreditAssetsInfo, CreditLinkman, CreditBorrowGuarantMan, and names absent from the
            // response are skipped. The guarantor entry appears only when an application id was
            // passed.
            if (!StringUtil.isEmpty(creditApplicationId)) {
                sortInfo("CreditBorrowGuarantMan", map);
            }
            sortInfo("CreditLinkman", map);
            sortInfo("CreditAssetsInfo", map);
            sortInfo("CreditFamilyInfo", map);
            sortInfo("CreditLivingInfo", map);
            sortInfo("CreditPersonInfo", map);

            adapter.notifyDataSetChanged();
            // Shows the grid again, which onActivityResult hid before reloading.
            loadingUtil.setListShown(true, true, loading, gridView);
            refresh.setRefreshing(false);
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            // On failure the previous list stays as it was; only the loading view and the spinner
            // are reset.
            loadingUtil.setListShown(true, true, loading, gridView);
            refresh.setRefreshing(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_personalinfo);
        // initToolBar and initView must run before initData, because the fetch it starts sets
        // top_title and its callback uses the adapter, grid and refresh views.
        initToolBar();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Cancels requests still pending under GETDATA before the activity is torn down.
        okHttp.cancelTag(GETDATA);
        super.onDestroy();
    }

    private void initToolBar() {
        top_back = (ImageView) findViewById(R.id.top_back);
        top_title = (TextView) findViewById(R.id.top_title);
        top_back.setImageResource(R.drawable.generic_icon_back_click);
        top_back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
                DensityUtil.dip2px(this, 11));
        top_back.setOnClickListener(this);
        top_right = (ImageView) findViewById(R.id.iv_help);
        top_right.setVisibility(View.GONE);
    }

    private void initView() {
        refresh = (SwipeRefreshLayout) findViewById(R.id.srl_info_refresh);
        gridView = (GridView) findViewById(R.id.gv_info);
        loading = findViewById(R.id.rl_apply_loading);

        refresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_blue_dark,
                android.R.color.holo_blue_bright);
        gridView.setPadding(0, DensityUtil.dip2px(this, 20), 0, 0);
        gridView.setOnItemClickListener(this);
        refresh.setOnRefreshListener(this);
        adapter = new PersonalInfoAdapter(this, lists);
        gridView.setAdapter(adapter);
    }

    private void initData() {
        loadingUtil = new LoadingUtil(this);
        creditApplicationId = getIntent().getStringExtra(KEY_APPLICATIONID);
        // Saved user id, or an empty string if none was stored; it is also sent to the edit screen
        // as the person id.
        userId = Preferences.getString(this, "UserInfo", "USERID", "");
        getPersonalInfoLists();
    }

    private void getPersonalInfoLists() {
        // No application id means the personal archive view. Otherwise this is the application's
        // info view, which adds the guarantor entry.
        if (StringUtil.isEmpty(creditApplicationId)) {
            top_title.setText("个人档案");
            // form completion keyed by user id
            okHttp.get(ConstantValues.uri.getApplyInfoIntegrity(userId, true, ""), GETDATA, okCallback);
        } else {
            top_title.setText("个人信息");
            // form completion keyed by application id
            okHttp.get(ConstantValues.uri.getApplyInfoIntegrity(creditApplicationId, false, ""), GETDATA, okCallback);
        }
    }

    /**
     * Moves one table's entry from the map to the front of lists, if the response contained that
     * table.
     */
    private void sortInfo(String tableName, Map<String, FormCompletion> map) {
        if (map.containsKey(tableName)) {
            lists.add(0, map.get(tableName));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                AppManager.getAppManager().finishActivity(this);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes lists directly, following the order built in onResponse.
        String tableName = lists.get(position).TableName;
        Intent intent = new Intent(this, ArchivesInfoActivity.class);
        intent.putExtra(KEY_CUSTOMERPERSONID, userId);
        intent.putExtra(KEY_APPLICATIONID, creditApplicationId);
        // Each known table picks an ArchivesFlag from RegularCheck for ArchivesInfoActivity.
        // Assets instead switch the target class and carry no flag, and any other name gets
        // neither.
        if ("CreditPersonInfo".equals(tableName)) {
            intent.putExtra("ArchivesFlag", RegularCheck.CODE_PERSONAL_BASIC);
        } else if ("CreditLivingInfo".equals(tableName)) {
            intent.putExtra("ArchivesFlag", RegularCheck.CODE_PERSONAL_LIVE);
        } else if ("CreditFamilyInfo".equals(tableName)) {
            intent.putExtra("ArchivesFlag", RegularCheck.CODE_PERSONAL_FAMILY);
        } else if ("CreditAssetsInfo".equals(tableName)) {
            intent.setClass(this, ArchivesPersonalAssetsActivity.class);
        } else if ("CreditLinkman".equals(tableName)) {
            intent.putExtra("ArchivesFlag", RegularCheck.CODE_PERSONAL_CONCACT);
        } else if ("CreditBorrowGuarantMan".equals(tableName)) {
            intent.putExtra("ArchivesFlag", RegularCheck.CODE_CREDITBORROWGUARANTMAN);
        }
        startActivityForResult(intent, REQUESTCODE);
    }

    @Override
    public void onRefresh() {
        getPersonalInfoLists();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the edit screen triggers a reload; a cancelled return leaves the
        // grid as it is.
        if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
            // Passes the change on to whichever screen started this one.
            setResult(RESULT_OK);
            // Shows the loading view in place of the grid until the reload's callback restores it.
            loadingUtil.setListShown(false, false, loading, gridView);
            getPersonalInfoLists();
        }
    }
}
