/*
 * Shows one financial organization's details. It first loads the organization-type table through
 * GetTypeUtil, and only when that table is available does it request the organization record for
 * the "id" intent extra. The shared okStringCallBack parses the reply into
 * organizationListDetailBean, and setData fills the header, the coloured phone and web fields, the
 * item list and the product count from it. Type codes become names through productTypes, which is
 * why the type table must load first. Clicks on the count row, the phone and the web address read
 * the same bean, and each acts only once its field is present.
 */
package com.fenrevan.finaassistant.ui.product;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.product.bean.OrganizationListDetailBean;
import com.fenrevan.finaassistant.utils.AddItemUtil;
import com.fenrevan.finaassistant.utils.GetTypeUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AppDataConfig;

import java.io.IOException;
import java.util.Random;

import okhttp3.Response;

public class FinancialOrganizationDetailActivity extends BaseActivity{
    /**
     * Request tag passed to okHttp together with the callback on each detail fetch.
     */
    private final String TAG_GET_INFO = "FinancialOrganizationDetailActivity.TAG_GET_INFO";

    /**
     * Holds the last parsed detail reply. It stays null until the first response arrives, so
     * setData and the click handlers check it and its Result before use.
     */
    private OrganizationListDetailBean organizationListDetailBean;
    /**
     * A single callback is reused for the first fetch and for every reload. It must exist before
     * any request is sent, which is why initCallBack runs first in onCreate.
     */
    private OkStringCallBack okStringCallBack;

    private ImageView organization_iv_logo;//头像
    private TextView organization_tv_name;//机构名称
    private TextView organization_tv_phone;//机构电话
    private TextView organization_tv_net;//机构网址
    private TextView organization_tv_type;//机构类型

    private LinearLayout mList;
    private RelativeLayout mRlCount;
    private TextView mTvCount;
    /**
     * Label shown before the type value; when the type is empty it holds the whole text on its
     * own.
     */
    private TextView organization_tv_type_ishave;
    private TransitionLayout mLoading;
    /**
     * Organization-type table used by getName; it is assigned only in haveType.
     */
    private AppDataConfig.ContentBean productTypes;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_financial_organization_deatil);
        // Order matters here. The callback and views must exist before initData starts requests
        // whose replies touch mLoading and the text views, and initListener needs the views that
        // initView finds.
        initCallBack();
        initView();
        initData();
        initListener();
    }
    private void initCallBack() {
        okStringCallBack=new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                // Content is shown before parsing; setData switches back to the reload view if the
                // parsed reply has no Result.
                mLoading.showContent();
                organizationListDetailBean= GsonUtils.jsonToBean(t,OrganizationListDetailBean.class);
                setData();
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // A network failure leaves the previous bean untouched and offers a retry through
                // the reload listener.
                mLoading.showReload();
            }
        };

    }

    private void initView() {
        new ToolBarUtil(this).setToolBar("金融机构详情",this);
        organization_iv_logo=findViewById(R.id.organization_iv_logo);
        organization_tv_name=findViewById(R.id.organization_tv_name);
        organization_tv_phone=findViewById(R.id.organization_tv_phone);
        organization_tv_net=findViewById(R.id.organization_tv_net);
        organization_tv_type=findViewById(R.id.organization_tv_type);
        organization_tv_type_ishave=findViewById(R.id.organization_tv_type_ishave);

        mList =  findViewById(R.id.financial_organization_list);

        mRlCount =  findViewById(R.id.financial_organization_rl_count);
        mTvCount =  findViewById(R.id.financial_organization_tv_count);
        mLoading = (TransitionLayout) findViewById(R.id.empty_loading);

    }

    private void getOrganizaitonInfo() {
        // The id is read from the launching intent on every call, so a reload repeats exactly the
        // same request.
        okHttp.get(ConstantValues.uri.getOrganizationInfo(getIntent().getStringExtra("id")),TAG_GET_INFO,okStringCallBack);

    }
    private void initData() {
        // Starts the chain: the detail request is sent only from haveType, once the type table has
        // loaded.
        getProductType();
    }

    private void setData() {
        // A reply that failed to parse or lacks Result shows the reload view and leaves every
        // field as it was.
        if(organizationListDetailBean == null || organizationListDetailBean.Result == null) {
            mLoading.showReload();
            return;
        }
        // A missing name shows as blank, while a missing phone or URL shows placeholder text
        // instead.
        final String name=StringUtil.isEmpty(organizationListDetailBean.Result.CompanyName)?"":organizationListDetailBean.Result.CompanyName;
        final String phone=StringUtil.isEmpty(organizationListDetailBean.Result.CompanyPhone)?"暂无":organizationListDetailBean.Result.CompanyPhone;
        final String net=StringUtil.isEmpty(organizationListDetailBean.Result.CompanyUrl)?"暂无":organizationListDetailBean.Result.CompanyUrl;

        // With no type code, the label alone carries the placeholder and the value view is hidden.
        // Otherwise the code is mapped to its display name, which is empty when no item matches.
        if(StringUtil.isEmpty(organizationListDetailBean.Result.CompanyType)){
            organization_tv_type_ishave.setText("机构类型 ："+"暂无");
            organization_tv_type.setVisibility(View.GONE);
        }else{
            organization_tv_type_ishave.setText("机构类型 : ");
            organization_tv_type.setText(getName(organizationListDetailBean.Result.CompanyType));
            organization_tv_type.setVisibility(View.VISIBLE);
        }

        // Grey marks an empty phone or URL, which the click handlers ignore; blue marks a value
        // that can be tapped.
        if(StringUtil.isEmpty(organizationListDetailBean.Result.CompanyPhone)){
            organization_tv_phone.setTextColor(Color.parseColor("#808080"));
        }else{
            organization_tv_phone.setTextColor(Color.parseColor("#2ba2f6"));
        }

        if(StringUtil.isEmpty(organizationListDetailBean.Result.CompanyUrl)){
            organization_tv_net.setTextColor(Color.parseColor("#808080"));
        }else{
            organization_tv_net.setTextColor(Color.parseColor("#2ba2f6"));
        }

        organization_tv_name.setText(name);
        organization_tv_phone.setText(phone);
        organization_tv_net.setText(net);
        // The logo load is posted with a random delay of 0 to 9 milliseconds. The runnable reads
        // organizationListDetailBean when it runs, not when it is posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(StringUtil.isNotEmpty(organizationListDetailBean.Result.LogoUrl)) {
                    String path = "";
                    // A LogoUrl containing "http" is used as is; any other value is appended to
                    // ConstantValues.HOST, so "/logo/a.png" becomes HOST + "/logo/a.png".
                    if(organizationListDetailBean.Result.LogoUrl.contains("http")){
                        path=organizationListDetailBean.Result.LogoUrl;
                    }else{
                        path=ConstantValues.HOST+organizationListDetailBean.Result.LogoUrl;
                    }
                    ImageLoader.getInstance().displayImage(path,
                            organization_iv_logo, ImageOptions.getOption(R.drawable.icon_organization_logo));
                }
            }
        },new Random().nextInt(10));

        // Province, city and street are joined with no separator, and each is skipped when empty.
        // For example, province "P", no city and address "X" give "PX", while all three empty fall
        // back to the placeholder.
        String adress= (StringUtil.isEmpty(organizationListDetailBean.Result.ProvinceName) ? "" : organizationListDetailBean.Result.ProvinceName) + (StringUtil.isEmpty(organizationListDetailBean.Result.CityName) ? "" : organizationListDetailBean.Result.CityName) +
                (StringUtil.isEmpty(organizationListDetailBean.Result.CompanyAddress) ? ""
                        : organizationListDetailBean.Result.CompanyAddress);
        if(StringUtil.isEmpty(adress)){
            adress = "暂无";
        }
        String adress1 = adress;
        // Each numeric field gets its unit suffix only when present: Workforce "50" becomes "50人"
        // and AnnualTurnover "200" becomes "200万元". An empty field reads as unknown.
        String Workforce= StringUtil.isEmpty(organizationListDetailBean.Result.Workforce)?"未知":organizationListDetailBean.Result.Workforce+"人";
        String Turnover=StringUtil.isEmpty(organizationListDetailBean.Result.AnnualTurnover)?"未知":organizationListDetailBean.Result.AnnualTurnover+"万元";
        String Size=StringUtil.isEmpty(organizationListDetailBean.Result.CustomerSize)?"未知":organizationListDetailBean.Result.CustomerSize+"人";
        String Introduce=StringUtil.isEmpty(organizationListDetailBean.Result.Introduction)?"暂无":organizationListDetailBean.Result.Introduction;

        // Labels and values are paired by index, so both arrays must keep the same order and
        // length.
        AddItemUtil.addNotEditItem(this,"#1a1a1a",15,"#1a1a1a",15,
                new String[]{"机构地址","目前人数规模","目前年营收规模","客户规模",},
                new String[]{adress1,Workforce,Turnover,Size}, mList);

        AddItemUtil.addNotEditDetailItem(this,"#666666",15,"#1a1a1a",15,new String[]{"机构介绍"},
                new String[]{Introduce}, mList);
        // ProductCount is inserted as is into the count row text.
        mTvCount.setText("金融机构所属产品("+organizationListDetailBean.Result.ProductCount+"个)");

    }

    //获取机构类型
    private void getProductType() {
        GetTypeUtil.getType(okHttp, this, new GetTypeUtil.GetTypeListener() {
            @Override
            public void haveType() {
                // A successful type request that yields no organization type is treated as a
                // failure: it shows the reload view and sends no detail request.
                productTypes = GetTypeUtil.getOrganizationType();
                if(productTypes != null ){
                    getOrganizaitonInfo();
                }else{
                    mLoading.showReload();
                }
            }

            @Override
            public void onFailure() {
                mLoading.showReload();
            }
        });
    }

    /**
     * Returns the Name of the first type item whose Value, turned into a string, equals type; for
     * example, type "2" matches an item with Value 2. Returns an empty string when the table or
     * its items are missing or nothing matches.
     */
    public String getName(String type) {
        if(productTypes != null && productTypes.Items != null){
            for (AppDataConfig.ContentBean.ItemsBean itemsBean : productTypes.Items) {
                if(type.equals(itemsBean.Value + "")){
                    return itemsBean.Name;
                }
            }
        } else {
            return "";
        }
        return "";
    }

    private void initListener() {
        mRlCount.setOnClickListener(this);
        organization_tv_phone.setOnClickListener(this);
        organization_tv_net.setOnClickListener(this);
        // Reload repeats only the detail request and does not fetch the type table again, so if
        // the table never loaded, getName yields empty names.
        mLoading.setReloadListener(new TransitionLayout.ReloadListener() {
            @Override
            public void reload() {
                mLoading.showLoading();
                getOrganizaitonInfo();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.financial_organization_rl_count:
                // The product list opens only once the detail has loaded with a FundCompanyId.
                // TAG_HAVE_SEARCH is passed along with the company name and id.
                if(organizationListDetailBean != null && organizationListDetailBean.Result != null && StringUtil.isNotEmpty(organizationListDetailBean.Result.FundCompanyId)) {
                    Intent intent = new Intent(this, ProductOrganizationListMainActivity.class);
                    intent.putExtra("searchType", ProductOrganizationListMainActivity.TAG_HAVE_SEARCH);
                    intent.putExtra("companyName", StringUtil.isEmpty(organizationListDetailBean.Result.CompanyName) ? "" : organizationListDetailBean.Result.CompanyName);
                    intent.putExtra("FundCompanyId", organizationListDetailBean.Result.FundCompanyId);
                    startActivity(intent);
                }
                break;
            case R.id.organization_tv_phone:
                // Tapping the phone opens a confirmation dialog first; an empty number does
                // nothing.
                if(organizationListDetailBean != null && organizationListDetailBean.Result != null && StringUtil.isNotEmpty(organizationListDetailBean.Result.CompanyPhone)) {
                    callPhone(organizationListDetailBean.Result.CompanyPhone);
                }
                break;
            case R.id.organization_tv_net:
                if(organizationListDetailBean != null && organizationListDetailBean.Result != null && StringUtil.isNotEmpty(organizationListDetailBean.Result.CompanyUrl)) {

                    try {
                        // The stored URL is opened with ACTION_VIEW; if no activity can handle it,
                        // the error toast is shown instead.
                        Uri uri = Uri.parse(organizationListDetailBean.Result.CompanyUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        PromptManager.ToastMessage(FinancialOrganizationDetailActivity.this,"机构网址错误");
                    }
                }
                break;
            // The back arrow in the toolbar closes the screen.
            case R.id.toolbar_iv_back:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Asks for confirmation with the number shown; the cancel button only dismisses the dialog.
     */
    private void callPhone(final String phone) {
        final String msg = "机构电话:" + phone;
        DialogManager.showSureDialog(this,
                msg, "取消", "现在拨打",
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface alertDialog,
                                        int arg1) {
                        alertDialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // ACTION_CALL places the call directly but throws SecurityException when
                        // the call permission is not granted. The fallback ACTION_DIAL opens the
                        // dialer with the same tel: URI, so the user places the call.
                        Intent intent =new Intent(android.content.Intent.ACTION_CALL,Uri.parse("tel:" + phone));
                        try {
                            startActivity(intent);
                        } catch (SecurityException e) {
                            startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
                        }
                        // The dialog is dismissed after either start attempt.
                        arg0.dismiss();
                    }
                });

    }

}
