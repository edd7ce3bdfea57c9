/*
 * Collects the details of a new company in a form built at runtime from a string array, posts them
 * to the server, and returns the created company in the same extras that ChioceCompamyActivity
 * uses. initData inflates one row per title and gives each EditText its index as its view id. Rows
 * 1 and 3 are read-only and open picker screens through CommonActivity; their picked arrays are
 * kept in addrPcc and vocation and survive recreation through the saved-instance bundle. Every
 * text change and picker result runs changeNextState, which enables the confirm button only when
 * each field has text, and createCompany then walks the rows in order to build the form body.
 */
package com.ui.visual.apply;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.CreateCompanyResult;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**创建企业界面
 */
public class CreateCompanyActivity extends BaseActivity{
	
	private View rootView;
	private ToolBarUtil barUtil;
	private TextView tv_sure;
	private LinearLayout ll_container;
	private String[] buildName;// 企业创建界面需要填写的信息
	private RelativeLayout rl_bottom;
	private static final String TAG_SAVE = "CreateCompanyActivity.Get";
	/**
	 * Form keys by row index: createCompany uses key[i] for every row except the one titled 办公地址,
	 * so the order must match R.array.buildCompanyName, and that array must not have more entries
	 * than this one.
	 */
	private final String [] key={"CompanyName","OfficeAddress","OfficeAddress","MainIndustry"};
	/**
	 * Request codes for the two pickers; onActivityResult tells their replies apart by these
	 * values.
	 */
	public final static int CODE_PCC = 11;
	public final static int CODE_VACATION = 12;
	private CreateCompanyResult result;
	/**
	 * Raw arrays returned by the pickers: the fields show their even-indexed entries, while
	 * createCompany posts addrPcc entries 1, 3 and 5 and vocation entry 1.
	 */
	private String[] addrPcc;
	private String[] vocation;
	/**
	 * Shared by both pickers. onClick sets it to the tapped field; onActivityResult looks that
	 * field up again by its row id, since a recreated screen has lost it.
	 */
	private EditText curText; //选择地址和主营行业的时候保存一下点击的是哪一个EditText
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The picker arrays are restored before the form is rebuilt, so createCompany can still
		// post them after the screen is recreated.
		if (savedInstanceState != null) {
			addrPcc = savedInstanceState.getStringArray("addrPcc");
			vocation = savedInstanceState.getStringArray("vocation");
		}
		rootView = LayoutInflater.from(CreateCompanyActivity.this).inflate(R.layout.ac_apply_create_company, null);
		setContentView(rootView);
		initView();
		initData();
		initListener();
	}
	
	private void initListener() {
		tv_sure.setOnClickListener(this);
	}

	private void initData() {
		// Each title becomes one inflated row; setting the EditText's id to the row index lets
		// onClick recognise rows 1 and 3 and lets onActivityResult find them again with
		// findViewById.
		buildName = getResources().getStringArray(R.array.buildCompanyName);// 获取企业信息填写的标题（collection）
		LayoutInflater inflater = LayoutInflater.from(CreateCompanyActivity.this);
		// 第1项和第3项是选择框，其余是编辑框
		for (int i = 0; i < buildName.length; i++) {
			View view = inflater.inflate(R.layout.item_dialog_build, null);
			TextView name = (TextView) view.findViewById(R.id.tv_item_dialog_build_name);
			EditText value = (EditText) view.findViewById(R.id.et_item_dialog_build_value);
			ImageView arrow = (ImageView) view.findViewById(R.id.iv_item_dialog_build_arrow);
			name.setText(buildName[i]);
			value.setId(i);
			// Picker rows are not focusable, so a tap reaches onClick instead of opening the
			// keyboard; the wider left padding and the visible arrow mark them as choices.
			if (i == 1 || i == 3) {
				value.setHint("请选择");
				value.setFocusable(false);
				// 添加监听器
				value.setOnClickListener(CreateCompanyActivity.this);
				value.setPadding(DensityUtil.dip2px(CreateCompanyActivity.this, 70), 0, DensityUtil.dip2px(CreateCompanyActivity.this, 20), 0);
				arrow.setVisibility(View.VISIBLE);
			} else {
				if(i==0){
					value.setHint("请输入" + buildName[i]);
					// Row 0 takes focus at start so typing begins on the first field.
					value.requestFocus();
					value.requestFocusFromTouch();
				}else{
					value.setHint("请填写");
				}
				arrow.setVisibility(View.GONE);
			}
			//添加文字监听，审核是否所有的输入框都输入完成
			value.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Re-checks the whole form after each change, including text set from code by
					// the pickers.
					changeNextState();
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			ll_container.addView(view);
		}
	}

	private void initView() {
		barUtil = new ToolBarUtil(this);
        barUtil.setToolBar("添加企业", R.drawable.generic_icon_back_click, this);
        tv_sure=(TextView) findViewById(R.id.tv_btn);
        tv_sure.setText("确定");
        tv_sure.setEnabled(false);
        ll_container =(LinearLayout) findViewById(R.id.create_company_ll_container);
        rl_bottom =(RelativeLayout) findViewById(R.id.tv_btn_bottom);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn:
			createCompany();
			break;
		case R.id.toolbar_iv_back:
			finish();
			break;
		// Cases 1 and 3 match the row indexes set as view ids in initData, which identifies the
		// two picker fields.
		case 1:
			curText = (EditText) v;
			selectPCC();
			break;
		case 3:
			curText = (EditText) v;
			selectVocation();
			break;
		default:
			break;
		}
	}
	
	//选择省市区的地址
	private void selectPCC() {
		Intent intent = new Intent(CreateCompanyActivity.this, CommonActivity.class);
		intent.putExtra("fg_key", CommonActivity.FG_PCC);
		startActivityForResult(intent, CODE_PCC);
	}
	
	//选择主营行业
	private void selectVocation() {
		Intent intent = new Intent(CreateCompanyActivity.this, CommonActivity.class);
		intent.putExtra("fg_key", CommonActivity.FG_VOCATION);
		startActivityForResult(intent, CODE_VACATION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both pickers reply under the extra key "PCC". For the address, entries 0, 2 and 4 are
		// joined for display; for the industry, entry 0 is shown. The row is looked up by id
		// rather than through the saved curText.
		if (requestCode == CODE_PCC && resultCode == RESULT_OK) {
			String[] pcc = data.getStringArrayExtra("PCC");
			curText = (EditText) ll_container.findViewById(1);
			curText.setText(pcc[0] + pcc[2] + pcc[4]);
			this.addrPcc = pcc;
			changeNextState();
		} else if (requestCode == CODE_VACATION && resultCode == RESULT_OK) {
			String[] vocation = data.getStringArrayExtra("PCC");
			curText = (EditText) ll_container.findViewById(3);
			curText.setText(vocation[0]);
			this.vocation = vocation;
			changeNextState();
		}
	}
	
	/**
	 * Each row is a RelativeLayout whose child 0 is the title and child 2 the input; the item
	 * layout must keep that order, or these casts fail.
	 */
	private void createCompany() {
		PromptManager.showProgressDialog(CreateCompanyActivity.this, null, "企业创建中...");
		IFormbody.Builder builder = new IFormbody.Builder();
		EditText value;
		RelativeLayout v;
		for (int i = 0; i < ll_container.getChildCount(); i++) {
			v = (RelativeLayout) ll_container.getChildAt(i);
			value = (EditText) v.getChildAt(2);
			TextView name = (TextView) v.getChildAt(0);

			// Rows are matched by title text: the office-address row sends three fields from
			// addrPcc, and the industry row sends vocation[1] instead of the displayed text.
			// Example: a six-entry address array posts entries 1, 3 and 5 as province, city and
			// district.
			if ("办公地址".equals(name.getText())) {
				builder.add("OfficeProvince", addrPcc[1]);
				builder.add("OfficeCity", addrPcc[3]);
				builder.add("OfficeDistrictCounty", addrPcc[5]);
			} else if ("主营行业".equals(name.getText())) {
				builder.add(key[i], vocation[1]);
			} else {
				builder.add(key[i], value.getText().toString());
			}
		}
		// The owner id comes from the same preference key that ChioceCompamyActivity reads, and
		// defaults to an empty string.
		builder.add("CustomerPersonId", Preferences.getString(CreateCompanyActivity.this, "UserInfo", "USERID", ""));
		okHttp.post(ConstantValues.uri.CREATECOMPANY, builder.build(), TAG_SAVE, okCallback);
	}
	
	private OkStringCallBack okCallback=new OkStringCallBack(CreateCompanyActivity.this) {
		
		@Override
		public void onResponse(Object tag, Response response, String result) {
			PromptManager.closeProgressDialog();
			// The reply is read twice: Gson supplies the status, message, id and company name, and
			// org.json re-reads the Data object to add CustomerCompanyName. If Data cannot be
			// read, an empty JSON object is sent instead. A reply that Gson maps to null only
			// closes the dialog.
			CreateCompanyActivity.this.result = GsonUtils.jsonToBean(result, CreateCompanyResult.class);
			if (CreateCompanyActivity.this.result != null) {
				if ("OK".equals(CreateCompanyActivity.this.result.getStatusCode())) {
					PromptManager.showToast(CreateCompanyActivity.this,"企业添加成功");
						Intent intent = new Intent();
						intent.putExtra(ChioceCompamyActivity.COMPANYID, CreateCompanyActivity.this.result.getData().getCustomerCompanyInfoId());
						intent.putExtra(ChioceCompamyActivity.COMPANYNAME, CreateCompanyActivity.this.result.getData().getCompanyName());
                        String enterpriseCoreData;
                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            JSONObject dataJson=jsonObject.getJSONObject("Data");
                            dataJson.put("CustomerCompanyName",CreateCompanyActivity.this.result.getData().getCompanyName());
                            enterpriseCoreData=dataJson.toString();
                        } catch (JSONException e) {
                            enterpriseCoreData=new JSONObject().toString();
                        }
                        intent.putExtra(ChioceCompamyActivity.ENTERPRISEDATA,enterpriseCoreData);
						setResult(RESULT_OK, intent);
						finish();
				}else{
					// A non-OK status keeps the form open and shows the server message in a
					// dialog.
					PromptManager.showKownDialog(CreateCompanyActivity.this, CreateCompanyActivity.this.result.getMessage(), "知道了");
					}
				
			}
				
		}
		
		@Override
		public void onFailure(Object tag, IOException e) {
			PromptManager.closeProgressDialog();
			// The entered values stay in place, so tapping confirm again resends the same form.
			PromptManager.showToast(CreateCompanyActivity.this,"企业创建失败，请点击确定重试");
		}
	};

	
	/**
	 * 校验按钮是否显示可点击
	 */
	public void changeNextState() {
		// The loop stops at the first empty field. Example: with four rows and row 3 empty, the
		// button is disabled; once the industry picker fills row 3, it is enabled.
		boolean iscommit = true;
		EditText value;
		RelativeLayout v;
		for (int i = 0; i < ll_container.getChildCount(); i++) {
			v = (RelativeLayout) ll_container.getChildAt(i);
			value = (EditText) v.getChildAt(2);
			if (StringUtil.isEmpty(value.getText().toString())) {
				iscommit = false;
				break;
			}
		}
		if (iscommit) {
			tv_sure.setEnabled(true);
		} else {
			tv_sure.setEnabled(false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The picker arrays exist only in fields, so they are saved here for createCompany after
		// recreation.
		outState.putStringArray("addrPcc", addrPcc);
		outState.putStringArray("vocation", vocation);
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending create request by its tag when the screen is destroyed.
		okHttp.cancelTag(TAG_SAVE);
		super.onDestroy();
	}
}
