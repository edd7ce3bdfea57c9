/*
 * Shows one button per entry from the parallel arrays names and pictures, matched by index;
 * getCount uses names.length, so pictures must be at least as long. Each call inflates a fresh
 * view. The public alreadyOpened flag adds a badge to the entry whose name matches one fixed text.
 */
package com.ui.visual.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

public class MainTopAdapter extends BaseAdapter {

    private Context context;

    private String[] names;
    private int[] pictures;

    /**
     * 是否已经开通了专家服务，开通后显示已开通标识
     */
    public boolean alreadyOpened = false;

    public MainTopAdapter(Context context, String[] names, int[] pictures) {
        this.context = context;
        this.names = names;
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and nothing hides the badge explicitly, so its
        // default visibility comes from the layout.
        View view = View.inflate(context, R.layout.item_home_top_button, null);
        ImageView mIvImage = (ImageView) view.findViewById(R.id.iv_image);
        ImageView mIvAlreadyOpened = (ImageView) view.findViewById(R.id.iv_already_opened);
        TextView mTvName = (TextView) view.findViewById(R.id.tv_name);

        mIvImage.setImageResource(pictures[position]);
        mTvName.setText(names[position]);

        // The badge appears only when the name matches exactly and alreadyOpened is true; a change
        // to the flag shows on the next getView, for example after notifyDataSetChanged.
        if (StringUtil.isSame("专家融资服务", names[position])) {
            if (this.alreadyOpened) {
                mIvAlreadyOpened.setVisibility(View.VISIBLE);
            }
        }

        return view;

    }

}
