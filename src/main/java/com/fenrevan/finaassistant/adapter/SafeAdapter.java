/*
 * Lists a fixed array of labels as rows in a caller-chosen layout, hiding the divider after the
 * last row. The two constructors set the row mode: one takes the ac_tag flag, and the other takes
 * an icon array and leaves ac_tag at 0.
 */
package com.fenrevan.finaassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.R;

public class SafeAdapter extends BaseAdapter {
	private String[] Save_setData;
	private int ResId;
	private Context context;
	protected LayoutInflater inflater;
	/**
	 * A value of 0 sets each row's icon from imageResource, 1 hides the arrow, and any other value
	 * changes neither.
	 */
	private int ac_tag;
	private int[] imageResource;

	public SafeAdapter(Context context, String[] save_setData,int resId,int ac_tag) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.ResId = resId;
		this.ac_tag=ac_tag;
		this.Save_setData = save_setData;
		
	}
	/**
	 * Leaves ac_tag at its default of 0, so getView reads imageResource[position]; the array needs
	 * an entry for every label.
	 */
	public SafeAdapter(Context context, String[] save_setData,int resId,int[] imageResource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.ResId = resId;
		this.imageResource=imageResource;
		this.Save_setData = save_setData;
		
	}

	@Override
	public int getCount() {
		return Save_setData.length;
	}

	@Override
	public Object getItem(int position) {
		return Save_setData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			convertView=inflater.inflate(ResId, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
    	holder.safe_set.setText(Save_setData[position]);
    	
    
    	// The last row drops its divider, and the else branch restores it when a recycled view is
    	// reused at another position.
    	if(position==(Save_setData.length-1)){
    		holder.view_line.setVisibility(View.GONE);
    		}else{
    			holder.view_line.setVisibility(View.VISIBLE);
    			
    		}
    	
    	if(ac_tag==0){
    		holder.iv_about_image.setBackgroundResource(imageResource[position]);
    	}else if(ac_tag==1){
    		holder.iv_arrow.setVisibility(View.GONE);
    	}
		return convertView;
	}
    
    /**
     * Static, so it keeps no reference to the adapter; it caches the four child views once per
     * inflated row.
     */
    private static class ViewHolder {
    	TextView safe_set;
    	ImageView iv_arrow;
    	View view_line;
    	ImageView iv_about_image;
    	public ViewHolder(View view){
    		safe_set=(TextView) view.findViewById(R.id.safe_set);
    		view_line=view.findViewById(R.id.view_line);
    		iv_arrow=(ImageView) view.findViewById(R.id.iv_arrow);
    		iv_about_image=(ImageView) view.findViewById(R.id.iv_about_image);
    	}
	}
    
}
