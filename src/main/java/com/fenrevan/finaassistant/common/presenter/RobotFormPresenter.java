/*
 * Builds an editable credit-application form inside a container layout, fills each row from a
 * server result, and posts the edited values back as JSON. Construction loads field definitions
 * from a string-array resource and flattens the public fields of the result's Datas into a shared
 * table (table name → key → string value). It then inflates one row per field whose id appears in
 * InputIds. Picker rows open dialogs or picker activities through onItemClick, which records the
 * clicked row in curText/curForm for the callbacks to write into; typed rows write through a
 * TextWatcher. Every edit calls the activity's changeRepeatState, and saveConditionInfo validates
 * the shown rows before sendPost serializes the table.
 */
package com.fenrevan.finaassistant.common.presenter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.OkHttpHelp;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.EvaluateResult;
import com.fenrevan.finaassistant.entity.RobotForm;
import com.fenrevan.finaassistant.ui.apply.RobotFormActivity;
import com.fenrevan.finaassistant.ui.archives.RegularCheck;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RobotFormPresenter {
	/**
	 * Request codes passed to startActivityForResult for the address picker and the industry
	 * picker; the picked values come back through the activity's result handling, not through this
	 * class.
	 */
	public static final int CODE_PCC=10;
	public static final int CODE_VOCATION=11;
	private RobotFormActivity context;
	private LinearLayout container;
	private List<RobotForm> lists;
	/**
	 * Outer key is a public field name of result.Datas, used as a form's table name; inner map is
	 * key → string value. Every dialog callback and text watcher mutates these maps in place, and
	 * sendPost serializes them.
	 */
	private Map<String,Map<String, String>> table = new HashMap<String, Map<String,String>>();
	public DatePickerDialog dateDialog ;
	/**
	 * Row last clicked; curText and curForm are null until onItemClick runs, and every dialog
	 * callback writes its result into them.
	 */
	private EditText curText;
	private RobotForm curForm;
	private EvaluateResult.ResultContent result;
	public RobotFormPresenter(LinearLayout container, RobotFormActivity context,EvaluateResult.ResultContent result) {
		this.container = container;
		this.context = context;
		this.result = result;
		// Order matters: setFormValues reads both lists and table, so they must be filled before
		// rows are inflated.
		init();
	}

	private void init() {
		getFroms();
		//循环所有的数据，放在map集合中
		getValues();
		addContentView();
		initDataPickerDialog();
	}

	private void getFroms() {
		String[] forms = context.getResources().getStringArray(
				R.array.RobotCondition);
		// The position of each form in lists later becomes its EditText id, which is how rows are
		// mapped back to forms.
		lists= RobotForm.getForms(forms);
	}
	private void getValues() {
		// A null field still gets an empty inner map, so later table.get(name).put(...) finds a
		// map for every field name of Datas.
		Map<String,Object> tempTable =getTable(result.Datas);
	
		for (String key : tempTable.keySet()) {
			if(tempTable.get(key)!=null){
			Map<String,String>	maps =CharUtil.objectToMap(tempTable.get(key));
			  table.put(key, maps);
			}else{
				table.put(key, new HashMap<String, String>());	
			}
		}
	}

	private void addContentView() {
		//动态加载
		LayoutInflater inflater = LayoutInflater.from(context);
		String inputIds = result.InputIds;
		for(int i=0;i<lists.size();i++){
			RobotForm form = lists.get(i);
			// Without a company id, rows from any table whose name contains "Company" are not
			// shown, matching sendPost, which leaves those tables out of the request.
			if (StringUtil.isEmpty(context.customerCompanyInfoId)
					&& form.getTableName().contains("Company")) {
				continue;
			}
			if(containsId(inputIds, ""+form.getId())){
				// Inflated with a null parent; the row's root is later cast to RelativeLayout and
				// its fifth child to EditText by the validation and change checks.
				View view = inflater.inflate(R.layout.item_archives, null);
				TextView name = (TextView) view.findViewById(R.id.tv_item_archives_key);
				EditText text = (EditText) view.findViewById(R.id.tv_item_archives_value);
				ImageView arrow = (ImageView) view.findViewById(R.id.iv_item_archives_arrow);
				TextView unit  = (TextView) view.findViewById(R.id.tv_item_archives_unit);
				setFormValues(i, name, text, arrow, unit);
				container.addView(view);
			}
		}
	}
	/**
	 * Splits on runs of non-digits and compares whole tokens, so "3,12;7" yields 3, 12 and 7, and
	 * id "1" does not match "12". An empty token from a leading separator never equals a numeric
	 * id.
	 */
	private boolean containsId(String ids, String id){
		for (String s : ids.split("[^0-9]+")) {
			if (s.equals(id)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 具体操作
	 */
	private void setFormValues(int i,TextView name,final EditText text,ImageView arrow,TextView unit){
		final RobotForm form = lists.get(i);
		//1.key
		name.setText(form.getKeyName());
		// The EditText id is the index into lists, so checkRuglar, isRepairCheck and isItemChange
		// can recover the form with lists.get(text.getId()).
		text.setId(i);
		
		//2.value
		if(table.containsKey(form.getTableName())&&table.get(form.getTableName()).containsKey(form.getKey())){
			String keyName = form.getKeyName();
			String value = table.get(form.getTableName()).get(form.getKey());
			if("网络平台注册日期".equals(keyName)||"企业注册日期".equals(keyName)){
				text.setText(CharUtil.isDateEmpty(value));
			}else if("申请人月收入".equals(keyName)||"房产总估值".equals(keyName)
					||"企业总负债".equals(keyName)||"企业月经营性收入".equals(keyName)){
				// Amount rows are shown through FormatFourDecimal and switched to decimal number
				// input.
				text.setText(StringUtil.isEmpty(value)?"":CharUtil.FormatFourDecimal(value));
				text.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
			}else if("申请人户口地址".equals(keyName)||"企业注册地址".equals(keyName)
					||"企业办公地址".equals(keyName)||"申请人居住地址".equals(keyName)
					||"申请人工作地址".equals(keyName)){
				List<RobotForm.Addr> child = form.getChild();
				for (RobotForm.Addr addr : child) {
					// Each address part's id is read from the same table using the part's name as
					// key; selectPCC reads the first three parts, so the child list must hold at
					// least three.
					addr.setId(table.get(form.getTableName()).get(addr.getName()));
				}
				text.setText(CharUtil.selectPCC(child.get(0).getId(),
						child.get(1).getId(), child.get(2).getId()));
			}else if("企业主营行业".equals(keyName)){
				String[] selectVocation = CharUtil.selectVocation(value);
				text.setText(selectVocation[0]+selectVocation[1]);
			}else if("不良记录".equals(keyName)||"有无POS机".equals(keyName)
					||"有无信用卡".equals(keyName)||"有无人寿保险".equals(keyName)
					||"有无房产".equals(keyName)){
				
				String[] stringArray = context.getResources().getStringArray(R.array.DoHave);
				// Stored "true" shows "有", any other non-empty value shows "无", empty shows
				// nothing.
				text.setText(StringUtil.isEmpty(value)?"":"true".equals(value)?"有":"无");
				
			}else if("户口类型".equals(keyName)){
				String[] accountType = context.getResources().getStringArray(R.array.AccountType);
				// Stored values are 1-based: "2" selects accountType[1]. showSelectIntegerDialog
				// with isAddOne=true stores the same way.
				text.setText(StringUtil.isEmpty(value)?"":accountType[Integer.parseInt(value)-1]);
			}else if("是否为公司法人".equals(keyName)||"是否持股20%及以上".equals(keyName)){
				String[] stringArray = context.getResources().getStringArray(R.array.isNo);
				text.setText(StringUtil.isEmpty(value)?"":"true".equals(value)?"是":"否");
			}else if("有无车辆".equals(keyName)){
				String[] accountType = context.getResources().getStringArray(R.array.HaveCarType);
				text.setText(StringUtil.isEmpty(value)?"":accountType[Integer.parseInt(value)-1]);
			}else if("性别".equals(keyName)){
				String[] gender = context.getResources().getStringArray(R.array.Gender);
				// "0" shows "女" and any other non-empty value "男"; the gender picker stores the
				// raw index (isAddOne=false), so its first item stores "0".
				text.setText(StringUtil.isEmpty(value) ? "" : "0".equals(value) ? "女"
						: "男");
			}else{
				if(StringUtil.isEmpty(value)){
					value="";
				}
				text.setText(value); 
			}
			//赋值
			form.setValue(text.getText().toString());
			form.setRowValue(text.getText().toString());
			
			//3.unit
			if(StringUtil.isNotEmpty(form.getUnit())){
				unit.setText(form.getUnit());
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) unit.getLayoutParams();
				lp.rightMargin = DensityUtil.dip2px(context, 10);
				unit.setLayoutParams(lp);
				
				int unitLength = form.getUnit().length();
				// With a two-character unit the field gets 165dp left and 40dp right padding so
				// the text does not run under the unit label.
				if(unitLength==2){
					text.setPadding(DensityUtil.dip2px(context, 165), 0, DensityUtil.dip2px(context, 40), 0);
				}
			}
		}
				
		//4.arrow
		int editType = form.getEditType();
		// editType 0 marks a pick-only row: it cannot take focus and clicks go to onItemClick;
		// every other editType is typed directly and hides the arrow.
		if(editType==0){
			text.setHint("请选择");
			text.setFocusable(false);
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(text,form);
				}
			});
		}else{
			text.setHint("请填写");
			arrow.setVisibility(View.GONE);
			text.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					form.setValue(s.toString());
					// Writes on every keystroke into both the form and the table; it relies on
					// getValues having created an inner map for the form's table name.
					table.get(form.getTableName()).put(form.getKey(), s.toString());
					context.changeRepeatState();
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				
				@Override
				public void afterTextChanged(Editable s) {}
			});
		}
	}

	/**
	 * Dispatches on the row's label; labels not matched here do nothing, though curText and
	 * curForm are still updated.
	 */
	protected void onItemClick(EditText text,RobotForm form) {
		curText = text;
		curForm = form;
		String name = form.getKeyName();
		if("网络平台名称".equals(name)){
			showSelectStringDialog(R.array.platformName);
		}else if("网络平台注册日期".equals(name)||"企业注册日期".equals(name)){
			dateDialog.show();
		}else if("申请人住房情况".equals(name)){
			showSelectStringDialog(R.array.HousingSituation_apply);
		}else if("不良记录".equals(name)||"有无POS机".equals(name)
				||"有无车辆".equals(name)||"有无信用卡".equals(name)
				||"有无人寿保险".equals(name)||"有无房产".equals(name)){
			showSelectBooleanDialog(R.array.DoHave);
		}else if("是否为公司法人".equals(name)||"是否持股20%及以上".equals(name)){
			showSelectBooleanDialog(R.array.isNo);
		}else if("申请人户口地址".equals(name)){
			selecAddress();
		}else if("户口类型".equals(name)){
			showSelectIntegerDialog(R.array.AccountType,true);
		}else if("申请人居住地址".equals(name)){
			selecAddress();
		}else if("企业注册地址".equals(name)){
			selecAddress();
		}else if("企业办公地址".equals(name)){
			selecAddress();
		}else if("性别".equals(name)){
			showSelectIntegerDialog(R.array.Gender,false);
		}else if("企业主营行业".equals(name)){
			Intent intent = new Intent(context, CommonActivity.class);
			intent.putExtra("fg_key", CommonActivity.FG_VOCATION);
			// FG_VOCATION opens the industry picker; the result comes back to the activity with
			// CODE_VOCATION.
			context.startActivityForResult(intent,CODE_VOCATION);
		}else if("申请人工作地址".equals(name)){
			selecAddress();
		}
	}
	private void selecAddress(){
		Intent intent = new Intent(context, CommonActivity.class);
		// FG_PCC opens the province/city/county picker; the result comes back with CODE_PCC.
		intent.putExtra("fg_key", CommonActivity.FG_PCC);
		context.startActivityForResult(intent,CODE_PCC);
	}
	
	/**
	 * 反射取数据
	 * @param obj
	 * @return
	 */
	private Map<String,Object> getTable(Object obj){
		Map<String,Object> dataMap = new HashMap<>();
		// getFields returns only public fields, inherited ones included; a field that fails to
		// read is printed and left out of the map.
		Class<?>  cls = obj.getClass();
		Field[] flds = cls.getFields();
		if(flds!=null){
			for (int i = 0; i < flds.length; i++) {
				try {
					dataMap.put(flds[i].getName(), flds[i].get(obj));
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		return dataMap;
	}
	 private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
	        @Override
	        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	        	// Month is 0-based from the picker, so it is incremented, and month and day get a
	        	// leading zero below 10: month index 0 gives "01", day 9 gives "09", day 10 gives
	        	// "10".
	        	String value = new StringBuilder().append(year).append("-")
	        	.append((monthOfYear + 1)<= 9 ? "0" + (monthOfYear + 1) : monthOfYear + 1).append("-")
	        	.append((dayOfMonth <=9) ?"0"+dayOfMonth : dayOfMonth).toString();
	        	curText.setText(value);
				// Stores the formatted date string itself in the table and the form, unlike the
				// shown text of boolean or enum rows.
				table.get(curForm.getTableName()).put(curForm.getKey(), value);
				curForm.setValue(value);
	        	context.changeRepeatState();
	        }
	    };
	private void initDataPickerDialog() {
		Calendar calendar = Calendar.getInstance();
		dateDialog = new DatePickerDialog(context,dateListener, 
				calendar.get(Calendar.YEAR), 
				calendar.get(Calendar.MONTH), 
				calendar.get(Calendar.DAY_OF_MONTH));
		
		// Replaces the dialog's buttons; the negative one just cancels, leaving the row unchanged.
		dateDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();
	        }
	    });
		
		// The positive button reads the picker's current fields and calls dateListener itself,
		// then cancels, so the date is applied once from this button.
		dateDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DatePicker datePicker = dateDialog.getDatePicker();
				dateListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				dialog.cancel();
			}
		});
	}
	
	private void showSelectStringDialog(int itemsId){
		final String[] items = context.getResources().getStringArray(itemsId);
		SingleChoiceDialog dialog = new SingleChoiceDialog(context);
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// For the platform row, the first item is stored as picked and any other item
				// opens the free-text dialog. For the housing row, "其他" opens the free-text dialog
				// and any other item is stored directly.
				if("网络平台名称".equals(curForm.getKeyName())){
					if(which==0){
						curText.setText(items[which]);
						table.get(curForm.getTableName()).put(curForm.getKey(), items[which]);
						curForm.setValue(items[which]);
					}else{
						showEditDialog();
					}
				}else if("申请人住房情况".equals(curForm.getKeyName())){
					if(items[which].equals("其他")){
						showEditDialog();
					}else{
						curText.setText(items[which]);
						table.get(curForm.getTableName()).put(curForm.getKey(), items[which]);
						curForm.setValue(items[which]);
					}
				}
				// Runs even when the free-text dialog was opened and nothing has been stored yet;
				// that dialog calls it again on confirm.
				context.changeRepeatState();
			}
		});
		dialog.show();
		
	}
	
	private void showSelectBooleanDialog(int itemsId){
		String[] items = context.getResources().getStringArray(itemsId);
		// The isNo array shows 是/否 and any other array 有/无; in both cases the first item stores
		// "true" and any other item "false".
		final boolean isYesNo = itemsId==R.array.isNo;
		SingleChoiceDialog dialog = new SingleChoiceDialog(context);
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				curText.setText(which==0?(isYesNo?"是":"有"):(isYesNo?"否":"无"));
				Log.i("111", table.get(curForm.getTableName())+"---"+table);
				table.get(curForm.getTableName()).put(curForm.getKey(), which==0?"true":"false");
				curForm.setValue(which==0?"true":"false");
				context.changeRepeatState();
			}
		});
		dialog.show();
	}
	
	private void showSelectIntegerDialog(int itemsId,final boolean isAddOne){
		final String[] items = context.getResources().getStringArray(itemsId);
		SingleChoiceDialog dialog = new SingleChoiceDialog(context);
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				curText.setText(items[which]);
				if(isAddOne){
					which++;//枚举值从1开始
				}
				// The index is stored as a string: with isAddOne, the second item (which=1) stores
				// "2"; without it, "1".
				table.get(curForm.getTableName()).put(curForm.getKey(), ""+which);
				curForm.setValue(""+which);
				context.changeRepeatState();
			}
		});
		dialog.show();
	}
	
	private void showEditDialog(){
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_single_edit, null);
		final EditText edit= (EditText) view.findViewById(R.id.et_single_edit_body_text);
		TextView title= (TextView) view.findViewById(R.id.tv_single_edit_header_text);
		title.setText("请输入"+curForm.getKeyName());
		View cancel = view.findViewById(R.id.tv_single_edit_footer_cancel);
		View ok = view.findViewById(R.id.tv_single_edit_footer_ok);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		// builder.show() both creates and shows the dialog; the returned handle is kept so the
		// custom buttons can dismiss it.
		final AlertDialog show = builder.show();
		
		// The keyboard request is delayed 100 ms so the dialog's EditText is on screen when
		// showSoftInput runs.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context
		                    .getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.showSoftInput(edit, 0);
			}
		}, 100);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = edit.getText().toString().trim();
				// Trimmed empty input shows a toast and keeps the dialog open; only non-empty text
				// is stored and closes it.
				if(StringUtil.isEmpty(text)){
					PromptManager.showToast(context, curForm.getKeyName()+ "不能为空");
				}else{
					curText.setText(text);
					table.get(curForm.getTableName()).put(curForm.getKey(), text);
					curForm.setValue(text);
					context.changeRepeatState();
					show.dismiss();
				}
			}
		});
	}

	/**
	 * Returns the live map, so changes made by callers affect what sendPost later sends.
	 */
	public Map<String, Map<String, String>> getTable() {
		return table;
	}

	public RobotForm getCurForm() {
		return curForm;
	}

	public EditText getCurText() {
		return curText;
	}

	public void saveConditionInfo() {
		// Validation failure shows an error dialog and nothing is posted; sending happens only
		// when every checked row passes.
		if (!checkRuglar()) {
			PromptManager.showKownDialog(context, "信息填写有误，请修改", "我知道了");
		} else {
			sendPost();
		}
	}
	/**
	 * 正则验证
	 */
	private boolean checkRuglar() {
		boolean isOk = true;
		for(int i=0;i<container.getChildCount();i++){
			//value
			EditText text = (EditText) ((RelativeLayout)container.getChildAt(i)).getChildAt(4);
			RobotForm form = lists.get(text.getId());
			String tableName = form.getTableName();
			// flag picks the rule group RegularCheck uses for this table; table names not listed
			// keep -1.
			int flag=-1;
			if(tableName.equals("CreditPersonInfo")){
				flag=0;
			}else if(tableName.equals("CreditLivingInfo")){
				flag=1;
			}else if(tableName.equals("CreditAssetsInfo")){
				flag=3;
			}else if(tableName.equals("CreditCompanyAssetsInfo")){
				flag=7;
			}else if(tableName.equals("CreditCompanyInfo")){
				flag=5;
			}else if(tableName.equals("CreditCompanyOfficeInfo")){
				flag=6;
			}else if(tableName.equals("CreditCompanySigningInfo")){
				flag=11;
			}
			String value = form.getValue();
			// ID-card values are upper-cased and written back to the field, the table and the form
			// before the check, so a lowercase check letter is normalized.
			if("LegalPersonIDCard".equals(form.getKey())
					||"ActualOperatorIDCard".equals(form.getKey())){
				if(StringUtil.isNotEmpty(value)){
					value=value.toUpperCase();
					text.setText(value);
					table.get(tableName).put(form.getKey(), value);
					form.setValue(value);
				}
			 }
			// Only typed rows with a non-empty value are checked. A failing row turns red and sets
			// isOk false, but the loop continues so every failing row is marked.
			if(StringUtil.isNotEmpty(value)&&form.getEditType()==1){
				if(!RegularCheck.getRegularInstance().check(flag,
						new Element(form.getKey(), value))){
					text.setTextColor(Color.RED);
					isOk=false;
				}
			}
		}
		return isOk;
	}
	

	/**
	 * 发送申请
	 */
	private void sendPost() {
		Map<String, Map<String, String>> datas = new HashMap<>();
		for (String key : table.keySet()) {
			// Empty inner maps are skipped. With a company id every table is sent with
			// CustomerCompanyInfoId added; without one, tables whose name contains "Company" are
			// left out.
			if (table.get(key).size() > 0) {
				if (StringUtil.isNotEmpty(context.customerCompanyInfoId)) {
					table.get(key).put("CustomerCompanyInfoId",
 context.customerCompanyInfoId);
					datas.put(key, table.get(key));
				} else if (!key.contains("Company")) {
					datas.put(key, table.get(key));
				}
				// datas holds the same map objects as table, so these ids, added after the put,
				// still appear in the JSON for the tables that were included.
				table.get(key).put("CustomerPersonInfoId", context.customerPersonInfoId);
				table.get(key)
						.put("CreditApplicationId", context.customerPersonInfoId);
			}
		}
		String json = GsonUtils.getGsonInstance().toJson(datas);
		String url = ConstantValues.HOST
				+ "api_v2/CreditApplicationExt/%s/AllCreditApplicationInfo?isCustomer=true";
		// The %s in the path is replaced with customerPersonInfoId.
		url = String.format(url, context.customerPersonInfoId);
		PromptManager.showProgressDialog(context, null, "保存中...");
		new OkHttpHelp(context).getOkHttp().postJson(url, json, 10,
				new OkStringCallBack(null) {
					@Override
					public void onResponse(Object tag, Response response,
							String t) {
						try {
							if (null != context) {
								// The progress dialog is closed before parsing, so a JSON error
								// only prints a stack trace. A true Status calls savaOk; otherwise
								// a non-empty Message is shown as a toast.
								PromptManager.closeProgressDialog();
								JSONObject json = new JSONObject(t);
								if (json.getBoolean("Status")) {
									context.savaOk();
								} else {
									if (StringUtil.isNotEmpty(json
											.getString("Message"))) {
										PromptManager.showToast(context,
												json.getString("Message"));
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Object tag, IOException e) {
						// A network failure closes the progress dialog and shows the generic
						// failure string.
						PromptManager.closeProgressDialog();
						PromptManager.showToast(context, R.string.fail_message);
					}
				});
	}
	/**
	 * 检查是否全部都已填写
	 * @return
	 */
	public boolean isRepairCheck() {
		boolean isOk = true;
		// Stops at the first row whose shown text is empty and returns false; with no rows it
		// returns true.
		for(int i=0;i<container.getChildCount();i++){
			EditText text = (EditText) ((RelativeLayout)container.getChildAt(i)).getChildAt(4);
			if(StringUtil.isEmpty(text.getText().toString())){
				isOk=false;
				break;
			}
		}
		return isOk;
	}
	private boolean isQuit=false;
	public boolean isItemChange(){
		boolean isChange = false;
		// Compares each shown row's rowValue (the value at load) with its current value and
		// returns true at the first difference.
		for(int i=0;i<container.getChildCount();i++){
			EditText text = (EditText) ((RelativeLayout)container.getChildAt(i)).getChildAt(4);
			RobotForm form =lists.get(text.getId());
			if(!StringUtil.isSame(form.getRowValue(),form.getValue())){
				isChange=true;
				break;
			}
		}
		return isChange;
	}
	public void showQuitDialog(String title){
		FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(context);
	    // "不保存" closes the dialog and finishes the activity without saving; "保存" sets isQuit and
	    // runs the normal validate-and-save path.
	    builder.setMessage(title).setPositiveButton("不保存",  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				context.finish();
			}
		}).setNegativeButton("保存", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				isQuit=true;
				saveConditionInfo();
			}
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * Copies each form's current value into rowValue, so isItemChange reports no change
	 * afterwards.
	 */
	private void copyValue(){
		for (RobotForm form : lists) {
			form.setRowValue(form.getValue());
		}
	}
	
}
