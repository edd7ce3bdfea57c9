/*
 * Shows a MoreCompanyInfo as a form of labelled rows, lets the user edit them, and posts every
 * field to the server. onCreate must run initData before initView and initModel, because initModel
 * needs the info, inflater and container those steps set. initModel turns info into dataMap and
 * builds one Element plus one ArchivesCellPresenter row for each configured key. Date rows use the
 * shared dateDialog, the company type row uses a single-choice dialog, and the other rows become
 * editable text whose changes are written into their Element. save() copies every Element back
 * into dataMap and posts it with the ids, returning RESULT_OK to the caller on success.
 */
package com.fenrevan.finaassistant.ui.archives;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.common.presenter.ArchivesCellPresenter;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.bean.MoreCompanyInfo;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMoreCompanyInfoActivity4 extends BaseActivity
		implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

	private MoreCompanyInfo info;

	private ImageView back;
	private TextView title;
	private TextView save;

	private LinearLayout container;

	protected LayoutInflater inflater;

	private String customerPersonInfoId;
	private String customerCompanyInfoId;
	/**
	 * True when no credit application id arrived, in which case initData substitutes the person
	 * id.
	 */
	private boolean isCustomer;
	protected List<Element> dataList = new ArrayList<Element>();
	/**
	 * Built from info by CharUtil.objectToMap. save() overwrites the listed keys with edited
	 * values and sends every entry, so fields that have no row are sent as they came.
	 */
	private Map<String, String> dataMap;

	/**
	 * The row last clicked; onDateSet uses its view id as the dataList index and writes the picked
	 * date into it.
	 */
	protected EditText currentValue;
	protected DatePickerDialog dateDialog;
	/**
	 * Records the last date dialog button pressed. It starts at 0, which matches neither button
	 * constant, so onDateSet writes nothing until the positive button has been pressed.
	 */
	private int mWhich = 0;
	private static final String GET = "GetMoreCompanyInfoActivity4.Get";
	private View loading;
	private String creditApplicationId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_getmore_company4);
		initData();
		initView();
		initDatePickerDialog();
		initModel();
		// The loading view is hidden only once setup is finished; save() does nothing while it is
		// still visible.
		loading.setVisibility(View.GONE);

	}

	private void initData() {
		info = (MoreCompanyInfo) getIntent().getExtras().get("MoreCompanyInfo");
		customerPersonInfoId = getIntent().getStringExtra("CustomerPersonInfoId");
		customerCompanyInfoId = getIntent().getStringExtra("CustomerCompanyInfoId");
		creditApplicationId = getIntent().getStringExtra("CreditApplicationId");
		inflater = LayoutInflater.from(this);
		// With no credit application id, the person id is sent in its place and IsCustomer is sent
		// as true.
		if (StringUtil.isNotEmpty(creditApplicationId)) {
			isCustomer = false;
		} else {
			creditApplicationId = customerPersonInfoId;
			isCustomer = true;
		}
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.top_back);
		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));

		title = (TextView) findViewById(R.id.top_title);
		title.setText("获取更多企业信息");

		save = (TextView) findViewById(R.id.getmore_company_tv_save);
		container = (LinearLayout) findViewById(R.id.getmore_company_ll_contain);
		loading = findViewById(R.id.view_loading);

		back.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	public void initDatePickerDialog() {
		Calendar d = Calendar.getInstance();
		// The dialog starts on the date current when it is built and is not reset between uses.
		dateDialog = new DatePickerDialog(this, this, d.get(Calendar.YEAR), d.get(Calendar.MONTH),
				d.get(Calendar.DAY_OF_MONTH));

		// Cancel only records which button was pressed, so a later onDateSet call changes nothing.
		dateDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mWhich = which;
					}
				});

		dateDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "完成",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// mWhich must be set before onDateSet is called, because onDateSet checks
						// it first.
						mWhich = which;
						DatePicker datePicker = dateDialog.getDatePicker();
						onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
					}
				});
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Month from DatePicker is zero-based and is shifted by one; single digits get a leading
		// zero. For example, monthOfYear 0 becomes 01, dayOfMonth 5 becomes 05, and 12 stays 12.
		if (mWhich == DatePickerDialog.BUTTON_POSITIVE) {
			String value = year + "-" + ((monthOfYear + 1 <= 9) ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)) + "-"
					+ ((dayOfMonth <= 9) ? ("0" + dayOfMonth) : dayOfMonth);
			dataList.get(currentValue.getId()).setValue(value);
			currentValue.setText(value);
		}
	}

	private void initModel() {
		// key and keyName are read in parallel by index, so keyName needs at least as many entries
		// as key.
		String[] key = getResources().getStringArray(R.array.ArchivesMoreCompanyBasicKey);
		String[] keyName = getResources().getStringArray(R.array.ArchivesMoreCompanyBasicKeyName);
		dataMap = CharUtil.objectToMap(info);

		for (int i = 0; i < key.length; i++) {
			// The three time keys pass their value through CharUtil.isDateEmpty; every other key
			// uses CharUtil.isEmpty. The same result fills both Element value arguments.
			if (key[i].equals("toTime") || key[i].equals("fromTime") || key[i].equals("estiblishTime")) {
				dataList.add(new Element(key[i], keyName[i], CharUtil.isDateEmpty(dataMap.get(key[i])),
						CharUtil.isDateEmpty(dataMap.get(key[i]))));
			} else {
				dataList.add(new Element(key[i], keyName[i], CharUtil.isEmpty(dataMap.get(key[i])),
						CharUtil.isEmpty(dataMap.get(key[i]))));
			}

		}

		for (int i = 0; i < dataList.size(); i++) {

			final ArchivesCellPresenter presenter = new ArchivesCellPresenter(inflater);

			// the value view's id is its index in dataList
			presenter.setValueId(i);

			setContentValues(presenter, i);

			presenter.getValue().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The clicked view's id is the row index set just above, so onItemClick can
					// look up the matching Element.
					onItemClick(v.getId(), presenter.getValue());
				}
			});

			container.addView(presenter.getRootView());
		}
	}

	private void setContentValues(ArchivesCellPresenter presenter, final int position) {
		Element ele = dataList.get(position);
		String mValue = ele.getValue();
		String keyName = ele.getKeyName();
		String key = ele.getKey();
		presenter.setKeyName(keyName);
		presenter.getValue().setText(mValue);
		// The four picker keys get an arrow, a choose hint and the tag true; every other row gets
		// the tag false. onItemClick and checkRegular both branch on this tag.
		if ("companyOrgType".equals(key) || "estiblishTime".equals(key) || "fromTime".equals(key)
				|| "toTime".equals(key)) {
			presenter.getArrow().setVisibility(View.VISIBLE);
			presenter.getValue().setHint("请选择");
			presenter.getValue().setTag("true");
		} else {
			presenter.getValue().setHint("请填写");
			presenter.getValue().setTag("false");
			presenter.getArrow().setVisibility(View.INVISIBLE);
		}
	}

	private void onItemClick(int position, EditText text) {
		Element ele = dataList.get(position);
		String key = ele.getKey();
		currentValue = text;

		// Picker rows open a dialog. Rows tagged false become editable in place, with the soft
		// keyboard shown.
		if ("true".equals(text.getTag())) {
			if ("estiblishTime".equals(key) || "fromTime".equals(key) || "toTime".equals(key)) {
				dateDialog.show();
			} else if ("companyOrgType".equals(key)) {
				showSelectStringEditDialog(this, R.array.CompanyType, ele, text, "请输入企业类型");
			} 
		} else {
			text.setFocusable(true);
			text.setFocusableInTouchMode(true);
			text.requestFocus();
			// The watcher writes every text change into this row's Element, and save() reads that
			// Element later.
			text.addTextChangedListener(new TextWatcher() {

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
			showKeyboard(this, text);
		}

	}

	public void showKeyboard(Context mContext, View view) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	public void showSelectStringEditDialog(final Context context, final int itemsId, final Element ele,
			final EditText text, final String inputTitle) {
		// Each choice writes the picked label both into the Element and into the row's text.
		final String[] items = getResources().getStringArray(itemsId);
		SingleChoiceDialog dialog = new SingleChoiceDialog(this);
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ele.setValue(items[which]);
				text.setText(items[which]);
				// Picking one of these labels opens a free-text dialog, so the user can replace
				// the label with their own entry.
				if (items[which].equals("其他") || items[which].equals("其它") || items[which].equals("其他经营周转")
						|| items[which].equals("其他个人消费")) {
					showEditDialog(context, ele, text, inputTitle);
				}
			}
		});
		dialog.show();
	}

	public void showEditDialog(Context context, Element ele, EditText ettext, String titlestr) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_single_edit, null);
		final EditText edit = (EditText) view.findViewById(R.id.et_single_edit_body_text);
		TextView title = (TextView) view.findViewById(R.id.tv_single_edit_header_text);
		title.setText(titlestr);
		View cancel = view.findViewById(R.id.tv_single_edit_footer_cancel);
		View ok = view.findViewById(R.id.tv_single_edit_footer_ok);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);

		// builder.show() returns the shown dialog, which both footer buttons dismiss.
		final AlertDialog show = builder.show();

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				show.dismiss();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = edit.getText().toString().trim();
				// Blank or whitespace-only input keeps the value already picked; the dialog closes
				// either way.
				if (StringUtil.isNotEmpty(text)) {
					ele.setValue(text);
					ettext.setText(text);
				}
				show.dismiss();
			}
		});

		// The keyboard request is posted 100 ms after the dialog has been shown, rather than made
		// immediately.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				showKeyboard(context, edit);
			}
		}, 100);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.getmore_company_tv_save:
			save();
			break;
		default:
			break;
		}
	}

	private void save() {
		// Ignores save taps until onCreate has hidden the loading view.
		if (loading.getVisibility() != View.GONE) {
			return;
		}
		IFormbody.Builder params = new IFormbody.Builder();
		// Edited values overwrite the matching keys in dataMap before the whole map is sent.
		for (Element ele : dataList) {
			dataMap.put(ele.getKey(), ele.getValue());
		}
		for (String key : dataMap.keySet()) {
			params.add(key, "" + dataMap.get(key));
		}
		Log.i("111", "CustomerCompanyInfoId" + customerCompanyInfoId);
		Log.i("111", "creditApplicationId" + creditApplicationId);
		Log.i("111", "customerPersonInfoId" + customerPersonInfoId);
		// The three ids and the customer flag are added after the map entries as separate form
		// fields.
		params.add("CustomerPersonInfoId", customerPersonInfoId);
		params.add("CreditApplicationId", creditApplicationId);
		params.add("CustomerCompanyInfoId", customerCompanyInfoId);
		params.add("IsCustomer", isCustomer);
		PromptManager.showProgressDialog(this, null, "保存中...");
		String uri = ConstantValues.HOST + "api_v2/CreditApplication/SaveCompanyBusinessInfo";
		okHttp.post(uri, params.build(), GET, new OkStringCallBack(this) {

			@Override
			public void onResponse(Object tag, Response response, String json) {
				PromptManager.closeProgressDialog();
				try {
					JSONObject obj = new JSONObject(json);
					// A missing Status or Message raises JSONException, which is only printed; the
					// progress dialog is already closed by then.
					if (obj.getBoolean("Status")) {
						Log.i("111", "base4");
						// GetMoreCompanyInfoActivity3 sees this RESULT_OK for request 100 and
						// finishes as well.
						setResult(RESULT_OK);
						finish();
					} else {
						PromptManager.showToast(GetMoreCompanyInfoActivity4.this, obj.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Object tag, IOException e) {
				// A network failure closes the progress dialog without showing any message.
				PromptManager.closeProgressDialog();
			}
		});
	}

	/**
	 * Checks the free-text rows against RegularCheck for the given tag. Any row that fails turns
	 * its text red, and the method returns false if at least one row failed.
	 */
	public boolean checkRegular(List<Element> dataList, LinearLayout container, int tag) {
		boolean isOk = true;
		for (int i = 0; i < dataList.size(); i++) {
			// Child i of the container pairs with dataList element i, because initModel adds the
			// rows in list order; the value view is found by its id i.
			View view = container.getChildAt(i);
			EditText text = (EditText) view.findViewById(i);
			if ("false".equals(text.getTag()) && view.getVisibility() == View.VISIBLE) {
				Element ele = dataList.get(i);
				if (StringUtil.isNotEmpty(ele.getValue())) {
					// Only rows tagged false that are visible and have a non-empty value are
					// checked; empty rows always pass.
					if (!RegularCheck.getRegularInstance().check(tag, ele)) {
						text.setTextColor(Color.RED);
						isOk = false;
					}
				}
			}
		}
		return isOk;
	}

}
