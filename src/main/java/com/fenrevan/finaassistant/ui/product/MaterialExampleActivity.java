/*
 * Shows the example files of one material and lets the user forward or open the selected ones.
 * initData keeps only those templates of the "material" extra that have FileType 1 and a non-empty
 * FileUrl, and the adapter shows that list. The three buttons read the isSelect flags on those
 * templates at click time. QQ and email share all selected URLs as text, while open views a single
 * URL.
 */
package com.fenrevan.finaassistant.ui.product;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.ui.product.adapter.MaterialExampleAdapter;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AttachmentResult;

import java.util.ArrayList;
import java.util.List;

public class MaterialExampleActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView back;
	private TextView titleName;
	private Button qq;
	private Button email;
	private Button open;
	
	private AttachmentResult.Attachment material;
	
	private MaterialExampleAdapter adapter;
	private ListView lv;
	
	/**
	 * Filtered templates shared with the adapter; the selection flags on these objects are what
	 * the buttons read.
	 */
	private List<AttachmentResult.Template> datas = new ArrayList<AttachmentResult.Template>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_material_example);

		initView();
		initData();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.top_back);
		titleName = (TextView) findViewById(R.id.top_title);
		titleName.setText("材料样例");
		back.setImageResource(R.drawable.generic_icon_back_click);
		// Padding given in dp is converted to pixels for the current screen density.
		back.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));

		lv = (ListView) findViewById(R.id.lv_product_example);
		qq = (Button) findViewById(R.id.btn_product_example_QQ);
		email = (Button) findViewById(R.id.btn_product_example_email);
		open = (Button) findViewById(R.id.btn_product_example_open);

		back.setOnClickListener(this);
		qq.setOnClickListener(this);
		email.setOnClickListener(this);
		open.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		material = (AttachmentResult.Attachment) getIntent().getSerializableExtra("material");
		// A missing extra or template list leaves datas empty, so every forward or open button
		// then reports that nothing is selected.
		if(material!=null&&material.AttachTemplate!=null){
			for(AttachmentResult.Template t : material.AttachTemplate){
				if(t.FileType == 1 && StringUtil.isNotEmpty(t.FileUrl)){
					datas.add(t);
				}
			}
		}
		adapter = new MaterialExampleAdapter(this, datas);
		lv.setAdapter(adapter);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// QQ转发
		case R.id.btn_product_example_QQ:
			sentToQQ();
			break;
		// 邮件转发
		case R.id.btn_product_example_email:
			sentToEmail();
			break;
		// 打开
		case R.id.btn_product_example_open:
			openFile();
			break;
		case R.id.top_back:
			finish();
			break;
		}
	}

	/**
	 * QQ转发
	 */
	private void sentToQQ() {
		boolean isSelect = false;
		// Each selected URL is followed by a newline; with "a" and "b" selected, the text is
		// "a\nb\n".
		StringBuffer sb = new StringBuffer();
		for (AttachmentResult.Template t : datas) {
			if (t.isSelect) {
				sb.append(t.FileUrl);
				sb.append("\n");
				isSelect = true;
			}
		}
		if(!isSelect){
			PromptManager.showToast(this, "未选中材料");
		}else{
			if (isInstalledQQ()) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
				sendIntent.setType("text/plain");
				// Setting the package sends the text straight to QQ instead of letting the system
				// choose a target app.
				sendIntent.setPackage("com.tencent.mobileqq");
				startActivity(sendIntent);
			} else {
				PromptManager.showKownDialog(this, "手机未安装QQ", "知道了");
			}
		}
	}
	
	/**
	 * 判断是否安装了QQ
	 */
	private boolean isInstalledQQ() {
		// Scans the full list of installed packages for the QQ package name and stops at the first
		// match.
		boolean installed = false;
		PackageManager packageManager = getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		for (PackageInfo info : pinfo) {
			if ("com.tencent.mobileqq".equals(info.packageName)) {
				installed = true;
				break;
			}
		}
		return installed;
	}
	
	/**
	 * 邮件转发
	 */
	private void sentToEmail() {
		boolean isSelect = false;
		StringBuffer sb = new StringBuffer();
		for (AttachmentResult.Template t : datas) {
			if (t.isSelect) {
				sb.append(t.FileUrl);
				sb.append("\n");
				isSelect = true;
			}
		}
		if(!isSelect){
			PromptManager.showToast(this, "未选中材料");
		}else{
			// The selected URLs are passed to CommonActivity as "content", and FG_SENT_EMAIL chooses
			// its page.
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("content", sb.toString());
			intent.putExtra("fg_key", CommonActivity.FG_SENT_EMAIL);
			startActivity(intent);

		}
	}
	
	/**
	 * 打开文件
	 */
	private void openFile() {
		boolean isSelect = false;
		String url = "";
		// Only one file is opened. When several are selected, the loop keeps overwriting url, so
		// the last selected template wins.
		for (AttachmentResult.Template t : datas) {
			if (t.isSelect) {
				url = t.FileUrl;
				isSelect = true;
			}
		}
		if(!isSelect){
			PromptManager.showToast(this, "未选中材料");
		}else{
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			// The URL is viewed with ACTION_VIEW, and the system picks the app that opens it.
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);

		}
	}

}
