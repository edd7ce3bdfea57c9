/*
 * Lists questionnaire products for one customer in a paged, pull-to-refresh list, and opens the
 * chosen product's questionnaire in an H5 page once the device location is known. Page loads and
 * the reverse-geocode request share one callback, which branches on the request tag: DOWN replaces
 * the list, UP appends the next page, and GET_POSITION stores region ids and opens the
 * questionnaire. A tap first checks the location cached in the "location" preferences. If that
 * location is under 15 minutes old the questionnaire opens at once; otherwise the location client
 * is started, and its listener saves the coordinates and asks for region codes. isCanButton blocks
 * new taps until a path fails or 2 seconds after the questionnaire opens.
 */
package com.fenrevan.finaassistant.ui.questionnaire;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.Page;
import com.fenrevan.finaassistant.ui.h5.activity.H5JIMUActivity;
import com.fenrevan.finaassistant.ui.questionnaire.adapter.ProductListAdapter;
import com.fenrevan.finaassistant.ui.questionnaire.entity.QuesitionnaireProduct;
import com.fenrevan.finaassistant.ui.questionnaire.entity.QuesitionnaireProduct.Data;
import com.fenrevan.finaassistant.utils.CancelIDCardRegisterDialog;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.H5Utils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.MyApplication;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 借款人调查
 *
 */
public class BorrowerSurveyActivity extends BaseActivity implements
        TransitionLayout.ReloadListener, OnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    /**
     * Intent extra keys read in init(); whoever starts this screen supplies the customer id, ID
     * card number and name under these names.
     */
    public static final String CUSTOMERPERSONINFOID = "CustomerPersonInfoId";
    public static final String IDCARD = "idCard";
    public static final String USERNAME = "userName";
    /**
     * Request tags, so the shared callback can tell apart a fresh page-1 load (DOWN) and a
     * next-page load (UP), and so onDestroy can cancel them.
     */
    private static final String GET_START = "BorrowerSurveyActivity.GET_START";
    private static final String DOWN = "BorrowerSurveyActivity.DOWN";
    private static final String UP = "BorrowerSurveyActivity.UP";
    private ImageView back;
    private TextView title;
    private TextView record;
    private ListView listview;
    private String customerPersonInfoId;
    private String idCard;
    private String userName;
    private String phoneNumber;
    private ProductListAdapter adapter;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place and then
     * notifyDataSetChanged is called, so it must not be replaced by another list.
     */
    private List<Data> datas;
    private TransitionLayout transitionLayout;
    /**
     * Last page number loaded, taken from the response's Paging.CurrentPage; onScroll requests
     * curIndex + 1.
     */
    private int curIndex;
    private SwipeRefreshLayout mQuestionSrlRefush;
    /**
     * Paging info from the latest parsed response; while it is null, onScroll never loads more.
     */
    private Page page;
    /**
     * Position saved at tap time and read later by showQuesition, which may run only after the
     * location and region requests return.
     */
    private int itemClickPosition;
    /*开始定位*/
    private static final String GET_POSITION = "BorrowerSurveyActivity.GET_POSITION";

    /**
     * Tap gate: cleared on tap, set again by each failure path or 2 seconds after showQuesition.
     */
    private boolean isCanButton = true;//是否可以点击
    /**
     * True only while a location fix requested by a tap is pending; the listener treats fixes that
     * arrive otherwise as no-ops apart from re-enabling taps.
     */
    private boolean isStartLocation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questionnaire_borrower_survey);
        init();
    }

    protected void init() {
        back = (ImageView) findViewById(R.id.top_back);
        title = (TextView) findViewById(R.id.top_title);
        record = (TextView) findViewById(R.id.tv_top_right);
        listview = (ListView) findViewById(R.id.listview);
        //关于刷新
        transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
        mQuestionSrlRefush = (SwipeRefreshLayout) findViewById(R.id.question_srl_refush);
        mQuestionSrlRefush.setOnRefreshListener(this);
        mQuestionSrlRefush.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_blue_dark,
                android.R.color.holo_blue_bright);

        back.setOnClickListener(this);
        record.setOnClickListener(this);
        back.setImageResource(R.drawable.generic_icon_back_click);
        back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9),
                DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
        title.setText("预评估");
        record.setText("评估记录");
        record.setVisibility(View.VISIBLE);
        transitionLayout.setReloadListener(this);
        listview.setOnItemClickListener(this);
        listview.setOnScrollListener(this);
        datas = new ArrayList<Data>();
        adapter = new ProductListAdapter(this, datas);
        listview.setAdapter(adapter);
        // The customer id is needed by every page request and by the questionnaire JSON, so it is
        // read before the first getData.
        customerPersonInfoId = getIntent().getStringExtra(CUSTOMERPERSONINFOID);
        idCard = getIntent().getStringExtra(IDCARD);
        userName = getIntent().getStringExtra(USERNAME);
        phoneNumber = getIntent().getStringExtra("PhoneNumber");
        // Initial load uses DOWN so the response path clears the list and stops the refresh
        // spinner.
        getData(1, DOWN);
        // Registration is undone in onDestroy, so the shared location client does not keep calling
        // back into a finished activity.
        MyApplication.mLocationClient.registerLocationListener(location);
    }

    @Override
    protected void onDestroy() {
        // Cancelling every tag stops late responses from touching views of a destroyed activity.
        okHttp.cancelTag(UP);
        okHttp.cancelTag(DOWN);
        okHttp.cancelTag(GET_POSITION);
        okHttp.cancelTag(GET_START);
        MyApplication.mLocationClient.unRegisterLocationListener(location);
        super.onDestroy();
    }

    private void getData(int page, String tag) {
        // Page size is fixed at 20; for example, page 2 produces
        // "?isCustomer=true&CustomerPersonInfoId=<id>&Paging.PageSize=20&Paging.CurrentPage=2".
        String uri = String.format(ConstantValues.uri.QUESTIONNAIRE_PRODUCT_LIST + "?isCustomer=%s&CustomerPersonInfoId=%s&Paging.PageSize=20&Paging.CurrentPage=%s", true, customerPersonInfoId, "" + page);
        okHttp.get(uri, tag, okCallback);

    }

    /**
     * Single handler for all requests made here; it branches on the tag the request was sent with.
     */
    private OkStringCallBack okCallback = new OkStringCallBack(this) {
        @Override
        public void onResponse(Object tag, Response response, String t) {
            // Runs for every response, whatever its tag, and refreshes age for showQuesition: age
            // becomes "" without an ID card, otherwise it is derived from the card number.
            CancelIDCardRegisterDialog.isHaveIdCard(BorrowerSurveyActivity.this, new CancelIDCardRegisterDialog.isHaveIDCardListener() {
                @Override
                public void getIDCardSuccess(boolean isHaveIDCard, String idcard) {
                    if (!isHaveIDCard) {
                        age = "";
                    } else {
                        age = DateUtil.idCardTOAge(response, idcard);
                    }
                }

                @Override
                public void getIDCardError() {
                    PromptManager.showToast(BorrowerSurveyActivity.this, R.string.fail_message);
                }
            });
            if (tag.equals(GET_POSITION)) {
                try {
                    JSONObject obj = new JSONObject(t);
                    int status = obj.getInt("status");
                    if (status == 1) {
                        //{
                        //"status":"1",
                        //"info":"OK",
                        //"infocode":"10000",
                        //"regeocode":{
                        //    "addressComponent":{
                        //          "adcode":"330106",
                        //          ......
                        //     }
                        //
                        //
                        //  }
                        JSONObject obj_regeocode = obj.getJSONObject("regeocode");
                        JSONObject obj_addressComponent = obj_regeocode.getJSONObject("addressComponent");
                        String adcode = obj_addressComponent.getString("adcode");
                        // Region ids come from the six-digit adcode: "330106" gives province
                        // "330000", city "330100" and county "330106".
                        String ProvinceId = adcode.substring(0, 2) + "0000";
                        String CityId = adcode.substring(0, 4) + "00";
                        String CountyId = adcode;
                        // Stored in the "location" preferences, where showQuesition reads them
                        // back into the questionnaire JSON.
                        SharedPreferences sp = getSharedPreferences("location", Context.MODE_PRIVATE);
                        sp.edit().putString("ProvinceId", ProvinceId).commit();
                        sp.edit().putString("CityId", CityId).commit();
                        sp.edit().putString("CountyId", CountyId).commit();
                        showQuesition();//定位成功直接弹
                    } else {
                        // Any status other than 1 only re-enables taps; no questionnaire opens.
                        isCanButton = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isCanButton = true;
                    PromptManager.showToast(BorrowerSurveyActivity.this, "定位失败");
                }
            } else {
                // Clearing the flag lets onScroll request the following page.
                if (UP.equals(tag)) {
                    isAddLoading = false;
                }
                // A DOWN response replaces the list, so the old items are cleared before page 1 is
                // added.
                if (tag.equals(DOWN)) {
                    mQuestionSrlRefush.setRefreshing(false);
                    datas.clear();
                }
                QuesitionnaireProduct lists = GsonUtils.jsonToBean(t, QuesitionnaireProduct.class);
                if (lists != null) {
                    // Paging is kept even when Data is null, so onScroll's page-count check uses
                    // the latest response.
                    page = lists.Paging;
                }
                if (lists != null && lists.Data != null) {
                    if (lists.Data.size() > 0) {
                        for (Data data : lists.Data) {
                            datas.add(data);
                        }
                        adapter.notifyDataSetChanged();
                        // Taken from the server's reply rather than from the number requested, so
                        // the next UP asks for the page after the one actually returned.
                        curIndex = lists.Paging.CurrentPage;
                        transitionLayout.showContent();
                    } else {
                        transitionLayout.showEmpty("抱歉！暂无产品问卷");
                    }
                } else {
                    transitionLayout.showEmpty("抱歉！暂无产品问卷");
                }
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            // Any failed request, of whatever tag, re-enables taps.
            isCanButton = true;
            if (UP.equals(tag)) {
                isAddLoading = false;
            }
            // A failed page-1 load shows the reload view, whose reload() callback retries; a
            // failed UP load only clears isAddLoading.
            if (tag.equals(GET_POSITION)) {
                PromptManager.showToast(BorrowerSurveyActivity.this, "定位失败");
            } else if (tag.equals(DOWN)) {
                mQuestionSrlRefush.setRefreshing(false);
                transitionLayout.showReload();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_top_right:
                // Opens the assessment record list for the same customer id.
                Intent intent = new Intent(this, InvestigationRecordActivity.class);
                intent.putExtra("CustomerPersonInfoId", customerPersonInfoId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void reload() {//重新加载
        // Restarts from page 1 with a loading view; the list is cleared when the DOWN response
        // arrives.
        curIndex = 1;
        transitionLayout.showLoading();
        getData(1, DOWN);
    }

    @Override//列表的点击事件
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps while a previous tap is still being handled.
        if (isCanButton) {
            isCanButton = false;
            itemClickPosition = position;
            SharedPreferences sp = getSharedPreferences("location", Context.MODE_PRIVATE);
            boolean isLockOk = sp.getBoolean("isLocOk", false);
            if (isLockOk) {
                long time = sp.getLong("locTime", 0);
                // The cached location is reused for 15 minutes (900000 ms): saved at t, a tap at t
                // + 600000 opens at once, a tap at t + 1000000 fetches a new location.
                if (System.currentTimeMillis() < 1000 * 60 * 15 + time) {
                    showQuesition();
                } else {
                    PromptManager.showProgressDialog(BorrowerSurveyActivity.this, null, "定位中...");
                    isStartLocation = true;
                    // The result arrives in the location listener, which continues the flow with
                    // the reverse-geocode request.
                    MyApplication.mLocationClient.start();//开始定位
                }
            } else {
                PromptManager.showProgressDialog(BorrowerSurveyActivity.this, null, "定位中...");
                isStartLocation = true;
                MyApplication.mLocationClient.start();//开始定位
            }
        }
    }

    /*
    * 点击条目弹出url
    * */
    private void showQuesition() {
        // Builds the questionnaire JSON from the tapped item, the cached location data, the
        // customer fields and age, passes it to H5Utils, and opens H5JIMUActivity.
        SharedPreferences sp = getSharedPreferences("location", Context.MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();
        Log.i("111", "datas : " + datas.size());
        Log.i("111", "itemClickPosition : " + itemClickPosition);
        try {
            jsonObject.put("ProductName", datas.get(itemClickPosition).ProductName);
            jsonObject.put("FundProductId", datas.get(itemClickPosition).FundProductId);
            jsonObject.put("ProductType", datas.get(itemClickPosition).ProductType);
            String questionaireUrl = datas.get(itemClickPosition).QuestionaireUrl;
            // Only the last path segment is sent: "a/b/q1" gives "q1"; an empty value or one
            // without "/" sends "".
            if (StringUtil.isNotEmpty(questionaireUrl) && questionaireUrl.contains("/")) {
                jsonObject.put("QuestionaireUrl", questionaireUrl.substring(questionaireUrl.lastIndexOf("/") + 1));
            } else {
                jsonObject.put("QuestionaireUrl", "");
            }
            jsonObject.put("Latitude", sp.getString("Latitude", ""));//纬度
            jsonObject.put("Longitude", sp.getString("Longitude", ""));//经度
            jsonObject.put("ProvinceId", sp.getString("ProvinceId", ""));//省ID
            jsonObject.put("CityId", sp.getString("CityId", ""));//市id
            jsonObject.put("CourtyId", sp.getString("CountyId", ""));//区id
            jsonObject.put("Address", sp.getString("Address", ""));
            jsonObject.put("CustomerPersonInfoId", customerPersonInfoId);
            jsonObject.put("PhoneNum", phoneNumber);
            jsonObject.put("PersonName", userName);
            jsonObject.put("Age", age);

            H5Utils.setJson(jsonObject.toString());
            Log.i("1111", jsonObject.toString());
            // The page path is "Questionnaire/" plus the same last segment; a null URL gives just
            // "Questionnaire/".
            H5Utils.startH5(BorrowerSurveyActivity.this, false, "", "Questionnaire/" + (questionaireUrl == null ? "" : questionaireUrl.substring(questionaireUrl.lastIndexOf("/") + 1)),
                    H5JIMUActivity.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 延时
        new Handler().postDelayed(new Runnable() {// 延时2秒
                                      public void run() {
                                          isCanButton = true;
                                      }
                                  }, 2000
        );

    }

    /**
     * 定位SDK监听函数
     */
    private BDLocationListener location = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            PromptManager.closeProgressDialog();
            if (isStartLocation) {
                isStartLocation = false;
                int locType = location.getLocType();
                SharedPreferences sp = getSharedPreferences("location", Context.MODE_PRIVATE);
                // Only these three location types count as success; the client is then stopped, so
                // no further fixes arrive for this request.
                if (locType == 61 || locType == 161 || locType == 66) {
                    MyApplication.mLocationClient.stop();
                    double Latitude = location.getLatitude();
                    double Longitude = location.getLongitude();
                    float Radius = location.getRadius();
                    String Address = location.getAddrStr();
                    // locTime and isLocOk feed the 15-minute reuse check in onItemClick.
                    sp.edit().putLong("locTime", System.currentTimeMillis()).commit();
                    sp.edit().putString("Latitude", "" + Latitude).commit();
                    sp.edit().putString("Longitude", "" + Longitude).commit();
                    sp.edit().putString("Radius", "" + Radius).commit();
                    sp.edit().putString("Addr", Address).commit();
                    sp.edit().putBoolean("isLocOk", true).commit();
                    sp.edit().putString("Address", Address).commit();
                    // Reverse-geocode request tagged GET_POSITION; its response stores the region
                    // ids and then calls showQuesition.
                    String uri = ConstantValues.uri.QQ_API("" + Latitude, "" + Longitude);
                    okHttp.get(uri, GET_POSITION, okCallback);
                } else {
                    // On a failed fix taps are re-enabled and a dialog offers to open system
                    // settings; isLocOk is set false, so the next tap fetches a new location.
                    isCanButton = true;
                    PromptManager.showSureDialog(BorrowerSurveyActivity.this,
                            "金融管家100无法获取当前位置，请查看网络环境或者定位权限后重试", "我知道了", "设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivity(intent);
                                }
                            });
                    sp.edit().putBoolean("isLocOk", false).commit();
                }
            } else {
                isCanButton = true;
            }
        }
    };
    /**
     * Filled by the ID card check in each response and sent as "Age" by showQuesition; it stays ""
     * until a check succeeds.
     */
    private String age = "";

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1; curIndex is then set from that response.
        getData(1, DOWN);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True once the last row is visible: with first 10, visible 10 and total 20, 10 + 10 ==
        // 20.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            // More pages exist only while CurrentPage < PageCount, for example page 2 of 3.
            if (page != null && page.CurrentPage < page.PageCount) {
                // isAddLoading stays true until the UP response or failure arrives, so repeated
                // scroll events send only one request.
                if (!isAddLoading) {
                    isAddLoading = true;
                    getData(curIndex + 1, UP);
                }
            }
        }
    }

    /**
     * Set in onScroll and cleared by UP responses and failures.
     */
    private boolean isAddLoading = false;
}
