/*
 * Shows a paged list of questionnaire assessment records for one customer, both as the main record
 * list and, when ISQUERY is set, as results filtered by product name. Pages of 20 are requested
 * with tag DOWN for page 1 (startup, pull-to-refresh, reload) or UP for the next page once the
 * list is scrolled to its end. One shared callback branches on the tag: DOWN clears the list, UP
 * releases the isAddLoading guard, and the Paging block from each non-empty reply sets curIndex
 * and page, which decide whether more pages remain. Tapping a row packs its fields into JSON for
 * H5Utils and opens an H5 page; an OK return from it reloads from page 1.
 */
package com.fenrevan.finaassistant.ui.questionnaire;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.Page;
import com.fenrevan.finaassistant.ui.h5.activity.H5JIMUActivity;
import com.fenrevan.finaassistant.ui.questionnaire.adapter.RecordAdapter;
import com.fenrevan.finaassistant.ui.questionnaire.entity.Record;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.H5Utils;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class InvestigationRecordActivity extends BaseActivity implements
        TransitionLayout.ReloadListener, AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    /**
     * Extra keys also used by QuesistionnareQuery to launch this screen in query mode.
     */
    public static final String ISQUERY = "isQuery";
    public static final String CUSTOMERPERSONINFOID = "CustomerPersonInfoId";
    public static final String FUNDPRODUCTNAME = "FundProductName";

    private SwipeRefreshLayout mQusetionSrlRefush;
    private ListView mListview;
    private TransitionLayout transitionLayout;

    private TextView title, query;
    private ImageView back;
    private RecordAdapter adapter;

    public List<Record.Data> datas;
    /**
     * Last page number the server reported; the next scroll load asks for curIndex + 1.
     */
    private int curIndex = 1;
    /**
     * Null until a non-empty reply arrives and reset on every DOWN reply; onScroll loads more only
     * when it is set.
     */
    private Page page;

    /**
     * Blocks repeated row taps until the delayed handler in onItemClick restores it 2000 ms later.
     */
    private boolean isCanButton = true;

    private boolean isQuery2;
    private String customerPersonInfoId, fundProductName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questionnaire_investigation_record);
        init();
    }

    protected void init() {
        back = (ImageView) findViewById(R.id.top_back);
        title = (TextView) findViewById(R.id.top_title);
        query = (TextView) findViewById(R.id.tv_top_right);
        mQusetionSrlRefush = (SwipeRefreshLayout) findViewById(R.id.question_srl_refush);
        mListview = (ListView) findViewById(R.id.listview);
        transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);

        isQuery2 = getIntent().getBooleanExtra(ISQUERY, false);
        query.setText("查询");
        // Hidden in query mode so a result screen cannot open another query form.
        query.setVisibility(isQuery2 ? View.GONE : View.VISIBLE);

        back.setOnClickListener(this);
        query.setOnClickListener(this);
        back.setImageResource(R.drawable.generic_icon_back_click);
        back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
        mQusetionSrlRefush.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_blue_dark,
                android.R.color.holo_blue_bright);
        title.setText(isQuery2 ? "查询结果" :
                "评估记录");
        transitionLayout.setReloadListener(this);
        mQusetionSrlRefush.setOnRefreshListener(this);
        mListview.setOnScrollListener(this);
        mListview.setOnItemClickListener(this);

        datas = new ArrayList<>();
        adapter = new RecordAdapter(this, datas);
        mListview.setAdapter(adapter);

        customerPersonInfoId = getIntent().getStringExtra(CUSTOMERPERSONINFOID);
        fundProductName = getIntent().getStringExtra(FUNDPRODUCTNAME);
        // First load uses the DOWN tag so the callback treats it as a fresh list.
        getData(1, DOWN);
    }

    private void getData(int page, String tag) {
        // Example: page 2 for customer id "abc" gives
        // "…?Paging.PageSize=20&Paging.CurrentPage=2&CustomerPersonInfoId=abc", with the product
        // filter appended only when a name was given.
        String uri1 = ConstantValues.uri.getQuestionnaireRecordList +
                "?Paging.PageSize=20" +
                "&Paging.CurrentPage=" + page +
                "&CustomerPersonInfoId=" + customerPersonInfoId;
        if (!TextUtils.isEmpty(fundProductName)) {
            // the product name is user input, so it is encoded before going into the query string
            uri1 += "&FundProductName=" + Uri.encode(fundProductName);
        }
        // The tag travels with the request, is handed back to the callback to pick the DOWN or UP
        // handling, and is used in onDestroy to cancel.
        okHttp.get(uri1, tag, okCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_top_right:
                Intent intent = new Intent(this, QuesistionnareQuery.class);
                // Forwards the customer id so the query form can pass it back when it opens the
                // results screen.
                intent.putExtra(CUSTOMERPERSONINFOID, customerPersonInfoId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void reload() {
        // Resets paging before a fresh page-1 load; the DOWN reply then clears the list.
        curIndex = 1;
        transitionLayout.showLoading();
        getData(1, DOWN);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isCanButton) {
            // Cleared before any work and restored by the delayed runnable, even when building the
            // JSON fails.
            isCanButton = false;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Address", datas.get(position).Address);
                jsonObject.put("CityId", datas.get(position).CityId);
                jsonObject.put("CourtyId", datas.get(position).CourtyId);
                jsonObject.put("CreateTime", datas.get(position).CreateTime);
                jsonObject.put("FundProductId", datas.get(position).FundProductId);
                jsonObject.put("FundProductQuestUserRecordId", datas.get(position).FundProductQuestUserRecordId);
                jsonObject.put("Latitude", datas.get(position).Latitude);
                jsonObject.put("Longitude", datas.get(position).Longitude);
                jsonObject.put("OperatoruserId", datas.get(position).OperatoruserId);
                jsonObject.put("PersonName", datas.get(position).PersonName);
                jsonObject.put("PhoneNum", datas.get(position).PhoneNum);
                jsonObject.put("ProductName", datas.get(position).ProductName);
                jsonObject.put("ProvinceId", datas.get(position).ProvinceId);
                jsonObject.put("CustomerPersonInfoId", datas.get(position).CustomerPersonInfoId);
                jsonObject.put("Age", datas.get(position).Age);
                // A null URL becomes empty so the substring calls below cannot throw.
                String questionaireUrl = datas.get(position).QuestionaireUrl;
                if (questionaireUrl == null) {
                    questionaireUrl = "";
                }
                // Result values 0 and 1 select the "Result" variant of the page; any other value
                // opens the plain page.
                int result = datas.get(position).Result;

                // Takes the last path segment: "a/b/Survey" with Result 1 gives "SurveyResult",
                // with Result 2 gives "Survey"; a URL without a slash stores an empty string.
                if (StringUtil.isNotEmpty(questionaireUrl) && questionaireUrl.contains("/")) {
                    if (result == 0 || result == 1) {
                        jsonObject.put("QuestionaireUrl", questionaireUrl.substring(questionaireUrl.lastIndexOf("/") + 1) + "Result");
                    } else {
                        jsonObject.put("QuestionaireUrl", questionaireUrl.substring(questionaireUrl.lastIndexOf("/") + 1) + "");
                    }
                } else {
                    jsonObject.put("QuestionaireUrl", "");
                }

                jsonObject.put("Result", datas.get(position).Result);
                // The JSON is handed to H5Utils before the page is started.
                H5Utils.setJson(jsonObject.toString());

                // Page path is "Questionnaire/" plus the last segment; with no slash lastIndexOf
                // is -1, so the whole string is used, e.g. an empty URL with Result 0 gives
                // "Questionnaire/Result".
                if (result == 0 || result == 1) {
                    H5Utils.startH5ForResult(this, false, "",
                            "Questionnaire/" + questionaireUrl.substring(questionaireUrl.lastIndexOf("/") + 1) + "Result"
                            , H5JIMUActivity.class, 100);
                } else {
                    // Request code 100 here is the one onActivityResult checks to trigger a
                    // reload.
                    H5Utils.startH5ForResult(this, false, "",
                            "Questionnaire/" + questionaireUrl.substring(questionaireUrl.lastIndexOf("/") + 1)
                            , H5JIMUActivity.class, 100);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The Handler is built on the main thread, so the flag is reset there after two
            // seconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isCanButton = true;
                }
            }, 2000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 100) {
            reload();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels outstanding requests under both tags so none is left running for a destroyed
        // screen.
        okHttp.cancelTag(DOWN);
        okHttp.cancelTag(UP);
        super.onDestroy();
    }

    private OkStringCallBack okCallback = new OkStringCallBack(this) {
        @Override
        public void onResponse(Object tag, Response response, String t) {
            // Any reply ends the pull-to-refresh spinner, whichever tag it carries.
            mQusetionSrlRefush.setRefreshing(false);

            if (DOWN.equals(tag)) {
                // A DOWN reply empties the list and notifies at once, and drops paging so scroll
                // loads wait for the new Paging block.
                datas.clear();
                adapter.notifyDataSetChanged();
                page = null;
            }

            if (UP.equals(tag)) {
                // Releases the guard so the next scroll to the end can request another page.
                isAddLoading = false;
            }

            Record lists = GsonUtils.jsonToBean(t, Record.class);
            // An unparseable body or missing Data array shows the empty message, worded by mode,
            // and stops here.
            if (lists == null || lists.Data == null) {
                transitionLayout.showEmpty(isQuery2 ? "抱歉！暂无查询结果" : "抱歉！暂无评估记录");
                return;
            }

            // Rows are appended, so UP replies extend the list; curIndex and page then follow the
            // server's Paging values.
            if (lists.Data.size() > 0) {
                for (Record.Data data : lists.Data) {
                    datas.add(data);
                }
                adapter.notifyDataSetChanged();
                page = lists.Paging;
                curIndex = lists.Paging.CurrentPage;
                transitionLayout.showContent();
            } else {
                transitionLayout.showEmpty(isQuery2 ? "抱歉！暂无查询结果" : "抱歉！暂无评估记录");
            }
        }

        @Override
        public void onFailure(Object tag, IOException ex) {
            mQusetionSrlRefush.setRefreshing(false);
            // A failed UP load only releases the guard, keeping the rows already shown.
            if (UP.equals(tag)) {
                isAddLoading = false;
            }
            if (DOWN.equals(tag)) {
                // A failed DOWN load replaces the list with the reload view, whose button calls
                // reload().
                transitionLayout.showReload();
            }
        }
    };

    private static final String UP = "InvestigationRecordActivity.UP";
    private static final String DOWN = "InvestigationRecordActivity.DOWN";

    /**
     * Pull-to-refresh fetches page 1; curIndex is reset by the Paging in the reply rather than
     * here.
     */
    @Override
    public void onRefresh() {
        getData(1, DOWN);
    }

    /**
     * Guard so only one next-page request is in flight; set in onScroll, cleared in the callback.
     */
    boolean isAddLoading = false;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last visible row is the last item, e.g. first 10 plus 10 visible of 20; an
        // empty list also matches (0+0 == 0) but page is null then.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            // Example: CurrentPage 2 of PageCount 3 requests page 3; on the last page nothing more
            // is fetched.
            if (page != null && page.CurrentPage < page.PageCount) {
                if (!isAddLoading) {
                    isAddLoading = true;
                    getData(curIndex + 1, UP);
                }
            }
        }
    }
}
