/*
 * Fills a sample-material screen from an AttachmentSampleImage passed in the launching Intent's
 * extras. Its description goes into a text view and its file URLs into a list through
 * MaterialHelpAdapter. When the extra is missing, or it has neither description nor usable URLs, a
 * fixed "no description" text is shown and the list is hidden. initView must run before initData,
 * because initData writes to the views initView looks up.
 */
package com.fenrevan.finaassistant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.adapter.MaterialHelpAdapter;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.entity.AttachmentSampleImage;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

public class AttachmentExplainActivity extends BaseActivity{
	private ImageView top_back;
	private TextView top_title;
	/**材料说明*/
	private TextView description;
	private ListView listView;
	private MaterialHelpAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_attachment_explain);
		initView();
		initData();
	}

	private void initData() {
		// Requires the Intent to carry extras; a missing "AttachmentSampleImage" key gives null
		// and takes the placeholder branch.
		AttachmentSampleImage attachmentSampleImage= (AttachmentSampleImage) getIntent().getExtras().get("AttachmentSampleImage");
		if (attachmentSampleImage==null) {
			description.setText("暂无材料说明");
			listView.setVisibility(View.GONE);
		}else {
			if (StringUtil.isNotEmpty(attachmentSampleImage.NoteOrDescription)) {
				description.setText(attachmentSampleImage.NoteOrDescription);
			}
			// The list is filled only when the URL list is non-empty and its first entry is
			// non-null; for example, [null, url] hides the list.
			if (attachmentSampleImage.FileUrls!=null&&attachmentSampleImage.FileUrls.size()!=0&&attachmentSampleImage.FileUrls.get(0)!=null) {
				adapter= new MaterialHelpAdapter(this, attachmentSampleImage.FileUrls);
				listView.setAdapter(adapter);
			}else{
				listView.setVisibility(View.GONE);
			}
			// Covers an object that exists but has neither description nor usable URLs; without it
			// the description view would keep whatever text the layout gives it.
			if (StringUtil.isEmpty(attachmentSampleImage.NoteOrDescription)&&(attachmentSampleImage.FileUrls==null||attachmentSampleImage.FileUrls.size()==0||attachmentSampleImage.FileUrls.get(0)==null)) {
				description.setText("暂无材料说明");
			}
		}
	}

	private void initView() {
		top_back = (ImageView) findViewById(R.id.top_back);
		top_back.setImageResource(R.drawable.generic_icon_back_click);
		top_back.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("材料样例");
		description=(TextView)findViewById(R.id.atchment_help_tv_description);
		listView=(ListView)findViewById(R.id.atchment_help_lv);
		top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
