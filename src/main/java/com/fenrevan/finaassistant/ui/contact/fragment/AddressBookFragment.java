package com.fenrevan.finaassistant.ui.contact.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.contact.ContactDetailActivity;
import com.fenrevan.finaassistant.ui.contact.OnlineMaterialListActivity;
import com.fenrevan.finaassistant.ui.contact.bean.ContactInfo;
import com.fenrevan.finaassistant.ui.contact.bean.GetContact;
import com.fenrevan.finaassistant.ui.contact.bean.GetLastTime;
import com.fenrevan.finaassistant.ui.contact.bean.SaveContactResult;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * 通讯录. In record mode it lists the contacts of one fetch record (PHONEBOOK). Otherwise it shows
 * the last fetch time and, while the application may still change (no application, or status 0-2,
 * as OnlineMaterialsActivity rules), the phone's own contacts with an upload button; after that
 * it lists the contacts already uploaded for the application.
 */
public class AddressBookFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private static final String GET_TIME = "AddressBookFragment.getTime";
	private static final String GET_CONTACT = "AddressBookFragment.getContact";
	private static final String SAVE = "AddressBookFragment.save";
	private OnlineMaterialListActivity activity;
	private TextView time;
	private List<ContactInfo> contacts = new ArrayList<ContactInfo>();
	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (OnlineMaterialListActivity) getActivity();
		View view = inflater.inflate(R.layout.fg_address_book, container, false);
		time = (TextView) view.findViewById(R.id.address_book_tv_time);
		View upload = view.findViewById(R.id.address_book_btn_upload);
		upload.setOnClickListener(this);
		ListView lv = (ListView) view.findViewById(R.id.address_book_lv);
		adapter = new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
				new String[]{"name", "phone"}, new int[]{android.R.id.text1, android.R.id.text2});
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		int status = activity.ApproveStatus;
		if (activity.isRecord) {
			upload.setVisibility(View.GONE);
			time.setText(getTime(activity.result.CreateTime));
			okHttp.get(ConstantValues.uri.PHONEBOOK + activity.result.PhoneBookSyncLogId, GET_CONTACT, callBack);
		} else {
			getLastTime();
			if (activity.isCustomer || status == 0 || status == 1 || status == 2) {
				showContacts(readContacts());
			} else {
				upload.setVisibility(View.GONE);
				okHttp.get(ConstantValues.uri.GET_ADDRESS_BOOK(activity.CreditApplicationId, activity.isCustomer),
						GET_CONTACT, callBack);
			}
		}
		return view;
	}

	private void getLastTime() {
		okHttp.get(ConstantValues.uri.GET_ADDRESS_BOOK_TIME(activity.CreditApplicationId, activity.isCustomer),
				GET_TIME, callBack);
	}

	private String getTime(String createTime) {
		return createTime != null && createTime.contains("T") ? "获取时间：" + createTime.split("T")[0] : "获取时间：暂无";
	}

	private void showContacts(List<ContactInfo> list) {
		contacts.clear();
		rows.clear();
		contacts.addAll(list);
		for (ContactInfo info : list) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", info.UserName);
			row.put("phone", info.PhoneNum1);
			rows.add(row);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads the phone's contacts: name, the first two numbers, e-mail, company and address.
	 */
	private List<ContactInfo> readContacts() {
		Map<Long, ContactInfo> map = new LinkedHashMap<Long, ContactInfo>();
		Cursor c = null;
		try {
			c = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
							ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1},
					null, null, ContactsContract.Data.CONTACT_ID);
			while (c != null && c.moveToNext()) {
				ContactInfo info = map.get(c.getLong(0));
				if (info == null) {
					info = new ContactInfo();
					info.UserName = c.getString(1);
					map.put(c.getLong(0), info);
				}
				String type = c.getString(2);
				String data = c.getString(3);
				if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(type)) {
					if (info.PhoneNum1 == null) {
						info.PhoneNum1 = data;
					} else if (info.PhoneNum2 == null) {
						info.PhoneNum2 = data;
					}
				} else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(type)) {
					info.Email = data;
				} else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(type)) {
					info.CompanyName = data;
				} else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(type)) {
					info.CompanyAddress = data;
				}
			}
		} catch (SecurityException e) {
			PromptManager.showToast(getActivity(), "请允许读取通讯录");
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return new ArrayList<ContactInfo>(map.values());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.address_book_btn_upload) {
			if (contacts.isEmpty()) {
				PromptManager.showToast(getActivity(), "通讯录为空");
				return;
			}
			PromptManager.showProgressDialog(getActivity(), null, "正在上传...");
			okHttp.postJson(ConstantValues.uri.SaveContact(activity.CreditApplicationId, activity.isCustomer),
					GsonUtils.getGsonInstance().toJson(contacts), SAVE, callBack);
		}
	}

	private OkStringCallBack callBack = new OkStringCallBack(this) {
		@Override
		public void onResponse(Object tag, Response response, String t) {
			if (GET_TIME.equals(tag)) {
				GetLastTime last = GsonUtils.jsonToBean(t, GetLastTime.class);
				time.setText(getTime(last != null && last.Result != null ? last.Result.CreateTime : null));
			} else if (GET_CONTACT.equals(tag)) {
				GetContact result = GsonUtils.jsonToBean(t, GetContact.class);
				if (result != null && result.Data != null) {
					showContacts(result.Data);
				}
			} else if (SAVE.equals(tag)) {
				PromptManager.closeProgressDialog();
				SaveContactResult result = GsonUtils.jsonToBean(t, SaveContactResult.class);
				if (result != null && result.Status) {
					PromptManager.showToast(getActivity(), "上传成功");
					getLastTime();
				} else {
					PromptManager.showToast(getActivity(), result == null ? "上传失败" : result.Message);
				}
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			PromptManager.closeProgressDialog();
			PromptManager.showToast(getActivity(), R.string.fail_message);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("ContactInfo", contacts.get(position));
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		okHttp.cancelTag(GET_TIME);
		okHttp.cancelTag(GET_CONTACT);
		okHttp.cancelTag(SAVE);
		super.onDestroy();
	}
}
