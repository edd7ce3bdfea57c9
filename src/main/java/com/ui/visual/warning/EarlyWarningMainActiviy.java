/*
 * Runs the verification center screen: a grid of six verification services, a tariff link, a
 * recharge link, and a banner shown when the user may check for free. On start it sends three
 * requests: the price list, the verification-time info, and the free-check status. The price and
 * time loads each track their state in a flag (0 in flight, 1 finished, -1 failed), and
 * dealContent reveals the grid only after both finish. Tapping a grid cell opens the matching
 * screen with a cost taken from the price list, while the report cell first asks the server for
 * the report state.
 */
package com.ui.visual.warning;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.pay.RechargeAmountActivity;
import com.fenrevan.finaassistant.ui.contact.SimpleCentralBankCreditInvestigationReportActivity;
import com.fenrevan.finaassistant.ui.contact.bean.ReportStateInfo;
import com.fenrevan.finaassistant.ui.contact.bean.ReportStateResult;
import com.fenrevan.finaassistant.ui.questionnaire.adapter.DSRMainAdapter;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.NetworkUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.MyGridView;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.warning.bean.VerifyPriceBean;
import com.ui.visual.warning.bean.VerifyTimeBean;

import io.netty.handler.codec.http.HttpMethod;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.suanhua.grpc.SHGRPCActivity;

public class EarlyWarningMainActiviy extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * These strings are request tags, so the one shared callback can tell which request a response
     * or failure belongs to.
     */
    private final String GET_VERIFY_PRICE_LIST = "EarlyWarningMainActiviy.GET_VERIFY_PRICE_LIST";
    private final String GET_VERIFY_TIME = "EarlyWarningMainActiviy.GET_VERIFY_TIME";

    private OkStringCallBack okStringCallBack;

    private TransitionLayout mLoading;
    private TextView mRecharge;
    private MyGridView mEarlyMainGvList;
    LinearLayout freeMessage;

    private VerifyPriceBean data;
    public VerifyTimeBean times;

    private DSRMainAdapter adapter;

    /**
     * names and images are parallel arrays, and the grid position indexes both; onItemClick's
     * switch relies on this same order.
     */
    private String[] names = {"身份证验证", "银行卡验证", "人脸识别", "预警名单查询","央行简版征信报告","手机实名验证"};
    private  int[]images={R.drawable.icon_verify_id_card,R.drawable.icon_verify_bank_card,R.drawable.icon_verify_face,R.drawable.icon_verify_early_warning,R.drawable.icon_verify_report,R.drawable.icon_verify_phone_name};

    /**
     * Both flags start at 1 and are set to 0 just before a request is sent, to 1 when it succeeds
     * and to -1 when it fails; reload and dealContent read them.
     */
    private int tag_request_price = 1;
    private int tag_request_time = 1;
    public String userId;
    /**
     * Set from the response tagged 100; when true, getCost writes 0.0 into each price entry before
     * filtering.
     */
    boolean isFree=false;//是否免费查询（免费为true,收费为false）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_early_warning_main);
        // The callback must exist before initData sends requests through it, and the views must be
        // bound before initData wires listeners onto them.
        initCallBack();
        initView();
        initData();
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                // Each of the two main responses stores its bean, marks its flag done, and calls
                // dealContent, which waits until the other request has also finished.
                if (GET_VERIFY_PRICE_LIST.equals(tag)) {
                    data = GsonUtils.jsonToBean(t, VerifyPriceBean.class);
                    tag_request_price = 1;
                    dealContent();
                } else if (GET_VERIFY_TIME.equals(tag)) {
                    times = GsonUtils.jsonToBean(t, VerifyTimeBean.class);
                    tag_request_time = 1;
                    dealContent();
                }else if (tag.equals(100)){
                    JsonObject root = new JsonParser().parse(t).getAsJsonObject();
                    isFree = root.get("Status").getAsBoolean();
                    if (isFree){
                        freeMessage.setVisibility(View.VISIBLE);
                    }else {
                        freeMessage.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // A failure sets the flag to -1, so the reload listener re-sends only the request
                // that failed; failures of the tag-100 request fall through with no effect.
                if (GET_VERIFY_PRICE_LIST.equals(tag)) {
                    tag_request_price = -1;
                    dealContent();
                } else if (GET_VERIFY_TIME.equals(tag)) {
                    tag_request_time = -1;
                    dealContent();
                }
            }
        };
    }

    private void initView() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        // This activity is passed as the click listener for the toolbar's back icon and right-hand
        // text, which onClick handles by view id.
        toolBarUtil.setToolBar("二郎神验证中心",this,"资费说明",this);
        mEarlyMainGvList = (MyGridView) findViewById(R.id.early_gv_list);
        mRecharge = (TextView) findViewById(R.id.text);
        mLoading = (TransitionLayout) findViewById(R.id.early_rl_loading);
        freeMessage = (LinearLayout) findViewById(R.id.is_free_check);//是否免费查询人信息

    }

    private void initData() {
        userId = Preferences.getString(this,"UserInfo","USERID","");
        adapter = new DSRMainAdapter(this,names, images);
        mEarlyMainGvList.setAdapter(adapter);
        mEarlyMainGvList.setOnItemClickListener(this);
        mRecharge.setOnClickListener(this);
        // Reload shows the spinner again and re-issues only the requests whose flag is -1, leaving
        // a successful one untouched.
        mLoading.setReloadListener(new TransitionLayout.ReloadListener() {
            @Override
            public void reload() {
                mLoading.showLoading();
                if (tag_request_price == -1) {
                    getVerifyPriceList();
                }
                if (tag_request_time == -1) {
                    getVerifyTime();
                }
            }
        });
        getVerifyPriceList();
        getVerifyTime();
        // The free-check uses an Integer tag, 100, unlike the two String tags, and the callback
        // matches it with tag.equals(100).
        String url= ConstantValues.uri.CHECKINVER+"?customerPersonInfoId="+userId;
        okHttp.get(url, 100, okStringCallBack);
    }
    @Override
    public void onResume() {
        // Refreshes the time info on return to this screen. On first launch initData has already
        // set the flag to 0, so this check skips a second request.
        if (tag_request_time == 1) {
             getVerifyTime();
        }
        super.onResume();
    }

    /**
     *加载资费说明数据
     */
    private void getVerifyPriceList() {
        // Setting 0 before sending makes dealContent hold back until this response or failure
        // arrives.
        tag_request_price = 0;
        okHttp.get(ConstantValues.uri.getVerifyPriceList(),GET_VERIFY_PRICE_LIST,okStringCallBack);
    }

    /**
     *加载验证时间信息
     */
    private void getVerifyTime() {
        tag_request_time = 0;
        okHttp.get(ConstantValues.uri.getVerifyTime()+"?verifierUserId="+userId,GET_VERIFY_TIME,okStringCallBack);
    }

    /**
     *处理加载的数据（资费说明）
     */
    private void dealContent() {
        // For example, price 1 and time 0 returns early; price -1 and time 1 shows reload; both 1
        // shows the content.
        if (tag_request_price == 0 || tag_request_time == 0) {
            return;
        } else if (tag_request_price == -1 || tag_request_time == -1) {
            mLoading.showReload();
        } else {
            mLoading.showContent();
            if (times != null) {
                adapter.notifyDataSetChanged();
            }
            // Read with a default of true; while it reads true and prices have loaded, the tariff
            // screen opens on its own with the full price list.
            boolean isFirst = Preferences.getBoolean(this,"first_in","verify_tariff",true);
            if (isFirst){
                if (data!=null){
                    Intent intent=new Intent(this, VerifyForTariffActivity.class);
                    intent.putExtra("cost", data.Data);
                    startActivity(intent);
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text:
                Intent intent=new Intent(this, RechargeAmountActivity.class);
                startActivity(intent);
                break;
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.toolbar_tv_right:
                // Without a network connection only a toast is shown, and the tariff screen is not
                // opened.
                if (!NetworkUtil.isConnected(this)) {
                    PromptManager.ToastMessage(this, R.string.prompt_fail);
                    break;
                }
               if (data!=null && data.Data!=null){
                   Intent taruff=new Intent(this,VerifyForTariffActivity.class);
                   taruff.putExtra("cost",data.Data);
                   startActivity(taruff);
               }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent();
        switch (position){
            case 0://身份证验证
                intent.setClass(this,IDVerificationActivity.class);
                // The cost is the first type-1 entry's Price times its DiscountRate, for example
                // 10.0 × 0.8 = 8.0; it is 0.0 when no entry matches. Each getCost call rebuilds
                // the filtered list.
                intent.putExtra("cost",getCost(1).size() > 0 ?  getCost(1).get(0).Price*getCost(1).get(0).DiscountRate : 0.0);
                break;
            case 1://银行卡验证
                intent.setClass(this,VerifyForBankCardItemActivity.class);
                intent.putExtra("cost",getCost(2).size() > 0 ? getCost(2).get(0).Price*getCost(2).get(0).DiscountRate : 0.0);
                intent.putExtra("type",VerifyForBankCardItemActivity.name_and_bank_card);
                break;
            case 2://人脸识别
                intent.setClass(this,FaceRecognitionActivity.class);
                intent.putExtra("cost",getCost(3).size() > 0 ?getCost(3).get(0).Price*getCost(3).get(0).DiscountRate : 0.0);
                break;
            case 3://预警名单
                intent.setClass(this,VerifyForEarlyWarningActivity.class);
                // Unlike the other cells, the early-warning cell passes the whole filtered list of
                // type-4 entries as an ArrayList extra, not one number.
                intent.putExtra("cost", getCost(4));
                break;
            case 4:
                // Returns instead of breaking, because getReportState starts its own activity
                // after an async lookup.
                getReportState();
                return;
            case 5:
                intent.setClass(this,PhoneVerificationActivity.class);
                intent.putExtra("cost",getCost(5).size() > 0 ?getCost(5).get(0).Price*getCost(5).get(0).DiscountRate : 0.0);
                break;
            default:
                break;
        }
        startActivity(intent);
    }
    private void getReportState(){
        PromptManager.showProgressNoCancleDialog(this, "", "正在获取数据,请稍后...");
        // HttpMethod.GET fills the tag argument here; this one-off callback never reads its tag.
        okHttp.get(ConstantValues.uri.GetCreditReportInfo(userId), HttpMethod.GET,new OkStringCallBack(this){
            @Override
            public void onResponse(Object tag, Response response, String t) {
                PromptManager.closeProgressDialog();
                ReportStateInfo result= GsonUtils.jsonToBean(t,ReportStateInfo.class);
                // A response without a Result starts the SDK screen. Otherwise the report screen
                // opens with the response's Date header as the current date and the state
                // RECORD_IN.
                if (result.Result==null){
                    startSDK();
                }else{
                    startMy(result.Result,response.headers().get("Date"),"RECORD_IN");
                }


            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // On failure the progress dialog is closed and a toast is shown, so the blocking
                // dialog never stays open.
                PromptManager.closeProgressDialog();
                PromptManager.showToast(EarlyWarningMainActiviy.this, R.string.fail_message);
            }
        });
    }
    private void startSDK(){
        Intent intent = new Intent(this, SHGRPCActivity.class);
        intent.putExtra("orgcode", "YOUR_ORG_CODE");
        intent.putExtra("userid", userId);
        intent.putExtra("service", 2);
        intent.putExtra("envcode", 1);
        startActivity(intent);
    }
    private void startMy(ReportStateResult result,String date,String state){
        Intent intent = new Intent(this, SimpleCentralBankCreditInvestigationReportActivity.class);
        // ReportStateResult is sent as an Intent extra, together with the entry state, the server
        // date and the user id.
        intent.putExtra("result",result);
        intent.putExtra("InState",state);
        intent.putExtra("nowDate",date);
        intent.putExtra("userid",userId);
        startActivity(intent);
    }
    private ArrayList<VerifyPriceBean.VerifyPriceInfo> getCost(int type){
      ArrayList<VerifyPriceBean.VerifyPriceInfo> list;
        // Keeps every entry whose ValidateType equals type, in list order, and returns an empty
        // list when prices are absent. When isFree is set, entries are changed in place, so
        // data.Data itself then holds 0.0 prices for later readers such as the tariff screen.
        if (data!=null && data.Data!=null && data.Data.size()>0){
            list = new ArrayList<>();
            for (int i=0;i<data.Data.size();i++){
                VerifyPriceBean.VerifyPriceInfo verifyPriceInfo =  data.Data.get(i);
                if (isFree){
                    verifyPriceInfo.Price=0.0;
                }
                if (type==verifyPriceInfo.ValidateType){
                    list.add(verifyPriceInfo);
                }
            }
        }else {
            list = new ArrayList<>();
        }
        return list;
    }

}
