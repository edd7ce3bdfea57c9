/*
 * Shows the detail page of one cash withdrawal and lets the user append remarks to it. onCreate
 * reads the application id, amount, name and time from the intent, binds views in initView (which
 * colours the amount by its sign), then doHttpPost fetches the application. The shared
 * okStringCallBack tells the fetch (GET tag) apart from remark submission (POST tag). add_Remark
 * opens the input panel and wires its send button to doSendRemark, which posts the remark and
 * appends it to the page at once via showNewRemarks, without waiting for the server's answer.
 */
package com.fenrevan.finaassistant.ui.burse;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.burse.bean.Cash;
import com.fenrevan.finaassistant.ui.burse.bean.SendRemark;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Response;

public class TakeCashActivity extends BaseActivity {

    private TextView tv_name,
            tv_numble,
            tv_statues,
            money_numble,
            tv_middle,
            reason_reject,
            yuan,
            creat_time,
            tv_remark;
    private LinearLayout ll_add_view,
            ll_send_remark,
            ll_remark,
            add_remarks,
            layout,
            ll_reject,
            ll_add_views,
            ll_add_view_new_remark;
    private RelativeLayout for_pops;
    private View loading;

    private ToolBarUtil barUtil;
    private OkStringCallBack okStringCallBack;
    private int icon;
    private ImageView iv_left;
    private String trimString, words, time;
    private ScrollView sc_for_pops;
    private PopupWindow addRemarkPops;
    private EditText editText,
            et_remark;
    private Thread thread;

    /**
     * Request tags: the callback branches on them and onDestroy cancels by them.
     */
    private static final String GET = "TakeCashActivity.Get";
    private static final String POST = "TakeCashActivity.POST";
    /**
     * changeReferenceId identifies the withdrawal in both the fetch and the remark post;
     * CreateUserId is filled from the fetch response and is sent as the remark author.
     */
    private String price,
            changeReferenceId,
            remarkString,
            CreateUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_burse_trade_detail_deal);
        initCallBack();
        // These extras must be read before initView, which renders price and time.
        changeReferenceId = getIntent().getStringExtra("PersonDrawCashApplicationId");
        price = getIntent().getStringExtra("price");
        words = getIntent().getStringExtra("name");
        time = getIntent().getStringExtra("time");
        initView();
        doHttpPost();
    }

    @Override
    protected void onDestroy() {
        // Cancels requests still pending under either tag before the activity is torn down.
        okHttp.cancelTag(GET);
        okHttp.cancelTag(POST);
        super.onDestroy();
    }

    private void initCallBack() {

        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                // The fetch response is parsed as Cash, and only its first Data entry is used for
                // all fields.
                if (tag.equals(GET)) {
                    Cash info = GsonUtils.jsonToBean(t, Cash.class);
                    tv_name.setText(info.Data.get(0).Application.AccountName);
                    tv_numble.setText(info.Data.get(0).Application.AccountNo);
                    // Status 1 shows processing, 2 success and 3 failure; any other value leaves
                    // the status text as laid out.
                    if (info.Data.get(0).Application.ApplicationStatus == 1)
                        tv_statues.setText("处理中");
                    else if (info.Data.get(0).Application.ApplicationStatus == 2)
                        tv_statues.setText("交易成功");
                    else if (info.Data.get(0).Application.ApplicationStatus == 3) {
                        tv_statues.setText("交易失败");
                        // On failure the normal section is swapped for the rejection reason, and
                        // the amount is greyed out, overriding the sign colour from initView.
                        ll_add_views.setVisibility(View.GONE);
                        ll_reject.setVisibility(View.VISIBLE);
                        reason_reject.setText(info.Data.get(0).Application.Comment);
                        int color = Color.parseColor("#f1f1f1");
                        money_numble.setTextColor(color);
                        yuan.setTextColor(color);


                    }
                    // Stored before showRemarks, which compares each comment's UserId with it to
                    // label the author.
                    CreateUserId = info.Data.get(0).Application.CreateUserId;
                    showRemarks(info.Data.get(0).Comments);
                    tv_middle.setText(info.Data.get(0).Application.BankName);

                    // Content replaces the loading view only after a GET response has been
                    // rendered.
                    sc_for_pops.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);

                } else if (tag.equals(POST)) {
                    // The remark reply only produces a toast; doSendRemark has already shown the
                    // remark on the page.
                    SendRemark send_remark = GsonUtils.jsonToBean(t, SendRemark.class);
                    if (send_remark.Status)
                        Toast.makeText(TakeCashActivity.this, "添加成功", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(TakeCashActivity.this, "添加失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // Both tags show the same failure toast; after a failed GET the loading view stays
                // visible.
                if (tag.equals(GET))
                    PromptManager.ToastMessage(TakeCashActivity.this, R.string.prompt_fail);
                else if (tag.equals(POST))
                    PromptManager.ToastMessage(TakeCashActivity.this, R.string.prompt_fail);

            }
        };
    }

    /**
     * Binds the views and renders the amount and time that came in the intent.
     */
    public void initView() {
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar("交易详情", this);
        barUtil.setStyle(3);
        reason_reject = (TextView) findViewById(R.id.reason_reject);
        ll_remark = (LinearLayout) findViewById(R.id.ll_remark);
        ll_reject = (LinearLayout) findViewById(R.id.ll_reject);
        ll_add_views = (LinearLayout) findViewById(R.id.ll_add_views);
        sc_for_pops = (ScrollView) findViewById(R.id.sc_for_pops);
        loading = (RelativeLayout) findViewById(R.id.view_loading);
        ll_add_view_new_remark = (LinearLayout) findViewById(R.id.ll_add_view_new_remark);
        add_remarks = (LinearLayout) findViewById(R.id.add_remarks);
        ll_add_view = (LinearLayout) findViewById(R.id.ll_add_view);
        yuan = (TextView) findViewById(R.id.yuan);
        money_numble = (TextView) findViewById(R.id.money_numble);
        // Colour follows the sign in the price text: for example "-50.00" turns the amount and
        // unit red, while "50.00" turns them green.
        if (price.contains("-")) {
            money_numble.setText(price);
            int color = Color.parseColor("#ff0000");
            money_numble.setTextColor(color);
            yuan.setTextColor(color);
        } else {
            money_numble.setText(price);
            int color = Color.parseColor("#48cfad");
            money_numble.setTextColor(color);
            yuan.setTextColor(color);
        }
        tv_middle = (TextView) findViewById(R.id.tv_middle);
        creat_time = (TextView) findViewById(R.id.creat_time);
        creat_time.setText(time);
        tv_name = (TextView) findViewById(R.id.name);
        tv_numble = (TextView) findViewById(R.id.card_name);
        tv_statues = (TextView) findViewById(R.id.statues_words);
        for_pops = (RelativeLayout) findViewById(R.id.for_pops);
        sc_for_pops = (ScrollView) findViewById(R.id.sc_for_pops);
    }


    /**
     * Only the toolbar back button is handled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
        }
    }

    /**
     * 取现的详情
     */

    public void doHttpPost() {
        // Issues a GET with the application id as a query parameter, tagged GET so the callback
        // renders the details.
        okHttp.get(ConstantValues.uri.DRAW_CASH +
                "?PersonDrawCashApplicationId=" + changeReferenceId, GET, okStringCallBack);
    }

    /**
     * 展示添加到页面的备注
     */

    public void showNewRemarks(String remark, String creattime) {
        // Builds one remark row for a just-sent remark, labelled with "今天" plus the local hours
        // and minutes.
        final View view = LayoutInflater.from(this).inflate(R.layout.item_for_cash, null);
        TextView time = (TextView) view.findViewById(R.id.time);
        TextView remark_info = (TextView) view.findViewById(R.id.remark_info);
        remark_info.setText(remark);
        time.setText("今天 " + creattime);
        ll_add_view_new_remark.addView(view);
        // Closes the input panel, empties and defocuses et_remark, and hides the keyboard;
        // et_remark is only assigned in add_Remark, so this must follow it.
        add_remarks.setVisibility(View.GONE);

        et_remark.setText("");
        et_remark.setFocusable(false);
        et_remark.setFocusableInTouchMode(false);
        et_remark.clearFocus();

        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 展示历史的备注
     */

    public void showRemarks(List<Cash.Data.Comments> comment) {
        // Any exception while rendering, such as a null list or a comment with a null UserId,
        // hides the whole remarks section; rows added before the exception remain in ll_add_view.
        try {
            for (int i = 0; i < comment.size(); i++) {
                final View view = LayoutInflater.from(this).inflate(R.layout.item_for_cash, null);
                TextView time = (TextView) view.findViewById(R.id.time);
                TextView tv_whom = (TextView) view.findViewById(R.id.tv_whom);
                TextView remark_info = (TextView) view.findViewById(R.id.remark_info);
                // Replaces the "T" date-time separator with a space before CharUtil.parseDate
                // formats the time; an empty CreateTime shows blank.
                time.setText(StringUtil.isEmpty(comment.get(i).CreateTime) ? "" : CharUtil.parseDate(comment.get(i).CreateTime.replace("T", " ")));
                remark_info.setText(comment.get(i).Comment);
                // Comments by the application's creator are labelled as the user; all others are
                // labelled as customer service in smaller text.
                if (comment.get(i).UserId.equals(CreateUserId)) {
                    tv_whom.setText("我");
                    tv_whom.setTextColor(Color.parseColor("#a1ca9c"));
                } else {
                    tv_whom.setText("示例客服");
                    tv_whom.setTextSize(12);
                    tv_whom.setTextColor(Color.parseColor("#b5d5ff"));
                }
                ll_add_view.addView(view);
            }
        } catch (Exception e) {
            ll_remark.setVisibility(View.GONE);
        }
    }

    /**
     * 输入更多备注
     */

    public void add_Remark(View v) {
        // Shows the input panel, makes the field focusable again (showNewRemarks and back-press
        // turn this off), and toggles the soft keyboard.
        add_remarks.setVisibility(View.VISIBLE);
        et_remark = (EditText) findViewById(R.id.input_remark);
        et_remark.setFocusable(true);
        et_remark.setFocusableInTouchMode(true);
        et_remark.requestFocus();
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanger.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        final TextView tv = (TextView) findViewById(R.id.send_info);
        // setOnClickListener replaces the previous listener, so opening the panel repeatedly does
        // not stack sends.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remarkString = et_remark.getText().toString();
                // Empty input only shows a toast and leaves the panel open.
                if (remarkString == null || remarkString.equals("")) {
                    Toast.makeText(TakeCashActivity.this, "您的添加备注为空哦 ！", Toast.LENGTH_SHORT).show();
                } else {
                    doSendRemark(remarkString);
                    add_remarks.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * 添加备注
     */
    public void doSendRemark(String remark) {
        // Form fields tie the remark to this application and its creator; CreateUserId is only
        // known once the GET response has been handled.
        FormBody body = new FormBody.Builder()
                .add("PersonDrawCashCommentId", "")
                .add("PersonDrawCashApplicationId", changeReferenceId)
                .add("Comment", remark)
                .add("CreateUserId", CreateUserId)
                .build();
        okHttp.post(ConstantValues.uri.SEND_REMARK_REQUEST, body, POST, okStringCallBack);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        // Passes the remarkString field, which the send button set to the same text as remark. At
        // 14:05 local time the row reads "今天 14:05".
        showNewRemarks(remarkString, "" + format.format(new Date()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the remark panel is open clears the input and closes the panel instead of
        // leaving; otherwise the activity finishes. Returning true consumes the key in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (add_remarks.getVisibility() == View.VISIBLE) {
                final View view = LayoutInflater.from(this).inflate(R.layout.item_for_cash, null);
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);

                et_remark.setText("");
                et_remark.setFocusable(false);
                et_remark.setFocusableInTouchMode(false);
                et_remark.clearFocus();

                add_remarks = (LinearLayout) findViewById(R.id.add_remarks);
                add_remarks.setVisibility(View.GONE);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
