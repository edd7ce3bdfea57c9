/*
 * Shows the detail of one invited friend, passed in the intent as a serialized FriendInfo. It
 * fetches that friend's reward summary by CustomerPersonInfoId. The name and avatar come from the
 * intent bean, and the reward totals and referral count come from the response. dealData fills the
 * views only after a successful parse, and mTLLoading switches between empty, reload and content.
 * The bottom button offers a call to the friend's phone number.
 */
package com.ui.visual.home.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.bean.MyFriendBean;
import com.ui.visual.home.bean.MyInviteFriendDetailBean;

import java.io.IOException;
import java.util.Random;

import okhttp3.Response;

/**
 * 我邀请的朋友 - 详情
 *
 */
public class MyInviteFriendDetailActivity extends BaseActivity {
    /**
     * Tag for the detail request; the callback checks it and onDestroy cancels it.
     */
    private final String TAG_GET = "MyInviteFriendDetailActivity.TAG_GET";

    private OkStringCallBack okStringCallBack;
    private ImageView mHead;
    private TextView mBtn;
    private TextView mName;

    private TextView mTotal;
    private TextView mDirect;
    private TextView mBelow;
    private TextView mRecommend;

    /**
     * Read from the intent in initData. When it is null, no request is sent and the call button
     * does nothing.
     */
    private MyFriendBean.FriendInfo mFriendInfo;
    private MyInviteFriendDetailBean myInviteFriendDetailBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_my_invite_friend);
        initCallBack();
        initView();
        initData();
        initListener();
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String content) {
                if (TAG_GET.equals(tag)) {
                    myInviteFriendDetailBean = GsonUtils.jsonToBean(content, MyInviteFriendDetailBean.class);
                    // A body that does not parse into the bean shows the empty state instead of
                    // the content.
                    if (myInviteFriendDetailBean == null) {
                        mTLLoading.showEmpty("暂无数据");
                    } else {
                        dealData();
                        mTLLoading.showContent();
                    }
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                if (TAG_GET.equals(tag)) {
                    // The reload view's listener shows loading and sends the same request again.
                    mTLLoading.showReload();
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        okHttp.cancelTag(TAG_GET);
        super.onDestroy();
    }

    private void initView() {
        // Empty title; the activity is passed so the back icon reaches onClick's toolbar_iv_back
        // case.
        new ToolBarUtil(this).setToolBar("", this);
        mHead = (ImageView) findViewById(R.id.myfriend_iv_head);
        mName = (TextView) findViewById(R.id.myfriend_tv_name);

        mTotal = (TextView) findViewById(R.id.myfriend_tv_total);
        mDirect = (TextView) findViewById(R.id.myfriend_tv_direct);
        mBelow = (TextView) findViewById(R.id.myfriend_tv_below);
        mRecommend = (TextView) findViewById(R.id.myfriend_tv_recommend);

        mBtn = (TextView) findViewById(R.id.tv_btn);
        mTLLoading = (TransitionLayout) findViewById(R.id.myfriend_tl_loading);
        // Hides the toolbar's divider line.
        findViewById(R.id.toolbar_v_line).setVisibility(View.GONE);
    }

    private void initData() {
        // Must be a serializable MyFriendBean.FriendInfo under the "ActivityTransmitKey.BEAN" key;
        // anything else fails the cast.
        mFriendInfo = (MyFriendBean.FriendInfo) getIntent().getSerializableExtra("ActivityTransmitKey.BEAN");
        mBtn.setText("拨打电话");
        getData();
    }

    private void initListener() {
        mBtn.setOnClickListener(this);
        mTLLoading.setReloadListener(new TransitionLayout.ReloadListener() {
            @Override
            public void reload() {
                mTLLoading.showLoading();
                getData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn:
                if (mFriendInfo != null) {
                    // A missing name or number is passed as an empty string rather than null.
                    DialogManager.callPhone(this, StringUtil.isEmpty(mFriendInfo.PersonName) ? "" : mFriendInfo.PersonName, StringUtil.isEmpty(mFriendInfo.PhoneNumber) ? "" : mFriendInfo.PhoneNumber);
                }
                break;
            case R.id.toolbar_iv_back:
                finish();
                break;
        }
    }

    private void getData() {
        if (mFriendInfo != null) {
            // The friend's CustomerPersonInfoId builds the detail URL.
            okHttp.get(ConstantValues.uri.getMyFriendDetail(mFriendInfo.CustomerPersonInfoId), TAG_GET, okStringCallBack);
        }
    }

    private void dealData() {
        if (mFriendInfo != null) {
            mName.setText(StringUtil.isEmpty(mFriendInfo.PersonName) ? "" : mFriendInfo.PersonName);
            if (StringUtil.isNotEmpty(mFriendInfo.Avatar)) {
                // new Handler() here uses the main thread's looper, so the image load runs on the
                // UI thread after a random 0 to 9 ms delay from nextInt(10).
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        String url = "";
                        // An avatar containing "http" is used as a full URL; otherwise it is
                        // treated as a path under HOST, e.g. "/a.png" becomes HOST + "/a.png".
                        if (mFriendInfo.Avatar.contains("http")) {
                            url = mFriendInfo.Avatar;
                        } else {
                            url = ConstantValues.HOST + mFriendInfo.Avatar;
                        }
                        ImageLoader.getInstance().displayImage(url, mHead, ImageOptions.getOption(R.drawable.head_icon_default));
                    }
                }, new Random().nextInt(10));
            }
        }
        // Reward fields come from the fetched bean, so they are set only after a successful
        // response.
        if (myInviteFriendDetailBean != null) {
            mTotal.setText(StringUtil.keepTwoDecimal(myInviteFriendDetailBean.TotalReward));
            mDirect.setText(StringUtil.keepTwoDecimal(myInviteFriendDetailBean.Sub1Reward));
            mBelow.setText(StringUtil.keepTwoDecimal(myInviteFriendDetailBean.Sub2Reward));
            // The referral count is shown with comma grouping from dealCount, not as a decimal
            // amount.
            mRecommend.setText(dealCount(myInviteFriendDetailBean.Sub1RecommondedAmount));
        }
    }

    // Groups the digits of count in threes, separated by commas
    private String dealCount(String count) {
        String result = "";
        if (StringUtil.isNotEmpty(count)) {
            // Example: "1234567" has length 7, so num is 2 and forNum is 1, and the loop builds
            // "1", then "1,234", then "1,234,567".
            int num = count.length() / 3;
            int forNum = count.length() % 3;
            result = count.substring(0, forNum);
            for (int i = 0; i < num; i++) {
                // When the length is a multiple of 3 the first group is empty, and this check
                // keeps a leading comma out, e.g. "123456" gives "123,456".
                if (result.length() > 0) {
                    result = result + ",";
                }
                result = result + count.substring(forNum + i * 3, forNum + i * 3 + 3);
            }
        } else {
            // A null or empty count is shown as "0".
            result = "0";
        }
        return result;
    }
}
