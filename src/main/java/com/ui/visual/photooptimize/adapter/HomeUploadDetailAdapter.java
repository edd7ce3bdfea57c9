/*
 * Shows locally stored photos that are waiting for upload, one row per photo, with the file name,
 * address, size and a thumbnail, and lets the user start an upload or open the detail screen for
 * the photo's attachment group. getView fills a recycled ViewHolder and wires the upload button to
 * an UploadTask, guarded by the static PhotoUtils.isUploading flag. The source button is routed by
 * the photo's attachment class. Every detail screen is MaterialPhotographUploadDetailActivity,
 * started for result with request code 100, so the host activity receives the outcome.
 */
package com.ui.visual.photooptimize.adapter;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.entity.PreviewInfo;
import com.fenrevan.finaassistant.entity.UploadPhoto;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.utils.Network;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.photooptimize.activity.HomeUploadDetailActivity;
import com.ui.visual.photooptimize.activity.MaterialPhotographUploadDetailActivity;
import com.ui.visual.photooptimize.activity.PhotoUtils;
import com.ui.visual.upload.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class HomeUploadDetailAdapter extends BaseAdapter{

	private ArrayList<UploadPhoto> datas;
	private HomeUploadDetailActivity activity;
	
	public HomeUploadDetailAdapter(HomeUploadDetailActivity activity, ArrayList<UploadPhoto> datas){
		this.activity = activity;
		this.datas = datas;
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are inflated and looked up only for a new row; a recycled row reuses the
		// holder stored in its tag, so every field below must be reset on each bind.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_home_upload_detail, null);
			holder.photo_iv_photo = (ImageView) convertView.findViewById(R.id.photo_iv_photo);
			holder.photo_tv_name = (TextView) convertView.findViewById(R.id.photo_tv_name);
			holder.photo_tv_adress = (TextView) convertView.findViewById(R.id.photo_tv_adress);
			holder.photo_tv_filesize = (TextView) convertView.findViewById(R.id.photo_tv_filesize);
			holder.photo_iv_upload = (ImageView) convertView.findViewById(R.id.photo_iv_upload);
			
			holder.photo_iv_source = (TextView) convertView.findViewById(R.id.photo_iv_source);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final UploadPhoto data = datas.get(position);
		holder.photo_tv_name.setText(PhotoUtils.detailName(data.getFilePath()));
		holder.photo_tv_adress.setText(StringUtil.isEmpty(data.getPhotoAddress()) ? "" : data.getPhotoAddress());
		// The size line is shown only for a positive byte count; zero or less hides it so a
		// recycled row never keeps an old size.
		if(StringUtil.isNotEmpty(data.getPhotoBytes()+"")&&data.getPhotoBytes() > 0){
			holder.photo_tv_filesize.setVisibility(View.VISIBLE);
			holder.photo_tv_filesize.setText(CharUtil.setPhotoSize(data.getPhotoBytes()));
		}else{
			holder.photo_tv_filesize.setVisibility(View.GONE);
		}
		
		holder.photo_iv_upload.setVisibility(View.VISIBLE);
		holder.photo_iv_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Network.isConnected(activity)){
					// isUploading is static and shared across screens; while it is set, further
					// taps do nothing, which keeps rapid taps from starting several UploadTasks
					// for one file.
					if(!PhotoUtils.isUploading){
						PhotoUtils.isUploading = true;
						PromptManager.showProgressNoCancleDialog(activity, "", "文件上传中...") ;
						
						UploadPhoto uploadParamsInfo = datas.get(position);
						uploadParamsInfo.setMyFile(new File(uploadParamsInfo.getFilePath()));
						UploadTask uploadTask = new UploadTask(activity,uploadParamsInfo);
						uploadTask.start();
						
						// This timer clears the busy flag 1500 ms after the task starts, whatever
						// state the upload is in by then.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								PhotoUtils.isUploading = false;
							}
						}, 1500);
					}
				}else{
					PromptManager.showToast(activity, R.string.fail_message);
				}
			}
		});
		
		holder.photo_iv_source.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A non-empty ReattachNoticeId wins over the attachment class; otherwise the class
				// is compared with four fixed labels, and any other value, null included, falls
				// through to the generic detail screen.
				if(StringUtil.isNotEmpty(data.ReattachNoticeId)){
					PhotoUtils.startPatchDetail(activity,data);
				}else if("签约照片".equals(data.getAttachmentclass())){
					showMaterailAttachment(data,1);
				}else if("快递单号照片".equals(data.getAttachmentclass())){
					showMaterailAttachment(data,2);
				}else if("借款人单签的合同照片".equals(data.getAttachmentclass())){
					showSigleAttachement(data);
				}else if("借款双方终签的合同照片".equals(data.getAttachmentclass())){
					showFinalAttachement(data);
				}else{
					Intent intent = new Intent();
					intent.setClass(activity, MaterialPhotographUploadDetailActivity.class);
					intent.putExtra("CanAdd", true);
					// isArchives picks the screen type: "false" gives TAG_DEFAULT, "true" gives
					// TAG_MOTEGAGE with isApply false, and any other value sends no type extra.
					if("false".equals(data.getIsArchives())){
						intent.putExtra("type", MaterialPhotographUploadDetailActivity.TAG_DEFAULT);
					}else if("true".equals(data.getIsArchives())){
						intent.putExtra("type", MaterialPhotographUploadDetailActivity.TAG_MOTEGAGE);
						intent.putExtra("isApply", false);
					}
					
					PreviewInfo previewInfo = PhotoUtils.uploadParamsInfoToPreviewInfo(data);
					
					intent.putExtra("data", previewInfo);
					activity.startActivityForResult(intent, 100);
				}
				
			}
		});
		
		
		// The holder records which photo it now shows, so that the delayed loader can skip a row
		// that was recycled for another position before it ran.
		final ViewHolder holderRef = holder;
		holder.boundData = data;
		// The load is posted on a Handler with a random 0 to 9 ms delay, so it runs after getView
		// has returned.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(holderRef.boundData != data){
					return;
				}
				//本地路径前面加file://，网络图片不需要加
				String path = "file://"+data.getFilePath();
				ImageLoader.getInstance().displayImage(path, holderRef.photo_iv_photo, ImageOptions.OPTION1);
			}
		}, new Random().nextInt(10));
		return convertView;
	}
	
	
	/**
	 * Opens the final-signed contract screen; this and showSigleAttachement differ only in the
	 * title and the sixth PreviewInfo argument, "3" here and "2" there.
	 */
	private void showFinalAttachement(UploadPhoto data) {
		Intent intent = new Intent(activity, MaterialPhotographUploadDetailActivity.class);
		intent.putExtra("CanAdd", true);
		intent.putExtra("title", "《双方终签版》");
		PreviewInfo dataInfo = new PreviewInfo(data.getCreditapplicationid(),null,null,data.getAttachmentclass(),null,"3","", 
				data.getCustomerName(), "0",data.contractConfigId);
		intent.putExtra("data", dataInfo);
		activity.startActivityForResult(intent, 100);
	}

	private void showSigleAttachement(UploadPhoto data) {
		Intent intent = new Intent(activity, MaterialPhotographUploadDetailActivity.class);
		intent.putExtra("CanAdd", true);
		intent.putExtra("title", "《借款人单签版》");
		PreviewInfo dataInfo = new PreviewInfo(data.getCreditapplicationid(),null,null,data.getAttachmentclass(),null,"2","", 
				data.getCustomerName(), "0",data.contractConfigId);
		intent.putExtra("data", dataInfo);
		activity.startActivityForResult(intent, 100);
	}

	/**
	 * @param curIndex 1-->签约照片，2-->快递单号照片
	 */
	public void showMaterailAttachment(UploadPhoto data, int curIndex) {
		// curIndex 2 selects the express-slip title and any other value selects the signing title;
		// unlike the contract helpers, this passes the photo's own attachment type and marks the
		// screen as sign-in info with TAG_SIGNIN.
		Intent intent = new Intent(activity, MaterialPhotographUploadDetailActivity.class);
		intent.putExtra("title", curIndex == 2 ? "签约快递单照片" : "借款签约照片");
		intent.putExtra("CanAdd", true);
		intent.putExtra("isSignInfo", true);
		intent.putExtra("type", MaterialPhotographUploadDetailActivity.TAG_SIGNIN);
		Log.i("111","name  : "+data.getCustomerName());
		PreviewInfo dataInfo = new PreviewInfo(data.getCreditapplicationid(), null, null, data.getAttachmentclass(), null, data.getAttachmenttype(),
				"", data.getCustomerName(), "false", null);
		intent.putExtra("data", dataInfo);
		activity.startActivityForResult(intent, 100);
	}

	class ViewHolder{
		public ImageView photo_iv_photo;
		public TextView photo_tv_name;
		public TextView photo_tv_adress;
		public TextView photo_tv_filesize;
		
		public ImageView photo_iv_upload;
		public TextView photo_iv_source;
		public UploadPhoto boundData;
	}
}
