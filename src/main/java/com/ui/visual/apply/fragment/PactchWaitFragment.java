/*
 * Shows the paged list of materials still awaiting supplementary documents for the hosting
 * PatchListActivity's credit application, with a button that opens the bulk photo upload screen.
 * The first view creation, swipe refresh, reload and a successful upload result each request page
 * 1 tagged DOWN, while scrolling to the bottom requests the next page tagged UP. The shared
 * callback uses the tag to either replace the list and reset curPage or append and advance it. It
 * then updates the footer, the empty or content state and the static isHaveWaitPatch flag.
 * isFinish keeps a second UP request from starting before the previous one completes.
 */
package com.ui.visual.apply.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.activity.PatchListActivity;
import com.ui.visual.apply.adapter.PatchListAdapter;
import com.ui.visual.apply.bean.Patch;
import com.ui.visual.photooptimize.activity.MaterialPhotographUploadListActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 待补件
 *
 */
public class PactchWaitFragment extends BaseFragment implements TransitionLayout.ReloadListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Static, so every instance and other classes share one value; each response sets it true when
	 * lists ends up non-empty and false when it ends up empty.
	 */
	public static boolean isHaveWaitPatch = false;//记录是否有待补件的通知
	private View rootView;
	private ListView listView;
	private SwipeRefreshLayout refreshLayout;
	private TransitionLayout transitionLayout;
	private TextView tv_hint, mTvBtn;
	private RelativeLayout mRlBtn;
	private PatchListAdapter adapter;
	/**
	 * Handed to PatchListAdapter in initView, so the list view changes by clearing or appending
	 * here and then calling notifyDataSetChanged.
	 */
	private List<Patch.PatchItem> lists = new ArrayList<Patch.PatchItem>();
	/**
	 * Page number of the last page merged into lists; it starts at 1 because the first load asks
	 * for page 1.
	 */
	private int curPage = 1;
	/**
	 * Request tags: the callback compares the tag only to DOWN, so any other tag is treated as an
	 * appended page.
	 */
	private static final String UP = "PactchWaitFragment.Up";
	private static final String DOWN = "PactchWaitFragment.Down";
	private PatchListActivity activity;
	private TextView footer_tv;
	private ProgressBar footer_pb;
	private View footer;

	private OkCallBack<Patch> callBack = new OkCallBack<Patch>(this, Patch.class) {

		@Override
		public void onResponse(Object tag, Response response,
				Patch object) {
			mRlBtn.setVisibility(View.VISIBLE);

			// A DOWN response replaces everything and resets the page, and anything else advances
			// it; after page 2 arrives via UP, curPage goes from 1 to 2.
			if (tag.equals(DOWN)) {
				lists.clear();
				curPage = 1;
			} else {
				curPage += 1;
			}

			if (object.Data != null && object.Data.size() > 0) {
				lists.addAll(object.Data);
				adapter.notifyDataSetChanged();
			}

			isNextPage = object.Paging.isNextPage();
			if (isNextPage) {
				footer_pb.setVisibility(View.VISIBLE);
				footer_tv.setText("加载中...");
			} else {
				footer_pb.setVisibility(View.GONE);
				footer_tv.setText("已加载全部");
			}
			if (lists == null || lists.size() == 0) {
				isHaveWaitPatch = false;

				tv_hint.setVisibility(View.GONE);

				transitionLayout.showEmpty("暂无待补件的材料");
			} else {
				isHaveWaitPatch = true;

				tv_hint.setVisibility(View.VISIBLE);

				transitionLayout.showContent();
			}
			// The upload button needs both pending items here and the activity's isHaveNoUpload
			// flag, and either one missing disables it.
			if (isHaveWaitPatch && activity.isHaveNoUpload) {
				mTvBtn.setEnabled(true);
			} else {
				mTvBtn.setEnabled(false);
			}

			// Re-arms onScroll so the next time the bottom is reached another page can be
			// requested.
			isFinish = true;
			refreshLayout.setRefreshing(false);
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			// A toast appears only when content is already shown and the fragment is visible; with
			// an empty list the reload view below handles the error.
			if (lists != null && lists.size() > 0) {
				if (!Hidden && VisibleToUser) {
					PromptManager.showToast(getActivity(), R.string.fail_message);
				}
			}
			// Only while the loading view is showing (reload or after an upload result) is the
			// screen swapped for the reload view and the button bar hidden, so a failed refresh or
			// page load keeps the existing rows.
			if (transitionLayout.getLoading().getVisibility() == View.VISIBLE) {
				mRlBtn.setVisibility(View.GONE);

				transitionLayout.showReload();
			}
			isFinish = true;
			refreshLayout.setRefreshing(false);
		}
	};

	private boolean isFinish = true;
	private boolean isNextPage = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (PatchListActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached so the list, adapter and loaded pages survive view
		// recreation, and data is fetched only on the first inflation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fg_patch_all, container, false);
			initView();
			getData(curPage, DOWN);
		}
		// A cached view can still be attached to its previous container, and adding a view that
		// already has a parent throws, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void getData(int curPage, String flag) {
		// The curPage parameter shadows the field, so each caller chooses the page explicitly.
		String uri = ConstantValues.uri.getPatchInfo(activity.CreditApplicationId, 1, curPage);
		okHttp.get(uri, flag, callBack);
	}

	private void initView() {

		refreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.patch_all_refresh);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_blue_dark,
				android.R.color.holo_blue_bright);

		tv_hint = (TextView) rootView.findViewById(R.id.tv_hint);
		mRlBtn = (RelativeLayout) rootView.findViewById(R.id.rl_btn);
		mTvBtn = (TextView) rootView.findViewById(R.id.tv_btn);
		mTvBtn.setText("上传全部照片");
		mTvBtn.setEnabled(false);
		mTvBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), MaterialPhotographUploadListActivity.class);
				intent.putExtra("uploadType", MaterialPhotographUploadListActivity.patch_UPLOAD);
				intent.putExtra("CreditApplicationId", activity.CreditApplicationId);
				// Started through the activity with request code 100, so the result goes to the
				// activity; this fragment's onActivityResult only sees it if the activity passes
				// it on.
				activity.startActivityForResult(intent, 100);
			}
		});
		listView = (ListView) rootView.findViewById(R.id.patch_all_list);
		transitionLayout = (TransitionLayout) rootView.findViewById(R.id.transitionLayout);

		footer = LayoutInflater.from(getActivity()).inflate(R.layout.lv_footer, null);
		footer_pb = (ProgressBar) footer.findViewById(R.id.pb_footer);
		footer_tv = (TextView) footer.findViewById(R.id.tv_footer);

		adapter = new PatchListAdapter(activity, lists);

		listView.setOnScrollListener(this);
		transitionLayout.setReloadListener(this);
		// Adding the footer counts it in totalItemCount, so onScroll's end check triggers when the
		// footer row becomes visible.
		listView.addFooterView(footer);
		listView.setAdapter(adapter);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last row is on screen, another page exists and no page request is in
		// flight; with 10 items plus the footer, totalItemCount is 11, met when firstVisibleItem 4
		// and visibleItemCount 7 are reported.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount && isNextPage && isFinish) {
			isFinish = false;
			getData(curPage + 1, UP);
		}
	}

	@Override
	public void onRefresh() {
		getData(1, DOWN);
	}

	@Override
	public void reload() {
		transitionLayout.showLoading();
		getData(1, DOWN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful upload triggers the reload, and it runs behind the loading view so
		// that a failure falls into onFailure's reload-view branch.
		if (resultCode == Activity.RESULT_OK) {
			transitionLayout.showLoading();
			changeIsShow();
			getData(1, DOWN);
		}
	}

	/**
	 * Syncs the button with the activity flag alone until new data arrives; the null check covers
	 * calls made before initView has run.
	 */
	private void changeIsShow() {
		if (mTvBtn != null) {
			if (activity.isHaveNoUpload) {
				mTvBtn.setEnabled(true);
			} else {
				mTvBtn.setEnabled(false);
			}
		}
	}
}
