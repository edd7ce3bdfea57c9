/*
 * Loads, shows and saves a company's legal-representative information. getBasicInfo requests the
 * record (tag 10). Non-customers then request the configuration template (tag 13) before
 * showContent draws the form; customers get the form as soon as the record arrives. Each cell's
 * behaviour is chosen by the key's display name: yes/no, date, position and share cells open
 * dialogs, and the rest are edited inline with a TextWatcher writing into the matching Element.
 * onSavaClick validates the form, rejects a second phone equal to the first, posts every field
 * (tag 11), and passes the reply to saveResult.
 */
package com.fenrevan.finaassistant.ui.archives.fragment;

import android.content.DialogInterface;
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
import com.fenrevan.finaassistant.ui.archives.bean.CompanyCorporationInfo;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.bean.SavaResult;
import com.fenrevan.finaassistant.ui.archives.bean.Template;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

public class ArchievsCompanyCorporationFragment extends
		ArchivesFragment<CompanyCorporationInfo> {
	public static final Class TAG = ArchievsCompanyCorporationFragment.class;
	/**
	 * Record properties keyed by name, rebuilt in initContentView. At save, the entries that have
	 * a cell are overwritten with the edited values and the whole map is posted.
	 */
	private Map<String, String> dataMap;
	private OkStringCallBack okCallback = new OkStringCallBack(this) {
		@Override
		public void onResponse(Object tag, Response response, String t) {
			int itag = (int) tag;
			switch (itag) {
			case 10:
				// If the reply cannot be parsed, an empty record is used instead of failing, so
				// the form can still be shown.
				info = GsonUtils.jsonToBean(t, CompanyCorporationInfo.class);
				if(info == null) info = new CompanyCorporationInfo();
				if (isCustomer) {
					showContent();
				} else {
					isInfoOK = true;
					// The form is not drawn yet for non-customers; the template reply (case 13)
					// draws it.
					getConfig();
				}
				break;
			case 11:
				saveResult(GsonUtils.jsonToBean(t, SavaResult.class));
				break;
			case 13:
				Template template = GsonUtils.jsonToBean(t, Template.class);
				if (template == null) {
					// An unparseable template is treated like a network failure, which reveals the
					// refresh control.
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
			// Only the load requests reveal the refresh control; a failed save just closes the
			// progress dialog after the toast.
			if(itag != 11){
				clickRefresh.setVisibility(View.VISIBLE);
			}
			loading.setVisibility(View.GONE);
			PromptManager.closeProgressDialog();
		}
	};

	@Override
	protected void initDatas() {
		initDatePickerDialog(context);
	}

	@Override
	protected void getBasicInfo() {
		okHttp.get(
				ConstantValues.uri.getArchivesCompanyUri(id, isCustomer,
						"CreditCompanyCorporationInfo", customerCompanyInfoId,
						"GET"), 10, okCallback);
	}

	/**
	 * 获取对应项目模板
	 */
	@Override
	protected void getConfig() {
		okHttp.get(
				ConstantValues.uri.getConfigurationTemplate(id,
						"CreditCompanyCorporationInfo"),13, okCallback);
	}

	private void showContent() {
		// Clearing both lists before rebuilding keeps dataList indices and container children in
		// step when showContent runs more than once.
		dataList.clear();
		container.removeAllViews();
		initContentView();
		setContetnShown(true);
	}

	private void initContentView() {
		String[] key = getResources().getStringArray(
				R.array.ArchievsCompanyCorporationKey);
		String[] keyName = getResources().getStringArray(
				R.array.ArchievsCompanyCorporationKeyName);
		dataMap = CharUtil.objectToMap(info);
		for (int i = 0; i < key.length; i++) {
			// Only the last key in the resource array is normalised as a date, so this depends on
			// the array's order.
			if (i == key.length - 1) {
				dataList.add(new Element(key[i], keyName[i], CharUtil
						.isDateEmpty(dataMap.get(key[i])),CharUtil
						.isDateEmpty(dataMap.get(key[i]))));
			} else {
				dataList.add(new Element(key[i], keyName[i], CharUtil
						.isEmpty(dataMap.get(key[i])),CharUtil
						.isEmpty(dataMap.get(key[i]))));
			}
		}
		if (!isCustomer) {
			setModleConfig(fields, dataList);
		}
		for (int i = 0; i < dataList.size(); i++) {
			final ArchivesCellPresenter presenter = new ArchivesCellPresenter(
					inflater);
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

	private void setContentValues(ArchivesCellPresenter presenter, int position) {
		Element ele = dataList.get(position);
		String mValue = ele.getValue();
		String keyName = ele.getKeyName();
		boolean mflag = ele.isFlagRequired();
		presenter.setKeyName(keyName);
		if (!isCustomer) {
			presenter.getFlag().setVisibility(
					mflag ? View.VISIBLE : View.INVISIBLE);
		}
		// The branch is picked by display name, so changing those resource strings changes how a
		// cell behaves. The yes/no fields store "true" or "false" and show 是 or 否; any other
		// non-empty value also shows 否.
		if ("法人是否为实际经营人".equals(keyName) || "申请人是否为法人".equals(keyName)
				|| "申请人是否为实际经营人".equals(keyName)) {
			presenter.getValue().setText(
					StringUtil.isEmpty(mValue) ? "" : mValue.equals("true") ? "是"
							: "否");
			presenter.getValue().setHint("请选择");
			presenter.getValue().setTag("true");
			presenter.getArrow().setVisibility(View.VISIBLE);
		} else if ("申请人开始工作日期".equals(keyName) || "申请人职位".equals(keyName)
				|| "所在企业占股比例".equals(keyName) || "申请人担任当前职位开始时间".equals(keyName)) {
			// Text from the first "T" onward is dropped; for example "12T34" is shown as "12".
			presenter.getValue().setText(StringUtil.isEmpty(mValue) ? "" :(mValue.contains("T")?mValue.substring(0, mValue.indexOf("T")):mValue));
			presenter.getValue().setHint("请选择");
			presenter.getValue().setTag("true");
			presenter.getArrow().setVisibility(View.VISIBLE);
		} else {
			// Phone, email and ID cells get matching keyboards. All of them are still typed
			// inline.
			if ("法人手机1".equals(keyName) || "法人手机2".equals(keyName)
					|| "实际经营人手机".equals(keyName)) {
				presenter.getValue().setInputType(InputType.TYPE_CLASS_PHONE);
			} else if ("Email".equals(keyName) || "实际经营人Email".equals(keyName)) {
				presenter.getValue().setInputType(
						InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			} else if("身份证号".equals(keyName) || "实际经营人身份证号码".equals(keyName)){
				presenter.getValue().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			}
			presenter.getValue().setText(StringUtil.isEmpty(mValue) ? "" : mValue);
			presenter.getArrow().setVisibility(View.INVISIBLE);
			presenter.getValue().setHint("请填写");
			presenter.getValue().setTag("false");
		}
	}

	private void onItemClick(int position, final EditText text) {
		final Element ele = dataList.get(position);
		String keyName = ele.getKeyName();
		currentValue = text;
		if ("true".equals(text.getTag())) {
			// This field uses showSelectBooleanDialog1, which maps item 0 to "true" and any other
			// item to "false".
			if ("法人是否为实际经营人".equals(keyName)) {
				// 法人是否为实际经营人请选择
				showSelectBooleanDialog1(R.array.isNo, ele, text);
			} else if ("申请人是否为法人".equals(keyName) || "申请人是否为实际经营人".equals(keyName)) {
				showSelectBooleanDialog(R.array.isNo, ele, text);
			} else if ("申请人开始工作日期".equals(keyName)
					|| "申请人担任当前职位开始时间".equals(keyName)) {
				dateDialog.show();
			} else if ("申请人职位".equals(keyName)) {
				showSelectStringEditDialog(context, R.array.ApplicantPosition,
						ele, text, "请输入申请人职位");
			} else if ("所在企业占股比例".equals(keyName)) {
				// Builds 101 choices: index 0 holds its own label, and indexes 1 to 100 become
				// "1%" to "100%".
				String[] s = new String[101];
				for (int i = 0; i < s.length; i++) {
					if (i == 0) {
						s[i] = "个体工商户";
					} else {
						s[i] = i + "%";
					}
				}
				showSelectStringDialog(s, ele, text);
			}
		} else {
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

	private void showSelectBooleanDialog1(int itemsId, final Element ele,
			final EditText text) {
		final String[] items = getActivity().getResources().getStringArray(
				itemsId);
		SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity());
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ele.setValue(which == 0 ? "true" : "false");
				text.setText(items[which]);
			}
		});
		dialog.show();
	}

	/**
	 * Sets the visibility of up to five cells after the given one, within the list size, and
	 * clears both their text and their Element values. Finding each view relies on view id
	 * equalling the list index.
	 */
	private void setVisible(int isVisible, EditText text) {
		int index = text.getId();
		for (int i = index + 1; i <= index + 5; i++) {
			if(i < dataList.size()){
				View chile = container.getChildAt(i);
				chile.setVisibility(isVisible);
				((EditText)chile.findViewById(i)).setText("");
				dataList.get(i).setValue("");
			}
		}
	}

	@Override
	public void onSavaClick() {
		super.onSavaClick();
		if (loading.getVisibility() == View.GONE) {
			if (isItemChange()) {
				// Saving goes ahead only when GlobleParams.ryRegular is set; otherwise the tap
				// does nothing.
				if (GlobleParams.ryRegular != null) {
					if (isCustomer || checkMustInfo(context, dataList, container)) {
						if (checkRegular(dataList, container, 8)) {
							for (int i = 0; i < dataList.size(); i++) {
								Element ele = dataList.get(i);
								String keyName = ele.getKeyName();
								// The second legal-representative phone is compared with the cell
								// just before it in dataList.
								if ("法人手机2".equals(keyName)) {
									EditText text = (EditText) container
											.getChildAt(i).findViewById(i);
									if (StringUtil.isNotEmpty(ele.getValue())
											&& ele.getValue().equals(
													dataList.get(i - 1)
															.getValue())) {
										PromptManager.showKownDialog(context,
												"法人手机2不能和法人手机1相同", "知道了");
										// The offending cell is turned red and the save stops
										// before dataMap is touched.
										text.setTextColor(Color.RED);
										return;
									}
								}
							}
							for (Element ele : dataList) {
								dataMap.put(ele.getKey(), ele.getValue());
							}
							IFormbody.Builder builder = new IFormbody.Builder();
							for (String key : dataMap.keySet()) {
								builder.add(key, dataMap.get(key));
							}
							builder.add("CustomerPersonInfoId", customerPersonInfoId);
							builder.add("CreditApplicationId", id);
							builder.add("CustomerCompanyInfoId",
									customerCompanyInfoId);
							PromptManager.showProgressDialog(getActivity(),
									null, "提交中...");
							// The reply to this post arrives as case 11 and is passed to
							// saveResult.
							okHttp.post(ConstantValues.uri.getArchivesCompanyUri(id,
									isCustomer, "CreditCompanyCorporationInfo",
									customerCompanyInfoId, "POST"), builder
									.build(), 11, okCallback);
						} else {
							PromptManager.showToast(context, "信息填写有误，请修改");
						}
					} else {
						PromptManager.showToast(context, "必填信息未填写，暂不能保存");
					}
				}
			} else {
				PromptManager.showToast(context, "当前信息项未修改");
			}
		}
	}
}
