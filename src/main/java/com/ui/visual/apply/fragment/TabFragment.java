/*
 * Base fragment for an application input form. It keeps a list of Element items paired by index
 * with the child views of container, and both are rebuilt by refreshView through initData, which
 * is empty here. checkForm and checkRegular check that list and colour each row pink or white.
 * updateFormValue writes the values into dataJson and makes them the new baseline for
 * isFormChange, while changeValue turns dataJson values into display text. The selection,
 * text-entry and date dialogs all write into cur_element and cur_textView, so callers must set
 * both before opening one.
 */
package com.ui.visual.apply.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.IdCard;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.jinduoduo100.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类说明：申请业务录入基础类,封装了提交数据，修改数据所需的一些静态方法，所有基础信息的Fragment类需要继承该基类
 * @方法说明：checkForm()和checkRegular():前者检查表单必填数据是否为空，后者检查数据的准确性
 * @方法说明：initData():初始化方法体
 * @方法说明：saveData():提交数据
 * @方法说明：dataJson：后台返回的数据Json格式 dataList： 数据封装的对象列表，每个dataList中的对象和数据项为一对一关系
 */

public class TabFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener {
	/** Element类封装了表单里的数据项 */
	public List<Element> dataList = new ArrayList<Element>();
	/** 后台返回的Json格式的数据 */
	public JSONObject dataJson;
	/** 数据项输入的日期选择框 */
	public DatePickerDialog dateDialog;
	/** 数据项视图的容器，子视图与dataList一一对应 */
	public LinearLayout container;
	/** 日期选择框需要，年、月、日 */
	private int mYear;
	/**
	 * Month is zero-based, as Calendar and DatePicker use it; onDateSet adds one when it writes
	 * the text.
	 */
	private int mMonth;
	private int mDay;
	/*变量function：只是作为初始化申请业务录入界面的数据项值的一个过渡变量,可以减少传递Element对象时的次数，使代码简洁*/
	public Element cur_element;
	/*变量：同上，当数据项值为“其它”时，根据用户输入和自定义界面字段包含内容改变界面字段文字*/
	public TextView cur_textView;

	/**
	 * @方法说明：提交申请基础资料部分数据
	 * @返回值：void
	 */
	public void saveData() {
	}

	/**
	 * @方法说明：页面初始化，加载数据项列表
	 * @参数：
	 * @返回值：void
	 */
	public void initData() {

	}

	/**
	 * @方法说明：检查表单中必填数据项是否为空
	 * @参数：@return
	 * @返回值：boolean
	 */
	public boolean checkForm() {

		// Stays true until the first empty required item is found. Only that first item raises a
		// toast, but every empty required row is highlighted.
		boolean flag = true;
		for (int i = 0; i < dataList.size(); i++) {
			Element ele = dataList.get(i);
			// Relies on child i of container belonging to element i; a mismatch would colour the
			// wrong row.
			View v = container.getChildAt(i);
			if (StringUtil.isEmpty(ele.getValue()) && ele.isFlagRequired()) {
				if (flag)
					PromptManager.showToast(getActivity(), ele.getKeyName()
							+ "信息项未填写");
				// A pink background marks an invalid row, and the white branch clears rows that
				// were fixed since the last check.
				v.setBackgroundColor(Color.parseColor("#FDD4D2"));
				flag = false;
			} else {
				v.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}
		}
		return flag;
	}

	/**
	 * @方法说明：检查表单中已填数据项的格式是否正确
	 * @参数：@return
	 * @返回值：boolean
	 */
	public boolean checkRegular() {
		boolean flag = true;
		// Marks the current item as invalid. It is reset after each hit so the next item starts
		// clean.
		boolean isChanged = !true;
		for (int i = 0; i < dataList.size(); i++) {
			View v = container.getChildAt(i);
			// Only visible rows whose tag string is "true" are format-checked. The tag must be
			// non-null.
			if ("true".equals(v.getTag().toString())
					&& v.getVisibility() == View.VISIBLE) {
				Element ele = dataList.get(i);
				String key = ele.getKey();
				String value = ele.getValue();
				if (StringUtil.isNotEmpty(ele.getValue())) {
					if (key.equals("AveragePersonalMonthlyIncome")) {
						// Removes the grouping commas that addComma inserts, so "12,000" is
						// checked as "12000".
						value = value.replaceAll(",", "");
					}

					if (key.equals("IdCard")) {
						String reason = "";
						try {
							// Any non-empty reason string returned by the validator counts as an
							// invalid ID number.
							reason = IdCard.IDCardValidate(value);
						} catch (ParseException e) {
							e.printStackTrace();
							isChanged = true;
						}
						if (!StringUtil.isEmpty(reason))
							isChanged = true;
					} else if (key.equals("MaxQuataCreditCard")) {
						// The limit is entered in units of ten thousand with up to four decimals.
						// Zero is accepted; otherwise it must lie from 0.1 to 100, so 150 is
						// rejected and 0.5 passes.
						if (StringUtil.isDecimalNumber(value, 4)) {
							float mqc = Float.parseFloat(value);
							if (mqc != 0) {
								if (!(mqc >= 0.1 && mqc <= 100))
									isChanged = true;
							}
						} else {
							isChanged = true;
						}
					} else if ((StringUtil.isDecimalNumber(value, 2)) == false
							&& (key.equals("NetIncomeAverageMonthHalfYear") || key
									.equals("AveragePersonalMonthlyIncome"))) {
						isChanged = true;
					} else if ((StringUtil.isNumber(value)) == false
							&& key.equals("EmployeesNumber")) {
						isChanged = true;
					} else {
						v.setBackgroundColor(Color.parseColor("#FFFFFF"));
					}
					// A single invalid row sets flag false and keeps later rows from raising
					// another toast.
					if (isChanged) {
						if (flag)
							PromptManager.showToast(getActivity(),
									ele.getKeyName() + "信息项填写错误");
						v.setBackgroundColor(Color.parseColor("#FDD4D2"));
						flag = false;
						isChanged = false;
					}
				}
			}
		}
		return flag;
	}

	public void onCreate(Bundle savedInstanceState) {
		// The calendar fields are filled before the dialog is built because the dialog reads
		// mYear, mMonth and mDay when it is created.
		super.onCreate(savedInstanceState);
		// 初始化日历
		initCalendar();
		// 初始化DatePickerDialog窗配置
		initDatePickerDialog();
	}

	/**
	 * @方法说明：判断表单数据是否有改变，如果有修改并提交，则提示用户是否保存
	 * @返回值：boolean
	 */
	public boolean isFormChange() {
		boolean flag = false;
		Iterator<Element> ite = dataList.iterator();
		while (ite.hasNext()) {
			Element ele = ite.next();
			// The form counts as changed as soon as any current value differs from its raw
			// baseline. getRawValue must be non-null here.
			if (!ele.getRawValue().equals(ele.getValue())) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * @方法说明：更新表单初始数据
	 */
	public void updateFormValue() {
		Iterator<Element> ite = dataList.iterator();
		while (ite.hasNext()) {
			Element ele = ite.next();
			// Copying value into rawValue makes isFormChange return false until the next edit.
			ele.setRawValue(ele.getValue());
			try {
				dataJson.put(ele.getKey(), ele.getValue());
				List<Element> sonEle_list = ele.getChildEle();
				// Child elements are written into dataJson under their own keys next to the parent
				// value.
				if (sonEle_list != null && sonEle_list.size() > 0) {
					Iterator<Element> sonIte = sonEle_list.iterator();
					while (sonIte.hasNext()) {
						Element sonEle = sonIte.next();
						dataJson.put(sonEle.getKey(), sonEle.getValue());
					}
				}
				// 当修改的数据项含有 MaxQuataCreditCard 字段时，将数据项值重新装换成万为单位的值，并存入JSON
				if (StringUtil.isSame("MaxQuataCreditCard", ele.getKey())) {
					try {
						float num = Float.parseFloat(ele.getValue());
						BigDecimal bigDecimal = new BigDecimal(
								String.valueOf(num * 10000));
						dataJson.put(ele.getKey(), bigDecimal.toPlainString());
					} catch (Exception e) {
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @方法说明：需要转化的字段特殊处理
	 * @param key
	 * @return
	 */
	public String changeValue(String key) {
		// Returns the empty string when dataJson is null, when the key is missing (getString
		// throws and the exception is swallowed) or when the value is empty.
		String value = "";
		try {
			if (dataJson != null
					&& StringUtil.isNotEmpty(dataJson.getString(key))) {
				value = dataJson.getString(key);
				// A full timestamp is cut down to its year. Values of four characters or fewer are
				// taken as already reduced.
				if (key.equals("PhoneUseBeginDate")) {
					if (value.length() > 4) {
						value = DateUtil.format(value,
								"yyyy-MM-dd'T'HH:mm:ss", "yyyy");
					}
				} else if (key.equals("MaxQuataCreditCard")) {
					// This is the inverse of the scaling in updateFormValue: "35000" becomes "3.5"
					// for display.
					float num = Float.parseFloat(value);
					BigDecimal bigDecimal = new BigDecimal(
							String.valueOf(num / 10000));
					value = bigDecimal.toPlainString();
				} else if (key.equals("EstablishDate")
						|| key.equals("HireDate")
						|| key.equals("ApplyPersonJobStartDate")) {
					if (value.length() > 10) {
						value = DateUtil.format(value,
								"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
					}
				} else if (key.equals("AveragePersonalMonthlyIncome")
						|| key.equals("NetIncomeAverageMonthHalfYear")) {
					// toPlainString removes exponent notation, so "1.2E+4" is shown as "12000".
					BigDecimal bigDecimal = new BigDecimal(value);
					value = bigDecimal.toPlainString();
				}
			}
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * @方法说明：更新申请申请业务录入页面基础资料部分数据项及值
	 */
	public void refreshView() {
		// Views and data are cleared together so that index pairing still holds after initData
		// rebuilds them.
		container.removeAllViews();
		dataList.clear();
		initData();
	}

	/**
	 * @方法说明：显示选择字符串类型的选择框
	 * @param items
	 */
	public void showSelectStringDialog(final String[] items) {
		SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity());
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Either spelling of "other" opens a free-text dialog instead of storing the
				// label.
				if (items[which].equals("其他") || items[which].equals("其它")) {
					showEditDialog();
				} else {
					cur_element.setValue(items[which]);
					cur_textView.setText(items[which]);
				}
			}
		});
		dialog.show();
	}

	/**
	 * @方法说明：监听输入框内容变化，同步更新对应数据项的值
	 * @param editText
	 * @param index
	 */
	public void addTextChangedListener(final EditText editText, final int index) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke updates the element at index, so index must be the element's
				// position in dataList.
				dataList.get(index).setValue(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * @方法说明：基础字段为其它时，显示一个输入框让用户输入
	 */
	public void showEditDialog() {
		// The dialog uses a custom layout with its own OK and cancel views instead of the
		// AlertDialog buttons.
		View edit_layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_single_edit, null);
		final EditText edit = (EditText) edit_layout
				.findViewById(R.id.et_single_edit_body_text);
		final TextView title = (TextView) edit_layout
				.findViewById(R.id.tv_single_edit_header_text);
		title.setText("请输入" + cur_element.getKeyName());
		View cancelBtn = edit_layout
				.findViewById(R.id.tv_single_edit_footer_cancel);
		View okBtn = edit_layout.findViewById(R.id.tv_single_edit_footer_ok);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(edit_layout);
		// builder.show returns the live dialog, which both button handlers use to dismiss it.
		final AlertDialog show = builder.show();

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(getActivity(), edit);
				show.dismiss();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = edit.getText().toString().trim();
				// Blank input leaves the current value and text unchanged.
				if (StringUtil.isNotEmpty(s)) {
					cur_element.setValue(s);
					cur_textView.setText(s);
				}
				hideKeyboard(getActivity(), edit);
				show.dismiss();
			}
		});
		// The keyboard request is delayed 100 ms so the edit field is attached and able to take
		// focus.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				showKeyboard(getActivity(), edit);
			}
		}, 100);
	}

	/**
	 * @param context
	 * @param v
	 * @方法说明：显示软键盘
	 */
	public void showKeyboard(Context context, View v) {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(v, 0);
	}

	/**
	 * @方法说明：隐藏软键盘
	 * @param edit
	 */
	public void hideKeyboard(Context context, View edit) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	/**
	 * @方法说明：初始化日历
	 */
	public void initCalendar() {
		if (cur_textView != null
				&& StringUtil.isNotEmpty(cur_textView.getText().toString())) {
			// Expects text of the form year-month-day as written by onDateSet, and turns the month
			// back to zero-based. Text without two dashes would throw.
			String[] date = cur_textView.getText().toString().split("-");
			mYear = Integer.parseInt(date[0]);
			mMonth = Integer.parseInt(date[1]) - 1;
			mDay = Integer.parseInt(date[2]);
		} else {
			// 获得日历实例
			Calendar calendar = Calendar.getInstance();
			mYear = calendar.get(Calendar.YEAR);
			mMonth = calendar.get(Calendar.MONTH);
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
		}
	}

	/**
	 * @方法说明：配置日期选择框
	 */
	public void initDatePickerDialog() {
		// The dialog captures the current mYear, mMonth and mDay. A later initCalendar call alone
		// does not move it.
		dateDialog = new DatePickerDialog(getActivity(), this, mYear, mMonth,
				mDay);
		// 取消键
		dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		// 确认键
		dateDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The confirm button reads the picker and calls onDateSet directly, then
						// writes the result into cur_textView.
						DatePicker dp = dateDialog.getDatePicker();
						onDateSet(dp, dp.getYear(), dp.getMonth(), dp
								.getDayOfMonth());
					}
				});
	}

	/**
	 * @方法说明：获取选中的时间，更新到UI上
	 */
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		String dateSelected;
		// Converts the month to one-based with no zero padding, so picker month 0 and day 5 give
		// text ending "-1-5".
		int month = monthOfYear + 1;
		dateSelected = year + "-" + month + "-" + dayOfMonth;
		cur_textView.setText(dateSelected);
		cur_element.setValue(dateSelected);
	}

	/**
	 * Hook that returns the builder unchanged; subclasses add their form fields here.
	 */
	public IFormbody.Builder getFormData(IFormbody.Builder builder) {
		return builder;
	}

	/**
	 * 将所有的数字格式化，作为参数传递进来
	 * 
	 * @param str
	 * @return
	 */
	public String addComma(String str) {
		String dotStr = "";
		if (str.length() == 0) {
			return str;
		} else {
			// A dot within the first three characters returns the string untouched, for example
			// "12.5".
			if (str.indexOf(".") > -1 && str.indexOf(".") < 3) {
				return str;
			} else {
				// With a dot at index three or later, the fraction is split off and added back
				// after grouping.
				if (str.indexOf(".") >= 3) {
					dotStr = str.substring(str.indexOf("."));
					str = str.substring(0, str.indexOf("."));
				}
				str = str.replaceAll(",", "");
				// 反转字符串
				String rev = new StringBuilder(str).reverse().toString();
				String tmpStr = "";
				// 每三位加一个逗号
				for (int i = 0; i < rev.length(); i++) {
					// Groups the reversed digits in threes. "1234567" reverses to "7654321", which
					// gives "765,432,1" and reverses back to "1,234,567".
					if (i * 3 + 3 > rev.length()) {
						tmpStr += rev.substring(i * 3, rev.length());
						break;
					}
					tmpStr += rev.substring(i * 3, i * 3 + 3) + ",";
				}
				// 将“，”作为结尾的给去掉
				if (tmpStr.endsWith(",")) {
					tmpStr = tmpStr.substring(0, tmpStr.length() - 1);
				}
				// 再反转回来
				String res = new StringBuilder(tmpStr).reverse().toString();
				res += dotStr;
				return res;
			}
		}
	}

}
