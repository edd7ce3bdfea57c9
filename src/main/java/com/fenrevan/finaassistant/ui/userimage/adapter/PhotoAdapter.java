/*
 * Grid adapter that shows a thumbnail of each local image through Universal Image Loader. It
 * starts with an empty list, so it can be attached before any data exists. setList swaps in a new
 * list but does not call notifyDataSetChanged, so the caller must.
 */
package com.fenrevan.finaassistant.ui.userimage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenrevan.finaassistant.ui.userimage.bean.MobileImage;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.jinduoduo100.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机相册图片的缩略图网格
 */
public class PhotoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * This empty default keeps getCount returning 0 before setList is called.
     */
    private List<MobileImage> lists = new ArrayList<>();

    public PhotoAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setList(List<MobileImage> lists) {
        this.lists = lists;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_choice_image_image, null);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_choice_image);
        ImageLoader.getInstance().displayImage("file://" + lists.get(position).path, image, ImageOptions.OPTION1);
        return convertView;
    }
}
