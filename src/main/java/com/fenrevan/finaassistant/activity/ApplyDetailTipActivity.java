/*
 * Shows a three-step tip screen. The first tap on the first button swaps in the second image. The
 * second tap hides that button, shows the closing button and swaps in the third image, and the
 * closing button finishes the activity. Opening the screen also writes a false preference flag.
 */
package com.fenrevan.finaassistant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.jinduoduo100.R;

public class ApplyDetailTipActivity extends BaseActivity implements View.OnClickListener{
    private ImageView apply_detail_iv_tip;
    private TextView apply_detail_tv_kown;
    private TextView apply_detail_tv_kown2;
    /**
     * Counts taps on the first button: 1 shows the second image and 2 shows the third and hides
     * the button, so the count never passes 2.
     */
    private int count= 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_apply_detail_tip);
        initView();
        // Stores false under "First" and "USERNAME" on every creation, whether or not the user
        // steps through the tips.
        Preferences.putBoolean(this,"First","USERNAME",false);
    }

    private void initView() {
        apply_detail_iv_tip= (ImageView) findViewById(R.id.apply_detail_iv_tip);
        apply_detail_tv_kown= (TextView) findViewById(R.id.apply_detail_tv_kown);
        apply_detail_tv_kown2= (TextView) findViewById(R.id.apply_detail_tv_kown2);
        apply_detail_tv_kown.setOnClickListener(this);
        apply_detail_tv_kown2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.apply_detail_tv_kown:
                count++;
                if (count==1) {
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.icon_apply_detail_tip2,apply_detail_iv_tip);
                }else{
                    apply_detail_tv_kown.setVisibility(View.GONE);
                    apply_detail_tv_kown2.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.icon_apply_detail_tip3,apply_detail_iv_tip);
                }
                break;
            case R.id.apply_detail_tv_kown2:
                finish();
                break;
        }

    }
}
