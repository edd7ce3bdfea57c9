package com.fenrevan.finaassistant.common.servers;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.common.db.message.dao.MessageDao;
import com.fenrevan.finaassistant.common.db.message.dao.MsgMetadataDao;
import com.fenrevan.finaassistant.common.db.message.dao.UserDao;
import com.fenrevan.finaassistant.common.db.message.model.Message;
import com.fenrevan.finaassistant.common.db.message.model.MsgMetadata;
import com.fenrevan.finaassistant.common.db.message.model.User;
import com.fenrevan.finaassistant.common.net.OkHttpHelp;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.common.net.socket.DataCallBack;
import com.fenrevan.finaassistant.common.net.socket.DataListener;
import com.fenrevan.finaassistant.common.net.socket.PomeloClient;
import com.fenrevan.finaassistant.ui.message.ChatCallback;
import com.fenrevan.finaassistant.ui.message.entity.GroupUser;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.TipHelper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskService extends Service {
	private  long lastPlayTime=0;
	private static final int CHAT_CONNOK = 13;
	private static final int GAET_CONNOK = 12;
	private static final int ERROR=14;
	private static final int CONN_GATE = 10;// 连接GET服务器清单
	public static final String ONCHAT = "onChat";
	public static final String ONREAD = "onRead";
	public static final String ONCHAT_HISTORY = "onChatHistory";
	public static final String ONTOP = "onTop";
	public static final String ONDISTURBED = "onDisturbed";
	public static final String ONAPPROVE_STATUS_CHANGED = "onApproveStatusChanged";
	public static final String ONREMOVE_USER = "onRemoveUser";
	public static final String ONADDUSER = "onAddUser";
	public static final  String DISCONNECT="disconnect";

	private MessageDao msgDao;
	private UserDao userDao;
	private MsgMetadataDao metaDao;
	private String userId;
	private PomeloClient client;
	public boolean isConntection;
	public static final String ACTION_MSG_NEW_MESSAGE="com.fenrevan.rh_app.msg.new.message";// 收到新消息通知
	public static final String ACTION_MSG_HISTORY_MESSAGE="com.fenrevan.rh_app.msg.history.message";// 收到历史消息通知
	public static final String ACTION_MSG_DO_HAVE_UNREAD_MSG="com.fenrevan.rh_app.msg.do.have.unread.msg";// 是否有未读消息
	public static final String ACTION_MSG_ONREAD="com.fenrevan.rh_app.msg.onRead";// 收到消息已读通知
	public static final String ACTION_MSG_APPROVE_STATUS_CHANGE="com.fenrevan.rh_app.msg.approve.status.change";// 审核状态改变
	public static final String ACTION_MSG_APPROVE_STATUS_CHANGE_TO_APPLY="com.fenrevan.rh_app.msg.approve.status.change.toapply";// 审核状态改变(通知信贷申请)
	public static final String ACTION_MSG_UPDATE_LISTS="com.fenrevan.rh_app.msg.update.lists";// 刷新聊天列表
	public static final String ACTION_MSG_REMOVE_USER="com.fenrevan.rh_app.msg.remove.user";// 群组删除用户
	public static final String ACTION_MSG_ADD_USER="com.fenrevan.rh_app.msg.add.user";// 群组添加用户
	public static final String ACTION_MSG_SERVER_CONN="com.fenrevan.rh_app.action.msg.server.comm";// 连接通信服务器
	public static final String ACTION_MSG_TOP ="com.fenrevan.rh_app.msg.top";// 置顶
	public String currentChatGroupId;
	@Override
	public IBinder onBind(Intent intent) {
		return new TaskBinder();
	}

	public class TaskBinder extends Binder {
		public TaskService getService() {
			return TaskService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		userDao=new UserDao(this);
		msgDao=new MessageDao(this);
		metaDao=new MsgMetadataDao(this);
		userId=Preferences.getString(this,"UserInfo","USERID", "");
		osHandler.sendEmptyMessage(CONN_GATE);
	}

	@Override
	public void onDestroy() {
		if (client!=null) {
			if(client.isConnected()){
				client.removeReceiverDataListener();
				client.disconnect();
			}
		}
		super.onDestroy();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null){
            String action=intent.getAction();
            if("start".equals(action)){
				if (client != null && !client.isConnected()) osHandler.sendEmptyMessage(CONN_GATE);
            }else if("disConnection".equals(action)){//断开服务器连接
				if (client != null && client.isConnected()) {
					client.removeReceiverDataListener();
					client.disconnect();
					isConntection=false;
					Intent connectionViewIntent=new Intent(ACTION_MSG_SERVER_CONN);
					connectionViewIntent.putExtra("isConnection", isConntection);
					LocalBroadcastManager.getInstance(this).sendBroadcast(connectionViewIntent);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * Created with the service, so this Handler runs messages on the main looper; socket callbacks
	 * post here instead of touching state directly.
	 */
	private Handler osHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CONN_GATE:// 向gate查询connector的地址，查到后发GAET_CONNOK，失败则ERROR重试
				final PomeloClient gate = new PomeloClient(ConstantValues.CHAT_GATE_HOST, ConstantValues.CHAT_GATE_PORT);
				gate.setReceiverDataListener(connListener);
				gate.init();
				try {
					gate.request("gate.gateHandler.queryEntry", new JSONObject().put("uid", userId), new DataCallBack() {
						@Override
						public void responseData(JSONObject json) {
							gate.removeReceiverDataListener();
							gate.disconnect();
							android.os.Message next = osHandler.obtainMessage(json.optInt("code") == 200 ? GAET_CONNOK : ERROR);
							next.getData().putString("host", json.optString("host"));
							next.getData().putInt("port", json.optInt("port"));
							osHandler.sendMessage(next);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Expects a Bundle with "host" and "port" from whoever sends this message; a missing
			// port reads as 0.
			case  GAET_CONNOK:
				Bundle data=msg.getData();
				String host=data.getString("host");
				int port=data.getInt("port");
				try {
					connChatServer(host,port);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case CHAT_CONNOK:
				isConntection=true;
				Intent historyIntent=new Intent(ACTION_MSG_HISTORY_MESSAGE);
				LocalBroadcastManager.getInstance(TaskService.this).sendBroadcast(historyIntent);

				Intent connectionViewIntent=new Intent(ACTION_MSG_SERVER_CONN);
				connectionViewIntent.putExtra("isConnection", isConntection);
				LocalBroadcastManager.getInstance(TaskService.this).sendBroadcast(connectionViewIntent);
				// Registers the push channel id only after the init handshake has answered 200,
				// since CHAT_CONNOK is sent from nowhere else.
				writeClientId();
				break;
			case ERROR:
				// Broadcasts the disconnected state only on the first error after a good
				// connection, so repeated errors don't flood receivers.
				if(isConntection){
					isConntection=false;
					Intent intent=new Intent(ACTION_MSG_SERVER_CONN);
					intent.putExtra("isConnection", isConntection);
					LocalBroadcastManager.getInstance(TaskService.this).sendBroadcast(intent);
				}
                // Asks for another connection attempt 1500 ms later, whatever the state was.
                osHandler.sendMessageDelayed(osHandler.obtainMessage(CONN_GATE), 1500);
				break;
			}
		};
	};
	/**
	 * 连接聊天服务器
	 * @throws JSONException
	 */
	private void connChatServer(String host, int port) throws JSONException {
		// The listener is attached before init and the handshake request, so route pushes after
		// connecting go to connListener.
		client = new PomeloClient(host, port);
		client.setReceiverDataListener(connListener);
		client.init();
		JSONObject body = new JSONObject();  
		String token="";
		// The token is the "Token" cookie stored for the login URL; if there is none, an empty
		// token is sent.
		List<Cookie> cookie = new OkHttpHelp(this).getOkHttp().getCookie(HttpUrl.parse(ConstantValues.uri.ONLOGIN));
		for (Cookie e : cookie) {
			if(e.name().equals("Token")){
				token=e.value();
				break;
			}
		}
		body.put("token", token);
		// Sends the newest stored CreateTime for this user along with the token.
		body.put("lastMsgTime", msgDao.getMaxCreateTime(userId));
		client.request("connector.entryHandler.init", body, new DataCallBack() {
			@Override
			public void responseData(JSONObject json) {
				try {
					int code=json.getInt("code");
					if(code==200){
						String sessionId=json.getString("sessionId");
						JSONObject userInfo=json.getJSONObject("userInfo");
						// This local userId is the one the server returns and it shadows the
						// field; the deletes and query below use it, not the stored id.
						String userId=userInfo.getString("userId");
						userInfo.getString("personName");
						int clientCacheExprired=json.getInt("clientCacheExprired");
						// When the server reports the client cache as expired, state-1 messages,
						// all metadata and all cached users are dropped.
						if(clientCacheExprired==1){
							msgDao.deleteMsgByState(userId,1);
							metaDao.deleteAll();
							userDao.deleteAll();
						}
						//删除无效的消息通知
						List<Message> queryByState = msgDao.queryByState(userId, -1);
						if(queryByState!=null&&queryByState.size()>0){
							SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
							// The pattern has no zone field, so without UTC the device offset
							// would shift each message's age by hours.
							format.setTimeZone(TimeZone.getTimeZone("UTC"));
							for(Message msg:queryByState){
								try {
									Date date = format.parse(msg.CreateTime);
									long mTime = date.getTime();
									long curTime=System.currentTimeMillis();
									// 7*24*60*60*1000 = 604,800,000 ms, which still fits in an
									// int.
									if(curTime-mTime>7*24*60*60*1000){//大于一星期
										msgDao.deleteById(userId, msg.UserMessageId);
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
						 }
						}
						Preferences.putString(TaskService.this,"MsgCentre", "sessionId",sessionId);
						if(userInfo.has("topGroupId")){
							String topGroupId=userInfo.getString("topGroupId");
							Preferences.putString(TaskService.this,"MsgCentre","topGroupId",topGroupId);
						}
						// Any code other than 200 leaves the service unconnected and posts
						// nothing.
						osHandler.sendEmptyMessage(CHAT_CONNOK);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		});
	}
	
	private void writeClientId(){
		JSONObject obj=new JSONObject();
		try {
			obj.put("appClientId", Preferences.getString(this, "push", "channelId", ""));
			obj.put("deviceToken","");
			client.request("chat.chatHandler.writeClientInfo", obj, new DataCallBack() {
				@Override
				public void responseData(JSONObject response) {
					try {
						response.getInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private DataListener connListener = new DataListener() {

		@Override
		public void receiveData(String route, JSONObject response) {
			try {
				if(ONCHAT.equals(route)){
					onChatHandler(response);
				} else if (ONTOP.equals(route)) {
					onTopHandler(response);
				}else if(ONDISTURBED.equals(route)){
					onDisturbedHandler(response);
				}else if(ONCHAT_HISTORY.equals(route)){
					onChatHistoryHandler(response);
				}else if(ONAPPROVE_STATUS_CHANGED.equals(route)){
					approveStatusChangeHandle(response);
				}else if(ONREMOVE_USER.equals(route)){
					onRemoveUserHandler(response);
				}else if(DISCONNECT.equals(route)){
					osHandler.sendEmptyMessage(ERROR);
				}else if(ONREAD.equals(route)){
					// The read route passes only the body, whereas the history path hands
					// onReadHandler the item itself.
					onReadHandler(response.getJSONObject("body"));
				}else if(ONADDUSER.equals(route)){
					onAddUserHandler(response);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void onChatHandler(JSONObject response) throws JSONException {
		JSONObject obj = response.getJSONObject("body");
		int type = obj.getInt("type");
		String fromId = obj.getString("from");
		String msgId = obj.getString("_id");
		String content = obj.getString("content");
		String groupId = obj.getString("toGroupId");
		String time = obj.getString("time");
		String clientMsgId = obj.getString("clientMsgId");
		// Only messages from other users play a sound.
		if(!fromId.equals(userId)){//不是自己发送的消息
			long curTiem=System.currentTimeMillis();
			// Plays the sound at most once per 2500 ms; a burst of messages inside that window
			// stays silent.
			if(curTiem-lastPlayTime>2500){
				lastPlayTime=curTiem;
				TipHelper.playMediaVoice(this);
			}
				}
		// A group with no metadata row yet gets one, and its name and type are fetched from the
		// server.
		MsgMetadata meta = metaDao.query(userId, groupId);
		if (meta == null) {
			// 数据库中不存所有元数据 则添加
			meta = new MsgMetadata(userId, groupId, msgId, time, content, 1);
			metaDao.add(meta);
			getGroupInfo(groupId);
		} else {
			meta.LastedMsgContent = content;
			meta.LastedMsgId = msgId;
			meta.LastedMsgTime = time;
			if(!fromId.equals(userId)){
			// Unread count grows only when the message is for a group other than the open chat
			// window; the open one is reset to 0.
			if(!groupId.equals(currentChatGroupId)){//非当前聊天窗口
				meta.UnReadMsgCount+=1;
			}else{
				meta.UnReadMsgCount=0;
			}
			}
			metaDao.update(userId, groupId, meta);
		}

		// 再查询消息是否存在
		Message message = msgDao.query(userId, clientMsgId);
		if (message == null) {
			message = new Message(userId, fromId, msgId, groupId, content,
					time, clientMsgId, type, 1);
			msgDao.add(message);
		} else {
			message = new Message(userId, fromId, msgId, groupId, content,
					time, clientMsgId, type, 1);
			msgDao.update(userId, clientMsgId, message);
		}

		Intent msgIntent = new Intent(ACTION_MSG_NEW_MESSAGE);
		Bundle bundler = new Bundle();
		bundler.putInt("type", type);
		bundler.putString("fromId", fromId);
		bundler.putString("msgId", msgId);
		bundler.putString("content", content);
		bundler.putString("groupId", groupId);
		bundler.putString("time", time);
		bundler.putString("clientMsgId", clientMsgId);
		msgIntent.putExtra("Data",bundler);
		LocalBroadcastManager.getInstance(this).sendBroadcast(msgIntent);
		// Recomputes the unread flag after every stored message.
		doHaveUnreadMsg();
		}

	private void onChatHistoryHandler(JSONObject response) throws JSONException {
		JSONArray arrays = response.getJSONArray("body");
		for (int i = 0; i < arrays.length(); i++) {
			JSONObject msg = arrays.getJSONObject(i);
			int type = msg.getInt("type");
			switch (type) {
			// Types 105, 101, 103 and 104 go to the same handlers as the live routes; approve and
			// remove still look for a nested "body" inside the item.
			case 1:// 公开聊天，单聊
				String fromId = msg.getString("from");
				String msgId = msg.getString("_id");
				String content = msg.getString("content");
				String groupId = msg.getString("toGroupId");
				String time = msg.getString("time");
				String clientMsgId = msg.getString("clientMsgId");
				MsgMetadata meta = metaDao.query(userId, groupId);
				if (meta == null) {
					// 数据库中不存所有元数据 则添加
					meta = new MsgMetadata(userId, groupId, msgId, time,
							content, 1);
					metaDao.add(meta);
					getGroupInfo(groupId);
					getGroupUserInfo(groupId);
				} else {
					// 比较数据中的时间
					long newTime = DateUtil.getLong(time,
							"yyyy-MM-dd'T'HH:mm:ss");
					long oldTime = DateUtil.getLong(meta.LastedMsgTime,
							"yyyy-MM-dd'T'HH:mm:ss");
					// History can arrive out of order, so the preview and unread count change only
					// for a message newer than the stored one.
					if (newTime > oldTime) {
						meta.LastedMsgContent = content;
						meta.LastedMsgId = msgId;
						meta.LastedMsgTime = time;
						if(!fromId.equals(userId)){
							if(!groupId.equals(currentChatGroupId)){//非当前聊天窗口
								meta.UnReadMsgCount+=1;
							}else{
								meta.UnReadMsgCount=0;
							}
							}
						metaDao.update(userId, groupId, meta);
					}
				}

				// 再查询消息是否存在
				Message message = msgDao.query(userId, clientMsgId);
				if (message == null) {
					message = new Message(userId, fromId, msgId, groupId,
							content, time, clientMsgId, type, 1);
					msgDao.add(message);
				} else {
					message = new Message(userId, fromId, msgId, groupId,
							content, time, clientMsgId, type, 1);
					msgDao.update(userId, clientMsgId, message);
				}
				// Sent once per type-1 item, not once per batch.
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_MSG_HISTORY_MESSAGE));
				doHaveUnreadMsg();
				break;
			case 105:
				onReadHandler(msg);
				break;
			case 101:
				approveStatusChangeHandle(msg);
				break;
			case 103:
			case 104:
				onRemoveUserHandler(msg);
				break;
			default:
				break;
			}

		}
	}
	/**
	 * Synchronized on the service, since socket callbacks and handler messages can both call this.
	 */
	private synchronized void doHaveUnreadMsg(){
		boolean isnew=metaDao.isNewMessage(userId);
		Intent i = new Intent(ACTION_MSG_DO_HAVE_UNREAD_MSG);
		i.putExtra("haveNewMessage", isnew);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	private void onDisturbedHandler(JSONObject response) throws JSONException {

	}

	private void onTopHandler(JSONObject response) throws JSONException {
		String topGroupId=response.getJSONObject("body").getString("groupId");
		Preferences.putString(TaskService.this,"MsgCentre","topGroupId",topGroupId);
		Intent i = new Intent(ACTION_MSG_TOP);
		i.putExtra("topGroupId", topGroupId);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}
	/**
	 * 发送已阅读
	 * @param groupId
	 * @param lastedReadMsgId
	 * @param time
	 * @throws JSONException
	 */
	public void setReadMessage(final String groupId,final String lastedReadMsgId,final String time) throws JSONException {
		JSONObject obj=new JSONObject();
		obj.put("groupId",groupId);
		obj.put("lastedReadMsgId",lastedReadMsgId);
		obj.put("time",time);
		if(client!=null){
			// Local metadata is marked read only after the server answers; with no client, nothing
			// is sent or stored.
			client.request("chat.chatHandler.read", obj, new DataCallBack() {
				@Override
				public void responseData(JSONObject response) {
					metaDao.updateLastReadMsg(userId,groupId,lastedReadMsgId,time,0);
				}
			});
		}
	};
	private void onReadHandler(JSONObject obj) throws JSONException {
		String groupId=obj.getString("groupId");
		String msgId=obj.getString("msgId");
		String time=obj.getString("time");
		// The read receipt applies only if this user is among toUsers.
		JSONArray users=obj.getJSONArray("toUsers");
		boolean isMine=false;
		for(int i=0;i<users.length();i++){
			String user=users.getString(i);
			if(user.equals(userId)){
				isMine=true;
				break;
			}
		}
		if(isMine){
			// Clears the group's unread count to 0 and records the read message.
			metaDao.updateLastReadMsg(userId,groupId,msgId,time,0);
			boolean isnew=metaDao.isNewMessage(userId);
			Intent i = new Intent(ACTION_MSG_DO_HAVE_UNREAD_MSG);
			i.putExtra("haveNewMessage", isnew);
			LocalBroadcastManager.getInstance(this).sendBroadcast(i);
			Intent readGroup = new Intent(
					ACTION_MSG_ONREAD);
			readGroup.putExtra("groupId", groupId);
			LocalBroadcastManager.getInstance(this).sendBroadcast(readGroup);
		}
	}
	private void onAddUserHandler(JSONObject response){
		try {
			JSONObject obj = response.getJSONObject("body");
			obj.getInt("type");
			String groupId = obj.getString("groupId");
			String msgId = obj.getString("_id");
			String time = obj.getString("time");
			String content = "";// 显示于会话中的内容
			JSONArray userNames = obj.getJSONArray("AddedUsers");
			for(int i=0;i<userNames.length();i++){
				JSONObject json = userNames.getJSONObject(i);
				String userName = json.getString("userName");
				content = content+userName+",";
			}
			// Drops the trailing comma: names A and B give "A,B," and then "A,B加入群组".
			content= content.substring(0,content.length()-1)+"加入群组";
			MsgMetadata meta = metaDao.query(userId, groupId);
			// For a new group only the list is refreshed; the join notice is stored as a message
			// and broadcast only for a known group.
			if (meta == null) {
				// 数据库中不存所有元数据 则添加
				meta = new MsgMetadata(userId, groupId, msgId, time, content, 1);
				metaDao.add(meta);
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_MSG_UPDATE_LISTS));
				getGroupInfo(groupId);
			} else {
				meta.LastedMsgId = msgId;
				meta.LastedMsgContent = content;
				meta.LastedMsgTime = time;
				meta.UnReadMsgCount += 1;
				metaDao.update(userId, groupId, meta);
				Message msg = new Message();
				msg.UserId = userId;
				// Notices are stored as type 101 with the sender set to the current user.
				msg.fromId = userId;
				msg.GroupId = groupId;
				msg.Type = 101;
				msg.Status = 1;
				msg.CreateTime = time;
				msg.MessageId = msgId;
				msg.MsgContent = content;
				msgDao.add(msg);
				Intent i = new Intent(ACTION_MSG_ADD_USER);
				i.putExtra("groupId", groupId);
				i.putExtra("msgId", msgId);
				i.putExtra("time", time);
				i.putExtra("content", content);
				LocalBroadcastManager.getInstance(this).sendBroadcast(i);
			}
			doHaveUnreadMsg();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	protected void approveStatusChangeHandle(JSONObject response) throws JSONException {
		JSONObject obj = response.getJSONObject("body");
		String groupId = obj.getString("groupId");
		String time = obj.getString("time");
		String msgId = obj.getString("_id");
		String content = "";// 显示于会话中的内容
		// Content is optional; without it the preview is an empty string.
		if(obj.has("content"))
		content = obj.getString("content");
		int approveStatus = obj.getInt("approveStatus");
		MsgMetadata meta = metaDao.query(userId, groupId);
		if (meta == null) {
			// 数据库中不存所有元数据 则添加
			meta = new MsgMetadata(userId, groupId, msgId, time, content, 1);
			metaDao.add(meta);
			LocalBroadcastManager.getInstance(this).sendBroadcast(
					new Intent(ACTION_MSG_UPDATE_LISTS));
			getGroupInfo(groupId);
		} else {
			meta.LastedMsgId = msgId;
			meta.LastedMsgContent = content;
			meta.LastedMsgTime = time;
			meta.ApproveStatus = approveStatus;
			meta.UnReadMsgCount += 1;
			metaDao.update(userId, groupId, meta);
			Message msg = new Message();
			msg.UserId = userId;
			msg.fromId = userId;
			msg.GroupId = groupId;
			msg.Type = 101;
			msg.Status = 1;
			msg.CreateTime = time;
			msg.MessageId = msgId;
			msg.MsgContent = content;
			msgDao.add(msg);
			Intent i = new Intent(ACTION_MSG_APPROVE_STATUS_CHANGE);
			i.putExtra("groupId", groupId);
			i.putExtra("msgId", msgId);
			i.putExtra("time", time);
			i.putExtra("content", content);
			i.putExtra("creditApplicationStatus", approveStatus);
			LocalBroadcastManager.getInstance(this).sendBroadcast(i);
		}
		// Sent whether or not the group was already known.
		Intent i = new Intent(ACTION_MSG_APPROVE_STATUS_CHANGE_TO_APPLY);
		i.putExtra("groupId", groupId);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
		doHaveUnreadMsg();
	}

	protected void onRemoveUserHandler(JSONObject response) throws JSONException {
		JSONObject obj = response.getJSONObject("body");
		int type = obj.getInt("type");
		// Type 104 removes every group of the given groupType; type 103 removes one group.
		if (type == 104) {
			int groupType = obj.getInt("groupType");
			JSONArray users = obj.getJSONArray("toUsers");
			for (int i = 0; i < users.length(); i++) {
				// Shadows the field; once equality is checked below both hold the same id.
				String userId = users.getString(i);
				if (this.userId.equals(userId)) {
					List<String> groupIds = metaDao.queryByGroupType(
							this.userId, groupType);
					for (String groupId : groupIds) {
						msgDao.deleteByGroupId(userId, groupId);
					}
					metaDao.deleteByGroupType(userId, groupType);
					LocalBroadcastManager.getInstance(this).sendBroadcast(
							new Intent(ACTION_MSG_REMOVE_USER));
					// Stops after the first match, so a repeated id in toUsers is handled once.
					break;
				}
			}
		} else if (type == 103) {
			String groupId = obj.getString("groupId");
			JSONArray users = obj.getJSONArray("toUsers");
			// For type 103 only the first entry of toUsers is checked.
			String userId = users.getString(0);
			if (this.userId.equals(userId)) {
				msgDao.deleteByGroupId(this.userId, groupId);
				metaDao.deleteByGroupId(this.userId, groupId);
				Intent i = new Intent(ACTION_MSG_REMOVE_USER);
				i.putExtra("groupId", groupId);
				LocalBroadcastManager.getInstance(this).sendBroadcast(i);
			}
		}
	}

	public void getGroupList(final int skipCount, final int readType,
			final int count, final ChatCallback callback) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("skipCount", skipCount);
			obj.put("readType", readType);
			obj.put("count", count);
			requestServer("chat.chatHandler.getGroups", obj, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getGroupMsgList(String groupId, String lastMsgId, int count,
			final ChatCallback callback) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("groupId", groupId);
			obj.put("lastMsgId", lastMsgId);
			obj.put("count", count);
			requestServer("chat.chatHandler.getMsg", obj, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void getGroupInfo(final String groupId)throws JSONException{
		// Skipped silently when no client exists yet.
		if(client!=null){
			JSONObject body = new JSONObject();  
			body.put("groupId", groupId);
			client.request("chat.chatHandler.getGroupInfo", body, new DataCallBack() {
				@Override
				public void responseData(JSONObject obj) {
					try {
						int code=obj.getInt("code");
						if(code==200){
							JSONObject groupInfo=obj.getJSONObject("groupInfo");
							// The groupId from the response, not the parameter, keys the update.
							String groupId=groupInfo.getString("groupId");
							String createTime=groupInfo.getString("createTime");
							String groupName=groupInfo.getString("groupName");
							String companyName=groupInfo.getString("companyName");
							int approveStatus=groupInfo.getInt("approveStatus");
							int groupType=groupInfo.getInt("groupType");
							metaDao.updateInfo(userId,groupId,createTime,groupName,companyName,approveStatus,groupType);
							LocalBroadcastManager.getInstance(TaskService.this).sendBroadcast(new Intent(ACTION_MSG_UPDATE_LISTS));
					    }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	private void getGroupUserInfo(String groupId){
		OkHttpHelp  http=new OkHttpHelp(this);
		http.getOkHttp().get(ConstantValues.uri.getChatGroupUserInfo(groupId), 10, new OkCallBack<GroupUser[]>(null, GroupUser[].class) {
			@Override
			public void onResponse(Object tag, Response response, GroupUser[] users) {
				// Each member is inserted or overwritten by UserId; a failed request changes
				// nothing.
				if(users!=null&&users.length>0){
					for(GroupUser groupUser:users){
						User user=userDao.query(groupUser.UserId);
						if(user==null){
							user=new User(groupUser.UserId,groupUser.MsgGroupMemberName,groupUser.UserRole);
							userDao.add(user);
						}else{
							userDao.update(groupUser.UserId, new User(groupUser.UserId,groupUser.MsgGroupMemberName,groupUser.UserRole));
						}
					}
				}
			}
			@Override
			public void onFailure(Object tag, IOException e) {
			}
		});
	}

	public void isTop(JSONObject requestContent, final ChatCallback callback) {
         requestServer("chat.chatHandler.top", requestContent, callback);
	};

	public void isDisturbed(JSONObject requestContent,
			final ChatCallback callback) {
		requestServer("chat.chatHandler.Disturbed", requestContent, callback);
	};
	public void sendMessage(JSONObject requestContent,final ChatCallback callback){
		requestServer("chat.chatHandler.send", requestContent, callback);
	}
	public void requestServer(String route, JSONObject body,
			final ChatCallback callback) {
		// Callback code 1 carries the server's reply; -1 means not connected and hands back the
		// request body unsent.
		if (client != null && client.isConnected()) {
			client.request(route, body, new DataCallBack() {
				@Override
				public void responseData(JSONObject body) {
					callback.response(1, body);
				}
			});
		} else {
			callback.response(-1, body);
		}
	}
}
