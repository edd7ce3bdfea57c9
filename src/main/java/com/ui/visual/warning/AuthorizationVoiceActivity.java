/*
 * Runs a voice-authorization screen: the user agrees to the terms, records themselves reading a
 * consent text, may play the recording back or delete it, and then submits. A recording is an MP3
 * file held in recordFile. One Handler drives both the recording countdown (mRunnable2) and the
 * playback progress (mRunnable). Submitting passes this activity as a DialogInterface listener to
 * VerifyNeedCostAndIsEnough.verify; the dialog click then uploads the file. A single
 * OkStringCallBack routes replies by tag: a successful upload returns a URL that commitMessage
 * merges into the "json" extra, and the merged JSON goes to the server or to a result screen,
 * depending on the "type" extra.
 */
package com.ui.visual.warning;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.FileUtils;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.CircularProgressBar;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.finaassistant.widget.TextBorderView;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.warning.bean.VerifyBankCardBean;
import com.ui.visual.warning.bean.VerifyPhoneBean;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音认证授权
 */
public class AuthorizationVoiceActivity extends BaseActivity implements DialogInterface.OnClickListener {

    /**
     * 类型  银行卡数据验证
     */
    public static final int voice_for_bank_card = 0x0001;

    /**
     * 类型  早期预警查询
     */
    public static final int voice_for_early_warning = 0x0002;
    /**
     * 人脸电话名字验证
     */
    public static final int voice_for_phone_name = 0x0003;

    /**
     * 提交信息
     */
    private static String TAG_COMMIT_MSG = "AuthorizationVoiceActivity.TAG_COMMIT_MSG";
    /**
     * Tag for the phone/name verification submit; tags are compared with equals in onResponse and
     * onFailure to tell the three requests apart.
     */
    private static String TAG_COMMIT_MSG_FACE = "AuthorizationVoiceActivity.TAG_COMMIT_MSG_FACE";

    /**
     * Tag for the audio upload, the first request of every submit.
     */
    private final String TAG_UPLOAD = "AuthorizationVoiceActivity.TAG_UPLOAD";

    private TextView authorization_voice_tv_treaty;

    private ImageView authorization_voice_iv_agree, authorization_voice_iv_delete;

    private TextView authorization_voice_tv_agree;

    private TextBorderView authorization_voice_tb_commit, authorization_voice_tb_prompt;

    private View authorization_voice_ll_tip, authorization_voice_rl_commit, authorization_voice_rl_voice_time;

    private ImageView authorization_voice_iv_ripple_anim;

    private ImageView authorization_voice_iv_voice_mike;

    private CircularProgressBar authorization_voice_pb_paly_progress;

    private TextView authorization_voice_tv_voice_time;

    private ScaleAnimation animScale;

    /**
     * Built lazily in startRecord for the current recordFile and set to null in stopRecode, so
     * each new recording gets a new recorder.
     */
    private MP3Recorder mRecorder;

    /**
     * True between startPlaying and stopPlaying; the mike click uses it to choose between stopping
     * playback and starting it.
     */
    private boolean isPlaying;

    private ToolBarUtil barUtil;

    /**
     * True from startRecord until stopRecode or deleteRecord; while set, a mike click tries to
     * stop recording.
     */
    private boolean isRecording;

    /**
     * Null means no recording exists. A mike click then records, otherwise it plays, and the agree
     * toggle only updates the mike button while this is null.
     */
    private File recordFile;

    private OkStringCallBack okStringCallBack;

    /**
     * Consent text template; initView replaces the NAME and ID tokens with coloured placeholders
     * before rendering it as HTML.
     */
    private String content = "本人NAME，身份证号为：ID，承诺提供给示例科技公司(示例平台)的资料真实、可信，如有造假愿意承担由此发生的一切后果。同时同意上述授权条款的相关内容，特此录音为证。<br/><br/>XXXX年XX月XX日";

    /**
     * Created fresh in each startPlaying and released and nulled in stopPlaying; mRunnable uses
     * null as its signal to stop polling.
     */
    private MediaPlayer mMediaPlayer = null;

    //同意授权协议
    private boolean isAgree = true;

    /**
     * 定时器 进行倒计时
     */
    private Handler mHandler = new Handler();


    /**
     * Seconds recorded so far, shown next to the mike; stopRecode sets it to -1, which makes
     * mRunnable2 stop re-posting itself.
     */
    private int downTime;

    /**
     * One-second recording tick. It stops the recording at the limit, otherwise it increments and
     * re-posts. A value of -1 ends the chain without any other action.
     */
    private Runnable mRunnable2 = new Runnable() {
        @Override
        public void run() {
            // Example: startRecord sets 0, ticks show 1″ through 100″, and the tick after 100″
            // calls stopRecode, about 101 seconds after the start.
            if (downTime >= 100){
                stopRecode();
            }else if (downTime != -1){
                downTime++;
                authorization_voice_tv_voice_time.setText(downTime+"″");
                downTimeUpload();
            }
        }
    };

    /**
     * Posts the next recording tick on the shared mHandler; it is called once by startRecord and
     * then by each tick.
     */
    private void downTimeUpload() {
        mHandler.postDelayed(mRunnable2,1000);
    }

    /**
     * 播放调用
     */
    private Runnable mRunnable = new Runnable() {
        // Playback tick: copies the player position (milliseconds) into the progress bar and the
        // time label, then schedules itself again through update.
        @Override
        public void run() {
            // The chain ends once stopPlaying or the teardown in onStop/onDestroy has nulled the
            // player.
            if(mMediaPlayer != null) {
                int mCurrentPosition = mMediaPlayer.getCurrentPosition();// 获取当前音乐播放的位置
                Log.i("111","time : "+mCurrentPosition);
                authorization_voice_pb_paly_progress.setProgress(mCurrentPosition);
                // Whole seconds, truncated: a position of 3500 ms shows 3″.
                long duration = TimeUnit.MILLISECONDS.toSeconds(mCurrentPosition);
                authorization_voice_tv_voice_time.setText(duration+"″");
                update();
            }
        }
    };

    /**
     * 是否可点击
     */
    private boolean isCanClick = true;

    /**
     * 是否有录音权限
     */
    private boolean isHaveRecordJurisdiction = true;
    /**
     * The callback must exist before initView wires the clicks that can lead to requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_authorization_voice);

        initCallBack();

        initView();
    }

    /**
     * Builds the shared response handler. Upload success chains into commitMessage; the submit
     * replies either open a result screen or show the server's Message.
     */
    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this){

            @Override
            public void onResponse(Object tag, Response response, String t) {
                // Upload reply: when Status is true, Result holds the file URL. The progress
                // dialog stays open here, because the submit step or the early-warning branch in
                // commitMessage closes it.
                if (TAG_UPLOAD.equals(tag)){
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        if (jsonObject != null){
                            // getBoolean and getString throw JSONException when the key is missing
                            // or mistyped, which lands in the catch with a retry toast.
                            boolean status = jsonObject.getBoolean("Status");
                            if (status){
                                String url = jsonObject.getString("Result");
                                commitMessage(url);
                            }else {
                                PromptManager.closeProgressDialog();
                                String message = jsonObject.getString("Message");
                                DialogManager.showKnowDialog(AuthorizationVoiceActivity.this, message, "我知道了");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        PromptManager.closeProgressDialog();
                        PromptManager.ToastMessage(AuthorizationVoiceActivity.this,"授权失败，请重试");
                    }
                }else if (TAG_COMMIT_MSG.equals(tag)){
                    //银行卡数据验证
                    //提交信息
                    PromptManager.closeProgressDialog();
                    // Bank-card submit reply: the progress dialog has already been closed above,
                    // so only the outcome is handled.
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        if (jsonObject != null){
                            boolean status = jsonObject.getBoolean("Status");
                            if (status){
                                // Result is parsed as an object, re-serialized, and mapped to the
                                // bean that the report screen receives.
                                VerifyBankCardBean.VerifyBankCardInfo result = GsonUtils.jsonToBean(jsonObject.getJSONObject("Result").toString(), VerifyBankCardBean.VerifyBankCardInfo.class);
                                //跳转到报告页
                                Intent intent = new Intent(AuthorizationVoiceActivity.this, VerifyForBankCardResultActivity.class);
                                intent.putExtra("result", result);
                                intent.putExtra("isResult", true);
                                startActivity(intent);
                                // RESULT_OK tells the caller the flow completed before this screen
                                // closes.
                                setResult(RESULT_OK);
                                finish();
                            }else {
                                String message = jsonObject.getString("Message");
                                DialogManager.showKnowDialog(AuthorizationVoiceActivity.this, message, "我知道了");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else if (TAG_COMMIT_MSG_FACE.equals(tag)){
                    PromptManager.closeProgressDialog();
                    try {
                        JSONObject obj = new JSONObject(t);
                        // has() guards against a missing Status key, which counts as failure
                        // instead of throwing.
                        if (obj.has("Status") && obj.getBoolean("Status")) {
                            VerifyPhoneBean.VerifyPhoneInfo result = GsonUtils.jsonToBean(obj.getString("Result"), VerifyPhoneBean.VerifyPhoneInfo.class);
                            openRecognitionActivity(result);
                        } else {
                            // A failed verification still opens the result screen, with a null
                            // result.
                            openRecognitionActivity(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Network failures: upload and bank-card submits show a retry toast, while phone/name
            // verification still proceeds to its result screen with null.
            @Override
            public void onFailure(Object tag, IOException e) {
                if (TAG_UPLOAD.equals(tag)){
                    PromptManager.closeProgressDialog();
                    PromptManager.ToastMessage(AuthorizationVoiceActivity.this,"授权失败，请重试");
                } else if (TAG_COMMIT_MSG.equals(tag)) {
                    PromptManager.closeProgressDialog();
                    PromptManager.ToastMessage(AuthorizationVoiceActivity.this,"授权失败，请重试");
                }else if (TAG_COMMIT_MSG_FACE.equals(tag)) {
                    PromptManager.closeProgressDialog();
                    openRecognitionActivity(null);
                }
            }
        };
    }

    /**
     * Opens the phone verification result with isOver false and the given result, which may be
     * null, then finishes with RESULT_OK.
     */
    private void openRecognitionActivity(VerifyPhoneBean.VerifyPhoneInfo result) {
        Intent intent = new Intent(AuthorizationVoiceActivity.this, PhoneVerificationResultActivity.class);
        intent.putExtra("isOver",false);
        intent.putExtra("result",result);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Binds views, routes all clicks to this activity's onClick, and sets the submit label from
     * the "type" extra.
     */
    private void initView() {
        barUtil = new ToolBarUtil(this);
        barUtil.setToolBar("语音授权",this);

        authorization_voice_tv_treaty = (TextView) findViewById(R.id.authorization_voice_tv_treaty);
        authorization_voice_iv_agree = (ImageView) findViewById(R.id.authorization_voice_iv_agree);
        authorization_voice_tv_agree = (TextView) findViewById(R.id.authorization_voice_tv_agree);
        authorization_voice_rl_commit = findViewById(R.id.authorization_voice_rl_commit);
        authorization_voice_tb_commit = (TextBorderView) findViewById(R.id.authorization_voice_tb_commit);
        authorization_voice_ll_tip = findViewById(R.id.authorization_voice_ll_tip);
        authorization_voice_rl_voice_time = findViewById(R.id.authorization_voice_rl_voice_time);
        authorization_voice_tv_voice_time = (TextView) findViewById(R.id.authorization_voice_tv_voice_time);
        authorization_voice_iv_ripple_anim = (ImageView) findViewById(R.id.authorization_voice_iv_ripple_anim);
        authorization_voice_iv_voice_mike = (ImageView) findViewById(R.id.authorization_voice_iv_voice_mike);
        authorization_voice_pb_paly_progress = (CircularProgressBar) findViewById(R.id.authorization_voice_pb_paly_progress);
        authorization_voice_iv_delete = (ImageView) findViewById(R.id.authorization_voice_iv_delete);
        authorization_voice_tb_prompt = (TextBorderView) findViewById(R.id.authorization_voice_tb_prompt);

        authorization_voice_iv_agree.setOnClickListener(this);

        authorization_voice_tv_agree.setOnClickListener(this);

        authorization_voice_tb_commit.setOnClickListener(this);

        authorization_voice_iv_voice_mike.setOnClickListener(this);

        authorization_voice_iv_delete.setOnClickListener(this);


        // getExtras() must be non-null here. An unlisted type leaves the submit label as set in
        // the layout.
        switch (getIntent().getExtras().getInt("type")){
            case voice_for_bank_card:
                authorization_voice_tb_commit.setText("提交并且验证");
                break;
            case voice_for_early_warning:
                authorization_voice_tb_commit.setText("提交并且查询");
                break;
            case voice_for_phone_name:
                authorization_voice_tb_commit.setText("提交并且验证");
                break;
            default:
                break;
        }

        // Both tokens become the same orange placeholder; the replacements are literal, so any
        // other occurrence of NAME or ID in the text would also be replaced.
        content = content.replace("NAME","<font color=#ff8826>"+"XXX"+"</font>");
        content = content.replace("ID","<font color=#ff8826>"+"XXX"+"</font>");
        authorization_voice_tv_treaty.setText(Html.fromHtml(content));

        // Scale animation played on the mike button when recording starts.
        animScale = (ScaleAnimation) AnimationUtils.loadAnimation(this,R.anim.scale_authorize_mike);

        authorization_voice_tv_agree.setText(Html.fromHtml("同意<font color=#46afff>授权条款</font>"));
    }

    /**
     * Discards the recording and returns the UI to its initial state. The mike is enabled again
     * only if the terms are still agreed.
     */
    private void deleteRecord() {
        // Blocks mike and submit clicks for 1500 ms, so a tap that lands right after a delete is
        // ignored.
        isCanClick = false;
        new Handler().postDelayed(new Runnable(){
            public void run() {
                isCanClick = true;
            }
        }, 1500);
        // Playback is stopped before the file it reads is removed.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()){
            stopPlaying(false);
        }
        // recordFile becomes null, so the next mike click starts a new recording instead of
        // playing.
        recordFile.delete();
        recordFile = null;
        isRecording = false;
        authorization_voice_rl_voice_time.setVisibility(View.GONE);
        authorization_voice_rl_commit.setVisibility(View.GONE);
        authorization_voice_ll_tip.setVisibility(View.VISIBLE);
        authorization_voice_iv_ripple_anim.setVisibility(View.GONE);
        authorization_voice_iv_delete.setVisibility(View.GONE);
        authorization_voice_tb_prompt.setText("请点击录音按钮，大声朗读上面录音文本");
        if (isAgree) {
            authorization_voice_iv_voice_mike.setEnabled(true);
            authorization_voice_iv_voice_mike.setImageResource(R.drawable.ic_apply_authorize_mike);
        } else {
            authorization_voice_iv_voice_mike.setEnabled(false);
            authorization_voice_iv_voice_mike.setImageResource(R.drawable.ic_apply_authorize_mike_gray);
        }
    }

    /**
     * 开始录音
     */
    private void startRecord(){
        isRecording = true;
        // Names the file from the current time under FileUtils.VOICE with an .mp3 extension.
        recordFile = new File(FileUtils.VOICE, new SimpleDateFormat("yyyyMMddhhmmss").format(new Date()) + ".mp3");
        authorization_voice_iv_voice_mike.startAnimation(animScale);
        authorization_voice_iv_ripple_anim.setVisibility(View.VISIBLE);
        ((AnimationDrawable)authorization_voice_iv_ripple_anim.getDrawable()).start();
        authorization_voice_rl_voice_time.setVisibility(View.VISIBLE);
        authorization_voice_tb_prompt.setText("点击停止录音");
        // Restarts the counter from 0 and starts the one-second tick chain before the recorder
        // starts.
        downTime = 0;
        authorization_voice_tv_voice_time.setText("0″");
        downTimeUpload();
        if (mRecorder == null){
            mRecorder = new MP3Recorder(recordFile);
        }
        // If the recorder cannot start, it is treated as a missing microphone permission: the flag
        // is cleared, the UI is rolled back and the settings dialog is shown. Later mike clicks
        // show the dialog again until onActivityResult resets the flag.
        try{
            mRecorder.start();
        }catch (Exception e){
            Log.i("11111",""+e.getMessage());
            isHaveRecordJurisdiction = false;
            stopRecode();
            deleteRecord();
            setRecordJurisdiction();
        }
    }

    /**
     * 设置录音权限
     */
    private void setRecordJurisdiction() {
        // Confirm dialog: the positive button opens system settings; the negative one only
        // dismisses.
        DialogManager.showSureDialog(this, "抱歉，金融助手100被禁止了录音权限", "设置", "我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_SETTINGS);
                // Request code 200 is the value onActivityResult checks to restore the permission
                // flag.
                startActivityForResult(intent, 200);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 结束录音
     */
    private void stopRecode(){
        // Ends a recording. It needs a non-null mRecorder, so it must only follow a startRecord.
        // The screen switches to the play/delete/submit state.
        isRecording = false;
        mRecorder.stop();
        mRecorder = null;
        // -1 makes any pending mRunnable2 tick return without re-posting.
        downTime = -1;
        authorization_voice_tv_voice_time.setText("0″");
        ((AnimationDrawable)authorization_voice_iv_ripple_anim.getDrawable()).stop();
        authorization_voice_rl_voice_time.setVisibility(View.GONE);
        authorization_voice_iv_ripple_anim.setVisibility(View.GONE);
        authorization_voice_iv_delete.setVisibility(View.VISIBLE);
        authorization_voice_rl_commit.setVisibility(View.VISIBLE);
        authorization_voice_ll_tip.setVisibility(View.GONE);
        // recordFile stays set, so the mike now acts as a play button.
        authorization_voice_iv_voice_mike.setImageResource(R.drawable.ic_apply_authorize_play);
        authorization_voice_tb_prompt.setText("点击播放录音，删除可重新录音");
    }

    /**
     * 播放录音
     */
    private void startPlaying() {
        // Sets the playing state, loads recordFile into a new MediaPlayer and starts the progress
        // polling.
        isPlaying = true;
        authorization_voice_tb_prompt.setText("点击停止");
        authorization_voice_pb_paly_progress.setVisibility(View.VISIBLE);
        authorization_voice_iv_voice_mike.setImageResource(R.drawable.ic_apply_authorize_stop);
        authorization_voice_rl_voice_time.setVisibility(View.VISIBLE);
        mMediaPlayer = new MediaPlayer();
        try {
            Log.i("111","recordFile : "+(recordFile == null));
            Log.i("111","recordFile1 : "+recordFile.exists());
            mMediaPlayer.setDataSource(recordFile.getAbsolutePath());
            mMediaPlayer.prepare();
            // The duration in milliseconds becomes the bar maximum, matching the millisecond
            // positions set by mRunnable.
            int duration = mMediaPlayer.getDuration();
            authorization_voice_pb_paly_progress.setMax(duration);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // The player is released and nulled first, so stopPlaying only resets the UI and skips
            // its own player teardown.
            mMediaPlayer.release();
            mMediaPlayer = null;
            stopPlaying(false);
            return;
        }

        // When playback completes, the UI is reset with the recording prompt, the same as after a
        // stop that was not a click.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying(false);
            }
        });
        // Starts the playback polling one second from now.
        update();
    }

    /**
     * Schedules one playback tick on the shared handler.
     */
    private void update() {
        mHandler.postDelayed(mRunnable,1000);
    }

    /**
     * Resets the playback UI. isClick only selects the prompt: a short play hint after a user
     * stop, or the play-or-delete hint otherwise. It also tears down the player if one exists.
     */
    private void stopPlaying(boolean isClick) {
        isPlaying = false;
        if (isClick) {
            authorization_voice_tb_prompt.setText("点击播放");
        } else {
            authorization_voice_tb_prompt.setText("点击播放录音，删除可重新录音");
        }
        authorization_voice_tv_voice_time.setText("0″");
        authorization_voice_pb_paly_progress.setProgress(0);
        authorization_voice_iv_voice_mike.setImageResource(R.drawable.ic_apply_authorize_play);
        authorization_voice_pb_paly_progress.setVisibility(View.GONE);
        authorization_voice_rl_voice_time.setVisibility(View.GONE);
        // stop, reset and release free the native player; the nulling ends the mRunnable chain.
        if (mMediaPlayer != null){
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Handles both toolbar back and the views set up in initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_iv_back:
                finish();
                break;
            case R.id.authorization_voice_iv_agree:
                // Changes the mike only when no recording exists, so an existing recording stays
                // playable whatever the agree state.
                isAgree = !isAgree;
                if (isAgree) {
                    authorization_voice_iv_agree.setImageResource(R.drawable.icon_authorization_select);
                    if (recordFile == null) {
                        authorization_voice_iv_voice_mike.setEnabled(true);
                        authorization_voice_iv_voice_mike.setImageResource(R.drawable.ic_apply_authorize_mike);
                    }
                } else {
                    authorization_voice_iv_agree.setImageResource(R.drawable.icon_authorization_normal);
                    if (recordFile == null) {
                        authorization_voice_iv_voice_mike.setEnabled(false);
                        authorization_voice_iv_voice_mike.setImageResource(R.drawable.ic_apply_authorize_mike_gray);
                    }
                }
                break;
            case R.id.authorization_voice_tb_commit:
                // isCanClick is false for 1500 ms after a delete; a click in that window is
                // ignored.
                if(isCanClick){
                    if (isAgree) {
                        switch (getIntent().getExtras().getInt("type")){
                            // Bank card and phone/name verification pass 1 to verify and early
                            // warning passes 2, each with the "price" extra. This activity is also
                            // the dialog listener whose onClick starts the upload.
                            case voice_for_bank_card:
                                //检验资金是否满足和计算需要资金
                                VerifyNeedCostAndIsEnough.verify(this, 1,getIntent().getExtras().getDouble("price"),this);
                                break;
                            case voice_for_early_warning:
                                //检验资金是否满足和计算需要资金
                                VerifyNeedCostAndIsEnough.verify(this, 2,getIntent().getExtras().getDouble("price"),this);
                                break;
                            case voice_for_phone_name:
                                //检验资金是否满足和计算需要资金
                                VerifyNeedCostAndIsEnough.verify(this, 1,getIntent().getExtras().getDouble("price"),this);
                                break;
                            default:
                                break;
                        }
                    } else {
                        DialogManager.showKnowDialog(this, "授权条款没有勾选，不能申请授权", "我知道了");
                    }
                }
                break;
            case R.id.authorization_voice_tv_agree:
                showClause("授权条款", "本人特此授权：\n示例科技公司(示例平台)查询和使用已经录入中国人民银行个人信用信息基础数据库有关本人的全部信息。\n\n本人同意并授权：\n示例科技公司(示例平台)有权将有关本人的全部借款合同/协议/承诺（以下统称“合同”）的信息，与上述合同相关的履约信息和借款的相关情况，以及本人提供的个人信用信息、其他信息，在不违反法律和行政法规的禁止性规定的前提下，录入中国人民银行个人信用信息基础数据库；同时，示例科技公司(示例平台)亦有权查询和使用已经录入中国人民银行个人信用信息基础数据库的有关本人的全部信息。\n\n本人同意并授权：\n示例科技公司(示例平台)将有关本人提供给示例平台的全部信息转交给相关金融机构（如银行）或类金融机构（如P2P），帮助本人办理相关借款事宜。\n\n本人同意并授权：\n1.上海资信征信有限公司和征信中心将本人在示例科技公司(示例平台)产生的信用信息纳入由上海资信征信有限公司建设的网络金融征信系统（NFCS）和征信中心运营的金融信用信息基础数据库，用于相关法律、法规、规章和规范性文件规定的用途。\n2.示例科技公司(示例平台)向上海资信征信有限公司查询本人在网络金融征信系统（NFCS）中的个人信用信息，及通过上海资信征信有限公司向征信中心查询本人的个人信用信息。\n\n本人同意并授权：\n1.示例科技公司(示例平台)向合作伙伴[本条特指百融（北京）金融信息服务股份有限公司、百融至信（北京）征信有限公司及其关联公司]、银行、财务机构或其他资料来源透露和交换本申请表内有关本人之一切资料，以为本人提供借款服务。\n2.有关示例科技公司(示例平台)及其合作伙伴查阅本人信用信息及索取有关报告以作为本次申请审查及贷后管理之用，包括但不限于本人其后向示例科技公司(示例平台)以电话、网上、传真或其他示例科技公司(示例平台)认可之途径再次申请或进行审查之用。\n3.示例科技公司(示例平台)及其合作伙伴有权批核或拒绝本人之申请而无需提出任何理由及无需退回有关申请文件之副本予本人。\n4.本人提供给示例科技公司(示例平台)的信息，及本人享受的金融服务产生的信息（包括本单证签署之前提供和产生的），可用于示例科技公司(示例平台)因服务必要而委托合作伙伴为本人提供服务及推荐产品，法律禁止的除外。示例科技公司(示例平台)及其合作伙伴对上述信息负有保密义务。\n5.示例科技公司(示例平台)将本人在申请贷款时及贷款业务中产生的信息(包括不良信息)上报至合法设立的征信机构。\n\n本人同意并授权：\n1.示例科技公司(示例平台)根据审核信息主体的需要，向有关机构[包括但不限于算话征信服务(上海)有限公司]了解本人的信用信息和信用评估信息；\n2.示例科技公司(示例平台)向相关机构[包括但不限于算话征信服务(上海)有限公司]提供本人的信用信息，并授权相关机构[包括但不限于算话征信服务(上海)有限公司]将本人的信息用于信用信息业务（包括但不限于信用信息储存、匹配、检索、信用分析评估和相关法律法规规章和规范性文件规定的用途）。\n\n本人同意并授权：\n1.当上述合同发生违约时，示例科技公司(示例平台)有权公开相关违约信息，并为催收上述欠款之目的将有关信息提供给各类与个人、企业征信相关的机构、平台和相应的催收机构。\n2.个人信用信息包括本人的姓名、性别、证件号码、职业、工作单位、学历、婚姻状况、收入、财产状况和相关借款情况等能够反映本人信用状况的个人信息。");
                break;
            case R.id.authorization_voice_iv_voice_mike:
                // Same 1500 ms lockout as the submit button.
                if (!isCanClick) {
                    break;
                }
                if(isHaveRecordJurisdiction) {
                    if (isRecording) {
                        // Stopping needs more than 15 ticks: at 15″ the toast is shown and
                        // recording continues, and at 16″ it stops. The 100-second upper limit is
                        // applied by mRunnable2.
                        if (downTime > 15){
                            Log.i("111","停止播放3");
                            stopRecode();
                        }else {
                            PromptManager.ToastMessage(this,"录音时间不得小于15秒大于100秒");
                        }

                    } else {
                        // With no recording running, a click stops playback if it is playing,
                        // otherwise it records when no file exists or plays the existing file.
                        if (isPlaying) {
                            Log.i("111","停止播放");
                            stopPlaying(true);
                        } else {
                            if(recordFile == null){
                                Log.i("111","停止播放1");
                                startRecord();
                            }else{
                                Log.i("111","停止播放2");
                                startPlaying();
                            }

                        }
                    }
                } else {
                    setRecordJurisdiction();
                }
                break;

            case R.id.authorization_voice_iv_delete:
                // Delete is only visible after stopRecode, when a recording exists.
                deleteRecord();
                break;
            default:
                break;
        }
    }

    /**
     * Frees the player, stops a live recorder and deletes the recording file, so no file is left
     * behind when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mMediaPlayer!=null){
            if (mMediaPlayer.isPlaying()){
                stopPlaying(false);
            }
            else {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

        }

        // Stops the recorder directly instead of calling stopRecode, which would update views of a
        // destroyed activity.
        if (mRecorder != null && mRecorder.isRecording()){
            mRecorder.stop();
        }
        if(recordFile != null && recordFile.exists()){
            recordFile.delete();
        }
    }

    /**
     * Leaving the screen stops playback and discards a recording that is still in progress; a
     * finished recording is kept.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(mMediaPlayer!=null){
            if (mMediaPlayer.isPlaying()){
                stopPlaying(false);
            } else {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

        }

        // stopRecode followed by deleteRecord: the recording is stopped, the file deleted, and the
        // screen reset to the initial state.
        if (mRecorder != null && mRecorder.isRecording()){
            stopRecode();
            deleteRecord();
        }
    }

    /**
     * 语音提交上传
     */
    private void startUpload(){
        // The progress dialog opened here stays open across the upload and submit requests and is
        // closed by whichever reply ends the flow.
        PromptManager.showProgressDialog(this,"","信息验证中...");
        // Multipart form with the recording as part "file"; the null media type means no
        // Content-Type is sent for the part.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file",recordFile.getName(), RequestBody.create(null, recordFile))
                .build();
        // The reply arrives in okStringCallBack under TAG_UPLOAD.
        okHttp.post(ConstantValues.uri.UPLOAD_FILE, requestBody, TAG_UPLOAD, okStringCallBack);
    }

    /**
     * 提交信息
     */
    private void commitMessage(String url){
        // Merges the uploaded voice URL into the JSON passed by the caller and acts by type: bank
        // card and phone/name post it to the server, while early warning opens its result screen
        // directly.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            String json = bundle.getString("json");
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Adds VoiceAuthUrl next to the caller's fields; put replaces any existing value
                // under that key.
                jsonObject.put("VoiceAuthUrl",url);
                // An unlisted type has no branch, so no request is sent and the progress dialog
                // opened by startUpload stays open.
                switch (bundle.getInt("type")){
                    case voice_for_bank_card:
                        okHttp.postJson(ConstantValues.uri.voiceAuthorizationForBank(), jsonObject.toString(), TAG_COMMIT_MSG, okStringCallBack);
                        break;
                    case voice_for_early_warning:
                        PromptManager.closeProgressDialog();
                        Intent intent1 = new Intent(this, VerifyForEarlyWarningResultActivity.class);
                        intent1.putExtra("json", jsonObject.toString());
                        // verify_list is passed to the early-warning result screen along with the
                        // merged JSON.
                        intent1.putExtra("type", VerifyForEarlyWarningResultActivity.verify_list);
                        startActivity(intent1);
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case voice_for_phone_name:
                        okHttp.postJson(ConstantValues.uri.voiceAuthorizationForFace(), jsonObject.toString(), TAG_COMMIT_MSG_FACE, okStringCallBack);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 展示条款
     * @param titles
     * @param contents
     */
    private void showClause(String titles,String contents) {
        // Shows a title and body text in a dialog that only closes through its close icon, because
        // touches outside are ignored.
        final FinaManagerDialog dialog = new FinaManagerDialog(this, R.style.Dialog);
        dialog.setCanceledOnTouchOutside(false);
        View layout = View.inflate(this, R.layout.dialog_clause, null);
        TextView title = (TextView) layout.findViewById(R.id.clause_tv_title);
        TextView content = (TextView) layout.findViewById(R.id.clause_tv_content);
        ImageView close = (ImageView) layout.findViewById(R.id.clause_iv_close);

        title.setText(titles);
        content.setText(contents);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The height is set to 60% of the display height: a 1920-pixel display gives 1152.
        lp.height = (int) (display.getHeight() * 0.6);
        dialog.show();
    }

    /**
     * Called from the dialog shown by VerifyNeedCostAndIsEnough.verify, for which this activity is
     * the listener; dismissing the dialog starts the upload chain.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        startUpload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from settings with code 200 re-enables recording attempts, whatever the
        // resultCode; a new failure in startRecord clears the flag again.
        if (requestCode == 200) {
            isHaveRecordJurisdiction = true;
        }
    }
}
