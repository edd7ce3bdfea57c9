/*
 * Shows and edits a credit applicant's personal basic information as a scrolling list of rows.
 * Loading runs as a chain of GET requests through one shared callback keyed by integer tags. Tag
 * 10 fetches the record, then for non-customers tag 13 fetches a field template. The first content
 * build then fetches the occupation list (tag 18) before any rows are made. Rows come from two
 * parallel string arrays of keys and display names, turned into Element objects and drawn by
 * ArchivesCellPresenter. Taps open pickers, dialogs or other screens, or allow typing, all writing
 * back into the Element; saving validates, merges edits into the loaded field map and posts it
 * with tag 11.
 */
package com.fenrevan.finaassistant.ui.archives.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.common.presenter.ArchivesCellPresenter;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.bean.Occupation;
import com.fenrevan.finaassistant.ui.archives.bean.PersonalBasicInfo;
import com.fenrevan.finaassistant.ui.archives.bean.SavaResult;
import com.fenrevan.finaassistant.ui.archives.bean.Template;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class ArchivesPersonalBasicFragment extends ArchivesFragment<PersonalBasicInfo> {
	private static final int MODIFYNAME = 20;
	private static final Class TAG = ArchivesPersonalBasicFragment.class;
	/**
	 * Education labels; a stored value is used directly as a 0-based index into this array.
	 */
	private String[] education;
	/**
	 * Driver licence labels; stored values are 1-based, so value "2" shows the second label.
	 */
	private String[] driverLicense;
	/**
	 * Filled together with occupationName from the tag 18 reply, with the same length and order,
	 * so index j pairs an id with its label; both stay null until that reply arrives.
	 */
	private String[] occupationId;
	private String[] occupationName;
	 
	/**
	 * The whole record as key/value pairs, built when rows are made; on save, edited values
	 * overwrite its entries and every entry is posted, so fields without a row are sent back
	 * unchanged.
	 */
	private Map<String, String> dataMap;
	/**
	 * Whether the occupation list has loaded; initContentView builds no rows until it is true,
	 * because the occupation row reads occupationId and occupationName.
	 */
	private boolean isHaveData=false;

	@Override
	protected void initDatas() {
		education = context.getResources().getStringArray(R.array.Education);
		driverLicense = context.getResources().getStringArray(
				R.array.DriverLicense);
		// Prepares the dateDialog that the date rows open in onItemClick.
		initDatePickerDialog(context);
	}

	@Override
	protected void getBasicInfo() {
		
		okHttp.get(ConstantValues.uri.getArchivesPersonalUri(id, isCustomer,
				"CreditPersonInfo"), 10, okCallback);
	}

	@Override
	protected void getConfig() {
		okHttp.get(ConstantValues.uri.getConfigurationTemplate(id,
				"CreditPersonInfo"), 13, okCallback);
	}

	/**
	 * Every request in this fragment shares this callback; the Integer tag given to okHttp tells
	 * which reply arrived.
	 */
	private OkStringCallBack okCallback = new OkStringCallBack(this) {
		@Override
		public void onResponse(Object tag, Response response, String t) {
			int itag = (Integer) tag;
			switch (itag) {
			case 10:
				info = GsonUtils.jsonToBean(t, PersonalBasicInfo.class);
				// An unparseable record reply still yields rows, just with every value empty.
				if (info == null)
					info = new PersonalBasicInfo();
				// Customers skip the template request, so their rows get no required flags or
				// template config.
				if (isCustomer) {
					showContent();
				} else {
					isInfoOK = true;
					getConfig();
				}
				break;
			case 13:
				isConfigOK = true;
				Template template = GsonUtils.jsonToBean(t, Template.class);
				// Without a template the rows are not built; the refresh button is shown instead
				// and all loading indicators are cleared.
				if (template == null) {
					PromptManager.showToast(context, R.string.fail_message);
					clickRefresh.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					PromptManager.closeProgressDialog();
					break;
				}
				fields = template.getFields();
				showContent();
				break;
			case 18:
				// Set before parsing so the initContentView call below builds rows instead of
				// requesting the list again; it is reset on a failed parse so a refresh fetches
				// the list again.
				isHaveData=true;
				//职业身份查询
				Occupation[] occupation = GsonUtils.jsonToBean(t, Occupation[].class);
				if (occupation == null) {
					isHaveData = false;
					clickRefresh.setVisibility(View.VISIBLE);
					PromptManager.showToast(context, R.string.fail_message);
					setListShown(true, true);
					break;
				}
				int length=occupation.length;
				occupationId=new String[length];
				occupationName=new String[length];
				for (int i = 0; i < length; i++) {
					occupationId[i]=occupation[i].OccupationId;
					occupationName[i]=occupation[i].OccupationName;
				}
				// This second call passes the isHaveData check and adds the rows to the container.
				initContentView();
				setListShown(true, true);
				break;
			case 11:
				saveResult(GsonUtils.jsonToBean(t, SavaResult.class));
				break;

			default:
				break;
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			int itag = (Integer) tag;
			// Tag 18 fails after the content area is already shown, so only the list and refresh
			// button are updated; other tags also clear the loading view and progress dialog.
			if(18 == itag){
				clickRefresh.setVisibility(View.VISIBLE);
				PromptManager.showToast(context, R.string.fail_message);
				setListShown(true, true);
			}else{
				PromptManager.showToast(context, R.string.fail_message);
				// A failed save leaves the form on screen, so the refresh button is shown for
				// every tag but 11.
				if(itag!=11){
					clickRefresh.setVisibility(View.VISIBLE);
				}
				loading.setVisibility(View.GONE);
				PromptManager.closeProgressDialog();
			}
		}

	};

	private void showContent() {
		if (getActivity() == null)
			return;
		// On the first pass this only starts the occupation request, yet the content area is still
		// marked shown; the rows arrive when tag 18 returns.
		initContentView();
		setContetnShown(true);
	}

	/**
	 * 显示信息
	 */
	private void initContentView() {
		if (getActivity() == null)
			return;
		if(!isHaveData){
			getBorrowManOccupation();
			return;
		}else{
			// key has two more entries than keyName: the 办公地 row takes three consecutive keys, so
			// every name after it is read with an offset of two into key.
			String[] key = getActivity().getResources().getStringArray(R.array.ArchivesPersonalBasicKey);
			String[] keyName = getActivity().getResources().getStringArray(R.array.ArchivesPersonalBasicKeyName);
			dataMap = CharUtil.objectToMap(info);
			// Example: if 办公地 is keyName[5], it uses key[5], key[6] and key[7], and keyName[6]
			// then reads key[8].
			boolean isAddTwo = false;
			for (int i = 0; i < keyName.length; i++) {
				String mKeyName = keyName[i];
				// Date names get their text through isDateEmpty; each new Element receives the
				// same text as both value and raw value.
				if ("手机1开始使用时间".equals(mKeyName) || "身份证有效期".equals(mKeyName) || "出生日期".equals(mKeyName) || "护照有效期".equals(mKeyName) || "驾照初次领证日期".equals(mKeyName) 
						|| "驾照有效期".equals(mKeyName) || "工作开始日期".equals(mKeyName) || "单位成立时间".equals(mKeyName)) {
					if (isAddTwo) {
						dataList.add(new Element(key[i + 2], keyName[i], CharUtil.isDateEmpty(dataMap.get(key[i + 2])), CharUtil.isDateEmpty(dataMap.get(key[i + 2]))));
					} else {
						dataList.add(new Element(key[i], keyName[i], CharUtil.isDateEmpty(dataMap.get(key[i])), CharUtil.isDateEmpty(dataMap.get(key[i]))));
					}
				} else {
					if (isAddTwo) {
						dataList.add(new Element(key[i + 2], keyName[i], CharUtil.isEmpty(dataMap.get(key[i + 2])),
								CharUtil.isEmpty(dataMap.get(key[i + 2]))));
					} else {
					// The 办公地 row is a compound element whose display text joins three stored
					// values, while its three children keep each value under its own key for
					// saving.
					if("办公地".equals(mKeyName)){
						Element ele = new Element();
						ele.setKeyName(keyName[i]);
						ele.setKey(key[i]);
						ele.setValue(CharUtil.selectPCC(dataMap.get(key[i]),dataMap.get(key[i+1]),dataMap.get(key[i+2])));
						ele.setRawValue(ele.getValue());
						List<Element> child = new ArrayList<Element>();
						child.add(new Element(key[i], CharUtil.isEmpty(dataMap
								.get(key[i]))));
						child.add(new Element(key[i+1], CharUtil.isEmpty(dataMap
								.get(key[i+1]))));
						child.add(new Element(key[i+2], CharUtil.isEmpty(dataMap
								.get(key[i+2]))));
						ele.setChildEle(child);
						dataList.add(ele);
						isAddTwo = true;
					}else {
						dataList.add(new Element(key[i], keyName[i],
								CharUtil.isEmpty(dataMap.get(key[i])),
								CharUtil.isEmpty(dataMap.get(key[i]))));
					}
					}
				}
			}
			// Applies the template fields (such as required flags) to the rows; customers have no
			// template.
			if(!isCustomer)
			setModleConfig(fields, dataList);
			// Each value view's id is its position in dataList, which onItemClick and
			// onActivityResult use to find the row's Element.
			for (int i = 0; i < dataList.size(); i++) {
				final ArchivesCellPresenter presenter = new ArchivesCellPresenter(inflater);
				presenter.setValueId(i);
				setContentValues(presenter, i);
				presenter.getValue().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemClick(v.getId(), presenter.getValue());
					}
				});
				container.addView(presenter.getRootView());
			}
		}
	}

	/**
	 * Sets up one row: whether it is read-only, typed or picked, then turns the stored code into
	 * display text.
	 */
	private void setContentValues(ArchivesCellPresenter presenter, int i) {
		Element ele = dataList.get(i);
		String value = ele.getValue();
		String keyName = ele.getKeyName();
		String mValue = ele.getValue();
		presenter.setKeyName(keyName);
		if(!isCustomer){
			presenter.getFlag().setVisibility(ele.isFlagRequired()?View.VISIBLE:View.INVISIBLE);
		}
		// These rows are read-only: no arrow, and onItemClick returns at once for them.
		if ("手机1".equals(keyName) || "性别".equals(keyName) || "身份证".equals(keyName) || "出生日期".equals(keyName)) {
			presenter.getArrow().setVisibility(View.INVISIBLE);
		} else if ("曾用名".equals(keyName) || "英文名".equals(keyName) || "手机号码2".equals(keyName) || "护照号码".equals(keyName)
				|| "电子邮箱".equals(keyName) || "QQ号".equals(keyName) || "微信号".equals(keyName)
				|| "旺旺".equals(keyName) || "易信号".equals(keyName) || "手机1服务密码".equals(keyName)
				|| "手机2服务密码".equals(keyName) || "工作单位名称".equals(keyName) || "工作单位地址".equals(keyName)) {
			if ("QQ号".equals(keyName)) {
				presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if ("手机号码2".equals(keyName)) {
				presenter.getValue().setInputType(InputType.TYPE_CLASS_PHONE);
			} else if ("英文名".equals(keyName)) {
				presenter.getValue().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			} else if ("电子邮箱".equals(keyName)) {
				presenter.getValue().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			} else if ("微信号".equals(keyName) || "旺旺".equals(keyName) || "易信号".equals(keyName) || "护照号码".equals(keyName)) {
				presenter.getValue().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			}
			presenter.getArrow().setVisibility(View.INVISIBLE);
			presenter.getValue().setHint("请填写");
			// Tag "false" marks a typed field; "true" marks one filled by a dialog or another
			// screen.
			presenter.getValue().setTag("false");
		} else if ("姓名".equals(keyName)) {
			// Both cases mark the name as picked, but only customers see an arrow, and only for
			// them does a tap open the name editor.
			if(isCustomer){
				presenter.getValue().setTag("true");
				presenter.getArrow().setVisibility(View.VISIBLE);
			}else{
				presenter.getValue().setTag("true");
				presenter.getArrow().setVisibility(View.INVISIBLE);
			}
		} else {
			presenter.getValue().setHint("请选择");
			presenter.getValue().setTag("true");
			presenter.getArrow().setVisibility(View.VISIBLE);
		}
		if ("性别".equals(keyName)) {
			presenter.getValue()
					.setText(
							StringUtil.isEmpty(value) ? "" : value.equals("1") ? "男"
									: "女");
		}else if("身份证是否为长期".equals(keyName)||"是否缴纳社保".equals(keyName)||"手机1是否已实名".equals(keyName)||"是否持有20%及以上股份".equals(keyName)||"是否是法人".equals(keyName)||"个人有无公积金".equals(keyName)){
			presenter.getValue().setText(
					StringUtil
							.isEmpty(value) ? "" : value.equals("true") ? "是"
							: "否");
		} else if ("有无驾照".equals(keyName)) {
			presenter.getValue().setText(
					StringUtil.isEmpty(value) ? "" : value.equals("true") ? "有"
							: "无");
		} else if ("文化程度".equals(keyName)) {			
			presenter.getValue().setText(StringUtil.isEmpty(value) ? "" : education[Integer.parseInt(value)]);
		} else if("公司类型".equals(keyName)){
			String[] companyTypeKeyName=context.getResources().getStringArray(R.array.CompanyTypeKeyName);
			// Codes are 1-based and anything above 6 is blanked: "3" shows companyTypeKeyName[2],
			// while "8" gives 7 > 5 and shows nothing.
			if(StringUtil.isNotEmpty(mValue)&&Integer.parseInt(mValue)-1>5){
				mValue="";
			}
			presenter.getValue().setText(StringUtil.isEmpty(mValue) ? "" : companyTypeKeyName[Integer.parseInt(mValue)-1]);
		}else if("职位".equals(keyName)){
			String[] companyTypeKeyName=context.getResources().getStringArray(R.array.OccupationKeyName);
			presenter.getValue().setText(StringUtil.isEmpty(value) ? "" : companyTypeKeyName[Integer.parseInt(mValue)-1]);
		} else if ("职业身份".equals(keyName)) {
			// Starts blank so a code with no matching occupation id shows nothing.
			presenter.getValue().setText("");
			if (StringUtil.isNotEmpty(mValue)) {
				int length = occupationName.length;
				for (int j = 0; j < length; j++) {
					if (occupationId[j].equals(mValue)) {
						presenter.getValue().setText(occupationName[j]);
					}
				}
			}
		} else if ("准驾车型".equals(keyName)) {
			try {
				presenter.getValue().setText(
						StringUtil.isEmpty(value) ? "" : driverLicense[Integer
								.parseInt(value) - 1]);
			} catch (Exception e) {
				presenter.getValue().setText(
						StringUtil.isEmpty(value) ? "" : driverLicense[0]);
				e.printStackTrace();
			}
		} else if ("身份证有效期".equals(keyName)||"出生日期".equals(keyName)||"护照有效期".equals(keyName)||"驾照初次领证日期".equals(keyName)||"驾照有效期".equals(keyName)||"手机1开始使用时间".equals(keyName) || "入职时间".equals(keyName) || "单位成立时间".equals(keyName)) {
			// Keeps only the text before a "T", so a value shaped "yyyy-MM-ddTHH:mm:ss" shows just
			// the date part.
			presenter.getValue().setText(
					StringUtil.isEmpty(value) ? "" : (value.contains("T") ? value
							.substring(0, value.indexOf("T")) : value));
		} else if("工作单位名称".equals(keyName) || "工作单位地址".equals(keyName)) {
			Log.i("111", "keyName = "+keyName+"-----mValue = "+mValue);
			presenter.getValue().setText(StringUtil.isEmpty(value) ? "" : mValue);
		}else {
			presenter.getValue().setText(StringUtil.isEmpty(value) ? "" : value);

		}
	}

	/**
	 * id is the tapped view's id, which equals the row's position in dataList.
	 */
	private void onItemClick(int id, EditText text) {
		Element ele = dataList.get(id);
		String keyName = ele.getKeyName();
		if ("手机1".equals(keyName) || "性别".equals(keyName) || "身份证".equals(keyName) || "出生日期".equals(keyName)) {
			return;
		}
		// Remembered so dialogs and onActivityResult know which field to fill.
		currentValue = text;
		if ("true".equals(text.getTag())) {
			if("身份证是否为长期".equals(keyName)){
				showSelectID(R.array.isNo, ele, text);
			}else if ("身份证有效期".equals(keyName)||"出生日期".equals(keyName)||"护照有效期".equals(keyName)||"驾照初次领证日期".equals(keyName)||"驾照有效期".equals(keyName)||"手机1开始使用时间".equals(keyName) || "工作开始日期".equals(keyName) || "单位成立时间".equals(keyName)) {
				dateDialog.show();
			} else if ("文化程度".equals(keyName)) {
				showSelectIntegerDialog(R.array.Education, ele, false, text);
			} else if("是否缴纳社保".equals(keyName)||"手机1是否已实名".equals(keyName)||"是否持有20%及以上股份".equals(keyName)||"是否是法人".equals(keyName)||"个人有无公积金".equals(keyName)){
				showSelectBooleanDialog(R.array.isNo, ele, text);
			} else if ("有无驾照".equals(keyName) ) {
				showSelectBooleanDialog(R.array.DoHave, ele, text);
			} else if ("准驾车型".equals(keyName)) {
				showSelectIntegerDialog(R.array.DriverLicense, ele, true, text);
			} else if ("公司类型".equals(keyName)) {
				showSelectIntegerDialog(R.array.CompanyTypeKeyName, ele, true,text);
			}else if ("职业身份".equals(keyName)) {
				showSelectsssStringDialog(occupationName, ele, text);
			}else if ("职位".equals(keyName)) {
				showSelectIntegerDialog(R.array.OccupationKeyName, ele, true,text);
			}else if("办公地".equals(keyName)){
				 Intent intent = new Intent(context, CommonActivity.class);
				 intent.putExtra("fg_key", CommonActivity.FG_PCC);
				 // Request code 16 brings back the three-level place selection handled in
				 // onActivityResult.
				 startActivityForResult(intent, 16);
			}else if ("姓名".equals(keyName)) {
				if(isCustomer){
					 Intent intent = new Intent(getActivity(), CommonActivity.class);
					 intent.putExtra("fg_key", CommonActivity.FG_MODIFY_NAME);
					 intent.putExtra("CustomerPersonInfoId", customerPersonInfoId);
					 intent.putExtra("name", currentValue.getText().toString());
					 startActivityForResult(intent, MODIFYNAME);
				}
			}
		} else {
			// Typed rows: the field becomes editable, and each change copies the full text into
			// the Element.
			text.setFocusable(true);
			text.setFocusableInTouchMode(true);
			text.requestFocus();
			replaceTextWatcher(text, new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					ele.setValue(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			showKeyboard(context, text);
		}
	}

	/**
	 * Picking index 0 stores "true" and any other index "false", so the first isNo entry must mean
	 * yes.
	 */
	private void showSelectID(final int itemId, final Element ele, final EditText text) {
		final String[] items = context.getResources().getStringArray(itemId);
		SingleChoiceDialog dialog = new SingleChoiceDialog(context);
		dialog.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ele.setValue(which == 0 ? "true": "false");
				text.setText(items[which]);
			}
		});
		dialog.show();
	}


	@Override
	public void onSavaClick() {
		super.onSavaClick();
		// Nothing happens while the loading view is still visible.
		if(loading.getVisibility() == View.GONE){
		if (isItemChange()) {
			// Validation and posting run only when GlobleParams.ryRegular is set; otherwise the
			// tap does nothing and shows no message.
			if (GlobleParams.ryRegular != null) {
				for (int i = 0; i < dataList.size(); i++) {
					Element ele = dataList.get(i);
					// Compared with the row just before it, so this check relies on the first
					// phone number sitting directly above; a match turns the text red and stops
					// the save.
					if ("手机号码2".equals(ele.getKeyName())) {
						EditText text = (EditText) container.getChildAt(i)
								.findViewById(i);
						if (StringUtil.isNotEmpty(ele.getValue())
								&& ele.getValue().equals(
										dataList.get(i - 1).getValue())) {
							PromptManager.showKownDialog(context, "手机号码2不能和手机号码1相同",
									"我知道了");
							text.setTextColor(Color.RED);
							return;
						}
					}

				}
				// Customers skip the required-field check.
				boolean passRequired = isCustomer ? true : checkMustInfo(
						context, dataList, container);
				if (!passRequired) {
					PromptManager.showKownDialog(context, "必填信息未填写，暂不能保存",
							"我知道了");
					return;
				}
				 boolean isPassRegular = checkRegular(dataList, container, 0);
				if (!isPassRegular) {
					PromptManager.showKownDialog(context, "信息填写有误，请修改",
							"我知道了");
					return;
				}
				// For 办公地 the three child values are saved under their own keys instead of the
				// joined display text.
				for (Element ele : dataList) {
					if("办公地".equals(ele.getKeyName())){
						List<Element> childEle = ele.getChildEle();
						dataMap.put(childEle.get(0).getKey(), childEle.get(0).getValue());
						dataMap.put(childEle.get(1).getKey(), childEle.get(1).getValue());
						dataMap.put(childEle.get(2).getKey(), childEle.get(2).getValue());
					}else{
					dataMap.put(ele.getKey(), ele.getValue());}
				}
				IFormbody.Builder builder = new IFormbody.Builder();
				for (String key : dataMap.keySet()) {
					builder.add(key, dataMap.get(key));
				}
				// Both ids are added after the map entries, so they are sent with every save.
				builder.add("CustomerPersonInfoId", customerPersonInfoId);
				builder.add("CreditApplicationId", id);
				// The progress dialog is closed in onFailure for a failed request; a successful
				// reply goes to saveResult.
				PromptManager.showProgressDialog(getActivity(), null, "提交中...");
				okHttp.post(ConstantValues.uri.getArchivesPersonalUri(id,isCustomer,
						"CreditPersonInfo"), builder.build(), 11,
						okCallback);
			}
		} else {
			// Reached when isItemChange reports no edited row.
			PromptManager.showToast(context, "当前信息项未修改");
		}
	}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// MODIFYNAME is the request code used when the name editor is started. The new name
		// also replaces the stored user name in preferences.
		if(requestCode == MODIFYNAME){
           if(resultCode == Activity.RESULT_OK){
        	   String name = data.getStringExtra("name");
        	   currentValue.setText(name);
        	   dataList.get(currentValue.getId()).setValue(name);
        	   dataList.get(currentValue.getId()).setRawValue(name);
        	   Preferences.putString(getActivity(), "UserInfo", "PERSONNAME", name);
        	   return;
           }
		}
		// The returned array alternates display text and stored value: for [n0, c0, n1, c1, n2,
		// c2] the field shows n0+n1+n2 and the three children store c0, c1 and c2.
		if(requestCode==16&&resultCode== Activity.RESULT_OK){
            String[] pcc = data.getStringArrayExtra("PCC");
            currentValue.setText(pcc[0]+pcc[2]+pcc[4]);
            Element ele = dataList.get(currentValue.getId());
            ele.setValue(pcc[0]+pcc[2]+pcc[4]);
            List<Element> childEle = ele.getChildEle();
            childEle.get(0).setValue(pcc[1]);
            childEle.get(1).setValue(pcc[3]);
            childEle.get(2).setValue(pcc[5]);
        }
	}

	/**
	 * Tag 18 routes the reply to the branch that fills the occupation arrays.
	 */
	private void getBorrowManOccupation() {
		okHttp.get(ConstantValues.uri.BORROWMANOCCUPATION, 18, okCallback);
	}

	
	/**
	 * The chosen index is looked up in occupationId and occupationName, so items must share their
	 * order, as it does when called with occupationName; the id is stored and the name shown.
	 */
	public void showSelectsssStringDialog(final String[] items,
			final Element ele, final EditText text) {
		SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity());
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ele.setValue(occupationId[which]);
				text.setText(occupationName[which]);
			}
		});
		dialog.show();
	}

}
