/*
 * Edits a company's qualification record (certificate name, code, authority, issue and expiry
 * dates, remark) as a column of editable cells. initDatas takes the record from the fragment
 * arguments. Customers get the cells built at once; everyone else first fetches a configuration
 * template (tag 13), whose fields are applied before the cells are built. Each cell is backed by
 * an Element in dataList, and its position doubles as the cell's value id, which click handling
 * relies on. Saving posts every element plus the linking ids (tag 11); on success the edited
 * values go back to the calling activity, which is then finished.
 */
package com.fenrevan.finaassistant.ui.archives.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.common.presenter.ArchivesCellPresenter;
import com.fenrevan.finaassistant.ui.archives.bean.CompanyQualificationsInfo;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.bean.SaveResultInfo;
import com.fenrevan.finaassistant.ui.archives.bean.Template;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

public class ArchievsCompanyQualificationFragment extends ArchivesFragment<CompanyQualificationsInfo> {
	/**
	 * Argument key under which the serialized CompanyQualificationsInfo is passed in.
	 */
	public static final String KEY_OBJECT="key_object";
	@Override
	protected void initDatas() {
		// A missing object falls back to an empty record, so every row starts blank instead of
		// failing on null fields.
		info =(CompanyQualificationsInfo)getArguments().getSerializable(KEY_OBJECT);
		if (info==null) {
			info=new CompanyQualificationsInfo();
		}
		// The record comes from the arguments, so no fetch is needed before it counts as ready.
		isInfoOK=true;
		initDatePickerDialog(context);
		// Only the non-customer path waits for the template response before showing content.
		if (isCustomer) {
			showContent();
		}else {
			getConfig();
		}
	}

	@Override
	protected void getConfig() {
		// Tag 13 routes the reply to the template branch of okCallback.
		okHttp.get(
				ConstantValues.uri.getConfigurationTemplate(id,"CreditCompanyQualificationsInfo"),13, okCallback);
				
	}
	
	private void showContent() {
		// Both are cleared so a repeated call rebuilds the rows instead of appending duplicates.
		dataList.clear();
		container.removeAllViews();
		initContentView();
		loadUtil.setListShown(true, false, loading, container);
	}

	private void initContentView() {
		// Both arrays are indexed in parallel and need at least six entries; the add order below
		// fixes positions 0–5, which the save callback reads back by index.
		String[]key=getResources().getStringArray(R.array.QualificationKey);
		String[]keyName=getResources().getStringArray(R.array.QualificationKeyName);
		// The same string is passed for both value arguments; a null or empty field becomes "".
		dataList.add(new Element(key[0], keyName[0],StringUtil.isEmpty(info.CertificateName)?"":info.CertificateName,StringUtil.isEmpty(info.CertificateName)?"":info.CertificateName));
		dataList.add(new Element(key[1], keyName[1],StringUtil.isEmpty(info.CertificateCode)?"":info.CertificateCode,StringUtil.isEmpty(info.CertificateCode)?"":info.CertificateCode));
		dataList.add(new Element(key[2], keyName[2],StringUtil.isEmpty(info.Authority)?"":info.Authority,StringUtil.isEmpty(info.Authority)?"":info.Authority));
		dataList.add(new Element(key[3], keyName[3],CharUtil.isDateEmpty(info.IssueDate),CharUtil.isDateEmpty(info.IssueDate)));
		dataList.add(new Element(key[4], keyName[4],CharUtil.isDateEmpty(info.ExpirationDate),CharUtil.isDateEmpty(info.ExpirationDate)));
		dataList.add(new Element(key[5], keyName[5],StringUtil.isEmpty(info.Remark)?"":info.Remark,StringUtil.isEmpty(info.Remark)?"":info.Remark));
		if (!isCustomer) {
			// Template fields exist only after the tag 13 response, and only non-customers use
			// them.
			setModleConfig(fields, dataList);
		}
		for (int i = 0; i < dataList.size(); i++) {
			final ArchivesCellPresenter presenter = new ArchivesCellPresenter(inflater);
			// The value id equals the list position, so v.getId() in onClick finds the matching
			// element, e.g. the third cell has id 2 and maps to Authority.
			presenter.setValueId(i);
			setContentValues(presenter,i);
			presenter.getValue().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onItemClick(v.getId(),presenter.getValue());
				}
			});
			container.addView(presenter.getRootView());
		}
	}
	
	private void setContentValues(ArchivesCellPresenter presenter,int position) {
		Element ele=dataList.get(position);
		String mValue = ele.getValue();
		String keyName = ele.getKeyName();
		ele.getKey();
		boolean mflag= ele.isFlagRequired();
		presenter.setKeyName(keyName);
		if (!isCustomer) {
			// Customers never change the required marker's visibility here.
			presenter.getFlag().setVisibility(mflag?View.VISIBLE:View.INVISIBLE);
		}
		presenter.getArrow().setVisibility(View.INVISIBLE);
		// Cells whose label matches one of the two date labels are tagged "true". onItemClick
		// reads this tag to open the date dialog instead of the keyboard, and only these cells
		// show the arrow.
		if ("颁发日期".equals(keyName)) {
			presenter.getValue().setHint("请选择");
			presenter.getValue().setTag("true");
			presenter.getArrow().setVisibility(View.VISIBLE);
		}else if ("有效期限".equals(keyName)) {
			presenter.getValue().setHint("请选择");
			presenter.getValue().setTag("true");
			presenter.getArrow().setVisibility(View.VISIBLE);
		}else {
			presenter.getValue().setHint("请填写");
			presenter.getValue().setTag("false");
		}
		presenter.getValue().setText(mValue);
	}
	
	private void onItemClick(int position, final EditText text) {
		final Element ele=dataList.get(position);
		// Stored in the shared currentValue field before either branch runs.
		currentValue=text;
		if("true".equals(text.getTag())){
			dateDialog.show();
		}else {
			text.setFocusable(true);
			text.setFocusableInTouchMode(true);
			text.requestFocus();
			// Every text change is copied into the element, so dataList always holds the current
			// input that save sends.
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
	
	@Override
	public void onSavaClick() {
		super.onSavaClick();
		// Saving is ignored while the loading view is still visible, for example before the
		// template has arrived.
		if(loading.getVisibility()!=View.GONE){
			return;
		}
		if(isItemChange()){//验证数据
			// With no global regular-expression data the save silently does nothing.
			if (GlobleParams.ryRegular==null) {
				return;
			}
			// The required-field check applies only to non-customers. The format check runs after
			// it, and the first failure shows its dialog without posting.
			if (!isCustomer&&!checkMustInfo(context, dataList, container)) {
				PromptManager.showKownDialog(context, "必填信息未填写，暂不能保存", "我知道了");
			}else if(!checkRegular( dataList, container,9)){
				PromptManager.showKownDialog(context, "信息填写有误，请修改", "我知道了");
			}else {
				IFormbody.Builder builder = new IFormbody.Builder();
				// Each element key becomes a form field, followed by the linking ids.
				for (Element ele : dataList) {
					builder.add(ele.getKey(), ele.getValue());
				}
				builder.add("CustomerPersonInfoId", customerPersonInfoId);
				builder.add("CreditApplicationId", id);
				builder.add("CustomerCompanyInfoId", customerCompanyInfoId);
				builder.add("CustomerCompanyQualificationsInfoId",info.CustomerCompanyQualificationsInfoId);
				PromptManager.showProgressDialog(getActivity(), null, "提交中...");
				// Tag 11 routes the reply to the save branch.
				okHttp.post(
						ConstantValues.uri.getArchivesCompanyUri(id, isCustomer,
								"CreditCompanyQualificationsInfo",customerCompanyInfoId, "POST"), builder.build(), 11,okCallback);
			}

		}else {
			PromptManager.showToast(context, "当前信息项未修改");
		}
	}
	
	private OkStringCallBack okCallback=new OkStringCallBack(this) {

		@Override
		public void onResponse(Object tag, Response response, String t) {
			int itag=(Integer) tag;
			switch (itag) {
			case 11:
				SaveResultInfo result=GsonUtils.jsonToBean(t, SaveResultInfo.class);
				if (result!=null) {
					if(result.Status){
						Intent intent=new Intent();
						// The new record id is passed back only when the record had none, so the
						// caller learns the id of a newly created entry.
						if (StringUtil.isEmpty(info.CustomerCompanyQualificationsInfoId)) {
							intent.putExtra("CustomerCompanyQualificationsInfoId",result.Result.CustomerCompanyQualificationsInfoId);
						}
						// Indices 0–5 follow the order in which rows were added in
						// initContentView.
						intent.putExtra("CertificateName", dataList.get(0).getValue());
						intent.putExtra("CertificateCode", dataList.get(1).getValue());
						intent.putExtra("Authority", dataList.get(2).getValue());
						intent.putExtra("IssueDate", dataList.get(3).getValue());
						intent.putExtra("ExpirationDate", dataList.get(4).getValue());
						intent.putExtra("Remark", dataList.get(5).getValue());
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					}else {
						PromptManager.showToast(context,result.Message);
					}
				}
				// The progress dialog closes whatever the outcome, including an unparseable reply.
				PromptManager.closeProgressDialog();
				break;
			case 13:
				Template template=GsonUtils.jsonToBean(t, Template.class);
				// An unparseable template is handled like a network failure, which shows the retry
				// control.
				if (template==null) {
					onFailure(tag, null);
					break;
				}
				isConfigOK=true;
				fields=template.getFields();
				showContent();
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			int itag=(Integer) tag;
			PromptManager.showToast(context, R.string.fail_message);
			// A failed save keeps the form on screen, so only load failures show the refresh
			// control; the loading view and progress dialog are cleared either way.
			if(itag!=11){
				clickRefresh.setVisibility(View.VISIBLE);
			}
			loading.setVisibility(View.GONE);
			PromptManager.closeProgressDialog();
		}
	};
	
}
