/*
 * Shows the ac_pcc three-spinner layout as a cascading picker over the Vocation.vocationInfo
 * table. In that table, ids of 3, 7 and 11 characters form three levels, and each level is
 * filtered by the leading characters of its parent's id. The constructor takes a path name, finds
 * the entry with that VocationPathName and turns the number groups in its id into starting rows
 * for the spinners. Selecting a first-level row rebuilds the second level and then the third, and
 * selecting a second-level row rebuilds the third. The confirm button returns only the three
 * chosen names, not the ids.
 */
package com.fenrevan.finaassistant.ui.archives;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.fenrevan.finaassistant.ui.archives.bean.Vocation;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;
import java.util.List;

public class ArchivestVocationDialog implements AdapterView.OnItemSelectedListener {
	private static final Class TAG = ArchivestVocationDialog.class;

	private Spinner province, city, county;

	private ArrayAdapter<String> provinceAdapter, cityAdapter, countyAdapter;

	private List<String> provinceList = new ArrayList<String>();// 所有的省
	private List<String> cityList = new ArrayList<String>();// 所有的市
	private List<String> countyList = new ArrayList<String>();// 所有的县
	private List<String> provinceListID = new ArrayList<String>();// 省编号
	private List<String> cityListID = new ArrayList<String>();// 市编号
	private List<String> countyListID = new ArrayList<String>();// 县编号

	private int pIndex = 0;// 获取的省的索引
	private int cityIndex = 0;
	private int countyIndex = 0;
	private String provinceId; // 省份编号
	private String cityId; // 城市编号
	private String countyId; // 县区编号

	private String provinceName;
	private String cityName;
	private String countyName;

	private View rootview;
	private Context context;
	private onPCCSelectedListener pccListener;
	private String vocationPathName;

	public ArchivestVocationDialog(Context context, String vocationPathName) {
		rootview = LayoutInflater.from(context).inflate(R.layout.ac_pcc, null);
		this.context = context;
		this.vocationPathName = vocationPathName;
		initView();
		initListener();
		initData();
	}

	private void initView() {
		province = (Spinner) rootview.findViewById(R.id.sp_province);
		city = (Spinner) rootview.findViewById(R.id.sp_city);
		county = (Spinner) rootview.findViewById(R.id.sp_county);
	}

	private void initListener() {
		province.setOnItemSelectedListener(this);
		city.setOnItemSelectedListener(this);
		county.setOnItemSelectedListener(this);
	}

	private void initData() {
		// 初始化省市县数据
		for (int i = 0; i < Vocation.vocationInfo.length; i++) {
			// Only 3-character ids become first-level rows, in table order. pIndex below assumes
			// that the row number equals the id's numeric value minus one.
			if (Vocation.vocationInfo[i].VocationId.length() == 3) {
				provinceList.add(Vocation.vocationInfo[i].VocationName);
				provinceListID.add(Vocation.vocationInfo[i].VocationId);
			}

			// If several entries share the path name, the last one decides the start rows. With no
			// match, all three indices stay 0.
			if (Vocation.vocationInfo[i].VocationPathName
					.equals(vocationPathName)) {
				String vocationId = Vocation.vocationInfo[i].VocationId;
				if (vocationId.length() == 11) {
					if (Vocation.vocationInfo[i].VocationId.length() == 7
							&& Vocation.vocationInfo[i].VocationId.substring(0,
									3).equals(provinceId)) {
						cityList.add(Vocation.vocationInfo[i].VocationName);
						cityListID.add(Vocation.vocationInfo[i].VocationId);
					}
					if (Vocation.vocationInfo[i].VocationId.length() == 11) {
						countyList.add(Vocation.vocationInfo[i].VocationName);
						countyListID.add(Vocation.vocationInfo[i].VocationId);
					}

					// The three-digit groups at characters 0-2, 4-6 and 8-10 become zero-based
					// rows, and characters 3 and 7 are not read. For example, groups 002, 005 and
					// 001 give pIndex 1, cityIndex 4 and countyIndex 0. Each group must be decimal
					// digits, or parseInt throws.
					pIndex = Integer.parseInt(vocationId.substring(0, 3)) - 1;
					cityIndex = Integer.parseInt(vocationId.substring(4, 7)) - 1;
					countyIndex = Integer.parseInt(vocationId.substring(8, 11)) - 1;

				} else if (vocationId.length() == 7) {
					if (Vocation.vocationInfo[i].VocationId.length() == 7
							&& Vocation.vocationInfo[i].VocationId.substring(0,
									3).equals(provinceId)) {
						cityList.add(Vocation.vocationInfo[i].VocationName);
						cityListID.add(Vocation.vocationInfo[i].VocationId);
					}

					// A 7-character id sets the first two rows and leaves countyIndex at 0. Any
					// other length reads only characters 0-2 for the first row.
					pIndex = Integer.parseInt(vocationId.substring(0, 3)) - 1;
					cityIndex = Integer.parseInt(vocationId.substring(4, 7)) - 1;
				} else {
					pIndex = Integer.parseInt(vocationId.substring(0, 3)) - 1;
				}
			}

		}

		// 适配器
		provinceAdapter = new ArrayAdapter<String>(context,
				R.layout.simple_item_text1, provinceList);
		provinceAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		province.setAdapter(provinceAdapter);

		// The second and third lists are rebuilt by the cascade once the first spinner reports
		// this row, so the setSelection calls below may act on lists that are still empty.
		province.setSelection(pIndex);// 选中当前省

		// 适配器
		cityAdapter = new ArrayAdapter<String>(context,
				R.layout.simple_item_text1, cityList);
		cityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		city.setAdapter(cityAdapter);
		city.setSelection(cityIndex);// 选中当前城市

		// 适配器
		countyAdapter = new ArrayAdapter<String>(context,
				R.layout.simple_item_text1, countyList);
		countyAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		county.setAdapter(countyAdapter);
		county.setSelection(countyIndex);

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.sp_province:
			selectCityData(position);
			provinceName = provinceList.get(position);
			break;
		case R.id.sp_city:
			// The city case relies on selectCountyData to set cityId and cityName.
			selectCountyData(position);
			break;
		case R.id.sp_county:
			countyName = countyList.get(position);
			countyIndex = 0;
			break;

		default:
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/** 每当省变化后，城市就会重新获得 */
	private void selectCityData(int position) {
		// 1 清除之前保存到市的数据
		cityList.clear();
		cityListID.clear();

		// The chosen id becomes the prefix filter: each 7-character id whose first three
		// characters equal it is listed as a child, in table order.
		provinceId = provinceListID.get(position);

		for (int i = 0; i < Vocation.vocationInfo.length; i++) {

			if (Vocation.vocationInfo[i].VocationId.length() == 7
					&& Vocation.vocationInfo[i].VocationId.substring(0, 3)
							.equals(provinceId)) {
				cityList.add(Vocation.vocationInfo[i].VocationName);
				cityListID.add(Vocation.vocationInfo[i].VocationId);
			}
		}
		cityAdapter.notifyDataSetChanged();
		// The preset second-level row is applied once and then cleared, so later first-level
		// changes start at row 0.
		city.setSelection(cityIndex);
		cityIndex = 0;

		provinceName = provinceList.get(position);
		
		// Reads cityListID at 0, so each first-level entry needs at least one 7-character child
		// for this call to succeed.
		selectCountyData(0);// 每当省改变时，应该把市对应的区和具的数据显示出来
	}

	/** 每当市变化后，县数就会重新获得 */
	private void selectCountyData(int position) {
		// 1 清除之前保存到区的数据
		countyList.clear();
		countyListID.clear();

		// The second-level id is compared with the first seven characters of each 11-character id.
		cityId = cityListID.get(position);

		for (int i = 0; i < Vocation.vocationInfo.length; i++) {
			if (Vocation.vocationInfo[i].VocationId.length() == 11
					&& Vocation.vocationInfo[i].VocationId.substring(0, 7)
							.equals(cityId)) {
				countyList.add(Vocation.vocationInfo[i].VocationName);
				countyListID.add(Vocation.vocationInfo[i].VocationId);
			}
		}

		// An empty third level is allowed here: countyName becomes an empty string instead of
		// reading a missing row.
		if (countyList.size() == 0) {
			countyName = "";
		} else {
			countyName = countyList.get(0);
		}
		countyAdapter.notifyDataSetChanged();
		// countyIndex from initData is applied until the third spinner reports a selection, then
		// later changes start at the first row.
		county.setSelection(countyIndex);

		cityName = cityList.get(position);
	}

	public void showPCCDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("请选择")
				.setView(rootview)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only names are returned. The listener must be set through
						// setonPCCSelectedListener before confirm is pressed, and cancel only
						// closes the dialog.
						pccListener.onPCCSelected(provinceName,
								cityName,countyName);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create().show();
	}

	/** 用于设置监听回调 */
	public void setonPCCSelectedListener(onPCCSelectedListener listener) {
		this.pccListener = listener;
	}

	/** 用于描述获取省市县的回调 */
	public interface onPCCSelectedListener {
		void onPCCSelected(String provinceName, String cityName,String countyName);
	}
}
