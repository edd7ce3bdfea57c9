/*
 * Shows one renewal loan record as a read-only list of label and value rows. onCreate loads the
 * label and key string arrays, reads the record id and interest type from the intent, then
 * requests the record with the DO_GET tag. The reply is turned into a map keyed by field name.
 * initOnlyLookView then builds one row per label, looks up the value by the key at the same index,
 * and adds a unit or date format depending on that key. A failed or refused request switches the
 * transition layout to its reload state, and reload repeats the request.
 */
package com.fenrevan.finaassistant.ui.archives.mortgage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.RenewLoansList;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

/**
 * 
 * @Description:续贷详情
 * 
 */

public class RenewLoansDetailActivity extends BaseActivity implements TransitionLayout.ReloadListener,View.OnClickListener{
	
	// 标题
	private TextView top_title;

	// 返回按钮
	private ImageView top_back;
	
	// 父容器
	private LinearLayout ll_container;

	// 加载动画
	private TransitionLayout transitionLayout;

	private String DO_GET = RenewLoansDetailActivity.class.getSimpleName()
			+ ".doGetRenewLoansInfo";
	private String creditApplicationRenewLoanId;
	private String creditInterestCalculateType;
	private LayoutInflater inflater;
	/**
	 * Parallel arrays: name[i] labels the field whose map key is key[i], so both resources must
	 * keep the same order and length.
	 */
	private String[] name,key;
	private String[] computeInterestType;
	/**
	 * Map of field name to value for the loaded record. It stays null when the reply does not
	 * parse, and each row then shows only its unit or default text.
	 */
	private Map dataMap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_renew_loans_detail);
		initView();
		initData();
		// initView and initData run first so the arrays, inflater and record id are ready before
		// the request is sent.
		doGetRenewLoanInfo();
	}

	private void initView() {
		inflater = LayoutInflater.from(this);
		top_back = (ImageView) findViewById(R.id.top_back);
		top_back.setImageResource(R.drawable.generic_icon_back_click);
		top_back.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("续贷详情");
		ll_container = (LinearLayout) findViewById(R.id.renew_loans_detail_ll_container);
		transitionLayout = (TransitionLayout) findViewById(R.id.layout_transition);
		computeInterestType=getResources().getStringArray(R.array.computeInterestType);
		name=getResources().getStringArray(R.array.renewLoansDetailKeyName);
		key=getResources().getStringArray(R.array.renewLoansDetailKey);
		
		transitionLayout.setReloadListener(this);
		top_back.setOnClickListener(this);
	}

	private void initData() {
		creditApplicationRenewLoanId=getIntent().getStringExtra("CreditApplicationRenewLoanId");
		creditInterestCalculateType=getIntent().getStringExtra("CreditInterestCalculateType");
	}

	private OkStringCallBack callback=new OkStringCallBack(this){

		@Override
		public void onResponse(Object tag, Response response, String t) {
			// Only replies tagged DO_GET build rows.
			if(tag.equals(DO_GET)){
				transitionLayout.showContent();
				RenewLoansList.RenewLoansListInfo info=GsonUtils.jsonToBean(t, RenewLoansList.RenewLoansListInfo.class);
				if(info!=null){
					dataMap=CharUtil.objectToMap(info);
				}
				
				initOnlyLookView();
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			transitionLayout.showReload();			
		}
		
	};
	
	private void doGetRenewLoanInfo() {
		transitionLayout.showLoading();
		// The record id is appended directly onto the request path.
		String uri=ConstantValues.uri.GETRENEWSLOANSINFO + creditApplicationRenewLoanId;
		okHttp.get(uri, DO_GET, callback);
	}
	
	private void initOnlyLookView(){
		for (int i = 0; i < name.length; i++) {
			// Inflating with the container as parent but without attaching yields LinearLayout
			// layout params, which the margin step below casts to.
			View view=inflater.inflate(R.layout.item_renew_loans_detail, ll_container, false);
			TextView tv_name=(TextView) view.findViewById(R.id.renew_loans_detail_tv_name);
			TextView tv_value=(TextView) view.findViewById(R.id.renew_loans_detail_tv_value);
			tv_name.setText(name[i]);
			
			String value="";
			// A missing, null or empty field renders as an empty string before any unit is added.
			if(dataMap!=null && dataMap.get(key[i])!=null && StringUtil.isNotEmpty(dataMap.get(key[i]).toString())){
				value=dataMap.get(key[i]).toString();
			}
			if (key[i].equals("RealLoanAmount") || key[i].equals("RepaymentAmountPerMonth")) {
				// 去掉小数末尾多余的0和小数点
				if(value.indexOf(".")>0){
					// Only text with a decimal point is trimmed: "300.00" becomes "300." and then
					// "300", and "12.50" becomes "12.5". "300" has no point and keeps its zeros.
					value=value.replaceAll("0+?$", "").replaceAll("[.]$", "");
				}
				value+="元";
			}else if(key[i].equals("RepaymentDayPerMonth") || key[i].equals("RepaymentStartTime")) {
				value+="日";
			}else if(key[i].equals("CreditInterestCalculateTypeName")){
				if(StringUtil.isNotEmpty(creditInterestCalculateType)){
					// Interest type "1", or no type at all, selects the first computeInterestType
					// label; any other value selects the second.
					value+=creditInterestCalculateType.equals("1") ? computeInterestType[0]: computeInterestType[1];
				}else{
					value+=computeInterestType[0];
				}
			}else if(key[i].equals("RealLoanPeriods")){
				if(StringUtil.isNotEmpty(creditInterestCalculateType)){
					// The same rule picks the period unit: with type "2" and 30 periods the row
					// reads "30日".
					value+=creditInterestCalculateType.equals("1") ? "月": "日";
				}else{
					value+="月";
				}
			}else if(key[i].equals("RenewLoanDate")){
				if(dataMap!=null && dataMap.get("RenewLoanDate")!=null && StringUtil.isNotEmpty(dataMap.get("RenewLoanDate").toString())){
					// Server timestamps in "yyyy-MM-dd'T'HH:mm:ss" are cut down to the date; the
					// month field below keeps only year and month.
					value=DateUtil.format(dataMap.get("RenewLoanDate").toString(),"yyyy-MM-dd'T'HH:mm:ss","yyyy-MM-dd");
				}
			}else if(key[i].equals("RepaymentStartMonth")){
				if(dataMap!=null && dataMap.get("RepaymentStartMonth")!=null && StringUtil.isNotEmpty(dataMap.get("RepaymentStartMonth").toString())){
					value=DateUtil.format(dataMap.get("RepaymentStartMonth").toString(),"yyyy-MM-dd'T'HH:mm:ss","yyyy-MM");
				}
			}
			
			tv_value.setText(value);
			
			// The fifth row gets a 10dp top margin, setting it apart from the rows above.
			if(i==4){
				LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)view.getLayoutParams();
				params.setMargins(0, DensityUtil.dip2px(this, 10), 0, 0);
				view.setLayoutParams(params);
			}
			
			ll_container.addView(view);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.top_back:
			finish();
			break;
		}
		
	}
	
	/**
	 * Called when the request is refused for lack of permission; shows the reload state with a
	 * notice.
	 */
	@Override
	public void noPermission(String json) {
		transitionLayout.showReload();
		PromptManager.showToast(this, "无此功能权限");

	}

	@Override
	public void onDestroy() {
		okHttp.cancelTag(DO_GET);
		super.onDestroy();
	}

	@Override
	public void reload() {
		doGetRenewLoanInfo();
	}
}
