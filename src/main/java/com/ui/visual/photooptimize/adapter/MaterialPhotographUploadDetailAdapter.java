/*
 * Shows the photos of one material group in rows with name, address, time, size, an upload or
 * error badge and a thumbnail that may come from a local file or from the server, and keeps the
 * host activity's toolbar in step with the selection. Which controls a row shows depends on the
 * activity's state: state 1 shows delete buttons on the current user's photos, and other states
 * show checkboxes. notifyDataSetChanged works out whether everything is selected and which bulk
 * actions apply, writes state 2 or 3 back to the activity, then redraws.
 */
package com.ui.visual.photooptimize.adapter;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.entity.Photo;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.photooptimize.activity.MaterialPhotographUploadDetailActivity;

import java.util.ArrayList;
import java.util.Random;

public class MaterialPhotographUploadDetailAdapter extends BaseAdapter{

	private ArrayList<Photo> datas;
	private MaterialPhotographUploadDetailActivity activity;
	
	public MaterialPhotographUploadDetailAdapter(MaterialPhotographUploadDetailActivity activity, ArrayList<Photo> datas){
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
			convertView = View.inflate(activity, R.layout.item_material_photograph_upload_detail, null);
			holder.photo_iv_photo = (ImageView) convertView.findViewById(R.id.photo_iv_photo);
			holder.photo_tv_name = (TextView) convertView.findViewById(R.id.photo_tv_name);
			holder.photo_tv_adress = (TextView) convertView.findViewById(R.id.photo_tv_adress);
			holder.photo_tv_time = (TextView) convertView.findViewById(R.id.photo_tv_time);
			holder.photo_tv_filesize = (TextView) convertView.findViewById(R.id.photo_tv_filesize);
			holder.photo_iv_delete = (ImageView) convertView.findViewById(R.id.photo_iv_delete);
			holder.photo_iv_select = (ImageView) convertView.findViewById(R.id.photo_iv_select);
			holder.photo_iv_upload = (ImageView) convertView.findViewById(R.id.photo_iv_upload);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Photo data = datas.get(position);
		holder.photo_tv_name.setText(StringUtil.isEmpty(data.photoName) ? "" : data.photoName);
		holder.photo_tv_adress.setText(StringUtil.isEmpty(data.PhotoAddress) ? "" : data.PhotoAddress);
		holder.photo_tv_time.setText(StringUtil.isEmpty(data.phtotoTime) ? "" : data.phtotoTime);
		// PhotoBytes is a string; when it is not empty it must hold a decimal number, or parseLong
		// throws NumberFormatException during binding.
		if(StringUtil.isNotEmpty(data.PhotoBytes)&&Long.parseLong(data.PhotoBytes) > 0){
			holder.photo_tv_filesize.setVisibility(View.VISIBLE);
			holder.photo_tv_filesize.setText(CharUtil.setPhotoSize(Long.parseLong(data.PhotoBytes)));
		}else{
			holder.photo_tv_filesize.setVisibility(View.GONE);
		}
		
		// imageType 1 shows the upload badge and 3 the error badge; any other type, including 2,
		// which the loader below treats as a server image, hides it.
		if(data.imageType == 1){
			holder.photo_iv_upload.setImageResource(R.drawable.icon_photo_upload);
			holder.photo_iv_upload.setVisibility(View.VISIBLE);
		}else if(data.imageType == 3){
			holder.photo_iv_upload.setImageResource(R.drawable.icon_photo_error);
			holder.photo_iv_upload.setVisibility(View.VISIBLE);
		}else{
			holder.photo_iv_upload.setVisibility(View.GONE);
		}
		
		holder.photo_iv_upload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap uploads only a pending photo (type 1) in state 1; taps on the error badge,
				// or taps made in selection states, do nothing.
				if(activity.getCurrentSelectState() == 1 && data.imageType == 1){
					activity.upLoadSingle(data);
				}
			}
		});
		
		final ViewHolder holderRef = holder;
		// The photo is stored as the ImageView's tag and checked again when the delayed load runs,
		// so a recycled row does not get a stale thumbnail.
		holder.photo_iv_photo.setTag(data);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(holderRef.photo_iv_photo.getTag() != data)
					return;
				//本地路径前面加file://，网络图片不需要加
				String path;
				if(data.imageType == 2){
					if(!data.RawURL.contains("http"))
						path = ConstantValues.HOST+data.RawURL;
					else
						path = data.RawURL;
				}
				else
					path = "file://"+data.RawURL;
				
				Log.i("111", "path : "+path);
				ImageLoader.getInstance().displayImage(path, holderRef.photo_iv_photo, ImageOptions.OPTION1);
			}
		}, new Random().nextInt(10));
		// When adding is not allowed, every control is hidden, which overrides the badge
		// visibility set above, so this block must stay after that code.
		if(activity.getCanAdd()){
			if(activity.getCurrentSelectState() == 1){
				if(StringUtil.isNotEmpty(activity.getUserId_2()) && activity.getUserId_2().equals(data.UploadPerson))
					holder.photo_iv_delete.setVisibility(View.VISIBLE);
				else
					holder.photo_iv_delete.setVisibility(View.GONE);
				holder.photo_iv_select.setVisibility(View.GONE);
			}else{
				if( StringUtil.isNotEmpty(activity.getUserId_2()) && activity.getUserId_2().equals(data.UploadPerson) )
					holder.photo_iv_select.setVisibility(View.VISIBLE);
				else
					holder.photo_iv_select.setVisibility(View.GONE);
				holder.photo_iv_delete.setVisibility(View.GONE);
			}
		}else{
			holder.photo_iv_delete.setVisibility(View.GONE);
			holder.photo_iv_select.setVisibility(View.GONE);
			holder.photo_iv_upload.setVisibility(View.GONE);
		}
		
		if(data.isSelect){
			holder.photo_iv_select.setBackgroundResource(R.drawable.ic_product_checkbox_select);
		}else{
			holder.photo_iv_select.setBackgroundResource(R.drawable.ic_product_checkbox_normal);
		}
		
		holder.photo_iv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.showDeleteSingleDialog(data);
			}
		});
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// State 1 leaves the toolbar alone. In other states, only local photos and server photos
		// uploaded by the current user count; getUserId_2 must be non-null whenever a type 2 photo
		// is present.
		if(activity.getCurrentSelectState() != 1){
			boolean isAllSelect = true;
			boolean isNoUpload = true;
			boolean isNoDelete = true;
			if(datas != null && datas.size() > 0){
				for(int i=0; i<datas.size(); i++){
					Photo photo = datas.get(i);
					if(photo.imageType != 2 || (photo.imageType == 2 && activity.getUserId_2().equals(photo.UploadPerson))){
						// Any counted photo that is not selected clears isAllSelect; a selected
						// local photo enables both delete and upload, and a selected server photo
						// enables only delete. For example, a selected local photo plus an
						// unselected own server photo gives state 2 with both buttons enabled.
						if(!photo.isSelect){
							isAllSelect = false;
						}else{
							if(photo.imageType != 2){
								isNoDelete = false;
								isNoUpload = false;
							}else{
								isNoDelete = false;
							}
						}
					}
				}
			}
			if(activity.getCanAdd()){
				// An empty list, or one with no counted photos, leaves isAllSelect true, so the
				// deselect-all label and state 3 are shown.
				if(isAllSelect){
					activity.getmTopSelect().setText("全不选");
					activity.setCurrentSelectState( 3);
				}else{
					activity.getmTopSelect().setText("全选");
					activity.setCurrentSelectState(2);
				}
				if(isNoDelete){
					activity.getmDelete().setEnabled(false);
				}else{
					activity.getmDelete().setEnabled(true);
				}
				if(isNoUpload){
					activity.getmUpload().setEnabled(false);
				}else{
					activity.getmUpload().setEnabled(true);
				}
			}
		}
		// super runs last so the rows redraw using the state just written.
		super.notifyDataSetChanged();
	}
	
	class ViewHolder{
		public ImageView photo_iv_photo;
		public TextView photo_tv_name;
		public TextView photo_tv_adress;
		public TextView photo_tv_time;
		public TextView photo_tv_filesize;
		
		public ImageView photo_iv_upload;
		public ImageView photo_iv_delete;
		public ImageView photo_iv_select;
	}
}
