/*
 * Shows the red packets the user has received. These are a paged list inside a pull-to-refresh
 * scroll view, a header with the total count, the accumulated amount, and the user's avatar.
 * onCreateView builds the callback and finds the views, then starts the page-1 and sum requests.
 * It also hooks the listeners, registers a local broadcast receiver that reloads both, and loads
 * the avatar. The shared callback routes each response by tag, GET for the list and SUM for the
 * amount. curPage and isUp are shared between the pull handlers, the receiver and the callback.
 * Tapping an item opens SingleBurseActivity with one of four index values, picked from the item's
 * state. onDestroy cancels both tags and unregisters the receiver.
 */
package com.fenrevan.finaassistant.ui.burse.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.burse.SingleBurseActivity;
import com.fenrevan.finaassistant.ui.burse.adapter.ReceivedAdapter;
import com.fenrevan.finaassistant.ui.burse.bean.LoginInfo;
import com.fenrevan.finaassistant.ui.burse.bean.Received;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.utils.LoadingUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.CircleImageView;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class LMReceivedFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {

    /**
     * Tags passed with each request and compared in the callback to tell list responses from
     * amount responses.
     */
    private static final String GET = "LMReceivedFragment.Get";
    private static final String SUM = "LMReceivedFragment.Sum";

    private View rootView;
    private View loading;
    private TextView titleText; // 该view标题显示文本
    private TextView titleMoney; // 累计收到的金额
    private PullToRefreshScrollView refreshView;
    private CircleImageView head;
    private ListView redlists; // 红包列表
    private TextView loadText; // 累计金额加载文本提示

    /**
     * Backing list shared with ReceivedAdapter; onItemClick indexes it directly by row position.
     */
    private List<Received.Data> datas = new ArrayList<Received.Data>();
    private ReceivedAdapter adapter;
    /**
     * Advanced before the next-page request is sent, and stepped back when that request fails or
     * returns no Data.
     */
    private int curPage = 1;
    /**
     * True only for a load-more request, so the callback appends rows instead of replacing them.
     */
    private boolean isUp = false;
    private LoadingUtil loadUtil;

    private OkStringCallBack okStringCallBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated anew on every call, and every call repeats both requests and the receiver
        // registration.
        rootView = inflater.inflate(R.layout.fg_burse_received, container,
                false);
        initCallBack();
        initView();
        initData();
        iniListener();
        registerReceiver();
        setHeadImage();
        return rootView;
    }

    /**
     * 设置用户头像
     */
    public void setHeadImage()
    {
        // When no avatar path is stored, nothing is requested and the layout's own image stays.
        String userImage = Preferences.getString(getActivity(),
                "UserInfo", "USERPICTURE", "");
        if (StringUtil.isNotEmpty(userImage))
        {
            ImageLoader.getInstance()
                    .displayImage(
                            ConstantValues.HOST + userImage,
                            head, ImageOptions.getOption(R.drawable.ic_header_red));
        }
    }

    private void initCallBack(){
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                if (tag.equals(GET)){
                    Received result = GsonUtils.jsonToBean(t, Received.class);
                    if (result != null && result.Data != null) {
                        // A refresh or first load replaces all rows; a load-more keeps them and
                        // appends.
                        if (!isUp) {
                            datas.clear();
                        }
                        datas.addAll(result.Data);
                        adapter.notifyDataSetChanged();
                        refreshView.onRefreshComplete();
                        if (result.Paging != null) {
                            // The title carries the server's total count, not the number of rows
                            // loaded so far.
                            titleText.setText("一共收到" + result.Paging.TotalCount
                                    + "个红包，累计金额为");
                            refreshView
                                    .setMode(result.Paging.isNextPage() ? PullToRefreshBase.Mode.BOTH
                                            : PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    } else {
                        // Rolls the page back so the next pull asks for the same page again, e.g.
                        // curPage 2, a pull-up sets 3, nothing comes back, and it returns to 2.
                        if (isUp) {
                            curPage--;
                        }
                        refreshView.onRefreshComplete();
                    }
                    loadUtil.setListShown(true, false, loading,
                            refreshView);

                }else  if (tag.equals(SUM)){
                    LoginInfo info = GsonUtils.jsonToBean(t, LoginInfo.class);
                    if (info != null && info.Status){
                        String s;
                        // An empty Result is shown as zero instead of being parsed.
                        if (StringUtil.isEmpty(info.Result)) {
                            s = "0元";
                        } else {
                            // Result must be a numeric string for Double.valueOf.
                            s = CharUtil.formatMoney(Double
                                    .valueOf(info.Result))
                                    + "元";
                        }
                        // The response can arrive after the fragment has left its activity, and
                        // getActivity is needed as the context for the styled text.
                        if (getActivity() != null){
                            // Passes the range of the last character, the trailing 元, with size
                            // 12, so only that unit character is styled differently.
                            titleMoney.setText(CharUtil.setTextSize(
                                    getActivity(), s, 12, s.length() - 1,
                                    s.length()));
                        }

                    }else {
                        // Uses the server's Message when there is one, otherwise an empty string.
                        PromptManager.ToastMessage(getActivity(),info == null || StringUtil.isEmpty(info.Message) ? "" : info.Message);
                    }
                    // The load hint is hidden after any amount response, successful or not.
                    loadText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                if (tag.equals(GET)){
                    if (isUp) {
                        curPage--;
                    }
                    refreshView.onRefreshComplete();
                    loadUtil.setListShown(true, false, loading,
                            refreshView);
                }else if(tag.equals(SUM)){
                    if (!Hidden){
                        PromptManager.ToastMessage(getActivity(),R.string.prompt_fail);
                    }
                    // Turns the hint into a retry button. Each tap disables it, shows a progress
                    // text and requests the sum again; a later failure sets the listener anew.
                    loadText.setText("点击\n重新加载");
                    loadText.setEnabled(true);
                    loadText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadText.setText("获取中...");
                            loadText.setEnabled(false);
                            getRedSum();
                        }
                    });
                }
            }
        };
    }
    private void initView() {
        refreshView = (PullToRefreshScrollView) rootView
                .findViewById(R.id.slv_burse_received);
        titleText = (TextView) rootView.findViewById(R.id.tv_burse_received_text);
        titleMoney = (TextView) rootView.findViewById(R.id.tv_burse_balance);
        redlists = (ListView) rootView
                .findViewById(R.id.lv_burse_received_lists);
        loadText = (TextView) rootView.findViewById(R.id.tv_burse_load);
        head =(CircleImageView) rootView.findViewById(R.id.iv_burse_received_icon);
        loading = rootView.findViewById(R.id.view_loading);
        loading.setBackgroundColor(Color.parseColor("#F4F4F8"));

        redlists.setFocusable(false);
    }

    private void initData() {
        loadUtil = new LoadingUtil(getActivity());
        adapter = new ReceivedAdapter(getActivity(), datas);
        redlists.setAdapter(adapter);
        // Resets paging so the first request starts a fresh list.
        curPage = 1;
        isUp = false;
        getReceivedRed(curPage);
        getRedSum();

    }

    private void iniListener() {
        refreshView.setOnRefreshListener(this);
        redlists.setOnItemClickListener(this);
    }

    /**
     * 获取已领取的红包列表
     */
    private void getReceivedRed(int curPage) {
        String url = ConstantValues.uri.BURSE_RED_GOT
                + "?Paging.PageSize=20&Paging.CurrentPage=" + curPage;
        okHttp.get(url, GET, okStringCallBack);
    }

    /**
     * 获取已领取红包的累计金额
     */
    private void getRedSum() {
        okHttp.get(ConstantValues.uri.BURSE_RED_GOTSUM, SUM, okStringCallBack);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Received.Data data = datas.get(position);
        // Received packets open a details screen. Unreceived packets that have not expired depend
        // on Status: 2 opens the open or grab screen, and 3 opens grab details only for
        // multi-receiver packets. Any other Status does nothing. Expired packets open details.
        // ReceiverAmount of 1 always picks the open variant over the grab one.
        if (data.Result != null) {// 当前用户已领取过次红包
            // 如果这是一个单红包
            if (data.ViewLuckyMoney.ReceiverAmount == 1) {
                toOpenDetails(data);
            } else {
                toGrabDetails(data);
            }
        } else {// 当前用户没有领取红包
            if (data.ViewLuckyMoney.IsExpire == 0) {// 还没有过期
                switch (data.ViewLuckyMoney.Status) {
                    case 2:
                        // 如果这是一个单红包
                        if (data.ViewLuckyMoney.ReceiverAmount == 1) {
                            toOpen(data);
                        } else {
                            toGrab(data);
                        }
                        break;
                    case 3:
                        // 单红包不处理
                        if (data.ViewLuckyMoney.ReceiverAmount != 1) {
                            toGrabDetails(data);
                        }
                        break;
                }
            } else {// 已经过期
                if (data.ViewLuckyMoney.ReceiverAmount == 1) {
                    toOpenDetails(data);
                } else {
                    toGrabDetails(data);
                }
            }
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ScrollView> refreshView) {
        // A pull-down refreshes the amount as well as the list, unlike a pull-up.
        curPage = 1;
        isUp = false;
        getReceivedRed(curPage);
        getRedSum();
    }

    /**
     * 上拉加载下一页
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Moves to the next page before the request, relying on the callback to undo this if the
        // load fails.
        curPage++;
        isUp = true;
        getReceivedRed(curPage);
    }

    /**
     * Repeats the pull-down reload when the update action is broadcast locally.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fenrevan.finaassistant.action.burse.lmreceiver.update.data".equals(action)) {
                curPage = 1;
                isUp = false;
                getReceivedRed(curPage);
                getRedSum();
            }
        }
    };

    /**
     * 跳转到抢红包
     */
    private void toGrab(Received.Data data) {
        Intent GrabLM = new Intent(getActivity(), SingleBurseActivity.class);
        // The four navigation helpers differ only in this index: 0 open, 1 open details, 2 grab, 3
        // grab details. The item is passed under receiverData.
        GrabLM.putExtra("index", 2);
        GrabLM.putExtra("receiverData", data);
        startActivity(GrabLM);
    }

    /**
     * 跳转到开红包
     */
    private void toOpen(Received.Data data) {
        Intent openLM = new Intent(getActivity(), SingleBurseActivity.class);
        openLM.putExtra("index", 0);
        openLM.putExtra("receiverData", data);
        startActivity(openLM);
    }

    /**
     * 跳转到抢红包详情
     */
    private void toGrabDetails(Received.Data data) {
        Intent grab = new Intent(getActivity(), SingleBurseActivity.class);
        grab.putExtra("index", 3);
        grab.putExtra("receiverData", data);
        startActivity(grab);
    }

    /**
     * 跳转到开红包详情
     */
    private void toOpenDetails(Received.Data data) {
        Intent open = new Intent(getActivity(), SingleBurseActivity.class);
        open.putExtra("index", 1);
        open.putExtra("receiverData", data);
        startActivity(open);
    }

    private void registerReceiver() {
        // This filter must name the same action the receiver checks, or broadcasts will never
        // reach the reload.
        IntentFilter filter = new IntentFilter(
                "com.fenrevan.finaassistant.action.burse.lmreceiver.update.data");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                receiver, filter);
    }

    @Override
    public void onDestroy() {
        // Cancels both request tags and unregisters the receiver that registerReceiver added
        // through the same LocalBroadcastManager.
        super.onDestroy();
        okHttp.cancelTag(GET);
        okHttp.cancelTag(SUM);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                receiver);
    }
}
