/*
 * Hosts three bottom tabs, switching their fragments, and while the home tab is active shows a
 * sliding badge with the number of records not yet uploaded. On creation it reads the user id,
 * starts background services, fetches shared lookup data into global fields when absent, registers
 * a local broadcast receiver and opens the home tab. The badge count is queried on a worker thread
 * and handed to the main-thread handler, which shows, hides and later slides the badge away.
 * Clicks, broadcasts and resume all route through changeTab and updateNotUploadedCount, and the
 * back key needs two presses within two seconds to exit.
 */
package com.ui.visual.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.activity.LoginActivity;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.db.CreditDao;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.common.servers.GestureService;
import com.fenrevan.finaassistant.common.servers.TaskService;
import com.fenrevan.finaassistant.ui.archives.bean.RYProvince;
import com.fenrevan.finaassistant.ui.archives.bean.RYRegular;
import com.fenrevan.finaassistant.ui.archives.bean.Vocation;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.jinduoduo100.MyApplication;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.main.fragment.ApplyPageFragment;
import com.ui.visual.main.fragment.HomesFragment;
import com.ui.visual.main.fragment.MinePageFragment;
import com.ui.visual.photooptimize.activity.HomeUploadDetailActivity;
import com.ui.visual.upload.UploadService;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

/**
 * 主页面
 */
public class MainPageActivity extends BaseActivity {

    //存储底部标签名称的数组
    private TextView[] tabText = new TextView[3];
    //存储底部标签图标的数组
    private ImageView[] tabImage = new ImageView[3];
    //存储底部标签布局的数组
    private View[] tabLayout = new View[3];
    //存储fragment的数组
    private Fragment[] fragment = new Fragment[3];
    //当前所在的标签
    private int curIndex = -1;
    //标签正常状态的图片
    private final static int[] IMAGE_NORMAL = new int[]{R.drawable.main_icon_home_normal, R.drawable.main_icon_apply_normal,
            R.drawable.main_icon_mine_normal};
    //标签点击状态的图片
    private final static int[] IMAGE_PRESS = new int[]{R.drawable.main_icon_home_press, R.drawable.main_icon_apply_press,
            R.drawable.main_icon_mine_press};
    //用于判断双击退出的标志
    private boolean isExit;
    //未上传照片数量提示动画
    private TranslateAnimation inAnimation, outAnimation;
    //记录未上传照片数量
    private int count;
    //未上传照片提示
    private RelativeLayout rl_not_uploaded;
    /**
     * Created in initView and used on a worker thread in updateNotUploadedCount, so initView must
     * run before any badge refresh.
     */
    private CreditDao dao;
    private TextView rongyu_main_tb_num;
    /**
     * Read once in onCreate from the UserInfo preferences, defaulting to empty, and passed to the
     * not-uploaded query.
     */
    private String UserId;

    /**
     * 以下为okhttp回调的标记
     */
    private static final String PCC = "MainPageActivity.PCC";
    /**
     * Each tag routes its response in okCallback and lets onDestroy cancel the matching request.
     */
    private static final String VOCATIONDATA = "MainPageActivity.VOCATIONDATA";
    private static final String JS = "MainPageActivity.JS";

    /**
     * Built with no looper argument while the activity is constructed on the main thread, so its
     * messages run there; what 0 ends the double-back window, what 1 redraws the badge from count,
     * what 2 slides it out.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                isExit = false;
            } else if (msg.what == 1) {
                // count is written and read here on the main thread. For
                // example, 150 shows "···" and 42 shows "42".
                if (count <= 0) {// 已经上传，隐藏图片并清空数字
                    rongyu_main_tb_num.setText("0");
                    rl_not_uploaded.clearAnimation();
                    rl_not_uploaded.setVisibility(View.GONE);
                } else if (count > 0 && count < 100) {
                    rongyu_main_tb_num.setText(String.valueOf(count));
                    rl_not_uploaded.setVisibility(View.VISIBLE);
                    showNotUploadedCount();// 显示提示动画
                } else {
                    rongyu_main_tb_num.setText("···");
                    rl_not_uploaded.setVisibility(View.VISIBLE);
                    showNotUploadedCount();// 显示提示动画
                }
            } else if (msg.what == 2) {
                // Sent 3000 ms after the slide-in; skipped if the user has left the home tab or
                // the count has dropped to zero since.
                if (curIndex <= 0 && count > 0) {
                    rl_not_uploaded.startAnimation(outAnimation);
                }
            }
        }
    };

    /**
     * Queries off the main thread, then posts back so count and the views change only on the main
     * thread. curIndex is checked at post time, so a result arriving after a switch to another tab
     * is dropped rather than reopening the badge.
     */
    private synchronized void updateNotUploadedCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int queried = dao.queryNoUploadedCount(UserId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (curIndex <= 0) {
                            count = queried;
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * With count at 0, message 1 takes its first branch, clearing the text, the animation and the
     * visibility.
     */
    private void hideNotUploadedCount() {
        count = 0;
        handler.sendEmptyMessage(1);
    }

    /**
     * Slides the badge in and queues message 2 to slide it out after 3000 ms, but only on the home
     * tab or before any tab is chosen (curIndex -1).
     */
    private void showNotUploadedCount() {
        if (curIndex <= 0) {
            rl_not_uploaded.startAnimation(inAnimation);
            handler.sendEmptyMessageDelayed(2, 3000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main_page);
        Preferences.clear(this, "Apply");
        UserId = Preferences.getString(this, "UserInfo", "USERID", "");
        // On recreation the fragment manager restores the old fragments while the fragment array
        // starts empty, so without removing them changeTab would add a second copy over them.
        if (savedInstanceState != null) { // 恢复时移除旧的Fragment
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fg : fragments) {
                if (fg != null) {
                    getSupportFragmentManager().beginTransaction().remove(fg).commit();
                }
            }
        }
        // Order matters: initView fills the tab arrays and dao that changeTab needs, and UserId is
        // already read. The animations are built after changeTab(0), which works because the count
        // comes back through a posted runnable that can only run after onCreate returns.
        initView();
        startService();
        initData();
        regesitbordcast();
        changeTab(0);
        initExplainAnimation();
    }

    /**
     * The head-image and exit actions both make the mine fragment recheck login, but only once
     * that fragment exists.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fenrevan.finaassistant.set.headimage".equals(action)) {
                if (fragment[2] != null) {
                    ((MinePageFragment) fragment[2]).checkLogin();
                }

            } else if ("com.fenrevan.finaassistant.exit".equals(action)) {
                if (fragment[2] != null) {
                    ((MinePageFragment) fragment[2]).checkLogin();
                }

            } else if ("com.fenrevan.finaassistant.apply.list".equals(action)) {//申请列表
                changeTab(1);
            } else if (action.equals("com.fenrevan.finaassistant.action.upload.finish")) {
                if (curIndex == 0) {
                    updateNotUploadedCount();// 更新未上传记录
                }
            } else if ("com.fenrevan.finaassistant.home".equals(action)) {//首页
                changeTab(0);
            }
        }
    };

    /**
     * 注册广播
     */
    private void regesitbordcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenrevan.finaassistant.apply.list");
        filter.addAction("com.fenrevan.finaassistant.exit");
        filter.addAction("com.fenrevan.finaassistant.set.headimage");
        filter.addAction("com.fenrevan.finaassistant.home");
        filter.addAction("com.fenrevan.finaassistant.action.upload.finish");
        // Registered for the whole activity lifetime, not just while resumed, and paired with the
        // unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Drops any of the three startup requests still pending, using the tags they were sent
        // with in initData.
        okHttp.cancelTag(PCC);
        okHttp.cancelTag(JS);
        okHttp.cancelTag(VOCATIONDATA);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Marks the resume that directly follows onCreate, where the okHttp helper inherited from the
     * base class is used as it is.
     */
    private boolean isFirst = true;

    @Override
    public void onResume() {
        // 非首次进入时重新获取okhttp
        if (isFirst) {
            isFirst = false;
        } else {
            okHttp = MyApplication.getInstance().getOkHttpHelp();
        }
        // Refreshes on return from other screens such as the upload detail page; on first launch
        // this adds a second query after the one from changeTab(0).
        if (curIndex <= 0) {
            updateNotUploadedCount();// 更新未上传记录
        }
        super.onResume();
    }

    /**
     * 获取数据
     */
    private void initData() {
        // Each lookup is fetched only while its global is still null, so the data loads once per
        // process and a failed request is retried on the next onCreate.
        if (GlobleParams.ryRegular == null) {
            // The timestamp makes every request URL distinct, so caches keyed by URL cannot return
            // an earlier copy.
            okHttp.get(ConstantValues.uri.RYJS + "?t=" + System.currentTimeMillis(), JS, okCallback);
        }
        if (GlobleParams.ryProvice == null) {
            okHttp.get(ConstantValues.uri.RYPCC, PCC, okCallback);
        }
        if (Vocation.vocationInfo == null) {
            okHttp.get(ConstantValues.uri.RYVOCATION, VOCATIONDATA, okCallback);
        }
    }

    /**
     * 启动服务
     */
    private void startService() {
        // The gesture service starts for everyone; the task and upload services only when the
        // stored login status is true.
        Intent gesture = new Intent(this, GestureService.class);
        startService(gesture);
        if (Preferences.getBoolean(this, "UserInfo", "LOGINSTATUS", false)) {
            Intent task = new Intent(this, TaskService.class);
            startService(task);
            Intent upload = new Intent(this, UploadService.class);
            startService(upload);
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        dao = new CreditDao(this);
        rongyu_main_tb_num = (TextView) findViewById(R.id.rongyu_main_tb_num);
        rl_not_uploaded = (RelativeLayout) findViewById(R.id.rl_not_uploaded);
        rl_not_uploaded.setOnClickListener(this);
        for (int i = 0; i < tabLayout.length; i++) {
            // Views are found by name, so the layout must define rl_tab_0 to rl_tab_2, iv_tab_0 to
            // iv_tab_2 and tv_tab_0 to tv_tab_2; an unknown name yields id 0, a null view and a
            // crash on setOnClickListener.
            tabLayout[i] = findViewById(getResources().getIdentifier("rl_tab_" + i, "id", this.getPackageName()));
            tabImage[i] = (ImageView) findViewById(getResources().getIdentifier("iv_tab_" + i, "id", this.getPackageName()));
            tabText[i] = (TextView) findViewById(getResources().getIdentifier("tv_tab_" + i, "id", this.getPackageName()));
            tabLayout[i].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_tab_0:// 首页
                changeTab(0);
                break;
            case R.id.rl_tab_1: // 申请
                // The apply tab needs a login; otherwise this screen finishes and the login screen
                // takes its place.
                if (Preferences.getBoolean(MainPageActivity.this, "UserInfo", "LOGINSTATUS", false)) {
                    changeTab(1);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.rl_tab_2: // 个人中心
                changeTab(2);
                break;
            case R.id.rl_not_uploaded: // 未上传
                Intent intent = new Intent(this, HomeUploadDetailActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 点击tab对tab标签的变化
     *
     * @param index
     */
    public void changeTab(int index) {
        // Re-selecting the current tab does nothing. Example, home (0) to mine (2): all labels
        // turn gray, tab 2 turns blue, MinePageFragment is created, every attached fragment is
        // hidden, the new one is added since it is not yet attached, curIndex becomes 2 and the
        // badge is zeroed.
        if (curIndex != index) {
            // 设置当前标签
            for (int i = 0; i < 3; i++) {
                tabText[i].setTextColor(Color.parseColor("#576473"));
                tabImage[i].setImageResource(IMAGE_NORMAL[i]);
            }
            tabText[index].setTextColor(Color.parseColor("#028DCE"));
            tabImage[index].setImageResource(IMAGE_PRESS[index]);
            // Fragments are created lazily and kept in the array, so each tab keeps its state
            // between switches.
            if (fragment[index] == null) {
                switch (index) {
                    case 0:
                        fragment[index] = new HomesFragment();
                        break;
                    case 1:
                        fragment[index] = new ApplyPageFragment();
                        break;
                    case 2:
                        fragment[index] = new MinePageFragment();
                        break;
                }
            }
            // 显示fragment
            // 隐藏所有fragment
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            // Each fragment is hidden in its own transaction; commitAllowingStateLoss lets this
            // run even after state was saved, and such a change can be lost if the activity is
            // later restored.
            if (fragments != null && fragments.size() > 0) {
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i) != null) {
                        getSupportFragmentManager().beginTransaction().hide(fragments.get(i))
                                .commitAllowingStateLoss();
                    }
                }
            }
            // On the first call nothing is attached yet, so the fragment is added directly.
            if (curIndex == -1) {
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment[index])
                        .commitAllowingStateLoss();
            } else {
                // A fragment created on an earlier call is shown again; one created just now is
                // added to the container.
                if (fragment[index].isAdded()) {
                    getSupportFragmentManager().beginTransaction().show(fragment[index]).commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment[index])
                            .commitAllowingStateLoss();
                }
            }
            curIndex = index;
            // Only the home tab shows the badge, so leaving it zeroes count and hides the view.
            if (curIndex == 0) {
                updateNotUploadedCount();// 更新未上传记录
            } else {
                hideNotUploadedCount();// 隐藏
            }
        }
    }

    /**
     * okhttp的回调
     */
    private OkStringCallBack okCallback = new OkStringCallBack(MainPageActivity.this) {
        @Override
        public void onResponse(Object tag, Response response, String t) {
            // For PCC the text before the first bracket is dropped; for example abc[1,2] is parsed
            // from [1,2].
            if (tag.equals(PCC)) {
                // A response without "[" is ignored and leaves the global null.
                int indexOf = t.indexOf("[");
                if (indexOf < 0) {
                    return;
                }
                String json = t.substring(indexOf, t.length());
                GlobleParams.ryProvice = GsonUtils.jsonToBean(json, RYProvince[].class);
            } else if (tag.equals(VOCATIONDATA)) {
                // The other two tags parse the whole body into their globals.
                Vocation.vocationInfo = GsonUtils.jsonToBean(t, Vocation.VocationInfo[].class);
            } else if(tag.equals(JS)){
                GlobleParams.ryRegular = GsonUtils.jsonToBean(t, RYRegular.class);
            }
        }

        // Failures are ignored; the globals stay null, so initData asks again the next time the
        // activity is created.
        @Override
        public void onFailure(Object tag, IOException e) {
        }
    };

    /**
     * 双击退出程序
     */
    @Override
    public void onBackPressed() {
        // The first press arms isExit and queues message 0 to clear it after 2000 ms; a second
        // press inside that window stops the three services and exits through AppManager.
        if (!isExit) {
            isExit = true;
            PromptManager.showToast(MainPageActivity.this, "再按一次退出金融助手100");
            handler.sendEmptyMessageDelayed(0, 2000);
        } else {
            Intent intent = new Intent(this, UploadService.class);
            stopService(intent);
            Intent intent2 = new Intent(this, GestureService.class);
            stopService(intent2);
            Intent intent3 = new Intent(this, TaskService.class);
            stopService(intent3);
            AppManager.getAppManager().AppExit();
        }
    }

    /**
     * 未上传提示的滑入滑出动画
     */
    private void initExplainAnimation() {
        // 120 dp converted to pixels for this screen is how far the badge travels.
        int widthExplain = DensityUtil.dip2px(MainPageActivity.this, 120);
        // Slides in from 120 dp to the right over 500 ms; fillAfter holds the end position, so
        // after outAnimation the badge stays off to the right until the next slide-in.
        inAnimation = new TranslateAnimation(widthExplain, 0, 0, 0);
        inAnimation.setDuration(500);
        inAnimation.setFillAfter(true);

        outAnimation = new TranslateAnimation(0, widthExplain, 0, 0);
        outAnimation.setDuration(500);
        outAnimation.setFillAfter(true);
    }
}
