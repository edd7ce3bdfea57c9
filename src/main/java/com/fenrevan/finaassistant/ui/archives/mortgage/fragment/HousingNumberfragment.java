/*
 * Builds and saves the mortgage-house form shown inside CanMortgageHouseActivity. initContentView
 * turns paired resource string arrays and the activity's dataMap into an Element list, then adds
 * one row per Element to ll_contain, so row i in the container always matches dataList entry i.
 * Taps on rows open a date dialog, a choice dialog, a region picker or the keyboard, and each of
 * these writes the new value back into the Element. SaveData checks the form and posts every
 * Element. The callback then replaces activity.house and dataMap, rebuilds the rows, marks the
 * activation flags and moves the activity to another page.
 */
package com.fenrevan.finaassistant.ui.archives.mortgage.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.archives.RegularCheck;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.fragment.BaseArchivesFragment;
import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageHouseActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.MortgageHousing;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//调用该类设置houseNumber成功后，要通知activity改变按钮颜色状态即改变activation[1]=true，并跳转到下一个fragment
public class HousingNumberfragment extends BaseArchivesFragment {

	/**
	 * Inflated once and kept, so the rows and any values typed into them survive when the view is
	 * recreated.
	 */
	private View rootView;
	public LinearLayout ll_contain;
	private static final String SAVE_DATA = "HousingNumberfragment.Save_Data";
	/**
	 * Request code for the region picker; onActivityResult only handles results that carry this
	 * code.
	 */
	private static final int PCC=101;//省市区请求码
	private CanMortgageHouseActivity activity;
	/**
	 * Holds the message from the most recent failed check in checkMustInfo or checkRegular.
	 */
	public String msg = "";
	/**
	 * Handles only responses tagged SAVE_DATA, the tag used by SaveData's post and by the cancel
	 * call in onDestroy.
	 */
	private OkStringCallBack callBack = new OkStringCallBack(this) {
		@Override
		public void onResponse(Object tag, Response response, String t) {
			if (tag.equals(SAVE_DATA)) {
				PromptManager.closeProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(t);
					boolean status = jsonObject.getBoolean("Status");
					String message = jsonObject.getString("Message");
					if (status) {
						PromptManager.showToast(activity, "保存成功");
						JSONObject result = jsonObject.getJSONObject("Result");
						// The server's Result replaces both the bean and the map, and
						// initContentView then rebuilds every row from the new map.
						activity.house = GsonUtils.jsonToBean(result.toString(), MortgageHousing.class);
						activity.dataMap = CharUtil.objectToMap(activity.house);
						initContentView();
						//列表点击入口时携带数据
						Intent intent=new Intent();
						intent.putExtra("result",activity.house);
						activity.setResult(Activity.RESULT_OK,intent);
						//变状态
						activity.activation[1] = true;
						if (activity.isCustomer) {
							activity.activation[2] = true;
						}
						// A turnIndex of -1 means go to the next page, so a curIndex of 1 gives
						// change(2); any other value is used as the target page.
						activity.change(turnIndex == -1 ? activity.curIndex + 1 : turnIndex);
					}else {
						// A false Status shows the server's Message in a dialog, and the form is
						// left as it is.
						PromptManager.showKownDialog(activity, message, "我知道了");
					}
				} catch (JSONException e) {
					// Reached when the body is not JSON or lacks Status, Message or Result.
					PromptManager.showToast(activity, "数据异常，请重新尝试");
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			if (tag.equals(SAVE_DATA)) {
				PromptManager.closeProgressDialog();
				PromptManager.showToast(activity, R.string.fail_message);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, because every later method reads fields of this activity.
		activity = (CanMortgageHouseActivity) getActivity();
	}

	@Override
	public void onDestroy() {
		// Cancels a save still in flight, so the callback cannot touch this fragment after it is
		// destroyed.
		okHttp.cancelTag(SAVE_DATA);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fg_housing_number, container, false);
			ll_contain = (LinearLayout) rootView.findViewById(R.id.ll_contain);
			initContentView();
			initDatePickerDialog();

			// On the first build only, a non-customer form that is not in preview and lacks
			// required values switches pages 1 and 2 back off. It passes false, so no toast or
			// highlight is shown.
			if (!activity.isPreview&&!activity.isCustomer&&!checkMustInfo(activity, dataList, ll_contain, false)) {
				activity.activation[1] = false;
				activity.activation[2] = false;
				activity.setButtonColor();
			}
		}
		// A View can have only one parent, so the cached view is detached from its old container
		// before it is returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	/** 初始化内容视图 **/
	public void initContentView() {
		// Returns quietly when the fragment is no longer attached to an activity.
		if (getActivity() == null) return;
		// Rows and dataList are cleared together so their indices stay aligned; the checks and
		// click handlers use row index i to reach dataList.get(i).
		ll_contain.removeAllViews();
		dataList.clear();
		// key must hold two more entries than keyName. Row 1 uses key[1], key[2] and key[3], so
		// every later row i takes key[i+2]; for example, keyName[2] pairs with key[4].
		String[] key = getActivity().getResources().getStringArray(R.array.mortgageHouseKey1);
		String[] keyName = getActivity().getResources().getStringArray(R.array.mortgageHouseKeyName1);

		for (int i = 0; i < keyName.length; i++) {
			if (i == 0) {
				dataList.add(new Element(key[i], keyName[i], CharUtil.isEmpty(activity.dataMap.get(key[i])), CharUtil.isEmpty(activity.dataMap.get(key[i]))));
			}else if(i==1){
				//省市区
				Element ele =new Element();
				ele.setKeyName(keyName[i]);
				ele.setKey(key[i]);
				//省市区的显示值
				ele.setValue(CharUtil.selectPCC(activity.dataMap.get(key[i]),activity.dataMap.get(key[i+1]),activity.dataMap.get(key[i+2])));
				ele.setRawValue(ele.getValue());
				//子元素
				List<Element> child=new ArrayList<>();
				// SaveData sends these children, not the parent, so each of the three keys is
				// posted on its own.
				child.add(new Element(key[i],CharUtil.isEmpty(activity.dataMap.get(key[i]))));
				child.add(new Element(key[i+1],CharUtil.isEmpty(activity.dataMap.get(key[i+1]))));
				child.add(new Element(key[i+2],CharUtil.isEmpty(activity.dataMap.get(key[i+2]))));
				ele.setChildEle(child);
				dataList.add(ele);
			}else {
				// These four numeric fields are formatted by CharUtil.FormatFourDecimal; an empty
				// map value stays "" instead of being formatted.
				if ("HouseEstimatedValue".equals(key[i+2])||"HouseMortgageAmountLeft".equals(key[i+2])
						||"HouseOwnershipProportion".equals(key[i+2])||"HouseArea".equals(key[i+2])) {
					String value;
					if (StringUtil.isEmpty(activity.dataMap.get(key[i+2]))) {
						value="";
					}else {
						value = CharUtil.FormatFourDecimal(activity.dataMap.get(key[i+2]));
					}
					dataList.add(new Element(key[i+2],keyName[i], value , value));
				} else {
					dataList.add(new Element(key[i+2], keyName[i], CharUtil.isEmpty(activity.dataMap.get(key[i+2])), CharUtil.isEmpty(activity.dataMap.get(key[i+2]))));
				}
			}
		}
		// setModleConfig is applied, with the activity's listField, only when the form is not a
		// customer form.
		if (!activity.isCustomer) {
			setModleConfig(activity.listField, dataList);
		}
		for (int i = 0; i < dataList.size(); i++) {
			View rootView;
			// The remark row uses its own layout with a separate EditText. Its tag stores the row
			// index, so housingComment writes into the matching Element.
			if ("HouseRemark".equals(dataList.get(i).getKey())) {
				rootView = activity.inflater.inflate(R.layout.item_sv_base_archives_child_edit, null);
				etcontent = (EditText) rootView.findViewById(R.id.et_content);
				etcontent.setTag(i);
				etcontent.addTextChangedListener(housingComment);
				String remarkText = StringUtil.isEmpty(dataList.get(i).getValue()) ? "" : dataList.get(i).getValue();
				// The watcher is attached before setText, so this call also writes the same text
				// back into the Element.
				etcontent.setText(remarkText);
				if (activity.isPreview) {
					etcontent.setHint("暂无");
					etcontent.setEnabled(false);
				}
			}else {
				rootView = activity.inflater.inflate(R.layout.item_lv_archives, null);
			}

			final ImageView flagView = (ImageView) rootView.findViewById(R.id.iv_item_base_rechives_flag);
			TextView keyView = (TextView) rootView.findViewById(R.id.tv_item_base_archives_key);
			final EditText valueView = (EditText) rootView.findViewById(R.id.tv_item_base_archives_value);
			TextView unitView = (TextView) rootView.findViewById(R.id.tv_item_base_archives_unit);
			ImageView arrowView = (ImageView) rootView.findViewById(R.id.iv_item_base_archives_arrow);
			valueView.setPadding(DensityUtil.dip2px(activity, 165), 0, DensityUtil.dip2px(activity, 55), 0);
			// The row index doubles as the view id; onItemClick, onActivityResult, onDateSet and
			// checkRegular all map the view back to dataList through this id.
			valueView.setId(i);

			if (activity.isPreview) {
				if (!"HouseRemark".equals(dataList.get(i).getKey())) {
					arrowView.setVisibility(View.GONE);
				}
			}
			// For the remark row, the value field is hidden and the arrow becomes a tip icon that
			// opens showHouseTip.
			if ("HouseRemark".equals(dataList.get(i).getKey())) {
				arrowView.setImageResource(R.drawable.ic_archives_tip);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
				lp.rightMargin = DensityUtil.dip2px(activity,15);
				valueView.setVisibility(View.GONE);
				arrowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showHouseTip();
					}
				});
			}else {
				// No row gets a click listener in preview, and row 0 gets one only on customer
				// forms.
				if ((activity.isCustomer || i != 0) && !activity.isPreview) { // 除非是共同借款人资料，否则第 一条信息“抵押房产编号”不可点击
					valueView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onItemClick(v.getId(), valueView);
						}
					});
				}
			}
			setValues(i, flagView, valueView, unitView, arrowView, keyView);
			ll_contain.addView(rootView);
			
		}

	}

	/**
	 * description:其他情形提示话语
	 */
	private void showHouseTip() {
		PromptManager.showKownDialog(activity, "借款人或其直系亲属名下拥有房产的抵押评价，填写内容涵盖房产位置、房产外观、和房产内部情况；其中房产位置包括街面情况、交通设置、商业繁华程度、生活配套设置和房屋朝向；房产外观包括单元号、楼层和房门号码；房产内部情况包括房产户型、各房间内部设置、装修档次和主体结构", "知道了");
	}

	/**
	 * description:子元素的数据填充
	 */
	private void setValues(int position, ImageView flag, EditText text, TextView unit, ImageView arrow, TextView keyView) {
		// Fills one row's label, required flag, text, input type and unit. It tags choice rows
		// "true" and free-text rows "false"; onItemClick and checkRegular branch on that tag.
		final Element ele = dataList.get(position);
		String mValue = ele.getValue();
		String keyName = ele.getKeyName();
		String key = ele.getKey();
		keyView.setText(keyName);
		boolean mflag = ele.isFlagRequired();
		if (!activity.isCustomer) {
			flag.setVisibility(mflag ? View.VISIBLE : View.INVISIBLE);
		}
		// These keys are edited through a dialog or picker rather than typed in, so their arrow
		// shows except in preview.
		if ("HouseProvince".equals(key) || "HouseLicenseIssueDate".equals(key) || "HouseCompletionDate".equals(key) 
				|| "IsPropertyOwnerOnlyEstate".equals(key)||"IsHouseRent".equals(key)||"HouseRentStartDate".equals(key)
			||"HouseRentEndDate".equals(key)||"HouseType".equals(key)||"HouseUsageType".equals(key)
				||"HouseHasLoan".equals(key)||"HouseLicenseHasCoOwner".equals(key)) {//都是选择类型，且部分有日期的子类
			if (!activity.isPreview) {
				arrow.setVisibility(View.VISIBLE);
			}
			if ("HouseLicenseIssueDate".equals(key) || "HouseCompletionDate".equals(key)
					||"HouseRentStartDate".equals(key)||"HouseRentEndDate".equals(key)) {//日期
				// Stored date values keep only the part before "T", so a value of the form
				// yyyy-MM-ddThh:mm:ss shows as yyyy-MM-dd.
				text.setText(StringUtil.isEmpty(mValue) ? "" : mValue.split("T")[0]);
			}else {
				text.setText(mValue);
			}
			
			if ("HouseLicenseHasCoOwner".equals(key)) {//是否有共同所有权人
				// The string "true" shows as 有, and any other non-empty value shows as 无.
				if (StringUtil.isNotEmpty(mValue)) {
					text.setText(StringUtil.isEmpty(mValue) ? "" : "true".equals(mValue) ? "有" : "无");
				}
			}else if ("IsPropertyOwnerOnlyEstate".equals(key)||"IsHouseRent".equals(key)) {//是；否
				if (StringUtil.isNotEmpty(mValue)) {
					text.setText(StringUtil.isEmpty(mValue)?"" : "true".equals(mValue) ? "是" : "否");
				}
			}else if ("HouseHasLoan".equals(key)) {//是否有贷款
				String[] HasLoan = activity.getResources().getStringArray(R.array.HasLoan);
				// Stored codes start at 1, so the value "2" shows HasLoan[1]; the same offset
				// applies to the two category arrays below.
				text.setText(StringUtil.isEmpty(mValue) ? "" : HasLoan[Integer.parseInt(mValue) - 1]);
			}else if ("HouseType".equals(key)) {//房产类别
				String[] companyTypeKeyName = activity.getResources().getStringArray(R.array.HouseCategory);
				text.setText(StringUtil.isEmpty(mValue) ? "" : companyTypeKeyName[Integer.parseInt(mValue) - 1]);
			}else if ("HouseUsageType".equals(key)) {//房产用途
				String[] companyTypeKeyName = activity.getResources().getStringArray(R.array.HouseType);
				text.setText(StringUtil.isEmpty(mValue) ? "" : companyTypeKeyName[Integer.parseInt(mValue) - 1]);
			}
			if (activity.isPreview) {
				text.setHint("暂无");
			}else {
				text.setHint("请选择");
			}
			text.setTag("true");
		} else {//除去选择类型的其他子类
			if("HouseRemark".equals(key)){//其他情形
				text.setText("");
				if (activity.isPreview) {
					text.setHint("暂无");
				}
			} else {
				// Sets a numeric keyboard and a unit label for the measured fields; other typed
				// fields keep the layout's defaults.
				if ("HouseOwnershipProportion".equals(key)) {
					text.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
					unit.setText("%");
				}else if ("HousePayedPeriodNumber".equals(key)) {
					text.setInputType(InputType.TYPE_CLASS_NUMBER);
					unit.setText("月");
				}else if ("HouseArea".equals(key)) {
					text.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
					unit.setText("m2");
				}else if ("HouseEstimatedValue".equals(key) || "HouseMortgageAmountLeft".equals(key)) {
					text.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
					unit.setText("万元");
				}
				arrow.setVisibility(View.INVISIBLE);
			}
			text.setText(mValue);
			text.setHint("请填写");
			text.setTag("false");
		}
		// In preview, every hint is replaced with 暂无, overriding the hints set above.
		if (activity.isPreview) {//预览时提示暂无
			text.setHint("暂无");
			
		}
	}
	/** 处理列表项的点击事件 
	 * @param text 被点击的输入框 **/
	private void onItemClick(int position, final EditText text) {
		// Remembers the tapped field, so the picker, date and region results know which row to
		// update.
		final Element ele = dataList.get(position);
		String key = ele.getKey();
		currentValue = text;
		if ("true".equals(text.getTag())) {
			// The region picker returns through onActivityResult with request code PCC.
			if ("HouseProvince".equals(key)) {//跳转到省市区选择界面
				Intent intent = new Intent(activity, CommonActivity.class);
				intent.putExtra("fg_key", CommonActivity.FG_PCC);
				startActivityForResult(intent,PCC);
			}
			if ("HouseHasLoan".equals(key)) {//是否有贷款的选择
				showSelectIntegerDialog(R.array.HasLoan, ele, true, text);
			}else if ("HouseLicenseIssueDate".equals(key) || "HouseCompletionDate".equals(key)
					||"HouseRentStartDate".equals(key)||"HouseRentEndDate".equals(key)) {//选择日期
				// The chosen date reaches the row through onDateSet, using currentValue's id.
				dateDialog.show();
			}else if ("HouseLicenseHasCoOwner".equals(key)) {//是否有共同所有权人
				showSelectBooleanDialog(R.array.DoHave,ele,text);
			}else if ("IsPropertyOwnerOnlyEstate".equals(key)||"IsHouseRent".equals(key)) {//是；否
				//true:是；false：否
				showSelectBooleanDialog(R.array.isNo,ele,text);
			}else if ("HouseType".equals(key)) {//房产类别
				showSelectIntegerDialog(R.array.HouseCategory, ele, true, text);
			}else if ("HouseUsageType".equals(key)) {//房产用途
				showSelectIntegerDialog(R.array.HouseType, ele, true, text);
			}
		}else {
			// Typed rows become focusable only when tapped. A watcher then copies each change into
			// the Element, and the keyboard is opened.
			text.setFocusable(true);
			text.setFocusableInTouchMode(true);
			text.requestFocus();
			text.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					ele.setValue(s.toString());
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {}
			});
			showKeyboard(activity, text);
		}
	}


	/** 其他情形 **/
	private TextWatcher housingComment = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			dataList.get((Integer) etcontent.getTag()).setValue(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
	};
	private EditText etcontent;
	//在保存数据成功后决定跳转到某一个fragment，-1：默认保存成功跳转到下一个fragment；其他：则跳转到指定fragment
	private int turnIndex=-1;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for PCC is handled. Even positions of the returned array are
		// joined for display, and odd positions go into the three child Elements in order.
		if(requestCode==PCC&&resultCode==Activity.RESULT_OK){//省市区选择
			String[] pcc=data.getStringArrayExtra("PCC");//省市区名称以及代码
			currentValue.setText(pcc[0]+pcc[2]+pcc[4]);
			Element ele= dataList.get(currentValue.getId());
			ele.setValue(pcc[0]+pcc[2]+pcc[4]);
			List<Element> childEle=ele.getChildEle();
			childEle.get(0).setValue(pcc[1]);
			childEle.get(1).setValue(pcc[3]);
			childEle.get(2).setValue(pcc[5]);
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Month is zero-based, so it is increased by 1, and month and day are zero-padded;
		// monthOfYear 2 with dayOfMonth 5 gives "-03-05" after the year.
		String value = year + "-" + (((monthOfYear + 1) <= 9) ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)) + "-" + ((dayOfMonth <= 9) ? "0" + dayOfMonth : dayOfMonth) + "";
		dataList.get(currentValue.getId()).setValue(value);
		currentValue.setText(value);
	}


	/** 初始化 DatePickerDialog **/
	public void initDatePickerDialog() {
		Calendar calendar = Calendar.getInstance();
		// The dialog opens on today's date, with this fragment passed as the date listener.
		dateDialog = new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dateDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		// The positive button reads the picker's current values and calls onDateSet itself.
		dateDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DatePicker datePicker = dateDialog.getDatePicker();
				onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
			}
		});
	}

	/** 从此开始MortgageHouse数据的保存 **/
	public void SaveData(int index) {
		// Stored so the save callback can choose the next page once the server answers.
		this.turnIndex = index;
		//选择了房产编号才可以填选其他信息
		String num=dataList.get(0).getValue();
		// An empty first row, the house number, stops the save and tints the first row without
		// running the other checks.
		if(StringUtil.isEmpty(num)){
			PromptManager.showToast(activity, "请填写抵押房产编号");
			ll_contain.getChildAt(0).setBackgroundColor(Color.parseColor("#FBE1E4"));
		} else if (checkInfo()) {
			IFormbody.Builder builder = new IFormbody.Builder();
			for (Element element : dataList) {
				// The region row is replaced by its three child key/value pairs in the form body.
				if ("HouseProvince".equals(element.getKey())){//省市区
					List<Element> childEle=element.getChildEle();
					for (Element e : childEle) {
						builder.add(e.getKey(),e.getValue());
					}
				}else {
					builder.add(element.getKey(), element.getValue());
				}
			}
			// No existing house, or one without an id, sends an empty CreditMortgageHousingInfoId.
			if (activity.house == null || StringUtil.isEmpty(activity.house.CreditMortgageHousingInfoId)) {
				builder.add("CreditMortgageHousingInfoId", "");
			} else {
				builder.add("CreditMortgageHousingInfoId", activity.house.CreditMortgageHousingInfoId);
			}
			builder.add("CustomerPersonInfoId", activity.CustomerPersonInfoId);
			builder.add("CreditApplicationId", activity.CreditApplicationId);
			PromptManager.showProgressDialog(activity, null, "保存中...");
			//保存抵押房产信息
			okHttp.post(ConstantValues.uri.saveMortgageHousing(activity.CreditApplicationId,activity.isCustomer), builder.build(), SAVE_DATA, callBack);
		}
	}

	/**
	 * Delegates to isItemChange from the base fragment.
	 */
	public boolean checkChange() {
		return isItemChange();
	}
	
	//不只是非空了，还有关联的正则规则
	public boolean checkInfo(){
		// The required-field check runs only on non-customer forms, and the pattern check (rule
		// tag 15) runs only if it passed. Either failure closes any progress dialog.
		boolean flag = true;
        if (!activity.isCustomer && !checkMustInfo(activity,dataList,ll_contain,true)){
        	PromptManager.closeProgressDialog();
        	flag = false;
        }
        if(flag && !checkRegular(dataList,ll_contain,15)){
        	PromptManager.closeProgressDialog();
        	flag = false;
        }
        return flag;
	}

	/**
	 * 用于抵押房产基本信息的必填检查
	 * @param context Fragment所对应的Activity
	 * @param list List<Element>
	 * @param container 数据容器
	 * @param isPrompt 是否提示
	 * @return 是否必填项均已填写
	 */
	public boolean checkMustInfo(Context context,List<Element> list,LinearLayout container,boolean isPrompt) {
		// Checks only rows marked required whose view is visible. Only the first empty one raises
		// a toast, every empty one is tinted when isPrompt is true, and filled ones get their
		// normal background back. For example, if rows 3 and 5 are empty, the toast names row 3,
		// both rows are tinted, and msg ends on row 5.
		boolean isOK = true;
		for (int i = 0; i < list.size(); i++) {
			Element ele = list.get(i);
			View view = container.getChildAt(i);
			if (ele.isFlagRequired() && view.getVisibility() == View.VISIBLE) {//必填项且布局可见
				if (StringUtil.isEmpty(ele.getValue())) {
					msg = "请填写" + ele.getKeyName();
					if (isOK && isPrompt) {
						PromptManager.showToast(activity, msg);
					}
					isOK = false;
					if(isPrompt){
						view.setBackgroundColor(Color.parseColor("#FFE3E0"));						
					}
				}else {
					view.setBackgroundResource(R.drawable.archives_item_bg);
				}
			}
		}
		return isOK;
	}
	
	@Override
	public boolean checkRegular(List<Element> list,LinearLayout container,int tag) {
		boolean isOk = true;
		// Checks only visible free-text rows, found by the id set in initContentView, whose value
		// is not empty. RegularCheck tests each against the rule tag; the first failure raises the
		// toast, and every failing row is tinted.
		for (int i = 0; i < list.size(); i++) {
			View view = container.getChildAt(i);
			EditText item = (EditText) view.findViewById(i);
			if ("false".equals(item.getTag()) && view.getVisibility() == View.VISIBLE) {//非下拉项和弹窗项且布局可见
				Element ele = list.get(i);
				if (StringUtil.isNotEmpty(ele.getValue())){
					if(!RegularCheck.getRegularInstance().check(tag,ele)){
						msg = "请正确填写" + ele.getKeyName();
						if (isOk) {
							PromptManager.showToast(activity, msg);
						}
						view.setBackgroundColor(Color.parseColor("#FFE3E0"));
						isOk = false;
					}else {
						view.setBackgroundResource(R.drawable.archives_item_bg);
					}
				}
			}
		}
		return isOk;
	}

	/**
	 * Runs the required-field check on this fragment's own rows, with flag deciding whether to
	 * prompt and highlight.
	 */
	public boolean checkMust(boolean flag){

        return checkMustInfo(activity,dataList,ll_contain,flag);
    }
}
