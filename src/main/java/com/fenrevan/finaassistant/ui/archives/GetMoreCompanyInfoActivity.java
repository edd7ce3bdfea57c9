/*
 * Collects a province for a company name passed in the intent, then queries the server for that
 * company's business information by location and keyword. The reply decides the next screen. When
 * a captcha is needed, GetMoreCompanyInfoActivity2 receives the captcha image and task ID;
 * otherwise GetMoreCompanyInfoActivity3 receives the parsed result. Both are started with request
 * code 100, and the three archive IDs are forwarded from this activity's own intent. When either
 * returns OK, this activity sets OK and finishes, so success travels back along the chain;
 * province choice comes back from CommonActivity under request code 200.
 */
package com.fenrevan.finaassistant.ui.archives;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.ResultInfo;
import com.fenrevan.finaassistant.ui.archives.bean.GetMoreCompany;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

public class GetMoreCompanyInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private TextView title;
    private TextView company, province, obtain;
    /**
     * Tag attached to the business-info request.
     */
    private static final String GET = "GetMoreCompanyInfoActivity.Get";
    /**
     * Company name taken from the intent; it is displayed and sent as the Keyword parameter.
     */
    private String CompanyName = "";
    /**
     * Province chosen in the picker, sent as Location; it stays empty until a choice comes back.
     */
    private String address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_getmore_company);
        CompanyName = getIntent()
                .getStringExtra("CompanyName");
        initView();
        initListener();
    }

    private void initListener() {

        province.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The fetch button is enabled only while both a company name and province text are
                // present. With no company name, the listener leaves the button's state untouched.
                if (StringUtil.isNotEmpty(CompanyName)) {
                    if (s.toString().equals("")) {
                        obtain.setEnabled(false);
                        obtain.setBackgroundColor(Color.parseColor("#dbdbdb"));
                    } else {
                        obtain.setEnabled(true);
                        obtain.setBackgroundColor(Color.parseColor("#46afff"));
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void initView() {
        back = (ImageView) findViewById(R.id.top_back);
        title = (TextView) findViewById(R.id.top_title);

        back.setImageResource(R.drawable.generic_icon_back_click);
        back.setPadding(
                DensityUtil.dip2px(this, 10),
                DensityUtil.dip2px(this, 9),
                DensityUtil.dip2px(this, 10),
                DensityUtil.dip2px(this, 11));
        // 设置标题
        title.setText("获取更多企业信息");

        province = (TextView) findViewById(R.id.getmore_company_tv_province);
        company = (TextView) findViewById(R.id.getmore_company_tv_company);
        obtain = (TextView) findViewById(R.id.getmore_company_tv_obtain);

        obtain.setOnClickListener(this);
        province.setOnClickListener(this);
        back.setOnClickListener(this);


        company.setText(CompanyName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getmore_company_tv_province:
                // Opens the FG_PCC picker inside CommonActivity; the choice arrives in
                // onActivityResult under request code 200.
                Intent address = new Intent(GetMoreCompanyInfoActivity.this, CommonActivity.class);

                address.putExtra("fg_key", CommonActivity.FG_PCC);
                address.putExtra("CHOICE_TYPE", 110000);
                GetMoreCompanyInfoActivity.this.startActivityForResult(address, 200);

                break;
            case R.id.getmore_company_tv_obtain:
                getData();
                break;
            case R.id.top_back:
                finish();
                break;

            default:
                break;
        }
    }

    //接口请求数据

    private void getData() {
        // Location and Keyword are percent-encoded with Uri.encode, so spaces or Chinese
        // characters in either value become valid query text.
        String uri = ConstantValues.HOST + "api_v2/CreditApplication/GetCompanyBusinessInfo?Location="
                + Uri.encode(address) + "&Keyword=" + Uri.encode(CompanyName);

        PromptManager.showProgressDialog(GetMoreCompanyInfoActivity.this, null, "请稍后...");
        okHttp.get(uri, GET, new OkStringCallBack(GetMoreCompanyInfoActivity.this) {
            @Override
            public void onFailure(Object tag, IOException e) {
                PromptManager.closeProgressDialog();
                PromptManager.showToast(GetMoreCompanyInfoActivity.this, R.string.fail_message);
            }

            @Override
            public void onResponse(Object tag, Response response, String t) {
                PromptManager.closeProgressDialog();
                ResultInfo result = GsonUtils.jsonToBean(t, ResultInfo.class);
                // result is null when the body cannot be parsed, which falls through to the
                // generic failure toast.
                if (result != null && result.Status) {
                    GetMoreCompany getMoreCompany = GsonUtils.jsonToBean(result.Result, GetMoreCompany.class);
                    // The server's NeedCaptcha flag selects the captcha step rather than going
                    // straight to the result screen.
                    if (getMoreCompany.NeedCaptcha) {
                        Intent intent = new Intent(GetMoreCompanyInfoActivity.this, GetMoreCompanyInfoActivity2.class);
                        intent.putExtra("Location", address);
                        intent.putExtra("CompanyName", CompanyName);
                        intent.putExtra("Image", getMoreCompany.Image);
                        intent.putExtra("TaskId", getMoreCompany.TaskId);
                        // The archive IDs are copied from this activity's own intent so later
                        // steps can save against the same records.
                        intent.putExtra("CustomerCompanyInfoId", getIntent().getStringExtra("CustomerCompanyInfoId"));
                        intent.putExtra("CreditApplicationId", getIntent().getStringExtra("CreditApplicationId"));
                        intent.putExtra("CustomerPersonInfoId", getIntent().getStringExtra("CustomerPersonInfoId"));
                        GetMoreCompanyInfoActivity.this.startActivityForResult(intent,
                                100);
                    } else {
                        Intent intent = new Intent(GetMoreCompanyInfoActivity.this, GetMoreCompanyInfoActivity3.class);
                        intent.putExtra("GetMoreCompany", getMoreCompany);
                        intent.putExtra("CustomerCompanyInfoId", getIntent().getStringExtra("CustomerCompanyInfoId"));
                        intent.putExtra("CreditApplicationId", getIntent().getStringExtra("CreditApplicationId"));
                        intent.putExtra("CustomerPersonInfoId", getIntent().getStringExtra("CustomerPersonInfoId"));
                        GetMoreCompanyInfoActivity.this.startActivityForResult(intent, 100);
                    }

                } else if (result != null) {
                    // A parsed but unsuccessful reply shows the server's own message.
                    PromptManager.showToast(GetMoreCompanyInfoActivity.this, result.Message);
                } else {
                    PromptManager.showToast(GetMoreCompanyInfoActivity.this, R.string.fail_message);
                }
            }
        });
    }

    //选择地址回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 200 && resultCode == RESULT_OK) {
            // The picker returns a string array, and only its first element is used, both as the
            // displayed text and as Location.
            String[] pcc = data.getStringArrayExtra("PCC");
            province.setText(pcc[0]);
            address = pcc[0];
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            Log.i("111", "base1");
            // Step two or three returned OK, so this step reports OK to its caller and closes.
            setResult(RESULT_OK);
            finish();

        }

    }

}
