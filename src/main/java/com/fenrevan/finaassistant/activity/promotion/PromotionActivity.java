/*
 * Loads the user's promotion state on create and on each reload, then puts one fragment in the
 * container: the shake screen when there is no earlier draw, the result screen otherwise.
 * mTLLoading switches between the loading, empty, reload and content states around the request.
 * cell is parsed from the same Result json before either fragment is shown.
 */
package com.fenrevan.finaassistant.activity.promotion;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.ShakeResult;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 示例贷贴息活动. ACTIVITY_RESULT answers the promotion and the user's draw in Result
 * (SalesPromotionId, PromotionResult, AwardingStatus). With no PromotionResult yet ShakeFragment
 * is shown, which draws for cell's SalesPromotionId and comes back through toResult; otherwise
 * PromotionResultFragment shows the draw from that json.
 */
public class PromotionActivity extends BaseActivity implements TransitionLayout.ReloadListener {

    private static final String GETRESULT = "PromotionActivity.GetResult";

    public PromotionCell cell;

    /**
     * One callback instance serves the first load and every reload.
     */
    private OkStringCallBack okCallback = new OkStringCallBack(this) {
        @Override
        public void onResponse(Object tag, Response response, String t) {
            try {
                JSONObject obj = new JSONObject(t);
                // When Status is false, the server's Message is shown in the empty state and no
                // fragment is added.
                if (!obj.optBoolean("Status")) {
                    mTLLoading.showEmpty(obj.optString("Message"));
                    return;
                }
                // getJSONObject throws when Result is missing or is not an object, and the catch
                // then offers reload.
                JSONObject result = obj.getJSONObject("Result");
                // Set before the fragment is chosen, so it is already in place when ShakeFragment
                // runs.
                cell = GsonUtils.jsonToBean(result.toString(), PromotionCell.class);
                mTLLoading.showContent();
                // isNull is true both for a missing key and for a json null, and either case means
                // no draw yet.
                if (result.isNull("PromotionResult")) {
                    show(new ShakeFragment());
                } else {
                    // A null ShakeResult together with the json marks this as an earlier draw.
                    toResult(null, result.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mTLLoading.showReload();
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            mTLLoading.showReload();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_promotion);
        new ToolBarUtil(this).setToolBar("示例贷贴息", this);
        // Must be assigned before getResult, because the callback uses it.
        mTLLoading = (TransitionLayout) findViewById(R.id.tl_promotion_loading);
        mTLLoading.setReloadListener(this);
        getResult();
    }

    @Override
    protected void onDestroy() {
        okHttp.cancelTag(GETRESULT);
        super.onDestroy();
    }

    private void getResult() {
        okHttp.get(ConstantValues.uri.ACTIVITY_RESULT, GETRESULT, okCallback);
    }

    @Override
    public void reload() {
        // Shows the loading state again before the retry.
        mTLLoading.showLoading();
        getResult();
    }

    /**
     * Shows the draw: a ShakeResult from the shake, or the json of an earlier draw.
     */
    public void toResult(ShakeResult result, String json) {
        PromotionResultFragment fragment = new PromotionResultFragment();
        fragment.setResult(result, json);
        show(fragment);
    }

    /**
     * replace leaves a single fragment in the container, so the result screen takes the place of
     * the shake screen.
     */
    private void show(Fragment fragment) {
        // The shake result arrives through a delayed post, possibly after the state is saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_promotion_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_iv_back) {
            finish();
        }
    }

    public static class PromotionCell {

        /**
         * Gson fills this field from the Result key of the same name; it is the only field read.
         */
        private String SalesPromotionId;

        public String getSalesPromotionId() {
            return SalesPromotionId;
        }
    }
}
