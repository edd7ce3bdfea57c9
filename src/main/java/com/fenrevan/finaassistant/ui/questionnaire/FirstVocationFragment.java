/*
 * Lets the user pick an industry, either from the first-level list or, when a "name" argument is
 * given, from the second-level industries under that first-level name. The industry tree is
 * fetched once and kept in GlobleParams.firstVacation, so later instances build their list from
 * the stored tree without a request. toChoice fills the list that the adapter shares. Tapping a
 * row returns a four-string "Vacation" array (first name, first id, second name, second id) with
 * RESULT_OK through the host activity, then finishes it. The loading and empty views switch around
 * the request, and the empty view's refresh text sends the request again.
 */
package com.fenrevan.finaassistant.ui.questionnaire;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.questionnaire.entity.FirstVacation;
import com.fenrevan.finaassistant.ui.questionnaire.entity.KeyId;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 选择一级或二级行业
 *
 */
@TargetApi(12)
public class FirstVocationFragment extends BaseFragment implements
		CommonActivity.OnBackClickListener, AdapterView.OnItemClickListener {
	private View rootView;
	/**
	 * Set only when the host is a CommonActivity; toChoice, setResult and onBackClick use it
	 * directly, so the host must be one.
	 */
	private CommonActivity activity;
	private ListView listview;
	private List<KeyId> lists = new ArrayList<KeyId>();
	private PCCAdapter adapter;
	private LayoutAnimationController controller;
	private View loading;
	/**
	 * Row chosen by the last tap, read by setResult.
	 */
	private KeyId keyId;
	private View empty;
	private View emptyText;
	//行业数据的请求标签
	private static final String GET_DATA = "FirstVocationFragment.GET_DATA";
	/**
	 * Scratch values for toChoice's first-level loop; each pass sets both before it builds its
	 * entry.
	 */
	private String secondKey = "";
	private String secondId = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() instanceof CommonActivity) {
			activity = (CommonActivity) getActivity();
		}
	}

	@Override
	public void onDestroy() {
		// Cancels a pending industry request so its callback cannot update the views after the
		// fragment is destroyed.
		okHttp.cancelTag(GET_DATA);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fg_first_pcc, container, false);
		listview = (ListView) rootView.findViewById(R.id.lv_pcc);
		// Built once here; toChoice applies it again each time the list is refilled.
		controller = getAnimationController();
		loading = rootView.findViewById(R.id.view_loading);
		empty = rootView.findViewById(R.id.layout_prompt_empty2);
		emptyText = rootView.findViewById(R.id.tv_prompt_empty_refresh);
		emptyText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loading.setVisibility(View.VISIBLE);
				empty.setVisibility(View.GONE);
				// The retry uses the same callback, so a success fills the cache and the list as
				// the first load does.
				okHttp.get(ConstantValues.uri.FISRT_RYVOCATION,GET_DATA, callBack);
			}
		});
		listview.setOnItemClickListener(this);
		// The adapter holds the same lists object that toChoice clears and refills.
		adapter = new PCCAdapter(lists, inflater);
		listview.setAdapter(adapter);
		initData();
		return rootView;
	}
	
	private void initData() {
		if (GlobleParams.firstVacation == null) {
			okHttp.get(ConstantValues.uri.FISRT_RYVOCATION,GET_DATA, callBack);
		} else {
			toChoice();
			loading.setVisibility(View.GONE);
		}
	}

	private void toChoice() {
		String firstKey = "";
		// getArguments() must be non-null here; a missing "name" means first-level mode.
		if (getArguments().containsKey("name")) {
			firstKey = getArguments().getString("name", "");
		}
		lists.clear();
		if (!StringUtil.isEmpty(firstKey)) {
			activity.setTitle("请选择二级行业");
			for (int i = 0; i < GlobleParams.firstVacation.length; i++) {
				// Only the first matching first-level entry is used because of the break below. If
				// no entry matches, the list stays empty.
				if (GlobleParams.firstVacation[i].FirstIndustry.equals(firstKey)) {
					if (GlobleParams.firstVacation[i].SecondIndustries != null&& GlobleParams.firstVacation[i].SecondIndustries.size() > 0) {
						for (int j = 0; j < GlobleParams.firstVacation[i].SecondIndustries
								.size(); j++) {
							// Second-level rows leave the first name and first id empty, so the
							// adapter shows the second name and the result array starts with two
							// empty strings.
							KeyId first = new KeyId("", "",GlobleParams.firstVacation[i].SecondIndustries.get(j).SecondIndustry,GlobleParams.firstVacation[i].SecondIndustries.get(j).AverageIndustryProfitId);
							lists.add(first);
						}
					} else {
						// A first-level industry with no sub-industries closes the host without
						// setting a result.
						PromptManager.showToast(activity, "当前行业无二级行业");
						activity.finish();
					}
					break;
				}
			}
		} else {
			activity.setTitle("请选择一级行业");
			// Each first-level row carries its first sub-industry as the default second choice.
			// For example, industry A (id 10) with subs [B (11), C (12)] gives (A, 10, B, 11).
			// Industry D (id 20) with no subs gives (D, 20, "", 20), reusing its own id as the
			// second id.
			for (int i = 0; i < GlobleParams.firstVacation.length; i++) {
				if (GlobleParams.firstVacation[i].SecondIndustries != null
						&& GlobleParams.firstVacation[i].SecondIndustries
								.size() > 0) {
					secondKey = GlobleParams.firstVacation[i].SecondIndustries.get(0).SecondIndustry;
					secondId = GlobleParams.firstVacation[i].SecondIndustries.get(0).AverageIndustryProfitId;
				} else {
					secondKey = "";
					secondId = GlobleParams.firstVacation[i].AverageIndustryProfitId;
				}
				KeyId first = new KeyId(GlobleParams.firstVacation[i].FirstIndustry,GlobleParams.firstVacation[i].AverageIndustryProfitId,secondKey,secondId);
				lists.add(first);
			}
		}
		listview.setLayoutAnimation(controller);
		adapter.notifyDataSetChanged();
	}

	private OkStringCallBack callBack = new OkStringCallBack(this) {
		@Override
		public void onResponse(Object tag, Response response, String result) {
			// Everything before the first '[' is dropped before parsing, so "x[...]" becomes
			// "[...]"; a body with no '[' shows the empty view instead.
			int first = result.indexOf("[");
			if (first < 0) {
				empty.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				return;
			}
			String json = result.substring(first, result.length());
			// The tree is stored before toChoice runs, because toChoice reads only the global
			// copy.
			GlobleParams.firstVacation = GsonUtils.jsonToBean(json,FirstVacation[].class);
			toChoice();
			loading.setVisibility(View.GONE);
		}
		@Override
		public void onFailure(Object tag, IOException e) {
			empty.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		keyId = lists.get(position);
		setResult();
	}

	private void setResult() {
		Intent intent = new Intent();
		// Callers read this array by position: first name, first id, second name, second id.
		String[] vacation = { keyId.getFirstKey(), keyId.getFirstId(),keyId.getSecondKey(),keyId.getSecondId() };
		intent.putExtra("Vacation", vacation);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	private class PCCAdapter extends BaseAdapter {
		private List<KeyId> lists;
		private LayoutInflater inflater;

		public PCCAdapter(List<KeyId> lists, LayoutInflater inflater) {
			this.lists = lists;
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_lv_pcc, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.tv_pcc_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// First-level rows show their first name; second-level rows, whose first name is
			// empty, show the second name.
			if(StringUtil.isNotEmpty(lists.get(position).getFirstKey())){
				holder.name.setText(lists.get(position).getFirstKey());	
			}else{
				holder.name.setText(lists.get(position).getSecondKey());	
			}
			return convertView;
		}
		private class ViewHolder {
			TextView name;
		}
	}

	@Override
	public void onBackClick() {
		// Back closes the host without a result.
		activity.finish();
	}

	// 设置动画
	protected LayoutAnimationController getAnimationController() {
		// Each row fades in and slides from one row-width to the right into place over 150 ms; a
		// delay of 0.5 starts each row 75 ms after the previous one.
		int duration = 150;
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}
}
