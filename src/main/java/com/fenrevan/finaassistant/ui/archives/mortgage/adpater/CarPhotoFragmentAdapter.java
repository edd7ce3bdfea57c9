/*
 * Shows one row per attachment category of a mortgageable car, with an icon, the category name, a
 * one-character badge for three known categories, a file count and a required marker. Tapping a
 * row's camera button stores that category on the fragment and then asks the fragment to take a
 * photo, so the new photo is tied to the right category. The array can be replaced through
 * setAttachments, and the camera button is hidden while the activity is read-only.
 */
package com.fenrevan.finaassistant.ui.archives.mortgage.adpater;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageCarActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.fragment.CarPhotoFragment;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AttachmentResult;

public class CarPhotoFragmentAdapter extends BaseAdapter{
	
	private CanMortgageCarActivity context;
	private AttachmentResult.Attachment[] attachments;
	private CarPhotoFragment fragment;
	
	public CarPhotoFragmentAdapter(CanMortgageCarActivity context, CarPhotoFragment fragment, AttachmentResult.Attachment[] attachments) {
		this.context = context;
		this.fragment = fragment;
		this.attachments = attachments;
	}
	
	/**
	 * Only swaps the array; the list shows the new data once the adapter is notified or redrawn.
	 */
	public void setAttachments(AttachmentResult.Attachment[] attachments) {
		this.attachments = attachments;
	}

	@Override
	public int getCount() {
		// The array must be non-null, since its length is read directly.
		return attachments.length;
	}

	@Override
	public Object getItem(int position) {
		return attachments[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_apply_material_new, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AttachmentResult.Attachment attachment = attachments[position];
		// The icon index cycles through eight values, so position 8 gets the same icon as position
		// 0.
		holder.iv_image.setImageResource(CharUtil.getApplyMaterialIcon((position%8)));
		if (StringUtil.isNotEmpty(attachment.DisplayName)) {
			String name = attachment.DisplayName;
			String image_name = attachment.DisplayName;
			// Three known category names get a single-character badge; any other name is shown in
			// full in the badge.
			if(attachment.DisplayName.equals("抵押车辆登记证")){
				image_name="登";
			} else if(attachment.DisplayName.equals("抵押车辆行驶证")){
				image_name="行";
			} else if (attachment.DisplayName.equals("抵押车辆实物照片")){
				image_name="实";
			}
			holder.tv_name.setText(name);
			holder.tv_image_name.setText(image_name);
		}
		
		// Example: UploadCount 2 and FileCount 3 display as "(3/5)".
		int total = attachment.UploadCount + attachment.FileCount;
		holder.tv_count.setText("(" + attachment.FileCount + "/" + total +")");
		holder.iv_must.setVisibility(attachment.IsMust ? View.VISIBLE : View.GONE);
		
		
		holder.iv_take_photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// mAttachment must be set before takePhoto so the fragment knows which category
				// the photo is for.
				fragment.mAttachment = attachment;
				fragment.takePhoto();
			}
		});
		
		
		if (!context.isCanEdit) {
			holder.iv_take_photo.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView iv_take_photo;
		ImageView iv_image;
		ImageView iv_must;
		TextView tv_name;
		TextView tv_image_name;
		TextView tv_count;
		
		public ViewHolder(View v) {
			iv_take_photo = (ImageView) v.findViewById(R.id.iv_take_photo);
			iv_image = (ImageView) v.findViewById(R.id.iv_image);
			iv_must = (ImageView) v.findViewById(R.id.iv_must);
			tv_image_name = (TextView) v.findViewById(R.id.tv_image_name);
			tv_name = (TextView) v.findViewById(R.id.tv_name);
			tv_count = (TextView) v.findViewById(R.id.tv_count);
		}
	}
}
