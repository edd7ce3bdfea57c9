package com.ui.visual.apply;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.AppRun;

import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static org.junit.Assert.assertTrue;

/** Shared steps of the issue-4 tests (products and applications). */
final class ApplyUi {

    static final String CONFIG = "[{\"Name\":\"AppFundProductQueryParamsConfig\",\"Content\":[{\"ParamName\":\"RepaymentType\","
            + "\"Items\":[{\"Name\":\"等额本息\",\"Value\":1}]}]},{\"Name\":\"AppFundCompanyQueryParamsConfig\",\"Content\":[{\"ParamName\":"
            + "\"CompanyTypes\",\"Items\":[{\"Name\":\"银行\",\"Value\":1}]}]}]";

    private ApplyUi() {
    }

    /** The backend stand-in with the app's data configuration (product types and filters), user U1 logged in. */
    static Backend backend() {
        Backend backend = AppRun.backend();
        backend.seed("Content2/json/AppDataConfig.json", CONFIG);
        AppRun.loggedIn("U1", "13800000000", "张三");
        ShadowDialog.reset();
        return backend;
    }

    /** What the system does for a finished screen: its onDestroy takes it off the app's screen stack (toasts go to the top one). */
    static void destroyed(Activity finished) {
        com.fenrevan.finaassistant.utils.AppManager.getAppManager().removeActivity(finished);
    }

    static String text(Activity a, String id) {
        return ((TextView) AppRun.view(a, id)).getText().toString();
    }

    /** Clicks the view showing the given text in the latest dialog. */
    static void clickInDialog(String label) {
        View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertTrue("no " + label + " in " + AppRun.latestDialogText(), found != null);
        found.performClick();
        AppRun.idle(100);
    }

    /** Picks the item at the position in the latest list dialog (SingleChoiceDialog). */
    static void chooseInDialog(int position) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = (ListView) find(d.getWindow().getDecorView(), ListView.class);
        lv.performItemClick(null, position, 0);
        AppRun.idle(100);
    }

    /** The visible view showing the given text under v, or null. */
    static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        }
        return null;
    }

    static View find(View v, Class<? extends View> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }
}
