/*
 * Shows the outcome of a promotion lottery draw, with a fixed block of rules text in HTML. The
 * host sets a parsed ShakeResult or a raw JSON string through setResult before the view is built,
 * because initData reads those fields once during onCreateView. A non-null ShakeResult always
 * shows the award picture and period number. Otherwise a non-empty JSON string is passed to
 * handlerData, which picks the picture and prompt colour from its AwardingStatus field.
 */
package com.fenrevan.finaassistant.activity.promotion;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.entity.ShakeResult;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

import org.json.JSONObject;

public class PromotionResultFragment extends BaseFragment {


    /**
     * Set only when the host is a PromotionActivity, and null otherwise.
     */
    private PromotionActivity activity;
    private View rootView;
    private ShakeResult resonseResult;
    private RelativeLayout result;
    private RelativeLayout detail;
    private TextView title;
    private ImageView resultBg;
    private TextView num;
    private TextView content;
    private TextView resultPrompt;
    /**
     * Raw JSON shown when no ShakeResult is given; the literal text "null" means nothing was won.
     */
    private String json;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof PromotionActivity) {
            activity = (PromotionActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be inflated before initView, because each lookup goes through rootView.
        rootView = inflater.inflate(R.layout.fg_promotion, container, false);
        initView();
        initData();
        initListener();
        return rootView;
    }

    private void initView() {
        // The lookups and rules text must be in place before initData, which writes into num,
        // resultBg and resultPrompt.
        result = (RelativeLayout) rootView.findViewById(R.id.ll_promotionDetail_result);
        detail = (RelativeLayout) rootView.findViewById(R.id.ll_promotionDetail_detail);
        title = (TextView) rootView.findViewById(R.id.tv_promotionDetail_title);
        resultBg = (ImageView) rootView.findViewById(R.id.iv_promotionResult_bg);
        num = (TextView) rootView.findViewById(R.id.tv_promotionResult);
        content = (TextView) rootView.findViewById(R.id.tv_promotion_detail);
        resultPrompt = (TextView) rootView.findViewById(R.id.tv_promotionResult_prompt);
        // Html.fromHtml turns each <br> into a line break and the font tag into red text.
        content.setText(Html.fromHtml("①   即日起至2015年6月30日，凡通过示例贷申请“平安借款”的任何一款金融产品①，" +
                "并成功获得贷款的客户，即可参加此次的“贴息活动”。<br>" +
                "②   参加方法：登录“金融助手100”APP，在“示例贷贴息”活动中参加抽奖；<br>" +
                "③   贴息额度为客户所需偿还的当月月息额度[获得贷款时计算的标准月息，不包含任何罚息，滞纳金" +
                "。同时如果有延期处罚将会取消贴息]；<br>" +
                "④   客户所抽中的数字，即为示例贷向其贴息的该月月份数字：如客户抽中2，则示例贷向其补贴其第2个月的月息；<br>" +
                "⑤   此次活动的截止日期为2015年7月15日，但获取参加活动资格必须为于2015年6月30日前成功申请“平安借款”的任何一款金融产品，并获得贷款的客户；<br>" +
                "⑥   参加摇奖后的5个工作日内，示例贷的客服会联系客户确认相关事宜；<br>" +
                "⑦   当客户还清所中奖项之月份的款项后，需拨打示例贷贴息热线：4000-000-000，进行还款确认工" +
                "作，届时客户需要提供有效的 【还款凭证】，具体方式可以与示例贷的客服沟通确定；<br>" +
                "⑧   示例贷将在10个工作日内进行审核工作；<br>" +
                "⑨   通过审核后，示例贷将在5个工作日内完成贴息放款工作。<br><br><font color=\"red\">" +
                "解释：</font>“平安借款”的任何一款金融产品指的是示例贷网商贷002@平安借款、示例贷网商贷003@平安" +
                "借款、示例贷网商贷004@平安借款。<br><br>*此活动的最终解释权归某示例公司所有"));
        title.setText("活动细则");
        // The result panel starts shown and the detail panel starts hidden.
        result.setVisibility(View.VISIBLE);
        detail.setVisibility(View.GONE);
    }

    private void initData() {
        // The ShakeResult takes priority; json is only used when no ShakeResult was set.
        if (resonseResult != null) {
            resultBg.setBackgroundResource(R.drawable.ic_promotion_award);
            num.setText(resonseResult.getResult().getPromotionResult());
            resultPrompt.setText("恭喜您!\n您在本次活动中获得第" + resonseResult.getResult().getPromotionResult() + "期的贴息");
            resultPrompt.setTextColor(Color.parseColor("#F8951D"));
        } else {
            if (StringUtil.isNotEmpty(json)) {
                handlerData();
            }
        }
    }

    private void initListener() {

    }

    /**
     * Only stores the values, so it has an effect only if called before onCreateView runs
     * initData.
     */
    public void setResult(ShakeResult result, String json){
        this.resonseResult = result;
        this.json = json;
    }


    /**
     * Writes straight into the views, so it needs initView to have run first.
     */
    public void handlerData(){
        // The exact string "null" is checked before parsing, so a no-win answer hides the number
        // and prompt instead of failing in the JSON parser.
        if ("null".equals(json)){
            resultBg.setBackgroundResource(R.drawable.ic_promition_notaward);
            num.setVisibility(View.GONE);
            resultPrompt.setVisibility(View.GONE);
        }else {
            try {
                JSONObject obj = new JSONObject(json);
                // getString throws if either key is missing; the catch below then leaves the views
                // as inflated.
                String reuslt = obj.getString("PromotionResult");
                String status = obj.getString("AwardingStatus");
                // Status "0" and "2" give grey prompt text, and "1" gives orange. Any other status
                // keeps the default picture but still fills in the number and prompt.
                if ("0".equals(status)){
                    resultBg.setBackgroundResource(R.drawable.ic_promotion_alreadyvoid);
                    resultPrompt.setTextColor(Color.parseColor("#989898"));
                }else if ("1".equals(status)){
                    resultBg.setBackgroundResource(R.drawable.ic_promotion_award);
                    resultPrompt.setTextColor(Color.parseColor("#F7941D"));
                }else if ("2".equals(status)){
                    resultBg.setBackgroundResource(R.drawable.ic_promotion_alwayticket);
                   resultPrompt.setTextColor(Color.parseColor("#989898"));
                }
                num.setText(reuslt);
                resultPrompt.setText("恭喜您!\n您在本次活动中获得第"+reuslt+"期的贴息");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

}
