/*
 * Shows, read-only, the borrower's identity, the signing date and place, and the list of
 * co-borrowers or guarantors for one credit application, whose id comes from the
 * "CreditApplicationId" extra. Loading is a chain driven by getData(): each call sends only the
 * first request whose done-flag is still false, in the fixed order borrower info, signing base
 * info, signatory list. Each handled response sets its flag and calls getData() again, except an
 * unparsable signatory list. Once all three flags are set, the TransitionLayout shows content and
 * the date and address are filled from the stored base info. A failed step shows the reload view,
 * and reload() resumes from that step because finished flags stay true.
 */
package com.fenrevan.finaassistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.SignBasicInfo;
import com.fenrevan.finaassistant.entity.SignCustomer;
import com.fenrevan.finaassistant.entity.SignCustomerInfo;
import com.fenrevan.finaassistant.entity.SignCustomerList;
import com.fenrevan.finaassistant.ui.archives.bean.SavaResult;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

/**
 * 签约-借款人或担保人基本信息
 */
public class SignBaseInfoActivity extends BaseActivity implements TransitionLayout.ReloadListener {

    /**
     * 申请Id
     */
    private String applicationId;
    private TransitionLayout transitionLayout;
    private ToolBarUtil barUtil;
    private ScrollView scrollView;
    private TextView tv_sign_name;
    private TextView tv_sign_type;
    private TextView tv_sign_idcard;
    private TextView tv_sign_phone;
    private View ll_sign_baseinfo_edit;
    private IButton bt_add;
    private View rl_bottom;
    private View sign_right;

    private TextView tv_sign_date;
    private TextView tv_sign_address;
    private TextView tv_sign_address_deatail;
    /**
     * 批复状态
     */
    private String approveStatus;

    private LinearLayout ll_tip;
    private LinearLayout ll_container;

    private ViewHolder curHolder;
    /**
     * true表示可以编辑
     */
    private boolean isPreview = true;

    /**
     * Request tags: the shared callback picks its branch by comparing against them, and onDestroy
     * cancels the load requests by them.
     */
    private static final String GET = "SignBaseInfoActivity.Get";
    private static final String DELETE = "SignBaseInfoActivity.Get_Delete";
    private static final String GET_LIST = "SignBaseInfoActivity.Get_List";
    private static final String INPUT = "SignBaseInfoActivity.Input";
    private static final String GET_BASE = "SignBaseInfoActivity.Get_Base";

    private static final int REQUEST_ADD = 10, REQUEST_EDIT = 11;
    /**
     * Signatory type labels loaded in initParamer; addSignatory reads entry Type-1, so Type 1
     * shows res[0] and Type 2 shows res[1].
     */
    private String[] res;
    private int status;

    /**
     * Completion flags for the three load steps; getData() sends the request of the first false
     * one, and each is set back to false only by its own request method just before sending.
     */
    private boolean isCustomerOk = false;
    private boolean isCutsomerListOk = false;
    private boolean isBaseOk = false;
    /**
     * Signing date and place from the GET_BASE response; null when that response did not parse,
     * and then setDateAndAddress leaves the date and address views untouched.
     */
    private SignBasicInfo.SignInfoBasic baseInfo;

    /**
     * Single handler for every request of this screen, so a new request type needs its own tag
     * constant plus a branch in both onResponse and onFailure.
     */
    private OkStringCallBack callBack=new OkStringCallBack(this) {
        @Override
        public void onResponse(Object tag, Response response, String t) {
            if (tag.equals(GET)){
                SignCustomerInfo info = GsonUtils.jsonToBean(t, SignCustomerInfo.class);
                if (info != null){
                    tv_sign_name.setText(StringUtil.isEmpty(info.PersonName) ? "" : info.PersonName);
                    // The header row always labels this person as the borrower, whatever the
                    // response holds.
                    tv_sign_type.setText("借款人");
                    tv_sign_idcard.setText(StringUtil.isEmpty(info.IDCard) ? "" : info.IDCard);
                    tv_sign_phone.setText(StringUtil.isEmpty(info.PhoneNumber) ? "" : info.PhoneNumber);
                }
                // Set even when info is null, so an unparsable borrower response does not block
                // the later steps; the header views just keep their inflated text.
                isCustomerOk = true;
                getData();

            }else if (tag.equals(GET_LIST)){
                SignCustomerList info = GsonUtils.jsonToBean(t, SignCustomerList.class);
                // Returning here without setting isCutsomerListOk means a later reload() sends
                // only the list request again.
                if (info == null){
                    transitionLayout.showReload();
                    return;
                }
                // Old rows are removed before the new ones are appended in server order (index
                // -1).
                ll_container.removeAllViews();
                if (info.Status && info.Result.size()>0){
                    String[] res = getResources().getStringArray(R.array.SignBaseInfoType);
                    for (SignCustomer customer:info.Result){
                        addSignatory(customer,-1);
                    }
                }

                // The tip above the list is visible only while at least one signatory row exists.
                if (ll_container.getChildCount()>0){
                    ll_tip.setVisibility(View.VISIBLE);
                }else{
                    ll_tip.setVisibility(View.GONE);
                }

                isCutsomerListOk = true;
                getData();

            }else if (tag.equals(GET_BASE)){
                SignBasicInfo info = GsonUtils.jsonToBean(t, SignBasicInfo.class);
                baseInfo = info == null ? null : info.Result;

                isBaseOk = true;
                getData();
            }else if (tag.equals(DELETE)){
                PromptManager.closeProgressDialog();
                SavaResult savaResult = GsonUtils.jsonToBean(t, SavaResult.class);
                if (savaResult.Status){
                    PromptManager.showToast(SignBaseInfoActivity.this,"删除成功");
                    ll_container.removeView(curHolder.parent);

                    // Same tip rule as after loading: it hides once the last row is gone.
                    if (ll_container.getChildCount()>0){
                        ll_tip.setVisibility(View.VISIBLE);
                    }else{
                        ll_tip.setVisibility(View.GONE);
                    }
                }else{
                    PromptManager.showKownDialog(SignBaseInfoActivity.this,savaResult.Message,"知道了");
                }
            }else if (tag.equals(INPUT)){
                PromptManager.closeProgressDialog();
                SignCustomerList info = GsonUtils.jsonToBean(t, SignCustomerList.class);
                if (info.Status){
                    if (info.Result.size()>0){
                        PromptManager.showToast(SignBaseInfoActivity.this,"共借人或担保人导入成功");
                        String[] res = getResources().getStringArray(R.array.SignBaseInfoType);
                        // Each imported row is inserted at index 0, on top of the one before it,
                        // so the imported rows appear above the existing ones in reverse server
                        // order.
                        for (SignCustomer customer:info.Result){
                            addSignatory(customer,0);
                        }
                    }else{
                        PromptManager.showKownDialog(SignBaseInfoActivity.this,"暂无共借人或担保人","我知道了");
                    }
                }else{
                    PromptManager.showKownDialog(SignBaseInfoActivity.this,info.Message,"我知道了");
                }
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            // A failure in any load step leaves its flag false and offers reload, which resumes
            // the chain from that step.
            if (tag.equals(GET) || tag.equals(GET_LIST) || tag.equals(GET_BASE)){
                transitionLayout.showReload();
            }else if (tag.equals(DELETE)){
                PromptManager.closeProgressDialog();
                PromptManager.showToast(SignBaseInfoActivity.this,"删除失败");
            }else if (tag.equals(INPUT)){
                PromptManager.closeProgressDialog();
                PromptManager.showToast(SignBaseInfoActivity.this,"导入失败");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_sign_base_info);
        initParamer();
        initView();
        initListener();
        getData();
    }

    private void initParamer() {
        res = getResources().getStringArray(R.array.SignBaseInfoType);

        // Used to build the URL of every request this screen sends.
        applicationId = getIntent().getStringExtra("CreditApplicationId");
    }

    @Override
    protected void onDestroy() {
        // Cancels by tag the three load requests that getData() can have in flight.
        okHttp.cancelTag(GET);
        okHttp.cancelTag(GET_LIST);
        okHttp.cancelTag(GET_BASE);
        super.onDestroy();
    }

    private void initListener() {
        bt_add.setOnClickListener(this);
        ll_sign_baseinfo_edit.setOnClickListener(this);
        transitionLayout.setReloadListener(this);
    }

    private void initView() {
        barUtil = new ToolBarUtil(this);
        // The right-hand "导入" action is set here but hidden below, together with the bottom bar
        // and sign_right, and the edit row is disabled, which makes the screen read-only.
        barUtil.setToolBar("借款签约基本信息", R.drawable.generic_icon_back_click, this, "导入", this);
        transitionLayout = ((TransitionLayout) findViewById(R.id.transitionLayout));
        scrollView = ((ScrollView) findViewById(R.id.sl_view));
        tv_sign_name = ((TextView) findViewById(R.id.tv_sign_name));
        tv_sign_type = ((TextView) findViewById(R.id.tv_sign_type));
        tv_sign_idcard = ((TextView) findViewById(R.id.tv_sign_idcard));
        tv_sign_phone = ((TextView) findViewById(R.id.tv_sign_phone));
        tv_sign_date = ((TextView) findViewById(R.id.tv_sign_date));
        tv_sign_address=  ((TextView) findViewById(R.id.tv_sign_address));
        tv_sign_address_deatail =  ((TextView) findViewById(R.id.tv_sign_address_deatail));
        bt_add = ((IButton) findViewById(R.id.btn_add));
        rl_bottom = findViewById(R.id.rl_bottom);
        sign_right = findViewById(R.id.sign_right);
        ll_container = ((LinearLayout) findViewById(R.id.sign_ll_container));
        ll_tip = (LinearLayout) findViewById(R.id.sign_ll_tip);
        ll_sign_baseinfo_edit=findViewById(R.id.ll_sign_baseinfo_edit);
        // With isPreview false, addSignatory renders every row disabled and without its delete
        // icon.
        isPreview = false;
        rl_bottom.setVisibility(View.GONE);
        barUtil.getRight().setVisibility(View.GONE);
        sign_right.setVisibility(View.GONE);
        ll_sign_baseinfo_edit.setEnabled(false);
    }

    private void getData() {
        // Only one load request is in flight at a time: each branch sends one request, and the
        // callback calls getData() again to start the next step.
        if (!isCustomerOk){//还没有获取借款人信息
            getCustomerInfo();
        }else if (!isBaseOk){
            getSignBaseInfo();//是否上传过签约基本信息
        }else if (!isCutsomerListOk){//是否添加了共借人
            getCustomerList();
        }else{
            transitionLayout.showContent();
            setDateAndAddress();
        }
    }

    /**
     * 设置日期和地点
     */
    private void setDateAndAddress() {
        if (baseInfo!=null){
            String time = "";
            if (StringUtil.isNotEmpty(baseInfo.SignTime)){
                // Converts the server timestamp to a date-only string, dropping the time part; an
                // empty SignTime leaves the date text empty.
                time = DateUtil.format(baseInfo.SignTime,"yyyy-MM-dd'T'HH:mm:ss","yyyy-MM-dd");
            }
            tv_sign_date.setText(time);

            String locat = "";
            // The region text is built only when a province is present; city and county are passed
            // on as they are, even if empty.
            if (StringUtil.isNotEmpty(baseInfo.SignProvince)){
                locat = CharUtil.selectPCC(baseInfo.SignProvince,baseInfo.SignCity,baseInfo.SignCourty);
            }
            tv_sign_address.setText(locat);
            String locat_detail = "";
            if (StringUtil.isNotEmpty(baseInfo.SignAddress)){
                locat_detail =  baseInfo.SignAddress;
            }
            tv_sign_address_deatail.setText(locat_detail);

        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled; other views registered with this listener fall through
        // to default and do nothing.
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void getCustomerInfo(){
        // Cleared before sending so the chain cannot move past this step until the response
        // arrives.
        isCustomerOk =false;
        okHttp.get(ConstantValues.uri.getCurstomerInfoByApplyId(applicationId),GET,callBack);
    }

    private void getCustomerList() {
        isCutsomerListOk = false;

        okHttp.get(ConstantValues.uri.getSignCustomerList(applicationId), GET_LIST, callBack);
    }

    private void getSignBaseInfo(){
        isBaseOk = false;
        okHttp.get(ConstantValues.uri.getSignBaseInfoList(applicationId),GET_BASE,callBack);
    }

    //导入，dialog提示
    private void inputCustomer(){
        PromptManager.showProgressDialog(this,null,"导入中...");
        okHttp.post(ConstantValues.uri.inputCustomer(applicationId),null,INPUT,callBack);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Inflates one signatory row, inserts it into ll_container and binds the customer's fields;
     * index -1 appends, any other value inserts at that position, so 0 puts the row on top.
     */
    private ViewHolder addSignatory(SignCustomer customer,int index){
        LayoutInflater.from(this);
        LinearLayout view;
        // Rows without a CreditBorrowGuarantManId use the white variant layout; rows with one use
        // the standard layout.
        if (StringUtil.isEmpty(customer.CreditBorrowGuarantManId)){
            view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_lv_sign_baseinfo_white, ll_container,false);
        }else{
            view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_lv_sign_baseinfo, ll_container,false);
        }
        // Inflating with ll_container as parent but without attaching gives
        // LinearLayout.LayoutParams, which this cast relies on; the 10dp bottom margin spaces the
        // rows apart.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.bottomMargin = DensityUtil.dip2px(this,10);
        view.setLayoutParams(params);
        if (index == -1){
            ll_container.addView(view);
        }else{
            ll_container.addView(view,index);
        }

        final ViewHolder holder = new ViewHolder(view);
        holder.name.setText(customer.UserName);
        try {
            // Type is 1-based; a Type outside 1..res.length throws, the exception is swallowed,
            // and the type text keeps its inflated value.
            holder.type.setText(res[customer.Type-1]);
        }catch (Exception e){

        }
        // The raw numeric Type is stored on the view so it can be read back from the row later.
        holder.type.setTag(R.id.decode,customer.Type);
        holder.idcard.setText(customer.IDCard);
        holder.phone.setText(customer.PhoneNum);
        // The delete icon carries its own holder as tag, so a click handler can find which row and
        // signatory id to act on.
        holder.delete.setTag(holder);
        holder.CreditAppContratctSignatoryId = customer.CreditAppContratctSignatoryId;
        if (isPreview){
            view.setEnabled(true);
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(this);
        }else{
            view.setEnabled(false);
            holder.delete.setVisibility(View.GONE);
        }
        return holder;
    }

    @Override
    public void reload() {
        // Shows the loading state first, then resumes the chain at the first step whose flag is
        // still false.
        transitionLayout.showLoading();
        getData();
    }

    /**
     * References to the views of one inflated signatory row, plus the signatory id of the customer
     * bound to it.
     */
    private final class ViewHolder{
        LinearLayout parent;
        TextView name;
        TextView type;
        TextView idcard;
        TextView phone;
        ImageView delete;
        String CreditAppContratctSignatoryId;

        public ViewHolder(LinearLayout v){
            parent = v;
            name = (TextView) v.findViewById(R.id.tv_sign_name);
            type = (TextView) v.findViewById(R.id.tv_sign_type);
            idcard = (TextView) v.findViewById(R.id.tv_sign_idcard);
            phone = (TextView) v.findViewById(R.id.tv_sign_phone);
            delete = (ImageView) v.findViewById(R.id.iv_sign_delete);
        }
    }
}
