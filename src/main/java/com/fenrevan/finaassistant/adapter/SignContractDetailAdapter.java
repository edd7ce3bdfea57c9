/*
 * Shows exactly two rows, one for the borrower's single-signed contract and one for the final
 * signed contract. Each row has an icon, a short label, an uploaded/total counter and a take-photo
 * button. Counts and button visibility are read from public fields of the host
 * SignContractDetailNewActivity on every bind. Tapping the button calls back into that activity
 * with the row's position.
 */
package com.fenrevan.finaassistant.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.activity.SignContractDetailNewActivity;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.jinduoduo100.R;

public class SignContractDetailAdapter extends BaseAdapter {

	/**
	 * Short labels paired by index with name; getCount uses name.length, so both arrays must keep
	 * the same length.
	 */
	private String[] image_name=new String[]{"单","终"};
	private SignContractDetailNewActivity context;
	private String[] name=new String[]{"借款人单签版","双方终签版"};

	public SignContractDetailAdapter(SignContractDetailNewActivity context) {
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return name.length;
	}

	@Override
	public Object getItem(int position) {
		return name[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=View.inflate(context, R.layout.item_apply_material_new, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);		 
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// The icon index cycles modulo 8, and with only two rows it is just 0 or 1.
		holder.iv_image.setImageResource(CharUtil.getApplyMaterialIcon(position%8));
		holder.tv_name.setText(name[position]);
		holder.tv_image_name.setText(image_name[position]);
		// Copied to a final local so the anonymous click listener can capture this row's position.
		final int normalLoanStagePosition = position;
		String showMessage ;
		// Row 0 uses the single-signed counters and any other row uses the final ones; e.g. 2
		// uploaded and 3 not uploaded shows (2/5).
		if(position==0){
			int totalCount = context.sigleUploadedCount + context.sigleNotCount;
			showMessage = "(" + context.sigleUploadedCount + "/" + totalCount + ")" ;
			holder.iv_take_photo.setVisibility(context.sigleCanTake ? View.VISIBLE : View.GONE);
		} else{
			int totalCount = context.finalUploadedCount + context.finalNotCount;
			showMessage = "(" + context.finalUploadedCount + "/" + totalCount + ")" ;
			holder.iv_take_photo.setVisibility(context.finalCanTake ? View.VISIBLE : View.GONE);
		}
		holder.tv_count.setText(showMessage);
		// A new listener is set on each bind, so a recycled view always reports its current row
		// rather than the one it was first made for.
		holder.iv_take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.showSureDialog(normalLoanStagePosition);
			}
		});
		
		return convertView;
	}

	public class ViewHolder{
		ImageView iv_take_photo;
		ImageView iv_image;
		TextView tv_image_name;
		TextView tv_name;
		TextView tv_count;

		public ViewHolder(View v){
			iv_take_photo = (ImageView) v.findViewById(R.id.iv_take_photo);
			iv_image = (ImageView) v.findViewById(R.id.iv_image);
			tv_image_name = (TextView) v.findViewById(R.id.tv_image_name);
			tv_name = (TextView) v.findViewById(R.id.tv_name);
			tv_count = (TextView) v.findViewById(R.id.tv_count);
		}
	}
}
