/*
 * Main screen of the DSR questionnaire: a grid of four sections and a submit button. Each section
 * opens its own editing screen with the questionnaire record id and IsBrowse set to false.
 * Submitting POSTs the record, and either a success Status or the "DSR_NOT_Pass" status code opens
 * CommitResultActivity. When that screen returns RESULT_OK, this activity returns RESULT_OK to its
 * own caller and finishes, so the outcome passes back up the chain.
 */
package com.fenrevan.finaassistant.ui.questionnaire;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.questionnaire.adapter.DSRMainAdapter;
import com.fenrevan.finaassistant.ui.questionnaire.entity.SubmitInfo;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.MyGridView;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DSR
 */
public class DSRMainActiviy extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Labels and icons are matched by index in the adapter, and onItemClick relies on the same
	 * order for positions 0 to 3.
	 */
	private String[] names = { "基本信息",  "报税证明信息",
			"信用卡使用情况", "未结清贷款及担保情况" };
	private int[] images = { R.drawable.icon_dsr_base_msg,
			R.drawable.icon_dsr_tax,
			R.drawable.icon_dsr_situation, R.drawable.icon_dsr_had_loan };

	public static final int DSR_1 = 1;
	public static final int DSR_2 = 2;
	public static final int DSR_3 = 3;
	public static final int DSR_4 = 4;
	public static final int DSR_5 = 5;
	/**
	 * Request code for CommitResultActivity, checked in onActivityResult.
	 */
	public static final int REQUEST_CODE = 100;
	private TextView tv_btn;
	private MyGridView mDsrMainGvList;
	//提交问卷的请求标签
	private static final String SUBMIT = "DSRMainActiviy.submit";
	private String fundProductQuestUserRecordId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_dsr_main);
		initView();
		initData();
	}

	private void initView() {
		Bundle extras = getIntent().getExtras();
		// The toolbar title comes from the caller's "Name" extra.
		String title = extras.getString("Name");
		ToolBarUtil toolBarUtil = new ToolBarUtil(this);
		toolBarUtil.setToolBar(title, this);
		mDsrMainGvList = (MyGridView) findViewById(R.id.dsr_main_gv_list);
		tv_btn = (TextView) findViewById(R.id.tv_btn);
		tv_btn.setOnClickListener(this);
	}

	private void initData() {
		DSRMainAdapter adapter = new DSRMainAdapter(this, names, images);
		Bundle extras = getIntent().getExtras();
		fundProductQuestUserRecordId = extras.getString("FundProductQuestUserRecordId");
		mDsrMainGvList.setAdapter(adapter);
		mDsrMainGvList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn:
			questionnaireSubmit();
			break;
		case R.id.toolbar_iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Parses the full response into SubmitInfo. Allow copies Status. CustomerPersonExists becomes
	 * true only when Status is true and a CustomerPerson is present. Any exception during parsing
	 * is caught, and the defaults are still sent on. For example, a "DSR_NOT_Pass" response has
	 * Status false, so the result screen receives Allow=false, CustomerPersonExists=false and an
	 * empty FundProductId.
	 */
	private void submitSuccess(String info) {
		boolean CustomerPersonExists = false;
		boolean Allow = false;
		String PersonName = "";
		String PhoneNum = "";
		String FundProductId = "";
		String CustomerPersonInfoId = "";
		String PersonNameC = "";
		String PhoneNumber = "";
		String IDCard = "";
		try {
			SubmitInfo submitInfo = GsonUtils.jsonToBean(info, SubmitInfo.class);
			Allow = submitInfo.Status;
			if(submitInfo.Status){
				if(submitInfo.Result.Record!=null){
					PersonName = submitInfo.Result.Record.PersonName;
					PhoneNum = submitInfo.Result.Record.PhoneNum;
					FundProductId = submitInfo.Result.Record.FundProductId;
				}
				if(submitInfo.Result.CustomerPerson!=null){
					CustomerPersonExists = true;
					CustomerPersonInfoId = submitInfo.Result.CustomerPerson.CustomerPersonInfoId;
					PersonNameC = submitInfo.Result.CustomerPerson.PersonName;
					PhoneNumber = submitInfo.Result.CustomerPerson.PhoneNumber;
					IDCard = submitInfo.Result.CustomerPerson.IDCard;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Of the parsed values, only the two flags and FundProductId are passed to the result
		// screen.
		Intent intent = new Intent(this,CommitResultActivity.class);
		intent.putExtra("CustomerPersonExists",CustomerPersonExists);
		intent.putExtra("Allow", Allow);
		intent.putExtra("FundProductId", FundProductId);
		startActivityForResult(intent,REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result screen's success on to this activity's caller.
		if( resultCode== RESULT_OK && requestCode == REQUEST_CODE){
			setResult(RESULT_OK);
			finish();
		}
	}

	//提交问卷
	private void questionnaireSubmit(){
		// The progress dialog is closed in both onResponse and onFailure.
		PromptManager.showProgressDialog(this, null,"提交中...");
		okHttp.post(ConstantValues.uri.submitQuestionnaire(fundProductQuestUserRecordId), null,SUBMIT, okCallback);
	}
	
	//提交问卷回调
	private OkStringCallBack okCallback = new  OkStringCallBack(this) {
		@Override
		public void onResponse(Object tag, Response response, String result) {
			PromptManager.closeProgressDialog();
			try {
				JSONObject json = new JSONObject(result);
				// A response without Status makes getBoolean throw, which ends in the generic
				// failure toast below.
				if(json.getBoolean("Status")){
					submitSuccess(result);
				}else{
					// A rejected DSR check still counts as a finished submission and opens the
					// result screen.
					if(StringUtil.isSame(json.getString("StatusCode"),"DSR_NOT_Pass")){
						submitSuccess(result);
					}else{
						// A missing Message key throws into the generic toast; an empty message
						// shows nothing.
						if(StringUtil.isNotEmpty(json.getString("Message"))){
							PromptManager.showToast(DSRMainActiviy.this, json.getString("Message"));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				PromptManager.showToast(DSRMainActiviy.this, R.string.fail_message);
			}
			}
		@Override
		public void onFailure(Object tag, IOException e) {
			PromptManager.closeProgressDialog();
			PromptManager.showToast(DSRMainActiviy.this, R.string.fail_message);
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Positions follow the order of names, and all four sections receive the same record id.
		switch (position) {
		case 0:// 基本信息
			intent.setClass(this, QuestionnaireBaseActivity.class);
			intent.putExtra("FundProductQuestUserRecordId",fundProductQuestUserRecordId);
			break;
		case 1:// 报税证明
			intent.setClass(this, QuestionnaireTaxActivity.class);
			intent.putExtra("FundProductQuestUserRecordId",fundProductQuestUserRecordId);
			break;
		case 2:// 信用卡使用情况
			intent.setClass(this, CreditCardUseActiviy.class);
			intent.putExtra("FundProductQuestUserRecordId",fundProductQuestUserRecordId);
			break;
		case 3:// 未结清情况
			intent.setClass(this, HaveCreditAndGuaranteeActivity.class);
			intent.putExtra("FundProductQuestUserRecordId",fundProductQuestUserRecordId);
			break;
		default:
			break;
		}
		// The sections default IsBrowse to true when it is absent (as CreditCardUseActiviy does),
		// so false is passed to open them for editing.
		intent.putExtra("IsBrowse", false);
		startActivity(intent);
	}
}
