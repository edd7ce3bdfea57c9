/*
 * Uses the same row layout as the apply list but is backed by UploadPhoto records. Each row shows
 * a name that PhotoUtils.detailName derives from the file path, the address, a progress label and
 * a thumbnail. The upload button calls the activity's sigleUpload with the row's position and
 * progress label. The thumbnail loads after a 0 to 9 ms delay, and only if the holder still shows
 * the same record.
 */
package com.ui.visual.photooptimize.adapter;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.entity.UploadPhoto;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.photooptimize.activity.MaterialPhotographUploadListActivity;
import com.ui.visual.photooptimize.activity.PhotoUtils;

import java.util.ArrayList;
import java.util.Random;

public class MaterialPhotographUploadListForHomeAdapter extends BaseAdapter{

	private ArrayList<UploadPhoto> datas;
	private MaterialPhotographUploadListActivity activity;
	public MaterialPhotographUploadListForHomeAdapter(MaterialPhotographUploadListActivity activity, ArrayList<UploadPhoto> datas){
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
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_material_photograph_upload_list, null);
			holder.photo_iv_photo = (ImageView) convertView.findViewById(R.id.photo_iv_photo);
			holder.photo_tv_name = (TextView) convertView.findViewById(R.id.photo_tv_name);
			holder.photo_tv_adress = (TextView) convertView.findViewById(R.id.photo_tv_adress);
			holder.photo_tv_upload_progress = (TextView) convertView.findViewById(R.id.photo_tv_upload_progress);
			holder.photo_iv_upload = (ImageView) convertView.findViewById(R.id.photo_iv_upload);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final UploadPhoto data = datas.get(position);
		holder.photo_tv_name.setText(PhotoUtils.detailName(data.getFilePath()));
		
		// A null or empty address shows as blank rather than leaving the recycled row's old text.
		holder.photo_tv_adress.setText(StringUtil.isEmpty(data.getPhotoAddress()) ? "" : data.getPhotoAddress());
		holder.photo_tv_upload_progress.setText("0%");
		holder.photo_iv_upload.setVisibility(View.VISIBLE);
		
		final ViewHolder holderRef = holder;
		// This is set before the loader is posted, so the check inside the loader compares against
		// this bind.
		holder.boundData = data;
		holder.photo_iv_upload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is fixed when the listener is created; creating a new listener on each
				// bind keeps it matched to the row's current item.
				activity.sigleUpload(position, holderRef.photo_tv_upload_progress);
			}
		});
		
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (holderRef.boundData != data) {
					return;
				}
				//本地路径前面加file://，网络图片不需要加
				String path = "file://"+data.getFilePath();
				ImageLoader.getInstance().displayImage(path, holderRef.photo_iv_photo, ImageOptions.OPTION1);
			}
		}, new Random().nextInt(10));
		return convertView;
	}
	
	
	class ViewHolder{
		public ImageView photo_iv_photo;
		public TextView  photo_tv_name;
		public TextView  photo_tv_adress;
		public TextView  photo_tv_upload_progress;
		public ImageView photo_iv_upload;
		public UploadPhoto boundData;
	}
}
