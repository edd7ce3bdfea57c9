/*
 * Shows the completeness of the user's credit archive on a progress wheel, beside a grid of entry
 * points into the archive sections. onCreateView inflates the layout once and reuses the same root
 * view, wiring the toolbar, wheel and grid in initToolBar, then requests the completion rate each
 * time it is called. The response sets the wheel's arc and a percentage label, and onDestroy
 * cancels that request by its tag. Grid taps map positions 0 to 6 to target screens, most of which
 * receive the stored user ID.
 */
package com.fenrevan.finaassistant.ui.archives;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.RelateInfo;
import com.fenrevan.finaassistant.ui.archives.adapter.MaterialfileAdapter;
import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageHouseActivity;
import com.fenrevan.finaassistant.ui.contact.OnlineMaterialsActivity;
import com.fenrevan.finaassistant.ui.h5.activity.H5RongCatActivity;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.widget.ProgressWheel;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

/***
 * 信用档案管理
 * 
 */
public class ArchivesManagerFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView back;
	private TextView title;
	private View rootView;
	private ImageView right;
	private ProgressWheel pwWheel;
	private TextView progressText;
	private MaterialfileAdapter adapter;
	private GridView gridView;
	/**
	 * Tag shared by the request in initData and the cancel in onDestroy, so only this fragment's
	 * pending fetch is cancelled.
	 */
	private static final String GETDATA = "ArchivesManagerFragment.GetData";


	@Override
	public void onDestroy() {
		okHttp.cancelTag(GETDATA);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view survives across onCreateView calls, so the layout and listeners are built
		// only once; the parent check below detaches the cached view from its previous container
		// before it is returned again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ac_info, container, false);
			initToolBar();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Runs on every onCreateView, so the completion rate is refreshed each time the view is
		// recreated, not only on first creation.
		initData();
		return rootView;
	}
	/**
	 * 获取数据
	 */
	private void initData(){
		// Builds the integrity URL from the user ID saved under "USERID" in the "UserInfo"
		// preferences, with an empty string when none is stored.
		okHttp.get(ConstantValues.uri.getApplyInfoIntegrity(
				Preferences.getString(getActivity(), "UserInfo", "USERID", ""),
				true, ""), GETDATA,okCallback);
	}
	private OkStringCallBack okCallback = new OkStringCallBack(this){
		@Override
		public void onResponse(Object tag, Response response, String result) {
			RelateInfo info =GsonUtils.jsonToBean(result, RelateInfo.class);
			// A reply that does not parse leaves the wheel and the label at their previous values.
			if (info == null) {
				return;
			}
			// CompleteRate is treated as a fraction and scaled to degrees for the wheel and to a
			// percent for the label: 0.75 gives 270 and "75%". intValue truncates, so 0.756 gives
			// 272 and "75%".
			pwWheel.setProgress(new Double(info.CompleteRate * 360).intValue());
			progressText
					.setText(setTextSize(
							getActivity(),
							new Double(info.CompleteRate * 100).intValue()
									+ "%", 25));
		}
		// Network failures are ignored, and the wheel keeps whatever it last showed.
		@Override
		public void onFailure(Object tag, IOException e) {

		}
	};
	/**
	 * Must run after rootView is inflated, since every lookup goes through it; it also assigns
	 * pwWheel and progressText, which the response callback writes to.
	 */
	private void initToolBar() {
		back = (ImageView) rootView.findViewById(R.id.top_back);
		title = (TextView) rootView.findViewById(R.id.top_title);
		back.setPadding(DensityUtil.dip2px(getActivity(), 10),
				DensityUtil.dip2px(getActivity(), 18),
				DensityUtil.dip2px(getActivity(), 10),
				DensityUtil.dip2px(getActivity(), 18));
		title.setText("信用档案");
		right = (ImageView) rootView.findViewById(R.id.iv_help);
		right.setVisibility(View.GONE);

		pwWheel = (ProgressWheel) rootView.findViewById(R.id.progressWheel);
		progressText = (TextView) rootView.findViewById(R.id.tv_progress_text);
		pwWheel.setRimColor(Color.parseColor("#A1D6FE"));
		pwWheel.setBarColor(Color.parseColor("#ffffff"));
		pwWheel.setContourColor(Color.parseColor("#A1D6FE"));
		pwWheel.setTextColor(Color.parseColor("#ffffff"));
		gridView = (GridView) rootView.findViewById(R.id.gridView);
		adapter = new MaterialfileAdapter(getActivity());
		gridView.setAdapter(adapter);
		back.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	/**
	 * @param density
	 *            文字大小
	 */
	public SpannableString setTextSize(Context mContext, String text,
			int density) {
		// The span covers only the final character, from text.length()-1 to text.length(). For
		// "75%" that is the "%" at index 2, sized to density sp converted to pixels. An empty text
		// gives a start index of -1.
		SpannableString ss = new SpannableString(text);
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(DensityUtil.sp2px(mContext,
				density));
		ss.setSpan(span, text.length() - 1, text.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return ss;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the completion rate when a screen started with request code 0 returns RESULT_OK;
		// other codes and results are ignored.
		if (requestCode == 0) {
			if(resultCode==Activity.RESULT_OK){
				initData();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the grid order. Cases that break go on to the shared startActivity at
		// the end, while position 0 returns early and hands off to startCoreZH5 instead.
		Intent intent = new Intent();

		switch (position) {
		case 0:
			new H5RongCatActivity().startCoreZH5(getActivity());
			return;
		case 1://关联公司信息
			intent.setClass(getActivity(), RelateCompanyInfoActivity.class);
			intent.putExtra("CustomerPersonInfoId",
					Preferences.getString(getActivity(), "UserInfo", "USERID", ""));
			break;
		case 2:
			intent.setClass(getActivity(), PersonalInfoActivity.class);
			intent.putExtra("CustomerPersonInfoId",
					Preferences.getString(getActivity(), "UserInfo", "USERID", ""));
			break;
		case 3:
			intent.setClass(getActivity(), ArchivesGalleryActivity.class);
			break;
		case 4:// 在线资料
			intent.setClass(getActivity(), OnlineMaterialsActivity.class);
			intent.putExtra("CreditApplicationId", "");
			intent.putExtra("CustomerPersonInfoId",
					Preferences.getString(getActivity(), "UserInfo", "USERID", ""));
			break;
		case 5:
			// FundProductType is what separates positions 5 and 6: both end at CanMortgageActivity
			// with the same IDs, but pass 4 and 5 respectively.
			intent.putExtra("FundProductType", 4);
			intent.putExtra("CreditApplicationId", "");
			intent.setClass(getActivity(), CanMortgageHouseActivity.class);
			intent.putExtra("CustomerPersonInfoId",
					Preferences.getString(getActivity(), "UserInfo", "USERID", ""));
			intent.setClass(getActivity(), CanMortgageActivity.class);
			break;
		case 6:
			intent.putExtra("FundProductType", 5);
			intent.putExtra("CreditApplicationId", "");
			intent.putExtra("CustomerPersonInfoId",
					Preferences.getString(getActivity(), "UserInfo", "USERID", ""));
			intent.setClass(getActivity(), CanMortgageActivity.class);
			break;

		default:
			break;
		}
		// Reached for every position except 0, including positions that match no case.
		startActivity(intent);
	}
}
