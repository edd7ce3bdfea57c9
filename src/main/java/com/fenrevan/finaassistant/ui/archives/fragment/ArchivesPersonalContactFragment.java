/*
 * Manages a person's contacts in the archive: a horizontal strip of contact cards (content) above
 * an editable form for the selected contact (container). Loading starts in initData with a GET
 * tagged 10; for a credit application that chains into a template GET tagged 13, and the form is
 * built only when the template arrives. Saving posts tag 11 and deleting posts tag 14, all handled
 * by the one okCallback, which switches on the tag. updateView rebuilds the cards and calls
 * updateViewInfo, which flattens the selected PersonalContactInfo into the shared dataList rows.
 * Edits are written back into those rows and copied into the contact object only after a
 * successful save.
 */
package com.fenrevan.finaassistant.ui.archives.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.archives.bean.ContactResult;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.bean.PersonalContactInfo;
import com.fenrevan.finaassistant.ui.archives.bean.SavaResult;
import com.fenrevan.finaassistant.ui.archives.bean.Template;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.IdCard;
import com.fenrevan.finaassistant.utils.LoadingUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * 档案（个人）--联系人
 *
 */
public class ArchivesPersonalContactFragment extends BaseArchivesFragment implements OnClickListener {
	private View rootView;

	private ScrollView rootScrollView;
	private View refreshView;
	/**
	 * True when only CustomerPersonInfoId was given; then no template is fetched and
	 * required-field flags are neither checked nor shown.
	 */
	private boolean isCustomer;
	private Context context;



	/**
	 * Template fields from the tag 13 response, passed to setModleConfig only when isCustomer is
	 * false.
	 */
	private List<Template.Field> fields;//配置内容数组

	private TextView addContact;
	/**
	 * Holds one inflated item_lv_archives row per dataList entry; row position equals the EditText
	 * id and the dataList index.
	 */
	private LinearLayout container;
	/**
	 * Holds one card per contactList entry in the same order, so a card's child index is the
	 * contact's list index.
	 */
	private LinearLayout content;
	private HorizontalScrollView hsl_contact;
 	private LayoutInflater inflater;
	private View loading;
	//联系人列表
	private List<PersonalContactInfo> contactList = new ArrayList<>();
	//当前显示联系人的基本信息
	private Map<String, String> dataMap;
	//申请或档案的标识ID
	private String id;
	private String customerPersonInfoId;
	private String creditApplicationId;
	/**
	 * Raw property names, in the order updateViewInfo's index arithmetic relies on; keyName is
	 * shorter because each address uses three keys but one label.
	 */
	private String[] key;
	private String[] keyName;
	private LoadingUtil loadUtil;
	//要删除的联系人
	private int deletIndex = -1;
	/**
	 * Index of the highlighted card; onItemClick uses it to find the card whose name follows the
	 * name field.
	 */
	private int currentSelectIndex = -1;
	//当前选的联系人信息
	private PersonalContactInfo currentSelectObj = null;
	//点击EditText时，保存EditText对象刷新界面用
	private EditText currentText;

	/**
	 * Handles every request of this fragment; the tag picks the branch: 10 contacts, 11 save, 13
	 * template, 14 delete.
	 */
	private OkStringCallBack okCallback = new OkStringCallBack(this) {
		@Override
		public void onResponse(Object tag, Response response, String t) {
			// Tags are passed as int literals by the okHttp calls below, so this unboxing cast
			// holds for every request made here.
			int itag = (int) tag;
			switch (itag) {
				case 10:
					//基本信息
					PersonalContactInfo[] contactInfo = GsonUtils.jsonToBean(t, PersonalContactInfo[].class);
					contactList.clear();//清空数据避免出现重复数据添加
					if (contactInfo != null && contactInfo.length > 0) {
						for (PersonalContactInfo info : contactInfo) {
							contactList.add(info);
						}
					}else{
						// With no contacts a blank PersonalContactInfo is added, so updateView
						// always has an index 0 to show and the user gets an empty form.
						contactList.add(0,new PersonalContactInfo());
					}
					// For a customer the form is built right away; otherwise isInfoOK records that
					// tag 10 succeeded, so the refresh view retries only the template if tag 13
					// fails.
					if(isCustomer){
						updateView(0);
						loadUtil.setListShown(true,false,loading,rootScrollView);
					}else{
						isInfoOK = true;
						getConfig();
					}
					break;
				case 11:
					//保存修改的联系人信息
					ContactResult svaeReuslt = GsonUtils.jsonToBean(t, ContactResult.class);
					if (svaeReuslt != null) {
						if (svaeReuslt.Status) {
							// RESULT_OK tells the host activity that data changed.
							getActivity().setResult(Activity.RESULT_OK);
							PromptManager.showToast(getActivity(), "保存成功");
							//刷新界面
							copyValue(dataList);
							listsToObj();
							// Storing the returned id turns a new contact into a saved one: later
							// saves send this id, and deleting it goes to the server instead of
							// being handled only locally.
							currentSelectObj.CustomerLinkmanId = svaeReuslt.Result.CustomerLinkmanId;
						} else {
							PromptManager.showToast(getActivity(), svaeReuslt.Message);
						}
					}
					PromptManager.closeProgressDialog();
					break;
				case 13:
					//模板配置信息
					isConfigOK = true;
					Template template = GsonUtils.jsonToBean(t, Template.class);
					// A response that cannot be parsed is treated like a network failure, which
					// shows the toast and the refresh view.
					if (template == null) {
						onFailure(tag, null);
						break;
					}
					fields = template.getFields();
					updateView(0);
					loadUtil.setListShown(true,true,loading,rootScrollView);
					break;
				case 14:
					//删除联系人
					SavaResult deletReuslt = GsonUtils.jsonToBean(t, SavaResult.class);
					if (deletReuslt != null) {
						if (deletReuslt.Status) {
							getActivity().setResult(Activity.RESULT_OK);
							PromptManager.showToast(getActivity(), "删除成功");
							// deletIndex was set in the delete dialog before the request; the list
							// entry and its card are removed at the same index to keep them
							// aligned.
							contactList.remove(deletIndex);
							content.removeViewAt(deletIndex);
							// After a delete the first remaining contact is selected; with none
							// left the form rows and dataList are emptied.
							if(contactList.size()>0){
								updateView(0);
							}else{
								container.removeAllViews();
								dataList.clear();
							}
						} else {
							PromptManager.showToast(getActivity(), deletReuslt.Message);
						}
					}
					PromptManager.closeProgressDialog();
					break;
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			// Failure handling is shared: every tag shows the toast and closes the loading view
			// and progress dialog, but only the two load requests offer the refresh view.
			int itag = (int) tag;
			PromptManager.showToast(context, R.string.fail_message);
			switch (itag){
				case 10:
				case 13:
					refreshView.setVisibility(View.VISIBLE);
					break;
			}

			loading.setVisibility(View.GONE);
			PromptManager.closeProgressDialog();
		}
	};

	/**
	 * 将数据同步到ContactInfo对象中
     */
	private void listsToObj(){
		// Matches each form row by key; address rows carry their three parts as child elements in
		// the order province, city, district, set in updateViewInfo.
		for(Element ele:dataList){
			String key = ele.getKey();
			if(key.equals("PersonName")){
				currentSelectObj.PersonName = ele.getValue();
			}else if(key.equals("Gender")){
				currentSelectObj.Gender = ele.getValue();
			}else if(key.equals("RelationshipWithMe")){
				currentSelectObj.RelationshipWithMe = ele.getValue();
			}else if(key.equals("Phone")){
				currentSelectObj.Phone = ele.getValue();
			}else if(key.equals("WeiXinNumber")){
				currentSelectObj.WeiXinNumber = ele.getValue();
			}else if(key.equals("QQNumber")){
				currentSelectObj.QQNumber = ele.getValue();
			}else if(key.equals("HomeAddressProvince")){
				currentSelectObj.HomeAddressProvince = ele.getChildEle().get(0).getValue();
				currentSelectObj.HomeAddressCity = ele.getChildEle().get(1).getValue();
				currentSelectObj.HomeAddressDistrictCounty = ele.getChildEle().get(2).getValue();
			}else if(key.equals("HomeAddress")){
				currentSelectObj.HomeAddress = ele.getValue();
			}else if(key.equals("CompanyName")){
				currentSelectObj.CompanyName = ele.getValue();
			}else if(key.equals("CompanyPosition")){
				currentSelectObj.CompanyPosition = ele.getValue();
			}else if(key.equals("CompanyPhone")){
				currentSelectObj.CompanyPhone = ele.getValue();
			}else if(key.equals("CompanyAddressProvince")){
				currentSelectObj.CompanyAddressProvince = ele.getChildEle().get(0).getValue();
				currentSelectObj.CompanyAddressCity = ele.getChildEle().get(1).getValue();
				currentSelectObj.CompanyAddressDistrictCounty = ele.getChildEle().get(2).getValue();
			}else if(key.equals("CompanyAddress")){
				currentSelectObj.CompanyAddress = ele.getValue();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fg_archivespersonalcontanct, container, false);
		// context must be set before initView and initData, which use it for the inflater and the
		// callbacks.
		context = getActivity();
		initView();
		initData();
		return rootView;
	}

	/*
	 * 初始化控件
	 */
	private void initView() {
		rootScrollView = (ScrollView) rootView.findViewById(R.id.sl_contanct_refresh);
		refreshView = rootView.findViewById(R.id.tv_archivesContactMiddle);
		container = (LinearLayout) rootView.findViewById(R.id.ll_contact_archives_container);
		content = (LinearLayout) rootView.findViewById(R.id.ll_contanct_content);
		loading = rootView.findViewById(R.id.rl_apply_loading);
		addContact = (TextView) rootView.findViewById(R.id.tv_addcontact);
		hsl_contact = (HorizontalScrollView) rootView.findViewById(R.id.hsl_contact);

		addContact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the first card is still unsaved (no CustomerLinkmanId) it is dropped first,
				// so repeated taps keep a single blank contact at the front.
				if(contactList.size()>0&& StringUtil.isEmpty(contactList.get(0).CustomerLinkmanId)){
					contactList.remove(0);
				}
				contactList.add(0, new PersonalContactInfo());
				updateView(0);
			}
		});
		refreshView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshView.setVisibility(View.GONE);
				loadUtil.setListShown(false,false,loading,rootScrollView);
				// Retries the step that failed: the contact list when tag 10 never succeeded,
				// otherwise only the template.
				if(!isInfoOK){
					getBasicInfo();
				}else{
					getConfig();
				}
			}
		});
	}

	/*
	 * 初始化数据
	 */
	private void initData() {
		loadUtil = new LoadingUtil(getActivity());
		inflater = LayoutInflater.from(context);
		key = getActivity().getResources().getStringArray(R.array.ArchivesPersonalContactKey);
		keyName = getActivity().getResources().getStringArray(R.array.ArchivesPersonalContactKeyName);
		Bundle arguments = getArguments();
		customerPersonInfoId = arguments.getString("CustomerPersonInfoId");
		creditApplicationId = arguments.getString("CreditApplicationId");
		// A non-empty CreditApplicationId takes precedence; id then addresses the application and
		// the request URLs are built in application mode.
		if(StringUtil.isNotEmpty(creditApplicationId)){
			id = creditApplicationId;
			isCustomer = false;
		}else{
			id = customerPersonInfoId;
			isCustomer = true;
		}
		getBasicInfo();

	}

	/**
	 * 获取基本信息
	 */
	@Override
	protected void getBasicInfo() {
		// The response is handled under tag 10 in okCallback.
		okHttp.get(ConstantValues.uri.getArchivesPersonalUri(id, isCustomer, "CreditLinkman"), 10, okCallback);
	}
	/**
	 * 获取配置信息
	 */
	@Override
	protected void getConfig() {
		// The response is handled under tag 13; it is only requested for credit applications.
		okHttp.get(ConstantValues.uri.getConfigurationTemplate(id, "CreditLinkman"), 13, okCallback);
	}

	/**
	 * 点击保存键后将数据保存
     */
	@Override
	public void onSavaClick() {
		super.onSavaClick();
		// Ignored while the loading view is still visible or before any form rows exist.
		if(loading.getVisibility()!=View.GONE||dataList.size()<=0){
			return;
		}
		if(isItemChange()) {
			// When GlobleParams.ryRegular is null the click does nothing further and gives no
			// message.
			if (GlobleParams.ryRegular != null) {
				if (isCustomer ||checkMustInfo(context, dataList, container)) {
					// Checks the first row, which holds key[0] and is labelled as the contact's
					// name by the message below.
					if (!StringUtil.isEmpty(dataList.get(0).getValue())) {
						if (checkRegular(dataList, container, 4)) {
							for(Element ele:dataList){
								// Address rows are written as their three child values, because
								// the server fields are separate parts while the row shows one
								// joined string.
								if("家庭地址".equals(ele.getKeyName())||"公司地址".equals(ele.getKeyName())){
									List<Element> childEle = ele.getChildEle();
									for(Element child:childEle){
										dataMap.put(child.getKey(),child.getValue());
									}
								}else {
									dataMap.put(ele.getKey(), ele.getValue());
								}
							}
							IFormbody.Builder builder = new IFormbody.Builder();
							// dataMap began as the full property map of the selected contact, so
							// fields with no form row are posted with their current values.
							for (String key : dataMap.keySet()) {
								builder.add(key, dataMap.get(key));
							}
							// Both ids are always sent; in customer mode id equals
							// customerPersonInfoId, so CreditApplicationId carries that value too.
							builder.add("CustomerPersonInfoId", customerPersonInfoId);
							builder.add("CustomerLinkmanId", currentSelectObj.CustomerLinkmanId);
							builder.add("CreditApplicationId", id);
							PromptManager.showProgressDialog(getActivity(), null, "提交中...");
							okHttp.post(ConstantValues.uri.getArchivesPersonalUri(id, isCustomer, "CreditLinkman"),builder.build(), 11, okCallback);
						} else {
							PromptManager.showKownDialog(context, "信息填写有误，请修改", "我知道了");
						}
					} else {
						PromptManager.showKownDialog(context, "联系人姓名未填写,不能保存", "我知道了");
					}
				}else{
					PromptManager.showKownDialog(context, "必填信息未填写，暂不能保存", "我知道了");
				}
			}
		}else{
			PromptManager.showToast(context, "当前信息项未修改");
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 15) {
			//获得地址选择的
			if (resultCode == getActivity().RESULT_OK) {
				// PCC has six entries: even indexes are joined into the text shown, odd indexes go
				// into the three child elements that listsToObj and the save read.
				String[] pcc = data.getStringArrayExtra("PCC");
				currentText.setText(pcc[0] + pcc[2] + pcc[4]);
				// The EditText id was set to its row index in updateViewInfo, so it selects the
				// matching dataList entry.
				Element ele = dataList.get(currentText.getId());
				ele.setValue(pcc[0] + pcc[2] + pcc[4]);
				List<Element> childEle = ele.getChildEle();
				childEle.get(0).setValue(pcc[1]);
				childEle.get(1).setValue(pcc[3]);
				childEle.get(2).setValue(pcc[5]);
			}
		}
	}
	/**
	 * 更新信息
	 */
	protected void updateView(int index) {
		// Every card is rebuilt each time, so card tags always equal current contactList positions
		// after an insert or removal.
		if (contactList.size() > 0) {
			content.removeAllViews();
			for (int i = 0; i < contactList.size(); i++) {
				View view = inflater.inflate(R.layout.view_contact_item, null);
				TextView name = (TextView) view.findViewById(R.id.tv_contactName);
				View layout = view.findViewById(R.id.ll_contact_layout);
				ImageView delete = (ImageView)view.findViewById(R.id.iv_contactDelete);
				delete.setOnClickListener(this);
				layout.setOnClickListener(this);
				// The index tag lets the fragment's onClick tell which card was hit; the delete
				// icon and the card body share the index and differ only by view type.
				delete.setTag(i);
				layout.setTag(i);
				name.setText(contactList.get(i).PersonName);
				content.addView(view);
			}
			updateContactCardBG(index);
			updateViewInfo(contactList.get(index));
			// currentSelectObj is the object at index, which onClick compares by reference to skip
			// reselecting it.
			currentSelectObj = contactList.get(index);
		}
	}

	/*
	点击联系人后更改联系人样式
    */
	private void updateContactCardBG(int index) {
		if(contactList.size()>0){
			int count = content.getChildCount();
			// Resets every card to the normal style, then gives only the card at index the
			// selected style.
			currentSelectIndex = index;
			for (int i = 0; i < count; i++) {
				View view = content.getChildAt(i);
				View layout = view.findViewById(R.id.ll_contact_layout);
				TextView name = (TextView) view.findViewById(R.id.tv_contactName);
				ImageView head = (ImageView) view.findViewById(R.id.iv_contactHead);
				ImageView delete = (ImageView)view.findViewById(R.id.iv_contactDelete);
				name.setTextColor(Color.parseColor("#000000"));
				head.setImageResource(R.drawable.ic_contact_head_normal);
				delete.setImageResource(R.drawable.ic_contact_delete_normal);
				layout.setBackgroundResource(R.drawable.shape_item_bg_normal);

				if (i == index) {
					layout.setBackgroundResource(R.drawable.ic_contact_select);
					head.setImageResource(R.drawable.ic_contact_head_select);
					delete.setImageResource(R.drawable.ic_contact_delete_select);
					name.setTextColor(Color.parseColor("#FFFFFF"));
				}
			}
		}
	}

	/*
	选择联系人后并更新联系人信息
	 */
	private void updateViewInfo(PersonalContactInfo info) {
		// dataList is used twice: first as one flat element per key, then replaced by the grouped
		// rows built in viewList.
		dataList.clear();
		container.removeAllViews();
		List<Element> viewList = new ArrayList<>();
		// dataMap keeps the contact's full property map and is reused by onSavaClick as the base
		// of the post body.
		dataMap = CharUtil.objectToMap(info);
		int i = 0;
		for (i = 0; i < key.length; i++) {
			dataList.add(new Element(key[i], CharUtil.isEmpty(dataMap.get(key[i]))));
		}
		// Rows map to keys by offset: labels 0 to 6 use keys 0 to 6; label 7 joins keys 7, 8, 9;
		// labels 8 to 11 use key i+2; label 12 joins keys 14, 15, 16; later labels use key i+4.
		// For example label 9 reads key 11, and label 13 reads key 17.
		for (i = 0; i < keyName.length; i++) {
			Element ele;
			// Value and raw value start equal, so a row counts as unchanged until it is edited.
			if (i < 7) {
				ele = new Element(key[i], keyName[i], dataList.get(i).getValue(), dataList.get(i).getValue());
			} else if (i == 7) {
				ele = new Element();
				ele.setKeyName(keyName[i]);
				ele.setKey(key[7]);
				// The joined address text comes from the three part values, and the part elements
				// themselves become children, so editing a child also updates the flat element.
				ele.setValue(CharUtil.selectPCC(dataList.get(7).getValue(), dataList.get(8).getValue(), dataList.get(9).getValue()));
				ele.setRawValue(ele.getValue());
				List<Element> child = new ArrayList<>();
				child.add(dataList.get(7));
				child.add(dataList.get(8));
				child.add(dataList.get(9));
				ele.setChildEle(child);
			} else if (i < 12) {
				ele = new Element(key[i + 2], keyName[i], dataList.get(i + 2).getValue(), dataList.get(i + 2).getValue());
			} else if (i == 12) {
				ele = new Element();
				ele.setKeyName(keyName[i]);
				ele.setKey(key[14]);
				ele.setValue(CharUtil.selectPCC(dataList.get(14).getValue(), dataList.get(15).getValue(), dataList.get(16).getValue()));
				ele.setRawValue(ele.getValue());
				List<Element> child = new ArrayList<>();
				child.add(dataList.get(14));
				child.add(dataList.get(15));
				child.add(dataList.get(16));
				ele.setChildEle(child);
			} else {
				ele = new Element(key[i + 4], keyName[i], dataList.get(i + 4).getValue(), dataList.get(i + 4).getValue());
			}
			viewList.add(ele);
		}
		dataList.clear();
		dataList.addAll(viewList);
		// Template settings, such as required flags, apply only to credit applications; customer
		// rows are never flagged.
		if(!isCustomer){
			setModleConfig(fields,dataList);
		}
		for (i = 0; i < dataList.size(); i++) {
			View rootView = inflater.inflate(R.layout.item_lv_archives, null);
			ImageView flagView = (ImageView) rootView.findViewById(R.id.iv_item_base_rechives_flag);
			TextView keyView = (TextView) rootView.findViewById(R.id.tv_item_base_archives_key);
			EditText valueView = (EditText) rootView.findViewById(R.id.tv_item_base_archives_value);
			TextView unitView = (TextView) rootView.findViewById(R.id.tv_item_base_archives_unit);
			ImageView arrowView = (ImageView) rootView.findViewById(R.id.iv_item_base_archives_arrow);
			// The row index doubles as the view id; setGender relies on it to find the next row
			// with findViewById(id+1).
			valueView.setId(i);
			setValues(i, flagView, valueView, unitView, arrowView, keyView);
			valueView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick( v.getId(),valueView);
				}
			});
			container.addView(rootView);
		}
	}

	/**
	 * @param position   item的索引
     * @param flag  必填表示
     * @param text  显示文本框
     * @param unit  单位
     * @param arrow  箭头
     * @param key  属性名称
     */
	private void setValues(int position, ImageView flag, EditText text, TextView unit, ImageView arrow, TextView key) {
		Element ele = dataList.get(position);
		String value = ele.getValue();
		String keyName = ele.getKeyName();
		boolean mflag = ele.isFlagRequired();
		key.setText(keyName);
		if(!isCustomer) {
			flag.setVisibility(mflag ? View.VISIBLE : View.INVISIBLE);
		}
		// Tag "true" marks rows filled by picking (address, relationship, gender) and "false"
		// marks rows typed directly; onItemClick branches on this tag.
		if("家庭地址".equals(keyName)||"公司地址".equals(keyName)||"与本人关系".equals(keyName)){
			arrow.setVisibility(View.VISIBLE);
			text.setHint("请选择");
			text.setTag("true");
			text.setText(StringUtil.isEmpty(value)?"": value);
		}else{
			if ("性别".equals(keyName)) {
				arrow.setVisibility(View.INVISIBLE);
				text.setHint("");
				text.setTag("true");
				// A stored gender of "1" shows as 男 and any other non-empty value shows as 女.
				text.setText(StringUtil.isEmpty(value)?"":value.equals("1")?"男":"女");
			} else {
				if ("QQ号".equals(keyName)) {
					text.setInputType(InputType.TYPE_CLASS_NUMBER);
				} else if ("联系电话".equals(keyName)||"公司电话".equals(keyName)) {
					text.setInputType(InputType.TYPE_CLASS_PHONE);
				} else if ("微信号".equals(keyName)) {
					text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				}

				text.setHint("请填写");
				text.setTag("false");
				if(StringUtil.isEmpty(value)){
					value = "";
				}
				text.setText(value);
				arrow.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Target card index kept while the unsaved-changes dialog is open; the 不保存 button switches to
	 * it.
	 */
	private int nextIndex = -1;
	private void onItemClick( int position, EditText text) {
		Element ele = dataList.get(position);
		final String keyName = ele.getKeyName();
		currentText = text;
		// Picker rows open a dialog or the address screen (request code 15, handled in
		// onActivityResult); text rows become editable instead.
		if ("true".equals(text.getTag())) {
			if ("性别".equals(keyName)) {
				showSelectIntegerDialog(R.array.Gender, ele, true,text);
			}else if("家庭地址".equals(keyName)||"公司地址".equals(keyName)) {
				Intent intent = new Intent(context, CommonActivity.class);
				intent.putExtra("fg_key", CommonActivity.FG_PCC);
				startActivityForResult(intent, 15);
			}else if("与本人关系".equals(keyName)){
				showSelectStringEditDialog(context,R.array.ContactRelationship,ele,text,"请输入与本人关系");
			}
		} else {
			text.setFocusable(true);
			text.setFocusableInTouchMode(true);
			text.requestFocus();
			// The name field also updates the caption of the highlighted card while typing.
			final TextView name = (TextView) content.getChildAt(currentSelectIndex).findViewById(R.id.tv_contactName);

			// The value is written back to the row element on every keystroke, so isItemChange and
			// onSavaClick see edits without any extra step.
			replaceTextWatcher(text, new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if("姓名".equals(keyName)){
						name.setText(s.toString());
					}else if("身份证号".equals(keyName)){
						// At 18 characters the gender is filled only when IDCardValidate returns
						// an empty string; any other length clears it; an invalid 18-character
						// entry leaves it as it was.
						if(s.length()==18){
							try {
								if(StringUtil.isEmpty(IdCard.IDCardValidate(s.toString()))){
									setGender(s.toString(),text.getId(),true);
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}else{
							setGender(s.toString(),text.getId(),false);
						}
					}
					ele.setValue(s.toString());
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			showKeyboard(context, text);

		}

	}

	/**
	 * 输入身份证为18位时自动填写性别
	 * @param idCard 身份证号
	 * @param id 选择的控件
     */
	private void setGender(String idCard,int id,boolean isOk){
		// Acts only when the row right after the ID number row is the gender row; other layouts
		// are left untouched.
		if((id+1)<dataList.size()){
			View view = container.getChildAt(id+1);
			if("性别".equals(((TextView)view.findViewById(R.id.tv_item_base_archives_key)).getText().toString())){
				EditText valueView = (EditText)view.findViewById(id+1);
				if(isOk) {
					if (idCard.length() == 18) {
						String flag = "";
						// The 17th character decides the gender: an even digit sets 女 and "2", an
						// odd digit sets 男 and "1"; for example '3' gives "1".
						flag = String.valueOf(idCard.charAt(16));
						if ((Integer.parseInt(flag) % 2) == 0) {
							valueView.setText("女");
							dataList.get(id+1).setValue("2");
						} else {
							valueView.setText("男");
							dataList.get(id+1).setValue("1");
						}
					}
				}else{
					valueView.setText("");
					dataList.get(id+1).setValue("");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Both the delete icon and the card body carry their index as a tag; ImageView
		// distinguishes the delete icon.
		int index = (int)v.getTag();
		//点击删除的操作
		if(v instanceof ImageView){
			showDeleteContactCard(index);
		}else{	//选择联系人的操作
			// Tapping the already selected card does nothing.
			if(contactList.get(index)!=currentSelectObj) {
				nextIndex = index;
				if (isItemChange()) {
					showSwitchDialog(context, "当前联系人信息已修改，切换联系人信息之前要保存吗？");
				} else {

					updateContactCardBG(index);
					updateViewInfo(contactList.get(index));
					currentSelectObj = contactList.get(index);
				}
			}
		}

	}

	/**
	 * 不保存 switches to nextIndex and drops the edits; 保存 only runs onSavaClick, so the selection
	 * stays on the current contact.
	 */
	public void showSwitchDialog(Context context,String title) {
		FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(context);
		builder.setMessage(title)
			.setPositiveButton("不保存", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					updateContactCardBG( nextIndex);
					updateViewInfo(contactList.get(nextIndex));
					currentSelectObj = contactList.get(nextIndex);
				}
			}).setNegativeButton("保存", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onSavaClick();
			}
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}


	/**
	 * 删除选中联系人
	 * @param index 删除的下标
     */
	private void  showDeleteContactCard(final int index){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("温馨提示")
				.setMessage("确认删除联系人名片?")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						deletIndex = index;
						// A contact without CustomerLinkmanId exists only on screen and is removed
						// locally without a request.
						if(StringUtil.isEmpty(contactList.get(index).CustomerLinkmanId)){
							content.removeViewAt(deletIndex);
							contactList.remove(deletIndex);
							if(contactList.size()>0){
								updateView(0);
							}else{
								container.removeAllViews();
								dataList.clear();
							}
						}else{
							PromptManager.showProgressDialog(getActivity(),null,"删除中...");
							// The outer fragment's id is named explicitly because this listener's
							// own parameter is also called id.
							okHttp.post(ConstantValues.uri.deleteArchivesPersonalContact(ArchivesPersonalContactFragment.this.id,isCustomer,contactList.get(index).CustomerLinkmanId),null, 14, okCallback);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

}
