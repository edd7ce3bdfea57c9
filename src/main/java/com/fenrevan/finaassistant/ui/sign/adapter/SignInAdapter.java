/*
 * Shows a list of sign-in records as rows with each record's address and time, and opens a map
 * screen for the record's coordinates when a row is tapped. getView reuses rows through a
 * ViewHolder kept in the view tag. The tap handler first checks the network with the static
 * isConnected helper and shows a failure toast when offline.
 */
package com.fenrevan.finaassistant.ui.sign.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevan.finaassistant.ui.sign.SignInLocationActivity;
import com.fenrevan.finaassistant.ui.sign.bean.SignInList;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;

public class SignInAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<SignInList> arrayList;
    /**
     * When true, a row shows the date and the time; when false, it shows only hour and minute.
     */
    private boolean isShowDate;

    public SignInAdapter(Activity activity, ArrayList<SignInList> arrayList, boolean isShowDate) {
        this.activity = activity;
        this.arrayList = arrayList;
        this.isShowDate = isShowDate;

    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only newly inflated rows look up their TextViews; recycled rows get them back from the
        // tag.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_sign_in, null);
            holder = new ViewHolder();
            holder.mTvPosition = (TextView) convertView.findViewById(R.id.tv_position);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        final SignInList signInData = arrayList.get(position);
        // A record without an address is greyed out and its row is disabled, and the text says the
        // address could not be obtained and the sign-in failed.
        if (StringUtil.isNotEmpty(signInData.Address)) {
            holder.mTvPosition.setText(signInData.Address);
            holder.mTvPosition.setTextColor(Color.parseColor("#222222"));
            convertView.setEnabled(true);
        } else {
            holder.mTvPosition.setText("未能获取地址，签到失败");
            holder.mTvPosition.setTextColor(Color.parseColor("#bfbfbf"));
            convertView.setEnabled(false);
        }
        // SignTime is read as yyyy-MM-ddTHH:mm:ss: substring(0,16) keeps yyyy-MM-ddTHH:mm with T
        // turned into two spaces, and substring(11,16) keeps HH:mm. A string shorter than 16
        // characters throws StringIndexOutOfBoundsException.
        if (isShowDate) {
            holder.mTvTime.setText(signInData.SignTime.substring(0, 16).replace("T", "  "));
        }else {
            holder.mTvTime.setText(signInData.SignTime.substring(11, 16));
        }
        // A new listener is set on every bind, so a recycled row always opens the coordinates of
        // the record it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (isConnected(activity)) {
                    Intent intent = new Intent(activity, SignInLocationActivity.class);
                    intent.putExtra("Latitude", signInData.Latitude);
                    intent.putExtra("Longitude", signInData.Longitude);
                    activity.startActivity(intent);
                } else {
                    PromptManager.showToast(activity, R.string.fail_message);
                }
            }
        });
        return convertView;
    }


    public class ViewHolder {
        public TextView mTvPosition;
        public TextView mTvTime;
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo net = getConnManager(context).getActiveNetworkInfo();
        return net != null && net.isConnected();
    }

    public static ConnectivityManager getConnManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    
}
