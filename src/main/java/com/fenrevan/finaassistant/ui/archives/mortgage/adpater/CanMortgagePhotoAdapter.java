/*
 * Builds one tile per photo category for the housing photos fragment. Each tile shows the category
 * name, a required marker, a file count and an icon. Rows are inflated fresh on each getView call
 * rather than recycled. Tapping a tile asks the fragment to open that category. Tapping the camera
 * icon, which is shown only when isEdit is true, sets the fragment's current category name and
 * then starts a capture.
 */
package com.fenrevan.finaassistant.ui.archives.mortgage.adpater;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.archives.mortgage.fragment.HousingPhotosfragment;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AttachmentResult;

import java.util.ArrayList;

/**
 * 可抵押房产照片
 */
public class CanMortgagePhotoAdapter extends BaseAdapter {

    /**
     * The host fragment supplies the activity used for inflation and receives the photo callbacks.
     */
    private HousingPhotosfragment context;
    private ArrayList<AttachmentResult.Attachment> mPhotoDatas;
    private boolean isEdit;

    public CanMortgagePhotoAdapter(HousingPhotosfragment context, ArrayList<AttachmentResult.Attachment> mPhotoDatas, boolean isEdit) {
        this.context = context;
        this.mPhotoDatas = mPhotoDatas;
        this.isEdit = isEdit;
    }

    @Override
    public int getCount() {
        return mPhotoDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        final AttachmentResult.Attachment attachment = mPhotoDatas.get(position);
        View rootView = View.inflate(context.getActivity(), R.layout.item_apply_material_new, null);

        ImageView iv_must = rootView.findViewById(R.id.iv_must);
        TextView tv_name = rootView.findViewById(R.id.tv_name);
        TextView tv_image_name = rootView.findViewById(R.id.tv_image_name);
        TextView tv_count = rootView.findViewById(R.id.tv_count);
        ImageView iv_image = rootView.findViewById(R.id.iv_image);
        ImageView iv_take_photo = rootView.findViewById(R.id.iv_take_photo);
        // The root view id is set to the row position.
        rootView.setId(position);

        tv_name.setText(attachment.DisplayName);
        iv_must.setVisibility(attachment.IsMust ? View.VISIBLE : View.GONE);
        // Icons cycle through eight entries by position; for example, position 9 uses entry 1.
        iv_image.setImageResource(CharUtil.getApplyMaterialIcon(position % 8));
        // Shows FileCount over FileCount plus UploadCount; FileCount 2 and UploadCount 3 give
        // (2/5).
        tv_count.setText("(" + attachment.FileCount + "/" + (attachment.FileCount + attachment.UploadCount) + ")");
        // Only these two category names get a one-character label; any other name leaves the label
        // as inflated.
        if ("抵押房屋房产证".equals(attachment.DisplayName)) {
            tv_image_name.setText("房");
        } else if ("抵押房屋实物照片".equals(attachment.DisplayName)) {
            tv_image_name.setText("实");
        }

        if (attachment.IsMust) {
            iv_must.setVisibility(View.VISIBLE);
        } else {
            iv_must.setVisibility(View.GONE);
        }

        if (!isEdit) {
            iv_take_photo.setVisibility(View.GONE);
        }


        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.takeMortgagePhoto(attachment.DisplayName);
            }
        });

        iv_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is set first, so it is already in place when takePhoto runs.
                context.setCurrentName(attachment.DisplayName);
                context.takePhoto();

            }
        });

        return rootView;
    }
}
