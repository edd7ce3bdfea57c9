/*
 * Builds and saves a loan-referral form that mixes a person's company data with their personal
 * data, using rows defined by parallel string-array resources. onCreateView inflates the layout
 * once and requests the person's stored data. The response fills the inherited dataJson, then
 * initData creates one Element and one row view per key, and updateBusinessView shows or hides the
 * company rows by the host activity's isCompanyOwner flag. saveData runs as a small state machine:
 * company data first, then personal data, then the next screen, with each network callback calling
 * saveData again. Row index i must match across dataList, the container children and
 * isEnterpriseCoreKey.
 */
package com.ui.visual.apply.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.ChioceCompamyActivity;
import com.ui.visual.apply.IncomeStatementActivity;
import com.ui.visual.apply.RobotReferralConditionActivity;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseCoreFragment extends TabFragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,TransitionLayout.ReloadListener {
	
	/**
	 * Switches between loading, content and reload states; its reload button calls back into
	 * reload().
	 */
	private TransitionLayout transitionLayout;//过渡布局
	private View rootView;
	/**
	 * Value of activity.isCompanyOwner as it was at the last onStart, so a later onStart can tell
	 * whether the owner answer changed on another tab.
	 */
	private String isCompanyOwner;//判断法人属性是否相同
	/**
	 * Guard for the comma-formatting watcher: it flips on every afterTextChanged of the income
	 * field, so the setText it makes itself is not formatted a second time.
	 */
	private boolean isUpdate = true;
	/**
	 * Set by the save callbacks and read by saveData to know which step comes next; both flags are
	 * reset together once the flow finishes.
	 */
	private boolean isSavePersonCore = false;//个人核心数据是否保存成功
	private boolean isSaveCompanyCore = false;//企业核心数据是否保存成功
	
	private EditText cur_editText;
	/**
	 * Holds "true" or "false" for each row index, in the same order as the enterpriseCoreKey
	 * array; "true" marks a company row and "false" a personal row.
	 */
	private String[] isEnterpriseCoreKey;//判断是企业还是个人
	
	private String[] CompanyType;//公司类型
	private String[] OccupationKeyName;
	
	private TextView tv_next;
	
	private RobotReferralConditionActivity activity;
	/**
	 * Set when the help screen is opened, so the next onStart keeps the company data instead of
	 * treating the return as an owner change.
	 */
	private boolean isLeave;//是否离开当前界面
	
	/**
	 * Request tags: okCallback dispatches on them, and onDestroy cancels any request still pending
	 * under them.
	 */
	private static final String SAVE_PERSONDATA = "EnterpriseCoreFragment.savePersonInfoOfCompanyCoreData";
	private static final String GET_PERSONDATA = "EnterpriseCoreFragment.getPersonInfoOfCompanyCoreData";
	private static final String SAVE_ENTERPRISEDDATA = "EnterpriseCoreFragment.saveEnterpriseCoreData";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity is assigned only when the host is RobotReferralConditionActivity; the owner
		// flag and customer ids are read from it.
		if (getActivity() instanceof RobotReferralConditionActivity) {
			activity = (RobotReferralConditionActivity) getActivity();
		} 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built and the data request sent only on the first call; later calls reuse
		// the cached rootView, so the form keeps what was typed.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fg_referral_condition, container, false);		
			initView();
			initParamer();
			getPersonInfoOfCompanyCoreData();
		}
		ViewGroup viewGroup = (ViewGroup)rootView.getParent();
		// A View can have only one parent, so the cached view is detached from its old container
		// before it is returned again.
		if (viewGroup != null) {
			viewGroup.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// dataJson is non-null only after data has loaded. If the owner answer differs from the
		// one saved at the last onStart, the chosen company is dropped and the company rows are
		// blanked.
		if (dataJson != null && !isLeave) {
			if (!StringUtil.isSame(activity.isCompanyOwner, isCompanyOwner)) {
				activity.customerCompanyInfoId = "";
				clearEnterpriseCore();
				updateBusinessView();
			}
		}
		if (isLeave) {
			isLeave = false;
		}
		isCompanyOwner = activity.isCompanyOwner;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling by tag stops callbacks from reaching views of a destroyed fragment.
		okHttp.cancelTag(SAVE_ENTERPRISEDDATA);
		okHttp.cancelTag(GET_PERSONDATA);
		okHttp.cancelTag(SAVE_PERSONDATA);
	}
	
	/**
	 * 根据个人是否为企业法人，刷新企业数据
	 */
	private void updateBusinessView() {
		// Company rows are shown and required only for an owner, but CompanyType always is.
		// Personal rows are always shown, except WorkCompany, which is hidden for an owner.
		// Example: with isCompanyOwner "false", a company row goes GONE with flagRequired false,
		// and WorkCompany stays visible.
		for (int i = 0; i < dataList.size(); i++) {
			Element ele = dataList.get(i);
			View view = container.getChildAt(i);
			if (StringUtil.isSame("true", isEnterpriseCoreKey[i])) {
				if (activity.isCompanyOwner.equals("true") || StringUtil.isSame(ele.getKey(), "CompanyType")) {					
					ele.setFlagRequired(true);
					view.setVisibility(View.VISIBLE);
				}
				else {					
					ele.setFlagRequired(false);
					view.setVisibility(View.GONE);
				}
				// Only company rows are refreshed from dataJson; personal rows keep their current
				// input.
				if (dataJson != null) {
					updateData(ele, view);
				}
			}
			else {
				if (activity.isCompanyOwner.equals("true") && StringUtil.isSame(ele.getKey(), "WorkCompany")) {
					ele.setFlagRequired(false);
					view.setVisibility(View.GONE);
				}
				else {					
					ele.setFlagRequired(true);
					view.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * 初始化字段
	 */
	private void initParamer() {
		isEnterpriseCoreKey = getResources().getStringArray(R.array.isEnterpriseCoreKey);//判断是企业还是个人
		CompanyType = getResources().getStringArray(R.array.CompanyTypeKeyName);
		OccupationKeyName = getResources().getStringArray(R.array.OccupationKeyName);
	}
	
	private void initView() {
		container  = (LinearLayout) rootView.findViewById(R.id.loan_needs_ll_info);
		transitionLayout = (TransitionLayout) rootView.findViewById(R.id.transitionLayout);
		tv_next = (TextView) rootView.findViewById(R.id.tv_btn);
		tv_next.setText("保存，且下一步");
		tv_next.setOnClickListener(activity);
		transitionLayout.setReloadListener(this);
	}
	
	/**
	 * 分别保存个人和企业数据
	 */
	@Override
	public void saveData() {
		// A non-owner has no company data to save, so that step is marked done and the call goes
		// straight to the personal save.
		if (!activity.isCompanyOwner.equals("true")) {
			isSaveCompanyCore = true;
		}
		if (!isSaveCompanyCore) {			
			saveEnterpriseCoreData();
		}
		else if (isSaveCompanyCore && !isSavePersonCore) {			
			savePersonInfoOfCompanyCoreData();
		}
		else {
			// Both flags are cleared before moving on, so a later save starts again from the
			// company step.
			isSavePersonCore = false;
			isSaveCompanyCore = false;
			activity.openRobotReferralActivity();
		}
	}
	
	/**
	 * 保存企业信息
	 */
	private void saveEnterpriseCoreData() {
		IFormbody.Builder builder = getFormData("true");
		PromptManager.showProgressDialog(getActivity(), null, "保存中");
		okHttp.post(ConstantValues.uri.SAVECREDITENTERPRISECOREDATA, builder.build(), SAVE_ENTERPRISEDDATA, okCallback);
	}
	
	/**
	 * 获取个人数据项
	 */
	private void getPersonInfoOfCompanyCoreData() {
		// The id is appended to the query string as it is, with no encoding.
		okHttp.get(ConstantValues.uri.PERSONINFOOFCOMPANYCOREDATA + "?customerPersonInfoId=" + activity.customerPersonInfoId, GET_PERSONDATA, okCallback);
	}
	
	/**
	 * 上传个人信息
	 */
	private void savePersonInfoOfCompanyCoreData() {
		IFormbody.Builder builder = getFormData("false");
		PromptManager.showProgressDialog(getActivity(), null, "保存中");
		okHttp.post(ConstantValues.uri.PERSONINFOOFCOMPANYCOREDATA, builder.build(), SAVE_PERSONDATA, okCallback);
	}
	
	@Override
	public void initData() {
		String[] key = getResources().getStringArray(R.array.enterpriseCoreKey);
		String[] name = getResources().getStringArray(R.array.enterpriseCoreKeyName);
		// Walks the key and name arrays in step, so they must be the same length. Each row's
		// initial value comes from the inherited changeValue for its key.
		for(int i = 0; i < name.length; i++){
			String value = changeValue(key[i]);
			Element ele = new Element();
			ele.setKey(key[i]);
			ele.setKeyName(name[i]);
			ele.setValue(value);
			ele.setRawValue(value);
			ele.setKeyName(name[i]);
			ele.setFlagRequired(true);
			dataList.add(ele);
			if (StringUtil.isNotEmpty(value)) {
				value = getNameByValue(name[i], value);
				if (StringUtil.isEmpty(value)) {
					ele.setValue(value);
					ele.setRawValue(value);
				}
			}
			View view;
			// Yes/no rows use a pair of checkboxes at child indexes 4 (yes) and 2 (no) of the row
			// layout; updateData reads the same indexes.
			if (name[i].equals("企业有无缴纳社保") || name[i].equals("企业有无公积金") || name[i].equals("个人有无缴纳社保") || name[i].equals("个人有无公积金")) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_referral_condition_checkbox, container, false);
				view.setTag(false);
				CheckBox cb_checked = (CheckBox) ((ViewGroup) view).getChildAt(4);
				CheckBox cb_unchecked = (CheckBox) ((ViewGroup) view).getChildAt(2);
				// Tag scheme read by onCheckedChanged: the plain tag is the row index, the tag
				// under a box's own id is its partner box, and the tag under R.id.tv_checked is 1
				// for yes and 2 for no.
				cb_checked.setTag(i);
				cb_unchecked.setTag(i);
				cb_checked.setTag(cb_checked.getId(), cb_unchecked);
				cb_unchecked.setTag(cb_unchecked.getId(), cb_checked);
				cb_checked.setTag(R.id.tv_checked, 1);
				cb_unchecked.setTag(R.id.tv_checked, 2);
				cb_checked.setOnCheckedChangeListener(this);
				cb_unchecked.setOnCheckedChangeListener(this);
				// Any stored value other than "true" or "false" leaves both boxes unchecked.
				if (value.equals("true")) {
					cb_checked.setChecked(true);
				}
				else if (value.equals("false")) {
					cb_unchecked.setChecked(true);
				}
			}
			else if (name[i].equals("员工人数") || name[i].equals("企业近半年月均净收入") || name[i].equals("个人近半年月均收入") || key[i].equals("WorkCompany")) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_referral_condition_input, container, false);
				view.setTag(true);
				TextView tv_unit = (TextView) view.findViewById(R.id.tv_unit);
				// The EditText is the fifth child of the row's first child group, so this lookup
				// depends on that layout order.
				EditText et_text = (EditText) ((ViewGroup)((ViewGroup)view).getChildAt(0)).getChildAt(4);
				et_text.setTag(i);
				et_text.setText(value);
				if (name[i].equals("员工人数")) {
					tv_unit.setVisibility(View.VISIBLE);
					// Each input gets a small fixed id from 0 to 3, so afterTextChanged can tell
					// the comma-formatted income field (id 2) from the others.
					et_text.setId(0);
					tv_unit.setText(getResources().getString(R.string.unit_people));
					et_text.setInputType(InputType.TYPE_CLASS_NUMBER);
					addTextChangedListener(et_text, i);
				}
				else if (name[i].equals("企业近半年月均净收入")) {
					tv_unit.setVisibility(View.VISIBLE);
					et_text.setId(1);
					tv_unit.setText(getResources().getString(R.string.unit_million_yuan));
					et_text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					ImageView iv_help = (ImageView) view.findViewById(R.id.iv_help);
					iv_help.setVisibility(View.VISIBLE);
					iv_help.setOnClickListener(this);
					addTextChangedListener(et_text, i);					
				}
				else if (name[i].equals("个人近半年月均收入")) {
					tv_unit.setVisibility(View.VISIBLE);
					// Income is shown with thousands commas; the watcher strips them again before
					// storing the value.
					et_text.setText(addComma(value));
					// Only this field is formatted live, because afterTextChanged compares ids
					// against cur_editText.
					cur_editText = et_text;
					et_text.setId(2);
					tv_unit.setText(getResources().getString(R.string.unit_yuan));
					et_text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL );
					addTextChangedListener(et_text, i);					
				}
				else if (key[i].equals("WorkCompany")) {
					et_text.setId(3);
					addTextChangedListener(et_text, i);	
				}
			}
			else {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_referral_condition_select, container, false);
				// For select rows, tv_select's plain tag holds the field name that onClick
				// dispatches on, and the tag under its id holds the row index.
				view.setTag(false);
				TextView tv_select = (TextView) view.findViewById(R.id.tv_select);
				tv_select.setTag(name[i]);
				tv_select.setText(value);
				tv_select.setTag(tv_select.getId(), i);
				tv_select.setOnClickListener(this);
			}
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_title.setText(name[i]);
			// Rows 6, 8 and 13 get an extra 10dp top margin, which puts a gap before them in the
			// list.
			if (i == 6 || i == 8 || i == 13) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
				params.topMargin = DensityUtil.dip2px(activity, 10);
				view.setLayoutParams(params);
			}
			// Rows are added in array order, which keeps container child i paired with dataList
			// element i.
			container.addView(view);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_help:
			isLeave = true;
			Intent intent = new Intent(activity, IncomeStatementActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.tv_select:
			// cur_textView and cur_element record the tapped row, so the dialog, date picker or
			// activity result writes back to the correct field.
			cur_textView = (TextView) v;
			String tag = v.getTag().toString();
			int position = (int) v.getTag(v.getId());
			cur_element = dataList.get(position);
			if (tag.equals("企业名称")) {
				Intent intent1 = new Intent(activity, ChioceCompamyActivity.class);
				// The result comes back through onActivityResult with the chosen company's id,
				// name and stored company data.
				activity.startActivityForResult(intent1, 2);
			}
			else if (tag.equals("公司类型")) {
				showSelectStringDialog(CompanyType);
			}
			else if (tag.equals("成立时间") || tag.equals("入职时间") || tag.equals("担任当前职位开始时间")) {
				initCalendar();
				initDatePickerDialog();
				dateDialog.show();
			}
			else if (tag.equals("职位")) {
				showSelectStringDialog(OccupationKeyName);
			}
			else if (tag.equals("所在公司占股比例")) {
				// Share choices: index 0 is a fixed label and indexes 1 to 100 are percentages,
				// for example items[25] is "25%".
				String[] items = new String[101];
				items[0] = "个体工商户";
				for (int i = 1; i <= 100; i++) {
					items[i] = i + "%";
				}
				showSelectStringDialog(items);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 更新界面数据
	 * @param ele
	 * @param view
	 */
	private void updateData(Element ele, View view) {
		String name = ele.getKeyName();
		// The value is read again from dataJson through changeValue, so this reflects a new or
		// cleared company.
		String value = changeValue(ele.getKey());
		if (name.equals("企业有无缴纳社保") || name.equals("企业有无公积金")) {
			CheckBox cb_checked = (CheckBox) ((ViewGroup) view).getChildAt(4);
			CheckBox cb_unchecked = (CheckBox) ((ViewGroup) view).getChildAt(2);
			ele.setValue("");
			if (value.equals("true")) {
				cb_checked.setChecked(true);
				ele.setValue("true");
				ele.setRawValue("true");
			}
			else if (value.equals("false")) {
				cb_unchecked.setChecked(true);
				ele.setValue("false");
				ele.setRawValue("false");
			}
			else {
				cb_checked.setChecked(false);
				cb_unchecked.setChecked(false);
				ele.setValue("");
				ele.setRawValue("");
			}
		}
		else if (name.equals("员工人数") || name.equals("企业近半年月均净收入")) {
			ViewGroup viewGroup = (ViewGroup)((ViewGroup)view).getChildAt(0);
			EditText et_text = (EditText) viewGroup.getChildAt(4);
			et_text.setText(value);
			ele.setValue(value);
			ele.setRawValue(value);
		}
		else {
			TextView tv_select = (TextView) view.findViewById(R.id.tv_select);
			// Coded fields such as position and company type are stored as numbers but shown by
			// name.
			tv_select.setText(getNameByValue(name, value));
			ele.setValue(value);
			ele.setRawValue(value);
		}
	}
	
	/**
	 * 根据编号获得名称
	 */
	private String getNameByValue(String name, String value) {
		try {
			if (name.equals("职位")) {
				// Codes are 1-based: "3" maps to OccupationKeyName[2]. A non-numeric or
				// out-of-range code throws and falls back to an empty string; fields with other
				// names return the value unchanged.
				int index = Integer.parseInt(value) - 1;
				value = OccupationKeyName[index];
			}
			else if (name.equals("公司类型")) {
				int index = Integer.parseInt(value) - 1;
				value = CompanyType[index];
			}
		} catch (Exception e) {
			value = "";
		}
		return value;
	}
	
	/**
	 * 多选框点击事件的回调
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the partner first runs this listener again for the partner with isChecked
		// false, which stores "". The code below then overwrites that with this box's "true" or
		// "false". Unchecking the only checked box leaves the value "".
		if (isChecked) {
			((CheckBox) buttonView.getTag(buttonView.getId())).setChecked(false);
		}
		int position = (int) buttonView.getTag(R.id.tv_checked);
		String value = "";
		if (isChecked) {
			if (position == 1) {
				value = "true";
			}
			else {
				value = "false";
			}
		}
		int tag = (int) buttonView.getTag();
		dataList.get(tag).setValue(value);
	}
	
	/**
	 * 获取选择的公司数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// 未选择公司直接返回时没有数据
		if (data == null) {
			return;
		}
		String CustomerId = data.getStringExtra("CompanyId");
		String CompanyName = data.getStringExtra("CompanyName");
		String EnterpriseCoreData = data.getStringExtra("EnterpriseCoreData");
		cur_textView.setText(CompanyName);
		cur_element.setValue(CompanyName);
		// Picking the same company again changes only the shown name. A different company replaces
		// all company fields with the data sent back by the picker.
		if (!StringUtil.isSame(activity.customerCompanyInfoId, CustomerId)) {
			activity.customerCompanyInfoId = CustomerId;
			try {
				clearEnterpriseCore();
				JSONObject result = new JSONObject(EnterpriseCoreData);
				Iterator<String> it = result.keys();
				while (it.hasNext()) {
					String key = it.next();
					String value = result.getString(key);
					if ("DoPaySocialInsurance".equals(key)) {
						// The picker data uses DoPaySocialInsurance, while the form row key is
						// DoPayCompanySocialInsurance; getFormData maps it back when sending.
						key = "DoPayCompanySocialInsurance";
					}
					dataJson.put(key, value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}		
			updateBusinessView();
		}
	}
	
	/**
	 * 清除企业核心数据
	 */				
	private void clearEnterpriseCore() {
		try {
			String[] key = getResources().getStringArray(R.array.enterpriseCoreKey);
			// dataJson can still be null here if the initial load failed, so it is created before
			// any field is blanked.
			if (dataJson == null) {
				dataJson = new JSONObject();
			}
			dataJson.put("CustomerCompanyInfoId", "");
			for (int i = 0; i < key.length; i++) {
				// Only keys marked as company rows are blanked; personal answers in dataJson stay.
				if (StringUtil.isSame("true", isEnterpriseCoreKey[i])) {
					dataJson.put(key[i], "");
				}
			}
		} catch (JSONException e) {

		}									
	}
	
	@Override
	public void showSelectStringDialog(final String[] items) {
		SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity());
		dialog.setItems(items, new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String tag = cur_textView.getTag().toString();
				// The label is stored first. Position and company type then replace it with the
				// 1-based code (which + 1), the same scheme getNameByValue decodes.
				cur_element.setValue(items[which]);
				cur_textView.setText(items[which]);
				if (tag.equals("职位")) {
					cur_element.setValue(String.valueOf(which + 1));
				}
				else if (tag.equals("公司类型")) {
					cur_element.setValue(String.valueOf(which + 1));
				}
			}
		});
		dialog.show();
	}
	
	@Override
	public void addTextChangedListener(final EditText editText, final int index) {
		editText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						// Income is stored without the display commas, for example "12,500" is
						// stored as "12500".
						if (StringUtil.isSame(dataList.get(index).getKey(), "AveragePersonalMonthlyIncome")) {
							dataList.get(index).setValue(s.toString().replaceAll(",", ""));
						}
						else {							
							dataList.get(index).setValue(s.toString());
						}
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// Calling setText from inside afterTextChanged fires the watcher again on
						// the same thread. The outer call sets isUpdate to false and formats, the
						// nested call sets it back to true without formatting, and the cursor is
						// moved to the end.
						if (cur_editText != null && cur_editText.getId() == editText.getId()) {
							if (isUpdate) {
								isUpdate = !isUpdate;
								String text = addComma(s.toString());
								cur_editText.setText(text);
								cur_editText.setSelection(text.length());
							}else{
								isUpdate = !isUpdate;
							}
						}					
					}
				});
	}

	/**
	 * With "true" the body carries the company id, every company row and CompanyType. With "false"
	 * it carries the personal rows. CustomerPersonInfoId is sent in both cases.
	 */
	public IFormbody.Builder getFormData(String isEnterprise) {
		IFormbody.Builder builder = new IFormbody.Builder();
		builder.add("CustomerPersonInfoId", activity.customerPersonInfoId);
		if (StringUtil.isSame("true", isEnterprise)) {
			builder.add("CustomerCompanyInfoId", activity.customerCompanyInfoId);
		}
		for (int i = 0; i < dataList.size(); i++) {
			Element element = dataList.get(i);
			String key = element.getKey();
			String value = element.getValue();	
			if ("DoPayCompanySocialInsurance".equals(key)) {
				key = "DoPaySocialInsurance";
			}
			if (StringUtil.isSame(isEnterprise, isEnterpriseCoreKey[i])) {
				builder.add(key, value);
			}
			if (StringUtil.isSame("true", isEnterprise) && StringUtil.isSame(key, "CompanyType")) {
				builder.add(key, value);
			}
		}
		return builder;
	}
	
	private OkStringCallBack okCallback = new OkStringCallBack(EnterpriseCoreFragment.this) {

		@Override
		public void onResponse(Object tag, Response response, String t) {
			if (tag.equals(GET_PERSONDATA)) {		    				    				
				transitionLayout.showContent();
				try {
					JSONObject json = new JSONObject(t);
					// The form is built after the parse whether Status was true or false, or the
					// JSON failed. On failure dataJson keeps its earlier value, so the rows may
					// start empty.
					if(json.getBoolean("Status")){
						dataJson = json.getJSONObject("Result");
					}else{
						if(StringUtil.isNotEmpty(json.getString("Message"))){
							PromptManager.showToast(getActivity(), json.getString("Message"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				initData();
				updateBusinessView();
			}
			else if (tag.equals(SAVE_ENTERPRISEDDATA)) {
				PromptManager.closeProgressDialog();
				try {
					JSONObject json = new JSONObject(t);
					if(json.getBoolean("Status")){
						// Marks the company step done and calls saveData again, which goes on to
						// the personal save.
						isSaveCompanyCore = true;
						saveData();
					}else{
						if(StringUtil.isNotEmpty(json.getString("Message"))){
							PromptManager.showToast(getActivity(), json.getString("Message"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if (tag.equals(SAVE_PERSONDATA)) {
				PromptManager.closeProgressDialog();
				try {
					JSONObject json = new JSONObject(t);
					if (json.getBoolean("Status")) {
						// The personal step is marked done before saveData, so that call ends the
						// flow and opens the next screen.
						isSavePersonCore = true;
						updateFormValue();
						saveData();
					}
					else {
						if(StringUtil.isNotEmpty(json.getString("Message"))){
							PromptManager.showToast(getActivity(), json.getString("Message"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			if (tag.equals(GET_PERSONDATA)) {
				// A failed first load shows the reload state; its button calls reload(), which
				// sends the same request again.
				transitionLayout.showReload();
			}
			else if (tag.equals(SAVE_PERSONDATA) || tag.equals(SAVE_ENTERPRISEDDATA)) {
				PromptManager.closeProgressDialog();
				PromptManager.showToast(getActivity(), R.string.fail_message);
			}
		}	
	};
	
	@Override
	public void reload() {
		// Shows the loading state again before the request goes out, and the GET_PERSONDATA
		// response switches back to the content.
		transitionLayout.showLoading();
		getPersonInfoOfCompanyCoreData();
	}

}
