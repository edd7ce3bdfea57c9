/*
 * Shows example material for one application attachment record taken from the intent. Preview URLs
 * are gathered into a list rendered by MaterialHelpAdapter, and an optional description and bottom
 * bar are shown alongside. URLs come from ExampleUrl, made absolute against the host, or, only
 * when that is empty, from templates of FileType 0. The bottom bar's button opens the template
 * download screen with the FileType 1 templates. The page shows its empty message only when there
 * is no URL, no bottom bar and no description.
 */
package com.fenrevan.finaassistant.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.adapter.MaterialHelpAdapter;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TextBorderView;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.activity.ApplyTemplateDownloadActivity;
import com.ui.visual.apply.bean.AttachmentResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: ExampleActivity.java
 * <p/>
 * Description: 申报材料样例
 */
public class ExampleActivity extends BaseActivity {
    private ToolBarUtil barUtil;
    private ListView example_lv;
    private TextView example_tv_description;
    private AttachmentResult.Attachment material;
    private TransitionLayout transitionLayout;
    /**
     * Filled once in initData before the adapter is built; it holds either the normalized
     * ExampleUrl or the FileType 0 template URLs, never both.
     */
    private ArrayList<String> urls = new ArrayList<>();
    private MaterialHelpAdapter adapter;
    private View example_bottom;
    private TextBorderView example_tbv_get;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_product_example);
        initView();
        initData();
    }

    private void initView() {
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar("材料样例", this);
        example_tv_description = (TextView) findViewById(R.id.example_tv_description);
        example_lv = (ListView) findViewById(R.id.example_lv);
        transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
        example_bottom = findViewById(R.id.example_bottom);
        example_tbv_get = (TextBorderView) findViewById(R.id.example_tbv_get);
        example_tbv_get.setOnClickListener(this);
    }


    private void initData() {
        material = (AttachmentResult.Attachment) getIntent().getSerializableExtra("Data");
        // isShowText alone decides whether the bar with the download button is shown.
        example_bottom.setVisibility(material.isShowText ? View.VISIBLE : View.GONE);
        // A non-empty ExampleUrl wins; templates are consulted only when it is empty.
        if (StringUtil.isEmpty(material.ExampleUrl) && material.AttachTemplate != null) {
            List<AttachmentResult.Template> temps = material.AttachTemplate;
            if (temps != null && temps.size() > 0) {
                for (AttachmentResult.Template t : temps) {
                    // FileType 0 marks templates used as previews here; entries with an empty URL
                    // are skipped.
                    if (t.FileType == 0 && StringUtil.isNotEmpty(t.FileUrl)) {
                        urls.add(t.FileUrl);
                    }
                }
            }
        } else {
            if (!StringUtil.isEmpty(material.ExampleUrl)) {
                // substring(2) drops the two dots but keeps the slash, so "../img/a.png" becomes
                // HOST + "/img/a.png"; the result is written back into the record itself.
                if (material.ExampleUrl.startsWith("../")) {
                    material.ExampleUrl = ConstantValues.HOST + material.ExampleUrl.substring(2, material.ExampleUrl.length());
                } else if (!material.ExampleUrl.startsWith("http")) {
                    material.ExampleUrl = ConstantValues.HOST + material.ExampleUrl;
                }
                urls.add(material.ExampleUrl);
            }
        }
        adapter = new MaterialHelpAdapter(this, urls);
        example_lv.setAdapter(adapter);

        if (StringUtil.isEmpty(material.DisplayDescription)) {
            example_tv_description.setVisibility(View.GONE);
        } else {
            example_tv_description.setText(material.DisplayDescription);
        }
        // With no URLs the list is hidden, leaving only the description and bottom bar.
        if (urls.size() == 0) {
            example_lv.setVisibility(View.GONE);
        }
        // Any one of the three sources is enough to show content.
        if (urls.size() > 0 || material.isShowText || StringUtil.isNotEmpty(material.DisplayDescription)) {
            transitionLayout.showContent();
        } else {
            transitionLayout.showEmpty("抱歉，暂无材料样例");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.example_tbv_get:
                Intent intent = new Intent(this, ApplyTemplateDownloadActivity.class);
                ArrayList<AttachmentResult.Template> templates = new ArrayList<>();
                // Only FileType 1 templates are passed on; the list is sent even when it ends up
                // empty.
                if (material.AttachTemplate != null && material.AttachTemplate.size() > 0) {
                    for (int i = 0; i < material.AttachTemplate.size(); i++) {
                        if (material.AttachTemplate.get(i).FileType == 1) {
                            templates.add(material.AttachTemplate.get(i));
                        }
                    }
                }
                // ArrayList is Serializable, so the list travels as a Serializable extra and its
                // elements must be serializable too.
                intent.putExtra("Template", templates);
                startActivity(intent);
                break;
        }

    }


}
