/*
 * Shows a paged list of the signed-in user's message groups, read from a local metadata table and
 * topped up from a bound background service. queryData picks the query for the selected tab (all,
 * read or unread). handerQueryData turns the rows into the shared datas list and the groupMaps
 * index, with any pinned group first. refreshComplete then updates the empty view, footer and
 * adapter through the handler. When the all tab runs short of local rows, or scrolling reaches the
 * end, getGroups asks the service for groups, stores unknown ones locally and re-queries. A local
 * broadcast receiver, registered in onCreate and removed in onDestroy, reloads the list or patches
 * single rows when events arrive.
 */
package com.fenrevan.finaassistant.ui.message;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.db.message.dao.MessageDao;
import com.fenrevan.finaassistant.common.db.message.dao.MsgMetadataDao;
import com.fenrevan.finaassistant.common.db.message.model.MsgMetadata;
import com.fenrevan.finaassistant.common.servers.TaskService;
import com.fenrevan.finaassistant.ui.message.adapter.MessageAdapter;
import com.fenrevan.finaassistant.ui.message.entity.MsgMeta;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.jinduoduo100.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener,AbsListView.OnScrollListener,SwipeRefreshLayout.OnRefreshListener{
	
	/**
	 * Set only after the binding connects; until then getGroups returns early without a server
	 * request.
	 */
	private TaskService taskService;
	/**
	 * Tab labels indexed by curIndex: 0 is all, 1 is read, 2 is unread, matching the switches in
	 * queryData and onScroll.
	 */
	private TextView tabs[] = new TextView[3];
	private ListView msgLists;
	private MessageAdapter adatper;
	private View rootView,empty ,footer,error;
	private TextView emptyText,footer_tv;
	private SwipeRefreshLayout refresh;
	private ProgressBar footer_pb;
	private String userId,topGroupId;
	/**
	 * Backing list of the adapter; each reload clears and refills it, so rows are rebuilt rather
	 * than kept.
	 */
	private List<MsgMeta> datas = new ArrayList<MsgMeta>();
	/**
	 * Maps groupId to the same MsgMeta objects held in datas, so broadcasts can change one row's
	 * fields and only notify the adapter.
	 */
	private Map<String, MsgMeta> groupMaps = new HashMap<String, MsgMeta>();
	/**
	 * Stops onScroll from starting a second page load; cleared when a load starts and set again by
	 * refreshComplete or a tab change.
	 */
	private boolean isFinish = false; 
	/**
	 * Set by getGroups when the server returns fewer than PAGESIZE groups; it stops scroll paging
	 * and makes the footer say all is loaded.
	 */
	private boolean NoNextPage = false;
	private static final int PAGESIZE = 10;
	private int curIndex = 0;//当前下标
	private MsgMetadataDao metaDao;
	private MessageDao msgDao;
	/**
	 * Runnables posted here run on the thread that created the fragment, which lets service
	 * callbacks hand view and list updates back to it.
	 */
	private Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		regitsterBroadCast();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired only once; later calls reuse it and just detach it from
		// any old parent so it can be attached again.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fg_msg_message_list, container, false);
			init();
			initData();
			initListener();
		}
		ViewGroup parent = (ViewGroup)rootView.getParent();
		if(parent != null){ 
			parent.removeView(rootView);
		}
		// The service is bound only on a fresh creation, not when saved state is being restored.
		if(savedInstanceState == null){
			Intent intent = new Intent(getActivity(), TaskService.class);
			getActivity().bindService(intent, connService, Context.BIND_AUTO_CREATE);
		}
		return rootView;
	}
	
	/**
	 * 注册广播
	 * */
	private void regitsterBroadCast(){
		IntentFilter filter = new IntentFilter();
		// Each action here is matched by a branch in the receiver below; an action without a
		// branch is received but ignored.
		filter.addAction("com.fenrevan.rh_app.msg.new.message");
		filter.addAction("com.fenrevan.rh_app.msg.history.message");
		filter.addAction("com.fenrevan.rh_app.action.msg.server.comm");
		filter.addAction("com.fenrevan.rh_app.msg.top");
		filter.addAction("com.fenrevan.rh_app.msg.approve.status.change");
		filter.addAction("com.fenrevan.rh_app.msg.onRead");
		filter.addAction("com.fenrevan.rh_app.msg.update.lists");
		filter.addAction("com.fenrevan.rh_app.msg.remove.user");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
	}
	
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		// A non-null taskService shows the binding connected, so only then is it unbound.
		if(taskService != null){
			getActivity().unbindService(connService);
		}
		super.onDestroy();
	}
	
	/**
	 * 初始化
	 * */
	private void init(){
		tabs[0] = (TextView) rootView.findViewById(R.id.tv_msg_all);
		tabs[1] = (TextView) rootView.findViewById(R.id.tv_msg_read);
		tabs[2] = (TextView) rootView.findViewById(R.id.tv_msg_notread);
		error = rootView.findViewById(R.id.tv_msg_connect_fail);
		footer = LayoutInflater.from(getActivity()).inflate(R.layout.lv_footer, null);
		footer_pb = (ProgressBar) footer.findViewById(R.id.pb_footer);
		footer_tv = (TextView) footer.findViewById(R.id.tv_footer);
		empty = rootView.findViewById(R.id.layout_prompt_empty);
		emptyText = (TextView) rootView.findViewById(R.id.tv_prompt_empty_text);
		refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_msg_refresh);
		refresh.setOnRefreshListener(this);
		refresh.setColorSchemeResources(android.R.color.holo_blue_light,android.R.color.holo_blue_dark,android.R.color.holo_blue_bright);
		msgLists = (ListView) rootView.findViewById(R.id.lv_msg_lists);
		// The footer shows load progress and status text; onScroll shows the bar and
		// refreshComplete hides it again.
		msgLists.addFooterView(footer);
		msgLists.setAdapter(adatper);
		adatper = new MessageAdapter(getActivity(), datas,this);
		msgLists.setAdapter(adatper);
		// These buttons send the "start" and "disConnection" actions to the service through
		// startService rather than the binding.
		Button connServer = (Button) rootView.findViewById(R.id.connServer);
		Button disConnServer = (Button) rootView.findViewById(R.id.disConnServer);
		connServer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TaskService.class);
				intent.setAction("start");
				getActivity().startService(intent);
			}
		});
		disConnServer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TaskService.class);
				intent.setAction("disConnection");
				getActivity().startService(intent);
			}
		});
	}
	
	/**
	 * 初始化数据
	 * */
	private void initData(){
		// Both values fall back to the given default when unset; topGroupId is later checked with
		// isNotEmpty before looking up a pinned group.
		userId = Preferences.getString(getActivity(), "UserInfo",
				"USERID", "");
		topGroupId = Preferences.getString(getActivity(), "MsgCentre",
				"topGroupId", "");
		metaDao = new MsgMetadataDao(getActivity());
		msgDao = new MessageDao(getActivity());
	}
	
	/**
	 * 初始化监听器
	 * */
	private void initListener(){
		for(int i=0;i<3;i++){
			tabs[i].setOnClickListener(this);
		}
		msgLists.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		// Stops any pull-to-refresh spinner before a tab switch reloads the list.
		if(refresh.isRefreshing()){
			refresh.setRefreshing(false);
		}
		switch (v.getId()) {
		case R.id.tv_msg_all:
			changeTab(0);
			break;
		case R.id.tv_msg_read:
			changeTab(1);
			break;
		case R.id.tv_msg_notread:
			changeTab(2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 切换tab
	 * */
	private void changeTab(int index){
		// Clicking the selected tab does nothing; switching clears the rows, resets both paging
		// flags and loads the first page of the new tab.
		if(curIndex != index){
			datas.clear();
			isFinish = true;
			NoNextPage = false;
			curIndex = index;
			for(int i=0;i<3;i++){
				tabs[i].setTextColor(Color.parseColor("#808080"));
				tabs[i].setBackgroundColor(Color.WHITE);
			}
			tabs[index].setTextColor(Color.parseColor("#008ccf"));
			tabs[index].setBackgroundResource(R.drawable.msg_list_tab_bg);
			queryData(PAGESIZE, 0, false);
		}
	}
	
	/**
	 * 数据检索
	 * */
	private void queryData(int pageSize,int curPosition,boolean isNetRequest){
		// Every query reads from offset 0 with pageSize rows, so a reload of the shown count
		// re-reads all of them; for example 23 shown rows means a query for 23. A size of 0, as
		// after datas is cleared, becomes PAGESIZE.
		if(pageSize == 0){
			pageSize = PAGESIZE;
		}
		List<MsgMetadata> queryAll = null;
		switch (curIndex) {
		case 0:
			// Pull-to-refresh is enabled only on the all tab, the only tab that also fetches from
			// the server.
			refresh.setEnabled(true);
			queryAll = metaDao.queryAllByTime(userId,pageSize,0);
			break;
		case 1:
			refresh.setEnabled(false);
			queryAll =  metaDao.queryAllByReadMsg(userId,pageSize, 0);
			break;
		case 2:
			refresh.setEnabled(false);
			queryAll = metaDao.queryAllByUnReadMsg(userId,pageSize,0);
			break;
		default:
			break;
		}
		if(isNetRequest){
			if(queryAll != null){
				Log.i("111", "queryAll.size() = "+queryAll.size());
				handerQueryData(queryAll,curPosition,false);
			}
		}else{
			if(queryAll != null){
				handerQueryData(queryAll,curPosition,false);
				// Only the all tab asks the server, and only when the local table returned fewer
				// rows than requested or no list at all.
				if(queryAll.size()<pageSize && curIndex == 0){
					getGroups();
				}
			}else{
				if(curIndex == 0){
					getGroups();
				}
			}
		}
	}
	
	/**
	 * 数据处理
	 * */
	private void handerQueryData(List<MsgMetadata> queryAll,int curPosition,boolean isLoadMore){
		// With isLoadMore false the list and index are rebuilt from scratch; with true the new
		// rows are appended after the existing ones.
		if(!isLoadMore){
			datas.clear();
			groupMaps.clear();
		}
		//将置顶的排在首位
		if(!isLoadMore && StringUtil.isNotEmpty(topGroupId)){
			// The pinned group is looked up on its own and inserted at index 0, so it heads the
			// list even when it is not in the queried page.
			MsgMetadata meta = metaDao.query(userId,topGroupId);
			if(meta != null){
				MsgMeta data = new MsgMeta();
				data.icon = meta.Avatar;
				data.content = meta.LastedMsgContent;
				data.time = meta.LastedMsgTime;
				data.title = meta.GroupName;
				data.groupId = meta.GroupId;
				data.approveStatus = meta.ApproveStatus;
				data.companyName = meta.CompanyName;
				data.unReadMsgCount = meta.UnReadMsgCount;
				data.title = meta.GroupName;
				data.isTop = true;
				datas.add(0,data);
				groupMaps.put(data.groupId, data);
			}
		}
		
		//数据填充
		for (int i = 0; i < queryAll.size(); i++) {
			MsgMetadata meta = queryAll.get(i);
			MsgMeta data = new MsgMeta();
			data.icon = meta.Avatar;
			data.content = meta.LastedMsgContent;
			data.time = meta.LastedMsgTime;
			data.title = meta.GroupName;
			data.groupId = meta.GroupId;
			data.approveStatus = meta.ApproveStatus;
			data.companyName = meta.CompanyName;
			data.unReadMsgCount = meta.UnReadMsgCount;
			data.title = meta.GroupName;
			// Rows matching the pinned id are skipped, because the pinned copy is already at the
			// head, so the group appears only once.
			if(topGroupId.equals(meta.GroupId)){
				continue;
			}else{
				data.isTop = false;
				datas.add(data);
				groupMaps.put(data.groupId, data);
			}
		}
		refreshComplete(curPosition);
	}
	
	/**
	 * 刷新完成
	 * */
	private void refreshComplete(final int curPosition){
		// Posted so the view updates run on the handler's thread even when this is reached from a
		// service callback; it also sets isFinish, which allows scroll paging again.
		handler.post(new Runnable() {
			@Override
			public void run() {
				isFinish = true;
				if(datas == null || datas.size() == 0){
					empty.setVisibility(View.VISIBLE);
					if(curIndex == 0){
						emptyText.setText("暂无消息");
					}else if(curIndex == 1){
						emptyText.setText("暂无已读消息");
					}else{
						emptyText.setText("暂无未读消息");
					}
				}else{
					empty.setVisibility(View.GONE);
					if(NoNextPage){
						footer_tv.setText("已加载全部");
					}else{
						footer_tv.setText("加载完成");
					}
				}
				footer_pb.setVisibility(View.GONE);
				// Restores the position the caller chose, such as the first visible row for a
				// reload or the first new row after a server fetch.
				msgLists.setSelection(curPosition);
				adatper.notifyDataSetChanged();
				refresh.setRefreshing(false);
			}
		});
	}
	
	/**
	 * listview长按响应
	 * */
	public void onItemLongClick(final MsgMeta meta){
		// The menu offers unpin or pin depending on the row's current state, plus delete; the
		// chosen label string itself is passed on.
		final String[] str;
		if(meta.isTop){
			str = new String[]{"取消置顶","删除"};
		}else{
			str = new String[]{"置顶","删除"};
		}
		SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity());
		dialog.showFooterView(false);
		dialog.setItems(str, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onLongClickHandler(str[which],meta.groupId,meta);
			}
		});
		dialog.show();
	}
	
	/**
	 * 长按响应处理
	 * */
	public void onLongClickHandler(String text,String groupId,MsgMeta meta) {
		// Dispatches on the exact label text, so these strings must match the ones built in
		// onItemLongClick.
		if("取消置顶".equals(text)){
			isTop(false, groupId);
		}else if("置顶".equals(text)){
			isTop(true, groupId);
		}else if("删除".equals(text)){
			// Deletes the group's metadata and messages locally, then reloads the same number of
			// rows while keeping the scroll position.
			metaDao.deleteByGroupId(userId,groupId);
			msgDao.deleteByGroupId(userId, groupId);
			queryData(datas.size(), msgLists.getFirstVisiblePosition(), false);
		}
	};
	
	/**
	 * 是否置顶
	 * */
	private void isTop(boolean isTop, String groupId) {
		try {
			JSONObject obj = new JSONObject();
			// Unpinning sends an empty groupId and pinning sends the group's id. The response is
			// ignored; the list is re-sorted only when the top broadcast arrives.
			obj.put("groupId", !isTop?"":groupId);
			taskService.isTop(obj, new ChatCallback() {
				public void response(int state,JSONObject json) {
				};
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private ServiceConnection connService = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Stores the service, shows the connection error banner if the service reports no
			// connection, then reloads the shown rows. With taskService now set, that reload may
			// reach getGroups.
			taskService = ((TaskService.TaskBinder) service).getService();
			if(taskService.isConntection){
				error.setVisibility(View.GONE);
			}else{
				error.setVisibility(View.VISIBLE);
			}
			queryData(datas.size(),msgLists.getFirstVisiblePosition(),false);
		}
	};
	
	/**
	 * 获取组
	 * */
	private void getGroups(){
		// Requests up to PAGESIZE groups, passing the number of rows already shown; groups missing
		// from the local table are stored and the list is re-queried.
		if(taskService == null){
			return;
		}
		taskService.getGroupList(datas.size(), 0, PAGESIZE, new ChatCallback() {
			
			@Override
			public void response(int state, JSONObject bigObj) {
				Log.i("111", "bigObj: "+bigObj.toString());
				// Only state 1 with code 200 is handled as success; any other state or code just
				// finishes the refresh with the current rows.
				if(state == 1 ){
					try {
						int code = bigObj.getInt ("code");
						if(code == 200){
							JSONArray arrays = bigObj.getJSONArray("groups");
							// A page shorter than PAGESIZE marks the server list as exhausted, so
							// onScroll will not ask again until a refresh resets the flag.
							if(arrays.length()<PAGESIZE){
								NoNextPage = true;
							}else{
								NoNextPage = false;
							}
							if(arrays.length() > 0){
								for (int i = 0; i < arrays.length(); i++) {
									JSONObject obj = arrays.getJSONObject(i);
									MsgMetadata meta = new MsgMetadata();
									String groupId = obj.getString("groupId");
									meta.GroupId = groupId;
									String groupName = obj.getString("groupName");
									meta.GroupName = groupName;
									int groupType = obj.getInt("groupType");
									meta.GroupType = groupType;
									String companyName = obj.getString("companyName");
									meta.CompanyName = companyName;
									int approveStatus = obj.getInt("approveStatus");
									meta.ApproveStatus = approveStatus;
									String createTime =  obj.getString("createTime");
									meta.CreateTime = createTime;
									// The last-message time starts as the creation time and is
									// replaced below only if lastedMsg carries a time.
									meta.LastedMsgTime = createTime;
									if(obj.has("lastedMsg")){
										JSONObject lastedMsg = obj.getJSONObject("lastedMsg");
										if(lastedMsg.has("msgId")){
											String msgId = lastedMsg.getString("msgId");
											meta.LastedMsgId = msgId;
										}
										if(lastedMsg.has("time")){
											String time = lastedMsg.getString("time");
											meta.LastedMsgTime = time;
										}
										if(lastedMsg.has("content")){
											String content = lastedMsg.getString("content");
											meta.LastedMsgContent = content;
										}
									}
									MsgMetadata query = metaDao.query(userId,groupId);
									String unReadMsgCount;
									int unReadMsg = 0;
									// The unread count arrives as a string and is parsed; a
									// missing or empty value gives 0.
									if(obj.has("unReadMsgCount")){
										unReadMsgCount = obj.getString("unReadMsgCount");
										if(StringUtil.isNotEmpty(unReadMsgCount)){
											unReadMsg = Integer.parseInt(unReadMsgCount);
										}
									}
									meta.UnReadMsgCount = unReadMsg;
									meta.UserId = userId;
									// Groups already in the local table are not overwritten, so
									// their stored fields stay as they were.
									if(query == null){
										metaDao.add(meta);
									}
								}
								// After storing, the DAO's new-message flag is broadcast under
								// haveNewMessage.
								boolean isnew = metaDao.isNewMessage(userId);
								Intent intent = new Intent("com.fenrevan.rh_app.msg.do.have.unread.msg");
								intent.putExtra("haveNewMessage", isnew);
								LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
							}
							// Re-reads local rows from offset 0, counting the new groups, and
							// selects the first new row. For example, with 10 shown and 10 fetched
							// it queries 20 and selects row 10. Passing true stops queryData from
							// calling getGroups again. Posted, since datas backs the list's adapter and
							// must change on the fragment's thread.
							handler.post(new Runnable() { public void run() { queryData(datas.size()+arrays.length(),datas.size(),true); } });
						}else{
							// A non-200 code still clears the spinner and footer so the list does
							// not stay in a loading state.
							refreshComplete(msgLists.getFirstVisiblePosition());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					refreshComplete(msgLists.getFirstVisiblePosition());
				}
			}
		});
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last item, footer included, is visible. A load starts only if more pages
		// may exist, no load is running and at least a full page is shown.
		if(firstVisibleItem+visibleItemCount == totalItemCount){
			if(!NoNextPage && isFinish){
				if(datas.size() < PAGESIZE){
					return;
				}
				isFinish = false;
				footer_pb.setVisibility(View.VISIBLE);
				footer_tv.setText("加载中...");
				List<MsgMetadata> queryAll = null;
				switch (curIndex) {
				case 0:
					if(datas.size()>0){
						// The next local page is keyed by the last row's time value passed to the
						// DAO, not by an offset.
						queryAll = metaDao.queryAllByTime(userId,datas.get(datas.size()-1).time,PAGESIZE,0);
					}
					break;
				case 1:
					if(datas.size()>0){
						queryAll = metaDao.queryAllByReadMsg(userId,datas.get(datas.size()-1).time,PAGESIZE,0);
					}
					break;
				case 2:
					if(datas.size()>0){
						queryAll = metaDao.queryAllByUnReadMsg(userId,datas.get(datas.size()-1).time,PAGESIZE,0);
					}
					break;
				default:
					break;
				}
				// Local rows are appended first; a short or empty local page then asks the server
				// for more groups.
				if(queryAll != null && queryAll.size()>0){
					handerQueryData(queryAll,msgLists.getFirstVisiblePosition(),true);
					if(queryAll.size()<PAGESIZE){
						getGroups();
					}
				}else{
					getGroups();
				}
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	/**
	 * 广播
	 * */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.fenrevan.rh_app.msg.top".equals(action)){
				// Stores the new pinned id and reloads at least PAGESIZE rows, or all shown rows
				// if more; for example 23 shown reloads 23, while 4 shown reloads 10.
				topGroupId = intent.getStringExtra("topGroupId");
				int position = datas.size()>PAGESIZE?datas.size():PAGESIZE;
				queryData(position,msgLists.getFirstVisiblePosition(),false);
			}else if("com.fenrevan.rh_app.msg.update.lists".equals(action)){
				// An external list update re-allows paging before reloading the shown rows.
				NoNextPage = false;
				int position = datas.size()>PAGESIZE?datas.size():PAGESIZE;
				queryData(position,msgLists.getFirstVisiblePosition(),false);
			}else if("com.fenrevan.rh_app.action.msg.server.comm".equals(action)){
				//消息连接broadcast
				boolean isConn = intent.getBooleanExtra("isConnection", false);
				// Updates the connection banner, then reloads the first page from the top.
				if(isConn){
					error.setVisibility(View.GONE);
				}else{
					error.setVisibility(View.VISIBLE);
				}
				queryData(PAGESIZE, 0,false);
			}else if("com.fenrevan.rh_app.msg.approve.status.change".equals(action)){
				//审批状态改变
				String groupId = intent.getStringExtra("groupId");
				// -10 marks a missing extra; only a real status is written into the row, and only
				// if that group is currently indexed.
				int creditApplicationStatus = intent.getIntExtra("creditApplicationStatus", -10);
				if(groupMaps.containsKey(groupId)){
					MsgMeta msgMeta = groupMaps.get(groupId);
					if(creditApplicationStatus != -10){
						msgMeta.approveStatus = creditApplicationStatus;
						adatper.notifyDataSetChanged();
					}
				}
			}else if("com.fenrevan.rh_app.msg.new.message".equals(action)){
				//最新消息
				int newposition = datas.size()>PAGESIZE?datas.size():PAGESIZE;
				queryData(newposition, msgLists.getFirstVisiblePosition(),false);
			}else if("com.fenrevan.rh_app.msg.onRead".equals(action)){
				//已读消息
				String id = intent.getStringExtra("groupId");
				// Zeroes the unread count on the indexed row in place, without querying the
				// database.
				if(groupMaps.containsKey(id)){
					MsgMeta msgMeta = groupMaps.get(id);
					msgMeta.unReadMsgCount = 0;
					adatper.notifyDataSetChanged();
				}
			}else if("com.fenrevan.rh_app.msg.remove.user".equals(action)){
				//移除消息user
				String groupId = intent.getStringExtra("groupId");
				// With a group id, the first matching row is removed and the method returns at
				// once, so iteration stops right after the list changes. Without an id, the shown
				// rows are reloaded.
				if(!StringUtil.isEmpty(groupId)){
					for (MsgMeta meta : datas) {
						if(groupId.equals(meta.groupId)){
							datas.remove(meta);
							adatper.notifyDataSetChanged();
							return;
						}
					}
				}else{
					int newposition = datas.size()>PAGESIZE?datas.size():PAGESIZE;
					queryData(newposition, msgLists.getFirstVisiblePosition(),false);
				}
			}else if("com.fenrevan.rh_app.msg.history.message".equals(action)){
				//历史消息通知
				datas.clear();
				adatper.notifyDataSetChanged();
				queryData(datas.size(), msgLists.getFirstVisiblePosition(),false);
			}
		}
	};
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh re-allows paging and reloads the first page of the current tab from the
		// top.
		NoNextPage = false;
		queryData(PAGESIZE, 0, false);
	}
	
}
