/*
 * Creates a credit application on behalf of one activity. getFundProductConfig asks the server
 * whether the product in mParam needs a company, a mortgaged car or a mortgaged house, stores
 * those flags in mParam, then opens the matching selection screen or calls createApplication
 * directly. createApplication posts the ids held in mParam. Success toasts and sends a local
 * update broadcast; failure shows the server Message in a dialog that finishes the activity. Each
 * call shows a progress dialog first and closes it on response or network failure.
 */
package com.fenrevan.finaassistant.entity;

import android.support.v4.content.LocalBroadcastManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.OkHttpHelp;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.apply.ChoiceCompanyMainActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageSelectedActivity;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.io.Serializable;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateApplicationInfo
{
    /**
     * Request tags handed to OkHttpHelp, one for the config lookup and one for the create call.
     */
    public static final String TAG_CONFIG = "CreateApplicationInfo.getFundProductConfig" ;
    public static final String TAG_APPLY = "CreateApplicationInfo.createApplication" ;
    private BaseActivity context ;
    private final OkHttpHelp okHttp;
    /**
     * Shared request state: callers fill the ids before either call, and the config response sets
     * the flags. The whole object travels as the Param extra to the mortgage screen.
     */
    public CreateApplicationParam mParam ; 
    
    public CreateApplicationInfo(BaseActivity context)
    {
        this.context = context;
        this.mParam = new CreateApplicationParam();
        okHttp = new OkHttpHelp(context);
    }
    
    /**
     * 判断是否需要选择公司，抵押房产或者车辆
     */
    public void getFundProductConfig(){
    	PromptManager.showProgressDialog(context,null, "申请中..."); 
        // FundProductId must be set first, since it is appended straight to the path.
        String uri = ConstantValues.uri.APPLYHAVEMORTGAGE + mParam.FundProductId;

        okHttp.get(uri,TAG_CONFIG,new OkStringCallBack(context){

			@Override
			public void onResponse(Object tag, Response response, String t) {
				PromptManager.closeProgressDialog();
				try {
					JSONObject json = new JSONObject(t);
					if (json.getBoolean("Status")) {
						JSONObject result = json.getJSONObject("Result");
						// getBoolean throws JSONException if a key is missing, which lands in the
						// catch below and shows the generic failure toast.
						mParam.createNeedCompany = result.getBoolean("createNeedCompany");
						mParam.createNeedMortgageCar = result.getBoolean("createNeedMortgageCar");
						mParam.createNeedMortgageHouse = result.getBoolean("createNeedMortgageHouse");
						selectMortgageOrCompany(context);
					}else {
						// A failed lookup with an empty Message only closes the progress dialog
						// and shows nothing else.
						if (StringUtil.isNotEmpty(json.getString("Message"))) {
							PromptManager.showToast(context, json.getString("Message"));
						}
					}
					
				} catch (JSONException e) {
					PromptManager.showToast(context, R.string.fail_message);
				}
			}

			@Override
			public void onFailure(Object tag, IOException e) {
				PromptManager.closeProgressDialog();
                PromptManager.showToast(context, R.string.fail_message);
				
			}
        	
        });
    }

    public void createApplication()
    {
    	PromptManager.showProgressDialog(context,null, "申请创建中..."); 
        final IFormbody param = new IFormbody.Builder()
                .add("CustomerPersonInfoId", mParam.CustomerPersonInfoId)
                .add("CustomerCompanyInfoId",mParam.CustomerCompanyInfoId)
                .add("FundProductId", mParam.FundProductId)
                .add("CreateChannel",mParam.CreateChannel)
                .add("CreditMortgageHousingInfoId",mParam.CreditMortgageHousingInfoId)
                .add("CreditMortgageCarId", mParam.CreditMortgageCarId)
                .build();
        String uri = ConstantValues.uri.CREDITAPPLICATION_CREATE;
        okHttp.post(uri, param, TAG_APPLY,new OkStringCallBack(context){

			@Override
			public void onResponse(Object tag, Response response, final String t) {
				PromptManager.closeProgressDialog();
				try {
					JSONObject obj = new JSONObject(t) ;
					final boolean Status = obj.getBoolean("Status");
					
					if (Status) {
						PromptManager.showToast(context, "恭喜您，借款申请创建成功");
						// Notifies in-process receivers registered for this action, then returns,
						// leaving the activity open.
						Intent update = new Intent("com.fenrevan.finaassistant.apply.update");
						LocalBroadcastManager.getInstance(context).sendBroadcast(update);
						return;
					}
						
					String message = obj.getString("Message");
					
					// Any false Status ends the flow: the dialog shows Message, and its only
					// button finishes the activity.
					final FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(context);
					builder.setMessage(message)
						.setPositiveButton("我知道了", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								context.finish();
							}
						});
						Dialog builder2 = builder.create();
						// Outside touches cannot close it, and Back is handled like the button,
						// dismissing and finishing. Other keys return false and get default
						// handling.
						builder2.setCanceledOnTouchOutside(false);
						builder2.setOnKeyListener(new DialogInterface.OnKeyListener() {
							
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									dialog.dismiss();
									context.finish();
									return true;
								}else {
									return false;
								}

							}
						});
						builder2.show();
				} catch (JSONException e) {
					PromptManager.showToast(context, R.string.fail_message);
				}
				
			}

			@Override
			public void onFailure(Object tag, IOException e) {
				PromptManager.closeProgressDialog();
                PromptManager.showToast(context, R.string.fail_message);
				
			}
        	
        });
    }

    public CreateApplicationListener listener ;
    
    /**
     * Static and Serializable so it can be put into an Intent as an extra without an enclosing
     * instance.
     */
    public static class CreateApplicationParam implements Serializable {
    	public String CustomerPersonInfoId; //客户ID
    	public String CustomerCompanyInfoId;//公司ID
    	public String CreateChannel;//创建方式:4 excel导入
    	public String FundProductId;//产品ID
    	public String CreditMortgageHousingInfoId;//抵押物房产ID
        public String CreditMortgageCarId;//抵押物车辆ID
        
        /**
         * All false until getFundProductConfig reads them from the server.
         */
        public boolean createNeedCompany = false;
        public boolean createNeedMortgageCar = false;
        public boolean createNeedMortgageHouse = false;

    }
    
	/**
	 * Only the first true flag acts, in the order house, car, company; with house and company both
	 * true, only the house screen opens. Mortgage screens get the whole mParam, while the company
	 * screen gets four fields as separate extras, without the customer or company ids.
	 */
	private void selectMortgageOrCompany(BaseActivity context) {
		
		if (mParam.createNeedMortgageHouse) {

			Intent intent = new Intent(context, CanMortgageSelectedActivity.class);
			intent.putExtra("type",1);// 选择房产
			intent.putExtra("Param", mParam);

			context.startActivity(intent);
		}else if (mParam.createNeedMortgageCar) {

			Intent intent = new Intent(context, CanMortgageSelectedActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("Param", mParam);

			context.startActivity(intent);
		}else if (mParam.createNeedCompany) {
			Intent intent = new Intent(context,ChoiceCompanyMainActivity.class);
			intent.putExtra("FundProductId", mParam.FundProductId);
			intent.putExtra("CreateChannel",mParam.CreateChannel);
			intent.putExtra("CreditMortgageHousingInfoId",mParam.CreditMortgageHousingInfoId);
			intent.putExtra("CreditMortgageCarId", mParam.CreditMortgageCarId);
			context.startActivity(intent);
		}else {
			// No selection is needed, so the application is created from mParam as it stands.
			createApplication() ;
	        
		}
		
	}
	

    public interface CreateApplicationListener
    {
        public void CreateApplicationFinish() ;
        public void CreateApplicationFail() ;
    }
    
    public void setCreateApplicationListener(CreateApplicationListener listener)
    {
        this.listener = listener ;
    }
    
    
}
