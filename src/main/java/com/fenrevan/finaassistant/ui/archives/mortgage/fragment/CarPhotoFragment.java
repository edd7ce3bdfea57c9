/*
 * Shows the photo categories for a mortgaged vehicle in a grid, each with a count of photos saved
 * locally but not yet uploaded. onCreateView builds the view once and calls getData when the host
 * allows this section; callBack parses the reply into attachments and calls assembleList.
 * assembleList counts CreditDao rows on a worker thread and hands them to handler, which refreshes
 * the adapter. Picker results are stored by savePicture under mAttachment, which must be set
 * before the result arrives. Upload broadcasts, a result with code 500 and the reload button all
 * refetch through reload, and the host's bottom bar visibility is tracked in showState.
 */
package com.fenrevan.finaassistant.ui.archives.mortgage.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.image.ChoiceImageMainActivity;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.db.CreditDao;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.AttachmentSampleImage;
import com.fenrevan.finaassistant.entity.Credit;
import com.fenrevan.finaassistant.entity.PreviewInfo;
import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageCarActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.adpater.CarPhotoFragmentAdapter;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.widget.MyGridView;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AttachmentResult;
import com.ui.visual.photooptimize.activity.MaterialPhotographUploadDetailActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

/**
 * Works only inside a CanMortgageCarActivity, because activity is assigned only when the host is
 * of that type.
 */
public class CarPhotoFragment extends BaseFragment implements TransitionLayout.ReloadListener,AdapterView.OnItemClickListener {
	/**
	 * Request tags that onDestroy cancels; getData uses GETMETERIALITEM.
	 */
	private static final String GETPHOTO="VehiclePhotoFragment.GetPhoto";
	private static final String GETMETERIALITEM="VehiclePhotoFragment.GetMeterialItem";
	private CanMortgageCarActivity activity;
	private TransitionLayout transitionLayout;
	private View rootView;
	private MyGridView myGridView;
	private LinearLayout contain;
	private LayoutInflater inflater;
	private CreditDao dao;
	public String UserId;
	/**
	 * Photo category that the next picker result is filed under in onActivityResult.
	 */
	public AttachmentResult.Attachment mAttachment;
	private static final int CAPTURE_IMAGE = 11;
	private CarPhotoFragmentAdapter adapter;
	private boolean CanAdd = true;
	/**
	 * Starts empty so the adapter built in initView has an array before the server replies.
	 */
	private AttachmentResult.Attachment[] attachments=new AttachmentResult.Attachment[0];
	/**
	 * -1 means no state yet; otherwise a View visibility that onCreateView reapplies to the host's
	 * bottom bar whenever the view is recreated.
	 */
	public int showState=-1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getActivity() instanceof CanMortgageCarActivity){
			activity=(CanMortgageCarActivity) getActivity();
			registerBroadcast();
		}
	}

	/**
	 * Both actions lead to the same full refetch, so server data and local counts are rebuilt
	 * after an upload or a delete.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.fenrevan.finaassistant.action.upload.delete".equals(action)) {
				reload();
			} else if ("com.fenrevan.finaassistant.action.upload.finish".equals(action)) {
				reload();
			}
		}
	};

	private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fenrevan.finaassistant.action.upload.finish");
		intentFilter.addAction("com.fenrevan.finaassistant.action.upload.delete");
		// Registered against the host activity; onDestroy unregisters it with the same instance.
		LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is cached, so the first fetch happens only once and later onCreateView calls
		// reuse the loaded grid.
		if(rootView==null){
			rootView=inflater.inflate(R.layout.fm_mortgage_car_photo, container, false);
			initView();
			if(activity.isCanShow[2]){
				if(activity.isCanEdit){
					showState=View.INVISIBLE;
					activity.bottom_ll_layout.setVisibility(View.INVISIBLE);
				}
				getData();
			}else{
				transitionLayout.showEmpty("该申请无需抵押车车辆照片");
			}
		}
		// A cached view may still be attached to its old container, and returning a view that
		// already has a parent would fail when it is added again.
		ViewGroup parent=(ViewGroup) rootView.getParent();
		if(parent!=null){
			parent.removeView(rootView);
		}
		if(showState!=-1){
			activity.bottom_ll_layout.setVisibility(showState);
		}
		return rootView;
	}
	private void getData(){
		// The literal 2 matches the isCanShow[2] index checked in onCreateView; the reply is
		// handled by callBack.
		okHttp.get(ConstantValues.uri.getUploadMortgageInfo(activity.creditApplicationId,activity.isCustomer,2,activity.creditMortgageCarId), GETMETERIALITEM, callBack);
	}

	private void initView() {
		// Used both to filter the local photo queries and to stamp newly saved photos.
		UserId= Preferences.getString(getActivity(), "UserInfo", "USERID", "");
		dao=new CreditDao(getActivity());
		transitionLayout=(TransitionLayout) rootView.findViewById(R.id.transitionLayout);
		myGridView=(MyGridView) rootView.findViewById(R.id.vehicle_photo_gv_list);
		adapter = new CarPhotoFragmentAdapter(activity,this, attachments);
		myGridView.setAdapter(adapter);
		myGridView.setOnItemClickListener(this);
		inflater=LayoutInflater.from(getActivity());

		transitionLayout.setReloadListener(this);
		transitionLayout.getChildAt(0).setBackgroundColor(Color.parseColor("#F5F5F5"));

	}

	public void takePhoto() {
		Intent intent = new Intent(getActivity(), ChoiceImageMainActivity.class);
		intent.putExtra("ChoiceImageMainActivity.TakeType", ChoiceImageMainActivity.TAKETYPE_MORE);
		startActivityForResult(intent, CAPTURE_IMAGE);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// The adapter gets the current attachments array, not the snapshot, and both
					// are the same unless a newer reply arrived.
					adapter.setAttachments(attachments);
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};

	public synchronized void assembleList() {
		// The worker writes counts into this snapshot, so if a new reply replaces attachments
		// meanwhile, the counts land on the old array.
		final AttachmentResult.Attachment[] list = attachments;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each count is the number of rows of type "8" for that category's DisplayName
				// with upload flag "0" for this user; with three categories and two saved photos
				// in the second, counts is {0,2,0}.
				final int[] counts = new int[list.length];
				for (int i = 0; i < list.length; i++) {
					// The key choice matches savePicture, which stores customer photos under
					// customerPersonInfoId and others under creditApplicationId.
					if(activity.isCustomer){
						counts[i]=dao.queryMortgage(activity.customerPersonInfoId,activity.creditMortgageCarId, "8", list[i].DisplayName, "0",UserId).size();
					}else{
						counts[i]=dao.queryMortgage(activity.creditApplicationId,activity.creditMortgageCarId, "8", list[i].DisplayName, "0",UserId).size();
					}
				}
				// After a 300 ms delay the counts are written on the handler's thread, and then
				// only message 1 updates the adapter.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < list.length; i++) {
							list[i].UploadCount = counts[i];
						}
						handler.sendEmptyMessage(1);
					}
				}, 300);
			}
		}).start();
	}
	/**
	 * Success shows the grid and starts the count pass; failure switches to the reload view, whose
	 * button calls reload().
	 */
	private OkStringCallBack callBack=new OkStringCallBack(this) {
		@Override
		public void onResponse(Object tag, Response response, String t) {
			transitionLayout.showContent();
			attachments=GsonUtils.jsonToBean(t,AttachmentResult.Attachment[].class);
			assembleList();
			// The bottom bar is shown again only in edit mode, and showState remembers it for
			// recreated views.
			if(activity.isCanEdit){
				showState=View.VISIBLE;
				activity.bottom_ll_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			transitionLayout.showReload();
		}
	};
	@Override
	public void onDestroy() {
		// Stops pending requests so no callback runs after the fragment is destroyed.
		okHttp.cancelTag(GETPHOTO);
		okHttp.cancelTag(GETMETERIALITEM);
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void reload() {
		if(activity.isCanEdit){
			showState=View.INVISIBLE;
			activity.bottom_ll_layout.setVisibility(View.INVISIBLE);
		}
		transitionLayout.showLoading();
		getData();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 500 is the request code used in onItemClick for the detail screen.
		if(requestCode == 500 && resultCode == Activity.RESULT_OK){
			reload();
		}else if(requestCode == CAPTURE_IMAGE
				&& resultCode == Activity.RESULT_OK){
			// The picker returns absolute file paths of the chosen images.
			ArrayList<String> urls = data.getStringArrayListExtra("ChoiceImageMainActivity.ResultData");
			if(urls != null  && urls.size() > 0){
				// The new rows are written first, so the recount that follows includes them.
				savePicture(urls,mAttachment.AttachmentType,mAttachment.DisplayName);
				assembleList();
			}
		}
	}
	/**
	 * Each path whose file exists becomes one Credit row flagged not uploaded; paths with no file
	 * are skipped.
	 */
	private void savePicture(ArrayList<String> urls,String attachmentType,String displayName) {
		for(int j = 0;j < urls.size();j++){
			File file = new File(urls.get(j));
			if(file.exists()){
				String photoBytes = Long.toString(file.length());
				// 读取保存的位置信息，随照片一起存入数据库
				String latitude = Preferences.getString(getActivity(), "Location", "Latitude", "");
				String longitude = Preferences.getString(getActivity(), "Location", "Longitude", "");
				String radius = Preferences.getString(getActivity(), "Location", "Radius", "");
				String addr = Preferences.getString(getActivity(), "Location", "Addr", "");
				// 根据照片创建一个md5，格式为：photoLength|photolongitude|photolatitude
				String photoMD5 = CharUtil.makeMD5(photoBytes + "|" + longitude +
						"|" + latitude);
				Credit photo = new Credit();
				photo.attachmentclass = displayName;
				photo.attachmenttype = "8";
				photo.ApplyProductName = activity.ProductName;
				photo.PhotoName = file.getName();
				photo.PhotoLatitude = latitude;
				photo.PhotoLongitude = longitude;
				photo.PhotoRadius = radius;
				photo.PhotoAddress = addr;
				photo.filePath = file.getAbsolutePath();
				photo.PhotoTime = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
				photo.Photosize = photoBytes;
				photo.PhotoMd5Hash = photoMD5;
				photo.CurrentuserId = UserId;
				photo.isuploaded = "0";
				photo.MortgageId = activity.creditMortgageCarId;
				// Customer mode stores the person id and isArchives "true", which is the key
				// assembleList queries in that mode.
				if(activity.isCustomer){
					photo.creditapplicationid = activity.customerPersonInfoId;
					photo.isArchives = true+"";
				}else{
					photo.creditapplicationid = activity.creditApplicationId;
					photo.isArchives = false+"";
				}

				long id = dao.add(photo);
				if (id != -1) {
				}
			}
		}
	}

	public boolean checkForm() {

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes attachments directly, matching the array last given to the adapter.
		AttachmentResult.Attachment attachment= attachments[position];
		Intent intent = new Intent(getActivity(),MaterialPhotographUploadDetailActivity.class);
		intent.putExtra("title", attachment.DisplayName);
		String ClassName=attachment.DisplayName;
		// This local shadows the field; in customer mode it stays true and the sample image stays
		// empty, otherwise both come from the tapped category.
		boolean CanAdd=true;
		AttachmentSampleImage image=new AttachmentSampleImage();
		if(!activity.isCustomer){
			image.AttachmentClass=attachment.DisplayName;
			image.NoteOrDescription=attachment.DisplayDescription;
			CanAdd=attachment.CanAdd;
		}
		intent.putExtra("AttachmentSampleImage",image);
		intent.putExtra("CanAdd",CanAdd);

		PreviewInfo info;
		String personName=Preferences.getString(activity, "UserInfo", "PERSONNAME", "");
		// Customer mode passes the person id as both first and third argument, a fixed archive
		// label, the stored person name and "true", and sets isApply false; otherwise it passes
		// the application id, product name and "false".
		if(activity.isCustomer){
			info = new PreviewInfo(
					activity.customerPersonInfoId,
					null,
					activity.customerPersonInfoId,
					ClassName,
					image.NoteOrDescription,
					"8",
					"档案材料",
					personName,
					"true",
					null);
			intent.putExtra("isApply",false);
		}else{
			info = new PreviewInfo(
					activity.creditApplicationId,
					null,
					activity.customerPersonInfoId,
					ClassName,
					image.NoteOrDescription,
					"8",
					activity.ProductName,
					null,
					"false",
					null);
		}
		// Taken from activity.mortgageCar rather than from activity.creditMortgageCarId.
		info.CreditMortgageId=activity.mortgageCar.CreditMortgageCarId;
		intent.putExtra("data",info);
		intent.putExtra("type",1);
		// Started from the host activity with request code 500, the code onActivityResult treats
		// as a reason to reload.
		activity.startActivityForResult(intent, 500);
	}
}
