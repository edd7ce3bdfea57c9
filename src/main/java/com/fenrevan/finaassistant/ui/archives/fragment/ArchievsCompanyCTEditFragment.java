/*
 * Edits a company's corporate-tax record as a form of cells and sends the edited values back to
 * the server. getBasicInfo takes the record from the fragment arguments, or starts a blank one. A
 * customer gets the form at once; otherwise the configuration template is fetched first (tag 13)
 * and its fields are applied through setModleConfig before the cells are drawn. Cell clicks go
 * through onItemClick to a date picker, a choice dialog or inline editing. On save the validated
 * values are posted (tag 11), and the parsed reply is returned to the calling activity with
 * RESULT_OK before that activity finishes.
 */
package com.fenrevan.finaassistant.ui.archives.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.common.presenter.ArchivesCellPresenter;
import com.fenrevan.finaassistant.ui.archives.bean.CorporateTax;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.bean.GetCorporateTax;
import com.fenrevan.finaassistant.ui.archives.bean.Template;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

public class ArchievsCompanyCTEditFragment extends ArchivesFragment<CorporateTax> {
	/**
	 * Record properties keyed by name, filled in objectToMap. onSavaClick overwrites the entries
	 * that have a cell with the edited values and posts the whole map, so entries without a cell
	 * are sent with their loaded values.
	 */
	private Map<String, String> dataMap;
	/**
	 * One callback serves both requests. The int tag tells them apart: 11 is the save post, and
	 * any other tag is handled as the template reply.
	 */
	private OkStringCallBack okCallback = new OkStringCallBack(this) {
		@Override
		public void onResponse(Object tag, Response response, String t) {
			// The save reply is parsed into GetCorporateTax, and its Result goes back to the
			// caller as the "CorporateTax" extra.
			if ((int) tag == 11) {
				PromptManager.closeProgressDialog();
				GetCorporateTax info = GsonUtils.jsonToBean(t,
						GetCorporateTax.class);
				Intent intent = new Intent();
				intent.putExtra("CorporateTax", info.Result);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			} else {
				Template template = GsonUtils.jsonToBean(t, Template.class);
				// A reply that does not parse as a Template takes the failure path, which for tag
				// 13 shows the refresh control.
				if (template == null) {
					onFailure(tag, null);
					return;
				}
				fields = template.getFields();
				// objectToMap reads the fields assigned just above, so the template must be stored
				// first.
				objectToMap(info);
				setListShown(true, true);
				PromptManager.closeProgressDialog();
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			int itag = (int) tag;
			if (itag == 11) {
				PromptManager.closeProgressDialog();
				PromptManager.showToast(context,
						getString(R.string.fail_message));
			} else {
				PromptManager.showToast(context,
						getString(R.string.fail_message));
				// Only the template request (tag 13) reveals the refresh control; other tags only
				// show the toast.
				switch (itag) {
				case 13:
					clickRefresh.setVisibility(View.VISIBLE);
					break;
				}
				setListShown(true, true);
				PromptManager.closeProgressDialog();
			}
		}
	};

	@Override
	protected void initDatas() {
		initDatePickerDialog(context);
	}

	@Override
	protected void getBasicInfo() {
		// The record comes from the arguments rather than from the network; only the template is
		// ever fetched.
		info = (CorporateTax) getArguments().getSerializable("CorporateTax");
		if (info == null) {
			info = new CorporateTax();
		}
		if (isCustomer) {
			objectToMap(info);
			setListShown(true, true);
		} else {
			getModelconfig();
		}
	}
	/**
	 * 获取对应项目模板
	 */
	private void getModelconfig() {
		okHttp.get(
				ConstantValues.uri.getConfigurationTemplate(
						creditApplicationId, "CreditCompanyTaxInfo"), 13,
				okCallback);
	}

	@Override
	public void onClickRefresh() {
		clickRefresh.setVisibility(View.GONE);
		// Hides the content again so the template reply can show it once it arrives.
		setListShown(false, false);
		getModelconfig();
	}

	@Override
	public void onSavaClick() {
		super.onSavaClick();
		// A save tap is ignored while the loading view is still visible.
		if (loading.getVisibility() == View.GONE) {
			if (isItemChange()) {
				// The first cell must hold a value before any other check runs; the prompt shown
				// names that field.
				if (dataList.get(0).getValue().isEmpty()) {
					PromptManager.showKownDialog(context, "请填写缴税时间",
							"知道了");
					return;
				}
				// Customers skip the required-field check and go straight to the pattern check.
				if (!isCustomer && !checkMustInfo(context, dataList, container)) {
					PromptManager.showKownDialog(context, "必填信息未填写，暂不能保存",
							"知道了");
				} else {
					// Values are copied into dataMap only after checkRegular passes, so a rejected
					// form leaves dataMap as it was loaded.
					if (checkRegular(dataList, container, 8)) {
						for (Element ele : dataList) {
							dataMap.put(ele.getKey(), ele.getValue());
						}
						IFormbody.Builder builder = new IFormbody.Builder();
						for (String key : dataMap.keySet()) {
							builder.add(key, dataMap.get(key));
						}
						// The three ids are appended after the record fields.
						builder.add("CustomerCompanyInfoId", customerCompanyInfoId);
						builder.add("CustomerPersonInfoId", customerPersonInfoId);
						builder.add("CreditApplicationId", id);
						PromptManager.showProgressDialog(getActivity(), null,
								"提交中...");
						okHttp.post(ConstantValues.uri
								.getArchivesCompanyPaymentTaxUri(id,
										isCustomer, customerCompanyInfoId), builder
								.build(), 11, okCallback);
					} else {
						PromptManager.showKownDialog(context, "信息填写有误，请修改",
								"知道了");
					}
				}
			} else {
				PromptManager.showToast(context, "当前信息项未修改");
			}
		}
	}

	/**
	 * 添加布局内容
	 * 
	 * @param basicInfo
	 */
	protected void objectToMap(Object basicInfo) {
		// key and keyName are parallel arrays, so keyName must have at least as many entries as
		// key.
		String[] key = getActivity().getResources().getStringArray(
				R.array.ArchivesCompanyCorporateTaxKey);
		String[] keyName = getActivity().getResources().getStringArray(
				R.array.ArchivesCompanyCorporateTaxKeyName);
		dataMap = CharUtil.objectToMap(basicInfo);
		for (int i = 0; i < key.length; i++) {
			// TaxDate is normalised with isDateEmpty and every other key with isEmpty. The same
			// normalised value is passed for both value arguments of Element.
			if ("TaxDate".equals(key[i])) {
				dataList.add(new Element(key[i], keyName[i], CharUtil
						.isDateEmpty(dataMap.get(key[i])), CharUtil
						.isDateEmpty(dataMap.get(key[i]))));
			} else {
				dataList.add(new Element(key[i], keyName[i], CharUtil
						.isEmpty(dataMap.get(key[i])), CharUtil.isEmpty(dataMap
						.get(key[i]))));
			}
		}
		if (!isCustomer) {
			setModleConfig(fields, dataList);
		}
		// Each value view gets its dataList index as its id, and onItemClick uses that id to find
		// the Element. The order of dataList and the order of the container's children must
		// therefore match.
		for (int i = 0; i < dataList.size(); i++) {
			final ArchivesCellPresenter presenter = new ArchivesCellPresenter(
					inflater);
			presenter.setValueId(i);
			// Left and right padding are given in dp and converted to pixels for this device.
			presenter.getValue().setPadding(
					DensityUtil.dip2px(context, 165), 0,
					DensityUtil.dip2px(context, 55), 0);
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

	private void setContentValues(ArchivesCellPresenter presenter, int position) {
		Element ele = dataList.get(position);
		String mkey = ele.getKey();
		String value = ele.getValue();
		boolean mflag = ele.isFlagRequired();
		presenter.getKeyName().setText(ele.getKeyName());
		if (!isCustomer) {
			presenter.getFlag().setVisibility(mflag ? View.VISIBLE : View.INVISIBLE);
		}
		if (StringUtil.isEmpty(value)) value = "";
		// The three amount keys are shown to four decimals with the 万元 unit label. They are tagged
		// "false", which makes them free-typed numbers.
		if ("OutPutTax".equals(mkey) || "SaleAmountBeforeTax".equals(mkey)
				|| "SaleAmountAfterTax".equals(mkey)) {
			if (StringUtil.isNotEmpty(value)) {
				presenter.getValue()
						.setText(CharUtil.FormatFourDecimal(value));
			}
			presenter.getValue().setHint("请填写");
			presenter.getUnit().setText("万元");
			presenter.getValue().setTag("false");
			presenter.getArrow().setVisibility(View.INVISIBLE);
			presenter.getValue().setInputType(
					InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		} else if ("TaxDate".equals(mkey) || "TaxType".equals(mkey)) {
			presenter.getValue().setText(value);
			presenter.getValue().setHint("请选择");
			presenter.getValue().setTag("true");
		}
	}

	private void onItemClick(int position, final EditText text) {
		final Element ele = dataList.get(position);
		String key = ele.getKey();
		currentValue = text;
		// The tag set in setContentValues decides between opening a dialog and typing inline.
		if ("true".equals(text.getTag())) {
			if ("TaxDate".equals(key)) {
				dateDialog.show();
			} else if ("TaxType".equals(key)) {
				showSelectStringEditDialog(context, R.array.ArchivesCompanyPaymentTaxType, ele, text,
						"请输入缴税类别");
			}
		} else {
			text.setFocusable(true);
			text.setFocusableInTouchMode(true);
			text.requestFocus();
			// Every keystroke is written straight into the Element, which is what onSavaClick
			// later reads.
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
}
