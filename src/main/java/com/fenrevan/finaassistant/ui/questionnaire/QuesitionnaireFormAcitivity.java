/*
 * An Android activity that shows a product questionnaire form and posts it as JSON. The name and
 * ID-card fields are filled from the launching Intent and locked, four fields are typed in, and
 * three are set through date or choice dialogs. At creation it reads a saved latitude and
 * longitude and sends a reverse-geocode request, and the callback stores the province, city and
 * district IDs and an address string for the submission. The commit button is enabled only while
 * all nine fields are non-empty. Each recorded edit appends a column name and value to the
 * parallel keys and values lists, which are posted as InputRecords with the Questionnaire object;
 * a RESULT_OK from the result screen finishes this one too.
 */
package com.fenrevan.finaassistant.ui.questionnaire;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.RYKeyboardUtil;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuesitionnaireFormAcitivity extends BaseActivity implements
		DatePickerDialog.OnDateSetListener, View.OnClickListener {
	/**
	 * 姓名
	 */
	public static final String USERNAME = "userName";
	/**
	 * ID
	 */
	public static final String ID = "id";
	/**
	 * 产品名称
	 */
	public static final String PRODUCTNAME = "productName";
	/**
	 * 产品id
	 */
	public static final String PRODUCTID = "productId";

	/**
	 * 返回
	 */
	private ImageView back;
	/**
	 * 标题
	 */
	private TextView title;

	/**
	 * 获取省市区
	 */
	private static final String GET = "QuesitionnaireFormAcitivity.GET";
	/**
	 * These four are set only by the reverse-geocode callback; if that request fails or its status
	 * is not 1, they stay null when the form is submitted.
	 */
	private String cityId;
	private String districtId;
	private String provinceId;
	private String address;
	private OkStringCallBack okCallback = new OkStringCallBack(this) {

		@Override
		public void onResponse(Object tag, Response response, String t) {
			try {
				JSONObject obj = new JSONObject(t);
				if(obj.getInt("status")==1){
					JSONObject addressJson=obj.getJSONObject("regeocode").getJSONObject
							("addressComponent");
					String adcode=addressJson.getString("adcode");
					// The adcode is split by prefix, for example "440305" gives province "440000",
					// city "440300" and district "440305".
					provinceId =adcode.substring(0, 2) + "0000";
					cityId =adcode.substring(0, 4) + "00";
					districtId =adcode;
					address=CharUtil.selectPCC(provinceId, cityId, districtId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// On failure nothing is set, so the location fields keep their previous values, null at
		// first.
		@Override
		public void onFailure(Object tag, IOException e) {

		}
	};
	/**
	 * 提交
	 */
	private IButton commit;
	/**
	 * 表单中 6个EditText
	 * 姓名,身份证,公司名称,在职月数,公司经营月数,最近6个月销售额
	 */
	private List<EditText> editValues = new ArrayList<>();

	/**
	 * 注册时间,逾期状态,手机实名是否6个月以上
	 */
	private List<TextView> textValues = new ArrayList<>();

	/**
	 * These are read from the "location" preferences, and they are null if nothing was saved under
	 * those keys.
	 */
	private String latitude;
	private String longitude;

	/**
	 * 日期选择
	 */
	private DatePickerDialog dateDialog;
	/**
	 * This holds the `which` value of the last date-dialog button pressed.
	 */
	private int mWhich = 0;
	/**
	 * This tag marks the submit request so that onDestroy can cancel it.
	 */
	private static final String ZERO = "QuesitionnaireFormAcitivity.ZERO";
	private String productId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quesitionnaire_from);
		init();
		initListener();
		changeCommitStatus();
	}


	protected void init() {
		back = findViewById(R.id.top_back);
		title = findViewById(R.id.top_title);
		commit = findViewById(R.id.commit);
		// The insertion order fixes the indices that commitFrom, the focus listener and
		// initListener use, where 0 is name, 1 is ID card, 2 is company, 3 is months employed, 4
		// is business months and 5 is sales.
		editValues.add((EditText) findViewById(R.id.v_name));
		editValues.add((EditText) findViewById(R.id.v_id));
		editValues.add((EditText) findViewById(R.id.v_companyName));
		editValues.add((EditText) findViewById(R.id.v_workMonth));
		editValues.add((EditText) findViewById(R.id.v_businissMonth));
		editValues.add((EditText) findViewById(R.id.v_saleAmount));
		// Index 0 is the registration date, 1 is the overdue status and 2 is the
		// phone-over-6-months answer.
		textValues.add((TextView) findViewById(R.id.v_registerTime));
		textValues.add((TextView) findViewById(R.id.v_overdueStatus));
		textValues.add((TextView) findViewById(R.id.v_over6M));

		back.setOnClickListener(this);
		commit.setOnClickListener(this);
		textValues.get(0).setOnClickListener(this);
		textValues.get(1).setOnClickListener(this);
		textValues.get(2).setOnClickListener(this);
		// The editable fields also take clicks, because after losing focus they are made
		// non-focusable and need onClick to make them editable again.
		editValues.get(2).setOnClickListener(this);
		editValues.get(3).setOnClickListener(this);
		editValues.get(4).setOnClickListener(this);
		editValues.get(5).setOnClickListener(this);

		startLocation();
		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setPadding(DensityUtil.dip2px(this, 10)
				, DensityUtil.dip2px(this, 9)
				, DensityUtil.dip2px(this, 10)
				, DensityUtil.dip2px(this, 11));
		// Both lists must exist before initListener attaches the watchers and focus listener that
		// append to them.
		keys = new ArrayList<>();
		values = new ArrayList<>();
		String userName = getIntent().getStringExtra(USERNAME);
		String id = getIntent().getStringExtra(ID);
		String productName = getIntent().getStringExtra(PRODUCTNAME);
		productId=getIntent().getStringExtra(PRODUCTID);
		title.setText(productName);
		// The commit button is enabled only when these two fields are non-empty, so a missing
		// extra keeps it disabled.
		editValues.get(0).setEnabled(false);
		editValues.get(1).setEnabled(false);
		editValues.get(0).setText(userName);
		editValues.get(1).setText(id);
		initDatePickerDialog();
	}

	/**
	 * 读取保存的经纬度并查询省市区
	 */
	private void startLocation() {
		SharedPreferences sp = getSharedPreferences("location", MODE_PRIVATE);
		latitude = sp.getString("Latitude", null);
		longitude = sp.getString("Longitude", null);
		// The request is asynchronous, and its result arrives in okCallback under the GET tag.
		okHttp.get(ConstantValues.uri.QQ_API(latitude, longitude), GET, okCallback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.v_companyName:
			case R.id.v_workMonth:
			case R.id.v_businissMonth:
			case R.id.v_saleAmount:
				// When the field is not already focused, it is made focusable again, focused and
				// given the keyboard.
				if (!v.hasFocus()) {
					v.setFocusable(true);
					v.requestFocus();
					v.requestFocusFromTouch();
					RYKeyboardUtil.showKeyboard(this, v);
				}
				break;
			case R.id.v_registerTime:
				// Making the edit fields non-focusable takes focus away from the one being edited,
				// so its focus listener records its value before the dialog opens.
				clearEditFocus();
				dateDialog.show();
				break;
			case R.id.v_overdueStatus:
				clearEditFocus();
				showSelectOverdueStatus();
				break;
			case R.id.v_over6M:
				clearEditFocus();
				showSelectOver6M();
				break;
			case R.id.top_back:
				finish();
				break;
			case R.id.commit:
				commitFrom();
				break;
		}
	}

	private void clearEditFocus() {
		for (EditText editText : editValues) {
			editText.setFocusable(false);
		}
	}

	private void commitFrom() {
		try {
			PromptManager.showProgressDialog(this, null, "提交中...");
			// This runs before the payload is built, so the field still being edited is added to
			// keys and values first.
			clearEditFocus();
			JSONObject jsonParent = new JSONObject();
			JSONObject questionnaire = new JSONObject();
			// One index drives both lists, and textValues is read only for i from 0 to 2.
			for (int i = 0; i < 6; i++) {
				switch (i) {
					case 0:// 姓名,注册日期
						questionnaire.put("UserName", editValues.get(i).getText().toString());
						questionnaire.put("CompanyRegisterDate", textValues.get(i).getText().toString());
						break;
					case 1:// 身份证,逾期状态
						questionnaire.put("IdCard", editValues.get(i).getText().toString());
						// The tag holds the 1-based position set in showSelectOverdueStatus, so
						// the second item is sent as "2".
						questionnaire.put("CreditOverdueStatus", textValues.get(i).getTag() + "");
						break;
					case 2:// 公司名称,手机实名是否6个月以上
						questionnaire.put("CompanyName", editValues.get(i).getText().toString());
						// The tag is the string "true" or "false", set in showSelectOver6M.
						questionnaire.put("IsPhoneRealNameOver6M", textValues.get(i).getTag().toString());
						break;
					case 3:// 在职月数

						questionnaire.put("DurationInCompany", editValues.get(i).getText().toString());
						break;
					case 4:// 公司经营月数

						questionnaire.put("CompanyBusinessMonths", editValues.get(i).getText().toString());
						break;
					case 5:// 最近6个月销售额

						questionnaire.put("LastSixMonthSaleAmount", editValues.get(i).getText().toString());
						break;
				}
			}
			questionnaire.put("Longitude", longitude);
			questionnaire.put("Latitude", latitude);
			questionnaire.put("ProvinceId", provinceId);
			questionnaire.put("CityId", cityId);
			questionnaire.put("CourtyId", districtId);
			questionnaire.put("Address", address);
			questionnaire.put("FundProductId", productId);

			// Every append adds to keys and values together, so the two lists stay the same length
			// and their indices pair up.
			int s = keys.size();
			JSONArray array = new JSONArray();
			for (int i = 0; i < s; i++) {
				JSONObject record = new JSONObject();
				record.put("FundProdQuestColumnName", keys.get(i));
				record.put("ColumnValue", values.get(i));
				array.put(record);
			}
			jsonParent.put("Questionnaire", questionnaire);
			jsonParent.put("InputRecords", array);
			okHttp.postJson(ConstantValues.uri.QUESITIONNAIRE_SAVE, jsonParent
					.toString(), ZERO, new OkStringCallBack(this) {

				@Override
				public void onResponse(Object tag, Response response, String t) {
					PromptManager.closeProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(t);
						boolean status = jsonObject.getBoolean("Status");
						String message = jsonObject.getString("Message");
						JSONObject result = jsonObject.getJSONObject("Result");
						if (status) {
							boolean CustomerPersonExists = result.getBoolean("CustomerPersonExists");
							boolean Allow = result.getBoolean("Allow");

							// The records are cleared only on success, so after a failed or
							// rejected submit a retry resends the earlier entries along with any
							// new ones.
							keys.clear();
							values.clear();
							Intent intent=new Intent(QuesitionnaireFormAcitivity.this,CommitResultActivity
									.class);
							intent.putExtra("CustomerPersonExists",CustomerPersonExists);
							intent.putExtra("Allow",Allow);
							intent.putExtra("FundProductId",productId);
							// The product type is forwarded from this activity's own Intent, and
							// it is -1 when absent.
							intent.putExtra(PRODUCTTYPE,getIntent().getIntExtra(PRODUCTTYPE,-1));
							intent.putExtra(PRODUCTNAME,getIntent().getStringExtra(PRODUCTNAME));
							// onActivityResult ignores the request code and checks only the result
							// code.
							startActivityForResult(intent,10);
						} else {
							// When Status is false, the server's Message is shown in a dialog.
							PromptManager.showKownDialog(QuesitionnaireFormAcitivity.this, message,
									"知道了");
						}
					} catch (Exception e) {
						// A parse error is only logged, and the progress dialog was already closed
						// above.
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Object tag, IOException e) {
					PromptManager.closeProgressDialog();
					PromptManager.showToast(QuesitionnaireFormAcitivity.this, "提交失败");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// A failure while building the JSON closes the progress dialog, and no request is
			// sent.
			PromptManager.closeProgressDialog();
		}
	}

	private void initListener() {
		editValues.get(2).addTextChangedListener(textWatcher);
		editValues.get(3).addTextChangedListener(textWatcher);
		editValues.get(4).addTextChangedListener(textWatcher);
		editValues.get(5).addTextChangedListener(textWatcher);
		// onTextChanged fires on each setText, so every new date appends another record for this
		// column, and all of them are sent in order.
		textValues.get(0).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				keys.add("CompanyRegisterDate");
				values.add(textValues.get(0).getText().toString());
				changeCommitStatus();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		textValues.get(1).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				keys.add("CreditOverdueStatus");
				// The choice dialog sets the tag before the text, so the tag read here is already
				// the new one.
				values.add(textValues.get(1).getTag().toString());
				changeCommitStatus();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		textValues.get(2).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				keys.add("IsPhoneRealNameOver6M");
				values.add(textValues.get(2).getTag().toString());
				changeCommitStatus();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// A field's value is recorded when it loses focus rather than on each keystroke.
		editValues.get(2).setOnFocusChangeListener(focudChange);
		editValues.get(3).setOnFocusChangeListener(focudChange);
		editValues.get(4).setOnFocusChangeListener(focudChange);
		editValues.get(5).setOnFocusChangeListener(focudChange);
	}

	/**
	 * 切换提交按钮状态
	 */
	private void changeCommitStatus() {
		if (isCommit()) {
			commit.setEnabled(true);
			commit.setButtonColor(Color.parseColor("#46afff"));
		} else {
			commit.setEnabled(false);
			commit.setButtonColor(Color.parseColor("#c8c7cc"));
		}
	}

	/**
	 * This returns true only when all six edit fields and all three selector fields hold non-empty
	 * text.
	 */
	private boolean isCommit() {
		for (EditText editText : editValues) {
			if (TextUtils.isEmpty(editText.getText().toString())) {
				return false;
			}
		}
		for (TextView editText : textValues) {
			if (TextUtils.isEmpty(editText.getText().toString())) {
				return false;
			}
		}
		return true;
	}

	public void initDatePickerDialog() {
		// The dialog is built once and opens at today's date.
		final Calendar calendar = Calendar.getInstance();
		// 获取Calendar对象中的年
		int mYear = calendar.get(Calendar.YEAR);
		// 获取Calendar对象中的月
		int mMonth = calendar.get(Calendar.MONTH);
		// 获取这个月的第几天
		int mDay = calendar.get(Calendar.DAY_OF_MONTH);
		// 创建一个DatePickerDialog实例
		dateDialog = new DatePickerDialog(this, this, mYear, mMonth, mDay);
		dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消"
				, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mWhich = which;
						dialog.cancel();
					}
				});
		// The chosen date is read from the picker and passed to dateSet, and onDateSet itself does
		// nothing.
		dateDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成"
				, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mWhich = which;
						DatePicker datePicker=dateDialog.getDatePicker();
						dateSet(datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth());
					}
				});
	}

	/**
	 * 用户输入记录：列名与对应的值
	 */
	private List<String> keys;

	private List<String> values;

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	}

	private void dateSet(int year, int monthOfYear, int dayOfMonth) {
		// The month is shifted to 1-based and both parts are padded to two digits, so monthOfYear
		// 0 and day 7 give "-01-07", while monthOfYear 10 and day 15 give "-11-15".
		String value =
				year + "-" + (monthOfYear + 1 <= 9 ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)) + "-" +
						(dayOfMonth <= 9 ? ("0" + dayOfMonth) : dayOfMonth);
		textValues.get(0).setText(value);
	}

	public void showSelectOver6M() {
		final String[] items = getResources().getStringArray(R.array.isNo);
		final SingleChoiceDialog dialog = new SingleChoiceDialog(this);
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The first item maps to "true" and any other to "false", and the tag is set
				// before the text so the text watcher reads it.
				textValues.get(2).setTag(which == 0 ? "true" : "false");
				textValues.get(2).setText(items[which]);
			}
		});
		dialog.show();
	}

	public void showSelectOverdueStatus() {
		final String[] items = getResources().getStringArray(R.array.overdueStatus);
		final SingleChoiceDialog dialog = new SingleChoiceDialog(this);
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The tag is the 1-based item position, for example which 0 stores 1.
				textValues.get(1).setTag(which + 1);
				textValues.get(1).setText(items[which]);
			}
		});
		dialog.show();
	}

	/**
	 * 监听EditText焦点改变
	 */
	private View.OnFocusChangeListener focudChange = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The field's current text is appended under its column name, and the field is then
			// made non-focusable until onClick restores it.
			if (!hasFocus) {
				switch (v.getId()) {
					case R.id.v_companyName:
						keys.add("CompanyName");
						values.add(editValues.get(2).getText().toString());
						break;
					case R.id.v_workMonth:
						keys.add("DurationInCompany");
						values.add(editValues.get(3).getText().toString());
						break;
					case R.id.v_businissMonth:
						keys.add("CompanyBusinessMonths");
						values.add(editValues.get(4).getText().toString());
						break;
					case R.id.v_saleAmount:
						keys.add("LastSixMonthSaleAmount");
						values.add(editValues.get(5).getText().toString());
						break;
				}
				v.setFocusable(false);
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The editable fields only recheck the button here; their values are recorded by
			// focudChange.
			changeCommitStatus();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from the result screen is passed back to this activity's caller, and this
		// activity then finishes.
		if(resultCode==RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Both pending requests are cancelled by tag before the activity is destroyed.
		okHttp.cancelTag(GET);
		okHttp.cancelTag(ZERO);
		super.onDestroy();
	}

	/**
	 * This is the Intent extra key for the product type, read from the launching Intent and passed
	 * on to the result screen.
	 */
	public static final String PRODUCTTYPE="ProductType";
}
