/*
 * Shows the friends the current user invited, as a pull-to-refresh list loaded 20 per page, under
 * a header with the totals. Each refresh first requests the header summary (INFO) and then the
 * list page, through the isInfoOk gate in getData. One shared callback, okCallback, tells the
 * responses apart by request tag. It appends or replaces rows in datas, and it sets which pull
 * directions are allowed from the server's paging data. mTLLoading covers loading and reload
 * states, and layoutTransitionResult is the list's empty view. On the first open per app version,
 * a guide screen is launched over the list.
 */
package com.ui.visual.home.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.search.activity.SearchOrganizationActivity;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.adapter.MyFriendInvitedAdapter;
import com.ui.visual.home.bean.MyFriendBean;
import com.ui.visual.home.bean.MyInviteFriendDetailBean;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 我邀请的朋友
 */
public class MyFriendInvitedActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, TransitionLayout.ReloadListener {
    private ToolBarUtil toolbar2;
    private PullToRefreshListView myFriendInvitedLv;
    /**
     * Rows shown by the adapter; a DOWN response replaces them and an UP response appends the next
     * page.
     */
    private List<MyFriendBean.FriendInfo> datas = new ArrayList<>();
    private MyFriendInvitedAdapter adapter;
    private TextView myFriendInvitedTvAdd;
    private View headerSearch;
    private TextView myFriendInvitedTvPeople;
    private TextView myFriendInvitedTvAmount;
    private TransitionLayout layoutTransitionResult;

    /**
     * These tags route each response in okCallback and let onDestroy cancel requests still in
     * flight.
     */
    private static final String UP = "MyFriendInvitedActivity.Up";
    private static final String DOWN = "MyFriendInvitedActivity.Down";
    private static final String INFO = "MyFriendInvitedActivity.INFO";

    /**
     * 1-based number of the last page loaded, taken from the server's Paging.CurrentPage rather
     * than from the page requested.
     */
    private int curIndex = 1;
    private int pageSize = 20;

    private boolean isInfoOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_my_friend_invited);
        initView();
        initListener();
        // isInfoOk starts false, so this first fetches the header info, and the list request
        // follows from the INFO response.
        getData(curIndex, DOWN);

        // isInvitedShow also records the visit, so the guide opens only on the first entry for
        // each app version.
        if (isInvitedShow()) {
            Intent intent = new Intent(MyFriendInvitedActivity.this, IamXiaoBaiActivity.class);
            intent.putExtra("ActivityTransmitKey.SHOW_TYPE", IamXiaoBaiActivity.TAG_INVITE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling all three tags keeps late responses from touching this destroyed activity's
        // views.
        okHttp.cancelTag(DOWN);
        okHttp.cancelTag(UP);
        okHttp.cancelTag(INFO);
        super.onDestroy();
    }

    /**
     * While isInfoOk is false, only the header info is fetched and index and tag are unused. The
     * INFO response sets the flag and calls back with page 1 and DOWN, which fetches the list and
     * clears the flag. So every call but a pull-up refreshes the header before the list.
     */
    private void getData(int index, String tag) {
        if (!isInfoOk) {
            getInfo();
        } else {
            isInfoOk = false;
            // With pageSize 20 and index 3 the query is
            // "?Paging.PageSize=20&Paging.CurrentPage=3".
            String url = ConstantValues.uri.MYRECOMMENDATION + "?Paging.PageSize=" + pageSize + "&Paging.CurrentPage=" + index;
            okHttp.get(url, tag, okCallback);
        }
    }

    private void getInfo() {
        // The user id stored under USERID in the "UserInfo" preferences selects whose summary is
        // fetched.
        String userId = Preferences.getString(this, "UserInfo", "USERID", "");
        String url = ConstantValues.uri.MYRECOMMENDATION + "/" + userId;
        okHttp.get(url, INFO, okCallback);
    }

    private OkStringCallBack okCallback = new OkStringCallBack(this) {
        @Override
        public void onResponse(Object tag, Response response, String content) {
            // List page responses; INFO is handled in the branch below.
            if (tag.equals(DOWN) || tag.equals(UP)) {
                MyFriendBean bean = GsonUtils.jsonToBean(content, MyFriendBean.class);
                layoutTransitionResult.showContent();
                mTLLoading.showContent();
                // Stops the pull indicator whether the page parsed or not.
                myFriendInvitedLv.onRefreshComplete();
                if (bean != null && bean.Paging != null) {
                    curIndex = bean.Paging.CurrentPage;
                    // Example: with CurrentPage 2 and PageCount 5, the mode is BOTH, so pulling up
                    // loads page 3. At CurrentPage 5 only pull-down remains.
                    myFriendInvitedLv.setMode(curIndex < bean.Paging.PageCount ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
                }
                // An empty or unparsed page leaves the current rows in place, even for a DOWN
                // refresh.
                if (bean != null && bean.Data != null && bean.Data.size() > 0) {
                    if (tag.equals(DOWN)) {
                        datas.clear();
                    }
                    datas.addAll(bean.Data);
                    adapter.setList(datas);
                    adapter.notifyDataSetChanged();
                }
                // datas is never null here; the empty message shows only when no rows have ever
                // been kept.
                if (datas == null || datas.size() == 0) {
                    layoutTransitionResult.showEmpty("您还没有邀请的朋友");
                }
            } else if (tag.equals(INFO)) {
                MyInviteFriendDetailBean bean = GsonUtils.jsonToBean(content, MyInviteFriendDetailBean.class);
                // The list is still requested when the summary did not parse; only the header text
                // is skipped.
                if (bean != null)
                    setHeaderText(bean);
                // Setting the flag lets the getData call below send the page-1 list request
                // instead of another INFO.
                isInfoOk = true;
                getData(1, DOWN);
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            // With no rows, the full reload view is offered. With rows already shown, only a toast
            // appears so the list stays visible.
            if (datas == null || datas.size() == 0) {
                mTLLoading.showReload();
                layoutTransitionResult.showContent();
            } else {
                //已有数据时只提示刷新失败
                PromptManager.showToast(MyFriendInvitedActivity.this, R.string.fail_message);
            }
            myFriendInvitedLv.onRefreshComplete();
        }
    };

    private void setHeaderText(MyInviteFriendDetailBean bean) {
        // The pattern groups thousands and drops the fraction, e.g. 1234567 becomes "1,234,567"
        // and 1234.6 becomes "1,235".
        DecimalFormat df = new DecimalFormat("###,###,##0");
        String money = df.format(Double.parseDouble(bean.TotalRecommondedAmount));
        myFriendInvitedTvPeople.setText(money);
        myFriendInvitedTvAmount.setText(CharUtil.formatMoney(Double.parseDouble(bean.TotalReward)));
    }

    private void initListener() {
        headerSearch.setOnClickListener(this);
        myFriendInvitedTvAdd.setOnClickListener(this);
        myFriendInvitedLv.setOnRefreshListener(this);
        // Reload from mTLLoading's reload view comes back to this activity's reload().
        mTLLoading.setReloadListener(this);
    }

    private void initView() {
        toolbar2 = new ToolBarUtil(this);
        toolbar2.setToolBar("我邀请的朋友", this);
        myFriendInvitedLv = (PullToRefreshListView) findViewById(R.id.my_friend_invited_lv);
        myFriendInvitedTvAdd = (TextView) findViewById(R.id.my_friend_invited_tv_add);
        layoutTransitionResult = (TransitionLayout) findViewById(R.id.layout_transition_result);
        mTLLoading = (TransitionLayout) findViewById(R.id.layout_transition_loading);
        adapter = new MyFriendInvitedAdapter(MyFriendInvitedActivity.this);
        myFriendInvitedLv.setAdapter(adapter);
        // layoutTransitionResult is the list's empty view, which is where showEmpty puts the "no
        // invited friends" text.
        myFriendInvitedLv.setEmptyView(layoutTransitionResult);
        ListView lv = myFriendInvitedLv.getRefreshableView();
        //增加Footer
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER);
        TextView footer_tv = new TextView(this);
        // The footer is a blank 10dp-high spacer below the last row; dip2px turns dp into pixels.
        footer_tv.setHeight(DensityUtil.dip2px(this, 10.0F));
        layout.addView(footer_tv);
        lv.addFooterView(layout);
        //Header
        View header = View.inflate(this, R.layout.item_header_search, null);
        headerSearch = header.findViewById(R.id.rl_search);
        myFriendInvitedTvPeople = (TextView) header.findViewById(R.id.my_friend_invited_tv_people);
        myFriendInvitedTvAmount = (TextView) header.findViewById(R.id.my_friend_invited_tv_amount);
        // The search bar and totals sit in a list header, so they scroll with the rows.
        lv.addHeaderView(header);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.my_friend_invited_tv_add:
                Intent in = new Intent(MyFriendInvitedActivity.this, CloudShareRegisterByQrcodeActivity.class);
                startActivity(in);
                break;
            case R.id.rl_search:
                Intent inEntity = new Intent(MyFriendInvitedActivity.this, SearchOrganizationActivity.class);
                // The search screen is opened in its my-friends mode via TAG_MY_FRIEND.
                inEntity.putExtra("ActivityTransmitKey.SHOW_TYPE", SearchOrganizationActivity.TAG_MY_FRIEND);
                startActivity(inEntity);
                break;
        }
    }


    private boolean isInvitedShow() {
        boolean isFirstIn = true;
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            // The key combines the version name and this class's name, "<versionName>_<class
            // name>", so each new version shows the guide once more.
            String versionName = pi.versionName + "_" + getClass().getName();
            // Returns true only when no flag is stored yet, and stores it at once so later calls
            // return false.
            isFirstIn = !Preferences.getBoolean(MyFriendInvitedActivity.this, "first_in", versionName, false);
            if (isFirstIn) {
                Preferences.putBoolean(MyFriendInvitedActivity.this, "first_in", versionName, true);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be read, the guide is not shown.
            isFirstIn = false;
            e.printStackTrace();
        }
        return isFirstIn;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Goes through getData with isInfoOk false, so the header is refreshed before page 1.
        getData(1, DOWN);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for the page after the last one loaded, without the header refresh that would
        // restart at page 1.
        isInfoOk = true;
        getData(curIndex + 1, UP);
    }

    @Override
    public void reload() {
        // Shows the loading state on mTLLoading and hides the result layout's empty state while
        // the header and page 1 load again.
        mTLLoading.showLoading();
        layoutTransitionResult.showContent();
        getData(1, DOWN);
    }
}
