/*
 * Shows a three-page guide in a ViewPager under a row of tab TextViews and keeps the tab highlight
 * and the page in step. onCreate inflates the layout, then initView sets up the toolbar and the
 * pager adapter, then initListener routes pager swipes and tab taps into change(). Pages are
 * NoviceReadingFragment instances held in the fragments array, which both the adapter and change()
 * fill lazily with the same arguments.
 */
package com.ui.visual.home.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.fragment.NoviceReadingFragment;

public class NoviceReadingActivity extends BaseActivity {
	private ToolBarUtil barUtil;
	/** ViewPager分页数据 **/
	private Fragment[] fragments = new Fragment[3];
	/** ViewPager分页标题 **/
	private String[] names = { "我们能", "您需要", "如何借" };
	
	private ViewPager novice_reading_vp_fragment;
	private LinearLayout novice_reading_ll_contain;
	private HorizontalScrollView novice_reading_hs_scroll;
	/** ViewPager分页索引 **/
	private int curIndex = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_novice_reading);
		// initView must run first, because initListener reads the container and pager fields that
		// it assigns.
		initView();
		initListener();
	}

	private void initListener() {
		novice_reading_vp_fragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				change(arg0, false);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		// Each child of the container is cast to TextView, so the layout must hold only TextViews;
		// child i selects page i.
		for (int i = 0; i < novice_reading_ll_contain.getChildCount(); i++) {
			final int position = i;
			TextView childAt = (TextView) novice_reading_ll_contain.getChildAt(i);
			childAt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Flag true also moves the pager, and the onPageSelected that follows calls
					// change() with the same index, which the curIndex guard turns into a no-op.
					change(position, true);	
				}
			});
		}
	}

	public void initView() {
		barUtil = new ToolBarUtil(this);
		barUtil.setToolBar("新手必读", this);
		barUtil.getLine().setVisibility(View.GONE);
		
		novice_reading_ll_contain = (LinearLayout) findViewById(R.id.novice_reading_ll_contain);
		novice_reading_vp_fragment = (ViewPager) findViewById(R.id.novice_reading_vp_fragment);
		novice_reading_vp_fragment.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {			
			@Override
			public int getCount() {
				return fragments.length;
			}

			@Override
			public Fragment getItem(int position) {
				// Builds each page once, passing its position as MustRead and the LoginState
				// extra, which defaults to true when absent.
				if (fragments[position] == null) {
					fragments[position] =  new NoviceReadingFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("MustRead", position);
					bundle.putBoolean("LoginState", getIntent().getBooleanExtra("LoginState",
							true));
					fragments[position].setArguments(bundle);
				}
				return fragments[position];
			}
		});

		novice_reading_vp_fragment.setOffscreenPageLimit(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void change(int index, boolean flag) {
		if (curIndex != index) {
			curIndex = index;
			// Fills the same cache slot getItem uses, with identical arguments, so whichever runs
			// first creates the page.
			if (fragments[curIndex] == null) {
				fragments[curIndex] = new NoviceReadingFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("MustRead", curIndex);
				bundle.putBoolean("LoginState", getIntent().getBooleanExtra("LoginState",
						true));
				fragments[curIndex].setArguments(bundle);
			} 
			
			for (int i = 0; i < novice_reading_ll_contain.getChildCount(); i++) {
				TextView childAt = (TextView) novice_reading_ll_contain.getChildAt(i);
				if (curIndex == i) {
					childAt.setTextColor(Color.parseColor("#53B5FF"));
					childAt.setBackgroundResource(R.drawable.msg_list_tab_bg);
				}else{
					childAt.setTextColor(Color.parseColor("#999999"));
					childAt.setBackgroundColor(-1);
				}
			}

			if (flag) {
				novice_reading_vp_fragment.setCurrentItem(curIndex);
			}
		}
	}
	
}
