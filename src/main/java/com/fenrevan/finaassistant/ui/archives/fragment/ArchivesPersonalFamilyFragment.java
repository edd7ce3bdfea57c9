/*
 * Shows and edits an applicant's family information as a list of label/value cells, then posts the
 * edited values back. Loading runs through okCallback: the info request (tag 10) builds the cells
 * at once for a customer, or else chains into the configuration template request (tag 13), whose
 * fields are applied to the list before the cells are built. Each cell's value view either opens a
 * single-choice dialog or becomes an editable text field, and both write into the matching Element
 * in dataList. onSavaClick merges dataList into dataMap, which holds the loaded info as key/value
 * pairs, and submits it with tag 11.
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
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.bean.PersonalFamliyInfo;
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
import java.util.Map;

import okhttp3.Response;

public class ArchivesPersonalFamilyFragment extends ArchivesFragment<PersonalFamliyInfo>{
	/**
	 * Filled from info in initContentView; onSavaClick overwrites it with dataList values and
	 * posts every key it holds, so keys that have no cell are sent back as loaded.
	 */
	private Map<String, String> dataMap;
	/**
	 * Display names for marriage status; stored values are 1-based indexes into this array.
	 */
	private String[] MarriageInfo;
	@Override
	protected void initDatas() {
		MarriageInfo=context.getResources().getStringArray(R.array.MarriageInfo);
	}

	@Override
	protected void getBasicInfo() {
		okHttp.get(ConstantValues.uri.getArchivesPersonalUri(id,isCustomer,"CreditFamilyInfo"), 10,okCallback);
	}

	@Override
	protected void getConfig() {
		okHttp.get(ConstantValues.uri.getConfigurationTemplate(id,"CreditFamilyInfo"), 13, okCallback);
	}

	private void showContent() {
		initContentView();
		setContetnShown(true);
	}

	private void initContentView() {
		String[] key=getActivity().getResources().getStringArray(R.array.ArchivesPersonalFamliyKey);
		String[] keyName=getActivity().getResources().getStringArray(R.array.ArchivesPersonalFamliyKeyName);
		dataMap=CharUtil.objectToMap(info);
		for(int i=0;i<key.length;i++)
		{
			// key and keyName are paired by index, so keyName needs at least as many entries as
			// key, in the same order.
			dataList.add(new Element(key[i], keyName[i],CharUtil.isEmpty(dataMap.get(key[i])),CharUtil.isEmpty(dataMap.get(key[i]))));
		}
		// Only non-customers load a template, so only they get setModleConfig applied, before any
		// cell is built.
		if(!isCustomer)
		   setModleConfig(fields,dataList);
		for(int i=0;i<dataList.size();i++)
		{
			ArchivesCellPresenter presenter=new ArchivesCellPresenter(inflater);
			// onItemClick treats the clicked view's id as the dataList position, so it relies on
			// the index given here.
			presenter.setValueId(i);
			presenter.getValue().setPadding(DensityUtil.dip2px(context, 165), 0, DensityUtil.dip2px(context, 45), 0);
			setContentValues(presenter,i);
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
		String mValue=ele.getValue();
		String keyName=ele.getKeyName();
		boolean mflag=ele.isFlagRequired();
		presenter.setKeyName(keyName);
		if(!isCustomer)
		  presenter.getFlag().setVisibility(mflag? View.VISIBLE:View.INVISIBLE);
		if("婚姻状况".equals(keyName))
		{
			// Marriage status is stored as a 1-based index: a value of "2" displays
			// MarriageInfo[1], matching showSelectDialog, which saves which+1.
			presenter.getValue().setText(StringUtil.isEmpty(mValue)?"":MarriageInfo[Integer.parseInt(mValue)-1]);
		}else if("SpousePhoneIsRealNameAuth".equals(ele.getKey())){
			// The real-name flag is kept as text, and any non-empty value other than "true" shows
			// the negative label.
			presenter.getValue().setText(StringUtil.isEmpty(mValue)?"":("true".equals(mValue)?"是":"否"));
		}else{
			if("家庭供养人口".equals(keyName))
			{
				presenter.getValue().setInputType(InputType.TYPE_CLASS_NUMBER);
				presenter.getUnit().setText("人");
			}
			else if("配偶身份证号".equals(keyName))
			{
				presenter.getValue().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			}
			else if("配偶手机号".equals(keyName))
			{
				presenter.getValue().setInputType(InputType.TYPE_CLASS_PHONE);
			}
			presenter.getValue().setText(StringUtil.isEmpty(mValue)?"":mValue);
		}
		// These four keys are picker fields; the tag "true" makes onItemClick open a dialog for
		// them instead of enabling typing.
		if("MarriageStatus".equals(ele.getKey())||"ChildrenNumber".equals(ele.getKey())||"ChildrenEducation".equals(ele.getKey())||"SpousePhoneIsRealNameAuth".equals(ele.getKey()))
		{
			presenter.getArrow().setVisibility(View.VISIBLE);
			presenter.getValue().setHint("请选择");
			presenter.getValue().setTag("true");
		}else{
			presenter.getValue().setHint("请填写");
			presenter.getValue().setTag("false");
			presenter.getArrow().setVisibility(View.INVISIBLE);
		}
	}
	
	private void onItemClick(int position, final EditText text) {
		currentValue = text;
    	final Element ele =dataList.get(position);
		if("true".equals(text.getTag()))
		{
			if("MarriageStatus".equals(ele.getKey()))
			{
				showSelectDialog(R.array.MarriageInfo, ele, text);
			}
			else if("ChildrenNumber".equals(ele.getKey()))
			{
				showLiveNumberDialog(R.array.LivingNumber, ele, text);
			}else if("ChildrenEducation".equals(ele.getKey()))
			{
				showSelectStringDialog(R.array.educationInfo, ele, text);
			}else if("SpousePhoneIsRealNameAuth".equals(ele.getKey()))
			{
				showSelectBooleanDialog(R.array.isNo, ele, text);
			}
		}
		else{
			// Free-text cells become focusable only once clicked; the watcher copies each change
			// into the Element, so dataList holds the values that onSavaClick checks and sends.
			text.setFocusable(true);
			text.setFocusableInTouchMode(true);
			text.requestFocus(); 
			text.setTextColor(Color.parseColor("#666666"));
			replaceTextWatcher(text, new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					ele.setValue(s.toString());
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
					
				}
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			showKeyboard(context, text);
		}
	}

	private void showSelectDialog(int itemsId, final Element ele, final EditText text)
	{
		final String[] items = context.getResources().getStringArray(itemsId);
		SingleChoiceDialog dialog=new SingleChoiceDialog(context);
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stores which+1, so the first item becomes "1", the 1-based form that
				// setContentValues reads back.
				ele.setValue(""+(which+1));
				text.setText(items[which]);
			}
		});
		dialog.show();
	}
	
	private void showLiveNumberDialog(int itemsId,final Element ele,final EditText text){
		final String[] items = context.getResources().getStringArray(itemsId);
		SingleChoiceDialog dialog=new SingleChoiceDialog(context);
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Unlike the marriage dialog, this one stores the chosen text itself, not an
				// index.
				ele.setValue(items[which]);
				text.setText(items[which]);
			}
		});
		dialog.show();
	}
	
	@Override
	public void onSavaClick() {
		super.onSavaClick();
		// Saving is ignored while loading is visible; with no change only a toast appears, and if
		// GlobleParams.ryRegular is null nothing happens.
		if (loading.getVisibility() == View.GONE) {
			if (isItemChange()) {
				if (GlobleParams.ryRegular != null) {
					// Customers skip the required-field check, but every user goes through
					// checkRegular.
					if(isCustomer || checkMustInfo(context, dataList, container))
					{
						if (checkRegular(dataList, container, 2)) {
							for(Element ele:dataList){
								// Element values overwrite the loaded ones in dataMap, and then
								// every key is added to the form along with both ids.
								dataMap.put(ele.getKey(), ele.getValue());
							}
							IFormbody.Builder builder = new IFormbody.Builder();
							for(String key:dataMap.keySet()){
								builder.add(key, dataMap.get(key));
							}
							builder.add("CustomerPersonInfoId", customerPersonInfoId);
							builder.add("CreditApplicationId", id);
							PromptManager.showProgressDialog(getActivity(), null, "提交中...");
							okHttp.post(ConstantValues.uri.getArchivesPersonalUri(id,isCustomer,"CreditFamilyInfo"), builder.build(), 11, okCallback);
						} else {
							PromptManager.showKownDialog(context, "信息填写有误，请修改", "我知道了");
						}
					}else{
						PromptManager.showKownDialog(context, "必填信息未填写，暂不能保存", "我知道了");
					}
				}
			} else {
				PromptManager.showToast(context, "当前信息项未修改");
			}
		}
	}
	
	// Request tags: 10 = load info, 11 = save, 13 = load configuration template
	private OkStringCallBack okCallback = new OkStringCallBack(this) {
		@Override
		public void onResponse(Object tag, Response response, String t) {
			// The tag is the int passed to okHttp.get or okHttp.post.
			int itag = (int) tag;
			switch (itag) {
			case 10:
				info = GsonUtils.jsonToBean(t, PersonalFamliyInfo.class);
				if(info==null)
					info=new PersonalFamliyInfo();
				// Customers have no template, so their cells are built right away; others wait for
				// the tag 13 response, which calls showContent.
				if(isCustomer)
				  showContent();
				else{
				  isInfoOK=true;
				  getConfig();
				}
				break;
			case 11:
				saveResult(GsonUtils.jsonToBean(t, SavaResult.class));
				break;
			case 13:
				isConfigOK =true;
                Template template=GsonUtils.jsonToBean(t, Template.class);
				if(template==null){
					// A missing template is handled like a failed request, which shows the refresh
					// button and hides loading.
					onFailure(tag,null);
					break;
				}
				fields=template.getFields();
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
			// A failed save leaves the content in place, so only load failures (tags 10 and 13)
			// show the refresh button.
			if(itag!=11)
			clickRefresh.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			PromptManager.closeProgressDialog();
		}
	};
}
