/*
 * Asks the server whether a customer may use the smart or expert recommendation service and opens
 * the matching screen. Both public entry points share a static flag that drops repeat calls for
 * 1.5 seconds. Each shows a progress dialog and issues a GET tagged TAG_CHECK. The shared callback
 * closes the dialog. It then either hands the raw body to the caller's listener or parses it into
 * ReferralService and picks an activity. cancleTag cancels pending requests by that same tag.
 */
package com.fenrevan.finaassistant.ui.recommend.util;

import android.content.Intent;
import android.os.Handler;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.recommend.activity.FinancialCatIntelligentRecommendedActivity;
import com.fenrevan.finaassistant.ui.recommend.activity.SpecialistRecommendedActivity;
import com.fenrevan.finaassistant.ui.recommend.bean.ReferralService;
import com.fenrevan.finaassistant.utils.DateUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.ReferralTransitionActivity;

import java.io.IOException;

import okhttp3.Response;

public class RecommendUtils {
    /**
     * Set when a request starts and cleared by a timer after 1500 ms, not when the reply arrives,
     * so a slow reply does not block a new tap after that time.
     */
    private static boolean isRealing = false;// 判断是否正在请求网络

    private static final String TAG_CHECK = "RecommendUtils.TAG_CHECK";

    /**
     * With no listener, the callback parses the reply itself and starts the next activity; type 1
     * means the smart service, any other value the expert service.
     */
    public static void isRecommendService(final BaseActivity activity, final int type, String customPersonInfoId) {
        if (!isRealing) {
            isRealing = true;
            // A Handler made this way binds to the calling thread's Looper, so this must run on a
            // thread that has one, such as the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isRealing = false;
                }
            }, 1500);
            PromptManager.showProgressDialog(activity, null, "获取中...");
            activity.okHttp.get(ConstantValues.uri.getRongCanGetService(customPersonInfoId, type), TAG_CHECK, getOkStringCallback(activity, type, null));
        }
    }

    /**
     * Same flow as the overload above, but the raw response body or the failure goes to the
     * listener, and no activity is started.
     */
    public static void isRecommendService(final BaseActivity activity, final int type, String customPersonInfoId, final RecommendListener listener) {
        if (!isRealing) {
            isRealing = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isRealing = false;
                }
            }, 1500);
            PromptManager.showProgressDialog(activity, null, "获取中...");
            activity.okHttp.get(ConstantValues.uri.getRongCanGetService(customPersonInfoId, type), TAG_CHECK, getOkStringCallback(activity, type, listener));
        }
    }

    /**
     * A null listener means results are handled here by starting an activity or showing a toast;
     * otherwise they go to the listener.
     */
    private static OkStringCallBack getOkStringCallback(final BaseActivity activity, final int type, final RecommendListener listener) {
        return new OkStringCallBack(activity) {
            @Override
            public void onResponse(Object tag, Response response, String t) {
                // Only replies carrying this tag close the progress dialog; other tags are
                // ignored.
                if (tag.equals(TAG_CHECK)) {
                    PromptManager.closeProgressDialog();
                    if (listener != null) {
                        listener.success(t);
                    } else {
                        // If parsing yields null, nothing opens, although the dialog has already
                        // been closed.
                        ReferralService service = GsonUtils.jsonToBean(t, ReferralService.class);
                        if (service != null) {
                            startReferralService(service, type, activity);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Object tag, IOException e) {
                if (tag.equals(TAG_CHECK)) {
                    PromptManager.closeProgressDialog();
                    if (listener != null) {
                        listener.fail();
                    } else {
                        PromptManager.ToastMessage(activity, R.string.prompt_fail);
                    }
                }
            }
        };
    }

    /**
     * 打开金脑专家/财神服务
     *
     * @param service   返回数据
     * @param type      金脑专家或财神
     * @param mActivity 打开活动的页面
     */
    private static void startReferralService(ReferralService service, int type, BaseActivity mActivity) {
        // A true Status means the service is available, and Result is forwarded as the "bean"
        // extra; false leads to the transition screen.
        if (type == 1) {// 判断是财神服务
            if (service.Status) {
                // 判断是否正在享受金财神智能服务
                Intent it = new Intent(mActivity, FinancialCatIntelligentRecommendedActivity.class) ;
                it.putExtra("bean", service.Result);
                mActivity.startActivity(it);
            } else {
                Intent it = new Intent(mActivity, ReferralTransitionActivity.class);
                it.putExtra("TransitionType", 1);
                mActivity.startActivity(it);
            }
        } else {
            if (service.Status) {
                Intent it = new Intent(mActivity, SpecialistRecommendedActivity.class) ;
                it.putExtra("bean", service.Result);
                mActivity.startActivity(it);
            } else {
                Intent it = new Intent(mActivity, ReferralTransitionActivity.class);
                long RongCatExpiredTime = DateUtil.getLong(service.Result.RongCatExpiredTime, "yyyy-MM-dd'T'HH:mm:ss");
                long ExpertExpiredTime = DateUtil.getLong(service.Result.ExpertExpiredTime, "yyyy-MM-dd'T'HH:mm:ss");
                // Type 3 when only the smart service is active, or both are and the smart one
                // expires later. Example: both active with the smart expiry later than the expert
                // one gives 3. Expert only, neither, or the expert expiring at the same time or
                // later gives 2.
                if (service.Result.IsInRongCatService && (!service.Result.IsInExpertService || RongCatExpiredTime > ExpertExpiredTime)) {
                    it.putExtra("TransitionType", 3) ;
                } else {
                    it.putExtra("TransitionType", 2) ;
                }
                mActivity.startActivity(it);
            }
        }
    }

    /**
     * Cancels any pending check from either entry point, since both use the same tag.
     */
    public static void cancleTag(BaseActivity mActivity) {
        mActivity.okHttp.cancelTag(TAG_CHECK);
    }

    /**
     * Gets the raw response text on success, or a bare call on network failure; the progress
     * dialog is already closed when either runs.
     */
    public interface RecommendListener {
        void success(String t);

        void fail();
    }
}
