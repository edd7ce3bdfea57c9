/*
 * Shows the loan application templates passed in by the launching intent and shares the links of
 * the ticked ones through the ShareSDK one-key share panel. onCreate reads the list and initView
 * hands it to the adapter. A tap on the get button goes through a one-second guard into share(),
 * which joins the FileUrl of every entry whose isSelect flag is set and passes the text to
 * onkeyshare. The joined text stays in msg, so sendEmail forwards whatever was last shared, or an
 * empty string before any share.
 */
package com.ui.visual.apply.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.CommonActivity;
import com.fenrevan.finaassistant.ui.product.adapter.MaterialExampleAdapter;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AttachmentResult;

import java.util.ArrayList;

public class ApplyTemplateDownloadActivity extends BaseActivity {
    /**
     * share() reads isSelect on the same objects that are handed to the adapter, so the selection
     * state it sees is the state held by these list elements.
     */
    public ArrayList<AttachmentResult.Template> AttachmentTemplates;
    /**
     * 获取
     */
    private TextView get;
    /**
     * 列表
     */
    private ListView listView;
    /**
     * 适配器
     */
    private MaterialExampleAdapter adapter;
    /**
     * toolbar
     */
    private ToolBarUtil barUtil;
    /**
     * 防止高频点击
     */
    private boolean isCanButton = true;
    /**
     * 分享内容
     */
    String msg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_apply_template);
        // The launcher must put the list under the "Template" key. The cast is unchecked, so
        // elements of another type only fail once they are read.
        AttachmentTemplates = (ArrayList<AttachmentResult.Template>) getIntent().getExtras().get("Template");
        initView();
    }

    private void initView() {
        barUtil = new ToolBarUtil(this);
        // Passing this routes toolbar clicks to onClick, where the toolbar_iv_back case closes the
        // screen.
        barUtil.setToolBar("获取借款申请模板下载链接", this);
        get = (TextView) findViewById(R.id.apply_template_tv_get);
        listView = (ListView) findViewById(R.id.apply_template_lv);
        adapter = new MaterialExampleAdapter(this, AttachmentTemplates);
        listView.setAdapter(adapter);
        get.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.apply_template_tv_get:
                if (isCanButton) {
                    // The flag is cleared before sharing and set again 1000 ms later on the main
                    // thread. With taps at 0 ms and 400 ms only the first shares; a tap at 1100 ms
                    // shares again.
                    isCanButton = false;
                    share();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isCanButton = true;
                        }
                    }, 1000);
                }
                break;
        }
    }

    /**
     * 分享
     */
    private void share() {
        StringBuffer sb = new StringBuffer();
        boolean isSelect = false;
        // Each selected template adds its URL plus a newline. Two selections give "urlA\nurlB\n",
        // ending in a trailing newline.
        for (AttachmentResult.Template t : AttachmentTemplates){
            if (t.isSelect) {
                sb.append(t.FileUrl);
                sb.append("\n");
                isSelect = true;
            }
        }
        // If nothing is ticked, a dialog asks the user to choose a template, msg keeps its
        // previous value and no share panel opens.
        if (!isSelect){
            PromptManager.showKownDialog(this, "请选择需要获取的借款申请表模板", "我知道了");
        } else {
            msg = sb.toString();
            onkeyshare(msg);
        }
    }


    /**
     * 一键分享
     */
    private void onkeyshare(String msg) {
        // The SDK is initialised on every share, before the OnekeyShare builder is created and
        // shown.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("金融助手100，快速，低息，借的到！");

        // titleUrl是标题的网络链接
        oks.setTitleUrl(ConstantValues.uri.RONGYU_URLAPPDOWNLOAD);

        // text是分享文本
        oks.setText(msg);

        // imageUrl是图片的网络路径
        oks.setImageUrl("http://www.finance-app.example/Content/images/assistant.jpg");
        // url是分享链接
        oks.setUrl(ConstantValues.uri.RONGYU_URLAPPDOWNLOAD);

        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(ConstantValues.uri.RONGYU_URLAPPDOWNLOAD);
        // 屏蔽QQZone平台
        oks.addHiddenPlatform("QZone");

        // 屏蔽微信朋友圈平台
        oks.addHiddenPlatform("WechatMoments");

        // 直接分享
        oks.show(this);
    }

    /**
     * 发送邮件
     */
    public void sendEmail() {
        // msg is filled only by share(), so the mail content is the last shared link list.
        Intent intent = new Intent(this, CommonActivity.class);
        intent.putExtra("content", msg);
        intent.putExtra("fg_key", CommonActivity.FG_SENT_EMAIL);
        startActivity(intent);
    }
}
