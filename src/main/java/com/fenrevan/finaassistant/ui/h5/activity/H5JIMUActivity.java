/*
 * Hosts a web page whose script calls static methods here to start a new application or open a
 * data-entry questionnaire. The static entry points forward to the instance stored in myActivity
 * during onCreate, and do nothing if that holder is null or of another type. createApply and
 * startDSR share the isCanButton flag, so repeated taps within about a second are ignored. A
 * RESULT_OK from a launched questionnaire, or a call to closeWebDSR, returns RESULT_OK to this
 * activity's caller and finishes it.
 */
package com.fenrevan.finaassistant.ui.h5.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.fenrevan.finaassistant.common.DCloudWebActivity;
import com.fenrevan.finaassistant.ui.questionnaire.CreditCardUseActiviy;
import com.fenrevan.finaassistant.ui.questionnaire.DSRMainActiviy;
import com.fenrevan.finaassistant.ui.questionnaire.HaveCreditAndGuaranteeActivity;
import com.fenrevan.finaassistant.ui.questionnaire.QuestionnaireBaseActivity;
import com.fenrevan.finaassistant.ui.questionnaire.QuestionnaireTaxActivity;
import com.fenrevan.finaassistant.utils.Preferences;
import com.ui.visual.apply.CreateApplyCoreLogic;

public class H5JIMUActivity extends DCloudWebActivity {

    private CreateApplyCoreLogic logic;
    private boolean isCanButton = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores this instance in the static holder inherited from the base class so the static
        // bridge methods can reach it.
        myActivity = this;
    }

    /**
     * 进入新建申请
     * @param customerPersonInfoId   客户ID
     * @param fundProductId          基金ID
     */
    public static void WebCreateApply(String customerPersonInfoId, String fundProductId) {
        if (H5JIMUActivity.myActivity != null && H5JIMUActivity.myActivity instanceof H5JIMUActivity) {
            ((H5JIMUActivity)H5JIMUActivity.myActivity).createApply(customerPersonInfoId, fundProductId);
        }
    }

    public void createApply(String customerPersonInfoId, String fundProductId) {
        // Calls made while the flag is false are dropped. Each call also posts its own reset, so
        // the flag returns to true about one second after the accepted call.
        if(isCanButton) {
            isCanButton = false;
            // Writes the fund product and a channel value under the Apply preferences; onDestroy
            // blanks both again.
            Preferences.putString(this, "Apply", "FundProductId", fundProductId);
            Preferences.putString(this, "Apply", "CreateChannel", "5");
            // The logic object is kept in a field so onDestroy can call cancleTag on it.
            logic = new CreateApplyCoreLogic(this, 1, 6);
            logic.start();
        }
        // The Handler attaches to the calling thread's Looper, so this method must be called on a
        // thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isCanButton = true;
            }
        }, 1000);
    }

    /**
     * 进入资料填写
     * @param type  1 基础资料填写（个人资料填写）  2 征信查询税务信息补充   3 常用银行卡  4 征信查询额度征信补充  5 征信授权
     * @param id    questRecordId
     * @param name  姓名
     */
    public static void webStartDSR(int type, String id, String name) {
        if (H5JIMUActivity.myActivity != null && H5JIMUActivity.myActivity instanceof H5JIMUActivity) {
            ((H5JIMUActivity)H5JIMUActivity.myActivity).startDSR(type, id, name);
        }
    }

    public static void closeWebDSR() {///资料填写结束后调用
        if (H5JIMUActivity.myActivity != null && H5JIMUActivity.myActivity instanceof H5JIMUActivity) {
            // Uses the shared holder rather than this, because the method is static.
            myActivity.setResult(RESULT_OK);
            myActivity.finish();
        }
    }

    public void startDSR(int type, String id, String name) {
        if(isCanButton) {
            isCanButton = false;
            Intent intent = new Intent();
            intent.putExtra("IsBrowse", true);
            // Types 1 to 4 open a single questionnaire section in browse mode, and type 5 opens
            // the main questionnaire. A type outside 1 to 5 matches no case and sets no target
            // class.
            switch (type) {
                case 1:
                    intent.setClass(this, QuestionnaireBaseActivity.class);
                    break;
                case 2:
                    intent.setClass(this, QuestionnaireTaxActivity.class);
                    break;
                case 3:
                    intent.setClass(this, CreditCardUseActiviy.class);
                    break;
                case 4:
                    intent.setClass(this, HaveCreditAndGuaranteeActivity.class);
                    break;
                case 5:
                    intent.setClass(this, DSRMainActiviy.class);
                    intent.putExtra("Name", name);
                    // Replaces the IsBrowse value put before the switch, because a later extra
                    // with the same key overwrites the earlier one.
                    intent.putExtra("IsBrowse", false);
                    break;
            }
            // Every type receives the record id under the same key.
            intent.putExtra("FundProductQuestUserRecordId", id);
            // The request code is not checked in onActivityResult; only the result code matters.
            startActivityForResult(intent, 0);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isCanButton = true;
            }
        }, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as the user backing out, leaves this page open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Blanks the two Apply values written by createApply, whether or not createApply ever ran.
        Preferences.putString(this, "Apply", "FundProductId", "");
        Preferences.putString(this, "Apply", "CreateChannel", "");
        // logic is set only once createApply has accepted a call.
        if (logic != null) {
            logic.cancleTag();
        }
        super.onDestroy();
    }
}
