/*
 * Lets the user open a red packet by shaking the phone. initData reads the packet and builds a
 * ShakeListener; onStart registers it on the accelerometer and onStop removes it. While isFinish
 * is true, a shake clears the flag and posts the open request, and the reply or failure sets it
 * back, so only one request is in flight at a time. A reply broadcasts two local update intents
 * and, if it parses, shows an LMStateDialogPresenter dialog chosen by status code. On success,
 * tapping the dialog hands the updated data to SingleBurseActivity. initCallBack and initView must
 * precede initData, whose shake handler uses okStringCallBack and hand.
 */
package com.fenrevan.finaassistant.ui.burse.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.burse.SingleBurseActivity;
import com.fenrevan.finaassistant.ui.burse.bean.LMResult;
import com.fenrevan.finaassistant.ui.burse.bean.Received;
import com.fenrevan.finaassistant.ui.burse.presenter.LMStateDialogPresenter;
import com.fenrevan.finaassistant.common.senson.ShakeListener;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.math.BigDecimal;

import okhttp3.Response;

/**
 * @description 拆开红包第一个页面
 */
public class OpenLMFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tag of the open request, matched in the callback and cancelled in onDestroy.
     */
    private static final String GET = "OpenLMFragment.Get";
    private ShakeListener shake;
    private SensorManager manager;
    private String lMId;
    private OkStringCallBack okStringCallBack;
    private Received.Data data;
    private View rootView;
    private ImageView hand;
    /**
     * True while no open request is in flight; the shake handler, the callback and onStart all
     * read it.
     */
    private boolean isFinish = true;//防止连续请求拆红包接口的标致
    private ToolBarUtil barUtil;
    private TextView tip;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        initCallBack();
        rootView = inflater.inflate(R.layout.fg_burse_openlm, container, false);
        initToolbar();
        initView();
        initData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        okHttp.cancelTag(GET);
        super.onDestroy();
    }

    private void initCallBack() {
        okStringCallBack = new OkStringCallBack(this) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                if (tag.equals(GET)) {
                    final LMResult result = GsonUtils.jsonToBean(t, LMResult.class);
                    // Both update broadcasts go out for every reply, including one that fails to
                    // parse, before the result is inspected.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                            new Intent("com.fenrevan.finaassistant.action.burse.lmreceiver.update.data"));
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                            new Intent("com.fenrevan.finaassistant.action.burse.update.main"));
                    if (result != null) {
                        final LMStateDialogPresenter presenter = new LMStateDialogPresenter(getActivity());
                        if ("OK".equals(result.getStatusCode())) {
                            // The amount shown is snatched money plus bonus, added in exact cents
                            // (3.30 + 0.40 shows 3.70 as formatted by formatMoney).
                            presenter.toYea("恭喜，成功摇到" + CharUtil.formatMoney(BigDecimal.valueOf(result.getData().getSnatchedMoney())
                                    .add(BigDecimal.valueOf(result.getData().getBonus())).doubleValue()) + "元！", "金额已存入我的钱包");
                            // Tapping the success dialog rebuilds data.Result from the reply's
                            // amounts and sets Status to 3. It then passes data under the same
                            // "receiverData" key that both fragments read, with index 1, and
                            // finishes this activity.
                            presenter.setClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    Intent open = new Intent(getActivity(), SingleBurseActivity.class);
                                    // Result is a non-static inner class, so the instance is
                                    // created through data.
                                    Received.Data.Result temp = data.new Result();
                                    temp.BonusAmount = result.getData().getBonus();
                                    temp.LuckyMoneyAmount = result.getData().getSnatchedMoney();
                                    data.Result = temp;
                                    data.ViewLuckyMoney.Status = 3;
                                    open.putExtra("index", 1);
                                    open.putExtra("receiverData", data);
                                    startActivity(open);
                                    getActivity().finish();
                                }
                            });
                            presenter.getDialog().show();
                        } else {
                            // Each listed error code picks the toNo or toWhat dialog with the
                            // server's message; any other code shows an unknown-error title with
                            // the raw status code as its second line.
                            if ("LUCKYMONEY_001".equals(result.getStatusCode())) {
                                presenter.toNo(result.getMessage(), null);
                            } else if ("LUCKYMONEY_002".equals(result.getStatusCode())) {
                                presenter.toWhat(result.getMessage(), null);
                            } else if ("LUCKYMONEY_003".equals(result.getStatusCode())) {
                                // For code 003 the second line follows SponsorType, matching the
                                // bottom tip set in initData.
                                if (data.ViewLuckyMoney.SponsorType == 1) {
                                    presenter.toWhat(result.getMessage(), "金额将放入奖励基金池");
                                } else {
                                    presenter.toWhat(result.getMessage(), "金额已退回对方钱包");
                                }
                            } else if ("LUCKYMONEY_004".equals(result.getStatusCode())) {
                                presenter.toNo(result.getMessage(), null);
                            } else if ("LUCKYMONEY_005".equals(result.getStatusCode())) {
                                presenter.toWhat(result.getMessage(), null);
                            } else if ("LUCKYMONEY_006".equals(result.getStatusCode())) {
                                presenter.toWhat(result.getMessage(), null);
                            } else {
                                presenter.toNo("未知异常", result.getStatusCode());
                            }
                            // Error dialogs just close on tap, and the user stays on this screen.
                            presenter.setClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    presenter.getDialog().dismiss();
                                }
                            });
                            presenter.getDialog().show();
                        }
                    }
                    // The shake listener is removed after any reply, so further shakes are ignored
                    // until onStart registers it again; onFailure leaves it registered, so the
                    // user can shake to retry.
                    manager.unregisterListener(shake);
                    // The sound plays after both replies and failures.
                    playMediaVoice();
                    isFinish = true;
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                if (tag.equals(GET)) {
                    PromptManager.ToastMessage(getActivity(), "服务器异常");
                    playMediaVoice();
                    isFinish = true;
                }
            }
        };
    }

    private void initToolbar() {
        barUtil = new ToolBarUtil(getActivity(), rootView);
        barUtil.setToolBar("摇一摇", this);
        barUtil.setStyle(3);

    }

    private void initView() {
        hand = (ImageView) rootView.findViewById(R.id.iv_promotion_shake_hand);
        tip = (TextView) rootView.findViewById(R.id.tv_bottom_tip);
        // Idle hint animation, replaced by shake_x once a shake triggers a request.
        hand.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.shake_translate));
    }

    @Override
    public void onStart() {
        // If a request is still pending at start, no listener is registered; registration happens
        // at the first onStart after the reply or failure has set isFinish.
        if (isFinish) {
            // manager is set in initData, which onCreateView runs before onStart.
            manager.registerListener(shake,
                    manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_FASTEST);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Stops sensor updates whenever the fragment is not started; onStart may register again.
        manager.unregisterListener(shake);
        super.onStop();
    }

    private void initData() {
        data = (Received.Data) getArguments().getSerializable("receiverData");
        if (data.ViewLuckyMoney.SponsorType == 1) {
            tip.setText("过期未拆或未抢完红包，金额将放入奖励基金池");
        } else {
            tip.setText("过期未拆或未抢完红包，金额将自动退回对方的钱包 ");
        }
        // Packet id appended to BURSE_OPENLM when the shake handler posts the open request.
        lMId = data.ViewLuckyMoney.PersonLuckyMoneyId;
        manager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // 摇动手机时请求拆红包
        shake = new ShakeListener(getActivity()) {
            @Override
            public void onShake() {
                // Ignores shakes while a request is pending, so rapid shakes send one request.
                if (isFinish) {
                    isFinish = false;
                    hand.clearAnimation();
                    hand.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                            R.anim.shake_x));
                    okHttp.post(ConstantValues.uri.BURSE_OPENLM + lMId, null, GET, okStringCallBack);
                }
            }
        };
    }

    /**
     * Plays the bundled shakesuccess.mp3 asset once. The asset descriptor points into the app
     * package, so its start offset and length must be passed to setDataSource. The descriptor is
     * closed once setDataSource returns. Each call creates a new MediaPlayer that releases itself
     * on completion; any exception is printed and the sound is skipped.
     */
    private void playMediaVoice() {
        try {
            AssetFileDescriptor afd;
            afd = getActivity().getAssets().openFd("shakesuccess.mp3");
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
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar back icon closes the host activity without opening the packet.
            case R.id.toolbar_iv_back:
                getActivity().finish();
                break;
        }
    }
}
