/*
 * Builds, fills and saves one step of a referral form hosted by RobotReferralConditionActivity.
 * Loading is a chain: the view is inflated once and location starts, the location result or
 * failure calls getData, and each network response sets a flag and calls getData again. getData
 * fetches the occupation list first, then the saved answers, then lets initData build one row per
 * label. Each row is an Element in the shared dataList at the same index as its view, and the
 * pickers, check boxes and region result write codes back into that Element. saveData posts the
 * fields from getFormData and, on success, moves to tab 2.
 */
package com.ui.visual.apply.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.bean.Occupation;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.RobotReferralConditionActivity;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click target for picker rows, the listener for the yes/no check-box pairs, and the
 * reload handler of the transition layout.
 */
public class CreditCoreFragment extends TabFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, TransitionLayout.ReloadListener {

	private View rootView;
	private TextView tv_next;
	private TransitionLayout transitionLayout;
	/**
	 * Set only when the host is RobotReferralConditionActivity. Later methods use it without a
	 * null check, so the fragment needs that host.
	 */
	private RobotReferralConditionActivity activity;
	/**
	 * Parallel to occupationName, filled from the occupation response. Index i of one matches
	 * index i of the other, and the occupation picker relies on that.
	 */
	private String[] occupationId;// 职业身份
	private String[] occupationName;
	private String[] IsSameRegistryAndApplyPlace;
	private String[] MarriageInfo;
	private String[] educationInfo;// 子女就读情况
	private String[] Education;//申请人文化程度
	private String[] HaveCarType;//有无车辆
	private String[] isHaveHouse;//有无房产
	private String[] MostOverdueDaysBtwTwoYears;
	
	/**
	 * Progress flags for getData. They stay set once a step succeeds, so reload() resumes at the
	 * first step that has not yet succeeded.
	 */
	private boolean isGetOccupation = false;
	private boolean isGetData = false;

	private static final String GET_DATA = "CreditCoreFragment.getCreditCoreData";
	private static final String SAVE_DATA = "CreditCoreFragment.saveCreditCoreData";
	private static final String TAG_OCCUPATION = "CreditCoreFragment.getBorrowManOccupation";
	private static final String TAG_LOCATION = "CreditCoreFragment.location";
	
	/**
	 * Region codes derived from the device location. They stay empty strings if location or
	 * reverse geocoding fails, so the default address children then carry empty values.
	 */
	private String mProvinceId = "";
	private String mCityId = "";
	private String mDistrictId = "";
	private String mAddress = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() instanceof RobotReferralConditionActivity) {
			activity = (RobotReferralConditionActivity) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built only once and then reused, so rows are not rebuilt and location does
		// not restart when the view is recreated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fg_referral_condition, container, false);
			initView();
			initParamer();
			StartLocation();
		}
		// A view can have only one parent, and a reused rootView may still be attached to the old
		// container. Detaching it here prevents addView from throwing an IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		okHttp.cancelTag(TAG_OCCUPATION);
		okHttp.cancelTag(GET_DATA);
		okHttp.cancelTag(SAVE_DATA);
	}

	private void initParamer() {
		IsSameRegistryAndApplyPlace = getResources().getStringArray(R.array.IsSameRegistryAndApplyPlace);
		MarriageInfo = getResources().getStringArray(R.array.MarriageInfo);
		educationInfo = getResources().getStringArray(R.array.childEducationInfo);
		Education = getResources().getStringArray(R.array.Education);
		HaveCarType = getResources().getStringArray(R.array.HaveCarType);
		isHaveHouse = getResources().getStringArray(R.array.isHaveHouse);
		MostOverdueDaysBtwTwoYears = getResources().getStringArray(R.array.MostOverdueDaysBtwTwoYears);
	}

	private void initView() {
		container = (LinearLayout) rootView.findViewById(R.id.loan_needs_ll_info);
		transitionLayout = (TransitionLayout) rootView.findViewById(R.id.transitionLayout);
		tv_next = (TextView) rootView.findViewById(R.id.tv_btn);
		tv_next.setText("保存，且下一步");
		// The "save and next" button is handled by the host activity, not by this fragment.
		tv_next.setOnClickListener(activity);
		transitionLayout.setReloadListener(this);
	}

	/**
	 * The steps run in strict order: occupations, then saved data, then the rows. The occupations
	 * must come first because initData turns occupation ids into names using occupationId and
	 * occupationName.
	 */
	protected void getData() {
		if (!isGetOccupation) {
			getBorrowManOccupation();// 首选取得职业身份
		} else if (isGetOccupation && !isGetData) {
			getCreditCoreData();
		} else {
			initData();
		}
	}

	private void getCreditCoreData() {
		okHttp.get(ConstantValues.uri.GETCREDITCOREDATA + (activity.customerPersonInfoId), GET_DATA, okCallback);
	}

	private void getBorrowManOccupation() {
		okHttp.get(ConstantValues.uri.BORROWMANOCCUPATION, TAG_OCCUPATION, okCallback);
	}

	@Override
	public void saveData() {
		IFormbody.Builder builder = getFormData();
		PromptManager.showProgressDialog(getActivity(), null, "保存中");
		okHttp.post(ConstantValues.uri.SAVECREDITCOREDATA, builder.build(), SAVE_DATA, okCallback);
	}

	@Override
	public void initData() {
		String[] key = getResources().getStringArray(R.array.creditCoreKey);
		String[] name = getResources().getStringArray(R.array.creditCoreKeyName);
		// The index i walks the label array and j walks the key array. They drift apart because
		// each office or residence row uses three keys (province, city, district) for one label,
		// so j advances by 3 there and by 1 everywhere else.
		for (int i = 0, j = 0; i < name.length; i++) {
			String value = changeValue(key[j]);
			Element ele = new Element();
			ele.setKey(key[j]);
			ele.setKeyName(name[i]);
			ele.setFlagRequired(true);
			ele.setValue(value);
			ele.setRawValue(value);
			dataList.add(ele);
			if (name[i].equals("办公地") || name[i].equals("居住地")) {
				List<Element> child = new ArrayList<Element>();
				// If all three saved region codes are present, the row shows their resolved names
				// and stores the joined codes. Otherwise it falls back to the located region, with
				// mAddress as the displayed text.
				if (StringUtil.isNotEmpty(changeValue(key[j]))
						&& StringUtil.isNotEmpty(changeValue(key[j + 1]))
						&& StringUtil.isNotEmpty(changeValue(key[j + 2]))) {
					child.add(new Element(key[j], changeValue(key[j])));
					child.add(new Element(key[j + 1], changeValue(key[j + 1])));
					child.add(new Element(key[j + 2], changeValue(key[j + 2])));
					ele.setChildEle(child);
					value = CharUtil.selectPCC(changeValue(key[j]), changeValue(key[j + 1]), changeValue(key[j + 2]));
					ele.setValue(changeValue(key[j]) + changeValue(key[j + 1]) + changeValue(key[j + 2]));
					ele.setRawValue(changeValue(key[j]) + changeValue(key[j + 1]) + changeValue(key[j + 2]));
				} else {
					child.add(new Element(key[j], mProvinceId));
					child.add(new Element(key[j + 1], mCityId));
					child.add(new Element(key[j + 2], mDistrictId));
					ele.setChildEle(child);
					value = mAddress;
					ele.setValue(mProvinceId + mCityId + mDistrictId);
				}
				j += 3;
			} else {
				// For other rows, the Element keeps the server code and only the displayed text
				// becomes the label. If the code cannot be mapped, the stored value is cleared to
				// an empty string.
				if (StringUtil.isNotEmpty(value)) {
					value = getNameByValue(name[i], value);
					if (StringUtil.isEmpty(value)){
						ele.setValue(value);
						ele.setRawValue(value);
					}
				}
				j++;
			}
			View view;
			if (name[i].equals("有无房产") || name[i].equals("有无人寿保单")) {
				// Yes/no rows use a pair of check boxes. The child at index 4 means "true" and the
				// child at index 2 means "false", and each box is tagged with its row index and
				// with its partner under its own id.
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_referral_condition_checkbox, container, false);
				view.setTag(false);
				CheckBox cb_checked = (CheckBox) (((ViewGroup) view).getChildAt(4));
				CheckBox cb_unchecked = (CheckBox) (((ViewGroup) view).getChildAt(2));

				cb_checked.setTag(i);
				cb_unchecked.setTag(i);
				cb_checked.setTag(cb_checked.getId(), cb_unchecked);
				cb_unchecked.setTag(cb_unchecked.getId(), cb_checked);

				// The tv_checked id is used only as a tag key here. It holds 1 for the yes box and
				// 2 for the no box, and onCheckedChanged reads it back.
				cb_checked.setTag(R.id.tv_checked, 1);
				cb_unchecked.setTag(R.id.tv_checked, 2);
				cb_checked.setOnCheckedChangeListener(this);
				cb_unchecked.setOnCheckedChangeListener(this);
				if (value.equals("true")){
					cb_checked.setChecked(true);
				}else if (value.equals("false")){
					cb_unchecked.setChecked(true);
				}
			} else {
				if (name[i].equals("单张信用卡最大额度") || name[i].equals("身份证号")) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.item_referral_condition_input, container, false);
					view.setTag(true);
					TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
					TextView tv_unit = (TextView) view.findViewById(R.id.tv_unit);
					EditText et_text = (EditText) (((ViewGroup) ((ViewGroup) view).getChildAt(0)).getChildAt(4));
					// The credit-limit figure is typed in units of ten thousand yuan, and
					// getFormData multiplies it by 10000 before sending.
					if (name[i].equals("单张信用卡最大额度")) {
						tv_tip.setVisibility(View.VISIBLE);
						tv_tip.setText("信用卡额度为1000元-100万元之间，如果没有信用卡请填写“0”");
						tv_unit.setVisibility(View.VISIBLE);
						tv_unit.setText(getResources().getString(R.string.unit_million_yuan));
						et_text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					}
					et_text.setText(value);
					addTextChangedListener(et_text, i);
				} else {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.item_referral_condition_select, container, false);
					view.setTag(false);
					TextView tv_select = (TextView) view.findViewById(R.id.tv_select);
					// The plain tag holds the label, which onClick uses to choose a dialog. The
					// tag keyed by the view's own id holds the row index into dataList.
					tv_select.setTag(name[i]);
					tv_select.setTag(tv_select.getId(), i);
					tv_select.setOnClickListener(this);
					tv_select.setText(value);
					
					if (name[i].equals("2年内个人最高逾期天数")) {
						TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
						tv_tip.setVisibility(View.VISIBLE);
						tv_tip.setText("征信报告近两年单次逾期最长的天数");
					}
				}
			}
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_title.setText(name[i]);
			// These row indexes get an extra 10dp gap below them. Inflating with the container
			// gives the view LinearLayout params, so the cast succeeds.
			if (i == 0 || i == 3 || i == 5 || i == 7 || i == 10){
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
				params.bottomMargin = DensityUtil.dip2px(activity, 10);
				view.setLayoutParams(params);
			}
			container.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		// Remembers the tapped view and its Element so the dialog callback and onActivityResult
		// know which row to update.
		cur_textView = (TextView) v;
		String tag = v.getTag().toString();
		int position = (Integer) v.getTag(v.getId());
		cur_element = dataList.get(position);
		if (tag.equals("职业身份")) {
			showSelectStringDialog(occupationName);
		} else if (tag.equals("办公地") || tag.equals("居住地") || tag.equals("户籍地")) {
			Intent intent = new Intent(activity, CommonActivity.class);
			intent.putExtra("fg_key", CommonActivity.FG_PCC);
			activity.startActivityForResult(intent, 1);
		} else if (tag.equals("户籍是否与申请地一致")) {
			showSelectStringDialog(IsSameRegistryAndApplyPlace);
		} else if (tag.equals("婚姻状况")) {
			showSelectStringDialog(MarriageInfo);
		} else if (tag.equals("子女就读情况")) {
			showSelectStringDialog(educationInfo);
		} else if (tag.equals("申请人文化程度")){
			showSelectStringDialog(Education);
		} else if (tag.equals("手机号码开始使用年份")){
			Calendar calendar = Calendar.getInstance();
			int cur_year = calendar.get(Calendar.YEAR);
			// The year list runs from 1995 through the current year, inclusive of both.
			int count = cur_year - 1995 + 1;
			String[] items = new String[count];
			for (int i = 0; i < count; i++){
				items[i] = String.valueOf(i + 1995);
			}
			showSelectStringDialog(items);
		}  else if (tag.equals("有无车辆")){
			showSelectStringDialog(HaveCarType);
		} else if (tag.equals("有无房产")){
			showSelectStringDialog(isHaveHouse);
		} else if (tag.equals("工作地有无房产")){
			showSelectStringDialog(isHaveHouse);
		} else if (tag.equals("2年内个人最高逾期天数")){
			showSelectStringDialog(MostOverdueDaysBtwTwoYears);
		}
	}

	/**
	 * Maps a stored code to its display label. Most codes are 1-based indexes: for example, a
	 * marital status of "2" gives MarriageInfo[1]. Education is 0-based and occupation is matched
	 * by id. A non-numeric or out-of-range code yields "". An unmatched occupation id, or a label
	 * not listed here, returns the value unchanged.
	 */
	private String getNameByValue(String name, String value) {
		try {
			if (name.equals("职业身份")) {
				for (int i = 0; i < occupationId.length; i++) {
					if (StringUtil.isSame(occupationId[i], value)) {
						return occupationName[i];
					}
				}
			} else if (name.equals("户籍是否与申请地一致")){
				int index = Integer.parseInt(value) - 1;
				value = IsSameRegistryAndApplyPlace[index];
			}else if (name.equals("婚姻状况")){
				int index = Integer.parseInt(value) - 1;
				value = MarriageInfo[index];
			}else if (name.equals("申请人文化程度")){
				int index = Integer.parseInt(value);
				value = Education[index];
			}else if (name.equals("有无车辆")){
				int index = Integer.parseInt(value) - 1;
				value = HaveCarType[index];
			}else if (name.equals("工作地有无房产")){
				int index = Integer.parseInt(value) - 1;
				value = isHaveHouse[index];
			}else if (name.equals("2年内个人最高逾期天数")){
				int index = Integer.parseInt(value) - 1;
				value = MostOverdueDaysBtwTwoYears[index];
			}
		} catch (Exception e) {
			value = "";
		}
		return value;
	}

	@Override
	public void showSelectStringDialog(final String[] items) {
		SingleChoiceDialog dialog = new SingleChoiceDialog(activity);
		dialog.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reverses getNameByValue. The label is shown on screen while the stored value
				// becomes the code: for example, picking the third marital status (which = 2)
				// stores "3". Rows not listed here, such as the phone start year, store the label
				// itself.
				String tag = cur_textView.getTag().toString();
				if ((items[which].equals("其他") || items[which].equals("其它")) && tag.equals("子女就读情况")) {
					showEditDialog();
				} else {
					cur_element.setValue(items[which]);
					cur_textView.setText(items[which]);
					if (tag.equals("职业身份")) {
						cur_element.setValue(occupationId[which]);
					} else if (tag.equals("户籍是否与申请地一致")) {
						cur_element.setValue(String.valueOf(which + 1));
					} else if (tag.equals("婚姻状况")) {
						cur_element.setValue(String.valueOf(which + 1));
					} else if (tag.equals("申请人文化程度")){
						cur_element.setValue(String.valueOf(which));
					} else if (tag.equals("有无车辆")){
						cur_element.setValue(String.valueOf(which + 1));
					}  else if (tag.equals("工作地有无房产")){
						cur_element.setValue(String.valueOf(which + 1));
					} else if (tag.equals("2年内个人最高逾期天数")){
						cur_element.setValue(String.valueOf(which + 1));
					}
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking one box unchecks its partner first. That nested callback writes "" to the row,
		// and the write at the end of this call then replaces it with "true" or "false".
		// Unchecking the only checked box leaves the row as "".
		if (isChecked) {
			CheckBox checkBox = (CheckBox) buttonView.getTag(buttonView.getId());
			checkBox.setChecked(false);
		}
		int position = (Integer) buttonView.getTag(R.id.tv_checked);
		String value = "";
		if (isChecked) {
			if (position == 1) {
				value = "true";
			} else {
				value = "false";
			}
		}
		int tag = (Integer) buttonView.getTag();
		dataList.get(tag).setValue(value);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing is returned when the picker is cancelled, so the row keeps its current value.
		if (data == null) {
			return;
		}
		// The array alternates a name and a code for province, city and district. Even indexes are
		// shown on screen and odd indexes are stored.
		String[] pcc = data.getStringArrayExtra("PCC");
		StringBuilder builder = new StringBuilder();
		builder.append(pcc[0]).append(pcc[2]).append(pcc[4]);
		cur_textView.setText(builder.toString());
		cur_element.setValue(pcc[1] + pcc[3] + pcc[5]);
		cur_element.getChildEle().get(0).setValue(pcc[1]);
		cur_element.getChildEle().get(1).setValue(pcc[3]);
		cur_element.getChildEle().get(2).setValue(pcc[5]);
	}

	public IFormbody.Builder getFormData() {
		IFormbody.Builder builder = new IFormbody.Builder();
		builder.add("CustomerPersonInfoId", activity.customerPersonInfoId);
		for (int i = 0; i < dataList.size(); i++) {
			Element element = dataList.get(i);
			List<Element> childEle = element.getChildEle();
			String key = element.getKey();
			String value = element.getValue();
			// A stored year Y is sent as "Y-1-1".
			if (StringUtil.isSame("PhoneUseBeginDate", key)) {
				value = value + "-1-1";
			}
			if (StringUtil.isSame("MaxQuataCreditCard", key)) {
				try {
					float maxQuata = Float.parseFloat(value);
					// Going through String.valueOf and toPlainString keeps large results out of
					// exponent form: for example, 1000 becomes 10000000 rather than 1.0E7. If the
					// text does not parse, the raw text is sent instead.
					BigDecimal bd = new BigDecimal(String.valueOf(maxQuata * 10000));
					value = bd.toPlainString();
				} catch (Exception e) {
				}
			}
			// Address rows send their three child keys instead of the parent key, so the joined
			// code string itself is never posted.
			if (childEle != null && childEle.size() > 0) {
				for (Element ele : childEle) {
					builder.add(ele.getKey(), ele.getValue());
				}
			} else {
				builder.add(key, value);
			}
		}
		return builder;
	}

	private OkStringCallBack okCallback = new OkStringCallBack(this) {
		@Override
		public void onResponse(Object tag, Response response, String body) {
			if (tag.equals(TAG_OCCUPATION)) {
				Occupation[] occupation = GsonUtils.jsonToBean(body, Occupation[].class);
				int length = occupation.length;
				occupationId = new String[length];
				occupationName = new String[length];
				for (int i = 0; i < length; i++) {
					occupationId[i] = occupation[i].OccupationId;
					occupationName[i] = occupation[i].OccupationName;
				}
				// Setting the flag before calling getData moves the chain on to fetching the saved
				// answers.
				isGetOccupation = true;
				getData();
			} else if (tag.equals(GET_DATA)) {
				transitionLayout.showContent();
				try {
					// If parsing fails, dataJson keeps its previous contents, and isGetData is
					// still set so the rows are built anyway.
					dataJson = new JSONObject(body);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				isGetData = true;
				getData();
			} else if (tag.equals(SAVE_DATA)) {
				PromptManager.closeProgressDialog();
				try {
					JSONObject json = new JSONObject(body);
					if (json.getBoolean("Status")) {
						// On success the code calls updateFormValue and then moves the host to tab
						// 2. On failure it shows a toast only when the server supplies a message.
						updateFormValue();
						activity.changeTab(2);
					} else if (StringUtil.isNotEmpty(json.getString("Message"))) {
						PromptManager.showToast(getActivity(), json.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (tag.equals(TAG_LOCATION)) {
				try {
					JSONObject obj = new JSONObject(body);
					int statu = obj.getInt("status");
					if (statu == 1) {
						JSONObject regeocode = obj.getJSONObject("regeocode");
						JSONObject component = regeocode.getJSONObject("addressComponent");
						String adcode = component.getString("adcode");
						// The six-digit area code gives all three levels: for example, "110105"
						// gives province "110000", city "110100" and district "110105".
						mProvinceId = adcode.substring(0, 2) + "0000";
						mCityId = adcode.substring(0, 4) + "00";
						mDistrictId = adcode;
						mAddress = CharUtil.selectPCC(mProvinceId, mCityId, mDistrictId);
					}
					// Loading continues whether or not the address was resolved. Only the default
					// region values differ.
					getData();
				} catch (JSONException e) {
					getData();
				}
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			if (tag.equals(GET_DATA) || tag.equals(TAG_OCCUPATION)) {
				// A failed load shows the reload view. Its reload() call re-enters getData at the
				// step that failed.
				transitionLayout.showReload();
			} else if (tag.equals(SAVE_DATA)) {
				PromptManager.closeProgressDialog();
				PromptManager.showToast(getActivity(), R.string.fail_message);
			} else if (tag.equals(TAG_LOCATION)) {
				getData();
			}
		}
	};

	@Override
	public void LocationFinish() {
		PromptManager.closeProgressDialog();
		// Reads the coordinates saved in the "Location" preferences and requests reverse
		// geocoding. The answer arrives under TAG_LOCATION.
		String latitude = Preferences.getString(getActivity(), "Location", "Latitude", "");
		String longitude = Preferences.getString(getActivity(), "Location", "Longitude", "");
		okHttp.get(ConstantValues.uri.QQ_API(latitude, longitude), TAG_LOCATION, okCallback);
	}

	@Override
	public void LocationFail() {
		PromptManager.closeProgressDialog();
		getData();
	}

	@Override
	public void reload() {
		// Because the flags persist, this repeats only the steps that have not yet succeeded.
		transitionLayout.showLoading();
		getData();
	}

}
