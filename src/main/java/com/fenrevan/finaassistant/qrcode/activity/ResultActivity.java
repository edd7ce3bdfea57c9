/*
 * Shows the outcome of a scanned login code: on open it reads the "uri" extra and plays a bundled
 * sound, then waits for the user. The login button posts to that uri through the shared okHttp
 * client. okCallback parses the JSON reply and either closes this screen and CaptureActivity on
 * success or toasts the server message. Back and cancel simply finish, and the MediaPlayer created
 * in playMusic is released in onDestroy.
 */
package com.fenrevan.finaassistant.qrcode.activity;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends BaseActivity {

    private TextView mBack; // 顶部返回按钮

    private Button mRYLogin; // 扫码登录按钮

    /**
     * Created in playMusic during onCreate, so it is already set by the time onDestroy uses it.
     */
    private MediaPlayer player;

    private TextView mCancelLogin;

    private String uri;

    private final static int LOGIN = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_qrcode_result);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mBack = (TextView) findViewById(R.id.tv_qrcode_result_back);
        mRYLogin = (Button) findViewById(R.id.btn_qrcode_reuslt_login);
        mCancelLogin = (TextView) findViewById(R.id.tv_qrcode_reuslt_cancellogin);
    }

    private void initData() {
        // Target address for the login POST; when it is missing or empty, the login button does
        // nothing.
        uri = getIntent().getStringExtra("uri");
        playMusic();
    }

    /**
     * Loads saoMiao.mp3 from assets and starts playback once asynchronous preparation finishes; if
     * opening the asset throws, the exception is only printed and prepareAsync still runs.
     */
    private void playMusic() {
        player = new MediaPlayer();
        player.setVolume(1, 1);
        player.reset();
        try {
            AssetFileDescriptor afd = getAssets().openFd("saoMiao.mp3");
            player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
            afd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.prepareAsync();
        // start() is called only from this listener, so playback begins only after the player
        // reports it is prepared.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i("111","123");
                player.start();
            }
        });
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mRYLogin.setOnClickListener(this);
        mCancelLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qrcode_result_back:
                finish();
                break;
            case R.id.tv_qrcode_reuslt_cancellogin:
                finish();
                break;
            case R.id.btn_qrcode_reuslt_login:
                // A progress dialog is shown before posting, and both okCallback branches close
                // it.
                if(StringUtil.isNotEmpty(uri)){
                    PromptManager.showProgressDialog(ResultActivity.this, null,"登录中...");
                    okHttp.post(uri, null, LOGIN, okCallback);
                }
                break;
        }
    }

    private OkStringCallBack okCallback =new OkStringCallBack(this){

        @Override
        public void onResponse(Object tag, Response response, String response2) {
            PromptManager.closeProgressDialog();
            try {
                JSONObject resjson = new JSONObject(response2);
                // Success needs StatusCode "OK" and a true boolean Data field together; anything
                // else toasts the server's Message. A JSON parse error only prints the stack
                // trace, so the dialog is closed but no toast appears.
                if ("OK".equals(resjson.getString("StatusCode")) && resjson.getBoolean("Data")) {
                    PromptManager.ToastMessage(ResultActivity.this, "登录成功");
                    AppManager.getAppManager().finishActivity(ResultActivity.this);
                    AppManager.getAppManager().finishActivity(CaptureActivity.class);
                }else {
                	String message = resjson.getString("Message");
					PromptManager.ToastMessage(
							ResultActivity.this, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Object tag, IOException exception) {
            // On network failure the generic failure prompt is shown and the screen stays open, so
            // the login can be retried.
            PromptManager.closeProgressDialog();
            PromptManager.ToastMessage(ResultActivity.this, R.string.prompt_fail);
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped only if it is still running, and the player is released in either
        // case.
        if (player.isPlaying()) {
            player.pause();
            player.stop();
        }
        player.release();
    }

}
