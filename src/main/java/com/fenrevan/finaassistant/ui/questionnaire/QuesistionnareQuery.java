/*
 * Collects a product name and opens InvestigationRecordActivity in query mode with that name and
 * the customer id this screen received. A TextWatcher keeps the query button disabled and grey
 * while the field is empty and enabled and blue otherwise; the click handler forwards the extras.
 */
package com.fenrevan.finaassistant.ui.questionnaire;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.jinduoduo100.R;

public class QuesistionnareQuery extends BaseActivity implements View.OnClickListener {

    private EditText name;
    private IButton startQuery;
    private ImageView back;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quesitionnare_query);
        init();
    }

    protected void init() {
        back = (ImageView) findViewById(R.id.top_back);
        title = (TextView) findViewById(R.id.top_title);
        back.setImageResource(R.drawable.generic_icon_back_click);
        back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
        name = (EditText) findViewById(R.id.name);
        startQuery = (IButton) findViewById(R.id.startQuery);
        title.setText("查询");

        // The watcher changes the button state only after the first edit; until then it keeps
        // whatever state the layout gives it.
        name.addTextChangedListener(watcher);

        back.setOnClickListener(this);
        startQuery.setOnClickListener(this);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Checks the whole current text, so clearing the field by any edit disables the button
            // again.
            if (TextUtils.isEmpty(s.toString())) {
                startQuery.setEnabled(false);
                startQuery.setButtonColor(Color.parseColor("#c8c7cc"));
            } else {
                startQuery.setEnabled(true);
                startQuery.setButtonColor(Color.parseColor("#008ecc"));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startQuery:
                Intent intent = new Intent(this, InvestigationRecordActivity.class);
                intent.putExtra(InvestigationRecordActivity.ISQUERY, true);
                // The customer id is passed through from the extra InvestigationRecordActivity set
                // when it opened this screen.
                intent.putExtra(InvestigationRecordActivity.CUSTOMERPERSONINFOID, getIntent().getStringExtra(InvestigationRecordActivity.CUSTOMERPERSONINFOID));
                // The raw typed text is sent; the record screen URI-encodes it when building its
                // request.
                intent.putExtra(InvestigationRecordActivity.FUNDPRODUCTNAME, name.getText().toString());
                // A new results screen opens on top, while this form stays on the back stack.
                startActivity(intent);
                break;
            case R.id.top_back:
                finish();
                break;
            default:
                break;
        }
    }
}
