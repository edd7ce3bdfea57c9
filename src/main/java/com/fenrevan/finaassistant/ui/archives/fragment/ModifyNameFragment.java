/*
 * Name-editing page: it pre-fills the name from the arguments and turns the host activity's
 * top-right TextView into a save button. On save it checks the name against a pattern and POSTs it
 * under the person id. When the server reports success, it returns the name in the result Intent
 * and finishes. The keyboard is shown on start and hidden on stop, and the tagged request is
 * cancelled on destroy.
 */
package com.fenrevan.finaassistant.ui.archives.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.entity.LoginInfo;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

public class ModifyNameFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The cast requires the host activity to be a CommonActivity, or it throws ClassCastException.
     */
    private CommonActivity activity;

    private EditText text;
    private String personId;
    private TextView save;

    /**
     * The same tag is used to send the save request and to cancel it in onDestroy.
     */
    private static final String SAVENAME = "ModifyNameFragment.SaveName";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (CommonActivity) getActivity();
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fg_modifyname, container, false);
        text = (EditText) rootView.findViewById(R.id.et_modify_name);
        activity.setTitle("姓名");
        // The save button belongs to the activity's layout, not this fragment's view. It is
        // resized to 68 dp converted to pixels and filled to the parent's height.
        save = (TextView) activity.findViewById(R.id.tv_top_right);
        RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) save.getLayoutParams();
        layoutparams.width = DensityUtil.dip2px(getActivity(), 68);
        layoutparams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        save.setLayoutParams(layoutparams);
        save.setVisibility(View.VISIBLE);
        save.setText("保存");
        save.setOnClickListener(this);
        // getArguments() must not be null here. The keys "CustomerPersonInfoId" and "name" supply
        // the person id and the starting text.
        personId = getArguments().getString("CustomerPersonInfoId");
        String name = getArguments().getString("name");
        if (StringUtil.isNotEmpty(name)) {
            text.setText(name);
            // Puts the cursor after the pre-filled name.
            text.setSelection(name.length());
        }
        return rootView;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Waits 50 ms before requesting the keyboard for the name field.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(activity, text);
            }
        }, 50);
    }




    @Override
    public void onStop() {
        super.onStop();
        hideKeyboard(activity, text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_top_right) {
            final String name = text.getText().toString().trim();
            if (StringUtil.isEmpty(name)) {
                PromptManager.showKownDialog(activity, "姓名不能为空，请输入", "我知道了");
            } else {
                try {
                    // A name passes only if it has 2 to 30 characters, each an ideograph in
                    // U+4E00–U+9FA5, a period or a middle dot. A two-ideograph name passes, while
                    // a single Latin letter or a name with a space fails.
                    Pattern pattern = Pattern.compile("^[\\u4e00-\\u9fa5\\.\\·]{2,30}$");
                    Matcher matcher = pattern.matcher(name);
                    if (matcher.matches()) {
                        PromptManager.showProgressDialog(getActivity(), null, "保存中...");
                        // The person id is appended to the path and the name is sent as the
                        // newName query parameter, with a null body. The response is handled by
                        // okCallback.
                        okHttp.post(ConstantValues.uri.MODIFY_NAME + personId + "?newName=" + name, null, SAVENAME, okCallback);
                    } else {
                        PromptManager.showKownDialog(activity, "姓名不符合规则，请重新输入", "我知道了");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }
    private OkCallBack<LoginInfo> okCallback = new OkCallBack<LoginInfo>(this, LoginInfo.class) {
        @Override
        public void onResponse(Object tag, Response response, LoginInfo info) {
            // On success, the name is read again from the field and trimmed, then returned under
            // the key "name" with RESULT_OK.
            if (info.Status) {
                String name = text.getText().toString().trim();
                Intent intent = new Intent();
                intent.putExtra("name", name);
                getActivity().setResult(getActivity().RESULT_OK, intent);
                PromptManager.showToast(getActivity(), "保存成功");
                getActivity().finish();
            } else {
                // When Status is false, the server's Message is shown in a dialog.
                PromptManager.showKownDialog(activity, info.Message, "我知道了");
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            // A network failure shows only a toast and leaves the page open.
            PromptManager.showToast(getActivity(), R.string.fail_message);
        }
    };
    public void showKeyboard(Context context, View v) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }

    public void hideKeyboard(Context context, View v) {
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the field's window token.
        im.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        okHttp.cancelTag(SAVENAME);
        super.onDestroy();
    }
}
