/*
 * Builds the home screen: a banner carousel, a six-item shortcut grid, and a list that mixes hot
 * products with ads. All network replies go through one callback that switches on the request tag.
 * The list data arrives through a chain of requests (config, then products, then ads), and each
 * reply starts the next request. The banner is fetched only when the login flag in preferences is
 * set, and a 5-second runnable on a handler advances it; that runnable is paused while the
 * fragment is hidden and removed on destroy. Most clicks first re-read the login flag, and a
 * logged-out user is sent to the login screen.
 */
package com.ui.visual.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.activity.LoginActivity;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.burse.BurseActivity;
import com.fenrevan.finaassistant.ui.questionnaire.BorrowerSurveyActivity;
import com.fenrevan.finaassistant.utils.AppManager;
import com.ui.visual.apply.ProductDetailActivity;
import com.fenrevan.finaassistant.ui.recommend.util.RecommendUtils;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.MyGridView;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.CreateApplyCoreLogic;
import com.ui.visual.apply.CreditApplyActivity;
import com.ui.visual.apply.ProductListNewActivity;
import com.ui.visual.apply.bean.AppDataConfig;
import com.ui.visual.apply.bean.ProductListNew;
import com.ui.visual.home.activity.CreditRecordActivity;
import com.ui.visual.home.activity.FinancingreCommendReportActivity;
import com.ui.visual.home.activity.GuidancesActivity;
import com.ui.visual.home.activity.IWantConsultActivity;
import com.ui.visual.main.adapter.MainAdvertisementAdapter;
import com.ui.visual.main.adapter.MainTopAdapter;
import com.ui.visual.main.adapter.ShufflingAdapter;
import com.ui.visual.main.bean.AdvertisementBean;
import com.ui.visual.main.bean.ImageResult;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

/**
 * @description 首页
 */
public class HomesFragment extends BaseFragment implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener ,CreateApplyCoreLogic.CreateApplyResultListener{
	/**
	 * Created once in onCreateView. Its outcome comes back through result(), which opens the
	 * credit application screen when the flag is true.
	 */
	private CreateApplyCoreLogic logic;
	// 轮播图所在的线性布局
	private RelativeLayout mHomepageRlShuffling;
	// 轮播图
	private ViewPager mHomepageVpPicture;
	// 轮播图所对应的点所在的线性布局
	private LinearLayout mHomepageLlShufflingPoint;
	// 我要借款
	private ImageView mHomepageIvIWantBorrow;
	// 我已借款
	private ImageView mHomepageIvIHhaveBorrow;
	// 融资推荐报告
	private TextView mHomepageTvReport;
	// 信用记录
	private TextView mHomepageTvRecord;
	// 额度评估
	private TextView mHomepageTvEstimate;
	// 我要咨询
	private TextView mHomepageTvConsult;
	// 轻松三四
	private TextView mHomepageTvHint;

    // 记录用户是否已登录
    private Boolean isLogin;
    /**
     * Read from the "UserInfo" preferences in initData, defaulting to an empty string. It is
     * passed to the expert-service check when the last grid item is tapped.
     */
    private String userid;
    // 显示服务器返回的轮播图的bean类
    private ImageResult imageResult;
    // 存放系统下载过来的图片以便在轮播图上显示的参数
    private DisplayImageOptions options;
    // 消息提醒，用于刷新广告轮播视图
    private Handler handlers = new Handler() {
        // No messages are ever sent to this handler, so this method does nothing. The handler is
        // used only to post and remove the carousel runnable.
        public void handleMessage(Message msg) {

        }

        ;
    };
    // 轮播定时任务
    private Runnable runnable;
	// 轮播图当前所在选择点之位置
	private ImageView mShufflingPictureSelectTag;
    /**
     * Stopped by the banner reply, by a failed banner, config or product request, or right away on
     * refresh when logged out.
     */
    private SwipeRefreshLayout mRefresh;

    /**
     * The four request tags are matched with equals() in the shared callback. CONFIG, PRODUCTS and
     * AD_LIST form the list chain; ADVERTISEMENT is the separate banner request.
     */
    private static final String GET_ADVERTISEMENT = "HomesFragment.GET_ADVERTISEMENT";
    private static final String GET_CONFIG = "HomesFragment.GET_CONFIG";
    private static final String GET_PRODUCTS = "HomesFragment.GET_PRODUCTS";
    private static final String GET_AD_LIST = "HomesFragment.GET_AD_LIST";

    // 顶部按钮，与下方快捷入口一一对应，最后一项为专家融资服务
    private static final String[] TOP_NAMES = {"我要借款", "我已借款", "融资推荐报告", "信用记录", "额度评估", "专家融资服务"};
    /**
     * Runs in parallel with TOP_NAMES. Positions 0 to 4 map to the five shortcut views in
     * initListener, and position 5 is the expert service entry.
     */
    private static final int[] TOP_PICTURES = {R.drawable.home_top_borrow, R.drawable.home_top_burse, R.drawable.home_top_report,
            R.drawable.home_top_record, R.drawable.home_top_estimate, R.drawable.home_top_expert};
    private MyGridView mHomepageGvTop;
    /**
     * Its alreadyOpened flag is set once from the stored "IsInExpertService" preference.
     */
    private MainTopAdapter topAdapter;
    // 产品与广告混排列表
    private ListView mHomepageLvMain;
    /**
     * Shares the mainDatas list by reference, so showMainList only has to refill that list and
     * notify the adapter.
     */
    private MainAdvertisementAdapter mainAdapter;
    /**
     * Holds all products first, then all ads, as plain Objects.
     */
    private final ArrayList<Object> mainDatas = new ArrayList<Object>();
    /**
     * Products and ads are cached apart so that either reply can rebuild the merged list without
     * the other one being fetched again.
     */
    private final ArrayList<ProductListNew.ProductItem> products = new ArrayList<ProductListNew.ProductItem>();
    private final ArrayList<AdvertisementBean> ads = new ArrayList<AdvertisementBean>();

    /**
     * One instance serves every request made by this fragment.
     */
    private OkStringCallBack okStringCallBack;

    /**
     * Inflated only once and reused whenever the view is created again, so the views and adapters
     * survive.
     */
    private View mRootView;

    // 是否是融资成功模式
    private boolean isLoanSuccessfullyMode;

    // 记录是否第一次登录
    private boolean firstLogin;

	public HomesFragment() {
        // Image options for the banner: img_error is shown while loading, for an empty URI and on
        // failure. Images are cached on disk but not in memory, decoded as ARGB_8888, scaled
        // exactly, and EXIF orientation is applied.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_error)
                .showImageForEmptyUri(R.drawable.img_error)
                .showImageOnFail(R.drawable.img_error)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(true)
                .build();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Setup runs only on first inflation. The callback must exist before initData fires its
        // requests, and the views must exist before initData touches mRefresh and the pager.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fg_home_page, container,
                    false);
            initCallBack();
            initView();
            initData();
            initListener();
            logic= new CreateApplyCoreLogic((BaseActivity) getActivity(),0,2);
            logic.setCreateApplyResultListener(this);
        }

        // The cached root may still be attached to its old container, and Android refuses to add a
        // view that already has a parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }

		return mRootView;
	}

	private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String rspBody) {
                // Among the config entries, only the one named "AppFundProductQueryParamsConfig"
                // with non-null Content reaches the adapter. The hot-product request is sent
                // whether or not parsing succeeded.
                if (GET_CONFIG.equals(tag)) {
                    AppDataConfig[] configs = GsonUtils.jsonToBean(rspBody, AppDataConfig[].class);
                    if (configs != null) {
                        for (AppDataConfig config : configs) {
                            if (StringUtil.isSame("AppFundProductQueryParamsConfig", config.Name) && config.Content != null) {
                                mainAdapter.setContent(config.Content);
                            }
                        }
                    }
                    okHttp.get(ConstantValues.uri.getProductListMain() + "?IsHot=true", GET_PRODUCTS, okStringCallBack);
                } else if (GET_PRODUCTS.equals(tag)) {
                    // The product cache is replaced even if parsing fails, leaving it empty. The
                    // list is shown right away with the old ads, and the ad request then refreshes
                    // it a second time.
                    ProductListNew list = GsonUtils.jsonToBean(rspBody, ProductListNew.class);
                    products.clear();
                    if (list != null && list.Data != null) {
                        products.addAll(list.Data);
                    }
                    showMainList();
                    okHttp.get(ConstantValues.uri.GET_ADVERTISEMENT_NEW, GET_AD_LIST, okStringCallBack);
                } else if (GET_AD_LIST.equals(tag)) {
                    AdvertisementBean[] beans = GsonUtils.jsonToBean(rspBody, AdvertisementBean[].class);
                    ads.clear();
                    if (beans != null) {
                        for (AdvertisementBean bean : beans) {
                            // 启动页广告（ShowPositionType 2）只在欢迎页显示
                            if (bean.ShowPositionType != 2) {
                                ads.add(bean);
                            }
                        }
                    }
                    showMainList();
                } else if (GET_ADVERTISEMENT.equals(tag)) {
                    // Any pending carousel tick is removed before the rebuild. initPicturePoint
                    // posts the runnable again, and a leftover copy would make the pages advance
                    // twice per interval.
                    mRefresh.setRefreshing(false);
                    if (runnable != null) {
                        handlers.removeCallbacks(runnable);
                    }
                    imageResult = GsonUtils.jsonToBean(rspBody, ImageResult.class);
                    // Dots, and with them the timer, are set up only for two or more images. One
                    // image gives a single static page. getActivity() is checked because the new
                    // ImageViews need a context.
                    if (imageResult != null && imageResult.Result != null && imageResult.Result.size() > 0 && getActivity() != null) {
                        initPictureShuffling(imageResult);
                        if (imageResult.Result.size() > 1) {
                            initPicturePoint(imageResult);// 显示轮播的线动画
                        }
                    }
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // Banner, config and product failures stop the spinner and show a toast. An
                // ad-list failure is silent and keeps the products already shown. A failed step
                // also ends the chain, because the next request is sent only from a successful
                // reply.
                if (GET_ADVERTISEMENT.equals(tag) || GET_PRODUCTS.equals(tag) || GET_CONFIG.equals(tag)) {
                    mRefresh.setRefreshing(false);
                    if (getActivity() != null) {
                        PromptManager.showToast(getActivity(), R.string.fail_message);
                    }
                }
            }
        };
    }

    // 定时器更新轮播图图片（当前页+1）
    private void initTimer() {
        // The dot count serves as the page count. Example with 3 dots: on page 2 it jumps to 0
        // without animation; on page 1 it animates to page 2. The runnable reschedules itself only
        // while the pager has children.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (mHomepageVpPicture != null && mHomepageVpPicture.getChildCount() > 0) {
                    int childCount = mHomepageLlShufflingPoint.getChildCount();
                    if (mHomepageVpPicture.getCurrentItem() == childCount - 1 || childCount == 0) {
                        mHomepageVpPicture.setCurrentItem(0, false);
                    } else {
                        mHomepageVpPicture.setCurrentItem((mHomepageVpPicture.getCurrentItem() + 1) % childCount, true);
                    }

                    handlers.postDelayed(this, 5000);
                }
            }
        };
    }

    /**
     * @description 初始化视图
     */
    private void initView() {
        mHomepageRlShuffling = (RelativeLayout)mRootView.findViewById(R.id.homepage_rl_shuffling);
        mHomepageVpPicture = (ViewPager)mRootView.findViewById(R.id.homepage_vp_picture);
        mHomepageLlShufflingPoint = (LinearLayout)mRootView.findViewById(R.id.homepage_ll_shuffling_point);
        mHomepageIvIWantBorrow = (ImageView)mRootView.findViewById(R.id.homepage_iv_i_want_borrow);
        mHomepageIvIHhaveBorrow = (ImageView)mRootView.findViewById(R.id.homepage_iv_i_have_borrow);
        mHomepageTvReport = (TextView)mRootView.findViewById(R.id.homepage_tv_report);
        mHomepageTvRecord = (TextView)mRootView.findViewById(R.id.homepage_tv_record);
        mHomepageTvEstimate = (TextView)mRootView.findViewById(R.id.homepage_tv_estimate);
        mHomepageTvConsult = (TextView)mRootView.findViewById(R.id.homepage_tv_consult);
        mHomepageTvHint = (TextView)mRootView.findViewById(R.id.homepage_tv_hint);
        mRefresh = (SwipeRefreshLayout) mRootView.findViewById(R.id.homepage_vg_refresh);
        mHomepageGvTop = (MyGridView) mRootView.findViewById(R.id.homepage_gv_top);
        topAdapter = new MainTopAdapter(getActivity(), TOP_NAMES, TOP_PICTURES);
        // Shows whether the expert service was already opened, read from the "UserInfo"
        // preferences.
        topAdapter.alreadyOpened = Preferences.getBoolean(getActivity(), "UserInfo", "IsInExpertService", false);
        mHomepageGvTop.setAdapter(topAdapter);
        mHomepageLvMain = (ListView) mRootView.findViewById(R.id.homepage_lv_main);
        mainAdapter = new MainAdvertisementAdapter(this, getActivity(), mainDatas);
        mHomepageLvMain.setAdapter(mainAdapter);
    }

    /**
     * @description 初始化数据
     */
    private void initData() {
        // All three flags come from preferences. isLogin decides whether the banner is fetched
        // here and later on refresh.
        userid = Preferences.getString(getActivity(), "UserInfo", "USERID", "");
        firstLogin = Preferences.getBoolean(getActivity(), "First", "LOGINSTATUS", true);
        isLogin = Preferences.getBoolean(getActivity(), "UserInfo", "LOGINSTATUS", false);

        isLoanSuccessfullyMode =  Preferences.getBoolean(getActivity(), "UserInfo", "ISLOANSUCCESSFULLYMODE", false);

        mRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_blue_dark,
                android.R.color.holo_blue_bright
        );

        // The runnable must exist before any banner reply reaches initPicturePoint, which posts
        // it.
        initTimer();

        setPageChangeListener();

        // Logged-out users get the hotline label and no banner. The product list is requested in
        // both cases.
        if (!isLogin) {
            mHomepageTvConsult.setText("借款热线");
        } else {
            if (firstLogin) {
                // The flag is cleared before the guidance screen opens, so the screen appears only
                // once.
                Preferences.putBoolean(getActivity(), "First", "LOGINSTATUS", false);
                Intent intent = new Intent(getActivity(), GuidancesActivity.class);
                startActivity(intent);
            }
            getAdvertisement();
        }
        getMainList();
    }

    /**
     * @description 设置监听
     */
    private void initListener() {
        mHomepageIvIWantBorrow.setOnClickListener(this);
        mHomepageIvIHhaveBorrow.setOnClickListener(this);
        mHomepageTvReport.setOnClickListener(this);
        mHomepageTvRecord.setOnClickListener(this);
        mHomepageTvEstimate.setOnClickListener(this);
        mHomepageTvConsult.setOnClickListener(this);
        mHomepageTvHint.setOnClickListener(this);
        mRefresh.setOnRefreshListener(this);
        mHomepageGvTop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 4 are sent through onClick with the matching view, so they pass
                // the same login check as direct taps. Position 5 goes to the expert-service check
                // when logged in. Otherwise the grid's own id falls to onClick's default branch,
                // which redirects to login.
                View[] shortcuts = {mHomepageIvIWantBorrow, mHomepageIvIHhaveBorrow, mHomepageTvReport, mHomepageTvRecord, mHomepageTvEstimate};
                if (position < shortcuts.length) {
                    onClick(shortcuts[position]);
                } else if (Preferences.getBoolean(getActivity(), "UserInfo", "LOGINSTATUS", false)) {
                    RecommendUtils.isRecommendService((BaseActivity) getActivity(), 2, userid);
                } else {
                    onClick(mHomepageGvTop);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Re-read on every click. This also updates the field that onRefresh reads later.
        isLogin = Preferences.getBoolean(getActivity(), "UserInfo", "LOGINSTATUS", false);
        switch (view.getId()) {
            case R.id.homepage_tv_consult:
                // The consult and hint entries work without login. A logged-out consult tap shows
                // the hotline dialog instead.
                if (isLogin) {
                    Intent intent = new Intent(getActivity(), IWantConsultActivity.class);
                    startActivity(intent);
                } else {
                    callPhone("4000-000-000", "借款热线");
                }
                break;
            case R.id.homepage_tv_hint:
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                // With loan-success mode on, the second variant of the easy-steps page opens.
                if (isLoanSuccessfullyMode) {
                    intent.putExtra("fg_key", CommonActivity.FG_EASY_STEP2);
                } else {
                    intent.putExtra("fg_key", CommonActivity.FG_EASY_STEP);
                }
                intent.putExtra("title", "轻松三四步快速借到钱");
                startActivity(intent);
                break;
            default:
                // Any id not handled above needs login. Without it, a synchronous exit broadcast
                // is sent, the current activity is finished through AppManager, and the login
                // screen is started.
                if (!isLogin) {
                    //发送关闭所有页面广播，
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(
                            new Intent("com.fenrevan.finaassistant.exit"));
                    AppManager.getAppManager().finishActivity();
                    //跳转到登录页面
                    Intent intent3 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent3);
                } else {
                    switch (view.getId()) {
                        case R.id.homepage_iv_i_want_borrow:
                            // The outcome arrives later through result(), not here.
                            logic.start();
                            break;
                        case R.id.homepage_iv_i_have_borrow:
                            Intent intent_burse = new Intent(getActivity(), BurseActivity.class);
                            startActivity(intent_burse);
                            break;
                        case R.id.homepage_tv_report:
                            Intent intent1 = new Intent(getActivity(), FinancingreCommendReportActivity.class);
                            startActivity(intent1);
                            break;
                        case R.id.homepage_tv_record:
                            Intent intent2 = new Intent(getActivity(), CreditRecordActivity.class);
                            startActivity(intent2);
                            break;
                        case R.id.homepage_tv_estimate:
                            Intent intent4 = new Intent(getActivity(), BorrowerSurveyActivity.class);
                            // Keys that are missing come back as null and are passed on as null
                            // extras.
                            SharedPreferences  sp = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                            // The stored keys differ from the extra names: USERID is sent as
                            // CustomerPersonInfoId and USERNAME as PhoneNumber.
                            String idcard = sp.getString("IDCARD", null);
                            String userName = sp.getString("PERSONNAME", null);
                            String userId = sp.getString("USERID", null);
                            String phoneNumber = sp.getString("USERNAME", null);
                            intent4.putExtra("idCard", idcard);
                            intent4.putExtra("userName", userName);
                            intent4.putExtra("CustomerPersonInfoId", userId);
                            intent4.putExtra("PhoneNumber", phoneNumber);
                            startActivity(intent4);
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
    }

    // 产品与广告列表：先取筛选配置，再取热推产品，最后取广告
    private void getMainList() {
        // Only the first request of the chain is sent here. The callback sends the product and ad
        // requests after each success.
        okHttp.get(ConstantValues.uri.getAppDataConfig(), GET_CONFIG, okStringCallBack);
    }

    private void showMainList() {
        // Example: with 3 products and 2 ads, mainDatas holds 5 items, rSize is 3 and the last
        // product position is 2. With no products that position becomes -1.
        mainDatas.clear();
        mainDatas.addAll(products);
        mainDatas.addAll(ads);
        mainAdapter.rSize = products.size();
        mainAdapter.setProductLastPosition(products.size() - 1);
        mainAdapter.notifyDataSetChanged();
    }

    /**
     * 广告点击，按广告类型跳转
     */
    public void adListviewOnClick(AdvertisementBean data) {
        // The login flag is read fresh. Type 2 needs login and passes HrefUrl as the product id,
        // with applying turned off; logged-out users go straight to login without the exit
        // broadcast. Types 3, 4 and 5 open fixed screens. Any other type opens HrefUrl in a viewer
        // if it contains "http", and otherwise the tap does nothing.
        boolean isLogin = Preferences.getBoolean(getActivity(), "UserInfo", "LOGINSTATUS", false);
        Intent intent = null;
        if (data.AdType == 2) {
            if (!isLogin) {
                intent = new Intent(getActivity(), LoginActivity.class);
            } else {
                intent = new Intent(getActivity(), ProductDetailActivity.class);
                intent.putExtra("FundProductId", data.HrefUrl);
                intent.putExtra("AllowApply", false);
            }
        } else if (data.AdType == 3) {
            intent = new Intent(getActivity(), CreditApplyActivity.class);
        } else if (data.AdType == 4) {
            intent = new Intent(getActivity(), CommonActivity.class);
            intent.putExtra("fg_key", CommonActivity.FG_ABOUT_RY100);
            intent.putExtra("title", "金融助手100");
        } else if (data.AdType == 5) {
            intent = new Intent(getActivity(), ProductListNewActivity.class);
            intent.putExtra("title", "快贷及信用卡");
            intent.putExtra("ProductListNewFragment.FLAG", "ProductListNewFragment.GET_CARD");
        } else if (StringUtil.isNotEmpty(data.HrefUrl) && data.HrefUrl.contains("http")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.HrefUrl));
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * 产品立即申请
     */
    public void productApplyOnClick(ProductListNew.ProductItem p) {
        // The product id and an empty channel are saved before the login check, so they are stored
        // even when the user is sent to login. The list view's id falls to onClick's default
        // branch, which performs that redirect.
        Preferences.putString(getActivity(), "Apply", "FundProductId", p.FundProductId);
        Preferences.putString(getActivity(), "Apply", "CreateChannel", "");
        if (Preferences.getBoolean(getActivity(), "UserInfo", "LOGINSTATUS", false)) {
            logic.start();
        } else {
            onClick(mHomepageLvMain);
        }
    }

    /**
     * 产品详情
     */
    public void productListviewOnClick(ProductListNew.ProductItem p) {
        // No login check here: the detail page opens with applying allowed and an empty channel.
        Intent it = new Intent(getActivity(), ProductDetailActivity.class);
        it.putExtra("FundProductId", p.FundProductId);
        it.putExtra("FundProductName", p.ProductName);
        it.putExtra("AllowApply", true);
        it.putExtra("CreateChannel", "");
        startActivity(it);
    }

	// 取服务器返回轮播图的接口请求
    private void getAdvertisement() {
        okHttp.get(ConstantValues.uri.GET_ADVERTISEMENT, GET_ADVERTISEMENT, okStringCallBack);
    }

	/**
	 * @description 初始化轮播图对应的点
	 */
	private void initPicturePoint(ImageResult imageResult) {
		// Old dots are cleared first. Dots are capped at 6 to match initPictureShuffling, so 8
		// images give 6 pages and 6 dots.
		mHomepageLlShufflingPoint.removeAllViewsInLayout();
		// 以最多6个点为显示极限
        for (int i = 0; i < (imageResult.Result.size() > 6 ? 6 : imageResult.Result.size()); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setBackgroundResource(R.drawable.shape_point_default);
            mHomepageLlShufflingPoint.addView(imageView);

            // 设定点的尺寸和位置
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = DensityUtil.dip2px(getActivity(), 8);
            layoutParams.height = DensityUtil.dip2px(getActivity(), 8);
            layoutParams.leftMargin = DensityUtil.dip2px(getActivity(), 8);
            imageView.setLayoutParams(layoutParams);// 设置图片属性

            // The first dot starts as selected and is tracked so the page listener can reset it
            // later.
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.shape_point_select);
                mShufflingPictureSelectTag = imageView;
            }
        }

        // Posted only after the dots exist, because the runnable uses their count to decide when
        // to wrap.
        handlers.postDelayed(runnable, 5000);
	}

	/**
	 * @description 初始化轮播图的内容
	 */
	private void initPictureShuffling(ImageResult imageResult) {
		// Up to 6 pages are built. An image with an empty or null URL still gets a blank page, so
		// pages stay aligned with dots.
		final ArrayList<View> picture = new ArrayList<View>();
        String imageUrl;
		ImageView imageView;
		for (int i = 0; i < (imageResult.Result.size() > 6 ? 6 : imageResult.Result.size()); i++) {
            imageUrl = imageResult.Result.get(i).ImgUrl;
            imageView = new ImageView(getActivity());// 在指定容器下通过ImageView显示并实例化
            if (imageUrl != null && !imageUrl.equals("")) {// 判断参数不为空
                // url前一段固定，后一段是会变的
                ImageLoader.getInstance().
                        displayImage(ConstantValues.HOST + imageUrl, imageView, options);
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);// 图片充满控件
            picture.add(imageView);
        }

        ShufflingAdapter pictureAdapter = new ShufflingAdapter(picture);
        // A new adapter replaces the old one each time the banner is fetched.
        mHomepageVpPicture.setAdapter(pictureAdapter);
	}

	// 设置监听轮播图的左右滑动事件
	private void setPageChangeListener() {
		// The page index is used directly as the dot index, which holds because pages and dots
		// share the same cap of 6.
		mHomepageVpPicture.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// 当前图片就是position设置为select 表示当前图片在轮播图中所在的位置
                ImageView imageView = (ImageView) mHomepageLlShufflingPoint.getChildAt(index);
                imageView.setBackgroundResource(R.drawable.shape_point_select);
                // 上一个选中点恢复默认背景
                mShufflingPictureSelectTag.setBackgroundResource(R.drawable.shape_point_default);
                // 把当前页面设置为选中的属性
                mShufflingPictureSelectTag = imageView;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
			
			@Override
			public void onPageScrollStateChanged(int state) {

            }
		});
	}

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The timer is touched only when dots exist, meaning a multi-image carousel was built.
        // Hiding removes the pending tick and showing posts it again.
        if (mHomepageLlShufflingPoint.getChildCount() > 0) {
            if (hidden) {
                if (runnable != null) {
                    handlers.removeCallbacks(runnable);
                }
            } else {
                handlers.postDelayed(runnable, 5000);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pending ticks are removed so the runnable does not keep moving the pager after the
        // fragment is gone.
        if (runnable != null) {
            handlers.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    /**
     * Shows a custom untitled dialog with the message and number. The positive button opens the
     * dialer and then closes the dialog; the negative button only closes it.
     */
    private void callPhone(final String phoneNumber, String messageContent) {
        final FinaManagerDialog dialog = new FinaManagerDialog(getActivity(),
                R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.mydialog_write_callphone, null);
        Button positiveButton = (Button) layout
                .findViewById(R.id.positiveButton);
        Button negativeButton = (Button) layout
                .findViewById(R.id.negativeButton);
        TextView message = (TextView) layout.findViewById(R.id.message);
        TextView phone = (TextView) layout.findViewById(R.id.phone);
        message.setText(messageContent);
        phone.setText(phoneNumber);
        positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPhoneNumber(phoneNumber);
                dialog.dismiss();
            }
        });
        negativeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }

    public void dialPhoneNumber(String phoneNumber) {
        // ACTION_DIAL only pre-fills the dialer and does not place the call. The resolveActivity
        // check avoids an ActivityNotFoundException on devices with no dialer.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // The list chain always reloads. When logged out, the spinner stops at once because no
        // banner reply will stop it; otherwise the banner reply or a failure does.
        getMainList();
        if (isLogin) {
            getAdvertisement();
        } else {
            mRefresh.setRefreshing(false);
        }
    }

    @Override
    public void result(boolean flag) {
        // A false result does nothing here.
        if(flag) {
            Intent intent = new Intent(getActivity(), CreditApplyActivity.class);
            startActivity(intent);
        }
    }
}
