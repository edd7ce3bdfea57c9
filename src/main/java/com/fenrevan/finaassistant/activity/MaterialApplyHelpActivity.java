/*
 * Shows the ac_material_apply_help layout under the title "材料拍照说明", with a back icon that closes
 * the screen.
 */
package com.fenrevan.finaassistant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.jinduoduo100.R;

public class MaterialApplyHelpActivity extends BaseActivity {
	private ImageView top_back;
	private TextView top_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_material_apply_help);
		top_back = (ImageView) findViewById(R.id.top_back);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("材料拍照说明");
		top_back.setImageResource(R.drawable.generic_icon_back_click);
		// Pads the back icon by 10, 9, 10 and 11 dp (left, top, right, bottom), converted to
		// pixels, as CreditRobotActivity does.
		top_back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
		top_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
}
