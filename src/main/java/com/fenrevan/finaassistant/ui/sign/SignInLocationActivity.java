/*
 * Shows a Baidu map centered on a point passed in as the double extras Latitude and Longitude,
 * with a location marker on that point. The map opens at zoom 17 with zoom buttons hidden and all
 * gestures on. The marker is added half a second later by a posted task. The activity's resume,
 * pause and destroy calls are forwarded to the MapView, and destroy clears the field that the
 * posted task checks.
 */
package com.fenrevan.finaassistant.ui.sign;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.jinduoduo100.R;

public class SignInLocationActivity extends BaseActivity {

	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK has to be initialized with the application context before setContentView
		// inflates the layout holding the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.ac_sign_in_location);
		initTopView();

		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapview);
		final BaiduMap mBaiduMap = mMapView.getMap();

		UiSettings uiSettings = mBaiduMap.getUiSettings();

		mMapView.showZoomControls(false);
		// A missing extra falls back to 0, which centers both the map and the marker at latitude
		// 0, longitude 0.
		double Latitude = this.getIntent().getDoubleExtra("Latitude", 0);
		double Longitude = this.getIntent().getDoubleExtra("Longitude", 0);

		final LatLng cenpt = new LatLng(Latitude, Longitude);
		
		Log.i("111","MaxZoomLevel---"+mBaiduMap.getMaxZoomLevel());

		// get mapStatus
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(17)
				.build();
		// get mapStatusUpdata
		MapStatusUpdate mUpdata = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		// change to user new Mapstatus
		mBaiduMap.setMapStatus(mUpdata);

		uiSettings.setAllGesturesEnabled(true);// 启用所有手势
		new Handler().postDelayed(new Runnable() {
			
		
			@Override
			public void run() {
				// onDestroy sets mMapView to null, so if the screen is closed within the 500 ms
				// delay, the marker is not added to a destroyed map.
				if (mMapView == null) {
					return;
				}
				BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_map_location);
				// Markeroverlay
				OverlayOptions option = new MarkerOptions().position(cenpt)
				.icon(bitmap);
				
				mBaiduMap.addOverlay(option);
			}
		}, 500);
	
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
	}

	private void initTopView() {
		ImageView mTopBack = (ImageView) findViewById(R.id.top_back);
		TextView mTopTitle = (TextView) findViewById(R.id.top_title);
		mTopTitle.setText("签到位置");
		mTopBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTopBack.setImageResource(R.drawable.generic_icon_back_click);
		// Uses the same back-icon padding as SearchSignInMemoryActivity: 10, 9, 10 and 11 for
		// left, top, right and bottom, each converted by DensityUtil.dip2px.
		mTopBack.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));
	}
}
