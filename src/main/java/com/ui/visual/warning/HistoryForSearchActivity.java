/*
 * Collects a search term for one kind of history record and opens HistoryForVerifyActivity to run
 * the query. The "type" extra picks both the input hint and a searchType code, which is the odd
 * type plus one. A text watcher enables the query button only while the field is not empty.
 * Clicking it forwards searchType and the trimmed text as "QueryContent".
 */
package com.ui.visual.warning;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.RYEditText;
import com.fenrevan.jinduoduo100.R;

public class HistoryForSearchActivity extends BaseActivity {
    private RYEditText mText;
    private TextView mBtn;
    private int type;
    private int searchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_history_for_search);
        // getExtras must not be null here; a missing "type" gives -1, which matches no case below.
        type = getIntent().getExtras().getInt("type", -1);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        new ToolBarUtil(this).setToolBar("查询", this);
        mText = (RYEditText) findViewById(R.id.tv_value);
        mBtn = (TextView) findViewById(R.id.tv_btn);

        // Only types 1, 3, 5, 7 and 9 are handled, for example 3 becomes searchType 4; any other
        // value leaves searchType at 0 and no hint.
        switch (type) {
            case 1:
                searchType = 2;
                mText.setHint("请输入姓名/身份证号");
                break;
            case 3:
                searchType = 4;
                mText.setHint("请输入名字/银行卡号");
                break;
            case 5:
                searchType = 6;
                mText.setHint("请输入姓名/身份证号");
                break;
            case 7:
                searchType = 8;
                mText.setHint("请输入姓名/手机号码");
                break;
            case 9:
                searchType = 10;
                mText.setHint("请输入名字/手机号码/身份证号");
                break;
        }
    }

    private void initData() {
        mBtn.setText("查询");
        mBtn.setOnClickListener(this);
    }

    private void initListener() {
        mText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every edit, so clearing the field disables the button again right away.
                if (StringUtil.isEmpty(charSequence.toString())) {
                    mBtn.setEnabled(false);
                } else {
                    mBtn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_btn:
                // The trimmed query and searchType travel as extras; this screen stays on the back
                // stack beneath the results.
                Intent intent = new Intent(this, HistoryForVerifyActivity.class);
                intent.putExtra("type", searchType);
                intent.putExtra("QueryContent", mText.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.toolbar_iv_back:
                finish();
                break;
        }
    }
}
