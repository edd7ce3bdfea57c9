/*
 * Shows the outcome of an early-warning check as a list of coloured rows, loaded by one of two
 * requests chosen by the intent's "type" extra. onCreate builds the callback, toolbar and views,
 * then initData starts the spinner, reads the person and company names and calls getData, so
 * initToolbar must run first because it sets the type field both later steps switch on. Type 1
 * posts the "json" extra; type 2 sends a GET with the id from the serializable "result" extra.
 * Both responses fill the shared datas list and end in setViews, which rebuilds the rows; a failed
 * request hides the spinner and shows the error view.
 */
package com.ui.visual.warning;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.warning.bean.VerifyEarlyWarningBean;
import com.ui.visual.warning.bean.VerifyEarlyWarningResultBean;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 早期预警
 */

public class VerifyForEarlyWarningResultActivity extends BaseActivity {

    /**
     * One callback serves both requests; the tag passed with each request tells onResponse which
     * body format to parse.
     */
    private OkStringCallBack okStringCallBack;
    /**
     * Request tags, matched in onResponse and cancelled in onDestroy so no callback reaches the
     * activity after it is gone.
     */
    private static final String GET_VERIFY = "VerifyForEarlyWarningResultActivity.GET_VERIFY", GET_QUERY = "VerifyForEarlyWarningResultActivity.GET_QUERY";

    /**
     * Values of the "type" extra: 1 verifies from the posted JSON, 2 queries an earlier result by
     * id.
     */
    public static final int verify_list = 1; // 到这个界面
    public static final int query_list = 2; // 已验证了
    /**
     * Request code that VerifyForTariffActivity checks in onActivityResult to close itself when
     * the child finishes with RESULT_OK.
     */
    public static final int REQUEST_CODE_EARLY_WARNING = 101;
    private int type;
    private VerifyEarlyWarningBean.VerifyEarlyWarningInfo data;
    private ToolBarUtil toolBarUtil;
    private LinearLayout mList;
    private ImageView mAnim;
    /**
     * Created in startAnimation and cancelled on every response, every failure and in onDestroy.
     */
    private ObjectAnimator oa4;
    private RelativeLayout mAnimRL;
    private View mError;


    /**
     * Written by the response handler and read by setViews, which renders whatever it holds at
     * that moment.
     */
    private ArrayList<VerifyEarlyWarningResultBean.VerifyEarlyWarningResultInfo> datas = new ArrayList<>();
    /**
     * These start empty, so if the JSON lacks the keys the rows show the placeholder text in place
     * of a name.
     */
    private String personName = "", companyName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_verify_for_early_warning_result);
        // The callback has to exist before initData, because initData ends in getData, which
        // passes it to the request.
        initCallBack();
        initToolbar();
        initView();
        initData();
        initListener();
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onResponse(Object tag, Response response, String t) {
				// Every response stops the spinner and shows the right toolbar button (hidden
				// until now for type 1) before the body is parsed.
				oa4.cancel();
				mAnimRL.setVisibility(View.GONE);
				toolBarUtil.getRight().setVisibility(View.VISIBLE);
                if (GET_VERIFY.equals(tag)) {
                    // The list is cleared first, so an unparseable body (null bean) or Status
                    // false leaves no rows; only a non-null bean with Status false shows the
                    // server Message in a dialog.
                    datas.clear();
                    VerifyEarlyWarningResultBean b = GsonUtils.jsonToBean(t, VerifyEarlyWarningResultBean.class);
                    if (b != null && b.Status) {
                        datas.addAll(b.Result);
                    } else if (b != null) {
                        DialogManager.showKnowDialog(VerifyForEarlyWarningResultActivity.this, b.Message, "我知道了");
                    }
                } else if (GET_QUERY.equals(tag)) {
                    // 查询
                    try {
                        // This body is a bare JSON array; the list is replaced only when it has at
                        // least one element, so an empty array keeps the earlier rows, and a parse
                        // error shows the error view before setViews still runs.
                        JSONArray array = new JSONArray(t);
                        if (array != null && array.length() > 0) {
                            datas.clear();
                            for (int i = 0; i < array.length(); i++) {
                                VerifyEarlyWarningResultBean.VerifyEarlyWarningResultInfo r = GsonUtils.jsonToBean(array.getJSONObject(i).toString(), VerifyEarlyWarningResultBean.VerifyEarlyWarningResultInfo.class);
                                datas.add(r);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mError.setVisibility(View.VISIBLE);
                    }
                }
                // Runs for both tags, even when nothing was added.
                setViews();
            }

            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onFailure(Object tag, IOException e) {
				// On failure datas is left as it was, so rows from an earlier response stay
				// visible under the error view.
				oa4.cancel();
				mAnimRL.setVisibility(View.GONE);
				toolBarUtil.getRight().setVisibility(View.VISIBLE);
				mError.setVisibility(View.VISIBLE);
            }
        };
    }

    private void initToolbar() {
        // The extras bundle must be present; an unknown type leaves the toolbar unset, and getData
        // then sends no request.
        type = getIntent().getExtras().getInt("type");
        toolBarUtil = new ToolBarUtil(this);
        switch (type) {
            case verify_list:
                toolBarUtil.setToolBarR("查询结果", "完成", this);
                // The done button stays hidden until the first response or failure makes it
                // visible.
                toolBarUtil.getRight().setVisibility(View.GONE);
                break;
            case query_list:
                toolBarUtil.setToolBar("查询结果", this);
                break;
            default:
                break;
        }

    }

    private void initView() {
        mList = (LinearLayout) findViewById(R.id.list);
        mAnim = (ImageView) findViewById(R.id.iv_anim);
        mAnimRL = (RelativeLayout) findViewById(R.id.rl_anim);
        mError = findViewById(R.id.verification_system_error);
    }

    private void startAnimation() {
        // The overlay is hidden here and getData shows it again only for type 1. Rotating 0 to
        // 7200 degrees is 20 turns in 15000 ms, one turn every 750 ms, and a repeat count of -1
        // repeats it without end.
        mAnimRL.setVisibility(View.GONE);
        oa4 = ObjectAnimator.ofFloat(mAnim, "rotation", 0, 7200);
        oa4.setDuration(15000);
        oa4.setRepeatCount(-1);
        oa4.start();
    }

    private void initData() {
        startAnimation();
        Bundle bundle = getIntent().getExtras();
        switch (type) {
            case verify_list:
                try {
                    // The same JSON string is posted unchanged in getData; here only the two names
                    // are taken from it, and a missing key skips the rest of the parse.
                    JSONObject json = new JSONObject(bundle.getString("json"));
                    personName = json.getString("PersonName");
                    companyName = json.getString("CompanyName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case query_list:
                // Type 2 requires a serializable "result"; its ValidationToolWarningListId is also
                // the id getData queries.
                data = (VerifyEarlyWarningBean.VerifyEarlyWarningInfo) bundle.getSerializable("result");
                personName = data.PersonName;
                companyName = data.CompanyName;
                break;
            default:
                break;
        }
        getData();
    }

    private void initListener() {

    }

    @Override
    public void onClick(View v) {
        // Back and the done button both just finish the activity.
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.toolbar_tv_right:
                finish();            // 完成
                break;
            default:
                break;
        }


    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void getData() {
        switch (type) {
            case verify_list:
                mAnimRL.setVisibility(View.VISIBLE);
                okHttp.postJson(ConstantValues.uri.voiceAuthorizationForEarly(), getIntent().getExtras().getString("json"), GET_VERIFY, okStringCallBack);
                break;
            case query_list:
                okHttp.get(ConstantValues.uri.verifyEarlyWarning(data.ValidationToolWarningListId), GET_QUERY, okStringCallBack);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        okHttp.cancelTag(GET_VERIFY);
        okHttp.cancelTag(GET_QUERY);
		oa4.cancel();
    }

    @SuppressWarnings("deprecation")
    private void setViews() {
        // Existing rows are removed on each call, so a second response replaces the list and does
        // not append to it.
        mList.removeAllViews();
        if (mList != null && datas != null && datas.size() > 0) {
            for (int i=0; i<datas.size(); i++) {
                final VerifyEarlyWarningResultBean.VerifyEarlyWarningResultInfo data = datas.get(i);
                View view = null;
                // Result 1 uses the pass layout with only a title and label; every other value
                // uses the no-pass layout, which adds the name, the cause and an expand toggle.
                if (data.ValidateResult == 1) {
                    view = View.inflate(this, R.layout.item_early_warning_list_pass, null);
                } else {
                    view = View.inflate(this, R.layout.item_early_warning_list_no_pass2, null);
                    final TextView name = (TextView) view.findViewById(R.id.name_or_company);
                    final TextView cause = (TextView) view.findViewById(R.id.early_warning_cause);
                    final TextView time = (TextView) view.findViewById(R.id.early_warning_time);
                    final ImageView postil_iv_push = (ImageView) view.findViewById(R.id.postil_iv_push);
                    cause.setText("预警原因 : " + (StringUtil.isEmpty(data.ValidateMemo) ? "暂无" : data.ValidateMemo));
                    time.setVisibility(View.GONE);
                    // IsCompany decides whether the row shows the company name or the person name.
                    if (data.IsCompany) {
                        name.setText("姓名/公司 : " + (StringUtil.isEmpty(companyName) ? "暂无" : companyName));
                    } else {
                        name.setText("姓名/公司 : " + (StringUtil.isEmpty(personName) ? "暂无" : personName));
                    }
                    // 预警原因展开
                    ViewTreeObserver observer = cause.getViewTreeObserver();
                    // The line count is known only after layout, so this one-shot listener decides
                    // once and then removes itself: a cause wrapping to 5 lines is cut to 3 with
                    // the arrow shown, while a 2-line cause gets the 1000-line cap and no arrow.
                    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            if (cause.getLineCount() > 3) {
                                cause.setMaxLines(3);
                                postil_iv_push.setVisibility(View.VISIBLE);
                            } else {
                                cause.setMaxLines(1000);
                                postil_iv_push.setVisibility(View.GONE);
                            }
                            removeGlobalOnLayoutListener(cause.getViewTreeObserver(), this);
                        }
                    });

                    postil_iv_push.setOnClickListener(new View.OnClickListener() {

                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onClick(View v) {
                            // Any cap other than 3 collapses the cause to 3 lines with the open
                            // icon; a cap of 3 expands it to 1000 lines with the close icon.
                            if (cause.getMaxLines() != 3) {
                                postil_iv_push.setImageResource(R.drawable.icon_report_detail_open);
                                cause.setMaxLines(3);
                            } else {
                                postil_iv_push.setImageResource(R.drawable.icon_report_detail_close);
                                cause.setMaxLines(1000);
                            }
                        }
                    });
                }
                ImageView icon = (ImageView) view.findViewById(R.id.early_warning_icon);
                TextView iconV = (TextView) view.findViewById(R.id.early_warning_icon_tv);
                View pass_bg = view.findViewById(R.id.pass_bg);
                View no_pass_bg = view.findViewById(R.id.no_pass_bg);
                TextView title = (TextView) view.findViewById(R.id.early_warning_tv_number);
                title.setText(StringUtil.isEmpty(data.ItemName) ? "暂无" : data.ItemName);
                // Label, text colour and row backgrounds follow the result code: 1 green on white,
                // 2 red, 3 amber, and any other code a grey failure label.
                switch (data.ValidateResult) {
                    case 1:
                        icon.setVisibility(View.GONE);
                        iconV.setText("通过");
                        iconV.setTextColor(Color.parseColor("#3aad26"));
                        pass_bg.setBackgroundColor(Color.parseColor("#ffffff"));
                        pass_bg.setBackgroundColor(Color.parseColor("#ffffff"));
                        break;
                    case 2:
                        icon.setVisibility(View.GONE);
                        iconV.setText("禁止");
                        iconV.setTextColor(Color.parseColor("#e02021"));
                        pass_bg.setBackgroundColor(Color.parseColor("#ffeced"));
                        no_pass_bg.setBackgroundColor(Color.parseColor("#ffeced"));
                        break;
                    case 3:
                        icon.setVisibility(View.GONE);
                        iconV.setText("疑似");
                        iconV.setTextColor(Color.parseColor("#f3a806"));
                        pass_bg.setBackgroundColor(Color.parseColor("#fefadd"));
                        no_pass_bg.setBackgroundColor(Color.parseColor("#fefadd"));
                        break;
                    default:
                        icon.setVisibility(View.GONE);
                        iconV.setText("查询失败");
                        iconV.setTextColor(Color.parseColor("#999999"));
                        pass_bg.setBackgroundColor(Color.parseColor("#e5e5e5"));
                        no_pass_bg.setBackgroundColor(Color.parseColor("#e5e5e5"));
                        break;
                }

                // LinearLayout gives the row its layout params only once it is added, so the cast
                // and the 11 dp top margin must come after addView.
                mList.addView(view);
                LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) view.getLayoutParams();
                params.topMargin = DensityUtil.dip2px(this, 11);
                view.setLayoutParams(params);
            }
        }
    }

    /**
     * Below JELLY_BEAN the older method name is the only one the platform has, so the call is
     * chosen by the device's SDK level.
     */
    @SuppressLint("NewApi")
    private void removeGlobalOnLayoutListener(ViewTreeObserver obs, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (obs != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                obs.removeGlobalOnLayoutListener(listener);
            } else {
                obs.removeOnGlobalLayoutListener(listener);
            }
        }

    }

}
