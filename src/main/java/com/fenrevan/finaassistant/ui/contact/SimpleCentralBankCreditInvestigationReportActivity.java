/*
 * Shows the simple central bank credit report in one of three entry modes, chosen by the "InState"
 * extra. RECORD_IN adds a top-right link to the access-records screen. HISTORY_IN titles the
 * screen from the intent, shows the fetch date and loads the PDF path given in "PdfUrl". Any other
 * mode reads a serialized ReportStateResult and shows either an expired hint or the remaining
 * validity, then loads its PDF. getPDF downloads into test.pdf and renders it, hiding the loading
 * view once pages load or showing a toast on failure. The bottom button passes the user id to
 * SHGRPCActivity and closes this screen.
 */
package com.fenrevan.finaassistant.ui.contact;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkFileCallBack;
import com.fenrevan.finaassistant.ui.contact.bean.ReportStateResult;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.FileUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.jinduoduo100.R;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Response;

import org.suanhua.grpc.SHGRPCActivity;

/**
 * Description : 简版央行背景调查详情界面
 * 分两种情况
 * 1.需要获取，需要过期
 * 2.从历史记录跳转过来的，并且报告以获取
 */
public class SimpleCentralBankCreditInvestigationReportActivity extends BaseActivity implements View.OnClickListener {
    //公共控件
    private TextView mHint;
    private ImageView mIvHint;
    private PDFView pdfView;//pdf控件
    private View loading;
    private IButton mButton;
    private ReportStateResult result;//详情界面Bean类
    private RelativeLayout mRlBottom;
    //空布局
    private View empty;
    private TextView mEmptyText;
    private View refresh;

    private String inState;//进入详情界面判断字段 RECORD_IN:获取记录界面  APPLY_IN：评审报告申请界面  HISTORY_IN：评审报告历史记录界面
    private Thread thread;
    private File pdf;

    private Call call;
    private static final String GET = "SimpleCentralBankCreditInvestigationReportActivity.Get";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_simple_central_bank_credit_investigation_report);
        // initToolbar must run before initData, because it sets inState, which initData branches
        // on.
        initToolbar();
        initView();
        initData();
        initListner();
    }

    private void initListner() {
        mButton.setOnClickListener(this);
    }

    private void initToolbar() {
        ImageView mTopBack = (ImageView) findViewById(R.id.top_back);
        TextView mTopTitle = (TextView) findViewById(R.id.top_title);
        mTopTitle.setText("简版央行征信报告");
        inState = getIntent().getStringExtra("InState");
        // Only RECORD_IN shows and wires the top-right "获取记录" link. In other modes that view keeps
        // its layout state.
        if ("RECORD_IN".equals(inState)){
            TextView mTvTopRight = (TextView) findViewById(R.id.tv_top_right);
            mTvTopRight.setVisibility(View.VISIBLE);
            mTvTopRight.setText("获取记录");
            mTvTopRight.setOnClickListener(this);
        }else if ("HISTORY_IN".equals(inState)){
            //表示从历史记录跳转过来
            mTopTitle.setText(getIntent().getStringExtra("Title"));
        }
        mTopBack.setOnClickListener(this);
        mTopBack.setImageResource(R.drawable.generic_icon_back_click);
        mTopBack.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
    }

    private void initView() {
        mHint = (TextView) findViewById(R.id.tv_hint);
        mIvHint = (ImageView) findViewById(R.id.iv_hint);
        pdfView = (PDFView) findViewById(R.id.pdfview);
        mButton = (IButton) findViewById(R.id.btn_save);
        mRlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        loading = findViewById(R.id.loading);
        empty = findViewById(R.id.layout_prompt_empty2);
        mEmptyText = (TextView) findViewById(R.id.tv_prompt_empty_text2);
        refresh = findViewById(R.id.tv_prompt_empty_refresh);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if ("HISTORY_IN".equals(inState)){
            //表示从历史记录跳转过来的
            mRlBottom.setVisibility(View.GONE);
            mIvHint.setVisibility(View.GONE);
            String date = getIntent().getStringExtra("Date");
            if (StringUtil.isNotEmpty(date)){
                String mHintString = "获取时间" + date;
                SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(mHintString);
                // Colours the date orange. For "获取时间2016-06-25", the index of 间 plus one is 4, so
                // the span runs from 2016-06-25 to the end.
                mSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#fd6622")),mHintString.indexOf("间") + 1 ,mHintString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mHint.setText(mSpannableStringBuilder);
            }
            String pdfUrl = getIntent().getStringExtra("PdfUrl");
            if (StringUtil.isNotEmpty(pdfUrl)) {
                // The server path from the intent is appended to ConstantValues.HOST. Without a
                // path, the loading view is hidden and no request is made.
                String url = ConstantValues.HOST + pdfUrl;
                getPDF(url);
            }else {
                loading.setVisibility(View.GONE);
            }
        }else {
            //表示简版央行征信报告详情界面不是从历史记录界面跳转来
            result = (ReportStateResult) getIntent().getSerializableExtra("result");
            String mNowDate = getIntent().getStringExtra("nowDate");
            String mHintString = "";
            //判断已经获取了报告或没有获取
            if (result != null) {
                if (!result.IsVaild){
                    //报告已经过期
                    mHint.setText("简版央行征信报告已过期，请重新获取");
                    // An expired report keeps the bottom button so it can be fetched again, except
                    // under APPLY_IN, which hides it.
                    if ("APPLY_IN".equals(inState)) {
                        mRlBottom.setVisibility(View.GONE);
                    }
                }else {
                    //报告已经获取
                    mRlBottom.setVisibility(View.GONE);
                    //改变界面提示文字并高亮
                    if (StringUtil.isNotEmpty(result.CreateTime)){
                        // Expects a CreateTime such as 2016-06-25T03:11:08.000. Splitting on "-"
                        // gives 2016, 06 and 25T03:11:08.000, and substring(0,2) keeps the day,
                        // 25. The hint then reads 上次获取简版央行征信报告的时间为2016年06月25日,7天后过期. The two red
                        // spans cover the date between 为 and the comma, and the remaining time
                        // between the comma and 后.
                        String[] split = result.CreateTime.split("-");
                        mHintString = "上次获取简版央行征信报告的时间为" + split[0] + "年" + split[1] +
                                "月" + split[2].substring(0,2)  + "日," + getPastSurplusDays(mNowDate,result.CreateTime) + "后过期";
                        SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(mHintString);
                        mSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED),mHintString.indexOf("为") +1 ,mHintString.indexOf(","), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        mSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED),mHintString.indexOf(",") + 1 ,mHintString.indexOf("后"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        mHint.setText(mSpannableStringBuilder);
                    }
                }
                //加载pdf报告
                String url = ConstantValues.HOST+result.PdfUrl;
                getPDF(url);
            }else {
                //没有报告信息
                empty.setVisibility(View.VISIBLE);
                mEmptyText.setText("暂无征信报告");
                refresh.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 加载pdf报告
     */
    private void getPDF(String url) {
        // Every download targets the same name, test.pdf, under FileUtils.DOWNLOAD.
        call = okHttp.get(url, GET, new OkFileCallBack(FileUtils.DOWNLOAD,"test.pdf") {
            @Override
            public void onProgress(float progress, long total) {

            }

            @Override
            public void onResponse(Object tag, Response response, File file) {
                pdf = file;
                pdfView.fromFile(file.getAbsoluteFile())
                        .defaultPage(1)
                        .onLoad(new OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int nbPages) {
                                // Loading is hidden only when PDFView reports its pages loaded,
                                // not when the download completes.
                                loading.setVisibility(View.GONE);
                            }
                        })
                        .load();
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // On failure, the loading view is hidden and the fail_message string is shown as a
                // toast.
                loading.setVisibility(View.GONE);
                PromptManager.showToast(SimpleCentralBankCreditInvestigationReportActivity.this, R.string.fail_message);
            }
        });
    }

    /**
     * String time = result.CreateTime; //（2016-06-25T03:11:08.000）
     * 获取过期时间：10天后过期
     * @return 10天后时间剩余时间
     */
    private String getPastSurplusDays(String nowDate, String getDate){
        // For 2016-06-25T03:11:08.000, this joins the date with the time up to the dot, giving
        // 2016-06-2503:11:08. mSDF parses that with yyyy-MM-ddHH:mm:ss in the device's default
        // time zone. nowDate, by contrast, is parsed in GMT as a string such as Sat, 02 Jul 2016
        // 03:11:08 GMT.
        String substring = getDate.split("T")[0] + getDate.split("T")[1].substring(0, getDate.split("T")[1].indexOf("."));
        DateFormat mDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        SimpleDateFormat mSDF = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
        mDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            long mNow = mDateFormat.parse(nowDate).getTime();
            long mGET = mSDF.parse(substring).getTime();
            // 864000000 ms is 10 days and 777600000 ms is 9 days. Under 9 days, whole elapsed days
            // are subtracted from 9: 2 days 5 hours elapsed gives 9 - 2 = 7天. From 9 to 10 days,
            // it counts hours to the 10-day mark: 9 days 12 hours is 820800000 ms, leaving
            // 43200000 ms, which is 12小时. At 10 days or more, or on a parse error, the empty
            // string is returned.
            if (mNow - mGET < 864000000) {
                if (mNow - mGET < 777600000) {
                    return (9 - (mNow - mGET) / 24 / 3600 / 1000) + "天";
                }else {
                    return (864000000 - (mNow - mGET)) / 3600 / 1000 + "小时";
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_top_right:
                Intent accessRecordsToReportIntent = new Intent(this, AccessRecordsToReportActivity.class);
                // Forwards the userid extra that this screen received.
                accessRecordsToReportIntent.putExtra("userid", getIntent().getStringExtra("userid"));
                startActivity(accessRecordsToReportIntent);
                break;
            case R.id.btn_save:
                //点击了保存按钮
                Intent intent = new Intent(this, SHGRPCActivity.class);
                // Launches SHGRPCActivity with the org code, the user id, service 2 and envcode 1,
                // then finishes so that back does not return here.
                intent.putExtra("orgcode", "YOUR_ORG_CODE");
                intent.putExtra("userid", getIntent().getStringExtra("userid"));
                intent.putExtra("service", 2);
                intent.putExtra("envcode", 1);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first. Then any started download is cancelled
        // and the downloaded PDF, if one arrived, is deleted.
        super.onBackPressed();
        if (call != null && call.isExecuted()) {
            call.cancel();
        }
        if (pdf != null && pdf.exists())
        pdf.delete();
    }

    @Override
    protected void onDestroy() {
        // Cancels outstanding requests carrying the GET tag, whether the screen closed through
        // back, the toolbar or the save button.
        okHttp.cancelTag(GET);
        super.onDestroy();
    }
}
