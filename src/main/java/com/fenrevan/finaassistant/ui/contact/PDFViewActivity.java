/*
 * Shows a PDF downloaded from the URL in the "ActivityTransmitKey.URL" extra, with the toolbar
 * titled from "ActivityTransmitKey.TITLE". getPDF saves the file as test.pdf under
 * FileUtils.DOWNLOAD, renders it in the PDFView and drives mTLLoading. It shows content once the
 * pages load, or a reload prompt on failure; that prompt's listener shows loading and calls getPDF
 * again with the same URL. Leaving by back cancels the request and deletes the file, and onDestroy
 * cancels by tag.
 */
package com.fenrevan.finaassistant.ui.contact;

import android.os.Bundle;
import android.view.View;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkFileCallBack;
import com.fenrevan.finaassistant.utils.FileUtils;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class PDFViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request tag passed to okHttp.get and later to okHttp.cancelTag. The report activity uses the
     * same string.
     */
    private static final String GET = "SimpleCentralBankCreditInvestigationReportActivity.Get";

    private PDFView pdfView;

    private Call call;
    private File pdf;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_pdf_view);
        initView();
        initData();
    }

    private void initView() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        toolBarUtil.setToolBar(getIntent().getStringExtra("ActivityTransmitKey.TITLE"), this);
        pdfView = (PDFView) findViewById(R.id.pdfview);
        mTLLoading = (TransitionLayout) findViewById(R.id.loading_and_empty);
    }

    private void initData() {
        // Declared final so the reload listener can reuse the same URL.
        final String pdfUrl = getIntent().getStringExtra("ActivityTransmitKey.URL");
        getPDF(pdfUrl);
        mTLLoading.setReloadListener(new TransitionLayout.ReloadListener() {
            @Override
            public void reload() {
                mTLLoading.showLoading();
                getPDF(pdfUrl);
            }
        });
    }

    private void getPDF(String url) {
        call = okHttp.get(url, GET, new OkFileCallBack(FileUtils.DOWNLOAD,"test.pdf") {
            @Override
            public void onProgress(float progress, long total) {

            }

            @Override
            public void onResponse(Object tag, Response response, File file) {

                // Kept so that onBackPressed can delete the downloaded file.
                pdf = file;
                pdfView.fromFile(file.getAbsoluteFile())
                        .defaultPage(1)
                        .onLoad(new OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int nbPages) {
                                // The loading layer switches to content only after PDFView
                                // finishes loading the pages, not when the download ends.
                                mTLLoading.showContent();
                            }
                        })
                        .load();
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(Object tag, IOException e) {
                mTLLoading.showReload();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only a call that has started is cancelled. pdf stays null until a download succeeds, so
        // in that case nothing is deleted.
        if (call != null && call.isExecuted()) {
            call.cancel();
        }
        if (pdf != null && pdf.exists()) {
            pdf.delete();
        }
    }

    @Override
    protected void onDestroy() {
        okHttp.cancelTag(GET);
        super.onDestroy();
    }
}
