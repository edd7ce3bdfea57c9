package com.ui.visual.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.jinduoduo100.R;

/**
 * 主页面引导
 */
public class GuidancesActivity extends BaseActivity {

	private RelativeLayout mHomepageRlGuidance;
	private TextView mGuidanceTvIKnow;
	private TextView mGuidanceTvIKnow2;
	private ImageView mGuidanceIvFinish;
	/**
	 * Number of the next tap, starting at 1. It goes up after every nextPage call, the last one
	 * included.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_guidance);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mHomepageRlGuidance = (RelativeLayout) findViewById(R.id.homepage_rl_guidance);
		mGuidanceTvIKnow = (TextView) findViewById(R.id.guidance_tv_i_know);
		mGuidanceTvIKnow2 = (TextView) findViewById(R.id.guidance_tv_i_know2);
		mGuidanceIvFinish = (ImageView) findViewById(R.id.guidance_iv_finish);
	}

	private void initData() {

	}

	private void initListener() {
		mGuidanceTvIKnow.setOnClickListener(this);
		mGuidanceTvIKnow2.setOnClickListener(this);
		mGuidanceIvFinish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.guidance_iv_finish:
				finish();
				break;
			case R.id.guidance_tv_i_know2:
				nextPage();
				break;
			case R.id.guidance_tv_i_know:
				nextPage();
				break;
			case R.id.toolbar_iv_back:
				finish();
				break;
		}
	}

	private void nextPage() {
		switch (currentPage) {
			// Tap 1 shows image 2, taps 2 to 5 show images 3 to 6, and tap 6 finishes.
			case 1:
				mHomepageRlGuidance.setBackgroundResource(R.drawable.icon_homepage_guidance2);
				break;

			case 2:
				mHomepageRlGuidance.setBackgroundResource(R.drawable.icon_homepage_guidance3);
				break;

			case 3:
				mHomepageRlGuidance.setBackgroundResource(R.drawable.icon_homepage_guidance4);
				// From tap 3 on, the second button replaces the first. Both call nextPage, so the
				// count goes on unchanged.
				mGuidanceTvIKnow.setVisibility(View.GONE);
				mGuidanceTvIKnow2.setVisibility(View.VISIBLE);
				break;

			case 4:
				mHomepageRlGuidance.setBackgroundResource(R.drawable.icon_homepage_guidance5);
				break;

			case 5:
				mHomepageRlGuidance.setBackgroundResource(R.drawable.icon_homepage_guidance6);
				break;

			case 6:
				finish();
				break;
		}
		currentPage++;
	}
}
