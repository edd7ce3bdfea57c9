/*
 * Shows the details of an opened red packet, filled from the Received.Data passed in the
 * "receiverData" argument. initData writes the sender line, the greeting and the expiry rule.
 * Depending on Result, IsExpire and ReceiverAmount, it also fills the amount and bonus views. When
 * the "isTrade" argument is true, initData also sends a GET for the packet's extra reward with the
 * stored user id, and the callback writes the amount and bonus from the reply's first Data entry.
 * initCallBack must run before initData, and initView before it too, because initData sends the
 * request through okStringCallBack and writes to the views.
 */
package com.fenrevan.finaassistant.ui.burse.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.burse.bean.Received;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 打开红包后的详情页
 */
public class OpenLMDetailsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tag of the extra-reward request, matched in the callback and cancelled in onDestroy.
     */
    private static final String GET = "OpenLMDetailsFragment.Get";
    private OkStringCallBack okStringCallBack;
    private View rootView;
    private TextView name, comment, money, moneyTip, bottomTip, moneyExra, exraTitle;
    private View exraLayout;
    private ToolBarUtil barUtil;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        initCallBack();
        rootView = inflater.inflate(R.layout.ac_burse_open_details, container,
                false);
        initToolBar();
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
                    try {
                        // Reads the first element of the Data array. A missing array, an empty
                        // array or a missing amount field throws JSONException, which is printed
                        // and leaves the views as initData set them.
                        JSONObject data = new JSONObject(t).getJSONArray("Data")
                                .getJSONObject(0);
                        double luckyMoneyAmount = data.getDouble("LuckyMoneyAmount");
                        double bonusAmount = data.getDouble("BonusAmount");
                        String mMoney = CharUtil.formatMoney(luckyMoneyAmount) + "元";
                        // The range passed to setTextSize spans only the last character, the
                        // trailing 元; for a six-character string it is 5 to 6.
                        money.setText(CharUtil.setTextSize(getActivity(),
                                mMoney, 12, mMoney.length() - 1,
                                mMoney.length()));
                        // Only a nonzero bonus makes the bonus block visible; with a zero bonus
                        // the block keeps whatever visibility initData or the layout gave it.
                        if (bonusAmount != 0) {
                            exraLayout.setVisibility(View.VISIBLE);
                            exraTitle.setText(
                                    "恭喜您额外获得示例金融奖励红包");
                            moneyExra.setText(
                                    "金额为：" + CharUtil.formatMoney(bonusAmount) + "元！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                if (tag.equals(GET)) {
                    // Failures toast only while Hidden is false; the views keep the values
                    // initData set.
                    if (!Hidden)
                        PromptManager.ToastMessage(getActivity(), R.string.prompt_fail);
                }
            }
        };
    }

    private void initToolBar() {
        barUtil = new ToolBarUtil(getActivity(), rootView);
        barUtil.setToolBar("红包详情", this);
        barUtil.setStyle(4);
    }

    private void initView() {
        name = (TextView) rootView.findViewById(R.id.tv_rod_name);
        comment = (TextView) rootView.findViewById(R.id.tv_rod_tip1);
        money = (TextView) rootView.findViewById(R.id.tv_rod_money);
        moneyTip = (TextView) rootView.findViewById(R.id.tv_rod_tip2);
        exraLayout = rootView.findViewById(R.id.rl_rod_exr);
        moneyExra = (TextView) rootView.findViewById(R.id.tv_rod_exr_money);
        exraTitle = (TextView) rootView.findViewById(R.id.tv_rod_title);
        bottomTip = (TextView) rootView.findViewById(R.id.tv_rod_tip4);
    }

    private void initData() {
        // Callers must supply receiverData with a non-null ViewLuckyMoney, since every path below
        // reads it.
        Received.Data data = (Received.Data) getArguments().getSerializable("receiverData");
        boolean istrade = getArguments().getBoolean("isTrade");
        // The request is sent before the views are filled; a reply handled after initData returns
        // overwrites the amount set below.
        if (istrade) {
            String userId = Preferences.getString(getActivity(), "UserInfo",
                    "USERID", "");
            okHttp.get(ConstantValues.uri.getExtraLM(data.ViewLuckyMoney.PersonLuckyMoneyId,
                    userId), GET, okStringCallBack);
        }
        // Result carries the received amount and bonus (OpenLMFragment fills it after a successful
        // open); they are shown only when ReceiverAmount is 1.
        if (data.Result != null) {
            if (data.ViewLuckyMoney.ReceiverAmount == 1) {
                if (data.Result.BonusAmount == 0) {
                    // INVISIBLE hides the bonus block but keeps its space in the layout.
                    exraLayout.setVisibility(View.INVISIBLE);
                } else {
                    exraTitle.setText("恭喜您额外获得示例金融奖励红包");
                    moneyExra.setText("金额为：" +
                            CharUtil.formatMoney(data.Result.BonusAmount) + "元！");
                }
                moneyTip.setText("金额已存入我的钱包");
                String mMoney = CharUtil.formatMoney(data.Result.LuckyMoneyAmount) + "元";
                money.setText(CharUtil.setTextSize(getActivity(), mMoney, 12, mMoney.length() - 1,
                        mMoney.length()));
            }
        } else {
            // Without a Result, the amount views change only for an expired packet with
            // ReceiverAmount 1: the total is greyed out and the missed-packet notice is shown. In
            // every other case the amount views keep their layout defaults.
            if (data.ViewLuckyMoney.IsExpire == 1) {
                if (data.ViewLuckyMoney.ReceiverAmount == 1) {
                    String mMoney = CharUtil.formatMoney(data.ViewLuckyMoney.TotalAmount) + "元";
                    money.setText(CharUtil.setTextSize(getActivity(), mMoney, 12, mMoney.length() - 1,
                            mMoney.length()));
                    money.setTextColor(Color.parseColor("#d6d6d6"));
                    moneyTip.setText("抱歉，您已错过该红包");
                    moneyTip.setTextColor(Color.parseColor("#28b3e6"));
                    exraLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
        // An empty comment falls back to a default greeting.
        comment.setText(StringUtil.isEmpty(data.ViewLuckyMoney.Comment) ? "恭喜发财，万事如意！" :
                data.ViewLuckyMoney.Comment);
        StringBuilder sb = new StringBuilder();
        // Builds "<creator>发送的<name>红包"; an empty creator or packet name becomes an empty string,
        // so the fixed words still appear.
        sb.append(StringUtil.isEmpty(data.ViewLuckyMoney.CreatePersonName) ? "" :
                data.ViewLuckyMoney.CreatePersonName).append("发送的").append(StringUtil.isEmpty(data.ViewLuckyMoney.LuckyMoneyName) ?
                "" : data.ViewLuckyMoney.LuckyMoneyName).append("红包");
        name.setText(sb.toString());
        // SponsorType 1 says unopened or leftover money goes to the reward fund pool; any other
        // value says it returns to the sender's wallet.
        if (data.ViewLuckyMoney.SponsorType == 1) {
            bottomTip.setText("过期未拆或未抢完红包，金额将放入奖励基金池");
        } else {
            bottomTip.setText("过期未拆或未抢完红包，金额将自动退回对方的钱包 ");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar back icon closes the whole host activity.
            case R.id.toolbar_iv_back:
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
