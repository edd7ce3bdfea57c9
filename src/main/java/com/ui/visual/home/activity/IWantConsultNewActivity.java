/*
 * Consultation screen with a phone button, an online button and a link to the novice reading
 * screen. The phone button opens a confirm dialog showing the hotline in green bold HTML.
 * Confirming places the call directly, or falls back to the dialer when calling is not permitted.
 */
package com.ui.visual.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TextBorderView;
import com.fenrevan.jinduoduo100.R;

/**
 * 项目简介:  我要咨询
 */

public class IWantConsultNewActivity extends BaseActivity{

    private TextBorderView consult_new_tv_phone;
    private TextBorderView consult_new_tv_online;
    private TextView consult_new_tv_reading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_i_want_consult_new);
        initToolBar();
        initView();
        initListener();
    }
    /**
     * Besides the toolbar, this also finds the three buttons that initListener needs; initView is
     * empty.
     */
    private void initToolBar() {
        ToolBarUtil toolBarUtil = new ToolBarUtil(this);
        toolBarUtil.setToolBar("我要咨询", this);

        consult_new_tv_phone = (TextBorderView)findViewById(R.id.consult_new_tv_phone);
        consult_new_tv_online = (TextBorderView)findViewById(R.id.consult_new_tv_online);
        consult_new_tv_reading = (TextView)findViewById(R.id.consult_new_tv_reading);
    }

    private void initView() {

    }

    private void initListener() {
        consult_new_tv_phone.setOnClickListener(this);
        consult_new_tv_online.setOnClickListener(this);
        consult_new_tv_reading.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.consult_new_tv_reading:
                Intent intent = new Intent(this, NoviceReadingActivity.class);
                startActivity(intent);
                break;
            case R.id.consult_new_tv_phone:
                // The message is HTML, so Html.fromHtml renders the line break and the coloured
                // bold number.
                StringBuilder sb = new StringBuilder();
                sb.append("操作咨询");
                sb.append("<br/><font color=#01CC34><b>4000-123-456</b></font>");

                // Cancel only dismisses; confirm starts the call flow below.
                DialogManager.showSureDialog(this,Html.fromHtml(sb.toString()),"取消", "现在拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // ACTION_CALL dials at once but needs call permission. A SecurityException
                        // falls back to ACTION_DIAL with the same tel: URI, which only opens the
                        // dialer with the number filled in.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000123456"));
                        try {
                            startActivity(intent);
                        } catch (SecurityException e) {
                            startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
                        }
                        // Dismissed after either start attempt.
                        dialogInterface.dismiss();
                    }
                });
                break;
            case R.id.toolbar_iv_back:
                finish();
                break;
        }
    }
}
