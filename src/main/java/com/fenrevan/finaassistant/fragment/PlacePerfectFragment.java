/*
 * Fragment shown inside CommonActivity that sets the host's title and displays a layout whose
 * button dials a fixed number through PhoneUtils when tapped.
 */
package com.fenrevan.finaassistant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.utils.PhoneUtils;
import com.fenrevan.jinduoduo100.R;

public class PlacePerfectFragment extends BaseFragment implements View.OnClickListener{
	private View root;
	private String content;
	private TextView save;
	private EditText email;

	private CommonActivity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be a CommonActivity; any other host throws
		// ClassCastException here.
		activity = (CommonActivity)getActivity();
		activity.setTitle("修改工作地和居住地信息");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fg_place_prefect, container, false);
		TextView tv_btn= (TextView) root.findViewById(R.id.tv_btn);
		tv_btn.setText("立即拨打");
		// The button's label and enabled state are set here in code, so the click listener always
		// receives taps.
		tv_btn.setEnabled(true);
		tv_btn.setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_btn:
	 String number="4000000000";
			 PhoneUtils.dialPhoneNumber(getActivity(), number);
				break;
		}

	}

}
