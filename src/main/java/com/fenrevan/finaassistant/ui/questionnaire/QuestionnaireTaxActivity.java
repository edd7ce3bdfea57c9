/*
 * Loads the tax-proof records for one questionnaire record from the server, shows one input row
 * per field per record, and posts the edited values back as a JSON array. onCreate resets the
 * static FundProQuestColumnInputRecords store, reads the intent extras and the parallel key/name
 * arrays, then issues the GET. The response is parsed into dataJson, and initData inflates rows
 * into container while filling dataList with one Element per row. dataList is ordered record by
 * record, so row index = name.length * record + field. TextWatchers keep dataList values current,
 * and focus loss logs edits per record. Saving runs checkForm and then getFormJson, and the back
 * button compares each raw value with its current value.
 */
package com.fenrevan.finaassistant.ui.questionnaire;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.questionnaire.entity.FundProQuestColumnInputRecords;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Des: 问卷调查---报税证明
 */

public class QuestionnaireTaxActivity extends BaseActivity implements TransitionLayout.ReloadListener, View.OnFocusChangeListener {
	private ToolBarUtil barUtil;
	// 是否允许编辑
	private boolean isCanEdit;
	// 获取信息
	public static final String GET_INFO = "QuestionnaireTaxActivity.Get_QuestionnaireTax";
	// 保存信息
	public static final String SAVE_INFO = "QuestionnaireTaxActivity.Save_QuestionnaireTax";
	// 问卷调查记录的ID
	private String FundProductQuestUserRecordId;
	private LinearLayout container;
	private TransitionLayout transitionLayout;// 数据加载页
	public JSONArray dataJson;
	public Element cur_element;
	public TextView cur_textView;
	private List<Element> dataList = new ArrayList<>();// 保存数据
	/**
	 * Parallel arrays from resources: initData loops over name.length and reads key[i] at the same
	 * index, so key must have at least as many entries as name.
	 */
	private String[] key, name;
	private View rl_bottom;
	private TextView tv_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_questionnaire_tax);
		initParamer();
		initView();
		initListener();
		clearFocus();
		getData();
	}

	/**
	 * 初始化参数
	 */
	private void initParamer() {
		// The record store is static, so it is emptied here to make record indexes start at 0,
		// matching the addRecordNumber calls in initData and the lookups in getFormJson.
		FundProQuestColumnInputRecords.clearRecords();// 清空静态数据
		// The extra defaults to true, so a screen opened without IsBrowse is read-only.
		isCanEdit = !getIntent().getBooleanExtra("IsBrowse", true);// false可编辑；true不能编辑
		FundProductQuestUserRecordId = getIntent().getStringExtra(
				"FundProductQuestUserRecordId");
		key = getResources().getStringArray(R.array.taxDeclarationKey);
		name = getResources().getStringArray(R.array.taxDeclarationKeyName);
	}

	public void initView() {
		barUtil = new ToolBarUtil(this);
		barUtil.setToolBar("报税证明信息", QuestionnaireTaxActivity.this);
		transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
		container = (LinearLayout) findViewById(R.id.ll_container);
		tv_save = (TextView) findViewById(R.id.tv_btn);
		tv_save.setText("保存");
		rl_bottom = findViewById(R.id.tv_btn_bottom);
		if(!isCanEdit){
			rl_bottom.setVisibility(View.GONE);
		}
	}

	private void initListener() {
		transitionLayout.setReloadListener(this);
		// Save clicks go to onClick, which dispatches on the view id.
		tv_save.setOnClickListener(this);
	}

	/**
	 * 获取基本信息
	 */
	private void getData() {
		// The record id is appended to the base URL, and the GET_INFO tag routes the reply in
		// okCallback.
		okHttp.get(ConstantValues.uri.QUESTIONNAIRETAXGET
				+ FundProductQuestUserRecordId, GET_INFO, okCallback);
	}

	/**
	 * 保存报税证明
	 */
	private void doSave() {
		// When checkForm fails it has already shown a toast, so no request and no progress dialog
		// are started.
		if (checkForm()) {
			PromptManager.showProgressDialog(this, null, "保存中...");
			okHttp.postJson(ConstantValues.uri.QUESTIONNAIRETAXSAVE,
					getFormJson(), SAVE_INFO, okCallback);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Each server record j yields name.length rows; for example, with 5 names, field 2 of
		// record 1 gets flat index 5*1+2 = 7 in dataList.
		for (int j = 0; j < dataJson.length(); j++) {
			FundProQuestColumnInputRecords.addRecordNumber();// 添加一条记录
			for (int i = 0; i < name.length; i++) {
				String value = changeValue(key[i], j);
				Element ele = new Element();
				ele.setKey(key[i]);
				ele.setKeyName(name[i]);
				ele.setFlagRequired(true);
				ele.setValue(value);
				ele.setRawValue(value);
				dataList.add(ele);
				// 压入布局
				View view = LayoutInflater.from(this).inflate(
						R.layout.item_referral_condition_input, container,
						false);
				view.setTag(true);// 是否必填
				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				TextView tv_unit = (TextView) view.findViewById(R.id.tv_unit);
				ViewGroup viewGroup = (ViewGroup) view;
				ViewGroup ll_content = (ViewGroup) viewGroup.getChildAt(0);
				// The EditText is found by position as the fifth child of the row's first child,
				// so the row layout must keep that structure or this cast fails.
				EditText et_text = (EditText) ll_content.getChildAt(4);
				tv_title.setText(name[i]);
				// The month row is read-only: its stored value is reformatted to year-month for
				// display only and gets no TextWatcher, so its dataList value stays as loaded.
				if (!StringUtil.isSame(name[i], "报税证明所属月份")) {
					et_text.setText(value);
					tv_unit.setVisibility(View.VISIBLE);
					tv_unit.setText(getResources().getString(R.string.unit_yuan));
					// The two flags are distinct bits, so adding them gives the same result as
					// OR-ing them: numeric input that allows a decimal point.
					et_text.setInputType(InputType.TYPE_CLASS_NUMBER
							+ InputType.TYPE_NUMBER_FLAG_DECIMAL);
					// The flat index stored in the tag lets onFocusChange find the matching
					// Element and its record (index / name.length).
					et_text.setTag(name.length * j + i);// 标识当前是第几项数据
					et_text.setOnFocusChangeListener(this);
					addTextChangedListener(et_text, name.length * j + i);
				} else {
					tv_unit.setVisibility(View.GONE);
					et_text.setEnabled(false);
					et_text.setText(DateUtil.format(value,
							"yyyy-MM-dd'T'HH:mm:ss", "yyyy年MM月"));
				}
				if(!isCanEdit){
					et_text.setEnabled(false);
					et_text.setHint("暂无");
					if(StringUtil.isEmpty(value)){
						tv_unit.setVisibility(View.GONE);
					}
				}
				// The last field of each record gets a 10dp bottom margin, which visually
				// separates consecutive records.
				if (i == name.length - 1) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
							.getLayoutParams();
					params.bottomMargin = DensityUtil.dip2px(this, 10);
					view.setLayoutParams(params);
				}
				// The ID row is hidden but still has an Element in dataList, so its value is still
				// sent with the record when saving.
				view.setVisibility(StringUtil.isSame(name[i], "报税证明ID") ? View.GONE:View.VISIBLE);
				container.addView(view);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clearing focus first makes a focused field lose focus, which fires onFocusChange and
		// logs the last edit before saving or the change check runs.
		clearFocus();
		switch (v.getId()) {
		case R.id.tv_btn:
			doSave();
			break;
		case R.id.toolbar_iv_back:
			// A confirmation is shown only if some field's current value differs from the value it
			// was loaded with.
			if (isFormChange()) {
				showQuitDialog(this, "是否放弃已修改的"
						+ barUtil.getTitle().getText().toString() + "？");
			} else {
				finish();
			}
			break;
		}
	}

	/**
	 * 校验录入的信息
	 */
	private boolean checkForm() {
		boolean isOk = true;
		for (int i = 0; i < dataList.size(); i++) {
			Element element = dataList.get(i);
			String key = element.getKey();
			String value = element.getValue();
			// Only the three amount keys are range-checked, and empty amounts are skipped. The
			// first out-of-range value shows a toast and stops the scan.
			if ((key.equals("PreTaxSales") || key.equals("OutputAmount") || key
					.equals("TaxSales"))
					&& StringUtil.isNotEmpty(value)
					&& StringUtil.isOutOfRange(element.getValue())) {
				isOk = false;
				PromptManager.showToast(this, "金额不能超过一亿");
				break;
			}
		}
		return isOk;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private String getFormJson() {
		JSONObject jsonObject;
		JSONArray jsonArray = new JSONArray();
		try {
			boolean isEmpty = true;
			jsonObject = new JSONObject();
			for (int i = 0; i < dataList.size(); i++) {
				Element element = dataList.get(i);
				String key = element.getKey();
				String value = element.getValue();
				// isEmpty becomes false once any amount field has a value; this check runs before
				// the record-boundary block below.
				if ((key.equals("PreTaxSales") || key.equals("OutputAmount") || key
						.equals("TaxSales"))
						&& StringUtil.isNotEmpty(value)) {
					isEmpty = false;
				}
				// Index 0, name.length, 2*name.length, and so on is the first field of a record.
				// At that point the previously appended object is removed while isEmpty is still
				// true, and then a fresh object is started.
				if (i % name.length == 0) {// 每条记录开始时进一次
					if (isEmpty && jsonArray.length() > 0) {
						jsonArray.remove(jsonArray.length() - 1);// 删除最后一条是空数据
					}
					isEmpty = true;// 每条记录开始时将isEmpty置为初始true
					jsonObject = new JSONObject();
					jsonObject.put("FundProductQuestUserRecordId",
							FundProductQuestUserRecordId);
					// Attaches the change log kept for record i / name.length, so inputRecords
					// must hold one entry per record added in initData.
					jsonObject.put("FundProQuestColumnInputRecords",
							FundProQuestColumnInputRecords.inputRecords
									.get(i / name.length));
					jsonArray.put(jsonObject);
				}
				jsonObject.put(key, value);
				// After the final field, the last record's object is removed if isEmpty is still
				// true, because no later record boundary would do it.
				if (i + 1 == dataList.size() && isEmpty && jsonArray.length() > 0) {// 处理最后一条空数据
					jsonArray.remove(jsonArray.length() - 1);
				}
			}
		} catch (JSONException e) {
		}
		return jsonArray.toString();
	}

	/**
	 * 获取对应的数值
	 * 
	 * @param key
	 */
	private String changeValue(String key, int i) {
		String value = "";
		try {
			// getJSONObject and getString throw when the index or key is absent, and the catch
			// below then leaves the value as an empty string.
			JSONObject jsonObject = dataJson.getJSONObject(i);
			if (jsonObject != null && StringUtil.isNotEmpty(jsonObject.getString(key))) {
				value = jsonObject.getString(key);
				if (key.equals("PreTaxSales") || key.equals("OutputAmount")
						 || key.equals("TaxSales")) {
					// Only the amount fields are passed through CharUtil.subZeroAndDot before
					// being shown and stored as the raw value.
					value = CharUtil.subZeroAndDot(value);
				}
			}
		} catch (Exception e) {
		}
		return value;
	}

	private boolean isFormChange() {
		boolean isChange = false;
		for (Element ele : dataList) {
			// rawValue is set equal to value at load and only the TextWatcher changes value, so
			// any typed change (even one typed back) is compared here.
			if (!ele.getRawValue().equals(ele.getValue())) {
				isChange = true;
				break;
			}
		}
		return isChange;
	}

	private OkStringCallBack okCallback = new OkStringCallBack(this) {
		@Override
		public void onResponse(Object tag, Response response, String t) {
			if (tag.equals(GET_INFO)) {// 获取报税证明信息
				// Content is shown before parsing. On a parse error the reload view is shown.
				transitionLayout.showContent();
				try {
					// A body that is not a JSON array throws here and switches to the reload view
					// instead of building rows.
					dataJson = new JSONArray(t);
					initData();
				} catch (JSONException e) {
					transitionLayout.showReload();
				}
			} else if (tag.equals(SAVE_INFO)) {// 保存报税证明信息
				PromptManager.closeProgressDialog();
				try {
					JSONObject json = new JSONObject(t);
					// A missing Status or Message key throws JSONException and falls to the
					// generic failure toast; Status false with an empty Message shows nothing.
					if (json.getBoolean("Status")) {
						PromptManager.showToast(QuestionnaireTaxActivity.this,
								"保存成功");
						finish();
					} else {
						if (StringUtil.isNotEmpty(json.getString("Message"))) {
							PromptManager.showToast(
									QuestionnaireTaxActivity.this,
									json.getString("Message"));
						}
					}
				} catch (JSONException e) {
					PromptManager.showToast(QuestionnaireTaxActivity.this,
							R.string.fail_message);
				}
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			// On a network failure the GET shows the reload view, and the save closes its progress
			// dialog before the toast.
			if (tag.equals(GET_INFO)) {// 获取报税证明信息
				transitionLayout.showReload();
			} else if (tag.equals(SAVE_INFO)) {// 保存报税证明信息
				PromptManager.closeProgressDialog();
				PromptManager.showToast(QuestionnaireTaxActivity.this,
						R.string.fail_message);
			}
		}
	};

	@Override
	public void reload() {
		transitionLayout.showLoading();
		// Refetches through the same callback path, so a successful reply runs initData again.
		getData();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			// Only amount EditTexts have this listener, and each carries an Integer tag set in
			// initData, so the cast holds.
			int position = (Integer) ((EditText) v).getTag();
			FundProQuestColumnInputRecords.createRecord(dataList.get(position),
					position / name.length);
		}
	}

	private void addTextChangedListener(final EditText editText,
			final int index) {
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The value is written on every keystroke, so dataList always mirrors the EditText
				// content.
				dataList.get(index).setValue(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 清除EditText焦点
	 */
	private void clearFocus() {
		// Making the container focusable in touch mode and requesting focus on it takes focus away
		// from any EditText.
		container.setFocusable(true);
		container.setFocusableInTouchMode(true);
		container.requestFocus();
		container.requestFocusFromTouch();
	}

	/**
	 * 退出对话框
	 * 
	 * @param context
	 * @param msg
	 */
	private void showQuitDialog(Context context, String msg) {
		// The "取消" button only dismisses the dialog; the "放弃" button dismisses it and closes the
		// screen, discarding unsaved edits.
		PromptManager.showSureDialog(context, msg, "取消", "放弃",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						finish();
					}
				});
	}
}
