/*
 * Displays the outcome of one financial-institution declaration from a history record passed in
 * the launching intent, with no request made here. It fills two label/value lists: one with what
 * was declared and one with how it was processed. Each row is inflated from the same item layout.
 * Its label comes from one of the two string arrays, and its value is picked by matching that
 * label text. The button row appears only when the record carries a fund company id, which the
 * click handler forwards to the institution detail page.
 */
package com.fenrevan.finaassistant.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.ui.product.bean.DeclareOrganizationHistoryBean;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

/**
 * 描述：申报结果机构页
 */
public class DeclareResultOrganizationAcitivity extends BaseActivity {

    private TextView mBtn;
    private RelativeLayout mRLBtn;
    private LinearLayout mMsgList;
    private LinearLayout mResultList;
    private DeclareOrganizationHistoryBean.DeclareOrganizationHistoryInfo data;

    /**
     * Array order sets the row order in the message list, and initMsgListContent picks each value
     * by comparing against these exact strings, so editing an entry here without its matching
     * branch leaves that row without a value.
     */
    private String[] nameNsgs = {"金融机构名称", "申报人姓名", "申报人手机", "金融机构类型"};//申报信息列表内容定义
    /**
     * Same contract as nameNsgs, matched by initResultListContent; the two time rows are
     * formatted, the others shown as stored.
     */
    private String[] nameResults = {"实际金融机构名称", "申请开始时间", "处理结束时间", "批注"};//申报结果列表内容定义

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_decalre_result);
        initView();
        // initData writes into views looked up by initView, so the two calls must keep this order.
        initData();
    }

    private void initView() {
        new ToolBarUtil(this).setToolBar("申报结果", this);
        mBtn = (TextView) findViewById(R.id.tv_btn);
        mMsgList = (LinearLayout) findViewById(R.id.declare_ll_declare_msg_list);
        mResultList = (LinearLayout) findViewById(R.id.declare_ll_declare_result_list);
        mBtn = (TextView) findViewById(R.id.tv_btn);
        mRLBtn = (RelativeLayout) findViewById(R.id.rl_btn);
        TransitionLayout mLoading = (TransitionLayout) findViewById(R.id.transitionLayout);

        // All data arrives with the intent, so the loading layout switches straight to content.
        mLoading.showContent();
    }

    private void initData() {
        mBtn.setText("查看机构详情");
        // The activity itself is the listener; onClick dispatches on the clicked view's id.
        mBtn.setOnClickListener(this);
        data = (DeclareOrganizationHistoryBean.DeclareOrganizationHistoryInfo) getIntent().getExtras().getSerializable("data");
        // The id tested here is the one onClick sends to the detail page; an empty id hides and
        // disables the whole button row.
        if ((data != null) && StringUtil.isNotEmpty(data.FundCompanyId)) {
            mRLBtn.setVisibility(View.VISIBLE);
            mRLBtn.setEnabled(true);
        } else {
            mRLBtn.setVisibility(View.GONE);
            mRLBtn.setEnabled(false);
        }
        initMsgListContent();//初始化申报信息列表内容
        initResultListContent(); //初始化申报结果列表内容
    }


    private void initMsgListContent() {
        for (int i = 0; i < nameNsgs.length; i++) {
            View rootView = View.inflate(this, R.layout.item_declare_result, null);
            TextView mName = (TextView) rootView.findViewById(R.id.declare_result_tv_name);
            TextView mContent = (TextView) rootView.findViewById(R.id.declare_result_tv_content);
            // Inflated with a null parent, so addView is what attaches the row; rows appear in
            // array order.
            mMsgList.addView(rootView);
            String key = nameNsgs[i];
            mName.setText(key + " : ");
            // With a null record each row keeps only its label, and the content view stays as the
            // item layout defines it.
            if (data != null) {
                if ("申报人姓名".equals(nameNsgs[i])) {
                    // Every empty field shows the same placeholder text instead of a blank value.
                    mContent.setText(StringUtil.isEmpty(data.DeclarePersonName) ? "暂无" : data.DeclarePersonName);
                } else if ("申报人手机".equals(nameNsgs[i])) {
                    mContent.setText(StringUtil.isEmpty(data.DeclarePersonPhone) ? "暂无" : data.DeclarePersonPhone);
                } else if ("金融机构名称".equals(nameNsgs[i])) {
                    mContent.setText(StringUtil.isEmpty(data.DeclareCompanyName) ? "暂无" : data.DeclareCompanyName);
                } else if ("金融机构类型".equals(nameNsgs[i])) {
                    mContent.setText(StringUtil.isEmpty(data.DeclareCompanyTypeName) ? "暂无" : data.DeclareCompanyTypeName);
                }
            }
        }
    }


    private void initResultListContent() {
        for (int i = 0; i < nameResults.length; i++) {
            View rootView = View.inflate(this, R.layout.item_declare_result, null);
            TextView mName = (TextView) rootView.findViewById(R.id.declare_result_tv_name);
            TextView mContent = (TextView) rootView.findViewById(R.id.declare_result_tv_content);
            mResultList.addView(rootView);
            String key = nameResults[i];
            mName.setText(key + " : ");
            if (data != null) {
                if ("实际金融机构名称".equals(nameResults[i])) {
                    mContent.setText(StringUtil.isEmpty(data.FundCompanyName) ? "暂无" : data.FundCompanyName);
                } else if ("申请开始时间".equals(nameResults[i])) {
                    // Empty times get the placeholder before reaching DateUtil; others are
                    // converted to the pattern "yyyy-MM-dd HH:mm", such as 2020-01-31 09:05.
                    mContent.setText(StringUtil.isEmpty(data.DeclareTime) ? "暂无" : DateUtil.getServiceChangeToFormats(data.DeclareTime, "yyyy-MM-dd HH:mm"));
                } else if ("处理结束时间".equals(nameResults[i])) {
                    mContent.setText(StringUtil.isEmpty(data.ProcessTime) ? "暂无" : DateUtil.getServiceChangeToFormats(data.ProcessTime, "yyyy-MM-dd HH:mm"));
                } else if ("批注".equals(nameResults[i])) {
                    mContent.setText(StringUtil.isEmpty(data.ExaminerNote) ? "暂无" : data.ExaminerNote);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn:
                Intent intent = new Intent(this, FinancialOrganizationDetailActivity.class);//跳转到机构详情
                // Same FundCompanyId that initData checked before showing this button.
                intent.putExtra("id", data.FundCompanyId);
                startActivity(intent);
                break;
            case R.id.toolbar_iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 101 with RESULT_OK is handled: the OK result is passed back to this
        // activity's caller and the page closes; any other result is ignored.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
