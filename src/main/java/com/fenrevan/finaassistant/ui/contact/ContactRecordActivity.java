/*
 * Shows a paged list of records for the customer id passed in the intent, fetched twelve per page
 * from the server. getData builds the request URL for a page, and okCallback parses the reply into
 * record, refills or extends the shared lists, refreshes the adapter and then posts message 0 to
 * mhandle, which updates the footer, stops the swipe spinner, sets isFinish and hides the loading
 * view. Pull-to-refresh and the empty-view refresh button ask for page 1, while scrolling to the
 * bottom asks for curPage + 1 only when isNextPage and isFinish are both true. Every request
 * carries the GET tag, and onDestroy cancels that tag.
 */
package com.fenrevan.finaassistant.ui.contact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.contact.adapter.ContactRecordAdapter;
import com.fenrevan.finaassistant.ui.contact.bean.GetContactRecord;
import com.fenrevan.finaassistant.ui.contact.bean.LastTimeResult;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class ContactRecordActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
	/**
	 * Tag put on every request from this screen so that onDestroy can cancel any that are still
	 * pending.
	 */
	private static final String GET = "ContactRecordActivity.Get";
	public String CustomerPersonInfoId;
	private ImageView back;
	private TextView title;
	private View loading;
	private ListView contact_record_lv;
	private TextView emptyText;
	private TextView refresh;
	private View empty;
	private SwipeRefreshLayout contact_record_srl;
	private ProgressBar footer_pb;
	private TextView footer_tv;
	private View footer;
	private GetContactRecord record;
	private ContactRecordAdapter adapter;
	/**
	 * The same instance is handed to the adapter in initView and changed in place by the callback,
	 * so it must never be reassigned.
	 */
	private List<LastTimeResult> lists = new ArrayList<LastTimeResult>();
	/**
	 * Page number last confirmed by the server; it starts at 1 and is overwritten from
	 * Paging.CurrentPage on every parsed response.
	 */
	private int curPage = 1;
	/**
	 * Set only by the handler, to true when the last response had more pages after curPage.
	 */
	private boolean isNextPage = false;
	/**
	 * Cleared by onScroll while a load-more request runs and set again by the handler, so a second
	 * load-more can't start before the first ends.
	 */
	private boolean isFinish = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_contact_record);
		CustomerPersonInfoId = getIntent().getStringExtra(
				"CustomerPersonInfoId");
		initView();
		initListener();
		// initView has to run first because the callback writes to the adapter and to views that
		// it creates.
		getData(curPage);
	}

	/**
	 * Built as a field of the activity, so it runs handleMessage on the main thread; message 0
	 * closes out any load, whether it succeeded or failed.
	 */
	private Handler mhandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (null != record) {
					// Example: CurrentPage 2 with PageCount 3 leaves more to load and keeps the
					// spinner footer; CurrentPage 3 switches the footer to the all-loaded text.
					if (curPage < record.Paging.PageCount) {
						isNextPage = true;
						footer_pb.setVisibility(View.VISIBLE);
						footer_tv.setText("加载中...");
					} else {
						isNextPage = false;
						footer_pb.setVisibility(View.GONE);
						footer_tv.setText("已加载全部");
					}
				}
				if (contact_record_srl.isRefreshing()) {
					contact_record_srl.setRefreshing(false);
				}
				// Reset after every outcome so that onScroll can trigger the next page.
				isFinish = true;
				loading.setVisibility(View.GONE);
				break;
			}
		}
	};
	private OkStringCallBack okCallback = new OkStringCallBack(this) {

		@Override
		public void onResponse(Object tag, Response response, String t) {
			// A parse failure gives null and goes down the failure path instead.
			record = GsonUtils.jsonToBean(t, GetContactRecord.class);
			if (record == null) {
				onFailure(tag, null);
				return;
			}
			// Taking the page from the server keeps curPage correct when a refresh resets it to 1
			// or when a later page is loaded.
			curPage = record.Paging.CurrentPage;
			adapter.setTotalCount(record.Paging.TotalCount);
			// Page 1 replaces the list (first load or refresh); any other page is appended.
			if (curPage == 1) {
				lists.clear();
			}
			if (null != record && null != record.Data && record.Data.size() > 0) {
				lists.addAll(record.Data);
			}else{
				// The empty view appears only for an empty first page; an empty later page leaves
				// the rows already shown.
				if (curPage == 1) {
					empty.setVisibility(View.VISIBLE);
					emptyText.setText("暂无获取记录");
					refresh.setVisibility(View.GONE);
				}
			}
			adapter.notifyDataSetChanged();
			mhandle.sendEmptyMessage(0);
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			// A first-page failure with no load-more running shows the inline error view; any
			// other failure shows only a toast.
			if (curPage == 1 && isFinish) {
				empty.setVisibility(View.VISIBLE);
				emptyText.setText("数据请求失败，当前网络状态不给力，请重新刷新！");
			}else {
				PromptManager.showToast(ContactRecordActivity.this,
						R.string.fail_message);
			}
			mhandle.sendEmptyMessage(0);
		}
	};

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loading.setVisibility(View.VISIBLE);
				empty.setVisibility(View.GONE);
				getData(1);
			}
		});
		contact_record_srl.setOnRefreshListener(this);
		contact_record_lv.setOnScrollListener(this);
	}

	private void getData(int page) {
		// Example for page 3: the PHONEBOOKROCORD prefix, then the customer id, then
		// "&Paging.PageSize=12&Paging.CurrentPage=3".
		okHttp.get(ConstantValues.uri.PHONEBOOKROCORD + CustomerPersonInfoId
				+ "&Paging.PageSize=12"
				+ "&Paging.CurrentPage=" + page, GET, okCallback);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.top_back);
		back.setImageResource(R.drawable.generic_icon_back_click);
		// Padding values are given in dp and converted to pixels for the current screen density.
		back.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));
		title = (TextView) findViewById(R.id.top_title);
		title.setText("获取记录");
		loading = findViewById(R.id.view_loading);
		empty = findViewById(R.id.layout_prompt_empty2);
		emptyText = (TextView) findViewById(R.id.tv_prompt_empty_text2);
		refresh = (TextView) findViewById(R.id.tv_prompt_empty_refresh);
		contact_record_srl = (SwipeRefreshLayout) findViewById(R.id.contact_record_srl);
		contact_record_lv = (ListView) findViewById(R.id.contact_record_lv);
		contact_record_srl.setColorSchemeResources(
				android.R.color.holo_blue_light, android.R.color.holo_blue_dark,
				android.R.color.holo_blue_bright);
		footer = LayoutInflater.from(this).inflate(R.layout.lv_footer, null);
		footer_pb = (ProgressBar) footer.findViewById(R.id.pb_footer);
		footer_tv = (TextView) footer.findViewById(R.id.tv_footer);
		// Added before setAdapter, which ListView requires on platform versions before API 19.
		contact_record_lv.addFooterView(footer);
		adapter = new ContactRecordAdapter(this, lists);
		contact_record_lv.setAdapter(adapter);
	}

	@Override
	public void onRefresh() {
		getData(1);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last visible row is the last item, footer included; e.g. first 5 + visible
		// 8 == total 13 (12 rows plus footer).
		if ((firstVisibleItem + visibleItemCount) == totalItemCount
				&& isNextPage && isFinish) {
			isFinish = false;
			getData(curPage + 1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void onDestroy() {
		// Pending requests are cancelled before teardown so their callbacks don't touch views that
		// are already gone.
		okHttp.cancelTag(GET);
		super.onDestroy();
	}
}
