/*
 * Runs a timed product recommendation screen. On start it shows a robot animation and fetches the
 * app configuration once. When the configuration arrives it requests recommended fund products for
 * the customer IDs and flags passed in the launching intent. The handler holds the parsed reply
 * until at least five seconds have passed since the run started, then switches to one of several
 * result screens. The buttons on those screens can rerun the recommendation, open a form to
 * complete basic information, or open product lists. Tapping a product opens its detail page.
 */
package com.ui.visual.apply;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.RobotAnimManager;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.EvaluateResult;
import com.fenrevan.finaassistant.ui.apply.RobotFormActivity;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.LoadingUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.adapter.RobotReferralAdapter;
import com.ui.visual.apply.bean.AppDataConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

@SuppressLint("NewApi")
public class RobotReferralActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final int CODE_REGULAR = 17;
    /**
     * Request tags. onResponse and onFailure use them to tell the recommendation reply from the
     * configuration reply, and onDestroy cancels both tags.
     */
    private static final String GET = "CreditRobotActivity.Get";
    private static final String CONFIG = "RobotReferralActivity.CONFIG";
    /**
     * Values of ResultStatus in the recommendation reply. The handler maps OTHER to the server
     * message, HAVEONE to the product list, NOPRODUCT to the finished screen and NOTFINISH to the
     * prompt for more basic information.
     */
    private static final int OTHER = -1;
    private static final int HAVEONE = 0;
    private static final int NOPRODUCT = 1;
    private static final int NOTFINISH = 2;
    /**
     * Request code for RobotFormActivity. onActivityResult reruns the recommendation only when
     * this code comes back with RESULT_OK.
     */
    private static final int REQUESTCODE = 10;
    /**
     * 基本信息ID
     */
    public String customerCompanyInfoId;
    /**
     * 个人基本信息ID
     */
    public String customerPersonInfoId;
    private RelativeLayout topView;
    private View topLine;
    private Button btnCard;
    private Button btnClick;
    private RobotAnimManager animManager;
    private LoadingUtil loadingUtil;
    private View resultLayout;
    private ImageView resultIcon;
    private TextView resultPrompt;
    private ListView listview;
    /**
     * Backing list for the adapter. toReuslt appends the returned products to it, and getExceptIds
     * and onItemClick read it by position.
     */
    private List<EvaluateResult.ProductInfo> datas = new ArrayList<>();
    private RobotReferralAdapter adapter;
    /**
     * Last parsed recommendation reply. If it is null when the handler runs, the handler shows the
     * request-failed screen.
     */
    private EvaluateResult result;
    private View animView;
    private CreateApplyCoreLogic logic;
    private ToolBarUtil barUtil;
    private TextView tv_more;
    /**
     * 是否有房产
     */
    private String doHaveMortgageHouse;
    /**
     * 是否有车产
     */
    private String doHaveMortgageCar;
    /**
     * 是否需要资金管理
     */
    private String doRecommendManage;

    /**
     * Start time of the current run, set in initData and reappraise. The handler measures its 5000
     * ms minimum from this value.
     */
    private long currentTime;
    /**
     * Set when the configuration reply arrives. Later runs then skip straight to the
     * recommendation request.
     */
    private boolean mConfigOk = false;// 配置是否已加载
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Example: a reply at 1200 ms fails this check. Message 100 is then re-sent every 200
            // ms until the elapsed time reaches 5000, and only then is the result applied.
            long l = System.currentTimeMillis() - currentTime;
            if (l >= 5000) {
                if (result != null) {
                    String statusCode = result.getStatusCode();
                    if ("OK".equals(statusCode)) {
                        // Reached only for status "OK". A ResultStatus outside the four known
                        // codes switches no view, but the animation still stops and the title
                        // still changes.
                        switch (result.getData().ResultStatus) {
                            case HAVEONE:
                                toReuslt();
                                break;
                            case NOPRODUCT:
                                toFinish();
                                break;
                            case NOTFINISH:
                                toNotFinish();
                                break;
                            case OTHER:
                                toOther(result.getMessage());
                                break;
                            default:
                                break;
                        }
                    } else {
                        toOther(result.getMessage());
                    }

                } else {
                    toError("数据请求失败,请重新推荐");
                }
                animManager.stopAnim();
                barUtil.getTitle().setText("推荐结果");
            } else {
                // Keeps polling while the reply waits, so a fast reply never cuts the animation
                // short.
                handler.sendEmptyMessageDelayed(100, 200);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_apply_robot_referral);
        logic = new CreateApplyCoreLogic(this, 1, 6);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // Resets the three application keys stored by immediateAapplication to empty. It also
        // removes pending poll messages and cancels both tagged requests.
        logic.cancleTag();
        Preferences.putString(this, "Apply", "CustomerCompanyInfoId", "");
        Preferences.putString(this, "Apply", "FundProductId", "");
        Preferences.putString(this, "Apply", "CreateChannel", "");
        handler.removeMessages(100);
        okHttp.cancelTag(GET);
        okHttp.cancelTag(CONFIG);
        super.onDestroy();
    }

    private void initView() {
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar("融猫智能推荐中", R.drawable.generic_icon_back_click, this);
        topView = findViewById(R.id.toolbar2);
        // The toolbar starts transparent with its divider hidden over the animation. toReuslt
        // later gives it the main tone and shows the divider.
        topView.setBackgroundColor(getResources().getColor(R.color.transparent_background));
        topLine = topView.findViewById(R.id.toolbar_v_line);
        topLine.setVisibility(View.GONE);
        resultLayout = findViewById(R.id.rl_apply_robot_result);
        resultIcon = findViewById(R.id.iv_apply_robot_result_content);
        resultPrompt = findViewById(R.id.tv_apply_robot_result_prompt);
        btnClick = findViewById(R.id.btn_apply_robot_result);
        btnCard = findViewById(R.id.btn_apply_robot_card);
        animView = findViewById(R.id.rl_robot_anim_root);
        listview = findViewById(R.id.apply_robot_result_lv_content);
        adapter = new RobotReferralAdapter(this, datas);
        listview.setAdapter(adapter);
        tv_more = findViewById(R.id.apply_referral_result_tv_more);
    }

    private void initData() {
        loadingUtil = new LoadingUtil(this);
        animManager = new RobotAnimManager(this, animView);
        // The animation starts before the request, so waiting time counts toward the five-second
        // minimum.
        animManager.startAnim();
        customerCompanyInfoId = getIntent().getStringExtra("CustomerCompanyInfoId");
        customerPersonInfoId = getIntent().getStringExtra("CustomerPersonInfoId");
        doHaveMortgageHouse = getIntent().getStringExtra("DoHaveMortgageHouse");
        doHaveMortgageCar = getIntent().getStringExtra("DoHaveMortgageCar");
        doRecommendManage = getIntent().getStringExtra("DoRecommendManage");
        currentTime = System.currentTimeMillis();
        getRobotRecommendFundProducts();
    }

    private void initListener() {
        btnCard.setOnClickListener(this);
        btnClick.setOnClickListener(this);
        tv_more.setOnClickListener(this);
        listview.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_referral_result_tv_more:
                Intent intent1 = new Intent(this, ProductMoreActivity.class);
                // Passes the IDs already listed here so the next screen can leave them out.
                intent1.putExtra("exceptIds", getExceptIds());
                startActivity(intent1);
                break;
            case R.id.btn_apply_robot_result:
                // The action depends on the button's current label. The retry label reruns the
                // recommendation. The label set by toNotFinish opens RobotFormActivity with the
                // current result and both IDs. The back label closes this screen.
                if ("重新推荐".equals(btnClick.getText())) {
                    reappraise(resultLayout, animView);
                } else if ("完善基础信息".equals(btnClick.getText())) {
                    Intent intent = new Intent(this, RobotFormActivity.class);
                    intent.putExtra("Data", result);
                    intent.putExtra("CustomerCompanyInfoId", customerCompanyInfoId);
                    intent.putExtra("CustomerPersonInfoId", customerPersonInfoId);
                    startActivityForResult(intent, REQUESTCODE);
                    overridePendingTransition(R.anim.enter_bottom, R.anim.empty);
                } else if ("返回".equals(btnClick.getText()))
                    finish();
                break;
            case R.id.btn_apply_robot_card:
                //底部卡片点击事件
                Intent intent = new Intent(this, ProductListNewActivity.class);
                intent.putExtra("title", "快贷及信用卡");
                intent.putExtra("ProductListNewFragment.FLAG", "ProductListNewFragment.GET_CARD");
                startActivity(intent);
                break;
            case R.id.toolbar_iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 加载智能推荐
     */
    private void getRobotRecommendFundProducts() {
        // On the first call the configuration is fetched instead. Its reply calls back into this
        // method, which then sends the recommendation request.
        if (mConfigOk) {
            okHttp.get(ConstantValues.uri.getRobotRecommendFundProducts(customerPersonInfoId, customerCompanyInfoId, doHaveMortgageCar, doHaveMortgageHouse, doRecommendManage), GET, okCallback);
        } else {
            //获取配置
            getAppDataConfig();
        }
    }

    /**
     * 获取应用配置
     */
    private void getAppDataConfig() {
        okHttp.get(ConstantValues.uri.getAppDataConfig(), CONFIG, okCallback);
    }

    /**
     * 获取除去的id
     */
    private String getExceptIds() {
        // Joins product IDs with commas. For products a, b and c the result is "a,b,c". An empty
        // list gives an empty string.
        String exceptId = "";
        for (int i = 0; i < datas.size(); i++) {
            if (StringUtil.isEmpty(exceptId)) {
                exceptId += datas.get(i).FundProductId;
            } else {
                exceptId += "," + datas.get(i).FundProductId;
            }
        }
        return exceptId;
    }

    /**
     * Failure screen. Unlike toOther, it keeps the result button and gives it the retry label. The
     * bottom card button is shown.
     */
    private void toError(String str) {
        resultLayout.setBackgroundResource(R.drawable.ic_bg_robot_fail);
        resultIcon.setImageResource(R.drawable.ic_robot_result_fail);
        resultPrompt.setText(str);
        resultPrompt.setGravity(Gravity.CENTER);
        btnClick.setText(R.string.robot_repeat_check);
        btnClick.setTextColor(Color.parseColor("#f26824"));
        // Checked after setting the text, so an empty message falls back to the default failure
        // text.
        if (StringUtil.isEmpty(str)) {
            resultPrompt.setText("数据请求失败,请重新推荐");
        }
        btnCard.setVisibility(View.VISIBLE);
        btnCard.setTextColor(Color.parseColor("#f26824"));
        loadingUtil.setFontViewGone(this, animView, resultLayout);
    }

    /**
     * Shows the server message and hides the result button, leaving only the bottom card button.
     */
    private void toOther(String str) {
        resultLayout.setBackgroundResource(R.drawable.ic_bg_robot_fail);
        resultIcon.setImageResource(R.drawable.ic_robot_result_fail);
        resultPrompt.setText(str);
        resultPrompt.setGravity(Gravity.CENTER);
        btnClick.setVisibility(View.GONE);
        btnCard.setVisibility(View.VISIBLE);
        btnCard.setTextColor(Color.parseColor("#f26824"));
        loadingUtil.setFontViewGone(this, animView, resultLayout);
    }

    /**
     * No-product screen. The result button is hidden, as in toOther, but the styling differs.
     */
    private void toFinish() {
        resultLayout.setBackgroundResource(R.drawable.ic_bg_robot_default);
        resultIcon.setImageResource(R.drawable.ic_robot_result_finish_blue);
        resultPrompt.setText(R.string.robot_result_finish);
        resultPrompt.setGravity(Gravity.CENTER);
        btnClick.setVisibility(View.GONE);
        btnCard.setVisibility(View.VISIBLE);
        btnCard.setTextColor(Color.parseColor("#699dfb"));
        loadingUtil.setFontViewGone(this, animView, resultLayout);
    }

    /**
     * Sets the result button to the label that onClick checks to open the form for completing
     * basic information.
     */
    private void toNotFinish() {
        resultLayout.setBackgroundResource(R.drawable.ic_bg_robot_nofinish);
        resultIcon.setImageResource(R.drawable.ic_robot_result_finish_green);
        resultPrompt.setText(R.string.robot_prompt_notfinish);
        resultPrompt.setGravity(Gravity.LEFT);
        btnCard.setVisibility(View.VISIBLE);
        btnCard.setTextColor(Color.parseColor("#58C74E"));
        btnClick.setText("完善基础信息");
        btnClick.setTextColor(Color.parseColor("#58C74E"));
        loadingUtil.setFontViewGone(this, animView, resultLayout);
    }

    /**
     * Hides the result panel and shows the product list under the coloured toolbar, with the more
     * link visible. Products are appended to datas, not swapped in.
     */
    private void toReuslt() {
        topView.setBackgroundColor(getResources().getColor(R.color.main_tone));
        tv_more.setVisibility(View.VISIBLE);
        topLine.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        loadingUtil.setFontViewGone(this, animView, topView);
        datas.addAll(result.getData().Product);
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides disView and shows showView, then restarts the animation and timer before requesting
     * again. The configuration is fetched again only if it never arrived.
     */
    private void reappraise(View disView, View showView) {
        barUtil.getTitle().setText("融猫智能推荐中");
        loadingUtil.setFontViewGone(this, disView, showView);
        animManager.startAnim();
        currentTime = System.currentTimeMillis();
        getRobotRecommendFundProducts();
    }

    /**
     * Stores the company ID, the chosen product ID and channel "1" under the "Apply" preferences
     * before starting the application logic. onDestroy resets these keys.
     */
    public void immediateAapplication(EvaluateResult.ProductInfo p) {
        Preferences.putString(this, "Apply", "CustomerCompanyInfoId", customerCompanyInfoId);
        Preferences.putString(this, "Apply", "FundProductId", p.FundProductId);
        Preferences.putString(this, "Apply", "CreateChannel", "1");
        logic.start();
    }

    private OkStringCallBack okCallback = new OkStringCallBack(this) {
        @Override
        public void onResponse(Object tag, Response response, String t) {
            // The reply is parsed and handed to the handler at once. The five-second delay is
            // enforced in handleMessage, not here.
            if (tag.equals(GET)) {
                result = GsonUtils.jsonToBean(t, EvaluateResult.class);
                handler.sendEmptyMessage(0);
            } else if (tag.equals(CONFIG)) {
                // Marked as loaded before parsing, so an empty body still counts as loaded. Only
                // an entry named AppFundProductQueryParamsConfig with non-null Content reaches the
                // adapter.
                mConfigOk = true;
                if (StringUtil.isNotEmpty(t)) {
                    AppDataConfig[] configs = GsonUtils.jsonToBean(t, AppDataConfig[].class);
                    for (AppDataConfig config : configs) {
                        if (StringUtil.isSame("AppFundProductQueryParamsConfig", config.Name)) {
                            if (config.Content != null) {
                                adapter.setContent(config.Content);
                            }
                        }
                    }
                }
                //再加载产品推荐数据
                getRobotRecommendFundProducts();
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            // A failure of either request shows the error at once, without the five-second wait,
            // and stops the animation.
            if (tag.equals(GET) || tag.equals(CONFIG)) {
                barUtil.getTitle().setText("推荐结果");
                toError("网络连接失败，请稍后重试");
                animManager.stopAnim();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed form (RESULT_OK) from RobotFormActivity triggers a new run. Cancelling
        // leaves the current result shown.
        if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
            reappraise(resultLayout, animView);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the tapped product's detail page with applying allowed and channel "1", the same
        // channel immediateAapplication stores.
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("FundProductId", datas.get(position).FundProductId);
        intent.putExtra("AllowApply", true);
        intent.putExtra("CreateChannel", "1");
        startActivity(intent);
    }
}
