/*
 * Shows a company's asset and credit details as a vertical list of label and value cells, lets the
 * user edit them, and posts the result back. Loading starts with getBasicInfo (tag 10). A customer
 * gets the list built at once; otherwise getConfig (tag 13) runs first and its template fields are
 * applied through setModleConfig. initContentView turns the fetched bean into a key-to-string map,
 * makes one Element and one cell per key, and wires each cell to a choice dialog or to typing.
 * onSavaClick validates the Elements, merges them into dataMap and posts it (tag 11).
 */
package com.fenrevan.finaassistant.ui.archives.fragment;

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
import com.fenrevan.finaassistant.ui.archives.bean.CompanyAssetsInfo;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.bean.SavaResult;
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

/**
 * 企业资信情况
 */
public class ArchivesCompanyAssertsFragment extends
		ArchivesFragment<CompanyAssetsInfo> {
	/**
	 * Built from info in initContentView; onSavaClick writes edited values into it and sends every
	 * entry, so it must be filled before a save.
	 */
	private Map<String, String> dataMap;

	/**
	 * 网络请求返回
	 */
	private OkStringCallBack okCallback = new OkStringCallBack(this) {

		@Override
		public void onResponse(Object tag, Response response, String t) {
			// The tag names the request that answered: 10 from getBasicInfo, 11 from the save post
			// in onSavaClick, 13 from getConfig.
			int itag = (int) tag;
			switch (itag) {
			case 10:
				info = GsonUtils.jsonToBean(t, CompanyAssetsInfo.class);
				// A body that does not parse becomes an empty bean, so the list still builds, with
				// blank cells.
				if (info == null) {
					info = new CompanyAssetsInfo();
				}

				if (isCustomer)
					showContent();
				else {
					// Outside the customer view, drawing waits for the template; isInfoOK marks
					// the data half as ready.
					isInfoOK = true;
					getConfig();
				}
				break;
			case 11:
				saveResult(GsonUtils.jsonToBean(t, SavaResult.class));
				break;
			case 13:
				Template template = GsonUtils.jsonToBean(t, Template.class);
				if (template == null) {
					// A body that does not parse is handled like a network failure, so the refresh
					// text appears.
					onFailure(tag, null);
					break;
				}
				isConfigOK = true;
				fields = template.getFields();
				showContent();
				break;
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			int itag = (int) tag;
			PromptManager.showToast(context, R.string.fail_message);
			// A failed save leaves the shown form usable, so only failed loads show the refresh
			// text.
			if (itag != 11)
				clickRefresh.setVisibility(View.VISIBLE);// 显示刷新文字
			loading.setVisibility(View.GONE);// 关闭数据加载状态
			PromptManager.closeProgressDialog();
		}
	};

	@Override
	protected void initDatas() {
	}

	@Override
	protected void getBasicInfo() {
		okHttp.get(ConstantValues.uri.getArchivesCompanyUri(id, isCustomer,
				"CreditCompanyAssetsInfo", customerCompanyInfoId, "GET"), 10,
				okCallback);
	}

	@Override
	protected void getConfig() {
		okHttp.get(ConstantValues.uri.getConfigurationTemplate(id,
				"CreditCompanyAssetsInfo"), 13, okCallback);
	}

	private void showContent() {
		// Clearing first stops a second call from adding the cells twice.
		dataList.clear();
		container.removeAllViews();
		initContentView();
		setContetnShown(true);
	}

	private void initContentView() {
		// The string arrays below come from resources, which need an attached fragment, so a
		// detached one just returns.
		if (getActivity() == null)
			return;
		String[] key = getResources().getStringArray(
				R.array.ArchivesCompanyAssertsKey);
		String[] keyName = getResources().getStringArray(
				R.array.ArchivesCompanyAssertsKeyName);
		dataMap = CharUtil.objectToMap(info);
		// key and keyName are read as parallel arrays; keyName must have at least as many entries
		// as key, or the loop throws.
		for (int i = 0; i < key.length; i++) {
			dataList.add(new Element(key[i],
					keyName[i],
					CharUtil.isEmpty(dataMap.get((key[i]))),
					CharUtil.isEmpty(dataMap.get((key[i])))));
		}
		if (!isCustomer)
			setModleConfig(fields, dataList);

		for (int i = 0; i < dataList.size(); i++) {
			final ArchivesCellPresenter presenter = new ArchivesCellPresenter(
					inflater);
			// The value view's id is set to the cell's index, and onItemClick reads it back as the
			// position in dataList.
			presenter.setValueId(i);
			// 165 dp of left padding and 55 dp of right padding, converted to pixels for this
			// screen.
			presenter.getValue().setPadding(
					DensityUtil.dip2px(context, 165),
					0,
					DensityUtil.dip2px(context, 55),0);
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
		String mValue = ele.getValue();
		String keyName = ele.getKeyName();
		boolean mflag = ele.isFlagRequired();
		presenter.setKeyName(keyName);
		// 必填项标识
		if (!isCustomer)
			presenter.getFlag().setVisibility(mflag ? View.VISIBLE : View.INVISIBLE);

		// Branches match on the label text, so renaming a label in the string array changes how
		// its cell is shown.
		if ("企业目前是否有贷款".equals(keyName) || "企业是否有资产用作抵押".equals(keyName)
				|| "企业是否有任何未决诉讼".equals(keyName)
				|| "企业过去两年是否有交税记录".equals(keyName)
				|| "有无小贷公司贷款".equals(keyName)) {
			// For the yes/no fields, an empty value stays blank, "true" shows the first label, and
			// any other value shows the second.
			presenter.getValue().setText(
					StringUtil.isEmpty(mValue) ? "" : ("true".equals(mValue) ? "有"
							: "无"));
		} else if ("员工人数".equals(keyName)) {
			presenter.getValue().setText(
					StringUtil.isEmpty(mValue) ? "" : mValue);
			presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER);
			presenter.getUnit().setText("人");
		} else if ("客户规模".equals(keyName)) {
			presenter.getValue().setText(
					StringUtil.isEmpty(mValue) ? "" : mValue);
			presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER);
			presenter.getUnit().setText("位");
		} else if ("企业过去12个月净利润率".equals(keyName)) {
			presenter.getValue().setText(
					StringUtil.isEmpty(mValue) ? "" : mValue);
			presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			presenter.getUnit().setText("%");
		} else if ("办公面积".equals(keyName) || "厂房面积".equals(keyName)) {
			presenter.getValue().setText(
					StringUtil.isEmpty(mValue) ? "" : mValue);
			presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			presenter.getUnit().setText("米²");
		} else if ("管理认证体系".equals(keyName) || "品牌".equals(keyName)
				|| "代理权".equals(keyName) || "商标".equals(keyName)
				|| "经营场所类别".equals(keyName)) {
			presenter.getValue().setText(
					StringUtil.isEmpty(mValue) ? "" : mValue);
		} else {
			// Any label not listed above is handled as an amount. It is formatted by
			// CharUtil.FormatFourDecimal and written into both the value and the raw value of the
			// Element.
			mValue = StringUtil.isEmpty(mValue) ? "" : CharUtil
					.FormatFourDecimal(mValue);
			ele.setValue(mValue);
			ele.setRawValue(mValue);
			presenter.getValue().setText(mValue);
			presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			presenter.getUnit().setText("万元");
		}

		// Choice cells get the tag "true" and a visible arrow. onItemClick reads this tag to pick
		// a dialog instead of typing.
		if ("企业目前是否有贷款".equals(keyName) || "企业是否有资产用作抵押".equals(keyName)
				|| "企业是否有任何未决诉讼".equals(keyName)
				|| "企业过去两年是否有交税记录".equals(keyName)
				|| "有无小贷公司贷款".equals(keyName) || "经营场所类别".equals(keyName)) {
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
	 * position is the view id given by setValueId, which is the index in dataList.
	 */
	private void onItemClick(int position, final EditText text) {
		final Element ele = dataList.get(position);
		String keyName = ele.getKeyName();
		// The clicked field is kept in the shared currentValue before any dialog or keyboard
		// opens.
		currentValue = text;
		if ("true".equals(text.getTag())) {
			if ("企业目前是否有贷款".equals(keyName) || "企业是否有资产用作抵押".equals(keyName)
					|| "企业是否有任何未决诉讼".equals(keyName)
					|| "企业过去两年是否有交税记录".equals(keyName)
					|| "有无小贷公司贷款".equals(keyName)
					|| "企业是否有任何未决诉讼".equals(keyName)
					|| "有无小贷公司贷款".equals(keyName)) {
				showSelectBooleanDialog(R.array.DoHave, ele, text);
			} else if ("经营场所类别".equals(keyName)) {
				showSelectStringDialog(R.array.HousingSituation, ele, text);
			}
		} else {
			text.setFocusable(true);
			text.setFocusableInTouchMode(true);
			text.requestFocus();
			// Each change copies the whole text into the Element's value, and onSavaClick later
			// reads that value.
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
	public void onSavaClick() {
		super.onSavaClick();
		// A click is ignored while the loading indicator is still visible.
		if (loading.getVisibility() == View.GONE) {
			if (isItemChange()) {
				// When GlobleParams.ryRegular is null, the click does nothing and shows no
				// message.
				if (GlobleParams.ryRegular != null) {
					// 验证控件输入是否符合规则
					if (isCustomer || checkMustInfo(context, dataList, container)) {
						if (checkRegular(dataList, container, 7)) {
							// Elements overwrite map entries with the same key, and map entries
							// without an Element keep their fetched values.
							for (Element ele : dataList) {
								dataMap.put(ele.getKey(), ele.getValue());
							}
							IFormbody.Builder builder = new IFormbody.Builder();
							for (String key : dataMap.keySet()) {
								builder.add(key, dataMap.get(key));
							}
							// The ids are added after the map entries, so each request carries the
							// application and both info ids.
							builder.add("CustomerPersonInfoId",
									customerPersonInfoId);
							builder.add("CreditApplicationId", id);
							builder.add("CustomerCompanyInfoId",
									customerCompanyInfoId);
							PromptManager.showProgressDialog(getActivity(),
									null, "提交中...");
							okHttp.post(
									ConstantValues.uri.getArchivesCompanyUri(
											id, isCustomer,
											"CreditCompanyAssetsInfo",
											customerCompanyInfoId, "POST"),
									builder.build(), 11, okCallback);
						} else
							PromptManager.showKownDialog(context, "信息填写有误，请修改",
									"我知道了");
					} else
						PromptManager.showKownDialog(context, "必填信息未填写，暂不能保存",
								"我知道了");

				}
			} else {
				// When isItemChange reports no edits, only a toast is shown and nothing is posted.
				PromptManager.showToast(context, R.string.prompt_notSava);
			}
		}
	}
}
