/*
 * Shows and saves the housing-asset section of a personal archive as a scrolling list of editable
 * rows. getBasicInfo loads the saved record (tag 10). For non-customers the callback then loads a
 * field template (tag 13) before showContent builds the rows; customers skip the template.
 * initContentView turns the record into dataList, merges two groups of three location keys into
 * single rows, and inflates one view per row whose value view id equals its dataList index. Taps
 * open a chooser, the location picker or the date dialog, or make the field editable, and
 * onSavaClick validates and posts the values with tag 11.
 */
package com.fenrevan.finaassistant.ui.archives.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.archives.ArchivesAssetsHouseSociusActivity;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.bean.PersonalAssetsInfo;
import com.fenrevan.finaassistant.ui.archives.bean.SavaResult;
import com.fenrevan.finaassistant.ui.archives.bean.Template;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

public class ArchivesPersonalAssetsHouseFragment extends ArchivesFragment<PersonalAssetsInfo> {
	private static final Class TAG = ArchivesPersonalAssetsHouseFragment.class;
	/**
	 * Edit box of the comment row; its tag holds that row's dataList index so the housingComment
	 * watcher can find the element to update.
	 */
	private EditText etcontent;
	/**
	 * Filled from the loaded record in initContentView, then overwritten with the current row
	 * values in onSavaClick, so save depends on the content having been built first.
	 */
	private Map<String, String> dataMap;

	@Override
	protected void initDatas() {
		// Prepares the shared date dialog that onItemClick shows for the date rows.
		initDatePickerDialog(context);
	}

	@Override
	protected void getBasicInfo() {
		// Tag 10 routes the response to the record-parsing branch of okCallback.
		okHttp.get(ConstantValues.uri.getArchivesPersonalUri(id, isCustomer, "CreditAssetsInfo"), 10, okCallback);
	}

	@Override
	protected void getConfig() {
		// Tag 13 routes the template response to okCallback, which then builds the rows.
		okHttp.get(ConstantValues.uri.getConfigurationTemplate(id, "CreditAssetsInfo"), 13, okCallback);
	}

	@Override
	public void onSavaClick() {
		super.onSavaClick();
		// Validation runs only when something changed; otherwise a "not saved" toast appears, but
		// only once the loading view is gone.
		if (isItemChange()) {
			if (GlobleParams.ryRegular != null) {
				// Customers skip the required-field check; everyone must pass the format check.
				if (isCustomer || checkMustInfo(context, dataList, container)) {
					if (checkRegular(dataList, container, 3)) {
						for (Element ele : dataList) {
							// Ordinary rows copy their single value; merged location rows are
							// expanded back into their three child keys so the server receives the
							// separate parts.
							if (!"HousingProvince".equals(ele.getKey()) && !"SecondHousingProvince".equals(ele.getKey())) {
								dataMap.put(ele.getKey(), ele.getValue());
								continue;
							} else {
								// Province/city/county rows store their parts in child elements
								List<Element> childEle = ele.getChildEle();
								for (Element child : childEle) {
									dataMap.put(child.getKey(), child.getValue());
								}
							}
						}
						IFormbody.Builder builder = new IFormbody.Builder();
						// Because dataMap started as the full record, fields not shown as rows are
						// still posted with their loaded values.
						Set<String> set = dataMap.keySet();
						for (String key : set) {
							builder.add(key, dataMap.get(key));
						}
						builder.add("CustomerPersonInfoId", customerPersonInfoId);
						PromptManager.showProgressDialog(getActivity(), null, "提交中...");
						// The application id is sent only in the non-customer flow, matching the
						// template load that also happens only there.
						if (!isCustomer) {
							builder.add("CreditApplicationId", creditApplicationId);
						}
						okHttp.post(ConstantValues.uri.getArchivesPersonalUri(id, isCustomer, "CreditAssetsInfo"), builder.build(), 11, okCallback);
					} else {
						PromptManager.showKownDialog(context, "信息填写有误，请修改", "我知道了");
					}
				} else {
					PromptManager.showKownDialog(context, "必填信息未填写，暂不能保存", "我知道了");
				}
			}
		} else {
			if (loading.getVisibility() == View.GONE) {
				PromptManager.showToast(context, R.string.prompt_notSava);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 15 is the location picker started from onItemClick; currentValue is the
		// value view that was tapped.
		if (requestCode == 15) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				String[] pcc = data.getStringArrayExtra("PCC");
				// Even entries of the result are joined for the displayed text, and the three odd
				// entries go to the child elements in order.
				currentValue.setText(pcc[0] + pcc[2] + pcc[4]);
				// The view id was set to the row index in initContentView, so it selects the
				// matching element.
				Element ele = dataList.get(currentValue.getId());
				ele.setValue(pcc[0] + pcc[2] + pcc[4]);
				List<Element> childEle = ele.getChildEle();
				childEle.get(0).setValue(pcc[1]);
				childEle.get(1).setValue(pcc[3]);
				childEle.get(2).setValue(pcc[5]);
				break;
			}
		}

	}

	private OkStringCallBack okCallback = new OkStringCallBack(this) {
		@Override
		public void onResponse(Object tag, Response response, String t) {
			// Tags are the ints passed to the get and post calls: 10 record, 13 template, 11 save.
			int itag = (Integer) tag;
			switch (itag) {
			case 10:
				info = GsonUtils.jsonToBean(t, PersonalAssetsInfo.class);
				// A body that cannot be parsed leaves an empty record, so the rows are still built
				// with blank values.
				if (info == null) {
					info = new PersonalAssetsInfo();
				}

				if (isCustomer) {
					showContent();
				} else {
					// For non-customers the rows wait for the template, so the next step is
					// chained here rather than run in parallel.
					isInfoOK = true;
					getConfig();
				}
				break;
			case 13:
				isConfigOK = true;
				Template template = GsonUtils.jsonToBean(t, Template.class);
				if (template == null) {
					// A template that cannot be parsed is treated like a network failure, showing
					// the refresh control; the exception passed is null.
					onFailure(tag, null);
					break;
				}
				fields = template.getFields();
				showContent();
				break;
			case 11:
				SavaResult result = GsonUtils.jsonToBean(t, SavaResult.class);
				// The save result handling is inherited from the base fragment.
				saveResult(result);
				break;
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			int itag = (Integer) tag;
			PromptManager.showToast(context, R.string.fail_message);
			switch (itag) {
			case 10:
				// Both load failures show the refresh control; a failed save only gets the toast
				// and closed dialog below.
				clickRefresh.setVisibility(View.VISIBLE);
				break;
			case 11:

				break;
			case 13:
				clickRefresh.setVisibility(View.VISIBLE);
				break;
			}
			// Runs for every tag so the list leaves its loading state and any "submitting" dialog
			// closes.
			setListShown(true, true);
			PromptManager.closeProgressDialog();
		}
	};

	private TextWatcher housingComment = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Mirrors every edit of the comment box into its element, looked up through the index
			// kept in the box's tag.
			dataList.get((Integer) etcontent.getTag()).setValue(s.toString());

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void showContent() {
		// Shown only after the rows exist, so the list never appears half built.
		initContentView();
		setContetnShown(true);
	}

	protected void initContentView() {
		String[] key = getActivity().getResources().getStringArray(R.array.ArchivesPersonalAssetsHouseKey);
		String[] keyName = getActivity().getResources().getStringArray(R.array.ArchivesPersonalAssetsHouseKeyName);
		List<Element> viewList = new ArrayList<Element>();
		// Record fields become a key-to-string map so each key from the resource array can look up
		// its saved value.
		dataMap = CharUtil.objectToMap(info);

		for (int i = 0; i < key.length; i++) {
			// Date keys are built with their display name and a date-aware empty check; other keys
			// go through the plain empty check.
			if ("HousingCertificateAwardDate".equals(key[i]) || "HousingCompleteDate".equals(key[i]) || "HousingBuyDate".equals(key[i])
					|| "HousingMortgagDate".equals(key[i]) || "HousingMortgagEndDate".equals(key[i]) || "HousingInvoiceDate".equals(key[i])
					|| "HousingRentBeginDate".equals(key[i]) || "HousingRentEndDate".equals(key[i])) {
				dataList.add(new Element(key[i], keyName[i], CharUtil.isDateEmpty(dataMap.get(key[i]))));
			} else {
				dataList.add(new Element(key[i], CharUtil.isEmpty(dataMap.get(key[i]))));
			}
		}
		// Merge the province/city/county keys into a single row each
		for (int i = 0; i < keyName.length; i++) {
			Element ele = null;
			if (i < 7) {
				// Value and raw value start equal, giving a baseline against which edits can be
				// detected.
				ele = new Element(key[i], keyName[i], dataList.get(i).getValue(), dataList.get(i).getValue());
			} else if (i == 7) {
				ele = new Element();
				ele.setKeyName(keyName[i]);
				ele.setKey(key[7]);
				// The merged row shows text built from its three parts and keeps the original
				// elements as children, which onSavaClick and onActivityResult update.
				ele.setValue(CharUtil.selectPCC(dataList.get(7).getValue(), dataList.get(8).getValue(), dataList.get(9).getValue()));
				ele.setRawValue(ele.getValue());
				List<Element> child = new ArrayList<Element>();
				child.add(dataList.get(7));
				child.add(dataList.get(8));
				child.add(dataList.get(9));
				ele.setChildEle(child);

			} else if (i < 36) {
				ele = new Element(key[i + 2], keyName[i], dataList.get(i + 2).getValue(), dataList.get(i + 2).getValue());
			} else if (i == 36) {
				ele = new Element();
				ele.setKeyName(keyName[i]);
				ele.setKey(key[38]);
				ele.setValue(CharUtil.selectPCC(dataList.get(38).getValue(), dataList.get(39).getValue(), dataList.get(40).getValue()));
				ele.setRawValue(ele.getValue());
				List<Element> child = new ArrayList<Element>();
				child.add(dataList.get(38));
				child.add(dataList.get(39));
				child.add(dataList.get(40));
				ele.setChildEle(child);
			} else {
				ele = new Element(key[i + 4], keyName[i], dataList.get(i + 4).getValue(), dataList.get(i + 4).getValue());
			}
			viewList.add(ele);
		}
		// The raw list is replaced by the merged rows, so from here every index refers to a
		// visible row.
		dataList.clear();
		dataList.addAll(viewList);
		if (!isCustomer) {
			// Applies the template's field settings (such as required flags) only in the
			// non-customer flow, where fields was loaded.
			setModleConfig(fields, dataList);
		}
		for (int i = 0; i < dataList.size(); i++) {
			View rootView;
			// The co-owner row gets an underlined link that is visible only while its value is
			// "true"; showSelectBooleanDialog toggles it later.
			if ("HousingIsAnyOtherOwner".equals(dataList.get(i).getKey())) {
				rootView = inflater.inflate(R.layout.item_sv_base_archives_child_text, null);
				TextView tv = (TextView) rootView.findViewById(R.id.tv_houseinfo);
				tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				tv.setVisibility("true".equals(dataList.get(i).getValue()) ? View.VISIBLE : View.GONE);
				tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ArchivesAssetsHouseSociusActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("isCustomer", isCustomer);
						intent.putExtra("CustomerPersonInfoId", customerPersonInfoId);
						startActivity(intent);
					}
				});
			} else if ("HousingComment".equals(dataList.get(i).getKey())) {
				rootView = inflater.inflate(R.layout.item_sv_base_archives_child_edit, null);
				etcontent = (EditText) rootView.findViewById(R.id.et_content);
				// The tag and listener are set before setText so the initial text is also written
				// back to the element.
				etcontent.setTag(i);
				etcontent.addTextChangedListener(housingComment);
				String s1 = StringUtil.isEmpty(dataList.get(i).getValue()) ? "" : dataList.get(i).getValue();
				etcontent.setText(s1);

			} else {
				rootView = inflater.inflate(R.layout.item_lv_archives, null);
			}
			ImageView flagView = (ImageView) rootView.findViewById(R.id.iv_item_base_rechives_flag);
			TextView keyView = (TextView) rootView.findViewById(R.id.tv_item_base_archives_key);
			final EditText valueView = (EditText) rootView.findViewById(R.id.tv_item_base_archives_value);
			TextView unitView = (TextView) rootView.findViewById(R.id.tv_item_base_archives_unit);
			ImageView arrowView = (ImageView) rootView.findViewById(R.id.iv_item_base_archives_arrow);
			// Left padding clears the label area and right padding leaves room for the unit and
			// arrow.
			valueView.setPadding(DensityUtil.dip2px(context, 165), 0, DensityUtil.dip2px(context, 55), 0);
			// The id doubles as the dataList index and as the child position used with
			// container.getChildAt, since rows are added in list order.
			valueView.setId(i);
			// The comment row hides its value field and turns the arrow into a tip icon that opens
			// an explanation dialog.
			if ("HousingComment".equals(dataList.get(i).getKey())) {
				arrowView.setImageResource(R.drawable.ic_archives_tip);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
				lp.rightMargin = DensityUtil.dip2px(context, 15);
				valueView.setVisibility(View.GONE);
				arrowView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showHouseTip();
					}
				});
			} else {
				valueView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemClick(v.getId(), valueView);
					}
				});
			}

			setValues(i, flagView, valueView, unitView, arrowView, keyView);
			container.addView(rootView);
		}
	}

	private void showHouseTip() {
		// Explains what the comment field should cover: the location, exterior and interior
		// condition of the property.
		PromptManager.showKownDialog(context, "借款人或其直系亲属名下拥有房产的抵押评价，填写内容涵盖房产位置、房产外观、和房产内部情况；其中房产位置包括街面情况、交通设置、商业繁华程度、生活配套设置和房屋朝向；房产外观包括单元号、楼层和房门号码；房产内部情况包括房产户型、各房间内部设置、装修档次和主体结构", "知道了");
	}

	/**
	 * Fills one row's label, value, unit, input type, hint and arrow from its element; the tag set
	 * on the value view is read back by onItemClick.
	 */
	private void setValues(int position, ImageView flag, EditText text, TextView unit, ImageView arrow, TextView keyView) {
		Element ele = dataList.get(position);
		String value = ele.getValue();
		String keyName = ele.getKeyName();
		String key = ele.getKey();
		// The required marker is shown only for non-customers; for customers the layout's default
		// visibility applies.
		boolean mflag = ele.isFlagRequired();
		keyView.setText(keyName);
		if (!isCustomer) {
			flag.setVisibility(mflag ? View.VISIBLE : View.INVISIBLE);
		}
		if ("HousingMortgageArea".equals(key)) {
			// Numeric values are reformatted, and the element's value and raw value are updated to
			// the same text so they match what the field shows.
			value = StringUtil.isEmpty(value) ? "" : CharUtil.FormatFourDecimal(value);
			ele.setValue(value);
			ele.setRawValue(value);
			text.setText(value);
			text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			unit.setText("米²");
		} else if ("HousingNumber".equals(key)) {
			text.setText(StringUtil.isEmpty(value) ? "" : value);
			text.setInputType(InputType.TYPE_CLASS_NUMBER);
			unit.setText("套");
		} else if ("HousingType".equals(key)) {
			String[] res = context.getResources().getStringArray(R.array.HouseType);
			// Coded selections are stored as 1-based numbers, so a stored "1" shows the first item
			// of the array.
			text.setText(StringUtil.isEmpty(value) ? "" : res[(Integer.valueOf(value) - 1)]);
		} else if ("HousingCategory".equals(key)) {
			String[] res = context.getResources().getStringArray(R.array.HouseCategory);
			text.setText(StringUtil.isEmpty(value) ? "" : res[(Integer.valueOf(value) - 1)]);
		} else if ("HousingPrice".equals(key) || "HousingMortgagAmount".equals(key) || "HousingInvoiceAmount".equals(key) || "TotalHousingValue".equals(key)
				|| "RestHousingLoan".equals(key)) {
			if (StringUtil.isEmpty(value)) {
				value = "";
			} else {
				value = CharUtil.FormatFourDecimal(value);
			}
			ele.setValue(value);
			ele.setRawValue(value);
			text.setText(value);
			text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			unit.setText("万元");
		} else if ("HousingLoanRepayPeriods".equals(key)) {
			text.setText(StringUtil.isEmpty(value) ? "" : value);
			text.setInputType(InputType.TYPE_CLASS_NUMBER);
			unit.setText("月");
		} else if ("CurrentCityLivingYears".equals(key)) {
			if (StringUtil.isEmpty(value)) {
				value = "";
			} else {
				value = CharUtil.FormatFourDecimal(value);
			}
			ele.setValue(value);
			ele.setRawValue(value);

			text.setText(value);
			text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			unit.setText("年");
		} else if ("CurrentCityHousingLoanMonthly".equals(key)) {
			if (StringUtil.isEmpty(value)) {
				value = "";
			} else {
				value = CharUtil.FormatFourDecimal(value);
			}
			text.setText(value);
			dataList.get(position).setValue(value);
			dataList.get(position).setRawValue(value);
			text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			text.setPadding(DensityUtil.dip2px(context, 165), 0, DensityUtil.dip2px(context, 60), 0);
			unit.setText("元/月");
		} else if ("DoHaveHousing".equals(key) || "HousingIsAnyOtherOwner".equals(key) || "HasHousingLoan".equals(key) || "DoHaveSecondHousing".equals(key)) {
			// Only "true" shows the affirmative word; any other non-empty value shows the negative
			// one.
			text.setText(StringUtil.isEmpty(value) ? "" : "true".equals(value) ? "有" : "无");
		} else if ("IsOnlyHouse".equals(key) || "HousingIsRent".equals(key)) {
			text.setText(StringUtil.isEmpty(value) ? "" : "true".equals(value) ? "是" : "否");
		} else if ("HousingAddress".equals(key)) {
			// The address may wrap to at most three lines instead of being cut to one.
			text.setSingleLine(false);
			text.setMaxLines(3);
			text.setText(StringUtil.isEmpty(value) ? "" : value);
		} else if ("SecondHousingOwerRelation".equals(key)) {
			String[] res = context.getResources().getStringArray(R.array.SecondHousingOwerRelation);
			text.setText(StringUtil.isEmpty(value) ? "" : res[(Integer.valueOf(value) - 1)]);
		} else if ("HousingNo".equals(key) || "HousingContractNo".equals(key)) {
			text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			text.setText(StringUtil.isEmpty(value) ? "" : value);
		} else if ("HousingComment".equals(key)) {
			// The comment's value field is hidden; the text lives in etcontent.
			text.setText(" ");
		} else {
			text.setText(StringUtil.isEmpty(value) ? "" : value);
		}
		// Keys in this list are changed through a chooser, picker or dialog: they show the arrow,
		// a "please select" hint and the tag "true". All others are typed in directly.
		if ("HousingCertificateAwardDate".equals(key) || "HousingCompleteDate".equals(key) || "HousingBuyDate".equals(key) || "HousingMortgagDate".equals(key)
				|| "HousingMortgagEndDate".equals(key) || "HousingInvoiceDate".equals(key) || "HousingRentBeginDate".equals(key) || "HousingRentEndDate".equals(key)
				|| "DoHaveHousing".equals(key) || "HousingIsAnyOtherOwner".equals(key) || "HasHousingLoan".equals(key) || "DoHaveSecondHousing".equals(key)
				|| "IsOnlyHouse".equals(key) || "HousingIsRent".equals(key) || "HousingProvince".equals(key) || "SecondHousingProvince".equals(key)
				|| "HousingComment".equals(key) || "HousingType".equals(key) || "HousingCategory".equals(key) || "SecondHousingOwerRelation".equals(key)) {
			arrow.setVisibility(View.VISIBLE);
			text.setHint("请选择");
			text.setTag("true");
		} else {
			text.setHint("请填写");
			text.setTag("false");
			arrow.setVisibility(View.INVISIBLE);
		}
	}

	private void onItemClick(int position, EditText text) {
		Element ele = dataList.get(position);
		String key = ele.getKey();
		// Remembered so onActivityResult and the date dialog know which row to update.
		currentValue = text;
		if ("true".equals(text.getTag())) {
			if ("HousingType".equals(key)) {
				showSelectIntegerDialog(R.array.HouseType, ele, true, text);
			} else if ("HousingCategory".equals(key)) {
				showSelectIntegerDialog(R.array.HouseCategory, ele, true, text);
			} else if ("HousingProvince".equals(key) || "SecondHousingProvince".equals(key)) {
				Intent intent = new Intent(context, CommonActivity.class);
				intent.putExtra("fg_key", CommonActivity.FG_PCC);
				// The result comes back to onActivityResult under request code 15.
				startActivityForResult(intent, 15);
			} else if ("DoHaveHousing".equals(key) || "HousingIsAnyOtherOwner".equals(key) || "HasHousingLoan".equals(key) || "DoHaveSecondHousing".equals(key)) {
				showSelectBooleanDialog(R.array.DoHave, ele, text);
			} else if ("IsOnlyHouse".equals(key) || "HousingIsRent".equals(key)) {
				showSelectBooleanDialog(R.array.isNo, ele, text);
			} else if ("SecondHousingOwerRelation".equals(key)) {
				showSelectIntegerDialog(R.array.SecondHousingOwerRelation, ele, true, text);
			} else if ("HousingCertificateAwardDate".equals(key) || "HousingCompleteDate".equals(key) || "HousingBuyDate".equals(key) || "HousingMortgagDate".equals(key)
					|| "HousingMortgagEndDate".equals(key) || "HousingInvoiceDate".equals(key) || "HousingRentBeginDate".equals(key) || "HousingRentEndDate".equals(key)) {
				dateDialog.show();
			}
		} else {
			// Typed rows become editable only when tapped; the old watcher is replaced with one
			// that writes each change straight into this row's element.
			text.setFocusable(true);
			text.setFocusableInTouchMode(true);
			text.requestFocus();
			replaceTextWatcher(text, new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					ele.setValue(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			showKeyboard(context, text);
		}

	}

	@Override
	public void showSelectBooleanDialog(int itemsId, final Element ele, final EditText text) {
		final String[] items = getActivity().getResources().getStringArray(itemsId);
		SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity());
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choice 0 is stored as "true", so the DoHave and isNo arrays must list the
				// affirmative first, matching the words setValues shows for "true".
				ele.setValue(which == 0 ? "true" : "false");
				text.setText(items[which]);
				// The next row is handled only if it exists and is not the last; when it is the
				// limit row, "yes" shows it, and any other choice hides it and clears its text and
				// value.
				if ("DoHaveCreditCard".equals(ele.getKey()) && (text.getId() + 1) < dataList.size() - 1) {
					if ("MaxQuataCreditCard".equals(dataList.get(text.getId() + 1).getKey())) {
						if (which == 0) {
							container.getChildAt(text.getId() + 1).setVisibility(View.VISIBLE);
						} else {
							View child = container.getChildAt(text.getId() + 1);
							child.setVisibility(View.GONE);
							((EditText) child.findViewById(text.getId() + 1)).setText("");
							dataList.get(text.getId() + 1).setValue("");
						}
					}
				} else if ("HousingIsAnyOtherOwner".equals(ele.getKey())) {
					// Show the co-owner link only when "yes" is chosen
					View cv = container.getChildAt(text.getId());
					TextView tv = (TextView) cv.findViewById(R.id.tv_houseinfo);
					tv.setVisibility(which == 0 ? View.VISIBLE : View.GONE);
				}
			}
		});
		dialog.show();
	}
}
