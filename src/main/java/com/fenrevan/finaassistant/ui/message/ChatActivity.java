/*
 * Shows one group chat and keeps it in step with the local message store, a bound TaskService and
 * local broadcasts. The datas list is the ChatAdapter's backing list, ordered oldest first:
 * history pages are prepended, and live, sent and system messages are appended. The names,
 * emptyNames and clientMsgIds maps are shared by every path that builds a Chat. They cache sender
 * names and avatars, mark sender lookups already requested, and match server echoes to locally
 * sent bubbles. The first load waits until the service connects. Then each page comes from the
 * database first and falls back to the server. onDestroy writes the newest shown message back into
 * the group metadata.
 */
package com.fenrevan.finaassistant.ui.message;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.activity.CreditApplyProgressActivity;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.db.message.dao.MessageDao;
import com.fenrevan.finaassistant.common.db.message.dao.MsgMetadataDao;
import com.fenrevan.finaassistant.common.db.message.dao.UserDao;
import com.fenrevan.finaassistant.common.db.message.model.Message;
import com.fenrevan.finaassistant.common.db.message.model.MsgMetadata;
import com.fenrevan.finaassistant.common.db.message.model.User;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.common.servers.TaskService;
import com.fenrevan.finaassistant.common.third.refresh.RefreshLayout;
import com.fenrevan.finaassistant.ui.message.adapter.ChatAdapter;
import com.fenrevan.finaassistant.ui.message.entity.Chat;
import com.fenrevan.finaassistant.ui.message.entity.Employee;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.RYKeyboardUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天聊天
 */

public class ChatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag passed with every user-info HTTP request, so onDestroy can cancel all of them at once
     * through okHttp.cancelTag.
     */
    private static final String GET = "ChatActivity.GET";//获取联系人信息

    private static final String TAG = "ChatActivity";
    private ImageView back;//返回按钮
    private View header; //群聊天设置页面
    public ListView chatList;
    private Button send;//发送消息
    private EditText content;//输入框
    private RelativeLayout rl_chat_root;
    private TextView title;//聊天吧标题
    private TextView companyName;//公司名称
    private TextView applystatus;//申请状态
    private MsgMetadataDao metaDao;//消息基本数据库
    private String userId;
    private UserDao userDao;//用户数据库
    public String groupId;// 群ID
    private View unReadView;//未读消息点击
    private TextView unReadText;//未读消息提示
    private String approveStatus;//审核状态
    private String titleName;
    private TaskService taskService;//连接服务
    private View rootView;
    private String sessionId;
    //页面静态加载数量
    public final static int PAGESIZE = 12;
    /**
     * Offset passed with PAGESIZE to the initial and reload page queries. The pull-to-refresh
     * listener passes the literals 12 and 0 instead.
     */
    public final static int PAGEOFFSET = 0;//页面偏移量
    /**
     * Handler message code for a List<Message> built from a server reply. The list travels in
     * msg.obj.
     */
    public final static int GET_MSG = 101;//从服务器拉取到的消息
    private MessageDao msgDao;//消息数据库
    /**
     * Backing list of the adapter, oldest message at index 0 and newest at the end. Every change
     * is followed by adapter.notifyDataSetChanged().
     */
    public List<Chat> datas = new ArrayList<Chat>();
    /**
     * Maps the client-generated id of each locally sent Chat to that Chat. When the new-message
     * broadcast echoes the id back, the existing bubble is updated instead of a second one being
     * appended.
     */
    public HashMap<String, Chat> clientMsgIds = new HashMap<>();
    /**
     * Cache from userId to a two-element array, name at index 0 and avatar at index 1. It is
     * filled from UserDao, from the user-info reply, and for the current user in initData.
     */
    public HashMap<String,String[]> names = new HashMap<>();
    /**
     * Only the keys matter, and every value is null. A key marks a userId whose info request has
     * been sent, so other messages from that sender don't start further requests. A failed request
     * clears the whole set.
     */
    public HashMap<String, String> emptyNames = new HashMap<>();

    /**
     * Taken from the launching intent. It is clamped to 100 when above 99, and set to 0 once the
     * unread banner is dismissed by a tap or by scrolling to the top.
     */
    private int unReadMsgCount;//未读的消息总数
    public ChatAdapter adapter;
    private RefreshLayout refresh;
    /**
     * Banner shown while the message service reports no connection. Its visibility is set on bind
     * and by the connection broadcast.
     */
    private View error;//用来判断连接情况

    // 更新数据对象
    private ServiceConnection connService = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Stores the bound service and gives it the open group id. onDestroy clears that id
            // again.
            taskService = ((TaskService.TaskBinder) service).getService();
            taskService.currentChatGroupId = groupId;
            // Sets the connection banner from the service's current flag, so it is right before
            // any connection broadcast arrives.
            error.setVisibility(taskService.isConntection ? View.GONE : View.VISIBLE);
            // The first load runs here and not in onCreate. queryChatDate may call
            // taskService.setReadMessage, and an empty local result falls through to
            // getMessageFromService, which needs the service.
            queryChatDate();
        }
    };

    //处理从服务器拉取到的消息
    public Handler handler = new Handler() {
        // Runs on the main thread, because the Handler is created when the activity is
        // constructed.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_MSG:
                    List<Message> temp = (List<Message>) msg.obj;
                    // An empty server page is skipped. handlerHistoryMessage treats an empty list
                    // as "ask the server again", so passing it on would start another request.
                    if (temp.size() > 0) {
                        handlerHistoryMessage(temp);
                    }
                    break;
            }
        }
    };
    //重要广播
    private BroadcastReceiver msgHandlerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                //有新得的消息到来
                if ("com.fenrevan.rh_app.msg.new.message".equals(action)) {
                    comeNewMessageHandler(intent);
                } else if ("com.fenrevan.rh_app.msg.history.message".equals(action)) {    //历史消息返回
                    historyMessageHandler();
                } else if ("com.fenrevan.rh_app.action.msg.server.comm".equals(action)) {   //消息连接出错提示
                    // A missing extra counts as disconnected, so the error banner is shown.
                    boolean isConn = intent.getBooleanExtra("isConnection", false);
                    error.setVisibility(isConn ? View.GONE : View.VISIBLE);
                } else if ("com.fenrevan.rh_app.msg.remove.user".equals(action)) {   //移除聊天吧
                    String groupId = intent.getStringExtra("groupId");
                    // A removal broadcast with no group id is not aimed at a group. This chat is
                    // treated as removed only if its metadata row no longer exists for this user.
                    if (StringUtil.isEmpty(groupId)) {
                        MsgMetadata group = metaDao.query(userId, ChatActivity.this.groupId);
                        if (group == null) {
                            removeUserHandler();
                        }
                    } else {
                        if (ChatActivity.this.groupId.equals(groupId)) {
                            removeUserHandler();
                        }
                    }
                } else if ("com.fenrevan.rh_app.msg.approve.status.change".equals(action))   //审核状态改变
                {
                    String groupId = intent.getStringExtra("groupId");
                    // -10 marks a missing status extra. The status label then keeps its text, but
                    // the system notice below is still appended.
                    int creditApplicationStatus = intent.getIntExtra("creditApplicationStatus", -10);
                    if (ChatActivity.this.groupId.equals(groupId)) {
                        if (creditApplicationStatus != -10) {
                            applystatus.setText(CharUtil.switchStatesString(creditApplicationStatus));
                        }
                        String time = intent.getStringExtra("time");
                        String msgId = intent.getStringExtra("msgId");
                        String content = intent.getStringExtra("content");
                        Chat chat = new Chat();
                        // Type 101 with MsgsType 2 is the system-notice row, the same mapping
                        // handlerHistoryMessage uses for stored type-101 messages.
                        chat.type = 101;
                        chat.MsgsType = 2;
                        chat.msgId = msgId;
                        chat.content = content;
                        chat.time = time;
                        datas.add(chat);
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.fenrevan.rh_app.msg.add.user".equals(action))   //添加用户
                {
                    String groupId = intent.getStringExtra("groupId");
                    if (ChatActivity.this.groupId.equals(groupId)) {
                        String msgId = intent.getStringExtra("msgId");
                        String time = intent.getStringExtra("time");
                        String content = intent.getStringExtra("content");
                        Chat chat = new Chat();
                        chat.type = 101;
                        chat.MsgsType = 2;
                        chat.msgId = msgId;
                        chat.content = content;
                        chat.time = time;
                        datas.add(chat);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };


    /**
     * 有新的消息到来
     *
     * @param intent
     */
    private void comeNewMessageHandler(Intent intent) {
        // The payload sits in the "Data" bundle extra. An intent without it is ignored.
        Bundle bundler = intent.getBundleExtra("Data");
        if (bundler != null) {
            String groupId = bundler.getString("groupId");
            int type = bundler.getInt("type");
            String fromId = bundler.getString("fromId");
            String msgId = bundler.getString("msgId");
            String content = bundler.getString("content");
            String time = bundler.getString("time");
            String clientMsgId = bundler.getString("clientMsgId");
            if (groupId.equals(ChatActivity.this.groupId)) {
                // An id found here is an echo of a message sent from this screen. Only the time
                // and content are replaced by the server's values, so the bubble keeps its place
                // in the list.
                if (clientMsgIds.containsKey(clientMsgId)) {
                    Chat chat = clientMsgIds.get(clientMsgId);
                    chat.time = time;
                    chat.content = content;
                    adapter.notifyDataSetChanged();
                } else {
                    Chat chat = new Chat();
                    chat.clientMsgId = clientMsgId;
                    chat.content = content;
                    // 1 means delivered. Messages from the server start as sent, unlike local
                    // sends, which start at 0.
                    chat.sendState = 1;
                    chat.msgId = msgId;
                    chat.time = time;
                    chat.type = type;
                    chat.userId = fromId;
                    // Only text messages (type 1) get a side and a sender name. The lookup order
                    // is the in-memory cache, then UserDao, then one network request per unknown
                    // id.
                    switch (type) {
                        case 1:
                            // MsgsType 1 draws the bubble as the user's own, and 0 as someone
                            // else's.
                            if (userId.equals(fromId)) {
                                chat.MsgsType = 1;
                            } else {
                                chat.MsgsType = 0;
                            }
                            if (names.containsKey(chat.userId)) {
                                chat.name = names.get(chat.userId)[0];
                                chat.icon = names.get(chat.userId)[1];
                            } else {
                                User query = userDao.query(chat.userId);
                                if (query == null) {
                                    if (!emptyNames.containsKey(chat.userId)) {
                                        emptyNames.put(chat.userId, null);
                                        getUserInfo(chat.userId);
                                    }
                                } else {
                                    chat.name = query.PersonName;
                                    chat.icon = query.Avatar;
                                    names.put(chat.userId, new String[]{query.PersonName, query.Avatar});
                                }
                            }
                            break;
                    }
                    if (datas.size() > 0) {
                        // Compares with the current newest row. The flag is true, and a date
                        // divider is drawn, when the two timestamps start with a different date or
                        // cannot be compared.
                        chat.isShowSpliteTime = isSameDay(chat.time, datas.get(datas.size() - 1).time);
                    } else {
                        chat.isShowSpliteTime = true;
                    }
                    datas.add(chat);
                    adapter.notifyDataSetChanged();
                    // Scrolls to the new last row so the incoming message is visible.
                    chatList.setSelection(chatList.getCount() - 1);
                }

                // Marks the message as read only when it comes from another user and the service
                // is bound.
                if (!ChatActivity.this.userId.equals(fromId) && taskService != null) {
                    try {
                        taskService.setReadMessage(groupId, msgId, time);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reloads the first page from the database off the main thread. It then posts back, so datas
     * and the adapter are touched only on the main thread.
     */
    private void historyMessageHandler() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final List<Message> query = msgDao.queryLimitOffset(userId, groupId, PAGESIZE, PAGEOFFSET);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Clears the list first. handlerHistoryMessage prepends, so without the
                        // clear the reloaded page would sit above the old copies.
                        datas.clear();
                        adapter.notifyDataSetChanged();
                        handlerHistoryMessage(query);
                    }
                });
            }
        }).start();
    }

    /**
     * 被移除提示
     */
    private void removeUserHandler() {
        // Swaps the message area for a centred "removed from group" prompt and disables the input
        // box and send button. Removing the refresh layout also takes the chat list off screen.
        View inflate = LayoutInflater.from(this).inflate(R.layout.view_prompt_empty, null);
        inflate.setVisibility(View.VISIBLE);
        ((TextView) inflate.findViewById(R.id.tv_prompt_empty_text)).setText("抱歉！您已经被移除本组群聊");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT );
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        inflate.setLayoutParams(params);
        inflate.setBackgroundColor(Color.parseColor("#f0f3f5"));
        rl_chat_root.removeView(refresh);
        rl_chat_root.addView(inflate);
        send.setEnabled(false);
        content.setEnabled(false);
        send.setTextColor(Color.parseColor("#808080"));
    }

    @Override
    protected void onDestroy() {
        // The last element is the newest message. It is written as both the latest and the
        // latest-read message, so the group shows no unread items after leaving. The list-update
        // broadcast is sent only when something was shown.
        if (datas.size() > 0) {
            Chat chat = datas.get(datas.size() - 1);
            MsgMetadata query = metaDao.query(userId, groupId);
            if (query != null) {
                query.LastedMsgContent = chat.content;
                query.LastedMsgTime = chat.time;
                query.LastedMsgId = chat.msgId;
                query.LastedReadMsgId = chat.msgId;
                query.LastedReadTime = chat.time;
                metaDao.update(userId, groupId, query);
            }
            LocalBroadcastManager.getInstance(ChatActivity.this).sendBroadcast(new Intent("com.fenrevan.rh_app.msg.update.lists"));
        }
        // Drops pending user-info requests, so okCallback can't update the adapter after the
        // activity is gone.
        okHttp.cancelTag(GET);
        if (taskService != null) {
            taskService.currentChatGroupId = null;
        }
        // Pairs with the bindService in initData, and the receiver unregistration pairs with
        // registerBroadcast.
        unbindService(connService);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(msgHandlerReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is inflated by hand to keep a reference; initListener hooks the layout-change
        // listener on it.
        rootView = LayoutInflater.from(this).inflate(R.layout.ac_chat, null);
        setContentView(rootView);
        // The order matters. initData writes into views found by initView, and initListener uses
        // both the views and rootView.
        initView();
        initData();
        initListener();
        registerBroadcast();
    }

    /**
     * These are local broadcasts, so only senders inside this app reach the receiver.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenrevan.rh_app.msg.new.message");
        filter.addAction("com.fenrevan.rh_app.msg.history.message");
        filter.addAction("com.fenrevan.rh_app.action.msg.server.comm");
        filter.addAction("com.fenrevan.rh_app.msg.approve.status.change");
        filter.addAction("com.fenrevan.rh_app.msg.remove.user");
        filter.addAction("com.fenrevan.rh_app.msg.add.user");
        LocalBroadcastManager.getInstance(this).registerReceiver(msgHandlerReceiver, filter);
    }

    /**
     * 控件初始化
     */
    private void initView() {
        chatList = (ListView) findViewById(R.id.lv_chat_list);
        content = (EditText) findViewById(R.id.et_chat_content);
        rl_chat_root = (RelativeLayout) findViewById(R.id.rl_chat_root);
        back = (ImageView) findViewById(R.id.iv_chat_back);
        header = findViewById(R.id.iv_chat_header);
        send = (Button) findViewById(R.id.btn_send);
        title = (TextView) findViewById(R.id.tv_chat_name);
        companyName = (TextView) findViewById(R.id.tv_chat_company);
        applystatus = (TextView) findViewById(R.id.tv_chat_state);
        unReadView = findViewById(R.id.ll_chat_unread);
        unReadText = (TextView) findViewById(R.id.tv_chat_unread);
        refresh = (RefreshLayout) findViewById(R.id.layout_refresh);
        error = findViewById(R.id.tv_chat_failnet);

        // The adapter gets the same list object, so changes to datas show up after
        // notifyDataSetChanged.
        adapter = new ChatAdapter(this, datas);
        chatList.setAdapter(adapter);
    }

    /**
     * 数据初始化
     */
    private void initData() {
        userDao = new UserDao(this);
        msgDao = new MessageDao(this);
        metaDao = new MsgMetadataDao(this);
        groupId = getIntent().getStringExtra("groupId");
        titleName = getIntent().getStringExtra("title");
        String companyName = getIntent().getStringExtra("companyName");
        approveStatus = getIntent().getStringExtra("ApproveStatus");
        // Unread count from the caller. It chooses the page size and whether the unread banner is
        // shown.
        unReadMsgCount = getIntent().getIntExtra("UnReadMsgCount", 0);
        // The current user id is read from preferences and defaults to an empty string when
        // absent.
        userId = Preferences.getString(this, "UserInfo", "USERID", "");
        // sessionId becomes the suffix of every client message id built in onSend and
        // onSendMessage.
        sessionId = Preferences.getString(this, "MsgCentre", "sessionId", "");
        title.setText(StringUtil.isEmpty(titleName) ? "" : titleName);
        this.companyName.setText(StringUtil.isEmpty(companyName) ? "" : companyName);
        // ApproveStatus is passed through Integer.parseInt, so a non-empty extra must be numeric.
        applystatus.setText(StringUtil.isEmpty(approveStatus) ? "" : CharUtil.switchStatesString(Integer.parseInt(approveStatus)));
        // Loads the user's own name and avatar into the cache up front, so sent bubbles can be
        // labelled without a lookup.
        User query = userDao.query(userId);
        if (query == null) {
            emptyNames.put(userId, null);
            getUserInfo(userId);
        } else {
            String[] str = new String[2];
            str[0] = query.PersonName;
            str[1] = query.Avatar;
            names.put(userId, str);
        }
        Intent intent = new Intent(this, TaskService.class);
        // BIND_AUTO_CREATE starts the service if needed. The connection callback arrives later on
        // the main thread and starts the first load.
        bindService(intent, connService, BIND_AUTO_CREATE);
    }

    /**
     * 获取聊天信息
     */
    private void queryChatDate() {
        List<Message> query;
        // With unread messages, the group is first reported read up to its stored latest message.
        // Its unread count is then zeroed, and the app is told whether any other group still has
        // new messages.
        if (unReadMsgCount > 0) {
            //更新基本消息数据库
            MsgMetadata queryMeta = metaDao.query(userId, groupId);
            if (null != queryMeta) {
                try {
                    taskService.setReadMessage(groupId, queryMeta.LastedMsgId, queryMeta.LastedMsgTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                queryMeta.UnReadMsgCount = 0;
                metaDao.update(userId, groupId, queryMeta);

                //如果本设备仍然有需要提示的消息，通知导航页提示
                boolean isnew = metaDao.isNewMessage(userId);
                Intent intent = new Intent("com.fenrevan.rh_app.msg.do.have.unread.msg");
                intent.putExtra("haveNewMessage", isnew);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.fenrevan.rh_app.msg.update.lists"));
            }
            // Up to PAGESIZE unread messages load as a normal page. More unread load all of them
            // and show the banner. For example, 30 unread loads 30 rows, and 150 is clamped to 100
            // rows with the generic "many unread" text.
            if (unReadMsgCount <= PAGESIZE) {
                query = msgDao.queryLimitOffset(userId, groupId, PAGESIZE, PAGEOFFSET);
            } else {
                unReadView.setVisibility(View.VISIBLE);
                if (unReadMsgCount > 99) {
                    unReadMsgCount = 100;
                    unReadText.setText("您有多条未读消息");
                } else {
                    unReadText.setText("您有" + unReadMsgCount + "条未读消息");
                }
                query = msgDao.queryLimitOffset(userId, groupId, unReadMsgCount, PAGEOFFSET);
            }
        } else {
            query = msgDao.queryLimitOffset(userId, groupId, PAGESIZE, PAGEOFFSET);
        }
        // If the store has nothing, handlerHistoryMessage falls back to fetching from the server.
        handlerHistoryMessage(query);
    }

    /**
     * 处理从数据库中获取的历史消息
     *
     * @param query
     */
    public void handlerHistoryMessage(List<Message> query) {
        // Treats query as newest first. Each element is inserted at index 0, so the last element
        // ends at the top. For example, query [C,B,A] with datas [D] gives [A,B,C,D]. D's divider
        // is checked against C, and A, with no older neighbour, gets a divider.
        if (query != null && query.size() > 0) {
            for (int i = 0; i < query.size(); i++) {
                Message msg = query.get(i);
                Chat chat = new Chat();
                chat.content = msg.MsgContent;
                chat.msgId = msg.MessageId;
                chat.time = msg.CreateTime;
                chat.clientMsgId = msg.ClientMsgId;
                chat.type = msg.Type;
                chat.userId = msg.fromId;
                // Type 1 gets a side and a sender name, and only the user's own messages copy the
                // stored send status. Type 101 becomes a system notice.
                switch (msg.Type) {
                    case 1:
                        if (msg.fromId.equals(userId)) {
                            chat.MsgsType = 1;
                            chat.sendState = msg.Status;
                        } else {
                            chat.MsgsType = 0;
                        }
                        if (names.containsKey(chat.userId)) {
                            chat.name = names.get(chat.userId)[0];
                            chat.icon = names.get(chat.userId)[1];
                        } else {
                            User user = userDao.query(chat.userId);
                            if (user == null) {
                                if (!emptyNames.containsKey(chat.userId)) {
                                    emptyNames.put(chat.userId, null);
                                    getUserInfo(chat.userId);
                                }
                            } else {
                                chat.name = user.PersonName;
                                chat.icon = user.Avatar;
                                names.put(chat.userId, new String[]{user.PersonName, user.Avatar});
                            }
                        }
                        break;
                    case 101:
                        chat.MsgsType = 2;
                        break;
                }

                // Before the first insert, the current top row has its divider recomputed against
                // the newest incoming message, which now sits directly above it.
                if (i == 0 && datas.size() > 0) {
                    Chat afterChat = datas.get(0);
                    afterChat.isShowSpliteTime = isSameDay(afterChat.time, chat.time);
                }

                // Each row's divider is computed against the next query element, which will be
                // shown just above it.
                if (i + 1 < query.size()) {
                    chat.isShowSpliteTime = isSameDay(chat.time, query.get(i + 1).CreateTime);
                } else {
                    chat.isShowSpliteTime = true;
                }
                datas.add(0, chat);
            }
            adapter.notifyDataSetChanged();
            // Selects the newest inserted row, which sits just above the rows already shown. The
            // view then stays near where the user was reading instead of jumping to the top.
            chatList.setSelection(query.size() - 1);
        } else {
            getMessageFromService();
        }
    }

    /**
     * 过滤下拉刷新获取的数据
     *
     * @param query
     */
    private void filterData(List<Message> query) {
        // Stops the pull-to-refresh spinner, then drops fetched messages whose MessageId is
        // already on screen. If nothing new remains, the server is asked for older messages.
        refresh.refreshComplete();
        List<Message> filter = new ArrayList<>();
        for (Message m : query) {
            for (Chat c : datas) {
                if (m.MessageId.equals(c.msgId)) {
                    filter.add(m);
                }
            }
        }
        query.removeAll(filter);
        if (query.size() > 0) {
            handlerHistoryMessage(query);
        } else {
            getMessageFromService();
        }
    }

    /**
     * 从服务器中拉取消息
     */
    private void getMessageFromService() {
        // Finds the first shown message that has a server id. Unsent local bubbles have an empty
        // id and are skipped. With nothing shown, an empty id is sent.
        String lastMsgId = "";
        if (datas.size() > 0) {
            for (Chat chat : datas) {
                if (!TextUtils.isEmpty(chat.msgId)) {
                    lastMsgId = chat.msgId;
                    break;
                }
            }
        }
        if (taskService != null) {
            // Results go through the main-thread handler instead of touching datas inside the
            // callback.
            taskService.getGroupMsgList(groupId, lastMsgId, PAGESIZE, new ChatCallback() {

                @Override
                public void response(int state, JSONObject obj) {
                    if (state == 1) {
                        Log.i(TAG, obj.toString());
                        try {
                            if (obj.getInt("code") == 200) {
                                JSONArray arrays = obj.getJSONArray("msgs");
                                List<Message> temp = new ArrayList<>();
                                for (int i = 0; i < arrays.length(); i++) {
                                    JSONObject msg = arrays.getJSONObject(i);
                                    int type = msg.getInt("type");
                                    String clientMsgId = "";
                                    String fromId = "";
                                    // System notices (type 101) have no clientMsgId or sender, so
                                    // both stay empty strings.
                                    if (type != 101) {
                                        clientMsgId = msg.getString("clientMsgId");
                                        fromId = msg.getString("from");
                                    }
                                    String content = "";
                                    if (msg.has("content")) {
                                        content = msg.getString("content");
                                    }
                                    String time = msg.getString("time");
                                    String msgId = msg.getString("_id");
                                    String groupId = msg.getString("toGroupId");
                                    // Each fetched message is stored with status 1 before display,
                                    // so later page queries can find it locally.
                                    Message message = new Message(userId, fromId, msgId, groupId, content, time, clientMsgId, type, 1);
                                    msgDao.add(message);
                                    temp.add(message);
                                }
                                handler.sendMessage(handler.obtainMessage(GET_MSG, temp));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // The spinner is stopped after every reply, including failed states, non-200
                    // codes and parse errors.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            refresh.refreshComplete();
                        }
                    });
                }
            });
        } else {
            // Without a bound service there is nothing to fetch, so the spinner stops at once.
            refresh.refreshComplete();
        }
    }


    /**
     * 判断两个时间是否不是同一天的（无法判断时也返回true）
     *
     * @param day1
     * @param day2
     * @return
     */
    private boolean isSameDay(String day1, String day2) {
        // Uses the first ten characters as the date part of timestamps like those from
        // getCurrentTime. A null, empty or short string on either side counts as a different day.
        if (StringUtil.isNotEmpty(day1) && day1.length() > 10 && StringUtil.isNotEmpty(day2) && day2.length() > 10) {
            String s = day1.substring(0, 10);
            String s2 = day2.substring(0, 10);
            if (s.equals(s2)) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_chat_back:
                finish();
                break;
            case R.id.iv_chat_header:
                Intent intent = new Intent(this, GroupDetailActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("title", titleName);
                startActivity(intent);
                break;
            case R.id.tv_chat_state:
                if (StringUtil.isNotEmpty(approveStatus)) {
                    Intent progress = new Intent(ChatActivity.this, CreditApplyProgressActivity.class);
                    progress.putExtra("isMsgCentre", true);
                    progress.putExtra("ApproveStatus", approveStatus);
                    startActivity(progress);
                }
                break;
            case R.id.btn_send:
                // The text is trimmed, the box cleared and the message handed to onSend as type 1.
                // Blank input does nothing.
                String trim = content.getText().toString().trim();
                if (trim != null && trim.length() > 0) {
                    content.setText("");
                    onSend(trim, 1);
                }
                break;
            case R.id.ll_chat_unread:
                // Slides the banner out by its own width over 500 ms and scrolls to the top, where
                // the oldest loaded unread message sits.
                unReadMsgCount = 0;
                ObjectAnimator.ofFloat(unReadView, "translationX", new float[]{0, unReadView.getWidth()}).setDuration(500).start();
                chatList.smoothScrollToPositionFromTop(0, 0, 500);
                break;
        }
    }

    private void initListener() {
        send.setOnClickListener(this);
        unReadView.setOnClickListener(this);
        header.setOnClickListener(this);
        back.setOnClickListener(this);
        applystatus.setOnClickListener(this);
        refresh.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // When the list has rows, the oldest shown message's time is passed to the page
                // query, and overlaps are removed by filterData. An empty list just loads the
                // first page.
                List<Message> query;
                if (datas.size() > 0) {
                    Chat chat = datas.get(0);
                    query = msgDao.queryLimitOffset(userId, groupId, 12, 0, chat.time);
                    filterData(query);
                } else {
                    query = msgDao.queryLimitOffset(userId, groupId, 12, 0);
                    handlerHistoryMessage(query);
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling starts a refresh only when the list can't scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滚动条滑动到顶上去消失
                if (unReadMsgCount > 0 && view.getFirstVisiblePosition() == 0 && unReadView.getVisibility() == View.VISIBLE) {
                    unReadMsgCount = 0;
                    ObjectAnimator.ofFloat(unReadView, "translationX", new float[]{0, unReadView.getWidth()}).setDuration(500).start();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        chatList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on any touch of the list. Returning false lets the list still
                // scroll and handle clicks.
                RYKeyboardUtil.hideKeyboard(ChatActivity.this);
                return false;
            }
        });

        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, final int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // 布局底部上移（如软键盘弹起）时滚动到最后一条消息
                if (bottom != 0 && oldBottom != 0 && bottom < oldBottom && chatList.getCount() > 0) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            chatList.setSelection(chatList.getCount() - 1);
                        }
                    });
                }
            }
        });

        content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the input at four lines or fewer by removing one character per pass. If
                // text is selected or the cursor is at either end, the last character goes;
                // otherwise the character before the cursor. setText runs this watcher again until
                // the text fits, and the cursor is then moved to the end.
                if (content.getLineCount() > 4) {
                    String str = s.toString();
                    int cursorStart = content.getSelectionStart();
                    int cursorEnd = content.getSelectionEnd();
                    if (cursorStart != cursorEnd || cursorStart >= str.length() || cursorStart < 1) {
                        str = str.substring(0, s.length() - 1);
                    } else {
                        str = str.substring(0, cursorStart - 1) + str.substring(cursorStart);
                    }
                    content.setText(str);
                    content.setSelection(content.getText().length());
                }
            }
        });
    }

    /**
     * 发送消息
     *
     * @param content
     */
    public void onSend(final String content, int type) {
        // Client id is the current millis, a hyphen and the sessionId. The server echo is matched
        // by this value in comeNewMessageHandler.
        final String clientMsgId = System.currentTimeMillis() + "-" + sessionId;
        final Chat chat = new Chat();
        // Only type 1 sets the own-message side. Other types keep the Chat's default.
        switch (type) {
            case 1:
                chat.MsgsType = 1;
                break;
        }

        // Send states in this class are 0 while sending, 1 once acknowledged and -1 on failure.
        chat.sendState = 0;
        if (names.containsKey(userId)) {
            chat.name = names.get(userId)[0];
            chat.icon = names.get(userId)[1];
        } else {
            User query = userDao.query(userId);
            if (query == null) {
                if (!emptyNames.containsKey(userId)) {
                    emptyNames.put(userId, null);
                    getUserInfo(userId);
                }
            } else {
                chat.name = query.PersonName;
                chat.icon = query.Avatar;
                names.put(userId, new String[]{query.PersonName, query.Avatar});
            }
        }
        chat.content = content;
        chat.type = type;
        chat.clientMsgId = clientMsgId;
        chat.userId = userId;
        // Registered before sending, so an echo that arrives before the reply still finds this
        // bubble.
        clientMsgIds.put(clientMsgId, chat);
        chat.time = getCurrentTime();

        if (datas.size() > 0) {
            chat.isShowSpliteTime = isSameDay(chat.time, datas.get(datas.size() - 1).time);
        } else {
            chat.isShowSpliteTime = true;
        }
        // Stored right away with an empty msgId and status -1. sendSuccess or sendFail later
        // update the row by clientMsgId.
        msgDao.add(new Message(userId, userId, "", groupId, content, chat.time, clientMsgId, type, -1));
        // The bubble is added through a handler post, on the main thread after this call returns.
        handler.post(new Runnable() {

            @Override
            public void run() {
                datas.add(chat);
                adapter.notifyDataSetChanged();
                chatList.setSelection(chatList.getCount() - 1);
            }
        });
        onSendMessage(chat, type, false);
    }


    /**
     * 获取当前的时间
     *
     * @return
     */
    private String getCurrentTime() {
        // Builds an ISO-style UTC timestamp with a literal Z. Its first ten characters are the UTC
        // date that isSameDay compares.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * 发送聊天信息
     *
     * @param chat
     */
    public void onSendMessage(final Chat chat, final int type, final boolean isResend) {
        // A resend gets a fresh clientMsgId in the request, while the Chat and its stored row keep
        // the old one. sendSuccess uses the old id to find the row to delete.
        JSONObject obj = new JSONObject();
        try {
            obj.put("toGroupId", groupId);
            obj.put("content", chat.content);
            if (isResend) {
                obj.put("clientMsgId", System.currentTimeMillis() + "-" + sessionId);
            } else {
                obj.put("clientMsgId", chat.clientMsgId);
            }
            obj.put("type", type);
            if (taskService != null) {
                taskService.sendMessage(obj, new ChatCallback() {

                    @Override
                    public void response(int state, JSONObject obj) {
                        Log.i(TAG, "json: " + obj.toString());
                        // A state of 1 with code 200 counts as delivered. Any other state or code
                        // counts as failed. A reply that can't be parsed is only logged.
                        if (state == 1) {
                            try {
                                if (obj.getInt("code") == 200) {
                                    String msgId = obj.getString("msgId");
                                    sendSuccess(chat, msgId, isResend, groupId);
                                } else {
                                    sendFail(chat, isResend);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            sendFail(chat, isResend);
                        }
                    }
                });
            } else {
                // With no bound service the message fails at once, so the bubble shows the failed
                // state.
                sendFail(chat, isResend);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送成功
     *
     * @param chat
     * @param msgId
     * @param isResend 是否是重新发送的消息
     * @param groupId  群ID
     */
    private void sendSuccess(final Chat chat, String msgId, boolean isResend, String groupId) {
        // On a first send, the stored row gets the server msgId and status 1. On a resend, the row
        // under the chat's original clientMsgId is deleted and the bubble is removed from the list
        // after 10 ms.
        chat.sendState = 1;
        chat.msgId = msgId;
        if (isResend) {
            msgDao.deleteByClientMsgId(userId, chat.clientMsgId);
        } else {
            msgDao.updateToMsgIdAndStatus(userId, chat.clientMsgId, msgId, 1, chat.time);
        }
        if (isResend) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    datas.remove(chat);
                    adapter.notifyDataSetChanged();
                    chatList.setSelection(chatList.getCount() - 1);
                }
            }, 10);
        } else {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 发送失败
     *
     * @param chat
     * @param isResend
     */
    private void sendFail(final Chat chat, boolean isResend) {
        // Marks the bubble as failed and refreshes after 100 ms. Only a first send writes -1 to
        // its stored row, since a resend's row already has that status.
        chat.sendState = -1;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 100);
        if (!isResend) {
            msgDao.updateToMsgIdAndStatus(userId, chat.clientMsgId, "", -1, chat.time);
        }
    }

    /**
     * Requests one member's info for this group. The reply is handled by okCallback.
     */
    private void getUserInfo(String userId) {
        okHttp.get(ConstantValues.uri.getUserInfo(groupId, userId), GET, okCallback);
    }

    private OkCallBack<Employee[]> okCallback = new OkCallBack<Employee[]>(this, Employee[].class) {
        @Override
        public void onResponse(Object tag, Response response, Employee[] users) {
            // Only the first entry is used. An empty reply leaves the id in emptyNames, so it is
            // not requested again unless a later failure clears the set.
            if (users.length > 0) {
                Employee user = users[0];
                userDao.add(new User(user.UserId, user.MsgGroupMemberName, user.EmployeeRole, user.Avatar));
                names.put(user.UserId, new String[]{user.MsgGroupMemberName, user.Avatar});
                emptyNames.remove(user.UserId);
                // Updates every row already shown from this sender, since they were added before
                // the name was known.
                for (Chat chat : datas) {
                    if (user.UserId.equals(chat.userId)) {
                        chat.name = user.MsgGroupMemberName;
                        chat.icon = user.Avatar;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(Object tag, IOException exception) {
            // Clears every pending marker, so the next message from any of those users starts a
            // new request.
            emptyNames.clear();
        }
    };
}
