/*
 * Search screen that hands a keyword back to whichever activity started it for a result. The back
 * button finishes without a result. The search button returns RESULT_OK with the trimmed text.
 */
package com.fenrevan.finaassistant.ui.customPay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.jinduoduo100.R;

/**
 * 付费记录搜索: returns the typed keyword to PayRecorderActivity as the "data" extra.
 */
public class CustomPayRecorderSearch extends BaseActivity implements View.OnClickListener {

    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_search_common);
        mEditText = (EditText) findViewById(R.id.search_et_text);
        findViewById(R.id.search_iv_back).setOnClickListener(this);
        findViewById(R.id.search_tv_search).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_iv_back:
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no data
                // Intent.
                finish();
                break;
            case R.id.search_tv_search:
                Intent data = new Intent();
                // After trim, input of only spaces comes back as an empty string that is still
                // marked RESULT_OK, so the caller must handle empty keywords.
                data.putExtra("data", mEditText.getText().toString().trim());
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }
}
