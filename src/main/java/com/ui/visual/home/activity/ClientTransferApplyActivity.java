/*
 * Lists the pending client transfer requests passed in through the Intent and lets the user agree
 * to one, refuse one or refuse all, with the back key disabled. Every request shares the one
 * string callback built in initCallBack, which tells responses apart by their tag. agree, refuse
 * and allRefuse each post a JSON array of ApplicationId/IsAgree objects to the same endpoint and
 * open a non-cancellable progress dialog that the response handling closes. Agreeing or refusing
 * all finishes the activity on success, while a single refusal re-fetches the pending list and
 * finishes once it comes back empty.
 */
package com.ui.visual.home.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.home.adapter.ClientTransferApplyAdapter;
import com.ui.visual.main.bean.IsHaveClentTransferBean;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientTransferApplyActivity extends BaseActivity {

    /**
     * Tags for the four request kinds; the shared callback compares the returned tag against each
     * one to pick its branch, so they must differ.
     */
    private final String TAG_REFUSE = "ClientTransferApplyActivity,TAG_REFUSE";
    private final String TAG_AGREE = "ClientTransferApplyActivity,TAG_AGREE";
    private final String TAG_ALL_REFUSE = "ClientTransferApplyActivity,TAG_ALL_REFUSE";
    private final String GET_IS_HAVE_CLENT_TRANSFER = "ClientTransferApplyActivity,GET_IS_HAVE_CLENT_TRANSFER";
    private ListView mList;
    private ClientTransferApplyAdapter adapter;
    private ArrayList<IsHaveClentTransferBean.IsHaveClentTransferItemInfo> datas;
    /**
     * Current transfer info; its CreditCount drives the confirmation in agree, and it is replaced
     * whenever a list refresh returns a non-null Result.
     */
    private IsHaveClentTransferBean.IsHaveClentTransferInfo data;
    private OkStringCallBack okStringCallBack;
    private TransitionLayout mLoading;
    private TextView mBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_client_transfer_apply);

        initCallBack();
        initView();
        initData();
        initListener();
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                // Agree result: a true Status closes the screen, a false one shows the server
                // Message, and a body that is not JSON or lacks Status falls into the catch and
                // toasts the failure text.
                if (TAG_AGREE.equals(tag)) {
                    PromptManager.closeProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        if (jsonObject != null) {
                            boolean status = jsonObject.getBoolean("Status");
                            if (status) {
                                finish();
                            } else {
                                String message = jsonObject.getString("Message");
                                PromptManager.showKownDialog(ClientTransferApplyActivity.this, "" + message, "我知道了");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        PromptManager.ToastMessage(ClientTransferApplyActivity.this, R.string.fail_message);
                    }
                } else if (TAG_REFUSE.equals(tag)) {
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        if (jsonObject != null) {
                            boolean status = jsonObject.getBoolean("Status");
                            // The progress dialog stays open on success because the follow-up list
                            // request keeps it up and its own branch closes it.
                            if (status) {
                                isHaveClentTransfer();
                            } else {
                                PromptManager.closeProgressDialog();
                                String message = jsonObject.getString("Message");
                                PromptManager.showKownDialog(ClientTransferApplyActivity.this, "" + message, "我知道了");
                            }
                        } else {
                            PromptManager.closeProgressDialog();
                        }
                    } catch (JSONException e) {
                        // A parse failure here only closes the dialog, without the toast the other
                        // two branches show.
                        PromptManager.closeProgressDialog();
                        e.printStackTrace();
                    }
                } else if (TAG_ALL_REFUSE.equals(tag)) {
                    PromptManager.closeProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        if (jsonObject != null) {
                            boolean status = jsonObject.getBoolean("Status");
                            if (status) {
                                finish();
                            } else {
                                String message = jsonObject.getString("Message");
                                PromptManager.showKownDialog(ClientTransferApplyActivity.this, "" + message, "我知道了");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        PromptManager.ToastMessage(ClientTransferApplyActivity.this, R.string.fail_message);
                    }
                } else if (GET_IS_HAVE_CLENT_TRANSFER.equals(tag)) {
                    // List refresh: on success the list is emptied at once and then refilled from
                    // the new Applications. If Result is non-null but Applications is missing or
                    // empty, the activity finishes, since no request is left to decide.
                    PromptManager.closeProgressDialog();
                    IsHaveClentTransferBean bean = GsonUtils.jsonToBean(t, IsHaveClentTransferBean.class);
                    if (bean != null) {
                        if (bean.Status) {
                            // datas is still the list object given to the adapter, so it is
                            // emptied and refilled in place rather than replaced by
                            // data.Applications.
                            datas.clear();
                            adapter.notifyDataSetChanged();
                            if (bean.Result != null) {
                                data = bean.Result;
                                if (bean.Result.Applications != null && bean.Result.Applications.size() > 0) {
                                    datas.addAll(data.Applications);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    finish();
                                }
                            }
                        } else {
                            PromptManager.showKownDialog(ClientTransferApplyActivity.this, "" + bean.Message, "我知道了");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                // Any failed request, whatever its tag, closes the progress dialog and toasts,
                // leaving the list unchanged.
                PromptManager.closeProgressDialog();
                PromptManager.ToastMessage(ClientTransferApplyActivity.this, R.string.fail_message);
            }
        };
    }

    // 返回键不可用
    @Override
    public void onBackPressed() {


    }

    private void initView() {
        new ToolBarUtil(this).setToolBar("客户划转申请", "", this);
        mList = (ListView) findViewById(R.id.list);
        mLoading = (TransitionLayout) findViewById(R.id.loading_empty);
        mBtn = (TextView) findViewById(R.id.tv_btn);
    }

    private void initData() {
        mLoading.showContent();
        // The Intent must carry this serialized info under this key; its Applications list becomes
        // datas and backs the adapter.
        data = (IsHaveClentTransferBean.IsHaveClentTransferInfo) getIntent().getSerializableExtra("ActivityTransmitKey.BEAN");
        datas = data.Applications;
        adapter = new ClientTransferApplyAdapter(this, datas);
        mList.setAdapter(adapter);
        mBtn.setText("全部拒绝");
    }

    private void initListener() {
        // The activity is its own click listener, and onClick reacts only to this button.
        mBtn.setOnClickListener(this);
    }

    /**
     * @explain 是否有待同意的客户划转申请
     */
    private void isHaveClentTransfer() {
        // Sent with the shared callback, so its response is handled by the
        // GET_IS_HAVE_CLENT_TRANSFER branch.
        okHttp.get(ConstantValues.uri.isHaveClentTransfer(), GET_IS_HAVE_CLENT_TRANSFER, okStringCallBack);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn:
                allRefuse();
                break;
        }
    }

    public void agree(final String id) {
        // With a CreditCount of 2, the user is first asked to confirm that 2 loan applications
        // will be voided. Cancel only dismisses the dialog, and confirm sends the same request as
        // the else branch. With 0 the request goes out directly.
        if (data.CreditCount != 0) {
            PromptManager.showSureDialog(this, "您现在有" + data.CreditCount + "个借款申请将自动作废是否继续?", "取消", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PromptManager.showProgressNoCancleDialog(ClientTransferApplyActivity.this, "", "数据加载中");
                    // The body is a one-element array such as
                    // [{"ApplicationId":"42","IsAgree":"true"}], where IsAgree is the string
                    // "true", not a JSON boolean.
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ApplicationId", id);
                        jsonObject.put("IsAgree", "true");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(jsonObject);
                    okHttp.postJson(ConstantValues.uri.isAgreeClientTransfer(), jsonArray.toString(), TAG_AGREE, okStringCallBack);
                }
            });
        } else {
            PromptManager.showProgressNoCancleDialog(ClientTransferApplyActivity.this, "", "数据加载中");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ApplicationId", id);
                jsonObject.put("IsAgree", "true");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
            okHttp.postJson(ConstantValues.uri.isAgreeClientTransfer(), jsonArray.toString(), TAG_AGREE, okStringCallBack);
        }
    }


    /**
     * Same endpoint and body shape as agree but with IsAgree "false" and TAG_REFUSE, whose success
     * path re-fetches the list instead of finishing.
     */
    public void refuse(final String id) {
        PromptManager.showProgressNoCancleDialog(ClientTransferApplyActivity.this, "", "数据加载中");
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ApplicationId", id);
            jsonObject.put("IsAgree", "false");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonArray.put(jsonObject);
        okHttp.postJson(ConstantValues.uri.isAgreeClientTransfer(), jsonArray.toString(), TAG_REFUSE, okStringCallBack);
    }

    /**
     * Refuses every item currently in datas in one request: with three items the array holds three
     * objects, each with IsAgree "false", and with none it posts an empty array.
     */
    public void allRefuse() {
        PromptManager.showProgressNoCancleDialog(ClientTransferApplyActivity.this, "", "数据加载中");
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < datas.size(); i++) {
            IsHaveClentTransferBean.IsHaveClentTransferItemInfo isHaveClentTransferItemInfo = datas.get(i);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ApplicationId", isHaveClentTransferItemInfo.ApplicationId);
                jsonObject.put("IsAgree", "false");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        // A true Status under TAG_ALL_REFUSE finishes the activity without re-fetching the list.
        okHttp.postJson(ConstantValues.uri.isAgreeClientTransfer(), jsonArray.toString(), TAG_ALL_REFUSE, okStringCallBack);
    }

}
