/*
 * Loads, shows and saves the living-information part of a credit applicant's archive. getBasicInfo
 * requests the record (tag 10); for non-customers the response then triggers getConfig for the
 * field template (tag 13), while customers go straight to showContent. Every response goes through
 * the shared okCallback, keyed by these integer tags. initContentView turns the record into a list
 * of Element cells; edits, dialog choices and the address picker (request code 15) write back into
 * those elements. onSavaClick flattens them into dataMap and posts it (tag 11).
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
import com.fenrevan.finaassistant.ui.archives.bean.PersonalLiveInfo;
import com.fenrevan.finaassistant.ui.archives.bean.SavaResult;
import com.fenrevan.finaassistant.ui.archives.bean.Template;
import com.fenrevan.finaassistant.utils.CharUtil;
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

public class ArchivesPersonalLiveFragment extends ArchivesFragment<PersonalLiveInfo> {

	/**
	 * Labels for the stored household type, looked up by the stored 1-based code minus one in
	 * setContentValues.
	 */
	private String[] accountType;
	/**
	 * The loaded record as a key-to-string map, built in initContentView. onSavaClick overwrites
	 * the edited keys and posts every entry, so any key not shown as a cell is sent back with its
	 * loaded value.
	 */
	private Map<String, String> dataMap;

	@Override
	protected void initDatas() {
		accountType = context.getResources().getStringArray(R.array.AccountType);
	}

	@Override
	protected void getBasicInfo() {
		okHttp.get(ConstantValues.uri.getArchivesPersonalUri(id, isCustomer, "CreditLivingInfo"), 10, okCallback);
	}

	@Override
	protected void getConfig() {
		okHttp.get(ConstantValues.uri.getConfigurationTemplate(id, "CreditLivingInfo"), 13, okCallback);
	}

	private OkStringCallBack okCallback = new OkStringCallBack(this) {

		@Override
		public void onResponse(Object tag, Response response, String t) {
			// Tags: 10 is the record load, 11 the save, 13 the template load.
			int itag = (Integer) tag;
			switch (itag) {
				case 10:
					info = GsonUtils.jsonToBean(t, PersonalLiveInfo.class);
					// An unparseable body falls back to an empty bean, so the form still builds,
					// with blank cells.
					if (info == null) {
						info = new PersonalLiveInfo();
					}
					if (isCustomer) {
						showContent();
					} else {
						// isInfoOK is set only on the non-customer path, just before the template
						// is requested.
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
						// A missing template is handled as a failed request, so the refresh button
						// appears instead of a form without field rules.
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
			int itag = (Integer) tag;
			PromptManager.showToast(context, R.string.fail_message);
			// A failed save keeps the form on screen, so only failed loads show the refresh
			// button.
			if (itag != 11) {
				clickRefresh.setVisibility(View.VISIBLE);
			}
			loading.setVisibility(View.GONE);
			PromptManager.closeProgressDialog();
		}
	};

	private void showContent() {
		initContentView();
		setContetnShown(true);
	}

	private void initContentView() {
		// The key array holds four more entries than keyName: keys 0-2 and 8-10 are the parts of
		// the two addresses, and each pair of three collapses into one displayed cell.
		final String[] key = getActivity().getResources().getStringArray(R.array.ArchivesPersonalLiveKey); // 入参key
		String[] keyName = getActivity().getResources().getStringArray(R.array.ArchivesPersonalLiveKeyName); // keyname
		dataMap = CharUtil.objectToMap(info);
		for (int i = 0; i < key.length; i++) {
			// dataList first holds one raw element per key; it is replaced below by the display
			// list.
			dataList.add(new Element(key[i], CharUtil.isEmpty(dataMap.get(key[i]))));
		}
		List<Element> viewList = new ArrayList<Element>();
		for (int i = 0; i < keyName.length; i++) {
			Element ele;
			if (i == 0) { // 省市区组合项
				ele = new Element();
				ele.setKeyName(keyName[i]);
				ele.setKey(key[0]);
				ele.setValue(CharUtil.selectPCC(dataList.get(0).getValue(), dataList.get(1).getValue(), dataList.get(2).getValue()));
				ele.setRawValue(CharUtil.selectPCC(dataList.get(0).getValue(), dataList.get(1).getValue(), dataList.get(2).getValue()));
				List<Element> child = new ArrayList<Element>();
				child.add(dataList.get(0));
				child.add(dataList.get(1));
				child.add(dataList.get(2));
				ele.setChildEle(child);
			} else if (i < 6) {
				// Display rows 1-5 skip the three first-address keys, e.g. i=1 reads key[3] and
				// dataList.get(3).
				ele = new Element(key[i + 2], keyName[i], dataList.get(i + 2).getValue(), dataList.get(i + 2).getValue());
			} else if (i == 6) { // 省市区组合项
				ele = new Element();
				ele.setKeyName(keyName[i]);
				ele.setKey(key[8]);
				ele.setValue(CharUtil.selectPCC(dataList.get(8).getValue(), dataList.get(9).getValue(), dataList.get(10).getValue()));
				ele.setRawValue(ele.getValue());
				List<Element> child = new ArrayList<Element>();
				child.add(dataList.get(8));
				child.add(dataList.get(9));
				child.add(dataList.get(10));
				ele.setChildEle(child);
			} else {
				// After the second address group the offset is four, e.g. i=7 reads key[11].
				ele = new Element(key[i + 4], keyName[i], dataList.get(i + 4).getValue(), dataList.get(i + 4).getValue());
			}
			viewList.add(ele);
		}
		// From here on, dataList positions match cell positions, which onItemClick and
		// onActivityResult rely on.
		dataList.clear();
		dataList.addAll(viewList);
		if (!isCustomer) setModleConfig(fields, dataList);
		for (int i = 0; i < dataList.size(); i++) {
			final ArchivesCellPresenter presenter = new ArchivesCellPresenter(inflater);
			// onItemClick and onActivityResult both read the value view's id as the dataList
			// index, so this id must equal i.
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
		if (!isCustomer) presenter.getFlag().setVisibility(mflag ? View.VISIBLE : View.INVISIBLE);
		// Codes are 1-based, so a stored "2" shows accountType[1]; a non-numeric or out-of-range
		// value throws here.
		if ("户口类型".equals(keyName)) {
			presenter.getValue().setText(StringUtil.isEmpty(mValue) ? "" : accountType[Integer.parseInt(mValue) - 1]);
		} else if ("户籍是否与申请地一致".equals(keyName)) {
			String[] isSameRegistryAndApplyPlaceKeyName = context.getResources().getStringArray(R.array.IsSameRegistryAndApplyPlaceKeyName);
			presenter.getValue().setText(
					StringUtil.isEmpty(mValue) ? "" : isSameRegistryAndApplyPlaceKeyName[Integer.parseInt(mValue) - 1]);
		} else if ("居住地址与户口地址是否一致".equals(keyName)) {
			// This field is stored as the string "true" or "false"; any other non-empty value
			// shows as 否.
			presenter.getValue().setText(StringUtil.isEmpty(mValue) ? "" : ("true".equals(mValue) ? "是" : "否"));
		} else {
			presenter.getValue().setText(StringUtil.isEmpty(mValue) ? "" : mValue);
		}
		// The "true" tag marks cells filled through a picker or dialog; onItemClick reads it to
		// choose between a picker and free typing.
		if ("户口地址".equals(keyName) || "居住地址".equals(keyName) || "户口类型".equals(keyName)
				|| "居住地址与户口地址是否一致".equals(keyName)|| "目前同住情况".equals(keyName) 
				||"户籍是否与申请地一致".equals(keyName)) {
			presenter.getArrow().setVisibility(View.VISIBLE);
			presenter.getValue().setHint("请选择");
			presenter.getValue().setTag("true");
		} else if ("户口详细地址".equals(keyName) || "居住详细地址".equals(keyName)) {
			presenter.getValue().setSingleLine(false);
			presenter.getValue().setMaxLines(3);
			presenter.getValue().setHint("请填写");
			presenter.getValue().setTag("false");
			presenter.getArrow().setVisibility(View.INVISIBLE);
		} else {
			presenter.getArrow().setVisibility(View.INVISIBLE);
			presenter.getValue().setHint("请填写");
			presenter.getValue().setTag("false");
			if ("同住人数".equals(keyName) || "居住邮编".equals(keyName)) {
				// Numeric and phone keyboards are set only for these free-text fields; the others
				// keep their default input type.
				presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if ("居住固话".equals(keyName)) {
				presenter.getValue().setInputType(InputType.TYPE_CLASS_PHONE);
			}
		}
	}

	private void onItemClick(int position, EditText text) {
		final Element ele = dataList.get(position);
		String keyName = ele.getKeyName();
		// Remembered so onActivityResult knows which cell the address picker was opened from.
		currentValue = text;
		if ("true".equals(text.getTag())) {
			if ("户口地址".equals(keyName)) {
				Intent intent = new Intent(context, CommonActivity.class);
				intent.putExtra("fg_key", CommonActivity.FG_PCC);
				// Both address cells use the same request code; currentValue tells the result
				// apart.
				startActivityForResult(intent, 15);
			} else if ("居住地址".equals(keyName)) {
				Intent intent = new Intent(context, CommonActivity.class);
				intent.putExtra("fg_key", CommonActivity.FG_PCC);
				startActivityForResult(intent, 15);
			} else if ("户口类型".equals(keyName)) {
				showSelectIntegerDialog(R.array.AccountType, ele, true, text);
			} else if ("居住地址与户口地址是否一致".equals(keyName)) {
				showSelectDialog(R.array.isNo, ele, text);
			} else if ("目前同住情况".equals(keyName)) {
				showSelectStringEditDialog(context, R.array.LivingConditions, ele, text, "请输入目前同住情况");
			} else if ("户籍是否与申请地一致".equals(keyName)) {
				showSelectIntegerDialog(R.array.IsSameRegistryAndApplyPlaceKeyName, ele, true, text);
			} 
		} else {
			text.setFocusable(true);
			text.setFocusableInTouchMode(true);
			text.requestFocus();
			// The watcher writes every keystroke into the element, so the typed text is what
			// onSavaClick posts.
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

	private void showSelectDialog(int itemsId, final Element ele,
			final EditText text) {
		final String[] items = context.getResources().getStringArray(itemsId);
		SingleChoiceDialog dialog = new SingleChoiceDialog(context);
		dialog.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the first item counts as true; every other choice is stored as "false".
				ele.setValue(which == 0 ? "true" : "false");
				text.setText(items[which]);
			}
		});
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 15) {
			if (getActivity().RESULT_OK == resultCode) {
				// The picker returns six strings: the even indices are joined for display, and the
				// odd ones go into the three child elements that are actually posted.
				String[] pcc = data.getStringArrayExtra("PCC");
				currentValue.setText(pcc[0] + pcc[2] + pcc[4]);
				Element ele = dataList.get(currentValue.getId());
				ele.setValue(pcc[0] + pcc[2] + pcc[4]);
				List<Element> childEle = ele.getChildEle();
				childEle.get(0).setValue(pcc[1]);
				childEle.get(1).setValue(pcc[3]);
				childEle.get(2).setValue(pcc[5]);
			}
		}
	}

	@Override
	public void onSavaClick() {
		super.onSavaClick();
		// Saving waits until loading is finished and GlobleParams.ryRegular is set, which the
		// regular-expression check below presumably relies on.
		if (loading.getVisibility() == View.GONE && GlobleParams.ryRegular != null) {
			if (isItemChange()) {
				// Customers skip the required-field check; everyone still passes checkRegular.
				if (isCustomer || checkMustInfo(context, dataList, container)) {
					if (checkRegular(dataList, container, 1)) {
						for (Element ele : dataList) {
							// Each composite address cell posts its three child keys, not its
							// joined display value.
							if ("户口地址".equals(ele.getKeyName()) || "居住地址".equals(ele.getKeyName())){
								List<Element> childEle = ele.getChildEle();
								for (Element child : childEle) {
									dataMap.put(child.getKey(), child.getValue());
								}
							} else
							dataMap.put(ele.getKey(), ele.getValue());
						}
						IFormbody.Builder builder = new IFormbody.Builder();
						for (String key : dataMap.keySet()) {
							builder.add(key, dataMap.get(key));
						}
						// The two ids are added after the record fields on every save.
						builder.add("CustomerPersonInfoId", customerPersonInfoId);
						builder.add("CreditApplicationId", id);
						PromptManager.showProgressDialog(getActivity(), null, "提交中...");
						okHttp.post(ConstantValues.uri.getArchivesPersonalUri(id, isCustomer, "CreditLivingInfo"), builder.build(),
								11, okCallback);
					} else {
						PromptManager.showKownDialog(context, "信息填写有误，请修改", "我知道了");
					}
				} else {
					PromptManager.showKownDialog(context, "必填信息未填写，暂不能保存", "我知道了");
				}
			} else {
				PromptManager.showToast(context, "当前信息项未修改");
			}

		}
	}
}
