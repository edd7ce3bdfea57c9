/*
 * Shows the personal credit-assets record of an archive as a list of editable rows, and posts the
 * edited record back. Loading starts with a GET tagged 10 for the record. A customer goes straight
 * to display; otherwise a second GET tagged 13 fetches a template whose fields are applied before
 * the rows are built. initContentView flattens the record into a map, builds one Element and one
 * cell view per display row, and gives each value view an id equal to its row index, which clicks,
 * dialogs and the province picker use to find the row. Edits are written into the Elements, and
 * onSavaClick copies them into the map and posts it with tag 11.
 */
package com.fenrevan.finaassistant.ui.archives.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.common.presenter.ArchivesCellPresenter;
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

import okhttp3.Response;

/**
 * Uses state inherited from ArchivesFragment (info, fields, dataList, container, currentValue,
 * dateDialog); here dataList is rebuilt so that row i in it matches child i of container.
 */
public class ArchivesPersonalAssetsFragment extends ArchivesFragment<PersonalAssetsInfo>
{
	/**
	 * 用于保存
	 */
	private Map<String, String> dataMap;

	@Override
	protected void initDatas()
	{
		// The date picker is built once here and is later shown by onItemClick for date rows.
		initDatePickerDialog(context);
	}

	private OkStringCallBack okCallback = new OkStringCallBack(ArchivesPersonalAssetsFragment.this)
	{
		@Override
		public void onResponse(Object type, Response response, String result)
		{
			// type is the Integer tag given to okHttp.get or post: 10 is the record, 13 the
			// template, 11 the save reply.
			switch ((Integer) type)
			{
			case 10:// 获取基本信息
				info = GsonUtils.jsonToBean(result, PersonalAssetsInfo.class);
				// A null parse result becomes a blank record, so the rows are still built, with
				// empty values.
				if (info == null)
				{
					info = new PersonalAssetsInfo();
				}
				// A customer skips the template; for anyone else the config request is chained
				// here, so content appears only after both replies.
				if (isCustomer)
				{
					showContent();
				}
				else
				{
					isInfoOK = true;
					getConfig();
				}
				break;
			case 13:// 获取配置信息
				isConfigOK = true;
				Template template = GsonUtils.jsonToBean(result,
						Template.class);
				if (template == null)
				{
					// A missing template is handled like a network failure, which brings back the
					// refresh view.
					onFailure(type, null);
					break;
				}
				fields = template.getFields();
				showContent();
				break;
			case 11:
				SavaResult savaResult = GsonUtils.jsonToBean(result,
						SavaResult.class);
				saveResult(savaResult);
				break;
			default:
				break;
			}
		};

		@Override
		public void onFailure(Object type, IOException e)
		{
			// Shared by every tag and by the null-template path; it closes the progress dialog
			// that onSavaClick opens.
			PromptManager.showToast(context, R.string.fail_message);
			clickRefresh.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			PromptManager.closeProgressDialog();
		};
	};

	@Override
	protected void getBasicInfo()
	{
		// The same URI is used for the POST in onSavaClick.
		okHttp.get(ConstantValues.uri.getArchivesPersonalUri(id, isCustomer,
				"CreditAssetsInfo"), 10, okCallback);
	}

	@Override
	protected void getConfig()
	{
		okHttp.get(ConstantValues.uri.getConfigurationTemplate(id,
				"CreditAssetsInfo"), 13, okCallback);
	}

	private void showContent()
	{
		initContentView();
		setContetnShown(true);
	}

	private void initContentView()
	{
		String[] key = getActivity().getResources().getStringArray(
				R.array.ArchivesPersonalAssetsKey);
		String[] keyName = getActivity().getResources().getStringArray(
				R.array.ArchivesPersonalAssetsKeyName);
		Element ele;

		List<Element> viewList = new ArrayList<Element>();

		dataMap = CharUtil.objectToMap(info);

		// The first pass builds raw Elements, one per key, straight from the record map.
		for (int i = 0; i < key.length; i++)
		{
			// These key positions hold dates and are read through isDateEmpty; every other
			// position uses isEmpty.
			if (i == 21 || i == 24 || i == 26 || i == 27 || i == 31 || i == 47
					|| i == 48 || i == 50 || i == 56)
			{
				dataList.add(new Element(key[i], keyName[i], CharUtil
						.isDateEmpty(dataMap.get(key[i]))));
			}
			else
			{
				dataList.add(new Element(key[i], CharUtil.isEmpty(dataMap
						.get(key[i]))));
			}
		}

		// 构造用于显示的数据
		for (int i = 0; i < keyName.length; i++)
		{
			// The first 11 display rows map one-to-one onto raw elements, with the raw value kept
			// as a copy.
			if (i < 11)
			{
				ele = new Element(key[i], keyName[i], dataList.get(i)
						.getValue(), dataList.get(i).getValue());
			}
			else if (i == 11)
			{
				// Display row 11 merges raw elements 11, 12 and 13 into one row. Its text is built
				// by selectPCC, and its children are the three raw elements, which
				// onActivityResult fills and onSavaClick expands back into separate keys.
				ele = new Element();
				ele.setKeyName(keyName[i]);
				ele.setKey(key[11]);
				ele.setValue(CharUtil.selectPCC(dataList.get(11).getValue(),
						dataList.get(12).getValue(), dataList.get(13)
								.getValue()));
				ele.setRawValue(CharUtil.selectPCC(dataList.get(11).getValue(),
						dataList.get(12).getValue(), dataList.get(13)
								.getValue()));
				List<Element> child = new ArrayList<Element>();
				child.add(dataList.get(11));
				child.add(dataList.get(12));
				child.add(dataList.get(13));
				ele.setChildEle(child);
			}
			else
			{
				// After the merge, display row i reads raw index i + 2; for example, row 12 reads
				// key[14]. So key must hold at least two more entries than keyName.
				ele = new Element(key[i + 2], keyName[i], dataList
						.get(i + 2).getValue(), dataList.get(i + 2).getValue());
			}
			viewList.add(ele);
		}

		// dataList now holds display rows only, so its indices match the views added to container
		// below.
		dataList.clear();
		dataList.addAll(viewList);

		if (!isCustomer)
		{
			// The template's field settings are applied only outside customer mode, where tag 13
			// has loaded fields.
			setModleConfig(fields, dataList);
		}

		for (int i = 0; i < dataList.size(); i++)
		{
			final ArchivesCellPresenter presenter = new ArchivesCellPresenter(inflater);
			// The value view's id becomes the row index; onItemClick, showSelectBooleanDialog and
			// onActivityResult read it back to index dataList and container.
			presenter.setValueId(i);
			// 165 dp of left padding and 55 dp of right padding, converted to pixels.
			presenter.getValue().setPadding(
					DensityUtil.dip2px(context, 165), 0,
					DensityUtil.dip2px(context, 55), 0);
			setContentValues(presenter, i);
			presenter.getValue().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onItemClick(v.getId(), presenter.getValue());
				}
			});
			container.addView(presenter.getRootView());
		}
	}

	private void setContentValues(ArchivesCellPresenter presenter, int position)
	{
		Element ele = dataList.get(position);
		String value = ele.getValue();
		String keyName = ele.getKeyName();
		String key = ele.getKey();
		boolean mflag = ele.isFlagRequired();

		presenter.setKeyName(keyName);
		if (!isCustomer)
		{
			// The required marker is shown only outside customer mode.
			presenter.getFlag().setVisibility(mflag ? View.VISIBLE : View.INVISIBLE);
		}
		// Amounts in 元 are reformatted. Writing the same text to both value and raw value keeps
		// them equal after formatting.
		if ("AveragePersonalMonthlyIncome".equals(key)
				|| "AverageMonthlyFamilyIncome".equals(key)
				|| "AverageMonthlyIncomeLastSixMonths".equals(key)
				|| "AverageMonthlyPayLastSixMonths".equals(key)
				|| "CurrentCityHousingLoanMonthly".equals(key)
				|| "CarLoanAmount".equals(key) || "MaxQuataCreditCard".equals(key))
		{
			if (StringUtil.isEmpty(value))
			{
				value = "";
			}
			else
			{
				value = CharUtil.FormatFourDecimal(value);
			}
			ele.setValue(value);
			ele.setRawValue(value);
			presenter.getValue().setText(value);
			presenter.getValue().setInputType(
					InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			presenter.getUnit().setText("元");
			
			if ("MaxQuataCreditCard".equals(key))
			{
				// The credit-limit row is hidden when the row just before it is DoHaveCreditCard
				// and holds anything other than "true", an empty value included. This relies on
				// the limit row directly following that row.
				if ("DoHaveCreditCard".equals(dataList.get(position - 1).getKey())
						&& !"true".equals(dataList.get(position - 1).getValue()))
				{
					((View)presenter.getValue().getParent()).setVisibility(View.GONE);
				}
			}
		}
		else if ("HousingArea".equals(key))
		{
			if (StringUtil.isEmpty(value))
			{
				value = "";
			}
			else
			{
				value = CharUtil.FormatFourDecimal(value);
			}
			ele.setValue(value);
			ele.setRawValue(value);
			presenter.getValue().setText(value);
			presenter.getValue().setInputType(
					InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			presenter.getUnit().setText("米²");
		}
		else if ("HousingNumber".equals(key))
		{
			value = StringUtil.isEmpty(value) ? "" : value;
			presenter.getValue().setText(value);
			presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER);
			presenter.getUnit().setText("幢");
		}
		else if ("TotalHousingValue".equals(key)
				|| "RestHousingLoan".equals(key)
				|| "HousingPrice".equals(key)
				|| "HousingMortgagAmount".equals(key)
				|| "HousingInvoiceAmount".equals(key)
				|| "CarTotalValue".equals(key)
				|| "RestCarLoan".equals(key))
		{
			if (StringUtil.isEmpty(value))
			{
				value = "";
			}
			else
			{
				value = CharUtil.FormatFourDecimal(value);
			}
			ele.setValue(value);
			ele.setRawValue(value);
			presenter.getValue().setText(value);
			presenter.getValue().setInputType(
					InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// Large amounts in 万元 are formatted the same way as the 元 amounts above.
			presenter.getUnit().setText("万元");
		}
		else if ("HousingLoanRepayPeriods".equals(key)
				|| "CarLoanRepayPeriods".equals(key)
				|| "CarAge".equals(key))
		{
			presenter.getValue().setText(
					StringUtil.isEmpty(value) ? "" : value);
			presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER);
			presenter.getUnit().setText("月");
		}
		else if ("CurrentCityLivingYears".equals(key)
				|| "LivingYears".equals(key))
		{
			if (StringUtil.isEmpty(value))
			{
				value = "";
			}
			else
			{
				value = CharUtil.FormatFourDecimal(value);
			}
			ele.setValue(value);
			ele.setRawValue(value);
			presenter.getValue().setText(value);
			presenter.getValue().setInputType(
					InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			presenter.getUnit().setText("年");
		}
		else if ("CarNumber".equals(key))
		{
			presenter.getValue().setText(
					StringUtil.isEmpty(value) ? "" : value);
			presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER);
			presenter.getUnit().setText("辆");
		}
		else if ("MostOverdueDaysBtwTwoYears".equals(key))
		{
			// The stored value is a 1-based index into the resource array; for example, "2"
			// displays the array's second entry.
			String[] stringArray = context.getResources().getStringArray(
					R.array.MostOverdueDaysBtwTwoYearsKeyName);
			presenter.getValue().setText(
					StringUtil.isEmpty(value) ? ""
							: stringArray[Integer.valueOf(value) - 1]);
		}
		else if ("HouseSituationInWorkPlace".equals(key))
		{
			// Same 1-based lookup as above, against the isHaveHouse array.
			String[] stringArray = context.getResources().getStringArray(
					R.array.isHaveHouse);
			presenter.getValue().setText(
					StringUtil.isEmpty(value) ? ""
							: stringArray[Integer.valueOf(value) - 1]);
		}
		else if ("Months12OverdueNumber".equals(key))
		{
			presenter.getValue().setText(
					StringUtil.isEmpty(value) ? "" : value);
			presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER);
			presenter.getUnit().setText("次");
		}
		else if ("MaxOverdueDays".equals(key))
		{
			presenter.getValue().setText(
					StringUtil.isEmpty(value) ? "" : value);
			presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER);
			presenter.getUnit().setText("天");
		}
		else if ("DoHaveHousing".equals(key)
				|| "HasHousingLoan".equals(key)
				|| "DoHaveCar".equals(key)
				|| "HasCarLoan".equals(key)
				|| "CarHasMortgag".equals(key)
				|| "HaveLifeInsurance".equals(key)
				|| "CreditWithoutBad".equals(key)
				|| "WhetherSmallLoan".equals(key)
				|| "DoHaveCreditCard".equals(key))
		{
			// "true" shows 有 and any other non-empty value shows 无, which matches what
			// showSelectBooleanDialog stores.
			presenter.getValue().setText(
					StringUtil.isEmpty(value) ? "" 
							: "true".equals(value) ? "有" : "无");
		}
		else if ("HousingAddress".equals(key))
		{
			presenter.getValue().setSingleLine(false);
			presenter.getValue().setMaxLines(3);
			presenter.getValue().setText(
					StringUtil.isEmpty(value) ? "" : value);
		}
		else if ("HousingNo".equals(key) || "HousingContractNo".equals(key))
		{
			presenter.getValue().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			presenter.getValue().setText(
					StringUtil.isEmpty(value) ? "" : value);
		}
		else
		{
			presenter.getValue().setText(
					StringUtil.isEmpty(value) ? "" : value);
		}

		// A tag of "true" marks a selection row, whose clicks open a dialog or picker in
		// onItemClick. A tag of "false" makes the row free text.
		if ("IncomeMethod".equals(key)
				|| "HousingSituation".equals(key)
				|| "CarUse".equals(key)
				|| "CarBuyInfo".equals(key)
				|| "CarSpaceType".equals(key)
				|| "LifeInsurancePaymentMethod".equals(key)
				|| "HousingProvince".equals(key)
				|| "DoHaveHousing".equals(key)
				|| "HasHousingLoan".equals(key)
				|| "DoHaveCar".equals(key)
				|| "HasCarLoan".equals(key)
				|| "CarHasMortgag".equals(key)
				|| "HaveLifeInsurance".equals(key)
				|| "CreditWithoutBad".equals(key)
				|| "WhetherSmallLoan".equals(key)
				|| "HousingCertificateAwardDate".equals(key)
				|| "HousingBuyDate".equals(key)
				|| "HousingMortgagDate".equals(key)
				|| "HousingMortgagEndDate".equals(key)
				|| "HousingInvoiceDate".equals(key)
				|| "CarAnnualInspectionValidity".equals(key)
				|| "CarAutoInsurancePeriod".equals(key)
				|| "CarLoanSettlementDate".equals(key)
				|| "LifeInsuranceCommencementDate".equals(key)
				|| "DoHaveCreditCard".equals(key)
				|| "MostOverdueDaysBtwTwoYears".equals(key)
				|| "HouseSituationInWorkPlace".equals(key))
		{
			presenter.getArrow().setVisibility(View.VISIBLE);
			presenter.getValue().setHint("请选择");
			presenter.getValue().setTag("true");// 是否是选择框
		}
		else
		{
			presenter.getValue().setHint("请填写");
			presenter.getValue().setTag("false");
			presenter.getArrow().setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * position is the clicked view's id, which equals the row index set in initContentView.
	 */
	private void onItemClick(int position, EditText text)
	{
		final Element ele = dataList.get(position);
		String key = ele.getKey();
		// Remembered so that onActivityResult can write the picked place into this field.
		currentValue = text;
		
		if ("true".equals(text.getTag()))
		{
			if ("IncomeMethod".equals(key))
			{
				showSelectStringDialog(R.array.IncomeWay, ele, text);
			}
			else if ("HousingSituation".equals(key))
			{
				showSelectStringDialog(R.array.HousingSituation_apply, ele, text);
			}
			else if ("CarUse".equals(key))
			{
				showSelectStringDialog(R.array.UsingNature, ele, text);
			}
			else if ("CarBuyInfo".equals(key))
			{
				showSelectStringDialog(R.array.VehicleInformation, ele, text);
			}
			else if ("CarSpaceType".equals(key))
			{
				showSelectStringDialog(R.array.VehicleType, ele, text);
			}
			else if ("LifeInsurancePaymentMethod".equals(key))
			{
				showSelectStringDialog(R.array.LifeInsurancePaymentMethod, ele, text);
			}
			else if ("MostOverdueDaysBtwTwoYears".equals(key))
			{
				// showSelectIntegerDialog is given the same array that setContentValues uses to
				// turn the stored index into text.
				showSelectIntegerDialog(R.array.MostOverdueDaysBtwTwoYearsKeyName, ele, true, text);
			}
			else if ("HousingProvince".equals(key))
			{
				Intent intent = new Intent(context, CommonActivity.class);
				intent.putExtra("fg_key", CommonActivity.FG_PCC);
				// Request code 15 is the one onActivityResult handles.
				startActivityForResult(intent, 15);
			}
			else if ("DoHaveHousing".equals(key) 
					|| "HasHousingLoan".equals(key)
					|| "DoHaveCar".equals(key)
					|| "HasCarLoan".equals(key)
					|| "CarHasMortgag".equals(key)
					|| "HaveLifeInsurance".equals(key)
					|| "CreditWithoutBad".equals(key)
					|| "WhetherSmallLoan".equals(key)
					|| "DoHaveCreditCard".equals(key))
			{
				showSelectBooleanDialog(R.array.DoHave, ele, text);
			}
			else if ("HouseSituationInWorkPlace".equals(key))
			{
				showSelectIntegerDialog(R.array.isHaveHouse, ele, true, text);
			}
			else if ("HousingCertificateAwardDate".equals(key)
					|| "HousingBuyDate".equals(key)
					|| "HousingMortgagDate".equals(key)
					|| "HousingMortgagEndDate".equals(key)
					|| "HousingInvoiceDate".equals(key)
					|| "CarAnnualInspectionValidity".equals(key)
					|| "CarAutoInsurancePeriod".equals(key)
					|| "CarLoanSettlementDate".equals(key)
					|| "LifeInsuranceCommencementDate".equals(key))
			{
				dateDialog.show();
			}
		}
		else
		{
			// Free-text rows become focusable only when clicked; after that, each text change is
			// copied into the row's Element.
			text.setFocusable(true);
			text.setFocusableInTouchMode(true);
			text.requestFocus();
			replaceTextWatcher(text, new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count)
				{
					// The Element gets the raw typed text, unformatted; formatting happens only in
					// setContentValues.
					ele.setValue(s.toString());
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after)
				{
				}
				
				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});
			showKeyboard(context, text);
		}
	}

	/**
	 * 弹出单选Dialog
	 * 
	 * @param itemsId
	 *            选项
	 * @param ele
	 *            元素
	 */
	@Override
	public void showSelectBooleanDialog(int itemsId, final Element ele, final EditText text)
	{
		final String[] items = getActivity().getResources().getStringArray(
				itemsId);
		SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity());
		dialog.setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The first option stores "true" and any other option stores "false".
				ele.setValue(which == 0 ? "true" : "false");
				text.setText(items[which]);
				if ("DoHaveCreditCard".equals(ele.getKey()))
				{
					// This checks that a next row exists and that it is the credit-limit row. If
					// DoHaveCreditCard has id 30, row 31 of both dataList and container is the one
					// shown or hidden.
					if (text.getId() + 1 < dataList.size() - 1
							&& "MaxQuataCreditCard".equals(dataList.get(text.getId() + 1).getKey()))
					{
						if (which == 0)
						{
							container.getChildAt(text.getId() + 1).setVisibility(View.VISIBLE);
						}
						else
						{
							// Hiding also clears the field's text and the Element's value, so a
							// hidden limit is saved as empty.
							View child = container.getChildAt(text.getId() + 1);
							child.setVisibility(View.GONE);
							((EditText)(child.findViewById(text.getId() + 1))).setText("");
							dataList.get(text.getId() + 1).setValue("");
						}
					}
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case 15: // 房产所在省市区
			if (resultCode == getActivity().RESULT_OK)
			{
				// Entries 0, 2 and 4 are joined for display; entries 1, 3 and 5 go into the three
				// child elements, in order.
				String[] pcc = data.getStringArrayExtra("PCC");
				currentValue.setText(pcc[0] + pcc[2] + pcc[4]);
				// Only the value and the children are updated; the raw value keeps what was
				// loaded.
				Element ele = dataList.get(currentValue.getId());
				ele.setValue(pcc[0] + pcc[2] + pcc[4]);
				List<Element> childEle = ele.getChildEle();
				childEle.get(0).setValue(pcc[1]);
				childEle.get(1).setValue(pcc[3]);
				childEle.get(2).setValue(pcc[5]);
			}
			break;
		}
	}
	
	@Override
	public void onSavaClick()
	{
		// The parent's save handling runs before any check here.
		super.onSavaClick();
		// While loading is visible the rows have not been built, so there is nothing to save.
		if (loading.getVisibility() != View.GONE)
		{
			return;
		}
		if (isItemChange())
		{
			// If ryRegular is null, the click does nothing and shows no message.
			if (GlobleParams.ryRegular != null)
			{
				// Customers skip the required-field check; the format check below applies to
				// everyone.
				if (isCustomer || checkMustInfo(context, dataList, container))
				{
					if (checkRegular(dataList, container, 3))
					{
						for (Element ele : dataList)
						{
							// The merged place row is split back into its three child keys; every
							// other row writes its own key.
							if ("HousingProvince".equals(ele.getKey()))
							{
								List<Element> childEle = ele.getChildEle();
								for (Element child : childEle)
								{
									dataMap.put(child.getKey(), child.getValue());
								}
							}
							else
							{
								dataMap.put(ele.getKey(), ele.getValue());
							}
						}
						IFormbody.Builder builder = new IFormbody.Builder();
						for (String key : dataMap.keySet())
						{
							builder.add(
									key, 
									dataMap.get(key));
						}
						// CustomerPersonInfoId is always sent; CreditApplicationId is added only
						// outside customer mode.
						builder.add(
								"CustomerPersonInfoId", 
								customerPersonInfoId);
						// onFailure closes this dialog if the POST fails.
						PromptManager.showProgressDialog(getActivity(), null, "提交中...");
						if (!isCustomer)
						{
							builder.add(
									"CreditApplicationId", 
									creditApplicationId);
						}
						// The reply arrives in okCallback under tag 11 and is passed to
						// saveResult.
						okHttp.post(ConstantValues.uri.getArchivesPersonalUri(
								id, isCustomer, "CreditAssetsInfo"),
								builder.build(), 11, okCallback);
					}
					else
					{
						PromptManager.showKownDialog(context, "信息填写有误，请修改", "我知道了");
					}
				}
				else
				{
					PromptManager.showKownDialog(context, "必填信息未填写，暂不能保存", "我知道了");
				}
			}
		}
		else
		{
			PromptManager.showToast(context, "当前信息项未修改");
		}
	}

}
