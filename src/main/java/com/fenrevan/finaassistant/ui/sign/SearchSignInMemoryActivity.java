/*
 * Lets the user pick a date and then opens SignInMemoryActivity to show records for it. The date
 * is chosen in a DatePickerDialog opened by tapping the date field. Confirming writes the date
 * into that field as year-month-day text, enables the search button and gives it a blue
 * background. Search passes the field's text as the SignInDate extra together with a ShowType
 * label.
 */
package com.fenrevan.finaassistant.ui.sign;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.widget.RYEditText;
import com.fenrevan.jinduoduo100.R;

import java.util.Calendar;

public class SearchSignInMemoryActivity extends BaseActivity implements
		DatePickerDialog.OnDateSetListener, View.OnClickListener {
	private DatePickerDialog dateDialog;

	private ImageView mTopBack;
	private TextView mTopTitle;

	private RYEditText mEtSelectDate;
	private Button mBtnSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search_sign_in_memory);

		initView();
		initData();
		initListener();
	}

	private void initView() {
		mTopBack = (ImageView) findViewById(R.id.top_back);
		mTopTitle = (TextView) findViewById(R.id.top_title);
		mBtnSearch = (Button) findViewById(R.id.btn_search);
		mEtSelectDate = (RYEditText) findViewById(R.id.et_select_date);
	}

	@SuppressLint("NewApi")
	private void initData() {
		mTopTitle.setText("查询");
		mTopBack.setImageResource(R.drawable.generic_icon_back_click);
		mTopBack.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));

		// The dialog starts on today's date and is built without a date-set listener. Its confirm
		// button instead reads the picker and calls onDateSet directly, so the field changes only
		// when the user presses 完成.
		Calendar c = Calendar.getInstance();
		dateDialog = new DatePickerDialog(this, null, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The cancel button has an empty handler, so pressing it just closes the dialog and leaves
		// the field and button as they were.
		dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		dateDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DatePicker mDatePicker = dateDialog.getDatePicker();
						int year = mDatePicker.getYear();
						int month = mDatePicker.getMonth();
						int day = mDatePicker.getDayOfMonth();
						onDateSet(mDatePicker, year, month, day);
					}
				});
	}

	private void initListener() {
		mTopBack.setOnClickListener(this);
		mEtSelectDate.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.et_select_date:
			dateDialog.show();
			break;
		case R.id.btn_search:
			Intent intent = new Intent(SearchSignInMemoryActivity.this,
					SignInMemoryActivity.class);
			intent.putExtra("ShowType", "查询结果");
			// Sends the field's current text; after a confirm, this is the year-month-day string
			// written by onDateSet.
			intent.putExtra("SignInDate", mEtSelectDate.getText().toString());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Log.i("111", "222");
		// DatePicker months count from zero, so one is added, and a month or day below 10 gets a
		// leading zero. Month index 8 and day 7 give -09-07, while month index 9 and day 15 give
		// -10-15.
		String date = year + "-"
				+ (monthOfYear + 1 <= 9 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)) +"-"
				+ (dayOfMonth <= 9 ? "0" + dayOfMonth : dayOfMonth);
		mEtSelectDate.setText(date);
		mBtnSearch.setEnabled(true);
		mBtnSearch.setBackgroundResource(R.drawable.btn_bg_blue);
	}

}
