/*
 * Edits a user's work place and living place, each made of a province, a city and a county. On
 * creation the current values are fetched by user id. Each place is chosen through
 * CommonActivity's FG_PCC screen, and the request code tells which place the result fills.
 * updateSaveState copies one place into the other when only one is set and enables the button once
 * both are shown. Saving posts all six values with the id. A single callback handles both requests
 * by tag; a failed fetch shows a reload view, which reload() retries. The IsUpdate extra chooses
 * the title, button text, tip visibility and whether a first-run flag is cleared after saving.
 */
package com.fenrevan.finaassistant.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.PlacePerfectInfo;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPlacePerfectActivity extends BaseActivity implements View.OnClickListener, TransitionLayout.ReloadListener {
    public static final int CODE_WORK = 100;//工作地
    /**
     * Evaluates to 1001. It only has to differ from CODE_WORK so that onActivityResult can tell
     * the two pickers apart.
     */
    public static final int CODE_LIVING = CODE_WORK + 901;//居住地
    private TextView edit_place_perfect_tv_work;
    private TextView edit_place_perfect_tv_living;
    private TextView tv_btn;
    private ToolBarUtil toolBarUtil;
    public static final String TAG_SAVE = "EditPlacePerfectActivity.TAG_SAVE";
    public static final String TAG_GET = "EditPlacePerfectActivity.TAG_GET";
    private String CustomerPersonInfoId;
    /**
     * These six fields hold the values at the odd indexes of the picker array, or the values
     * loaded from the server, and are exactly what savePlaceInfo posts; the text views only show
     * display text.
     */
    private String WorkProvince;
    private String WorkCity;
    private String WorkCounty;
    private String LivingProvince;
    private String LivingCity;
    private String LivingCounty;
    private View edit_place_perfect_rl_tip;
    private boolean IsUpdate;
    private TransitionLayout transitionLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_edit_place_perfect);
        initView();
        initListener();
        getPlaceInfo();
    }

    private void initListener() {
        edit_place_perfect_tv_work.setOnClickListener(this);
        edit_place_perfect_tv_living.setOnClickListener(this);
        tv_btn.setOnClickListener(this);
        transitionLayout.setReloadListener(this);
    }

    private void initView() {
        CustomerPersonInfoId = Preferences.getString(this, "UserInfo", "USERID", "");
        // When the extra is absent, the screen behaves as an update, not as a first completion.
        IsUpdate = getIntent().getBooleanExtra("IsUpdate", true);
        String title = IsUpdate ? "修改工作地和居住地信息" : "完善工作地和居住地信息";
        String tv_btn_txt = IsUpdate ? "修改" : "确定";
        toolBarUtil = new ToolBarUtil(this);
        toolBarUtil.setToolBar(title, this);
        transitionLayout= (TransitionLayout) findViewById(R.id.transitionLayout);
        edit_place_perfect_rl_tip = findViewById(R.id.edit_place_perfect_rl_tip);
        edit_place_perfect_tv_work = (TextView) findViewById(R.id.edit_place_perfect_tv_work);
        edit_place_perfect_tv_living = (TextView) findViewById(R.id.edit_place_perfect_tv_living);
        tv_btn = (TextView) findViewById(R.id.tv_btn);
        edit_place_perfect_rl_tip.setVisibility(IsUpdate ? View.VISIBLE : View.GONE);
        tv_btn.setText(tv_btn_txt);
        // The button starts disabled; only updateSaveState enables it, and nothing in this class
        // disables it again.
        tv_btn.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_place_perfect_tv_work:
                Intent work = new Intent(this, CommonActivity.class);
                // Both pickers use FG_PCC. Only the request code decides which place the result
                // fills.
                work.putExtra("fg_key", CommonActivity.FG_PCC);
                startActivityForResult(work, CODE_WORK);
                break;
            case R.id.edit_place_perfect_tv_living:
                Intent living = new Intent(this, CommonActivity.class);
                living.putExtra("fg_key", CommonActivity.FG_PCC);
                startActivityForResult(living, CODE_LIVING);
                break;
            case R.id.tv_btn:
                savePlaceInfo();
                break;
            case R.id.toolbar_iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CODE_WORK && resultCode == RESULT_OK) {
            // The array alternates display text and stored value: with {"A","a","B","b","C","c"}
            // the view shows "ABC" and the fields get a, b, c.
            String[] pcc = data.getStringArrayExtra("PCC");
            WorkProvince = pcc[1];
            WorkCity = pcc[3];
            WorkCounty = pcc[5];
            edit_place_perfect_tv_work.setText(pcc[0] + pcc[2] + pcc[4]);
            updateSaveState();
        } else if (requestCode == CODE_LIVING && resultCode == RESULT_OK) {
            String[] pcc = data.getStringArrayExtra("PCC");
              LivingProvince = pcc[1];
             LivingCity = pcc[3];
             LivingCounty = pcc[5];
            edit_place_perfect_tv_living.setText(pcc[0] + pcc[2] + pcc[4]);
            updateSaveState();
        }
    }

    private void updateSaveState() {
        // The copying below only happens once at least one place is shown, so two empty views are
        // left alone.
        if (StringUtil.isNotEmpty(edit_place_perfect_tv_work.getText().toString())||StringUtil.isNotEmpty(edit_place_perfect_tv_living.getText().toString())) {
            // If only the living place is set, work takes its text and all three values. The next
            // check then finds living non-empty and changes nothing, so choosing just one place
            // fills both and enables the button.
            if (StringUtil.isEmpty(edit_place_perfect_tv_work.getText().toString())) {
                edit_place_perfect_tv_work.setText(edit_place_perfect_tv_living.getText());
                WorkCity=LivingCity;
                WorkProvince=LivingProvince;
                WorkCounty=LivingCounty;
            }
            if (StringUtil.isEmpty(edit_place_perfect_tv_living.getText().toString())) {
                edit_place_perfect_tv_living.setText(edit_place_perfect_tv_work.getText());
                LivingCity=WorkCity;
                LivingProvince=WorkProvince;
                LivingCounty=WorkCounty;
            }
        }
        // Enables the button only when both places show text.
        if (StringUtil.isNotEmpty(edit_place_perfect_tv_work.getText().toString()) && StringUtil.isNotEmpty(edit_place_perfect_tv_living.getText().toString())) {
            tv_btn.setEnabled(true);
        }
    }

    private void savePlaceInfo() {
        IFormbody.Builder builder=new IFormbody.Builder();
        builder.add("CustomerPersonInfoId",CustomerPersonInfoId);
        builder.add("WorkProvince",WorkProvince);
        builder.add("WorkCity",WorkCity);
        builder.add("WorkCounty",WorkCounty);

        builder.add("LivingProvince",LivingProvince);
        builder.add("LivingCity",LivingCity);
        builder.add("LivingCounty",LivingCounty);
        // The dialog is closed by both the response and the failure branch for TAG_SAVE.
        PromptManager.showProgressDialog(this,null,"保存中...");
        okHttp.post(ConstantValues.uri.SAVEPLACEPERFECT, builder.build(), TAG_SAVE, okStringCallBack);
    }

    private void getPlaceInfo() {
        // The user id is appended straight to the GET URL; the TAG_GET branch of the callback
        // fills the form.
        okHttp.get(ConstantValues.uri.GETPLACEPERFECT + CustomerPersonInfoId, TAG_GET, okStringCallBack);
    }


    private OkStringCallBack okStringCallBack = new OkStringCallBack(this) {
        @Override
        public void onResponse(Object tag, Response response, String t) {
            if (tag.equals(TAG_SAVE)) {
                PromptManager.closeProgressDialog();
                try {
                    JSONObject json = new JSONObject(t);
                    // A missing "Status" throws a JSONException, which is only logged; the dialog
                    // is already closed by then.
                    if (json.getBoolean("Status")) {
                        String msg = IsUpdate ? "修改信息成功" : "完善信息成功";
                        // Only update mode clears the "First"/"PLACE" preference flag; a first
                        // completion leaves it untouched.
                        if(IsUpdate) Preferences.putBoolean(EditPlacePerfectActivity.this,"First","PLACE",false);
                        PromptManager.showToast(EditPlacePerfectActivity.this, msg);
                        finish();
                    } else {
                        PromptManager.showKownDialog(EditPlacePerfectActivity.this, json.getString("Message"), "我知道了");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (tag.equals(TAG_GET)) {
                  // The content is shown before parsing. An unparsable reply or a null result
                  // leaves both views empty and the button disabled.
                  transitionLayout.showContent();
               PlacePerfectInfo info= GsonUtils.jsonToBean(t, PlacePerfectInfo.class);
                if (info != null && info.getResult() != null) {
                    WorkProvince=info.getResult().getWorkProvince();
                    WorkCity=info.getResult().getWorkCity();
                    WorkCounty=info.getResult().getWorkCounty();
                    LivingProvince=info.getResult().getLivingProvince();
                    LivingCity=info.getResult().getLivingCity();
                    LivingCounty=info.getResult().getLivingCounty();
                    // CharUtil.selectPCC turns the three stored values back into the display text
                    // shown for each place.
                    edit_place_perfect_tv_work.setText(CharUtil.selectPCC(WorkProvince,WorkCity,WorkCounty));
                                edit_place_perfect_tv_living.setText(CharUtil.selectPCC(LivingProvince,LivingCity,LivingCounty));
                    // If the server returned only one place, updateSaveState fills the other from
                    // it and enables saving.
                    updateSaveState();
                }
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            if(tag.equals(TAG_SAVE)){
                PromptManager.closeProgressDialog();
                PromptManager.showToast(EditPlacePerfectActivity.this, R.string.fail_message);
            }else if(tag.equals(TAG_GET)){
                // Only a failed fetch switches to the reload view, whose callback is reload()
                // below.
                transitionLayout.showReload();
            }

        }
    };

    @Override
    public void reload() {
        // Shows the loading state before fetching again; a success shows the content, a failure
        // shows reload again.
        transitionLayout.showLoading();
        getPlaceInfo();
    }
}
