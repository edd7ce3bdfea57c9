/*
 * Lists the attachment categories passed in through the Intent and lets the user pick one row at a
 * time. In type 3 mode, categories that already have attachments are filtered out, and confirming
 * opens the multi-image picker, then returns the picked images together with the selected rows. In
 * other modes, confirming either returns the selected ConfigId at once or saves the choice to the
 * server through okHttp. After a successful save, okCallBack returns that ConfigId. cur_position
 * links the list taps, the confirm button and the save request.
 */
package com.ui.visual.apply.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.image.ChoiceImageMainActivity;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.adapter.ApplyMaterialSelectedAdapter;
import com.ui.visual.apply.bean.AttachmentResult;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述:申请资料列表选择页面
 */

public class ApplyMaterialSelectedActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Used as the request tag so that okCallBack handles only the response to its own save.
     */
    public static final String SAVE_ATTACHMENT = "ApplyMaterialSelectedActivity.saveMaterial";

    private String CreditApplicationId;

    private ToolBarUtil barUtil;
    private RelativeLayout rl_bottom;
    private ListView listview;
    private IButton bt_sure;

    private List<AttachmentResult.Attachment> attachments;
    private ApplyMaterialSelectedAdapter adapter;
    /**
     * A value of -1 means no row has been tapped yet. Afterwards it holds the last tapped row,
     * even if that row was toggled off again.
     */
    private int cur_position = -1;

    /**
     * A value of 3 means photo mode, which changes the filtering in initData and the action in
     * onSureExit.
     */
    private int type = -1;
    private String ClassTypeGroupId;
    private TransitionLayout transitionLayout;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_apply_material_selected);
        initData();
        initView();
        // A null or empty list shows the empty view with the page title.
        if (attachments != null && attachments.size() > 0) {
            transitionLayout.showContent();
        } else {
            transitionLayout.showEmpty("暂无" + title);
        }
    }

    private void initData() {
        CreditApplicationId = getIntent().getStringExtra("CreditApplicationId");
        attachments = (List<AttachmentResult.Attachment>) getIntent().getSerializableExtra("attachments");
        List<AttachmentResult.Attachment> haveAttachments = (List<AttachmentResult.Attachment>) getIntent().getSerializableExtra("haveAttachments");
        type = getIntent().getIntExtra("type", -1);
        title = getIntent().getStringExtra("title");
        ClassTypeGroupId = getIntent().getStringExtra("ClassTypeGroupId");
        //过滤列表，需要排除掉已有附件的类别
        if (type == 3 && haveAttachments != null && attachments != null) {
            for (int i = 0; i < haveAttachments.size(); i++) {
                if (haveAttachments.get(i) != null) {
                    for (int j = 0; j < attachments.size(); j++) {
                        if (StringUtil.isSame(haveAttachments.get(i).ConfigId, attachments.get(j).ConfigId)) {
                            // The break removes only the first matching row for each existing
                            // attachment and stops the loop before the shifted indexes are used.
                            attachments.remove(j);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void initView() {
        rl_bottom = (RelativeLayout) findViewById(R.id.apply_material_selected_rl_bottom);
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar(title, this);
        bt_sure = (IButton) findViewById(R.id.apply_material_selected_bt_sure);
        bt_sure.setOnClickListener(this);
        listview = (ListView) findViewById(R.id.apply_material_selected_lv);
        listview.setOnItemClickListener(this);
        transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
        adapter = new ApplyMaterialSelectedAdapter(this, attachments, type);
        listview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_material_selected_bt_sure:
                onSureExit();
                break;
            case R.id.toolbar_iv_back:
                finish();
                break;
        }
    }

    private void onSureExit() {
        if (type == 3) {
            // In photo mode nothing is saved here, and the selection is returned only after images
            // are picked.
            takePhoto();
        } else {
            // If the selected row is the current group (ClassTypeGroupId), its ConfigId is
            // returned without a server call.
            if (StringUtil.isSame(ClassTypeGroupId, attachments.get(cur_position).ConfigId)) {
                Intent intent = new Intent();
                intent.putExtra("ConfigId", attachments.get(cur_position).ConfigId);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                boolean isOk = false;
                // Finds the row of the current group. If it already has uploads, the user must
                // confirm through showSelectDialog before the save.
                for (int i = 0; i < attachments.size(); i++) {
                    AttachmentResult.Attachment attachment = attachments.get(i);
                    if (StringUtil.isSame(ClassTypeGroupId, attachment.ConfigId)) {
                        AttachmentResult.Attachment Attachment = attachments.get(i);
                        if (Attachment.UploadCount > 0) {
                            isOk = true;
                            showSelectDialog(Attachment.DisplayName);
                        }
                        break;
                    }
                }
                // If the current group is not listed, or has no uploads, the save starts right
                // away.
                if (!isOk) {
                    saveSelectItem();
                }
            }
        }
    }

    private void takePhoto() {
        Intent intent = new Intent(this, ChoiceImageMainActivity.class);
        intent.putExtra("ChoiceImageMainActivity.TakeType", ChoiceImageMainActivity.TAKETYPE_MORE);
        // Request code 11 is matched in onActivityResult.
        startActivityForResult(intent, 11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            if (requestCode == 11) {
                ArrayList<String> urls = data.getStringArrayListExtra("ChoiceImageMainActivity.ResultData");
                if (urls != null && urls.size() > 0) {
                    // The picker's own result Intent is passed back, with the selected rows added
                    // under "result".
                    data.putExtra("result", (Serializable) checkSureButton());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        } else if (requestCode == 11) {
            finish();
        }
    }

    private void saveSelectItem() {
        IFormbody.Builder formBody = new IFormbody.Builder();
        formBody.add("CreditApplicationId", CreditApplicationId);
        // The group and config ids come from the row at cur_position, and the response is
        // delivered to okCallBack under the SAVE_ATTACHMENT tag.
        formBody.add("ConfigFundproductAttachmentGroupId", attachments.get(cur_position).ConfigFundproductAttachmentGroupId);
        formBody.add("ConfigId", attachments.get(cur_position).ConfigId);
        PromptManager.showProgressDialog(this, null, "保存中...");
        okHttp.post(ConstantValues.uri.SAVE_ATTACHMENT, formBody.build(), SAVE_ATTACHMENT, okCallBack);
    }

    public void showSelectDialog(String title) {
        // Html.fromHtml colours the category name red inside the message, and only the confirm
        // button starts the save.
        PromptManager.showSureDialog(this, (Html.fromHtml("如选择该类别<font color=#FF0000>" + title + "</font>未上传的材料将会丢失")), "取消", "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                saveSelectItem();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the same row again toggles it, and tapping a different row clears the previous
        // one, so at most one row is selected. For example, after taps on 2, 4 and 4, nothing is
        // selected and cur_position is 4.
        if (cur_position == position) {
            attachments.get(position).IsSelected = !attachments.get(position).IsSelected;
        } else {
            if (cur_position != -1) {
                attachments.get(cur_position).IsSelected = false;
            }
            attachments.get(position).IsSelected = true;
        }
        cur_position = position;
        adapter.notifyDataSetChanged();
        checkSureButton();
    }

    private List<AttachmentResult.Attachment> checkSureButton() {
        List<AttachmentResult.Attachment> list = new ArrayList<>();
        boolean isCanClick = false;
        // The confirm button is enabled and blue when any row is selected, and disabled and grey
        // otherwise. The selected rows are returned for the photo result.
        for (int i = 0; i < attachments.size(); i++) {
            if (attachments.get(i).IsSelected) {
                isCanClick = true;
                list.add(attachments.get(i));
            }
        }
        if (isCanClick) {
            bt_sure.setEnabled(true);
            bt_sure.setButtonColor(Color.parseColor("#46AFFF"));
        } else {
            bt_sure.setEnabled(false);
            bt_sure.setButtonColor(Color.parseColor("#e1e4e6"));
        }
        return list;
    }

    private OkStringCallBack okCallBack = new OkStringCallBack(this) {
        @Override
        public void onResponse(Object tag, Response response, String content) {
            if (tag.equals(SAVE_ATTACHMENT)) {
                PromptManager.closeProgressDialog();
                try {
                    JSONObject json = new JSONObject(content);
                    // On success the ConfigId of the row at cur_position is returned. On failure
                    // only a non-empty Message is shown.
                    if (json.getBoolean("Status")) {
                        Intent intent = new Intent();
                        intent.putExtra("ConfigId", attachments.get(cur_position).ConfigId);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        if (StringUtil.isNotEmpty(json.getString("Message"))) {
                            PromptManager.showToast(ApplyMaterialSelectedActivity.this, json.getString("Message"));
                        }
                    }
                } catch (JSONException e) {
                    // If the JSON cannot be read, the screen stays open with the progress dialog
                    // already closed.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            if (tag.equals(SAVE_ATTACHMENT)) {
                // A network failure closes the progress dialog and shows the generic failure text,
                // and the screen stays open so the user can retry.
                PromptManager.closeProgressDialog();
                PromptManager.showToast(ApplyMaterialSelectedActivity.this, R.string.fail_message);
            }
        }
    };
}
