/*
 * Shows the device call log as a two-line list of caller name and start time, newest first, and
 * opens a detail screen for the tapped call. onCreateView reads the log once into records and
 * builds one display row per record in the same order. onItemClick then uses the clicked position
 * to pick the matching record.
 */
package com.fenrevan.finaassistant.ui.contact.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.ui.contact.ContactDetailActivity;
import com.fenrevan.finaassistant.ui.contact.bean.CallRecords;
import com.fenrevan.finaassistant.utils.PromptManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 通话记录: lists the phone's call log, newest first; a row opens ContactDetailActivity (type 2).
 */
public class CallRecordsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private List<CallRecords> records;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView lv = new ListView(getActivity());
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// The log is read synchronously each time the view is created. An empty result, for
		// example after a permission refusal, just gives an empty ListView.
		records = readCallLog();
		for (CallRecords record : records) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", record.name);
			row.put("time", record.startTime);
			rows.add(row);
		}
		lv.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
				new String[]{"name", "time"}, new int[]{android.R.id.text1, android.R.id.text2}));
		lv.setOnItemClickListener(this);
		return lv;
	}

	private List<CallRecords> readCallLog() {
		List<CallRecords> list = new ArrayList<CallRecords>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Cursor c = null;
		try {
			// The projection order fixes the column indexes used below: 0 is cached name, 1
			// number, 2 type, 3 date, 4 duration and 5 geocoded location.
			c = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI,
					new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
							CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.GEOCODED_LOCATION},
					null, null, CallLog.Calls.DATE + " DESC");
			// query may return null, which is treated as no rows.
			while (c != null && c.moveToNext()) {
				CallRecords record = new CallRecords();
				record.number = c.getString(1);
				// A missing or empty cached name falls back to the number.
				record.name = c.getString(0) == null || c.getString(0).length() == 0 ? record.number : c.getString(0);
				int type = c.getInt(2);
				// Only outgoing and missed calls are told apart; incoming and any other type all
				// show as 呼入.
				record.callType = type == CallLog.Calls.OUTGOING_TYPE ? "呼出"
						: type == CallLog.Calls.MISSED_TYPE ? "未接" : "呼入";
				record.isCall = type == CallLog.Calls.OUTGOING_TYPE ? "主叫" : "被叫";
				// DATE is in epoch milliseconds. Duration is in seconds, so a value of 75 becomes
				// "75秒".
				record.startTime = format.format(new Date(c.getLong(3)));
				record.duration = c.getLong(4) + "秒";
				record.address = c.getString(5);
				list.add(record);
			}
		} catch (SecurityException e) {
			// Without call-log permission the query throws; the toast is shown and the list
			// collected so far, empty here, is returned.
			PromptManager.showToast(getActivity(), "请允许读取通话记录");
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
		intent.putExtra("type", 2);
		// Position indexes records directly, because rows were added in the same loop and order.
		intent.putExtra("CallRecords", records.get(position));
		startActivity(intent);
	}
}
