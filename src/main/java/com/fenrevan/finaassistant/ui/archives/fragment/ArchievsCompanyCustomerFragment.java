/*
 * Shows a company's customer and supplier archive record as a list of editable cells and posts the
 * edits back. Every request uses one callback, and the int tag picks the branch: tag 10 loads the
 * record, tag 13 loads the configuration template and tag 11 is the save. When isCustomer is
 * false, the record's arrival triggers the template fetch and the cells are built after it; when
 * isCustomer is true, they are built straight from the record. Each cell's EditText has its list
 * index as its view id, which links clicks and save checks to the matching Element.
 */
package com.fenrevan.finaassistant.ui.archives.fragment;

import android.graphics.Color;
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
import com.fenrevan.finaassistant.ui.archives.bean.CompanyCustomerInfo;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.bean.SavaResult;
import com.fenrevan.finaassistant.ui.archives.bean.Template;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

public class ArchievsCompanyCustomerFragment extends ArchivesFragment<CompanyCustomerInfo> {

	public static final Class TAG = ArchievsCompanyCustomerFragment.class;
	/**
	 * Holds info converted to a string map in initContentView. onSavaClick writes the edited
	 * Element values back into it and posts all of its entries, so entries not listed in the key
	 * array are sent unchanged.
	 */
	private Map<String, String> dataMap;

	@Override
	protected void initDatas() {
		initDatePickerDialog(context);
	}

	@Override
	protected void getBasicInfo() {
		String url = ConstantValues.uri.getArchivesCompanyUri(id, isCustomer, "CreditCompanyCustomerInfo",
				customerCompanyInfoId, "GET");
		okHttp.get(url, 10, okCallback);
	}

	@Override
	protected void getConfig() {
		String url = ConstantValues.uri.getConfigurationTemplate(id, "CreditCompanyCustomerInfo");
		okHttp.get(url, 13, okCallback);
	}

	// 获取基础信息与配置信息成功后，显示内容
	private void showContent() {
		// Both are cleared before rebuilding so that a repeated load doesn't append a second set
		// of cells.
		dataList.clear();
		container.removeAllViews();
		initContentView();
		setContetnShown(true);
	}

	private void initContentView() {
		// The two arrays are read in parallel by index, so they must have the same length and
		// order. keyName drives all special handling below, and key names the posted field.
		String[] key = getResources().getStringArray(R.array.CompanyCustomerKey);
		String[] keyName = getResources().getStringArray(R.array.CompanyCustomerKeyName);
		dataMap = CharUtil.objectToMap(info);
		for (int i = 0; i < key.length; i++) {
			// The contract start date value goes through CharUtil.isDateEmpty, while every other
			// value goes through CharUtil.isEmpty.
			if ("合同开始日期".equals(keyName[i]))
				dataList.add(
						new Element(key[i], keyName[i], CharUtil.isDateEmpty(dataMap.get(key[i])),
								CharUtil.isDateEmpty(dataMap.get(key[i]))));
			else
				dataList.add(new Element(key[i], keyName[i], CharUtil.isEmpty(dataMap.get(key[i])),
						CharUtil.isEmpty(dataMap.get(key[i]))));
		}

		// fields is only set by the template response, which is only fetched when isCustomer is
		// false.
		if (!isCustomer)// 获取具体配置信息后，设置是否可修改
			setModleConfig(fields, dataList);
		// 创建子view
		for (int i = 0; i < dataList.size(); i++) {
			final ArchivesCellPresenter presenter = new ArchivesCellPresenter(inflater);
			// The value view's id equals the index, so the third cell's EditText gets id 2 and
			// onItemClick and onSavaClick map it back to dataList.get(2).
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

	private void setContentValues(final ArchivesCellPresenter presenter, final int position) {

		Element ele = dataList.get(position);
		String mValue = ele.getValue();
		String keyName = ele.getKeyName();
		boolean mflag = ele.isFlagRequired();
		presenter.setKeyName(keyName);
		if (!isCustomer)
			presenter.getFlag().setVisibility(mflag ? View.VISIBLE : View.INVISIBLE);
		// The contact field gets a numeric keyboard.
		if ("联系方式".equals(keyName)) {
			presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER);
		}

		if ("合同开始日期".equals(keyName)) {
			presenter.getValue().setText(StringUtil.isEmpty(mValue) ? "" : mValue);
			presenter.getValue().setHint("请选择");
			// The "true" tag marks the date cell, and onItemClick reads it to open the date dialog
			// instead of the keyboard. Text cells are tagged "false" and hide the arrow.
			presenter.getValue().setTag("true");
		} else {
			presenter.getValue().setText(StringUtil.isEmpty(mValue) ? "" : mValue);
			presenter.getValue().setHint("请填写");
			presenter.getValue().setTag("false");
			presenter.getArrow().setVisibility(View.INVISIBLE);
		}
	}

	private void onItemClick(int position, final EditText text) {
		final Element ele = dataList.get(position);
		// The clicked field is stored in the shared currentValue before either branch runs.
		currentValue = text;
		if ("true".equals(text.getTag()))
			dateDialog.show();
		else {
			text.setFocusable(true);
			text.setFocusableInTouchMode(true);
			text.requestFocus();
			// Each keystroke is copied into the Element, and onSavaClick reads the values from
			// there rather than from the views.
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

	private OkStringCallBack okCallback = new OkStringCallBack(this) {

		@Override
		public void onResponse(Object tag, Response response, String t) {
			// The tag is the int given to get or post: 10 for the record, 11 for the save, 13 for
			// the template.
			int itag = (int) tag;
			switch (itag) {
			case 10:
				info = GsonUtils.jsonToBean(t, CompanyCustomerInfo.class);
				if (info == null)
					info = new CompanyCustomerInfo();
				if (!isCustomer) {
					isInfoOK = true;
					getConfig();
				} else {
					// 查看模型
					showContent();
				}
				break;
			case 11:
				saveResult(GsonUtils.jsonToBean(t, SavaResult.class));
				break;
			case 13:
				isConfigOK = true;
				Template template = GsonUtils.jsonToBean(t, Template.class);
				// When the template can't be parsed, the cells are not built, and the refresh
				// control replaces the loading view.
				if (template == null) {
					PromptManager.showToast(context, R.string.fail_message);
					clickRefresh.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					break;
				}
				fields = template.getFields();
				showContent();
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			int itag = (int) tag;
			PromptManager.showToast(context, R.string.fail_message);
			// A failed save leaves the content in place, so no refresh control is shown for tag
			// 11.
			if (itag != 11)//不是保存提交
				clickRefresh.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			PromptManager.closeProgressDialog();
		}
	};

	//保存提交信息
	@Override
	public void onSavaClick() {
		super.onSavaClick();
		// While loading is still visible the cells are not built yet, so saving is ignored.
		if(loading.getVisibility()!=View.GONE)
			return;
		if (!isItemChange()) {
			PromptManager.showToast(context, "当前信息项未修改");
			return;
		}
		if (GlobleParams.ryRegular == null)
			return;
		// v1 and v2 are shared by the customer and supplier groups, and supplier 1 overwrites v1.
		// The checks therefore rely on the key array listing each group as 1, 2, 3. For example,
		// with customers A, B, A, customer 3 equals v1, so a toast shows and its text turns red.
		// Empty entries are never compared.
		String v1="",v2="";
		for (int i = 0; i < dataList.size(); i++) {
			Element ele = dataList.get(i);
			String keyName = ele.getKeyName();
			// Finding the view by id i works because setValueId(i) gave the cell's EditText that
			// id.
			EditText text=(EditText) container.getChildAt(i).findViewById(i);
			if ("客户1".equals(keyName)) {
				v1=ele.getValue();
			}else if ("客户2".equals(keyName)) {
				v2=ele.getValue();
				if (StringUtil.isNotEmpty(v2)&&v2.equals(v1)) {
					PromptManager.showToast(context, "客户2不能和客户1已相同");
					text.setTextColor(Color.RED);
					return;
				}
			} 
			else if ("客户3".equals(keyName)) {
				String v3=ele.getValue();
				if (StringUtil.isNotEmpty(v3)) {
					if (v3.equals(v1)) {
						PromptManager.showToast(context, "客户3不能和客户1已相同");
						text.setTextColor(Color.RED);
						return;
					}
					if (v3.equals(v2)) {
						PromptManager.showToast(context, "客户3不能和客户2已相同");
						text.setTextColor(Color.RED);
						return;
					}
				}
			} else if ("供应商1".equals(keyName)) {
				v1=ele.getValue();
			}else if ("供应商2".equals(keyName)) {
				v2=ele.getValue();
				if (StringUtil.isNotEmpty(v2)&&v2.equals(v1)) {
					PromptManager.showToast(context, "供应商2不能和供应商1已相同");
					text.setTextColor(Color.RED);
					return;
				}
			}
			else if ("供应商3".equals(keyName)) {
				String v3=ele.getValue();
				if (StringUtil.isNotEmpty(v3)) {
					if (v3.equals(v1)) {
						PromptManager.showToast(context, "供应商3不能和供应商1已相同");
						text.setTextColor(Color.RED);
						return;
					}
					if (v3.equals(v2)) {
						PromptManager.showToast(context, "供应商3不能和供应商2已相同");
						text.setTextColor(Color.RED);
						return;
					}
				}
			} 
		}
		
		
		if (!isCustomer)
			if (!checkMustInfo(context, dataList, container)) {
				PromptManager.showToast(context, "必填信息未填写，暂不能保存");
				return;
			}
		if (!checkRegular(dataList, container, 10)) {
			PromptManager.showToast(context, "信息填写有误，请修改");
			return;
		}
		// The edited values overwrite the record's own values under the same keys.
		for (Element ele : dataList) {
			dataMap.put(ele.getKey(), ele.getValue());
		}
		IFormbody.Builder builder = new IFormbody.Builder();
		for (String key : dataMap.keySet())
			builder.add(key, dataMap.get(key));
		// The three ids are added after the map entries.
		builder.add("CustomerPersonInfoId", customerPersonInfoId);
		builder.add("CreditApplicationId", id);
		builder.add("CustomerCompanyInfoId", customerCompanyInfoId);

		PromptManager.showProgressDialog(getActivity(), null, "提交中...");
		String url = ConstantValues.uri.getArchivesCompanyUri(id, isCustomer, "CreditCompanyCustomerInfo",
				customerCompanyInfoId, "POST");
		// Tag 11 sends the reply to saveResult, and a failure closes the progress dialog in
		// onFailure.
		okHttp.post(url, builder.build(), 11, okCallback);
	}
}
