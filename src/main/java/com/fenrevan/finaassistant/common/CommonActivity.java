/*
 * Hosts one screen, picked by the int extra stored under KEY, inside a single fragment container
 * with a shared top bar. initFragment maps that key to a fragment, copies the intent extras that
 * screen needs into its arguments, and replaces the container with it. The top back button and the
 * system back key both go through onClick(). For FG_PCC and FG_VOCATION, onClick() hands the event
 * to the fragment's OnBackClickListener; for every other key it finishes the activity. Fragments
 * change the top bar text through setTitle(String).
 */
package com.fenrevan.finaassistant.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.fragment.AboutWebViewFragment;
import com.fenrevan.finaassistant.fragment.AppVersionFragment;
import com.fenrevan.finaassistant.fragment.PlacePerfectFragment;
import com.fenrevan.finaassistant.ui.archives.fragment.ModifyNameFragment;
import com.fenrevan.finaassistant.ui.archives.fragment.PCCFragment;
import com.fenrevan.finaassistant.ui.archives.fragment.VocationFragment;
import com.fenrevan.finaassistant.ui.product.fragment.SentEmailFragment;
import com.fenrevan.finaassistant.ui.questionnaire.FirstVocationFragment;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.jinduoduo100.R;

/**
 * 通用的Fragment容器页面，根据传入的key显示对应的Fragment
 *
 */
public class CommonActivity extends BaseActivity implements View.OnClickListener {

    /**
     * With FG_VOCATION, one of the only two keys whose back press goes to the fragment instead of
     * closing the page.
     */
    public static final int FG_PCC = 0;

    public static final int FG_VOCATION = 1;

    /**
     * 修改姓名
     */
    public static final int FG_MODIFY_NAME = 2;
    /**
     * 关于融易100
     */
    public static final int FG_ABOUT_RY100 = 3;
    /**
     * 关于贷多多100
     */
    public static final int FG_ABOUT_FA100 = 4;
    /**
     * 关于App
     */
    public static final int FG_ABOUT_APP = 5;
    /**
     * 应用说明
     */
    public static final int FG_ABOUT_DESC = 6;
    /**
     * 帮助
     */
    public static final int FG_ABOUT_HELP = 7;
    /**
     * 发送到邮箱
     */
    public static final int FG_SENT_EMAIL = 8;
    /**
     * 三步搞定
     */
    public static final int FG_EASY_STEP = 9;
    /**
     * 三步搞定 2
     */
    public static final int FG_EASY_STEP2 = 10;
    /**
     * 职业
     */
    public static final int FG_FIRST_VOCATION = 11;
    /**
     * 补充完善资料
     */
    public static final int FG_PLACE_PERFECT = 12;

    /**
     * 显示webview
     */
    public static final int FG_WEB_VIEW = 13;

    private ImageView back;

    private TextView title;

    /**
     * Intent extra name holding one of the FG_ constants. A missing extra reads as -1.
     */
    public static final String KEY = "fg_key";
    private Fragment currentFramgent;
    /**
     * Holds the key read in initFragment. It stays -1 for a missing or unknown key, so back
     * presses fall to the default branch and finish.
     */
    private int currentFG = -1;
    private OnBackClickListener backInstance;

    /**
     * Fragments shown for FG_PCC or FG_VOCATION implement this to take over back handling. If they
     * don't, a back press on those screens does nothing.
     */
    public interface OnBackClickListener {
        void onBackClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_common);
        // initView must run before initListener, because the listener is set on the back view
        // assigned there.
        initView();
        initFragment();
        initListener();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.top_back);
        back.setImageResource(R.drawable.generic_icon_back_click);
        // Padding of 10, 9, 10 and 11 dp (left, top, right, bottom), converted to pixels for the
        // current screen density.
        back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
        title = (TextView) findViewById(R.id.top_title);
    }

    private void initFragment() {
        int key = getIntent().getIntExtra(KEY, -1);
        currentFG = key;
        switch (key) {
            case FG_PCC:
                currentFramgent = new PCCFragment();
                Bundle bundle = new Bundle();
                // The fragment receives 111111 when the caller supplied no CHOICE_TYPE.
                bundle.putInt("CHOICE_TYPE", getIntent().getIntExtra("CHOICE_TYPE", 111111));
                currentFramgent.setArguments(bundle);
                break;
            case FG_VOCATION:
                currentFramgent = new VocationFragment();
                break;
            case FG_MODIFY_NAME:
                currentFramgent = new ModifyNameFragment();
                Bundle bundleName = new Bundle();
                bundleName.putString("CustomerPersonInfoId", getIntent().getStringExtra("CustomerPersonInfoId"));
                bundleName.putString("name", getIntent().getStringExtra("name"));
                currentFramgent.setArguments(bundleName);
                break;
            // These keys share one web fragment, which gets the key itself as "type" to tell them
            // apart. For example, FG_ABOUT_HELP passes type 7.
            case FG_ABOUT_RY100:
            case FG_ABOUT_FA100:
            case FG_ABOUT_DESC:
            case FG_ABOUT_HELP:
            case FG_EASY_STEP:
            case FG_EASY_STEP2:
            case FG_WEB_VIEW:
                currentFramgent = new AboutWebViewFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putString("title", getIntent().getStringExtra("title"));
                bundle1.putInt("type", key);
                // Only FG_WEB_VIEW forwards a URL; the other web keys rely on type alone.
                if (FG_WEB_VIEW == key)
                    bundle1.putString("ActivityTransmitKey.URL", getIntent().getStringExtra("ActivityTransmitKey.URL"));
                currentFramgent.setArguments(bundle1);
                break;
            case FG_ABOUT_APP:
                currentFramgent = new AppVersionFragment();
                break;
            case FG_SENT_EMAIL:
                currentFramgent = new SentEmailFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putString("content", getIntent().getStringExtra("content"));
                currentFramgent.setArguments(bundle2);
                break;
            case FG_FIRST_VOCATION:
                Bundle bundle3 = new Bundle();
                bundle3.putString("name", getIntent().getStringExtra("name"));
                currentFramgent = new FirstVocationFragment();
                currentFramgent.setArguments(bundle3);
                break;
            case FG_PLACE_PERFECT:
                currentFramgent = new PlacePerfectFragment();
                break;
        }
        // An unknown or missing key leaves no fragment, so the container stays empty and back
        // simply finishes.
        if (currentFramgent != null)
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_common_container, currentFramgent).commit();
    }

    private void initListener() {

        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        onClick();
    }

    // 处理点击事件
    private void onClick() {
        // Same decision for the top button and the system back key, so both behave identically.
        switch (currentFG) {
            case FG_PCC:
            case FG_VOCATION:
                onBackListener();
                break;
            default:
                finish();
        }
    }

    private void onBackListener() {
        // instanceof is false for null, so a page without a fragment ignores the delegation.
        if (currentFramgent instanceof OnBackClickListener) {
            backInstance = (OnBackClickListener) currentFramgent;
            backInstance.onBackClick();
        }
    }

    /**
     * A String argument picks this overload over Activity.setTitle(CharSequence), so the text goes
     * to the custom top bar view. It needs onCreate to have assigned title first.
     */
    public void setTitle(String s) {
        title.setText(s);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so the default pop-or-finish never runs; onClick()
        // alone decides.
        onClick();
    }
}
