/*
 * Shows a menu screen whose service row opens LocalProviderServiceActivity. The toolbar's back
 * action closes the screen, and its right action opens IWantConsultNewActivity. Every click
 * arrives at onClick, which builds a fresh intent for each destination and starts it without
 * waiting for a result.
 */
package com.ui.visual.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.activity.IWantConsultNewActivity;

public class CreditApplyActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout rl_own;
    private RelativeLayout rl_card;
    private RelativeLayout rl_help;
    private RelativeLayout rl_robot;
    private RelativeLayout rl_server;
    private ToolBarUtil barUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_apply_loan_create);
        // The stored flag defaults to false when no value is saved under this key.
        isLoanSuccessfullyMode = Preferences.getBoolean(CreditApplyActivity.this, "UserInfo", "ISLOANSUCCESSFULLYMODE", false);;
        initView();
        initListener();
    }

    private void initView() {
        barUtil=new ToolBarUtil(CreditApplyActivity.this);
        // The toolbar gets this activity as its click listener, so its back and right-action taps
        // reach onClick by their ids.
        barUtil.setToolBar("选择本地服务商服务",this);
        rl_server=(RelativeLayout) findViewById(R.id.apply_create_rl_server);
    }

    private boolean isLoanSuccessfullyMode;
    private void initListener(){
        rl_server.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case builds its own intent; ids with no case are ignored.
        Intent intent=null;
        switch (v.getId()){
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.toolbar_tv_right:
                    intent = new Intent(CreditApplyActivity.this, IWantConsultNewActivity.class);
                    startActivity(intent);
                break;
            case R.id.apply_create_rl_server:
                intent=new Intent(CreditApplyActivity.this, LocalProviderServiceActivity.class);
                startActivity(intent);
                break;
            default:
        }
    }
}
