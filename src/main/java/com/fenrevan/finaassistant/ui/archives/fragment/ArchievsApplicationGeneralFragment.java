/*
 * Shows and saves the general section of a credit application as a list of cells. initDatas fires
 * the bank, template and quota requests, and the basic-info request comes through getBasicInfo.
 * Each request sets its own flag when its response arrives, and handlerData builds the form only
 * once all four flags are true. initContentView turns the info object into Element rows and then
 * creates one cell view per row. A tap either opens a picker or another activity, or turns on
 * inline editing. onSavaClick checks the rows, then posts them, and the reply comes back to
 * okCallback under tag 11.
 */
package com.fenrevan.finaassistant.ui.archives.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.common.presenter.ArchivesCellPresenter;
import com.fenrevan.finaassistant.ui.archives.RegularCheck;
import com.fenrevan.finaassistant.ui.archives.SearchBankActivity;
import com.fenrevan.finaassistant.ui.archives.bean.ApplicationGeneralInfo;
import com.fenrevan.finaassistant.ui.archives.bean.Bank;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.bean.SavaResult;
import com.fenrevan.finaassistant.ui.archives.bean.SearchBack;
import com.fenrevan.finaassistant.ui.archives.bean.Template;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Response tags shared through okCallback are 10 for info, 11 for save, 13 for template, GET_BANK
 * and APPLYQUOTA.
 */
public class ArchievsApplicationGeneralFragment extends ArchivesFragment<ApplicationGeneralInfo> {

	private static final int APPLYQUOTA = 60;
	private static final int GET_BANK = 14;
	/**
	 * Picker labels for the coded repayment and mortgage values; a stored code n is shown as entry
	 * n-1.
	 */
	private String[] AcceptableRepaymentWay;
	private String[] AcceptableMortgageWay;
	private String[] applyQuota;
	/**
	 * Parallel arrays filled from the bank response, so bankName[i] is the name of bankId[i].
	 */
	private String[] bankName;
	private String[] bankId;
	private boolean isBankOk;
	private String fundProductId;
	/**
	 * Every property of info as a map; onSavaClick overwrites edited keys in it and posts the
	 * whole map, so fields without a row are sent unchanged.
	 */
	private Map<String, String> dataMap;
	private boolean isQuota;

	@Override
	protected void initDatas() {
		AcceptableRepaymentWay = context.getResources().getStringArray(R.array.AcceptableRepaymentWay);
		AcceptableMortgageWay = context.getResources().getStringArray(R.array.AcceptableMortgageWay);
		// Read before getQuota runs, because the quota URL is built from it.
		fundProductId = getArguments().getString("FundProductId");
		// The responses can come back in any order; handlerData waits until all of them have
		// arrived.
		getBank();
		getConfig();
		getQuota();
	}

	@Override
	protected void getBasicInfo() {
		okHttp.get(ConstantValues.uri.getArchivesPersonalUri(id, isCustomer,
						"CreditApplicationGeneral"), 10, okCallback);
	}

	@Override
	protected void getConfig() {
		okHttp.get(ConstantValues.uri.getConfigurationTemplate(id, "CreditApplicationGeneral"),
				13, okCallback);
	}

	private void getBank() {
		okHttp.get(ConstantValues.uri.ASSETSBANK,GET_BANK, okCallback);
	}

	@Override
	public void onClickRefresh() {
		// Only requests whose flag is still false are sent again, so data that has already loaded
		// is not fetched twice.
		clickRefresh.setVisibility(View.GONE);
		setListShown(false, false);
		if (!isInfoOK) {
			getBasicInfo();
		}
		if (!isConfigOK) {
			getConfig();
		}
		if (!isBankOk) {
			getBank();
		}
		if (!isQuota) {
			getQuota();
		}
	}

	private void handlerData() {
		if (isBankOk && isInfoOK && isConfigOK && isQuota) {
			showContent();
		}
	}

	/**
	 * Both the list and the views are cleared first, so a repeated build does not add duplicate
	 * rows.
	 */
	private void showContent() {
		dataList.clear();
		container.removeAllViews();
		initContentView();
		setContetnShown(true);
	}

	private void initContentView() {
		// key must have at least keyName.length + 2 entries, because three keys share one label at
		// index 16.
		String[] key = context.getResources().getStringArray(R.array.ArchievsApplicationGeneralKey);
		String[] keyName = context.getResources().getStringArray(R.array.ArchievsApplicationGeneralKeyName);
		dataMap = CharUtil.objectToMap(info);
		for (int i = 0; i < key.length; i++) {
			dataList.add(new Element(key[i], CharUtil.isEmpty(dataMap.get(key[i]))));
		}
		List<Element> viewList = new ArrayList<>();
		// Mapping example: keyName[15] uses key[15], keyName[16] covers key[16] to key[18], and
		// keyName[17] uses key[19].
		for (int i = 0; i < keyName.length; i++) {
			Element ele = null;
			if (i < 16) {
				ele = new Element(key[i], keyName[i], dataList.get(i).getValue(), dataList.get(i).getValue());
			} else if (i == 16) {
				// Three consecutive keys form one address cell; later keys shift by two
				ele = new Element();
				ele.setKeyName(keyName[i]);
				ele.setKey(key[i]);
				ele.setValue(CharUtil.selectPCC(dataList.get(i).getValue(), dataList.get(i + 1).getValue(), dataList.get(i + 2).getValue()));
				// The address row shows the three values combined, and keeps the originals as
				// children so that each key can be written back on save.
				ele.setRawValue(CharUtil.selectPCC(dataList.get(i).getValue(), dataList.get(i + 1).getValue(), dataList.get(i + 2).getValue()));
				List<Element> child = new ArrayList<>();
				child.add(dataList.get(i));
				child.add(dataList.get(i + 1));
				child.add(dataList.get(i + 2));
				ele.setChildEle(child);
			} else {
				ele = new Element(key[i+2], keyName[i], dataList.get(i+2).getValue(), dataList.get(i+2).getValue());
			}
			viewList.add(ele);
		}
		dataList.clear();
		dataList.addAll(viewList);
		// Customers get no template filtering, so every built row stays.
		if (!isCustomer) {
			setModleConfig(fields, dataList);
		}
		for (int i = 0; i < dataList.size(); i++) {
			final ArchivesCellPresenter presenter = new ArchivesCellPresenter(inflater);
			// onItemClick, onActivityResult and checkRegular read the value view's id back as the
			// index into dataList, so it must equal i.
			presenter.setValueId(i);
			setContentValues(presenter, i);
			presenter.getValue().setPadding(DensityUtil.dip2px(context, 165.0F), 0,
					DensityUtil.dip2px(context, 53.0F), 0);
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
		presenter.getKeyName().setText(keyName);
		// The required marker uses INVISIBLE rather than GONE, so the label position is the same
		// on every row.
		presenter.getFlag().setVisibility(mflag ? View.VISIBLE : View.INVISIBLE);
		// Rows with these labels are picker rows: they get an arrow and tag "true". All other rows
		// are typed in place and get tag "false".
		if ("申请期限".equals(keyName) || "可接受的还款方式".equals(keyName)
				|| "可接受的抵押方式".equals(keyName) || "申请用途".equals(keyName)
				|| "告知书地址".equals(keyName) || "申请额度".equals(keyName)
				|| "接受借款的银行卡开户行".equals(keyName)) {
			presenter.getValue().setText(mValue);
			if ("申请期限".equals(keyName)) {
				presenter.getUnit().setText("月");
			} else if ("可接受的还款方式".equals(keyName)) {
				// Example: a stored "2" shows AcceptableRepaymentWay[1]. A non-numeric value would
				// make parseInt throw.
				presenter.getValue().setText(StringUtil.isEmpty(mValue) ? "": AcceptableRepaymentWay[Integer.parseInt(mValue) - 1]);
			} else if ("可接受的抵押方式".equals(keyName)) {
				presenter.getValue().setText(StringUtil.isEmpty(mValue) ? "": AcceptableMortgageWay[Integer.parseInt(mValue) - 1]);
			} else if ("申请额度".equals(keyName)) {
				presenter.getUnit().setText("万元");
				presenter.getValue().setText(StringUtil.isEmpty(mValue) ? "": CharUtil.FormatFourDecimal(mValue));
			} else if ("接受借款的银行卡开户行".equals(keyName)) {
				// The stored value is a bank id. If no id matches, the raw text set above stays
				// visible.
				if (StringUtil.isNotEmpty(mValue)) {
					int length = bankName.length;
					for (int i = 0; i < length; i++) {
						if (bankId[i].equals(mValue)) {
							presenter.getValue().setText(bankName[i]);
							break;
						}
					}
				} else {
					presenter.getValue().setText("");
				}
			}
			presenter.getArrow().setVisibility(View.VISIBLE);
			presenter.getValue().setHint("请选择");
			presenter.getValue().setTag("true");
		} else {
			if ("备注".equals(keyName)) {
				presenter.getValue().setText(mValue);
				presenter.getValue().setSingleLine(false);
				presenter.getValue().setMaxLines(3);
			} else if ("可接受的月还款额".equals(keyName)) {
				presenter.getUnit().setText("元");
				presenter.getValue().setText(mValue);
				presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			} else if ("可接受的最低借款月份".equals(keyName)) {
				presenter.getUnit().setText("月");
				presenter.getValue().setText(mValue);
				presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			} else if ("告知书地址（号）".equals(keyName)) {
				presenter.getUnit().setText("号");
				presenter.getValue().setText(mValue);
				presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			} else if ("可接受的最高月息/费率".equals(keyName)) {
				presenter.getUnit().setText("%");
				presenter.getValue().setText(mValue);
				presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				// Replaces the text just set with the value formatted to four decimals, unless the
				// value is empty.
				presenter.getValue().setText(StringUtil.isEmpty(mValue) ? "": CharUtil.FormatFourDecimal(mValue));
			} else {
				presenter.getValue().setText(mValue);
			}
			presenter.getValue().setHint("请填写");
			presenter.getValue().setTag("false");
			presenter.getArrow().setVisibility(View.INVISIBLE);
		}
	}

	private void getQuota() {
		okHttp.get(ConstantValues.uri.getApplyQuota(fundProductId),APPLYQUOTA, okCallback);
	}

	private OkStringCallBack okCallback = new OkStringCallBack(this) {
		@Override
		public void onResponse(Object tag, Response response, String t) {
			int itag = (Integer) tag;
			switch (itag) {
			case 13:
				Template jsonToBean = GsonUtils.jsonToBean(t, Template.class);
				// A template that cannot be parsed counts as a failure: isConfigOK stays false and
				// the refresh button is shown.
				if (jsonToBean == null) {
					onFailure(tag, null);
					break;
				}
				isConfigOK = true;
				fields = jsonToBean.getFields();
				handlerData();
				break;
			case 10:
				info = GsonUtils.jsonToBean(t, ApplicationGeneralInfo.class);
				if (info==null) {
					// A missing body becomes an empty info object, so the form still renders with
					// blank values.
					info = new ApplicationGeneralInfo();
				}
				isInfoOK = true;
				handlerData();
				break;
			case 11:
				// Closes the dialog that onSavaClick opened before posting.
				PromptManager.closeProgressDialog();
				SavaResult svaeReuslt = GsonUtils.jsonToBean(t, SavaResult.class);
				if (svaeReuslt != null) {
					if (svaeReuslt.Status) {
						getActivity().setResult(getActivity().RESULT_OK);
						PromptManager.showToast(context, "保存成功");
						copyValue(dataList);
					} else {
						PromptManager.showToast(context,svaeReuslt.Message);
					}
				}
				break;
			case APPLYQUOTA:
				// The flag is set before parsing, so a bad reply or a false Status still lets the
				// form render. applyQuota then stays null and the quota row ignores taps.
				isQuota = true;
				try {
					JSONObject obj = new JSONObject(t);
					if (obj.getBoolean("Status")) {
						JSONArray arrays = obj.getJSONArray("Result");
						List<String> templist = new ArrayList<>();
						applyQuota = new String[arrays.length()];
						for (int i = 0; i < arrays.length(); i++) {
							// Example: a result entry 5 becomes "5.0", which is then passed to
							// FormatFourDecimal.
							applyQuota[i] = CharUtil.FormatFourDecimal(arrays.getDouble(i)+"");
						}
					} else {
						PromptManager.showToast(context,obj.getString("Message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handlerData();
				break;
			case GET_BANK:
				isBankOk = true;
				Bank[] data = GsonUtils.jsonToBean(t, Bank[].class);
				// The two arrays are rebuilt at the response length, keeping ids and names
				// index-aligned for the lookup and the search screen.
				int length = data.length;
				bankId = new String[length];
				bankName = new String[length];
				for (int i = 0; i < length; i++) {
					bankId[i] = data[i].BankId;
					bankName[i] = data[i].BankName;
				}
				handlerData();
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			int itag = (Integer) tag;
			PromptManager.showToast(context,R.string.fail_message);
			// A failed save (tag 11) leaves the form usable, so only load failures bring back the
			// refresh button.
			if (itag != 11) {
				clickRefresh.setVisibility(View.VISIBLE);
			}
			loading.setVisibility(View.GONE);
			PromptManager.closeProgressDialog();
		}
	};

	private void onItemClick(int position, final EditText text) {
		// The first two rows never react to taps.
		if (position == 0 || position == 1) {
			return;
		}
		Element ele = dataList.get(position);
		String keyName = ele.getKeyName();
		// Remembered so that onActivityResult can find the row that started the activity.
		currentValue = text;
		if ("true".equals(text.getTag())) {
			if ("申请期限".equals(keyName)) {
				showSelectStringDialog(R.array.ApplicationDeadlineNumber, ele, text);
			} else if ("可接受的还款方式".equals(keyName)) {
				showSelectIntegerDialog(R.array.AcceptableRepaymentWay, ele, true, text);
			} else if ("可接受的抵押方式".equals(keyName)) {
				showSelectIntegerDialog(R.array.AcceptableMortgageWay, ele, true, text);
			} else if ("申请用途".equals(keyName)) {
				// ProductType "0" or "1" picks its own list; any other value, null included, uses
				// the combined list.
				if ("0".equals(info.ProductType)) {
					showSelectStringEditDialog(context, R.array.ApplicationUse0, ele, text, "请输入申请用途");
				} else if ("1".equals(info.ProductType)) {
					showSelectStringEditDialog(context, R.array.ApplicationUse1, ele, text, "请输入申请用途");
				} else {
					showSelectStringEditDialog(context, R.array.ApplicationUse01, ele, text, "请输入申请用途");
				}
			} else if ("申请额度".equals(keyName)) {
				if (applyQuota != null) {
					showSelectStringDialog(applyQuota,ele, text);
				}
			} else if ("告知书地址".equals(keyName)) {
				Intent intent = new Intent(context, CommonActivity.class);
				intent.putExtra("fg_key", CommonActivity.FG_PCC);
				startActivityForResult(intent, 15);
			} else if ("接受借款的银行卡开户行".equals(keyName)) {
				Intent intent = new Intent(context, SearchBankActivity.class);
				intent.putExtra("name", bankName);
				intent.putExtra("id", bankId);
				startActivityForResult(intent, 20);
			}
		} else {
			text.setFocusable(true);
			text.setFocusableInTouchMode(true);
			text.requestFocus();
			// While the field is edited, each change is written straight into the row's Element,
			// which save reads later.
			replaceTextWatcher(text, new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count) {
					ele.setValue(s.toString());
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {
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
		// The returned array alternates display text (even indices) and stored values (odd
		// indices). The cell shows 0+2+4, and the children receive 1, 3 and 5 in order.
		if (requestCode == 15&&resultCode == getActivity().RESULT_OK) {
			String[] pcc = data .getStringArrayExtra("PCC");
			currentValue.setText(pcc[0] + pcc[2] + pcc[4]);
			Element ele = dataList.get(currentValue.getId());
			ele.setValue(pcc[0] + pcc[2] + pcc[4]);
			List<Element> childEle = ele.getChildEle();
			childEle.get(0).setValue(pcc[1]);
			childEle.get(1).setValue(pcc[3]);
			childEle.get(2).setValue(pcc[5]);
		}else if (requestCode == 20&&resultCode == getActivity().RESULT_OK){
			SearchBack bank = (SearchBack) data.getSerializableExtra("data");
			currentValue.setText(bank.BankName);
			// Stores the id but shows the name, which is the same pairing setContentValues uses
			// when it looks the id up.
			dataList.get(currentValue.getId()).setValue(bank.BankId);
		}
	}

	@Override
	public void onSavaClick() {
		super.onSavaClick();
		// Nothing is saved while the loading view is visible.
		if (loading.getVisibility() == View.GONE) {
			if (isItemChange()) {
				if (GlobleParams.ryRegular == null) {
					return;
				}
				// Required-field checks apply only to the template-driven form; customers skip
				// them.
				if (!isCustomer&&!checkMustInfo(context,dataList, container)) {
					PromptManager.showKownDialog(context, "必填信息未填写，暂不能保存",
							"我知道了");
					return;
				}
				// Format checks run after the required check, using rule tag 13.
				if (!checkRegular(dataList, container,13)) {
					PromptManager.showKownDialog(context, "信息填写有误，请修改",
							"我知道了");
					return;
				}
				for (Element ele : dataList) {
					// The combined address row is expanded back into its three child keys; its
					// display string is not posted.
					if ("告知书地址".equals(ele.getKeyName())) {
						List<Element> childEle = ele.getChildEle();
						for (Element e : childEle) {
							dataMap.put(e.getKey(), e.getValue());
						}
					} else {
						dataMap.put(ele.getKey(), ele.getValue());
					}
				}
				IFormbody.Builder builder = new IFormbody.Builder();
				for (String key : dataMap.keySet()) {
					builder.add(key, dataMap.get(key));
				}
				// The two id fields are added after the map, on top of whatever the map already
				// holds.
				builder.add("CustomerPersonInfoId", customerPersonInfoId);
				builder.add("CreditApplicationId", id);
				PromptManager.showProgressDialog(getActivity(), null,"提交中...");
				okHttp.post(ConstantValues.uri.getArchivesPersonalUri(id,
								isCustomer, "CreditApplicationGeneral"),builder.build(), 11, okCallback);
			} else {
				PromptManager.showToast(context, "当前信息项未修改");
			}
		}
	}

	@Override
	public void setModleConfig(List<Template.Field> fields, List<Element> dataList) {
		// With no template fields, every row is removed and the form shows no cells.
		if (fields == null || fields.size() <= 0) {
			dataList.clear();
			return;
		}
		// A row is matched to a field by key; the first match takes the field's required flag and
		// name.
		for (Template.Field field : fields) {
			for (Element e : dataList) {
				if (field.getFieldName().equals(e.getKey())) {
					e.setFlagRequired(field.isFlagRequired());
					e.setFieldName(field.getFieldName());
					break;
				}
			}
		}
		List<Element> temp = new ArrayList<>();
		// Rows left without a field name are dropped, except the product and company name rows,
		// which are always kept.
		for (Element e : dataList) {
			if (StringUtil.isNotEmpty(e.getFieldName())) {
				temp.add(e);
			} else {
				if ("FundProductName".equals(e.getKey())||"FundCompanyName".equals(e.getKey())) {
					temp.add(e);
				}
			}
		}
		dataList.clear();
		dataList.addAll(temp);
	}

	@Override
	public boolean checkRegular(List<Element> dataList, LinearLayout container, int tag) {
		boolean isOk = true;
		for (int i=0;i<dataList.size();i++) {
			View view = container.getChildAt(i);
			EditText text = (EditText) view.findViewById(i);
			if ("false".equals(text.getTag()) && view.getVisibility() == View.VISIBLE) {
				Element ele = dataList.get(i);
				if (!"金融产品".equals(ele.getKeyName()) && !"金融机构".equals(ele.getKeyName())) {
					String s = ele.getValue();
					if (StringUtil.isNotEmpty(s)) {
						boolean check = RegularCheck.getRegularInstance().check(tag, ele);
						if (!check) {
							// Every row is checked without stopping early, so every invalid field
							// turns red in one pass.
							text.setTextColor(Color.RED);
							isOk = false;
						}
					}
				}
			}
		}
		return isOk;
	}
}
