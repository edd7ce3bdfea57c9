/*
 * Lists application materials in one of two modes. When type is 1 and mustChooseOne is non-null,
 * each row is a must-choose-one group; otherwise each row is a single attachment. getCount,
 * getItem and getView test the same condition, so the row count and the row contents always come
 * from the same list. Tapping a group row opens another MaterialActivity for that group, and
 * tapping an attachment opens ExampleActivity with it. Rows are recycled through a ViewHolder kept
 * in the view's tag.
 */
package com.fenrevan.finaassistant.ui.product.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.product.ExampleActivity;
import com.fenrevan.finaassistant.ui.product.MaterialActivity;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AttachmentResult;

import java.util.List;

public class MaterialAdapter extends BaseAdapter {

	private LayoutInflater inflater;        //实例化视图布局
    private Context context;
    private List<AttachmentResult.Attachment> attachments;
    private List<AttachmentResult.MustChooseOne> mustChooseOne;
    /**
     * Mode selector: 1 together with a non-null group list gives group rows. Any other value, or a
     * null group list, gives attachment rows, and then attachments must be non-null.
     */
    private int type;
	
	public MaterialAdapter(Context context, List<AttachmentResult.Attachment> attachments, List<AttachmentResult.MustChooseOne> mustChooseOne, int type) 
	{
		this.type = type;
		this.context = context;
		this.attachments = attachments;
		this.mustChooseOne = mustChooseOne;
        inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// Example: type 1 with a null mustChooseOne falls back to attachments.size(), matching the
		// branch getView takes.
		return type == 1 && mustChooseOne != null ? mustChooseOne.size() : attachments.size();
	}

	@Override
	public Object getItem(int position) {
		return type == 1 && mustChooseOne != null ? mustChooseOne.get(position) : attachments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		 
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.item_lv_product_material, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The title strip is hidden on every row, so only the body part of the layout is shown.
		holder.titlebg.setVisibility(View.GONE);
		
		 if(type == 1 && mustChooseOne != null)
		 {
			 final AttachmentResult.MustChooseOne group = mustChooseOne.get(position);
			 holder.bodyName.setText(group.GroupName);
			 holder.bodyTip.setVisibility(View.GONE);
			 // The listener is set again on every bind, so a recycled row opens the group at its
			 // current position rather than the one it showed before.
			 holder.bodybg.setOnClickListener(new View.OnClickListener() 
			 {
			    @Override
				public void onClick(View v) 
			    {
			    	Intent intent = new Intent(context, MaterialActivity.class);
			    	intent.putExtra("Type",type);
			    	intent.putExtra("Title",group.GroupName);
			    	// Precondition for group mode: the context must be a MaterialActivity, because
			    	// its productId and attachmentResult are read here when the row is tapped; any
			    	// other Context throws ClassCastException on the tap.
			    	intent.putExtra("ProductId",((MaterialActivity) context).productId);
			    	intent.putExtra("attachmentResult", ((MaterialActivity) context).attachmentResult);
			    	// The group travels as an Intent extra, so its type must be Serializable or
			    	// Parcelable; the new screen gets the same Type value, the group name as Title
			    	// and the parent's product data.
			    	intent.putExtra("MustChooseOne",group);
			    	context.startActivity(intent);
				}
			});
		 }
		 else
		 {
			 final AttachmentResult.Attachment attachment = attachments.get(position);
			 holder.bodyName.setText(attachment.DisplayName);
			 // Visibility follows isShowText while the tip text is set on every bind, so a
			 // recycled row never shows stale tip text.
			 holder.bodyTip.setVisibility(attachment.isShowText ? View.VISIBLE : View.GONE);
			 holder.bodyTip.setText("需下载申请表填写");
			 holder.bodybg.setOnClickListener(new View.OnClickListener() {
				 @Override
				public void onClick(View v) {
					 Intent intent = new Intent(context, ExampleActivity.class);
					 // The whole attachment object is passed under the key "Data" for
					 // ExampleActivity to read.
					 intent.putExtra("Data", attachment);
					 context.startActivity(intent);
				}
			});
		 }
        return convertView;
	}

	private class ViewHolder 
	{
		View titlebg;
		TextView titleName;
		
		View bodybg;
		TextView bodyTip;
		TextView bodyName;
        
        public ViewHolder(View v)
        {
        	titlebg = v.findViewById(R.id.rl_product_titlebg);
        	titleName = (TextView) v.findViewById(R.id.tv_product_titleName);
        	
        	bodybg = v.findViewById(R.id.rl_product_bodybg);
        	bodyTip = (TextView) v.findViewById(R.id.tv_product_tip);
        	bodyName = (TextView) v.findViewById(R.id.tv_product_materialName);
        }
	}
}
