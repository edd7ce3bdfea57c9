/*
 * Shows group members as avatar-and-name cells built from a list of GroupUser. Each bind reuses a
 * cached ViewHolder and loads the avatar by URL. It also sets a click that opens UserInfoActivity
 * with that member's UserId and MsgGroupId.
 */
package com.fenrevan.finaassistant.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ui.message.UserInfoActivity;
import com.fenrevan.finaassistant.ui.message.entity.GroupUser;
import com.fenrevan.finaassistant.utils.ImageOptions;
import com.fenrevan.finaassistant.widget.CircleImageView;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;
import java.util.List;

public class MembersAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The empty list is replaced by the constructor argument, which is kept by reference.
     */
    private List<GroupUser> list = new ArrayList<>();
    private Context context;

    public MembersAdapter(Context context, List<GroupUser> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
       
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mhHolder;
        if (convertView == null) {
            mhHolder = new ViewHolder();
            // Inflated without a parent, so the root layout parameters of the cell layout are not
            // applied.
            convertView = inflater.inflate(R.layout.item_gv_group_members, null);
            mhHolder.icon = (CircleImageView) convertView.findViewById(R.id.group_members_iv_icon);
            mhHolder.name = (TextView) convertView.findViewById(R.id.group_members_iv_name);
            convertView.setTag(mhHolder);
        } else {
            mhHolder = (ViewHolder) convertView.getTag();
        }
        final GroupUser group = list.get(position);
        // A null or empty member name shows as blank text.
        mhHolder.name.setText(getUserName(group.MsgGroupMemberName));
        ImageLoader.getInstance().displayImage(group.Avatar, mhHolder.icon, ImageOptions.OPTION1);
        // The listener is replaced on every bind, so a recycled cell opens the member now shown in
        // it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("userId", group.UserId);
                intent.putExtra("groupId", group.MsgGroupId);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        CircleImageView icon;
        TextView name;
    }

    /**
     * Returns the name unchanged, or "" when it is null or empty.
     */
    private String getUserName(String msgGroupMemberName) {
        String userName = "";
        if (msgGroupMemberName != null && !"".equals(msgGroupMemberName)) {
            userName = msgGroupMemberName;
        }
        return userName;
    }

}
