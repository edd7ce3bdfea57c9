/*
 * Loads a person's assets and credit record, shows it as a column of editable cells, and posts
 * edits back. Three GET requests feed one callback that routes by tag: the record (10), a field
 * template (13) and a bank list (GET_BANK). Each response sets a flag, and handlerData builds the
 * cells only once all three are set, in any arrival order. A tapped cell either opens a picker,
 * date dialog or bank search, or becomes typable with a watcher that writes into its Element.
 * Saving validates dataList, merges it into dataMap and posts it with tag 11.
 */
package com.fenrevan.finaassistant.ui.archives.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.common.presenter.ArchivesCellPresenter;
import com.fenrevan.finaassistant.ui.archives.SearchBankActivity;
import com.fenrevan.finaassistant.ui.archives.bean.Bank;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.bean.PersonalAssetsInfo;
import com.fenrevan.finaassistant.ui.archives.bean.SavaResult;
import com.fenrevan.finaassistant.ui.archives.bean.SearchBack;
import com.fenrevan.finaassistant.ui.archives.bean.Template;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class ArchivesPersonalAssetsBaseFragment extends
		ArchivesFragment<PersonalAssetsInfo> {

	private static final Class TAG = ArchivesPersonalAssetsBaseFragment.class;
	/**
	 * Used both as the request tag and as a switch case in okCallback, so it must stay distinct
	 * from 10, 11 and 13.
	 */
	private static final int GET_BANK = 14;
	/**
	 * Filled from the loaded record in objectToMap. Save writes edited cell values over it and
	 * posts every key it holds, so objectToMap must have run before a save.
	 */
	private Map<String, String> dataMap;
	/**
	 * key and keyName are parallel: entry i of each describes cell i, and i is also the cell's
	 * position in dataList.
	 */
	private String[] key;
	private String[] keyName;
	/**
	 * Parallel with bankId and filled from the GET_BANK response. Index i of both arrays is the
	 * same bank.
	 */
	private String[] bankName;
	private String[] bankId;
	/**
	 * One of the three readiness flags checked by handlerData.
	 */
	private boolean isBankOk;

	@Override
	protected void initDatas() {
		key = getActivity().getResources().getStringArray(
				R.array.ArchivesPersonalAssetsBaseKey);
		keyName = getActivity().getResources().getStringArray(
				R.array.ArchivesPersonalAssetsBaseKeyName);
		initDatePickerDialog(context);
		// Only the bank list is requested here. The record and template come through getBasicInfo
		// and getConfig.
		getBank();
	}

	@Override
	protected void getBasicInfo() {
		// The response arrives as tag 10 and is parsed into PersonalAssetsInfo.
		okHttp.get(ConstantValues.uri.getArchivesPersonalUri(id, isCustomer,
				"CreditAssetsInfo"), 10, okCallback);
	}

	@Override
	protected void getConfig() {
		// The response arrives as tag 13 and is parsed into a Template.
		okHttp.get(ConstantValues.uri.getConfigurationTemplate(id,
				"CreditAssetsInfo"), 13, okCallback);
	}

	private void getBank() {
		okHttp.get(ConstantValues.uri.ASSETSBANK, GET_BANK, okCallback);
	}

	@Override
	public void onClickRefresh() {
		clickRefresh.setVisibility(View.GONE);
		setListShown(false, false);
		// If the record never loaded, refetch it, and its handler chains the template. Otherwise
		// refetch only the template, clearing isConfigOK first so handlerData waits for it.
		if (!isInfoOK)
			getBasicInfo();
		else {
			isConfigOK = false;
			getConfig();
		}
		// The bank list loads independently, so it is retried on its own flag.
		if (!isBankOk) {
			getBank();
		}
	}
	
	@Override
	public void onSavaClick() {
		super.onSavaClick();
		if (loading.getVisibility() != View.GONE) {
			return;
		}

		if (!isItemChange()) {
			PromptManager.showToast(context, "当前信息项未修改");
			return;
		}

		if (GlobleParams.ryRegular == null) {
			return;
		}

		// Only non-customers must fill required fields. The format check with checkRegular runs
		// for everyone, but only after the required check passes.
		if (!isCustomer && !checkMustInfo(context, dataList, container)) {
			PromptManager.showKownDialog(context, "必填信息未填写，暂不能保存", "我知道了");
			return;
		} else if (!checkRegular(dataList, container, 3)) {
			PromptManager.showKownDialog(context, "信息填写有误，请修改", "我知道了");
			return;
		}

		// Each cell's current value replaces the loaded value under the same key. Keys loaded but
		// not shown as cells keep their loaded value.
		for (Element ele : dataList) {
			dataMap.put(ele.getKey(), ele.getValue());
		}
		for (String key : dataMap.keySet()) {
			dataMap.put(key, dataMap.get(key));
		}
		IFormbody.Builder builder = new IFormbody.Builder();
		for (String key : dataMap.keySet()) {
			// the card limit is edited in units of ten thousand yuan
			if ("MaxQuataCreditCard".equals(key)) {
				// Converts the card limit from ten-thousand-yuan units back to yuan. For example,
				// 5 is sent as 50000, 1.5 as 15000, and an empty field is sent as "".
				builder.add(
						key,
						StringUtil.isEmpty(dataMap.get(key)) ? "" : new BigDecimal(dataMap.get(key))
								.multiply(BigDecimal.valueOf(10000)).stripTrailingZeros().toPlainString());
			} else {
				builder.add(key, dataMap.get(key));
			}
		}
		// The ids are added after the map fields, and CreditApplicationId only for non-customers.
		// The reply arrives as tag 11 and goes to saveResult.
		builder.add("CustomerPersonInfoId", customerPersonInfoId);
		PromptManager.showProgressDialog(getActivity(), null, "提交中...");
		if (!isCustomer) {
			builder.add("CreditApplicationId", creditApplicationId);
		}
		okHttp.post(ConstantValues.uri.getArchivesPersonalUri(id, isCustomer,
				"CreditAssetsInfo"), builder.build(), 11, okCallback);
	}

	/**
	 * Builds dataList in key order with per-key formatting. It then rebuilds each Element so that
	 * value and raw value start equal, applies the template for non-customers, and adds one cell
	 * view per Element.
	 */
	protected void objectToMap(Object basicinfo) {
		List<Element> viewList = new ArrayList<Element>();
		dataMap = CharUtil.objectToMap(basicinfo);
		for (int i = 0; i < key.length; i++) {
			// The commencement date goes through CharUtil.isDateEmpty, and every other plain field
			// through CharUtil.isEmpty.
			if ("LifeInsuranceCommencementDate".equals(key[i])) {
				dataList.add(new Element(key[i], keyName[i],
						CharUtil.isDateEmpty(dataMap.get(key[i]))));
			} else if ("MaxQuataCreditCard".equals(key[i])) {
				// An empty limit stays "" rather than being divided.
				if (StringUtil.isEmpty(dataMap.get(key[i]))) {
					dataList.add(new Element(key[i], keyName[i], ""));
				} else {
					Log.i("111", "value : " + dataMap.get(key[i]));
					// Shown in 万元 with its decimals. For example, "125000.0" becomes 12.5.
					dataList.add(new Element(key[i], keyName[i], ""
							+ Double.parseDouble(dataMap.get(key[i]))
							/ 10000));
				}
			} else
				dataList.add(new Element(key[i], keyName[i],
						CharUtil.isEmpty(dataMap.get(key[i]))));
		}
		// The second pass gives each new Element the same string as both value and raw value.
		for (int i = 0; i < keyName.length; i++) {
			Element ele = new Element(key[i], keyName[i],
					dataList.get(i).getValue(), dataList.get(i).getValue());
			viewList.add(ele);
		}

		dataList.clear();
		dataList.addAll(viewList);
		// The template is applied after dataList holds its final Elements, so setContentValues
		// below sees the configured required flags.
		if (!isCustomer)
			setModleConfig(fields, dataList);
		for (int i = 0; i < dataList.size(); i++) {
			final ArchivesCellPresenter presenter = new ArchivesCellPresenter(
					inflater);
			// onItemClick and onActivityResult read the value view's id back as a dataList index,
			// so this index ties each cell to its Element.
			presenter.setValueId(i);
			// The value text sits between 165dp of left padding, which leaves room for the label,
			// and 55dp of right padding.
			presenter.getValue().setPadding(
					DensityUtil.dip2px(context, 165.0F),
					0,
					DensityUtil.dip2px(context, 55.0F),
					0);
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

	/**
	 * Chooses display text, input type, unit and hint for one cell by its key. For decimal fields
	 * it also writes the formatted text back into both value and raw value, so the formatting
	 * alone does not count as an edit.
	 */
	private void setContentValues(ArchivesCellPresenter presenter, int position) {
		Element ele = dataList.get(position);
		String value = ele.getValue();
		String keyName = ele.getKeyName();
		String key = ele.getKey();
		boolean mflag = ele.isFlagRequired();

		presenter.getKeyName().setText(keyName);
		if (!isCustomer) {
			presenter.getFlag().setVisibility(mflag ? View.VISIBLE : View.INVISIBLE);
		}

		// The card limit was already divided by 10000 in objectToMap, which is why it alone gets
		// the 万元 unit.
		if ("AveragePersonalMonthlyIncome".equals(key)
				|| "AverageMonthlyFamilyIncome".equals(key)
				|| "AverageMonthlyIncomeLastSixMonths".equals(key)
				|| "AverageMonthlyPayLastSixMonths".equals(key)
				|| "MaxQuataCreditCard".equals(key)) {
			if (StringUtil.isEmpty(value)) {
				value = "";
			} else {
				value = CharUtil.FormatFourDecimal(value);
			}
			ele.setValue(value);
			ele.setRawValue(value);
			presenter.getValue().setText(value);
			presenter.getValue().setInputType(
					InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			if ("MaxQuataCreditCard".equals(key)) {
				presenter.getUnit().setText("万元");
			} else {
				presenter.getUnit().setText("元");
			}
		} else if ("HousingArea".equals(key)) {
			if (StringUtil.isEmpty(value)) {
				value = "";
			} else {
				value = CharUtil.FormatFourDecimal(value);
			}
			ele.setValue(value);
			ele.setRawValue(value);
			presenter.getValue().setText(value);
			presenter.getValue().setInputType(
					InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			presenter.getUnit().setText("米²");
		} else if ("LivingYears".equals(key)) {
			if (StringUtil.isEmpty(value)) {
				value = "";
			} else {
				value = CharUtil.FormatFourDecimal(value);
			}
			ele.setValue(value);
			ele.setRawValue(value);
			presenter.getValue().setText(value);
			presenter.getValue().setInputType(
					InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			presenter.getUnit().setText("年");
		} else if ("Months12OverdueNumber".equals(key)) {
			presenter.getValue().setText(
					StringUtil.isEmpty(value) ? ""
							: value);
			presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER);
			presenter.getUnit().setText("次");
		} else if ("MaxOverdueDays".equals(key)) {
			presenter.getValue().setText(
					StringUtil.isEmpty(value) ? ""
							: value);
			presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER);
			presenter.getUnit().setText("天");
		} else if ("HaveLifeInsurance".equals(key)
				|| "CreditWithoutBad".equals(key)
				|| "WhetherSmallLoan".equals(key)
				|| "DoHaveCreditCard".equals(key)) {
			// These flags are stored as "true" or "false". "true" shows 有, and any other non-empty
			// value shows 无.
			presenter.getValue().setText(
					StringUtil.isEmpty(value) ? ""
							: "true".equals(value) ? "有"
									: "无");
		} else if ("MostOverdueDaysBtwTwoYears".equals(key)) {
			String[] stringArray = context.getResources().getStringArray(
					R.array.MostOverdueDaysBtwTwoYearsKeyName);
			// Stored codes are 1-based: "1" shows the first array entry, "3" the third.
			presenter.getValue().setText(
					StringUtil.isEmpty(value) ? ""
							: stringArray[Integer.valueOf(value) - 1]);
		} else if ("HouseSituationInWorkPlace".equals(key)) {
			String[] stringArray = context.getResources().getStringArray(
					R.array.isHaveHouse);
			presenter.getValue().setText(
					StringUtil.isEmpty(value) ? ""
							: stringArray[Integer.valueOf(value) - 1]);
		} else if ("BankId".equals(key)) {
			// Maps the stored id to its name by a linear search through the parallel bank arrays.
			// If no id matches, the text is left unset. bankName is non-null here because
			// handlerData waits for isBankOk.
			if (StringUtil.isNotEmpty(value)) {
				int length = bankName.length;
				for (int i = 0; i < length; i++) {
					if (bankId[i].equals(value)) {
						presenter.getValue().setText(bankName[i]);
						break;
					}
				}
			} else {
				presenter.getValue().setText("");
			}
		} else {
			presenter.getValue().setText(
					StringUtil.isEmpty(value) ? ""
							: value);
		}
		// Picked fields get an arrow, a "请选择" hint and the tag "true". onItemClick reads that tag
		// to open a chooser instead of the keyboard.
		if ("IncomeMethod".equals(key)
				|| "BankId".equals(key)
				|| "HousingSituation".equals(key)
				|| "HaveLifeInsurance".equals(key)
				|| "LifeInsurancePaymentMethod".equals(key)
				|| "LifeInsuranceCommencementDate".equals(key)
				|| "WhetherSmallLoan".equals(key)
				|| "CreditWithoutBad".equals(key)
				|| "DoHaveCreditCard".equals(key)
				|| "HouseSituationInWorkPlace".equals(key)
				|| "MostOverdueDaysBtwTwoYears".equals(key)) {
			presenter.getArrow().setVisibility(View.VISIBLE);
			presenter.getValue().setHint("请选择");
			presenter.getValue().setTag("true");
		} else {
			presenter.getValue().setHint("请填写");
			presenter.getValue().setTag("false");
			presenter.getArrow().setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * position is the value view's id, which setValueId set to the cell's dataList index.
	 * currentValue is kept so later results, such as the bank search, can write into this cell.
	 */
	private void onItemClick(int position, EditText text) {
		Element ele = dataList.get(position);
		final String key = ele.getKey();
		currentValue = text;

		// the tag marks fields picked from a list rather than typed in
		if ("true".equals(text.getTag())) {
			if ("IncomeMethod".equals(key)) {
				showSelectStringEditDialog(context, R.array.IncomeWay, ele,
						text, "请输入收入方式");
			} else if ("HousingSituation".equals(key)) {
				showSelectStringEditDialog(context,
						R.array.HousingSituation_apply, ele, text,
						"请输入住房情况");
			} else if ("LifeInsurancePaymentMethod".equals(key)) {
				showSelectStringDialog(
						R.array.LifeInsurancePaymentMethod,
						ele, text);
			} else if ("HaveLifeInsurance".equals(key)
					|| "CreditWithoutBad".equals(key)
					|| "WhetherSmallLoan".equals(key)
					|| "DoHaveCreditCard".equals(key)) {
				// These four yes/no fields share the DoHave array, and the override below stores
				// "true" for its first entry.
				showSelectBooleanDialog(
						R.array.DoHave,
						ele, text);
			} else if ("HouseSituationInWorkPlace".equals(key)) {
				showSelectIntegerDialog(
						R.array.isHaveHouse,
						ele, true, text);
			} else if ("MostOverdueDaysBtwTwoYears".equals(key)) {
				showSelectIntegerDialog(
						R.array.MostOverdueDaysBtwTwoYearsKeyName, ele, true,
						text);
			} else if ("LifeInsuranceCommencementDate".equals(key)) {
				dateDialog.show();
			} else if ("BankId".equals(key)) {
				// Passes the parallel bank arrays to the search screen. Request code 20 is matched
				// in onActivityResult.
				Intent intent = new Intent(context, SearchBankActivity.class);
				intent.putExtra("name", bankName);
				intent.putExtra("id", bankId);
				startActivityForResult(intent, 20);
			}
		} else {
			// Typed fields become focusable only when tapped. The replaced watcher copies every
			// change into the Element's value while its raw value keeps the loaded text.
			text.setFocusable(true);
			text.setFocusableInTouchMode(true);
			text.requestFocus();
			replaceTextWatcher(text, new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On success the cell shows the bank's name, but the Element stores the BankId, which is
		// what save posts.
		if (requestCode == 20) {
			if (getActivity().RESULT_OK == resultCode) {
				SearchBack bank = (SearchBack) data
						.getSerializableExtra("data");
				currentValue.setText(bank.BankName);
				dataList.get(currentValue.getId()).setValue(bank.BankId);
			}
		}
	}

	private void handlerData() {
		// Each of the three load responses calls this method, and only the last of them to arrive
		// passes the check.
		if (isBankOk && isInfoOK && isConfigOK) {
			objectToMap(info);
			setListShown(true, true);
		}
	}

	@Override
	public void showSelectBooleanDialog(int itemsId, final Element ele,
			final EditText text) {
		final String[] items = getActivity().getResources().getStringArray(
				itemsId);
		SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity());
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 maps to "true" and every other item to "false". Picking index 1 stores
				// "false" and shows items[1].
				ele.setValue(which == 0 ? "true" : "false");
				text.setText(items[which]);
			}
		});
		dialog.show();
	}

	private OkStringCallBack okCallback = new OkStringCallBack(
			ArchivesPersonalAssetsBaseFragment.this) {
		@Override
		public void onResponse(Object tag, Response response,
				String t) {
			// Every request in this fragment passes an Integer tag, so the cast holds for all of
			// them.
			int itag = (Integer) tag;
			switch (itag) {
				case 10:
					info = GsonUtils.jsonToBean(t, PersonalAssetsInfo.class);
					// An unparsable or empty record becomes a blank PersonalAssetsInfo, so the
					// form still shows with empty cells.
					if (info == null) {
						info = new PersonalAssetsInfo();
					}
					isInfoOK = true;
					// Customers have no template, so their config flag is set without a request.
					if (isCustomer)
						isConfigOK = true;
					else
						getConfig();
					handlerData();
					break;
				case 13:
					Template template = GsonUtils.jsonToBean(t,
							Template.class);
					// A template that fails to parse is routed to onFailure, which shows the
					// refresh control.
					if (template == null) {
						onFailure(tag, null);
						break;
					}
					isConfigOK = true;
					fields = template.getFields();
					handlerData();
					break;
				case 11:
					SavaResult result = GsonUtils.jsonToBean(t,
							SavaResult.class);
					saveResult(result);
					break;
				case GET_BANK:
					// The flag is set before parsing, so handlerData below sees it once the arrays
					// are filled.
					isBankOk = true;
					Bank[] bank = GsonUtils.jsonToBean(t, Bank[].class);
					int length = bank.length;
					bankId = new String[length];
					bankName = new String[length];
					for (int i = 0; i < length; i++) {
						bankId[i] = bank[i].BankId;
						bankName[i] = bank[i].BankName;
					}
					handlerData();
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			int itag = (Integer) tag;
			PromptManager.showToast(context, R.string.fail_message);
			// Only the three load requests show the refresh control. A failed save (tag 11) shows
			// just the toast, and every failure closes the progress dialog.
			switch (itag) {
				case 10:
				case 13:
				case GET_BANK:
					clickRefresh.setVisibility(View.VISIBLE);
					break;
			}
			setListShown(true, true);
			PromptManager.closeProgressDialog();
		}
	};
}
