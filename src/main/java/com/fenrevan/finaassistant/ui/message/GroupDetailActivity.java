/*
 * Shows a chat group's member grid and two switches, pin-to-top and do-not-disturb, and sends
 * switch changes through a bound TaskService. onCreate finds the views, binds the service, loads
 * the saved flags and the group id from the intent, then requests the member list over HTTP. The
 * reply fills list, leaving out roles 103 and 106, and refreshes the adapter. Tapping a switch
 * disables it and asks the service for the opposite state. The callback flips the local flag only
 * on code 200, then posts messages to handler, which redraws the icon, records the result and
 * re-enables the switch. The new pin state goes back to the caller through setResult; the disturb
 * flag is saved to preferences.
 */
package com.fenrevan.finaassistant.ui.message;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.common.servers.TaskService;
import com.fenrevan.finaassistant.ui.message.adapter.MembersAdapter;
import com.fenrevan.finaassistant.ui.message.entity.GroupUser;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.MyGridView;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "GroupDetailActivity";
    private static final String GET = "GroupDetailActivity.Get";
    /**
     * Message codes for handler: TOP and DISTURBED redraw a switch after a confirmed change, the
     * VIEW codes re-enable a switch, and ERROR shows a failure toast.
     */
    private static final int TOP = 10;
    private static final int ERROR = 14;
    private static final int DISTURBED = 11;

    private static final int DISTURBED_VIEW = 13;
    private static final int TOP_VIEW = 12;

    private TextView title;
    private ImageView back;
    private ImageView group_chat_iv_top;
    private MyGridView group_chat_gv_members;
    private TextView group_chat_tv_exit;
    private ImageView group_chat_iv_disturb;
    private TextView group_chat_tv_name;

    private boolean isTop = false;
    private boolean isDisturbed = false;
    private String groupId;
    private String topGroupId;// 置顶群ID
    private String userId;
    private List<GroupUser> list = new ArrayList<>();
    private MembersAdapter adapter;

    /**
     * Stays null until onServiceConnected runs. While it is null, a tap sends nothing and only
     * re-enables its switch.
     */
    public TaskService taskService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_group_chat);
        // initView must run first, because initData sets images on the views that initView looks
        // up.
        initView();
        initData();
        getGroupInfo();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending member request by its tag, then unbinds the service that initView
        // bound.
        okHttp.cancelTag(GET);
        unbindService(connService);
        super.onDestroy();
    }

    /**
     * Takes the service from its binder when binding completes, which happens asynchronously some
     * time after bindService.
     */
    private ServiceConnection connService = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            taskService = ((TaskService.TaskBinder) service).getService();
        }
    };

    private void initData() {
        userId = Preferences.getString(this, "UserInfo", "USERID", "");
        // Only one pinned group id is stored, so this group counts as pinned only when its id
        // equals the stored one.
        topGroupId = Preferences.getString(this, "MsgCentre", "topGroupId", "");
        // A single stored flag, not one per group, so every group detail screen starts from the
        // same do-not-disturb state.
        isDisturbed = Preferences.getBoolean(this, "MsgCentre", "isDisturbed", false);

        groupId = getIntent().getStringExtra("groupId");
        String title = getIntent().getStringExtra("title");
        // A missing title is shown as empty text.
        group_chat_tv_name.setText(StringUtil.isEmpty(title) ? "" : title);

        if (StringUtil.isNotEmpty(topGroupId) && topGroupId.equals(groupId)) {
            isTop = true;
            group_chat_iv_top.setImageResource(R.drawable.ic_psw_open);
        } else {
            isTop = false;
            group_chat_iv_top.setImageResource(R.drawable.ic_psw_close);
        }

        if (isDisturbed) {
            group_chat_iv_disturb.setImageResource(R.drawable.ic_psw_open);
        } else {
            group_chat_iv_disturb.setImageResource(R.drawable.ic_psw_close);
        }
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.top_back);
        title = (TextView) findViewById(R.id.top_title);
        title.setText("群聊信息");
        back.setImageResource(R.drawable.generic_icon_back_click);
        back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9),
                DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
        group_chat_gv_members = (MyGridView) findViewById(R.id.group_chat_gv_members);
        group_chat_iv_top = (ImageView) findViewById(R.id.group_chat_iv_top);
        group_chat_iv_disturb = (ImageView) findViewById(R.id.group_chat_iv_disturb);
        group_chat_tv_name = (TextView) findViewById(R.id.group_chat_tv_name);
        group_chat_tv_exit = (TextView) findViewById(R.id.group_chat_tv_exit);

        adapter = new MembersAdapter(this, list);
        group_chat_gv_members.setAdapter(adapter);

        // Binding is asynchronous, so taskService can still be null if a switch is tapped right
        // after the screen opens.
        Intent intent = new Intent(GroupDetailActivity.this, TaskService.class);
        bindService(intent, connService, Context.BIND_AUTO_CREATE);

        back.setOnClickListener(this);
        group_chat_iv_top.setOnClickListener(this);
        group_chat_iv_disturb.setOnClickListener(this);
        group_chat_tv_exit.setOnClickListener(this);
    }

    /**
     * 初始化群成员
     */
    public void getGroupInfo() {
        okHttp.get(ConstantValues.uri.getChatGroupUserInfo(groupId),
                GET, okCallback);
    }

    /**
     * The array class tells the callback how to parse the reply. A null or empty array leaves the
     * grid unchanged.
     */
    private OkCallBack<GroupUser[]> okCallback = new OkCallBack<GroupUser[]>(this, GroupUser[].class) {
        @Override
        public void onResponse(Object tag, Response response, GroupUser[] userModels) {
            if (userModels != null && userModels.length > 0) {
                for (GroupUser userModel : userModels) {
                    // Members whose role is 103 or 106 are left out of the grid.
                    if (userModel.UserRole != 103 && userModel.UserRole != 106) {
                        list.add(userModel);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.group_chat_iv_top:
                // The switch stays disabled until TOP_VIEW arrives, which blocks
                // a second toggle while one is in flight.
                group_chat_iv_top.setEnabled(false);
                try {
                    sendTop(!isTop);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.group_chat_iv_disturb:
                // Works the same way as the pin switch and is re-enabled by DISTURBED_VIEW.
                group_chat_iv_disturb.setEnabled(false);
                sendDisturbed(!isDisturbed);
                break;
        }
    }

    /**
     * 置顶是否
     */
    private void sendTop(boolean isTop2) throws JSONException {
        // Pinning sends this group's id and unpinning sends an empty id. For example, with isTop
        // false a tap calls sendTop(true) and sends groupId; with isTop true it sends an empty
        // string.
        String groupId = "";
        if (isTop2) {
            groupId = this.groupId;
        }
        if (taskService != null) {
            JSONObject obj = new JSONObject();
            obj.put("groupId", groupId);
            // On success the callback flips the current isTop rather than copying isTop2; the two
            // agree while only one request is pending.
            taskService.isTop(obj, new ChatCallback() {
                @Override
                public void response(int state, JSONObject obj) {
                    Log.i(TAG, "isTop=" + obj.toString());
                    if (state == SUCCESS) {
                        try {
                            // A reply code other than 200 changes nothing and shows no toast, but
                            // the switch is still re-enabled below.
                            if (obj.getInt("code") == 200) {
                                isTop = isTop ? false : true;
                                // Goes through handler, which was built on the main thread with
                                // the activity, so the view updates run there whatever thread the
                                // callback uses.
                                handler.sendEmptyMessage(TOP);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        handler.sendEmptyMessage(ERROR);
                    }
                    // Sent after success, a non-200 reply or failure alike, so the switch becomes
                    // tappable again.
                    handler.sendEmptyMessage(TOP_VIEW);
                }
            });
        } else {
            // With no bound service nothing is sent, but the switch is still re-enabled.
            handler.sendEmptyMessage(TOP_VIEW);
        }
    }


    /**
     * 免打扰是否
     */
    private void sendDisturbed(boolean isDisturbed2) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("userId", userId);
            // Sends the requested value together with the user id. No group id is included,
            // matching the single stored flag.
            if (isDisturbed2) {
                obj.put("isDisturbed", true);
            } else {
                obj.put("isDisturbed", false);
            }

            Log.i("111", obj.toString());

            if (taskService != null) {
                taskService.isDisturbed(obj, new ChatCallback() {
                    @Override
                    public void response(int state, JSONObject obj) {
                        Log.i("111", "isDisturbed = " + obj.toString());
                        if (state == SUCCESS) {
                            try {
                                if (obj.getInt("code") == 200) {
                                    isDisturbed = isDisturbed ? false : true;
                                    handler.sendEmptyMessage(DISTURBED);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            handler.sendEmptyMessage(ERROR);
                        }
                        handler.sendEmptyMessage(DISTURBED_VIEW);
                    }
                });
            } else {
                handler.sendEmptyMessage(DISTURBED_VIEW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The Handler attaches to the Looper of the thread building the activity, the main thread, so
     * every branch can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TOP) {
                if (isTop) {
                    group_chat_iv_top.setImageResource(R.drawable.ic_psw_open);
                } else {
                    group_chat_iv_top.setImageResource(R.drawable.ic_psw_close);
                }
                // Returns the new pin state to the caller; a later toggle replaces this result.
                setResult(RESULT_OK, new Intent().putExtra("isTop", isTop));
            } else if (msg.what == DISTURBED) {
                if (isDisturbed) {
                    group_chat_iv_disturb.setImageResource(R.drawable.ic_psw_open);
                } else {
                    group_chat_iv_disturb.setImageResource(R.drawable.ic_psw_close);
                }
                // Saving here is what initData reads the next time a group detail screen opens.
                Preferences.putBoolean(GroupDetailActivity.this, "MsgCentre", "isDisturbed", isDisturbed);
            } else if (msg.what == TOP_VIEW) {
                group_chat_iv_top.setEnabled(true);
            } else if (msg.what == DISTURBED_VIEW) {
                group_chat_iv_disturb.setEnabled(true);
            } else if (msg.what == ERROR) {
                PromptManager.showToast(GroupDetailActivity.this, "操作失败");
            }
        }
    };

}
