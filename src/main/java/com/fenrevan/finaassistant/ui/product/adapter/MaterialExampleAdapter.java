/*
 * Lists a material's template files, each row with a file-type icon, a name and a selection
 * checkbox. The row name and the icon both come from the template's getType() value. The checkbox
 * flips the isSelect flag stored on the template object itself, so selection lives in the data
 * list and not in the rows. After each flip notifyDataSetChanged redraws the visible rows from
 * that list, and any code holding the same list sees the current selections.
 */
package com.fenrevan.finaassistant.ui.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AttachmentResult;

import java.util.List;

public class MaterialExampleAdapter extends BaseAdapter {

	private LayoutInflater inflater;        //实例化视图布局
    /**
     * Templates shown in order; the same objects carry the selection flag that the checkbox
     * toggles.
     */
    private List<AttachmentResult.Template> datas;
	
	public MaterialExampleAdapter(Context context, List<AttachmentResult.Template> datas) 
	{
		this.datas = datas;
        inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		 
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.item_lv_product_material_example, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		final AttachmentResult.Template template = datas.get(position);
		 
		String type = template.getType();
		// The shown name is FileName with the type string appended; when FileName is empty only
		// the type string shows. Example: FileName "form" and type "pdf" give "formpdf".
		holder.name.setText(StringUtil.isEmpty(template.FileName) ? "" + type : template.FileName + type);
		
		// "xlsx" and "docx" are checked before "xls" and "doc", which they contain
		if (type.contains("xlsx")) 
		{
			holder.type.setBackgroundResource(R.drawable.icon_filetype_xlsx);
		} 
		else if (type.contains("xls")) 
		{
			holder.type.setBackgroundResource(R.drawable.icon_filetype_xls);
		} 
		else if (type.contains("pdf")) 
		{
			holder.type.setBackgroundResource(R.drawable.icon_filetype_pdf);
		}
		else if (type.contains("docx")) 
		{
			holder.type.setBackgroundResource(R.drawable.icon_filetype_docx);
		} 
		else if (type.contains("doc")) 
		{
			holder.type.setBackgroundResource(R.drawable.icon_filetype_doc);
		} 
		else if (type.contains("rar")) 
		{
			holder.type.setBackgroundResource(R.drawable.icon_filetype_rar);
		} 
		else if (type.contains("zip")) 
		{
			holder.type.setBackgroundResource(R.drawable.icon_filetype_zip);
		} 
		else if (type.contains("ppt")) 
		{
			holder.type.setBackgroundResource(R.drawable.icon_filetype_ppt);
		} 
		else if (type.contains("jpg")) 
		{
			holder.type.setBackgroundResource(R.drawable.icon_filetype_jpg);
		} 
		else if (type.contains("png")) 
		{
			holder.type.setBackgroundResource(R.drawable.icon_filetype_png);
		}
		else 
		{
			// Reached when the type contains none of the listed substrings. Because
			// String.contains is case-sensitive, an upper-case type such as "PDF" also lands here.
			holder.type.setBackgroundResource(R.drawable.icon_filetype_unknown);
		}

		// The checkbox image is redrawn from isSelect on every bind, so a recycled row reflects
		// the template now at its position.
		holder.state.setBackgroundResource(template.isSelect ? R.drawable.ic_checkbox_blue_select : R.drawable.ic_checkbox_blue_normal);
		holder.state.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: tapping an unselected row sets isSelect to true, and the redraw swaps
				// the icon to ic_checkbox_blue_select; a second tap reverses it.
				template.isSelect = !template.isSelect;
				notifyDataSetChanged();
			}
		});
		 
        return convertView;
	}

	private class ViewHolder 
	{
        ImageView type;
        ImageView state;
        TextView name;
        
        public ViewHolder(View v)
        {
        	type = (ImageView) v.findViewById(R.id.iv_product_example_type);
        	state = (ImageView) v.findViewById(R.id.iv_product_example_state);
        	name = (TextView) v.findViewById(R.id.iv_product_example_name);
        }
	}
}
