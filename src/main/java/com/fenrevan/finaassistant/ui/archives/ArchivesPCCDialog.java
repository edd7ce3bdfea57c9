/*
 * Shows a three-spinner dialog for choosing a province, city and county from the
 * GlobleParams.ryProvice tree, optionally preselecting the ids passed to the constructor. It
 * reports the chosen ids and names through onPCCSelectedListener. The constructor finds the
 * spinners, registers this object as their selection listener and then fills only the province
 * list. The city and county lists start empty and are filled by the cascade in onItemSelected: a
 * province selection rebuilds cities and then counties, and a city selection rebuilds counties.
 * The fields provinceId through countyName hold the latest choice, and the confirm button reads
 * them.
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

import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.ui.archives.bean.RYCity;
import com.fenrevan.finaassistant.ui.archives.bean.RYCounty;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;
import java.util.List;

public class ArchivesPCCDialog implements AdapterView.OnItemSelectedListener {
	private static final Class TAG = ArchivesPCCDialog.class;

	private Spinner province, city, county;

	private ArrayAdapter<String> provinceAdapter, cityAdapter, countyAdapter;

	private List<String> provinceList = new ArrayList<String>();// 所有的省
	private List<String> cityList = new ArrayList<String>();// 所有的市
	private List<String> countyList = new ArrayList<String>();// 所有的县
	private List<String> provinceListID = new ArrayList<String>();// 省编号
	private List<String> cityListID = new ArrayList<String>();// 市编号
	private List<String> countyListID = new ArrayList<String>();// 县编号
	/**
	 * Cities of the province last loaded by selectCityData. selectCountyData indexes it by the
	 * city spinner position, so it must stay in the same order as cityList.
	 */
	private List<RYCity> cityObj;

	/**
	 * pIndex, cityIndex and countyIndex hold the rows matching the constructor ids. cityIndex and
	 * countyIndex are consumed by the first cascade and then reset to 0.
	 */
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

	public ArchivesPCCDialog(Context context, String provinceId,
			String cityId, String countyId) {
		rootview = LayoutInflater.from(context).inflate(R.layout.ac_pcc, null);
		this.provinceId = provinceId;
		this.cityId = cityId;
		this.countyId = countyId;
		this.context = context;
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
		for (int i = 0; i < GlobleParams.ryProvice.length; i++) {
			provinceList.add(GlobleParams.ryProvice[i].provinceName);
			provinceListID.add(GlobleParams.ryProvice[i].provinceId);

			// Ids are matched by equality, and only inside the matched province and city. When an
			// id is empty or not found, its index stays 0, so the first row is shown.
			if (StringUtil.isNotEmpty(provinceId)
					&& provinceId.equals(GlobleParams.ryProvice[i].provinceId)) {
				pIndex = i;

				if (StringUtil.isNotEmpty(cityId)) {
					List<RYCity> cities = GlobleParams.ryProvice[i].cities;
					for (int j = 0; j < cities.size(); j++) {
						if (cityId.equals(cities.get(j).cityId)) {
							cityIndex = j;

							List<RYCounty> counties = cities.get(j).counties;
							// With no county id the county search is skipped and countyIndex stays
							// 0; continue only moves on to the next city.
							if (!StringUtil.isNotEmpty(countyId)) continue;
							for (int k = 0; k < counties.size(); k++) {
								if (countyId.equals(counties.get(k).countyId)) {
									countyIndex = k;
								}
							}

						}
					}
				}
			}
		}

		// 适配器
		provinceAdapter = new ArrayAdapter<String>(context,
				R.layout.simple_item_text1, provinceList);
		provinceAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		province.setAdapter(provinceAdapter);
		// Only the province gets its saved row here. The city and county adapters wrap lists that
		// are still empty, and the saved cityIndex is applied later inside selectCityData.
		province.setSelection(pIndex);// 选中当前省
		
		// 适配器
		cityAdapter = new ArrayAdapter<String>(context,
				R.layout.simple_item_text1, cityList);
		cityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		city.setAdapter(cityAdapter);
		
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
		// The ids and names are read after the cascade call. By then the cascade has already
		// defaulted cityId and countyId to the first child rows.
		case R.id.sp_province:
			selectCityData(position);
			provinceId = provinceListID.get(position);
			provinceName = provinceList.get(position);
			break;
		case R.id.sp_city:
			selectCountyData(position);
			// Resetting countyIndex after a city selection lets the preselected county apply only
			// once; later city changes open at the first county.
			countyIndex = 0;
			cityId = cityListID.get(position);
			cityName = cityList.get(position);
			break;
		case R.id.sp_county:
			countyId = countyListID.get(position);
			countyName = countyList.get(position);
			break;

		default:
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/** 每当省变化后，城市就会重新获得 */
	private void selectCityData(int position) {
		// Clears in place because cityAdapter wraps this same list object, so notifyDataSetChanged
		// shows the new rows.
		cityList.clear();
		cityListID.clear();
		
		String provicnce = provinceList.get(position);
		for (int i = 0; i < GlobleParams.ryProvice.length; i++) {
			// The province is found by name, not by position. cityId and cityName default to the
			// first city, so confirming without touching the city spinner still returns a matching
			// pair.
			if (provicnce.equals(GlobleParams.ryProvice[i].provinceName)) {
				cityObj = GlobleParams.ryProvice[i].cities;

				for (int j = 0; j < cityObj.size(); j++) {
					cityList.add(cityObj.get(j).cityName);
					cityListID.add(cityObj.get(j).cityId);
					if (j == 0) {
						cityId = cityListID.get(0);
						cityName = cityList.get(0);
					}
				}
				cityAdapter.notifyDataSetChanged();
				// Applies the preset city row once and then clears it. For example, with cityIndex
				// 2 the first cascade selects the third city, and each later province change
				// selects the first.
				city.setSelection(cityIndex);
				cityIndex = 0;
				
				// Counties of the first city are loaded now. When the city spinner then reports
				// its row, onItemSelected reloads the counties for that row.
				selectCountyData(0);// 每当省改变时，应该把市对应的区和具的数据显示出来
			}
		}
		
	}

	/** 每当市变化后，县数就会重新获得 */
	private void selectCountyData(int position) {
		// 1 清除之前保存到区的数据
		countyList.clear();
		countyListID.clear();
		// Reads cityList at position, so the selected province must have at least one city.
		String city = cityList.get(position);

		for (RYCity item : cityObj) {
			// The name match only guards the load. Counties come from cityObj at the same
			// position, which relies on cityObj and cityList being built in the same order.
			if (city.equals(item.cityName)) {
				List<RYCounty> county = cityObj.get(position).counties;
				
				for (int i = 0; i < county.size(); i++) {
					countyList.add(county.get(i).countyCName);
					countyListID.add(county.get(i).countyId);
					if (i == 0) {
						countyId = countyListID.get(0);
						countyName = countyList.get(0);
					}
				}
				countyAdapter.notifyDataSetChanged();
				this.county.setSelection(countyIndex);
			}
		}
	}

	public void showPCCDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("请选择")
				.setView(rootview)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passes the current fields. The listener must be set through
						// setonPCCSelectedListener before confirm is pressed; cancel only closes
						// the dialog.
						pccListener.onPCCSelected(provinceId, cityId,countyId,provinceName,cityName,countyName);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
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
		void onPCCSelected(String provinceId, String cityId,String countyId, String provinceName, String cityName,String countyName);
	}
	
}
