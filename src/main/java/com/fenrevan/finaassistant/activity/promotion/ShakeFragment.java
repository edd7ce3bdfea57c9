/*
 * Runs a shake-to-draw lottery. The accelerometer listener calls onShake, which starts one POST
 * for the current promotion and closes the isFinish gate. A parsed reply is handled 500 ms later:
 * a sound plays, then a successful result goes to the activity, and any other result shows a
 * dialog whose dismissal backs out. After any reply the listener is removed and isFinish stays
 * false until init() is called. A network failure reopens the gate instead, so a later shake sends
 * the request again.
 */
package com.fenrevan.finaassistant.activity.promotion;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.common.senson.ShakeListener;
import com.fenrevan.finaassistant.entity.ShakeResult;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.widget.FinaManagerDialog;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

public class ShakeFragment extends BaseFragment {
    private PromotionActivity activity;
    private View rootView;
    private ImageView hand;

    private SensorManager manager;
    private ShakeListener shake;



    /**
     * Passed as the request tag for the shake POST.
     */
    private static final int GETSHAKERESULT =10;
    private static final int CANCEL = 101;
  /**
   * True while a shake may start a request; it also decides whether onStart registers the sensor.
   */
  private boolean isFinish = true;
    /**
     * Used only for postDelayed; no messages are sent to it, so handleMessage is empty.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

        }
    };
    public Dialog dialog;

    private OkStringCallBack okCallback = new OkStringCallBack(this) {
        @Override
        public void onResponse(Object tag, Response response, String t) {
            ShakeResult result = GsonUtils.jsonToBean(t, ShakeResult.class);
            // A reply that Gson cannot map still closes the gate below, with no dialog or result
            // shown.
            if (result!=null){
                handlerResult(result);
            }
            isFinish = false;
            manager.unregisterListener(shake);
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            isFinish = true;
            PromptManager.showToast(activity, R.string.fail_message);
        }
    };

    private void handlerResult(final ShakeResult result){
        // The 500 ms delay lets the shake_x animation play before the sound and the result.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playMediaVoice();
                if (result.isStatus()){
                    activity.toResult(result,null);
                }else {
                    showFailDialog(result.getMessage());
                }
            }
        },500);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof PromotionActivity) {
            activity = (PromotionActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fg_promotion_shake, container, false);
        initView();
        initData();
        return rootView;
    }

    @Override
    public void onStart() {
        // After a reply has been handled, isFinish is false, so returning to this screen does not
        // re-arm the sensor.
        if (isFinish){
            /**
             *启动重力感应
             */
            manager.registerListener(shake, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_FASTEST);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Stops sensor updates while the fragment is not visible; onStart decides whether to
        // register again.
        manager.unregisterListener(shake);
        super.onStop();
    }

    private void initView(){
        hand = (ImageView) rootView.findViewById(R.id.iv_promotion_shake_hand);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.promotion_shake_translate);
        hand.startAnimation(animation);
    }
    private void initData(){
        /**
         *获取系统重力感应器
         */
        manager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        shake = new ShakeListener(getActivity()) {
            @Override
            public void onShake() {
                // Shake events come in bursts; the gate lets only the first one send a request.
                if (isFinish){
                    isFinish = false;
                    hand.clearAnimation();
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_x);
                    hand.startAnimation(animation);
                    callBackResult();
                }
            }
        };
    }

    private void callBackResult(){
        // The URL ends with the promotion id from the activity's cell, so activity must be a
        // PromotionActivity.
        okHttp.post(ConstantValues.uri.ACTIVITY_SHAKE + "/" + activity.cell.getSalesPromotionId(), null, GETSHAKERESULT, okCallback);
    }

    private void showFailDialog(String message){
        // A message containing "尚未申请" gets an extra button. Both buttons here only cancel the
        // dialog.
        if (message.contains("尚未申请")){
            FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(activity);
            builder.setTitle("抱歉！");
            builder.setMessage(message);
            builder.setNegativeButton("立即申请", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });
            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog = builder.create(1);
            dialog.show();

        }else {
            FinaManagerDialog.Builder builder = new FinaManagerDialog.Builder(activity);
            builder.setTitle("抱歉！");
            builder.setMessage(message);
            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog = builder.create(1);
            dialog.show();
        }

        // Every outcome of the dialog, whether a button or back, ends in activity.onBackPressed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.onBackPressed();
            }
        });


    }

    /**
     * Re-enables shaking by reopening the gate; registration still waits for the next onStart.
     */
    public void init(){
        isFinish = true;
    }

    private void playMediaVoice(){
        try {
            // A new MediaPlayer is made on each call and released when playback completes. Any
            // error is printed and the sound is skipped.
            AssetFileDescriptor afd = getActivity().getAssets().openFd("shakesuccess.mp3");
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.prepare();
            player.start(); // 开始播放
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
