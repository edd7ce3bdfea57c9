/*
 * Builds an editable form for one insurance record of a mortgaged car, fills it from intent extras
 * and string resources, and posts the entries to the server. initData creates one Element per key
 * and one row view in insurance_root in the same order, so dataList index i and child i of
 * insurance_root describe the same field; checkForm and checkRegular rely on that pairing. Each
 * Element holds rawValue, the value at load or after the last in-place save, and value, the
 * current value; isFormChange compares the two to decide whether leaving asks to save. Select rows
 * write through cur_textView and cur_element, which onClick sets before any picker dialog opens.
 */
package com.fenrevan.finaassistant.ui.archives.mortgage;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.archives.RegularCheck;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.bean.Template.Field;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.CarInsurance;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 车辆 保险信息
 */
public class CarInsuranceAddActivity extends BaseActivity implements
		OnClickListener, OnDateSetListener {

	/**
	 * Tag attached to the save request so onDestroy can cancel it by the same tag.
	 */
	private static String DO_SAVE_INSURANCE = "VehicleInsuranceAddActivity.doSave";

	private ImageView top_back;
	private TextView top_title;
	private LinearLayout insurance_root;
	private IButton insurance_add_bt_save;

	/**
	 * Set by onClick for a select row and read later by onDateSet, showSelectStringDialog and
	 * showEditDialog, so those callbacks always write to the row the user last tapped.
	 */
	private TextView cur_textView; // 记录当前点击的textView

	private Element cur_element;

	private DatePickerDialog dateDialog;
	private int mYear;
	private int mMonth;
	private int mDay;

	private CarInsurance insurance; // 车辆保险信息

	/**
	 * Returned to the caller with the saved record; it stays -1 unless type is 1 and the intent
	 * carries a position.
	 */
	private int position = -1;// 记录当前修改或删除的位置
	private int type; // type=0, 添加，type=1,修改

	private String customerPersonInfoId;
	private String creditApplicationId;
	private String creditMortgageCarId;
	/**
	 * Only filled in edit mode, from the incoming record; it is sent with every save, and
	 * onBackPressed returns a result when it is non-empty.
	 */
	private String creditMortgageCarInsuranceId;

	private boolean isCustomer;
	private List<Element> dataList = new ArrayList<Element>();
	private List<Field> insuranceField = new ArrayList<Field>();

	/**
	 * Chooses what happens after a successful save: false keeps an edit-mode screen open, true
	 * returns the record and closes.
	 */
	private boolean isExit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_car_insurance_add);

		initView();
		initParameter();
		initData();
		initListener();
		initDatePickerDialog();
	}

	private void initListener() {
		top_back.setOnClickListener(this);
		insurance_add_bt_save.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_vehicle_select:// 选择按钮
			cur_textView = (TextView) v;
			// The tag is the row index stored by initData, so it picks the matching Element in
			// dataList.
			int index = Integer.valueOf(cur_textView.getTag().toString());
			cur_element = dataList.get(index);
			showSelectDialog(index);
			break;
		case R.id.vehicle_insurance_add_activity_bt_save:

			// Required fields are checked first; the pattern check runs only when none is missing,
			// because || stops at the first failure.
			if (!checkForm() || !checkRegular()){
				return;
			}
			// A form with every value blank closes without sending a request.
			if (checkNullForm()) {
				finish();
			} else {
				// Marks this save as coming from the button, so a successful save in edit mode
				// refreshes the baseline instead of closing.
				isExit = false;
				doSaveInsurance();
			}
			break;
		case R.id.top_back:// 返回
			onBackPressed();
			break;
		}
	}

	private void initView() {

		top_back = (ImageView) findViewById(R.id.top_back);
		top_back.setImageResource(R.drawable.generic_icon_back_click);
		top_back.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("可抵押车辆保险信息");
		insurance_add_bt_save = (IButton) findViewById(R.id.vehicle_insurance_add_activity_bt_save);
		insurance_root = (LinearLayout) findViewById(R.id.vehicle_insurance_root);

	}

	private void initParameter() {
		type = getIntent().getIntExtra("type", 0);
		customerPersonInfoId = getIntent().getStringExtra("CustomerPersonInfoId");
		creditApplicationId = getIntent().getStringExtra("CreditApplicationId");
		creditMortgageCarId = getIntent().getStringExtra("CreditMortgageCarId");
		isCustomer = getIntent().getBooleanExtra("IsCustomer", true);
		// Template field list; it decides which rows show a required star and, for non-customers,
		// which rows are visible.
		insuranceField = (List<Field>) getIntent().getSerializableExtra("InsuranceField");

		if (type == 1) {
			insurance = (CarInsurance) getIntent().getSerializableExtra(
					"InsuranceInfo");
			position = getIntent().getIntExtra("position", -1);
			// Edit mode needs the InsuranceInfo extra, since its id is read here directly.
			creditMortgageCarInsuranceId = insurance.CreditMortgageCarInsuranceId;
		}
	}

	private void initData() {
		Map dataMap = null;
		if (insurance!=null) {
			// Values of the existing record, looked up below by the names in the carInsuranceKey
			// array.
			dataMap = CharUtil.objectToMap(insurance);
		}
		// Row kind per index: 0 is a select row, 1 a text input, 2 a text input with its unit
		// label shown, so row 0 and row 2 are select rows and rows 1 and 3 are inputs.
		int[] keyType = new int[] { 0,2,0,1 };
		String[] name = getResources().getStringArray(R.array.carInsuranceKeyName);
		String[] key = getResources().getStringArray(R.array.carInsuranceKey);

		for (int i = 0; i < name.length; i++) {
			String value = "";
			try {
				// A missing key or a failed lookup leaves the value as an empty string.
				if (dataMap != null && dataMap.get(key[i]) != null) {
					value = dataMap.get(key[i]).toString();
				}
			} catch (Exception e) {
			}

			// 日期转换为 yyyy-MM-dd 格式
			if(key[i].equals("ExpirationDate") && StringUtil.isNotEmpty(value)){
				value = DateUtil.format(value,"yyyy-MM-dd'T'HH:mm:ss","yyyy-MM-dd");
			}

			// 保留两位小数
			if (key[i].equals("InsuranceMoney")) {
				// Cuts off, without rounding, everything after two decimals: for "1234.5678" the
				// dot is at 4, the length is 9, 9 - 4 = 5 > 3, so the value becomes substring(0,
				// 7) = "1234.56"; "12.5" stays as it is.
				int temp = value.indexOf(".");
				if (temp>-1 && value.length() - temp > 3) {
					value = value.substring(0, temp + 3);
				}
			}

			Element element = new Element();
			element.setKey(key[i]);
			element.setKeyName(name[i]);
			// Raw and current values start equal, so a freshly loaded form does not count as
			// changed.
			element.setRawValue(value);
			element.setValue(value);
			dataList.add(element);
			final int index = i;

			View view;
			if (keyType[i] == 0) {//筛选框
				view = LayoutInflater.from(this).inflate(
						R.layout.item_car_basicinfo_select, insurance_root, false);
				// "false" marks a select row; checkForm uses the tag to choose between the "请选择"
				// and "请填写" messages, and checkRegular skips these rows.
				view.setTag("false");

				TextView tv_select = (TextView) view.findViewById(R.id.tv_vehicle_select);
				tv_select.setOnClickListener(this);

				tv_select.setTag(i);
				tv_select.setText(value);
			} else {//输入框
				view = LayoutInflater.from(this).inflate(R.layout.item_car_basicinfo_input, insurance_root, false);
				TextView tv_unit = (TextView) view.findViewById(R.id.tv_vehicle_unit);
				// The EditText is taken by its position as the fourth child of the inflated row,
				// so the order of children in that layout matters.
				EditText et_txt = (EditText) ((ViewGroup) view).getChildAt(3);

				tv_unit.setVisibility(keyType[i] == 2 ? View.VISIBLE : View.GONE);

				view.setTag("true");
				et_txt.setTag(i);
				et_txt.setText(value);

				// The captured index ties this watcher to the Element added just above.
				addTextChangedListener(et_txt, index);

				if (key[i].equals("InsuranceMoney")) {
					et_txt.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				}
			}

			TextView tv_star = (TextView) view.findViewById(R.id.tv_vehicle_star);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_vehicle_name);

			tv_star.setVisibility(isFlagRequired(key[i]) ? View.VISIBLE : View.INVISIBLE);
			tv_name.setText(name[i]);

			insurance_root.addView(view);

			// 非客户本人时，只显示模板中包含的字段
			if (!isCustomer) {
				view.setVisibility(View.GONE);
				for (Field field : insuranceField) {
					if (key[i].equals(field.getFieldName())) {
						view.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
		}

	}

	/**
	 * 显示修改后退出的保存提示弹窗
	 *
	 * @param context
	 * @param title
	 */
	public void showQuitDialog(Context context, String title) {
		// The first button discards edits and closes; the second runs the same checks as the save
		// button but with isExit true, so a successful save returns the record and closes.
		PromptManager.showSureDialog(this, title, "不保存",
				"保存", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						if (!checkForm() || !checkRegular()){
							return;
						}
						if (checkNullForm()) {
							finish();
						} else {
							isExit = true;
							doSaveInsurance();
						}
					}
				});
	}

	public void showSelectDialog(int index) {
		// Only rows 2 and 0 are select rows: row 2 opens the date picker and row 0 the insurance
		// type list; other indices do nothing.
		if (index == 2) {
			dateDialog.show();
		} else if (index == 0) {
			String[] items = getResources().getStringArray(R.array.vehicleInsuranceType);
			showSelectStringDialog(items);
		}
	}

	/*
	 * 保存保险信息
	 */
	private void doSaveInsurance() {
		PromptManager.showProgressDialog(this,null,"保存中");
		IFormbody.Builder builder = new IFormbody.Builder();
		// The four id fields go first, then every Element under its own key, visible or not.
		builder.add("CreditMortgageCarInsuranceId", creditMortgageCarInsuranceId);
		builder.add("CreditMortgageCarId", creditMortgageCarId);
		builder.add("CreditApplicationId", creditApplicationId);
		builder.add("CustomerPersonInfoId", customerPersonInfoId);
		for (int i = 0; i < dataList.size(); i++) {
			Element ele = dataList.get(i);
			builder.add(ele.getKey(), ele.getValue());
		}

		String uri= ConstantValues.uri.saveCreditMortgageCarInsurance(creditApplicationId, creditMortgageCarId, isCustomer);
		
		okHttp.post(uri, builder.build(), DO_SAVE_INSURANCE,
				new OkStringCallBack(this) {

					@Override
					public void onResponse(Object tag, Response response, String t) {
						Log.d("debug", t);
						PromptManager.closeProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(t);
							// A true Status with an empty Result only closes the progress dialog;
							// a false Status shows the server's Message when it has one.
							if (jsonObject.getBoolean("Status")) {
								if (StringUtil.isNotEmpty(jsonObject.getString("Result"))) {
									PromptManager.showToast(CarInsuranceAddActivity.this, "保存成功");
									
									insurance = GsonUtils.jsonToBean(
											jsonObject.getString("Result"), CarInsurance.class);

									// An edit-mode save from the button keeps the screen open with
									// a new baseline; any other success hands the parsed record
									// back to the caller.
									if (type == 1 && !isExit) {
										updateValue();
									} else {
										onSuccessQuit();
									}
								}
							} else {
								if (StringUtil.isNotEmpty(jsonObject.getString("Message"))) {
									PromptManager.showToast(CarInsuranceAddActivity.this, jsonObject.getString("Message"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							PromptManager.showToast(CarInsuranceAddActivity.this, R.string.fail_message);
						}
					}

					@Override
					public void onFailure(Object tag, IOException e) {
						PromptManager.closeProgressDialog();
						PromptManager.showToast(CarInsuranceAddActivity.this, R.string.fail_message);
					}

				});
	}

	private void onSuccessQuit() {
		Intent intent = new Intent();
		intent.putExtra("InsuranceInfo", insurance);
		intent.putExtra("position", position);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Unchanged and already saved, the record still goes back to the caller; unchanged and
		// never saved, the default back handling runs.
		if (isFormChange()) {
			showQuitDialog(this, top_title.getText().toString() + "已修改，退出前要保存吗？"); // 如果表单修改了
		} else {
			if (StringUtil.isNotEmpty(creditMortgageCarInsuranceId)) {
				onSuccessQuit();
			} else {
				super.onBackPressed();
			}
		}
		
		hideKeyboard();
	}
	
	//修改后，更新默认值
	public void updateValue() {
		// Makes current values the new baseline, so isFormChange stays false until the next edit.
		for (Element ele : dataList) {
			ele.setRawValue(ele.getValue());
		}
	}
	
	/**
	 * A key is required only when a template field with the same name carries the required flag;
	 * keys not in the template are optional.
	 */
	private boolean isFlagRequired(String key) {
		boolean isFlagRequired = false;
		for (Field field : insuranceField) {
			if (key.equals(field.getFieldName()) && field.isFlagRequired()) {
				isFlagRequired = true;
				break;
			}
		}
		return isFlagRequired;
	}

	public void addTextChangedListener(EditText editText, final int index) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the Element in step with every keystroke, so dataList always holds what
				// the inputs show.
				dataList.get(index).setValue(s.toString());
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

	/**
	 * 判断表单是否为空
	 *
	 * @return
	 */
	public boolean checkNullForm() {
		boolean isNull = true;
		for (Element ele : dataList) {
			// Whitespace-only values count as blank because of the trim.
			if (StringUtil.isNotEmpty(ele.getValue().trim())) {
				isNull = false;
				break;
			}
		}
		return isNull;

	}

	/**
	 * 判断表单信息不能为null
	 *
	 * @return
	 */
	public boolean checkForm() {
		boolean isOk = true;
		for (int i = 0; i < dataList.size(); i++) {
			Element ele = dataList.get(i);
			ViewGroup layout = (ViewGroup) insurance_root.getChildAt(i);
			// Each checked row is reset to white first, clearing an earlier highlight; every
			// missing row is highlighted, but only the first one gets a toast.
			if (isFlagRequired(ele.getKey()) && layout.getVisibility() == View.VISIBLE) {
				ele = dataList.get(i);
				layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
				if (StringUtil.isEmpty(ele.getValue())) {
					if (isOk) {
						if ("true".equals(layout.getTag().toString())) {
							PromptManager.showToast(this, "请填写" + ele.getKeyName());
						} else {
							PromptManager.showToast(this, "请选择" + ele.getKeyName());
						}
					}
					layout.setBackgroundColor(Color.parseColor("#FFE3E1"));
					isOk = false;
				}
			}
		}
		return isOk;
	}

	/**
	 * 判断表单是否被改变
	 *
	 * @return
	 */
	public boolean isFormChange() {
		boolean isChange = false;
		for (Element ele : dataList) {
			if (!ele.getRawValue().equals(ele.getValue())) {
				isChange = true;
				break;
			}
		}
		return isChange;
	}

	/**
	 * 显示常规的单列选择模块
	 *
	 */
	public void showSelectStringDialog(final String[] items) {
		SingleChoiceDialog dialog = new SingleChoiceDialog(this);
		dialog.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choosing "其他" opens a free-text dialog instead of storing the word itself.
				if (items[which].equals("其他")) {
					showEditDialog();
				} else {
					cur_element.setValue(items[which]);
					cur_textView.setText(items[which]);
				}
			}
		});
		dialog.show();
	}

	/**
	 * 显示输入框dialog
	 */
	public void showEditDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_single_edit, null);

		final EditText edit = (EditText) view.findViewById(R.id.et_single_edit_body_text);
		TextView title = (TextView) view.findViewById(R.id.tv_single_edit_header_text);
		title.setText("请输入" + cur_element.getKeyName());

		View cancel = view.findViewById(R.id.tv_single_edit_footer_cancel);
		View ok = view.findViewById(R.id.tv_single_edit_footer_ok);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);

		final AlertDialog show = builder.show();

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard(CarInsuranceAddActivity.this, edit);
				show.dismiss();
			}
		});

		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = edit.getText().toString().trim();
				// Blank or whitespace-only input leaves the previous value unchanged.
				if (StringUtil.isNotEmpty(text)) {
					cur_textView.setText(text);
					cur_element.setValue(text);
				}

				hideKeyboard(CarInsuranceAddActivity.this, edit);
				show.dismiss();
			}
		});

		// The keyboard request runs 100 ms later, after builder.show() has put the dialog on
		// screen.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				showKeyboard(CarInsuranceAddActivity.this, edit);
			}
		}, 100);
	}

	/**
	 * 调起键盘
	 *
	 * @param context
	 * @param edit
	 */
	public void showKeyboard(Context context, View edit) {
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(edit, 0);
	}

	/**
	 * 隐藏键盘
	 *
	 * @param context
	 * @param edit
	 */
	public void hideKeyboard(Context context, View edit) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}

	/**
	 * The date picker opens on today's date.
	 */
	public void initCalendar() {
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);

	}

	public void initDatePickerDialog() {
		initCalendar();

		dateDialog = new DatePickerDialog(this, this, mYear, mMonth, mDay);
		dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// The positive button reads the picker's current date and calls onDateSet directly.
		dateDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DatePicker datePicker = dateDialog.getDatePicker();
						onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth() ,datePicker.getDayOfMonth());

					}
				});

	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		// monthOfYear is zero-based, hence the +1; month and day are not zero-padded, so month
		// index 0 and day 5 appear as "1" and "5".
		cur_textView.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		cur_element.setValue(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
	}

	@Override
	public void onDestroy() {
		// Cancels any save still in flight under this tag.
		okHttp.cancelTag(DO_SAVE_INSURANCE);
		super.onDestroy();
	}


	/**
	 * 判断正则表达式
	 * @return
	 */
	public boolean checkRegular(){
		// The same flag goes to RegularCheck for every field.
		int flag= 18;
		boolean isOk = true;
		for (int i = 0; i < dataList.size(); i++) {
			Element ele;
			ViewGroup layout = (ViewGroup) insurance_root.getChildAt(i);
			// Only visible input rows are checked, and empty values are skipped, so a blank
			// optional field passes.
			if("true".equals(layout.getTag().toString()) && layout.getVisibility() == View.VISIBLE){
				ele=dataList.get(i);
				layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
				if(StringUtil.isNotEmpty(ele.getValue())) {
					if(!RegularCheck.getRegularInstance().check(flag,ele)){
						layout.setBackgroundColor(Color.parseColor("#FFE3E1"));
						if (isOk) PromptManager.showToast(this, ele.getKeyName() + "信息填写错误");
						isOk = false;
					}
				}
			}
		}
		return isOk;
	}
}
