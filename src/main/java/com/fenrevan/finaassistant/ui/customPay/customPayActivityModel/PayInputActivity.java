/*
 * Hosts the customer payment flow as one fragment container. onCreate reads the "url", "money" and
 * "body" extras and shows PaySelectFragment. That fragment's inputFinish call swaps in
 * PayResualFragment, and that fragment's finishActivity call closes the activity. Each fragment
 * gets its data and this activity as callback through public fields set before it is shown.
 */
package com.fenrevan.finaassistant.ui.customPay.customPayActivityModel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.jinduoduo100.R;

/**
 * 客户支付页面
 */

public class PayInputActivity extends BaseActivity implements PayFBCallBackInterface{

    public static final String PAY_CUSTOMER_FINISH = "PayInputActivity.PAY_CUSTOMER_FINISH";//支付完成的标识


    LinearLayout lay;

    String url;
    float payMoney = 0.00f;
    BaseIFbodyModel bodyModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac);
        lay = findViewById(R.id.empty_linear);


        initData();
    }

    private void initData() {

        url = getIntent().getStringExtra("url");
        // Money defaults to 0 when the extra is missing. The body must be a BaseIFbodyModel, or
        // the cast fails.
        payMoney = getIntent().getFloatExtra("money",0.00f);

        bodyModel = (BaseIFbodyModel)getIntent().getSerializableExtra("body");


        PaySelectFragment sf = new PaySelectFragment();
        sf.url = url;
        sf.payMoney = payMoney;
        sf.bodyModel = bodyModel;
        sf.callBack = this;

        changeFragment(sf);

    }

    /**
     * 输入界面返回调用
     */
    @Override
    public void inputFinish(boolean resual,String msg) {
        PayResualFragment prf = new PayResualFragment();
        prf.resual = resual;
        prf.message = msg;
        prf.callBack = this;
        changeFragment(prf);
    }

    /**
     * 结果界面返回调用
     */
    @Override
    public void finishActivity(boolean resual) {

        // The result screen has already sent the completion broadcast before calling this, so
        // closing the activity is all that is left.
        finish();
    }


    //*********************  框架相关方法  *****************//
    /**
     * 切换视图
     */
    private void changeFragment(Fragment fragment) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replace keeps one fragment in the container. No back-stack entry is added, so Back does
        // not return to the selection screen.
        transaction.replace(R.id.empty_linear, fragment);
        transaction.commit();
    }
}
