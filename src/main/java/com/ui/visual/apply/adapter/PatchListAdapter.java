/*
 * Shows the patch requests of a PatchListActivity as rows with a name, patch type, creation time,
 * note and thumbnail. A tap on a row opens MaterialPhotographUploadDetailActivity for that item.
 * The list given to the constructor is kept by reference, so changes the activity makes to it show
 * up after a refresh. The detail screen is started for result with request code 200, so the
 * activity gets the outcome in onActivityResult.
 */
package com.ui.visual.apply.adapter;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.entity.PreviewInfo;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.activity.PatchListActivity;
import com.ui.visual.apply.bean.Patch;
import com.ui.visual.photooptimize.activity.MaterialPhotographUploadDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PatchListAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    /**
     * The empty list is replaced by the constructor argument, which must not be null, since
     * getCount calls size() on it.
     */
    private List<Patch.PatchItem> lists = new ArrayList<Patch.PatchItem>();

    private PatchListActivity activity;

    public PatchListAdapter(PatchListActivity activity, List<Patch.PatchItem> lists)
    {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.lists = lists;
    }

    @Override
    public int getCount()
    {
        return lists.size();
    }

    @Override
    public Object getItem(int position)
    {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A row is inflated once and its holder kept as the tag; recycled rows reuse it.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_lv_patch_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // ReattachType 1 is shown as overwrite and any other value as add. CreateDateTime is
        // rewritten from yyyy-MM-dd'T'HH:mm:ss to yyyy-MM-dd HH:mm, which drops the T and the
        // seconds.
        final Patch.PatchItem patchItem = lists.get(position);

        //设置名称
        holder.name.setText(patchItem.AttachmentClass);

        //设置补件类型
        holder.patchType.setText(patchItem.ReattachType == 1 ?"补件方式：覆盖":"补件方式：新增");

        //设置创建时间
        holder.createTime.setText("创建时间：" + DateUtil.format(patchItem.CreateDateTime,"yyyy-MM-dd'T'HH:mm:ss","yyyy-MM-dd HH:mm"));

        //设置补件说明
        holder.patchDes.setText(StringUtil.isEmpty(patchItem.Comment) ? "补件说明：" :("补件说明：" + patchItem.Comment));

        final ViewHolder holder1 = holder;
        // Records which item this recycled row now shows; the delayed load compares against it.
        holder1.boundItem = patchItem;
        // Runs on the creating thread's looper after 0 to 9 ms, after getView has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The row was rebound to another item before the delay ran out, so this image
                // would be stale.
                if (holder1.boundItem != patchItem)
                {
                    return;
                }
                // OriginalFileUrl is passed as is, with no host prefix added.
                ImageLoader.getInstance().displayImage(patchItem.OriginalFileUrl, holder1.image, ImageOptions.OPTION1);
            }
        },new Random().nextInt(10));


        //设置监听器
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MaterialPhotographUploadDetailActivity.class);//补件资料
                // The user's display name from the "UserInfo" preferences, or an empty string if
                // it is not set.
                String personName = Preferences.getString(activity, "UserInfo", "PERSONNAME", "");
                // Combines the activity's application id and product name with this item's
                // AttachmentClass and the user name; the other arguments are null, empty or
                // "false".
                PreviewInfo dataInfo = new PreviewInfo(activity.CreditApplicationId,null,null,patchItem.AttachmentClass,null,"",activity.ApplyProductName,personName,"false",null);
                intent.putExtra("data",dataInfo);

                intent.putExtra("type", MaterialPhotographUploadDetailActivity.TAG_PATCH);
                intent.putExtra("PatchItem", patchItem);
                // For state 2 the CanAdd extra is left out rather than set to false.
                if(patchItem.ReattachState !=2)
                {
                    intent.putExtra("CanAdd", true);
                }
                // Request code 200 tells the activity which result came back from this screen.
                activity.startActivityForResult(intent, 200);
            }
        });
        return convertView;
    }

    public class ViewHolder
    {
        private View item;
        private ImageView image;
        private TextView name;
        private TextView patchType;
        private TextView createTime;
        private TextView patchDes;
        private Patch.PatchItem boundItem;

        public ViewHolder(View v)
        {
            item = v.findViewById(R.id.patch_list_item);
            image = (ImageView) v.findViewById(R.id.patch_list_iv_image);
            name = (TextView) v.findViewById(R.id.patch_list_tv_name);
            patchType = (TextView) v.findViewById(R.id.patch_list_tv_patch_type);
            createTime = (TextView) v.findViewById(R.id.patch_list_tv_create_time);
            patchDes = (TextView) v.findViewById(R.id.patch_list_tv_patch_des);
        }
    }
}
