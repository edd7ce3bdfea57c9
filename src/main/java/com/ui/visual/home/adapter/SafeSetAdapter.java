/*
 * Drives the security settings list, which has three fixed rows: change login password, change
 * phone number and gesture password. Tapping a row's main area starts the matching screen, which
 * is chosen by row position. The gesture row also shows an on/off icon read from the have_Gesture
 * preference. Tapping that icon opens a password dialog whose confirm button passes the entered
 * text to SafeSetActivity.checkPsd, unless the activity's isCheck flag shows a check is already
 * running.
 */
package com.ui.visual.home.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.activity.LoginActivity;
import com.fenrevan.finaassistant.ui.usersafe.ChceckPSDActivity;
import com.fenrevan.finaassistant.ui.usersafe.ForgetPasswodActivity;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.activity.ResetGesturePasswordActivity;
import com.ui.visual.home.activity.SafeSetActivity;

public class SafeSetAdapter extends BaseAdapter {

    private SafeSetActivity activity;
    private LayoutInflater inflater;
    private FinaManagerDialog dialog;
    /**
     * The indexes 0, 1 and 2 must match the branches in getView and the rl_item click handler,
     * which pick their behaviour by position.
     */
    private String[] strs = {"修改登录密码", "修改手机号码", "修改手势密码"};

    public SafeSetAdapter(SafeSetActivity activity) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return strs.length;
    }

    @Override
    public Object getItem(int position) {
        return strs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_safe_set, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        holder.name.setText(strs[position]);
        // Only the gesture row has the toggle. Its main area is shown only while the have_Gesture
        // flag is set, and is hidden otherwise.
        if (position == 2) {
            holder.rl_gestrue.setVisibility(View.VISIBLE);
            if (Preferences.getBoolean(activity, "have_Gesture", "have_Gesture", false)) {
                holder.open.setImageResource(R.drawable.ic_psw_open);
                holder.rl_item.setVisibility(View.VISIBLE);
            } else {
                holder.open.setImageResource(R.drawable.ic_psw_close);
                holder.rl_item.setVisibility(View.GONE);
            }
        } else {
            holder.rl_item.setVisibility(View.VISIBLE);
            holder.rl_gestrue.setVisibility(View.GONE);
        }
        // Compares the label rather than the index. With the current labels this picks the same
        // row as position == 2 and sets the toggle visibility a second time.
        if (strs[position].equals("修改手势密码")) {
            holder.rl_gestrue.setVisibility(View.VISIBLE);
            holder.open.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showChkPwdDialog();
                }
            });
        } else {
            holder.rl_gestrue.setVisibility(View.GONE);
        }
        // An empty listener still makes the toggle container clickable, so taps on it are taken by
        // it and do nothing.
        holder.rl_gestrue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Attached again on every bind because it captures position. Without that, a recycled row
        // would start the screen for the row it showed before.
        holder.rl_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (position == 0) {
                    Intent reset = new Intent(activity, ForgetPasswodActivity.class);
                    activity.startActivity(reset);
                } else if (position == 1) {
                    Intent intent = new Intent(activity, ChceckPSDActivity.class);
                    activity.startActivity(intent);

                } else {
                    // Any position other than 0 or 1 ends here, which with three labels means the
                    // gesture row.
                    Intent intent = new Intent(activity, ResetGesturePasswordActivity.class);
                    intent.putExtra("IsUpdate", true);
                    activity.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        ImageView open;
        View rl_item, rl_gestrue;

        ViewHolder(View view) {
            rl_item = view.findViewById(R.id.rl_item);
            rl_gestrue = view.findViewById(R.id.rl_gestrue);
            name = (TextView) view.findViewById(R.id.tv_mine);
            open = (ImageView) view.findViewById(R.id.iv_open);
        }
    }

    /**
     * 显示验证密码对话框
     */
    private void showChkPwdDialog() {
        // A new dialog is built on every call and stored in the field, replacing the reference to
        // any earlier one.
        dialog = new FinaManagerDialog(activity, R.style.Dialog);
        View checkpwdDialog = inflater.inflate(R.layout.mydialog_write_pass, null);
        EditText et_chkpwd = (EditText) checkpwdDialog.findViewById(R.id.message);

        Button positive = (Button) checkpwdDialog.findViewById(R.id.positiveButton);
        Button negative = (Button) checkpwdDialog.findViewById(R.id.negativeButton);

        // The button listeners are attached before the username check, so they are set up even
        // when the dialog is then not shown.
        setDialogClickListener(dialog, et_chkpwd, positive, negative);
        // With no stored username, a toast is shown and LoginActivity is started. The dialog below
        // is not shown.
        if (StringUtil.isEmpty(Preferences.getString(activity, "UserInfo", "USERNAME", ""))) {
            PromptManager.showToast(activity, "您的登陆信息异常，请重新登陆");
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            return;
        }
        dialog.setContentView(checkpwdDialog);
        dialog.show();
    }

    /**
     * 设置对话框按钮事件
     */
    private void setDialogClickListener(final Dialog dialog, final EditText et_chkpwd, Button btn_ok, Button btn_cancel) {
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String chkpwd_str = et_chkpwd.getText().toString();
                // Empty input leaves the dialog open and only shows a toast.
                if (StringUtil.isNotEmpty(chkpwd_str)) {
                    // The dialog closes before the check starts. If isCheck is already set, the
                    // entered password is dropped and only a toast is shown.
                    dialog.cancel();
                    if (activity.isCheck)
                        PromptManager.showToast(activity, "正在验证密码，请稍后操作...");
                    else
                        activity.checkPsd(chkpwd_str);
                } else
                    PromptManager.showToast(activity, "请输入密码");
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }
}
