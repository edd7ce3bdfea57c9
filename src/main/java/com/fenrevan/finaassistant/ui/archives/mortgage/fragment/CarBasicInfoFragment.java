/*
 * Builds a vertical vehicle form from two parallel string-array resources, with one row per entry,
 * each filled from the host activity's mortgageCar via a map of its properties. Each row has an
 * Element in dataList at the same index as its child in basicinfo_layout, and editing, pickers and
 * validation all address rows by that shared index. Text rows copy each keystroke into their
 * Element. Select rows open a date picker or a choice dialog, which writes through cur_textView
 * and cur_element, so onClick must set both before any dialog opens. Each Element keeps a raw
 * value beside its current one: isFormChange compares the two, and updateValue makes the current
 * values the new baseline.
 */
package com.fenrevan.finaassistant.ui.archives.mortgage.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.ui.archives.RegularCheck;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.bean.Template;
import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageCarActivity;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 车辆基本信息填写界面
 */
public class CarBasicInfoFragment extends BaseFragment implements View.OnClickListener,DatePickerDialog.OnDateSetListener{
	private View rootView;
	/**
	 * Set only when the host is a CanMortgageCarActivity; the rest of the class reads its flags,
	 * field list and car data through it.
	 */
	private CanMortgageCarActivity activity;
	private LayoutInflater inflater;
	private LinearLayout basicinfo_layout;
	private DatePickerDialog dateDialog;
	private TextView cur_textView;
	private Element cur_element;
	/**
	 * name and key are parallel arrays: index i in each, and in keyType inside initData, describes
	 * the same row.
	 */
	private String[] name;
	private String[] key;
	/**
	 * Holds one Element per row, in the same order as the children of basicinfo_layout. checkForm
	 * and checkRegular depend on that alignment.
	 */
	private List<Element> dataList = new ArrayList<>();
	/**
	 * mMonth is zero-based, as Calendar and DatePickerDialog expect.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getActivity() instanceof CanMortgageCarActivity)
			activity = (CanMortgageCarActivity) getActivity();
		name= getResources().getStringArray(R.array.vehicleBasicInfoKeyName);
		key= getResources().getStringArray(R.array.vehicleBasicInfoKey);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The built view is cached, so a second onCreateView returns the same rows with their
		// entered values instead of rebuilding them.
		if(rootView == null){
			this.inflater=inflater;
			rootView = inflater.inflate(R.layout.fm_mortgage_car_basicinfo, container, false);
			initView();
			initCalendar();
			initDatePickerDialog();
			initData();
		}
		// A view can have only one parent, so the cached root is detached from its old container
		// before it is returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		return rootView;
	}

	private void initView() {
		basicinfo_layout = (LinearLayout) rootView.findViewById(R.id.basicinfo_layout);
	}

	/**
	 * Rebuilds every row from mortgageCar and drops unsaved edits. The views and dataList are
	 * cleared together so their indices stay aligned.
	 */
	public void updateView() {
		basicinfo_layout.removeAllViews();
		dataList.clear();
		initData();
	}

	private void initData() {
		Map map = null;
		
		if(activity.mortgageCar != null)	
			map = CharUtil.objectToMap(activity.mortgageCar);

		// Row kinds by index: 0 is a select row, 1 a plain input, 2 an input with a unit label, 3
		// a multiline input with a help icon. The zeros sit at 2, 4, 5, 7, 8, 11, 13 and 15, the
		// same indices showSelectDialog handles.
		int[] keyType = {1,1,0,1,0,0,1,0,0,1,1,0,1,0,2,0,3};
		
		for (int i = 0; i < name.length; i++) {
			Element element = new Element();
			element.setKey(key[i]);
			element.setKeyName(name[i]);	
			
			String value = "";
			String hint = "";
			if(map != null){
				// Any exception while reading the map leaves the value empty.
				try {
					if(map.get(key[i]) == null)    value = "";	
					else	value = map.get(key[i]).toString();
				} catch (Exception e) { }
			}

			// Converts stored date values from 'yyyy-MM-dd'T'HH:mm:ss' to the 'yyyy-MM-dd' form
			// used for display and for initCalendar.
			if((key[i].equals("RegisterDate") || key[i].equals("FirstLicenseVechicleDate")
				|| key[i].equals("ManufactureDate")|| key[i].equals("AnnualCheckExpirationDate"))
				&&StringUtil.isNotEmpty(value)){
				value = DateUtil.format(value,"yyyy-MM-dd'T'HH:mm:ss","yyyy-MM-dd");
			}
			if(key[i].equals("UnPaiedOffMoney")){
				int temp = value.indexOf(".");
				//如果存在2位小数以上，则去掉后面的小数
				if (temp > -1 && value.length()-temp >3) {
					value = value.substring(0, temp+3);
				}
			}
			// rawValue and value start out equal, so isFormChange reports false until something is
			// edited.
			element.setRawValue(value);
			element.setValue(value);

			dataList.add(element);

			// The placeholder hint is used only in read-only mode, and only when the value is
			// empty.
			if (!(activity.isCanEdit) && StringUtil.isEmpty(value))	hint = "暂无";

			View view;
			if (keyType[i] == 0){
				view = inflater.inflate(R.layout.item_car_basicinfo_select, basicinfo_layout, false);
				// The tag "false" marks a select row. checkForm uses it to choose the prompt
				// wording, and checkRegular skips such rows.
				view.setTag("false");
				
				TextView tv_select = (TextView) view.findViewById(R.id.tv_vehicle_select);
				ImageView iv_select = (ImageView) view.findViewById(R.id.iv_vehicle);
				tv_select.setOnClickListener(this);
				tv_select.setTag(i);
				
				//显示中文
				if(key[i].equals("IsOnBusiness") && value.equals("true")){
					value = "营运";
 				}else if(key[i].equals("IsOnBusiness") && value.equals("false")){
					value = "非营运";
				}else if(key[i].equals("IsUnPaiedOffCredit") && value.equals("true")){
					value = "有";
				}else if(key[i].equals("IsUnPaiedOffCredit") && value.equals("false")){
					value = "无";
				} 
				tv_select.setText(value);
				
				tv_select.setEnabled(activity.isCanEdit);
				if(!(activity.isCanEdit))	{
					tv_select.setHint(hint);
					iv_select.setVisibility(View.INVISIBLE);
				} 
			}else{
				EditText et_txt;
				if(keyType[i] == 3){
					view = inflater.inflate(R.layout.item_car_basicinfo_multiline_input, basicinfo_layout, false);
					ImageView iv_evaluate = (ImageView) view.findViewById(R.id.iv_vehicle_evaluate);
					iv_evaluate.setOnClickListener(this);
					et_txt = (EditText) view.findViewById(R.id.et_vehicle_evaluate);
				}else{
					view = inflater.inflate(R.layout.item_car_basicinfo_input, basicinfo_layout, false);
					TextView tv_unit = (TextView) view.findViewById(R.id.tv_vehicle_unit);
					// The input is taken as the fourth child of the row layout, so this depends on
					// the child order in item_car_basicinfo_input.
					et_txt = (EditText) ((ViewGroup)view).getChildAt(3);
					tv_unit.setVisibility(keyType[i]==2 ? View.VISIBLE:View.GONE);
				}
				
				view.setTag("true");
				et_txt.setTag(i);
				et_txt.setText(value);
				et_txt.setEnabled(activity.isCanEdit);
				// The watcher is attached after setText, so filling in the initial value does not
				// count as an edit.
				addTextChangedListener(et_txt,i);
				if (key[i].equals("VINNo")) 
					et_txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				else if(key[i].equals("DrivenDistance") || key[i].equals("UnPaiedOffMoney"))
					et_txt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

				// Row 0 stays locked unless the user is a customer.
				if (i == 0 &&!(activity.isCustomer))  
					et_txt.setEnabled(false);
				if(!(activity.isCanEdit))	 
					et_txt.setHint(hint);
			}
			
			TextView tv_star = (TextView) view.findViewById(R.id.tv_vehicle_star);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_vehicle_name);			
		
			tv_star.setVisibility(isFlagRequired(key[i])? View.VISIBLE:View.INVISIBLE);
			tv_name.setText(name[i]);

			// Only the first row gets the extra 10dp bottom margin.
			if(i == 0){
				LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) view.getLayoutParams();
				params.bottomMargin=DensityUtil.dip2px(activity,10);
				view.setLayoutParams(params);
			}
			
			basicinfo_layout.addView(view);

			// For non-customers a row stays hidden unless its key appears in listField. The row is
			// still added so that indices stay aligned.
			if(!activity.isCustomer){
				view.setVisibility(View.GONE);
				for (Template.Field f : activity.listField) {
					if(key[i].equals(f.getFieldName())){
						view.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_vehicle_evaluate:
			String message = "抵押车评价包括车辆品牌、型号、款式及年份（如型号已停产，"
					+ "请使用类似车型代替），车辆行驶里程、上牌时间、内饰状况和当前预估价格。";
			PromptManager.showKownDialog(activity, message,"我知道了");
			break;

		case R.id.tv_vehicle_select:
			cur_textView=((TextView) v);
			// The tag is the row index set in initData, which is how the matching Element is
			// found.
			int index = Integer.valueOf(cur_textView.getTag().toString());
			cur_element = dataList.get(index);
			showSelectDialog(index);
			break;
		}
	}

	//输入内容同步到对应的数据项
	public void addTextChangedListener(final EditText editText,final int index) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				dataList.get(index).setValue(s.toString());
				// Row 0 also keeps the activity's isEmptyVehicleNo flag in step with whether the
				// field holds text.
				if(index == 0){
					if(StringUtil.isNotEmpty(s.toString())){
						activity.isEmptyVehicleNo=false;
					}else{
						activity.isEmptyVehicleNo=true;
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	//选择弹框
	public void showSelectDialog(int index) {
		// These hard-coded indices must match the select rows in keyType: 2, 4, 5 and 15 open the
		// date picker, and the others open a list.
		if(index == 2 || index == 4 || index == 5 || index == 15){
			// The picker is rebuilt each time so it opens on the row's current date, or on today
			// when the row is empty.
			initCalendar();
			initDatePickerDialog();
			dateDialog.show();
		}else if(index == 7){
			showSelectStringDialog(R.array.UsingNature);
		}else if(index == 8){
			showSelectStringDialog(R.array.CarType);
		}else if(index == 11){
			showSelectStringDialog(R.array.vehicleOwnerIdentityType);
		}else if(index == 13){
			showSelectStringDialog(R.array.DoHave);
		}
	}
	
	//选择弹框 -- 单选
	public void showSelectStringDialog(final int itemsId) {
		final String[] items = getResources().getStringArray(itemsId);
		SingleChoiceDialog dialog = new SingleChoiceDialog(activity);
			dialog.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// For these two lists, choosing the "other" item opens free-text entry instead
					// of storing the item label.
					if(itemsId == R.array.CarType || itemsId == R.array.vehicleOwnerIdentityType){
						if(items[which].equals("其他") || items[which].equals("其它")){
							showEditDialog();
						}else{
							cur_element.setValue(items[which]);
							cur_textView.setText(items[which]);
						}
					}else{
						cur_element.setValue(items[which]);
						cur_textView.setText(items[which]);
						
						// These lists store "true" for the first item and "false" for any other,
						// while the row shows the item text. The order of items in those arrays
						// therefore decides the stored boolean.
						if(itemsId == R.array.UsingNature || itemsId == R.array.DoHave){
							if(which == 0)	cur_element.setValue("true");
							else cur_element.setValue("false");
						}
					}
				}
			});
			dialog.show();
	}
	
	//其他选项 -- 单行编辑
	public void showEditDialog(){
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_single_edit, null);
		final EditText edit = (EditText) view.findViewById(R.id.et_single_edit_body_text);
		TextView title = (TextView) view.findViewById(R.id.tv_single_edit_header_text);
		title.setText("请输入"+cur_element.getKeyName());
		
		View cancel = view.findViewById(R.id.tv_single_edit_footer_cancel);
		View ok = view.findViewById(R.id.tv_single_edit_footer_ok);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(view);
		final AlertDialog show = builder.show();
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(activity, edit);
				show.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = edit.getText().toString().trim();
				// Blank input leaves the earlier value in place.
				if(StringUtil.isNotEmpty(text)){
					cur_element.setValue(text);
					cur_textView.setText(text);
				}
				hideKeyboard(activity, edit);
				show.dismiss();
			}
		});
		
		// The keyboard request is posted 100 ms later, so it comes after builder.show() has put
		// the dialog on screen.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				showKeyboard(activity, edit);
			}
		}, 100);
	}
	
	public void showKeyboard(Context context,View view){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}
	public void hideKeyboard(Context context,View view){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),0);
	}
	
	/**
	 * The row text is split on "-" into year, month and day. A text "Y-M-D" gives mMonth = M - 1.
	 * With no current row, or an empty one, today's date is used.
	 */
	public void initCalendar(){
		if (cur_textView != null
				&& StringUtil.isNotEmpty(cur_textView.getText().toString())) {
			String[] date = cur_textView.getText().toString().split("-");
			mYear = Integer.parseInt(date[0]);
			mMonth = Integer.parseInt(date[1]) - 1;
			mDay = Integer.parseInt(date[2]);
		} else {
			final Calendar calendar = Calendar.getInstance();
			mYear = calendar.get(Calendar.YEAR);
			mMonth = calendar.get(Calendar.MONTH);
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
		}
	}
	
	public void initDatePickerDialog(){
		dateDialog = new DatePickerDialog(activity, this, mYear, mMonth, mDay);
		dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
			new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		// The positive button reads the picker directly and passes the values to onDateSet.
		dateDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
			new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DatePicker datePicker = dateDialog.getDatePicker();
				onDateSet(datePicker, datePicker.getYear(),
						datePicker.getMonth(), datePicker.getDayOfMonth());
			}
		});
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
						  int dayOfMonth) {
		// No zero padding is added: month index 2 and day 5 produce "...-3-5". initCalendar parses
		// both this form and the padded form loaded in initData.
		String dateSelected = year + "-" + (monthOfYear + 1) + "-"
				+ dayOfMonth;
		cur_textView.setText(dateSelected);
		cur_element.setValue(dateSelected);
	}
	
	/**
	 * Returns true as soon as any Element's value differs from its rawValue, using
	 * StringUtil.isSame.
	 */
	public boolean isFormChange() {
		boolean isChange = false;
		for (Element ele : dataList) 
			if (!StringUtil.isSame(ele.getRawValue(),ele.getValue())) {
				isChange = true;
				break;
			}	
		return isChange;
	}
	
	/**
	 * Adds every row's key and value, hidden rows included.
	 */
	public IFormbody.Builder getFormData(IFormbody.Builder builder) {
		for (Element ele : dataList) // 构建车辆信息表单
			builder.add(ele.getKey(), ele.getValue());
		return builder;
	}

	/**
	 * Call after a successful save, so that isFormChange measures later edits against the saved
	 * values.
	 */
	public void updateValue() {
		for (Element ele : dataList)  
			ele.setRawValue(ele.getValue());
	}

	/**
	 * Always false for customers. For other users it is true only when listField holds this key
	 * with its required flag set.
	 */
	private boolean isFlagRequired(String key){
		boolean isFlagRequired=false;
		if (!activity.isCustomer) 
			for (Template.Field f : activity.listField)  
				if(key.equals(f.getFieldName()) && f.isFlagRequired() ){
					isFlagRequired=true;
					break;
				}
		return isFlagRequired;
	}
	
	/**
	 * Row 0 is an input row, and its root is cast to RelativeLayout.
	 */
	public RelativeLayout getVehicleNoLayout(){
		return basicinfo_layout==null ? null : (RelativeLayout)basicinfo_layout.getChildAt(0);
	}

	/**
	 * Checks only required rows that are visible. Each such row is reset to white, and an empty
	 * one turns pink only when isShowMessage is true. Only the first failure shows a toast, with
	 * "fill in" or "select" wording taken from the row tag. The result is false if any required
	 * visible row is empty.
	 */
	public boolean checkForm(boolean isShowMessage) {
		boolean isOk = true;
		
		for (int i=0;i< dataList.size();i++) {
			Element element = dataList.get(i);
			ViewGroup view =(ViewGroup) basicinfo_layout.getChildAt(i);
			//如果要求非空且显示才进行非空验证,其他不做验证
			if( isFlagRequired(element.getKey()) && view.getVisibility() == View.VISIBLE){
				Element ele = dataList.get(i);
				view.setBackgroundColor(Color.parseColor("#FFFFFF"));
				if (StringUtil.isEmpty(ele.getValue())) {
					if (isShowMessage) {
						if (isOk)
							if("true".equals(view.getTag().toString()))
								PromptManager.showToast(activity, "请填写"+ele.getKeyName());
							else
								PromptManager.showToast(activity, "请选择"+ele.getKeyName());
						view.setBackgroundColor(Color.parseColor("#FFE3E1"));
					}
					
					isOk = false;
				}
			}
		}
		return isOk;
	}
	
	/**
	 * Checks only visible input rows with non-empty values, passing flag 17 and the Element to
	 * RegularCheck. All failing rows are highlighted, and only the first shows a toast.
	 */
	public boolean checkRegular() {
		int flag = 17;
		boolean isOk = true;
		for (int i=0;i< dataList.size();i++) {
			ViewGroup view =(ViewGroup) basicinfo_layout.getChildAt(i);
			if("true".equals(view.getTag().toString()) && view.getVisibility() == View.VISIBLE){
				Element ele = dataList.get(i);
				view.setBackgroundColor(Color.parseColor("#FFFFFF"));
				if (StringUtil.isNotEmpty(ele.getValue()) && !RegularCheck.getRegularInstance().check(flag, ele)) {
					if (isOk)		
						PromptManager.showToast(activity, ele.getKeyName() + "信息填写错误");
					view.setBackgroundColor(Color.parseColor("#FFE3E1"));
					isOk = false;
				}
			}
		}
		return isOk;
	}
}
