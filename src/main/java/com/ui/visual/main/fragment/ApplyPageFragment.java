/*
 * Hosts five ApplyFragment tabs (all, editing, under review, succeeded, failed) in a ViewPager,
 * under a row of five tab labels. change() keeps the highlighted label and the current page in
 * step, whether the user taps a label or swipes. The screen owns a CreateApplyCoreLogic, started
 * from the toolbar's right button or from a child's empty-state reload, and a successful result
 * opens the search activity. The static isShowFirstApplyTag is shared with the child tabs, which
 * clear it once a tab has data.
 */
package com.ui.visual.main.fragment;

import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.CreateApplyCoreLogic;

/**
 * 申请页面（申请借款主页）
 */
public class ApplyPageFragment extends BaseFragment implements View.OnClickListener,
		CreateApplyCoreLogic.CreateApplyResultListener, TransitionLayout.ReloadListener {
	private ToolBarUtil barUtil;
	private View rooView;
	private TextView tv_apply_all, tv_apply_edit, tv_apply_audit,
			tv_apply_success, tv_apply_fail;
	/**
	 * Both arrays are indexed by tab position 0-4; the pager adapter and change() create fragments
	 * lazily into the same slots, so each position has one instance.
	 */
	private TextView[] tvs = new TextView[5];
	private Fragment[] fragments = new Fragment[5];
	/**
	 * Starts at -1 so the first change() call always applies. Until the first tap or swipe, no
	 * label is highlighted.
	 */
	private int curIndex = -1;
	private ViewPager pager;
	public CreateApplyCoreLogic logic;
	private TransitionLayout transitionLayout;
	/**
	 * Static, so the value is shared by every instance and survives this fragment being recreated.
	 */
	public static boolean isShowFirstApplyTag = true;
	private ImageView tip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		regesitbordcast();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rooView == null) {
			rooView = inflater.inflate(R.layout.fg_apply_page, container,
					false);
			initView();
			initListener();
			// The listener makes the logic report back through result().
			logic = new CreateApplyCoreLogic((BaseActivity) getActivity(),
					0, 2);
			logic.setCreateApplyResultListener(this);

		}
		ViewGroup parent = (ViewGroup) rooView.getParent();
		if (parent != null) {
			parent.removeView(rooView);
		}
		return rooView;
	}

	private void regesitbordcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ApplyFragment_No_Data");
		filter.addAction("com.fenrevan.finaassistant.apply.update");

	}

	private void initView() {
		barUtil = new ToolBarUtil(getActivity(), rooView);
		barUtil.setToolBar("我的借款", R.drawable.generic_icon_back_click, this,
				"我要借款", this);
		barUtil.getBack().setVisibility(View.GONE);
		tv_apply_all = (TextView) rooView
				.findViewById(R.id.apply_page_tv_apply_all);
		tv_apply_edit = (TextView) rooView
				.findViewById(R.id.apply_page_tv_apply_edit);
		tv_apply_audit = (TextView) rooView
				.findViewById(R.id.apply_page_tv_apply_audit);
		tv_apply_success = (TextView) rooView
				.findViewById(R.id.apply_page_tv_apply_success);
		tv_apply_fail = (TextView) rooView
				.findViewById(R.id.apply_page_tv_apply_fail);

		transitionLayout = (TransitionLayout) rooView
				.findViewById(R.id.transitionLayout);
		transitionLayout.setReloadListener(this);
		tip = (ImageView) rooView.findViewById(R.id.apply_page_iv_tip);
		transitionLayout.showContent();

		tvs[0] = tv_apply_all;
		tvs[1] = tv_apply_edit;
		tvs[2] = tv_apply_audit;
		tvs[3] = tv_apply_success;
		tvs[4] = tv_apply_fail;
		pager = (ViewPager) rooView.findViewById(R.id.pager);
		// getItem reuses the array slot, so a fragment created earlier by change() is the one the
		// pager shows.
		pager.setAdapter(new FragmentPagerAdapter(
				ApplyPageFragment.this.getChildFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.length;
			}

			@Override
			public Fragment getItem(int position) {
				if (fragments[position] == null) {
					fragments[position] = new ApplyFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					fragments[position].setArguments(bundle);
				}
				return fragments[position];
			}
		});
		// ViewPager treats limits below 1 as 1, so neighbouring tabs are still created and load
		// their data.
		pager.setOffscreenPageLimit(0);
	}

	private void initListener() {
		// 页签设置监听
		for (int i = 0; i < tvs.length; i++) {
			tvs[i].setOnClickListener(this);
		}
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Passes false so change() does not call setCurrentItem on the page that is
				// already being selected.
				change(position,false);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each label maps to its tab index; the toolbar's right button starts the apply flow.
		switch (v.getId()) {
		case R.id.apply_page_tv_apply_all:
			change(0,true);
			break;
		case R.id.apply_page_tv_apply_edit:
			change(1,true);
			break;
		case R.id.apply_page_tv_apply_audit:
			change(2,true);
			break;
		case R.id.apply_page_tv_apply_success:
			change(3,true);
			break;
		case R.id.apply_page_tv_apply_fail:
			change(4,true);
			break;
		case R.id.toolbar_tv_right:
			logic.start();
			break;
		default:
			break;
		}
	}

	/**
	 * 页签切换
	 *
	 */
	private void change(int index,boolean flag) {
		// Does nothing for the current index. For example, tapping the review label calls
		// change(2,true), which highlights tvs[2] and moves the pager; the resulting
		// onPageSelected(2) then returns early because curIndex is already 2.
		if(curIndex != index){
			curIndex = index;
			if (fragments[curIndex] == null) {
				fragments[curIndex] = new ApplyFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("position", curIndex);
				fragments[curIndex].setArguments(bundle);
			}
			for (int i = 0; i < tvs.length; i++) {
				if (curIndex == i) {
					tvs[i].setTextColor(Color.parseColor("#53B5FF"));
					tvs[i].setBackgroundResource(R.drawable.apply_list_tab_bg);
				} else {
					tvs[i].setTextColor(Color.parseColor("#999999"));
					tvs[i].setBackgroundColor(Color.WHITE);
				}
			}if(flag){
				pager.setCurrentItem(curIndex);
			}
		}
	}

	@Override
	public void result(boolean isSuccess) {
		if (isSuccess) {
			logic.openSearchActivity();
		}
	}

	@Override
	public void reload() {
		logic.openSearchActivity();
	}
}
