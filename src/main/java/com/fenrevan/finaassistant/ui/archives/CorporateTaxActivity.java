/*
 * Shows a list of a company's tax payment records and lets the user add, edit and delete them
 * against the server. onCreate reads the IDs from the intent, builds the toolbar and list views,
 * and then loads the records with a GET. One shared callback handles both the list load (tag 10)
 * and a delete (tag 11). Adding and editing go through ArchivesInfoActivity with request code 15,
 * and the returned record is appended or merged into the list. curCor remembers which record a
 * pending edit or delete refers to, and each successful change sets RESULT_OK for the calling
 * screen.
 */
package com.fenrevan.finaassistant.ui.archives;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.archives.adapter.CorporateTaxAdapter;
import com.fenrevan.finaassistant.ui.archives.bean.CorporateTax;
import com.fenrevan.finaassistant.ui.archives.bean.SavaResult;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class CorporateTaxActivity extends BaseActivity implements View.OnClickListener{
    
    private ImageView back;
    private TextView title,refresh,right;
    private ListView lv;
    private CorporateTaxAdapter adapter;
    private View loading,empty;
    private String customerPersonInfoId = "";
    private String creditApplicationId = "";
    private String customerCompanyInfoId = "";
    /**
     * Key sent with every request. It is the credit application ID when one was passed, otherwise
     * the customer person ID.
     */
    private String id = "";
    /**
     * Record picked for the pending edit or delete. It is null when adding, which makes
     * onActivityResult append rather than merge.
     */
    private CorporateTax curCor;
    /**
     * True when no credit application ID was passed. It is handed to both the load and the delete
     * URI builders.
     */
    private boolean isCustomer;
    
    /**
     * The single list instance shared with the adapter; the load, add, edit and delete paths all
     * change it in place.
     */
    private List<CorporateTax> lists = new ArrayList<CorporateTax>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_corporate_tax);
        // Order matters here: initData must run before getData because the request URI uses id and
        // isCustomer. initView must also run first because the callback touches the loading, empty
        // and refresh views.
        initData();
        initToolBar();
        initView();
        getData();
    }
    
    private void initView(){
        lv = (ListView) findViewById(R.id.lv_corporate_tax);
        loading = findViewById(R.id.view_loading);
        empty = findViewById(R.id.layout_prompt_empty);
        refresh = (TextView) findViewById(R.id.tv_prompt_empty_text);
        adapter = new CorporateTaxAdapter(this);
        adapter.setList(lists);
        lv.setAdapter(adapter);
        // The empty-prompt text doubles as a retry button, which is only enabled after a failed
        // load.
        refresh.setOnClickListener(this);
    }

    private void initToolBar(){
        back = (ImageView) findViewById(R.id.top_back);
        back.setImageResource(R.drawable.generic_icon_back_click);
        back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9),
                DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
        title = (TextView) findViewById(R.id.top_title);
        right = (TextView) findViewById(R.id.tv_top_right);
        RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) right.getLayoutParams();
        layoutparams.width = DensityUtil.dip2px(this, 68);
        layoutparams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        right.setLayoutParams(layoutparams);
        right.setVisibility(View.VISIBLE);
        right.setText("添加");
        title.setText("企业缴税信息");
        back.setOnClickListener(this);
        right.setOnClickListener(this);
    }
    
    private void getData(){
        // Tag 10 tells the shared callback that this response is the list load.
        okHttp.get(ConstantValues.uri.getArchivesCompanyPaymentTaxUri(id, isCustomer, customerCompanyInfoId), 10, okCallback);
    }
    
    private void initData(){
        customerPersonInfoId = getIntent().getStringExtra("CustomerPersonInfoId");
        creditApplicationId = getIntent().getStringExtra("CreditApplicationId");
        customerCompanyInfoId = getIntent().getStringExtra("CustomerCompanyInfoId");
        // For example, extras CreditApplicationId "A1" and CustomerPersonInfoId "P1" give id "A1"
        // with isCustomer false. Without a credit application ID they give id "P1" with isCustomer
        // true.
        if(StringUtil.isNotEmpty(creditApplicationId)){
            isCustomer = false;
            id = creditApplicationId;
        }else{
            isCustomer = true;
            id = customerPersonInfoId;
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_top_right:
                showEditActivity(null);
                break;
            case R.id.tv_prompt_empty_text:
                // Retry path: show the spinner and hide the prompt before reissuing the load.
                loading.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
                getData();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation, then posts a delete tagged 11. The record is stored in curCor so the
     * success branch can remove that exact object from the list.
     */
    public void deleteCorporateTax(final CorporateTax corporateTax){
        curCor = corporateTax;
        PromptManager.showSureDialog(this, "确定删除企业缴税信息么？", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PromptManager.showProgressDialog(CorporateTaxActivity.this, null,"正在删除...");
                // The server identifies the record by its CreditCompanyTaxInfoId, together with
                // the owner id and isCustomer.
                okHttp.post(ConstantValues.uri.deleteArchivesCompanyPaymentTaxUri(id, corporateTax.CreditCompanyTaxInfoId, isCustomer), null, 11, okCallback);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
    
    /**
     * Passing null means adding a new record; a non-null record is opened for editing.
     * ArchivesInfoActivity receives flag 19 and the three IDs.
     */
    public void showEditActivity(CorporateTax corporateTax){
        curCor = corporateTax;
        Intent intent = new Intent(this,ArchivesInfoActivity.class);
        intent.putExtra("CorporateTax", corporateTax);
        intent.putExtra("ArchivesFlag", 19);
        intent.putExtra("CreditApplicationId", creditApplicationId);
        intent.putExtra("CustomerPersonInfoId", customerPersonInfoId);
        intent.putExtra("CustomerCompanyInfoId", customerCompanyInfoId);
        startActivityForResult(intent, 15);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result from the editor started with request code 15 updates the list.
        if(requestCode == 15 && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            CorporateTax cor = (CorporateTax) data.getSerializableExtra("CorporateTax");
            // A new record is appended. An edited one has its five fields copied into the existing
            // object, so the list keeps the same instance that the adapter already holds.
            if(curCor == null){
                lists.add(cor);
            }else{
                curCor.TaxDate = cor.TaxDate;
                curCor.TaxType = cor.TaxType;
                curCor.OutPutTax = cor.OutPutTax;
                curCor.SaleAmountBeforeTax = cor.SaleAmountBeforeTax;
                curCor.SaleAmountAfterTax = cor.SaleAmountAfterTax; 
            }
            // After the first record is added to an empty list, the empty prompt is hidden.
            if(empty.getVisibility() == View.VISIBLE){
                empty.setVisibility(View.GONE);
            }
            adapter.setList(lists);
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Dispatches on the request tag: 10 is the list load and 11 is a delete.
     */
    private OkStringCallBack okCallback = new OkStringCallBack(this) {
        
        @Override
        public void onResponse(Object tag, Response response, String t) {
            int itag = (Integer) tag;
            if(itag == 10){
                loading.setVisibility(View.GONE);
                // The load response body is parsed directly as a JSON array of records.
                CorporateTax[] info = GsonUtils.jsonToBean(t, CorporateTax[].class); 
                if(info.length > 0){
                    for (int i = 0;i<info.length;i++) {
                        lists.add(info[i]);
                    }
                    adapter.setList(lists);
                    adapter.notifyDataSetChanged();
                }else{
                    empty.setVisibility(View.VISIBLE);
                    refresh.setText("暂无企业缴税信息");
                }
                // After a successful load the prompt is not tappable, so showing "no records"
                // cannot trigger a reload.
                refresh.setEnabled(false);
            }else if(itag == 11){
                PromptManager.closeProgressDialog();
                SavaResult result = GsonUtils.jsonToBean(t, SavaResult.class);
                if(result.Status){
                    PromptManager.showToast(CorporateTaxActivity.this, "删除成功");
                    setResult(RESULT_OK);
                    // Removes the object captured when the delete was confirmed.
                    lists.remove(curCor);
                    // Deleting the last record brings back the empty prompt.
                    if(lists.size() == 0){
                        empty.setVisibility(View.VISIBLE);
                        refresh.setText("暂无企业缴税信息");
                    }
                    adapter.setList(lists);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        
        @Override
        public void onFailure(Object tag, IOException e) {
            int itag = (Integer) tag;
            if(itag == 10){
                loading.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
                refresh.setText("获取失败， 点我重新获取企业缴税信息");
                refresh.setEnabled(true);
            }else if(itag == 11){
                PromptManager.closeProgressDialog();
                PromptManager.showToast(CorporateTaxActivity.this, R.string.fail_message);
            }
        }
    };
    
}
