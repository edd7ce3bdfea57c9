/*
 * Shows one submitted product declaration, passed in as the Serializable extra "data", as two
 * read-only lists: the submitted fields and the processing result. initData decides whether the
 * product-detail button is shown, then both lists are built row by row, with 暂无 for missing
 * values. The product-type row needs the shared type list, so it fetches it through GetTypeUtil
 * behind the loading layout and resolves the stored type code to a name. The button opens
 * ProductDetailActivity for the record's FundProductId.
 */
package com.fenrevan.finaassistant.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.ui.product.bean.DeclareHistoryBean;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.GetTypeUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.ProductDetailActivity;
import com.ui.visual.apply.bean.AppDataConfig;

import java.text.NumberFormat;

/**
 * 申报结果
 */

public class DeclareResultAcitivity extends BaseActivity {
    private TextView mBtn;
    private LinearLayout mMsgList;
    private LinearLayout mResultList;
    private String[] nameNsgs = {"产品名称", "申报人姓名", "申报人手机", "金融机构名称", "产品类型", "月平均利率", "放款金额"};
    private String[] nameResults = {"实际金融产品名称", "申请开始时间", "处理结束时间", "批注"};
    /**
     * The record being shown. It is set once in initData and read by both list builders, by
     * getType and by onClick.
     */
    private DeclareHistoryBean.DeclareHistoryInfo data;
    private TransitionLayout mLoading;
    private RelativeLayout mRLBtn;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_decalre_result);
        initView();
        initData();
    }

    private void initView() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        toolBarUtil.setToolBar("申报结果", this);
        mBtn = (TextView) findViewById(R.id.tv_btn);
        mMsgList = (LinearLayout) findViewById(R.id.declare_ll_declare_msg_list);
        mResultList = (LinearLayout) findViewById(R.id.declare_ll_declare_result_list);
        mBtn = (TextView) findViewById(R.id.tv_btn);
        mRLBtn = (RelativeLayout) findViewById(R.id.rl_btn);
        mLoading = (TransitionLayout) findViewById(R.id.transitionLayout);
    }

    private void initData() {
        // Content is shown up front; only the product-type fetch switches the layout to loading or
        // reload.
        mLoading.showContent();
        mBtn.setText("查看产品详情");
        mBtn.setOnClickListener(this);
        data = (DeclareHistoryBean.DeclareHistoryInfo) getIntent().getExtras().getSerializable("data");

        if (data != null) {
            // The detail button is shown only for DeclarantStatus 1 or 2, with a non-empty
            // FundProductId and a product not flagged as cross-area. Every other case, including a
            // missing record, hides it.
            if (data.DeclarantStatus == 1 || data.DeclarantStatus == 2) {
                if (StringUtil.isNotEmpty(data.FundProductId)) {
                    mRLBtn.setVisibility(View.VISIBLE);
                    mRLBtn.setEnabled(true);
                    if (data.IsCrossAreaFundProduct) { //不同一区域的产品，隐藏
                        mRLBtn.setVisibility(View.GONE);
                        mRLBtn.setEnabled(false);
                    }
                } else {
                    mRLBtn.setVisibility(View.GONE);
                }

            } else { //不显示
                mRLBtn.setVisibility(View.GONE);
            }
        } else {
            mRLBtn.setVisibility(View.GONE);
        }


        initMsgListContent();
        initResultListContent();
    }

    private void initMsgListContent() {
        for (int i = 0; i < nameNsgs.length; i++) {
            View rootView = View.inflate(this, R.layout.item_declare_result, null);
            TextView mName = (TextView) rootView.findViewById(R.id.declare_result_tv_name);  //key
            final TextView mContent = (TextView) rootView.findViewById(R.id.declare_result_tv_content);
            mMsgList.addView(rootView);
            final String key = nameNsgs[i];
            // Labels get a trailing colon. Values show 暂无 when the record's field is empty, and
            // stay blank when data is null.
            mName.setText(key + " : ");

            if (data != null) {
                if ("产品名称".equals(nameNsgs[i])) {
                    mContent.setText(StringUtil.isEmpty(data.DeclareProductName) ? "暂无" : data.DeclareProductName);
                } else if ("申报人姓名".equals(nameNsgs[i])) {
                    mContent.setText(StringUtil.isEmpty(data.DeclarantPersonName) ? "暂无" : data.DeclarantPersonName);
                } else if ("申报人手机".equals(nameNsgs[i])) {
                    mContent.setText(StringUtil.isEmpty(data.DeclarantPhone) ? "暂无" : data.DeclarantPhone);
                } else if ("金融机构名称".equals(nameNsgs[i])) {
                    mContent.setText(StringUtil.isEmpty(data.FinanceInstitution) ? "暂无" : data.FinanceInstitution);
                } else if ("产品类型".equals(nameNsgs[i])) {
                    // Registered before the fetch so a failed load can be retried; reload runs
                    // getType again for this same row.
                    mLoading.setReloadListener(new TransitionLayout.ReloadListener() {
                        @Override
                        public void reload() {
                            getType(mContent);
                        }
                    });

                    getType(mContent);
                } else if ("月平均利率".equals(nameNsgs[i])) {
                    // The rate is stored without a unit, so % is appended only when a value
                    // exists.
                    mContent.setText(StringUtil.isEmpty(data.MonthlyAverageRate) ? "暂无" : data.MonthlyAverageRate + "%");
                } else if ("放款金额".equals(nameNsgs[i])) {
                    if (StringUtil.isEmpty(data.CreditAmount)) {
                        mContent.setText("暂无");
                    } else {
                        try {
                            // Stored in base units and shown in 万: 150000 becomes 15.0 and is
                            // formatted as 15 without grouping, then passed through
                            // StringUtil.keepTwoDecimal and given the 万 suffix. This is the
                            // reverse of the ×10000 conversion in DeclareNewProductAcitivity.
                            double money = Double.parseDouble(data.CreditAmount) / 10000;
                            NumberFormat nf = NumberFormat.getInstance();
                            nf.setGroupingUsed(false);
                            mContent.setText(StringUtil.keepTwoDecimal(nf.format(money)) + "万");
                        } catch (NumberFormatException e) {
                            // A value that cannot be parsed is shown as 0.00万.
                            mContent.setText("0.00万");
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取产品类型
     */
    private void getType(final TextView mContent) {
        // Called only from initMsgListContent inside its data != null check, so data is set
        // whenever this runs.
        mLoading.showLoading();
        GetTypeUtil.getType(okHttp, DeclareResultAcitivity.this, new GetTypeUtil.GetTypeListener() {
            @Override
            public void haveType() {
                mLoading.showContent();
                AppDataConfig.ContentBean productTypes = GetTypeUtil.getpRroductType();
                if (StringUtil.isEmpty(data.DeclareProductType)) {
                    mContent.setText("暂无");
                } else {
                    // The stored type is compared as text with each item's Value. If several items
                    // match, the last one wins; if none does, the row keeps whatever it showed
                    // before.
                    for (int y = 0; y < productTypes.Items.size(); y++) {
                        if (data.DeclareProductType.equals(productTypes.Items.get(y).Value + "")) {
                            mContent.setText(StringUtil.isEmpty(productTypes.Items.get(y).Name) ? "暂无" : productTypes.Items.get(y).Name);
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                mLoading.showReload();
            }
        });
    }

    private void initResultListContent() {
        for (int i = 0; i < nameResults.length; i++) {
            View rootView = View.inflate(this, R.layout.item_declare_result, null);
            TextView mName = (TextView) rootView.findViewById(R.id.declare_result_tv_name);  //key
            final TextView mContent = (TextView) rootView.findViewById(R.id.declare_result_tv_content);
            mResultList.addView(rootView);
            final String key = nameResults[i];
            mName.setText(key + " : ");
            if (data != null) {
                if ("实际金融产品名称".equals(nameResults[i])) {
                    mContent.setText(StringUtil.isEmpty(data.ProductName) ? "暂无" : data.ProductName);
                } else if ("申请开始时间".equals(nameResults[i])) {
                    // Server times are reformatted by DateUtil into yyyy-MM-dd HH:mm; empty times
                    // show 暂无.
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            // The button's row is visible only under the conditions checked in initData. The
            // detail screen is opened with AllowApply set to false.
            case R.id.tv_btn: //查看产品详情
                Intent intent = new Intent(this, ProductDetailActivity.class);
                intent.putExtra("FundProductId", data.FundProductId);
                intent.putExtra("AllowApply", false);
                startActivity(intent);
                break;
        }

    }
}
