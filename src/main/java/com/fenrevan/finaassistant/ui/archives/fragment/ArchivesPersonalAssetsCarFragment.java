/*
 * Shows and edits a person's car-asset record. It fetches the record with tag 10 and, on the
 * advisor side only, then fetches the field template with tag 13. Once these arrive it builds one
 * row per resource key. Both responses go through the shared okCallback, which branches on the
 * integer tag. Each row's EditText id equals its index in dataList, so clicks, pickers and saves
 * find the Element through that id. Saving copies row values into dataMap, which was filled from
 * the fetched bean, and posts them as a form with tag 11.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class ArchivesPersonalAssetsCarFragment extends ArchivesFragment<PersonalAssetsInfo>{
	
	private  static final Class TAG = ArchivesPersonalAssetsCarFragment.class;
	/**
	 * Filled from the fetched bean in initContentView; on save, row values overwrite matching
	 * entries, while entries without a row keep their fetched value and are posted too.
	 */
	private Map<String, String> dataMap;

	@Override
	protected void initDatas() {
		// Prepares dateDialog, which onItemClick shows for the four date keys.
		initDatePickerDialog(context);
	}
	
	@Override
	protected void getBasicInfo() {
		// Tag 10 routes the reply to the record branch of okCallback.
		okHttp.get(ConstantValues.uri.getArchivesPersonalUri(id, isCustomer,
				"CreditAssetsInfo"), 10, okCallback);
	}
	
	@Override
	protected void getConfig() {
		// Tag 13 routes the reply to the template branch of okCallback.
		okHttp.get(ConstantValues.uri.getConfigurationTemplate(id,
				"CreditAssetsInfo"), 13, okCallback);
	}
	
	@Override
	public void onSavaClick() {
		super.onSavaClick();
		// Save is handled only once the loading view is gone.
		if (loading.getVisibility() == View.GONE) {
			if (isItemChange()) {
				// When GlobleParams.ryRegular is null, the click does nothing and shows no prompt.
				if(GlobleParams.ryRegular != null){
					// The customer side skips the required-field check; the advisor side must pass
					// it before the format check runs.
					if (isCustomer || checkMustInfo(context, dataList, container)) {
						if (checkRegular(dataList, container,3)) {
							// Each Element value replaces the dataMap entry under the same key.
							for (Element ele : dataList) {
								dataMap.put(ele.getKey(),ele.getValue());
							}
							IFormbody.Builder builder = new IFormbody.Builder();
							Iterator<String> it = dataMap.keySet().iterator();
							while (it.hasNext()) {
								String key = it.next();
								builder.add(key, dataMap.get(key));
							}
							builder.add("CustomerPersonInfoId", customerPersonInfoId);
							PromptManager.showProgressDialog(getActivity(), null, "提交中...");
							// CreditApplicationId is sent only on the advisor side.
							if (!isCustomer) {
								builder.add("CreditApplicationId", creditApplicationId);
							}
							// Posts to the same URI the record was read from; tag 11 sends the
							// reply to saveResult.
							okHttp.post(ConstantValues.uri.getArchivesPersonalUri(id, isCustomer, "CreditAssetsInfo"), builder.build(), 11, okCallback);
						}else {
							PromptManager.showKownDialog(context, "信息填写有误，请修改", "我知道了");
						}
					}else {
						PromptManager.showKownDialog(context, "必填信息未填写，暂不能保存", "我知道了");
					}
				}
			}else {
				PromptManager.showToast(context, R.string.prompt_notSava);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 15 returns a "PCC" array read at indices 0 to 5. Even entries are joined for
		// display and odd entries fill the three child elements. For example, {A,a,B,b,C,c} shows
		// "ABC" and stores a, b and c in the children.
		switch (requestCode) {
		case 15:
			if (resultCode == getActivity().RESULT_OK) {
				String[] pcc = data.getStringArrayExtra("PCC");
				currentValue.setText(pcc[0] + pcc[2] + pcc[4]);
				// currentValue's id is the row index, so it selects the matching Element.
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
	
	private OkStringCallBack okCallback = new OkStringCallBack(this) {
		@Override
		public void onResponse(Object tag, Response response, String t) {
			// Tags are the Integers 10, 11 and 13 passed with the requests.
			int itag = (Integer)tag;
			switch (itag) {
			case 10:
				info = GsonUtils.jsonToBean(t,
						PersonalAssetsInfo.class);
				// A missing or unparsable body becomes an empty bean, so the rows still render,
				// with blank values.
				if (info == null) {
					info = new PersonalAssetsInfo();
				}
				// Customers never load the template. Advisors chain to getConfig, so showContent
				// runs only after the template arrives.
				if (isCustomer) {
					showContent();
				} else {
					isInfoOK = true;
					getConfig();
				}
				break;
			case 13:
				Template template = GsonUtils.jsonToBean(t, Template.class);
				// An unusable template is treated like a network failure, which shows the refresh
				// control.
				if (template == null) {
					onFailure(tag, null);
					break;
				}
				isConfigOK = true;
				fields = template.getFields();
				showContent();
				break;
			case 11:
				saveResult(
						GsonUtils.jsonToBean(t, SavaResult.class));
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			int itag = (Integer)tag;
			// Both load failures reveal the refresh control. A failed save only shows the toast.
			// The progress dialog is closed in every case.
			PromptManager.showToast(context, R.string.fail_message);
			switch (itag) {
			case 10:
			case 13:
				clickRefresh.setVisibility(View.VISIBLE);
				break;
			case 11:
				break;
			}
			setListShown(true, true);
			PromptManager.closeProgressDialog();
		}
	};

	private void showContent() {

		initContentView();
		setContetnShown(true);
	}

	protected void initContentView() {
		// key and keyName are parallel arrays, indexed together by position.
		String[] key = getActivity().getResources().getStringArray(
				R.array.ArchivesPersonalAssetsCarKey);
		String[] keyName = getActivity().getResources().getStringArray(
				R.array.ArchivesPersonalAssetsCarKeyName);
		List<Element> viewList = new ArrayList<Element>();
		dataMap = CharUtil.objectToMap(info);
		for (int i = 0; i < key.length; i++) {
			// The four date keys are normalized with isDateEmpty; every other key uses isEmpty.
			if ("CarBuyDate".equals(key[i])|| "CarLoanSettlementDate".equals(key[i]) || "CarAnnualInspectionValidity".equals(key[i])
					|| "CarAutoInsurancePeriod".equals(key[i])) {
				dataList.add(new Element(key[i], keyName[i], CharUtil.isDateEmpty(dataMap.get(key[i]))));
			} else {
				dataList.add(new Element(key[i], CharUtil.isEmpty(dataMap.get(key[i]))));
			}
		}
		for (int i = 0; i < keyName.length; i++) {
			// Rebuilds each element with its display name, passing the normalized value for both
			// value arguments.
			Element ele = new Element(key[i], keyName[i],dataList.get(i).getValue(), dataList.get(i).getValue());
			viewList.add(ele);
		}
		// The list is replaced wholesale, so position i is row i and also the EditText id set by
		// setValueId(i).
		dataList.clear();
		dataList.addAll(viewList);
		//判断是否为客户端，如果是客户端不需要设置必填项
		if (!isCustomer) {
			// Applies the template fields to the elements, setting the required flags that
			// setContentValues shows.
			setModleConfig(fields, dataList);
		}
		for (int i = 0; i < dataList.size(); i++) {
			final ArchivesCellPresenter presenter = new ArchivesCellPresenter(
					inflater);
			presenter.setValueId(i);
			// The 165dp left and 55dp right padding keep the text clear of the label and of the
			// unit or arrow.
			presenter.getValue().setPadding(DensityUtil.dip2px(context, 165),0,
					DensityUtil.dip2px(context, 55), 0);
			setContentValues(presenter, i);
			// The view id passed on equals i, which indexes dataList in onItemClick.
			presenter.getValue().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(v.getId(),presenter.getValue());
				}
			});
			container.addView(presenter.getRootView());
		}
	}

	private void setContentValues(ArchivesCellPresenter presenter, int position) {
		Element ele = dataList.get(position);
		String value = ele.getValue();
		String keyName = ele.getKeyName();
		String key = ele.getKey();
		boolean mflag = ele.isFlagRequired();
		presenter.getKeyName().setText(keyName);
		//判断是否为顾问端，如果是顾问端需要显示是否必填
		if (!isCustomer) {
			presenter.getFlag().setVisibility(mflag ? View.VISIBLE : View.INVISIBLE);
		}
		
		if ("CarPrice".equals(key)|| "CarTotalValue".equals(key)
				|| "CarLoanAmount".equals(key)|| "RestCarLoan".equals(key)) {
			// Money fields are formatted by FormatFourDecimal, and the same text is written as
			// both value and raw value so the two stay equal.
			if (StringUtil.isEmpty(value)) {
				value = "";
			} else {
				value = CharUtil.FormatFourDecimal(value);
			}
			ele.setValue(value);
			ele.setRawValue(value);
			presenter.getValue().setText(value);
			presenter.getValue().setInputType(
					InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			presenter.getUnit().setText("元");
		}  else if ("CarLoanRepayPeriods".equals(key)||"CarAge".equals(key)) {
			presenter.getValue().setText(StringUtil.isEmpty(value) ? "" : value);
			presenter.getValue().setInputType(
					InputType.TYPE_CLASS_NUMBER);
			presenter.getUnit().setText("月");
		}else if ("CarNumber".equals(key)) {
			presenter.getValue().setText(StringUtil.isEmpty(value) ? "" : value);
			presenter.getValue().setInputType(
					InputType.TYPE_CLASS_NUMBER);
			presenter.getUnit().setText("辆");
		} else if ("HasCarLoan".equals(key)||"CarHasMortgag".equals(key)) {
			// Stored "true" shows 有. Any other non-empty value shows 无.
			presenter.getValue().setText(StringUtil.isEmpty(value) ? "": ("true".equals(value) ? "有" : "无"));
		}else if ("DoHaveCar".equals(key)) {
			String[] items = getActivity().getResources().getStringArray(
					R.array.HaveCarType);
			// DoHaveCar is stored 1-based, as showSelectIntDialog writes it; stored "2" shows
			// items[1].
			presenter.getValue().setText(
					StringUtil.isEmpty(value) ? "" : items[Integer
							.valueOf(value) - 1]);
		}  else {
			presenter.getValue().setText(StringUtil.isEmpty(value) ? "" : value);
		}

		// The "true" tag marks picker rows, and onItemClick reads it to choose between a dialog
		// and the keyboard. Every other row gets "false".
		if ("DoHaveCar".equals(key)|| "HasCarLoan".equals(key)|| "CarHasMortgag".equals(key)|| "CarBuyInfo".equals(key)
				|| "CarSpaceType".equals(key) || "CarUse".equals(key)||"CarBuyDate".equals(key)
				|| "CarLoanSettlementDate".equals(key) || "CarAnnualInspectionValidity".equals(key)
				|| "CarAutoInsurancePeriod".equals(key)) {
			presenter.getArrow().setVisibility(View.VISIBLE);
			presenter.getValue().setHint("请选择");
			presenter.getValue().setTag("true");
		}else {
			//显示提示信息
			presenter.getValue().setHint("请填写");
			presenter.getValue().setTag("false");
			presenter.getArrow().setVisibility(View.INVISIBLE);
		}
	}
	
	private void onItemClick(int position, final EditText text) {
		Element ele = dataList.get(position);
		
		String keyName = ele.getKeyName();
		final String key = ele.getKey();
		// currentValue records the tapped row; onActivityResult relies on it to find the Element.
		currentValue = text;
		// Picker rows open a dialog chosen by key; typed rows take keyboard input.
		if ("true".equals(text.getTag())) {
			if ("CarUse".equals(key)) {
				showSelectStringDialog(R.array.UsingNature, ele, text);
			}else if ("CarBuyInfo".equals(key)) {
				showSelectStringDialog(R.array.VehicleInformation, ele, text);
			}else if ("CarSpaceType".equals(key)) {
				showSelectStringDialog(R.array.VehicleType, ele, text);
			}else if ("CarHasMortgag".equals(key) || "HasCarLoan".equals(key)) {
				showSelectBooleanDialog(R.array.DoHave, ele, text);
			}else if ("DoHaveCar".equals(key)) {
				showSelectIntDialog(R.array.HaveCarType, ele, text);
			}else if ("CarBuyDate".equals(key) || "CarLoanSettlementDate".equals(key) ||
					"CarAnnualInspectionValidity".equals(key) || "CarAutoInsurancePeriod".equals(key)) {
				dateDialog.show();
			}
		} else {
			// Typed rows get focus and the keyboard. replaceTextWatcher installs a watcher that
			// copies the full text into this element on every change.
			text.setFocusable(true);
			text.setFocusableInTouchMode(true);
			text.requestFocus();
			replaceTextWatcher(text, new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int after, int start,
						int before) {
					ele.setValue(s.toString());
				}
				@Override
				public void beforeTextChanged(CharSequence s, int after, int start,
						int before) {
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			showKeyboard(context, text);
		}
	}

	/*
	 * 选择框,是选择true false的
	 */
	@Override
	public void showSelectBooleanDialog(final int itemsId,
			final Element ele, final EditText text) {
		final String[] items = getActivity().getResources().getStringArray(
				itemsId);
		SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity());
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The first item stores "true" and any other item stores "false", the strings
				// setContentValues maps back to labels.
				ele.setValue(which == 0 ? "true" : "false");
				text.setText(items[which]);
				// Runs only when the element is DoHaveCreditCard and the next row, short of the
				// last index, is MaxQuataCreditCard. The first choice shows that row; any other
				// choice hides it and clears both its text and its value.
				if ("DoHaveCreditCard".equals(ele.getKey())
						&& text.getId() + 1 < dataList.size() - 1
						&& "MaxQuataCreditCard".equals(dataList.get(
								text.getId() + 1).getKey())) {
					if (which == 0) {
						container.getChildAt(text.getId() + 1).setVisibility(
								View.VISIBLE);
					} else {
						View child = container.getChildAt(text.getId() + 1);
						child.setVisibility(View.GONE);
						((EditText) child.findViewById(text.getId() + 1))
								.setText("");
						dataList.get(text.getId() + 1).setValue("");
					}

				}
			}
		});
		dialog.show();
	}
	
	public void showSelectIntDialog(final int itemsId, final Element ele,
			final EditText text) {
		final String[] items = getActivity().getResources().getStringArray(
				itemsId);
		SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity());
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stores the 1-based position, for example which 0 stores "1", matching the lookup
				// in setContentValues.
				ele.setValue((which + 1) + "");
				text.setText(items[which]);
			}
		});
		dialog.show();
	}

}
