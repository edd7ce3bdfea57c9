/*
 * Static helpers shared by the apply tests. backend() prepares the app and keeps its Backend in
 * the static field b, and every later seed, request and requested call goes to that field, so each
 * test must call backend() before using them. Screens are started with launch, then read and
 * tapped by resource-name strings through AppRun. Polling helpers return whether their condition
 * held before the timeout, and leave the assertion to the caller. The dialog helpers act on the
 * latest dialog Robolectric recorded, finding views in it with the depth-first find.
 */
package com.ui.visual.apply;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.jinduoduo100.AppRun;

import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the product and application tests. JSON is written with ' for ". */
final class ApplyUi {

    /**
     * Set by each backend() call and read by seed, requested and request, so it points at the
     * previous test's backend until backend() runs again.
     */
    static Backend b;

    private ApplyUi() {
    }

    /** The backend stand-in with the app's data configuration; user U1 logged in. */
    static Backend backend() {
        b = AppRun.backend();
        // Seeds one repayment type and one company type, each with value 1, as the options of the
        // two query parameter configs.
        seed("Content2/json/AppDataConfig.json", "[{'Name':'AppFundProductQueryParamsConfig','Content':[{'ParamName':'RepaymentType',"
                + "'Items':[{'Name':'等额本息','Value':1}]}]},{'Name':'AppFundCompanyQueryParamsConfig','Content':[{'ParamName':'CompanyTypes',"
                + "'Items':[{'Name':'银行','Value':1}]}]}]");
        AppRun.loggedIn("U1", "13800000000", "张三");
        // Clears the latest-dialog record so dialogHas and clickInDialog see dialogs opened by the
        // current test, not one left from an earlier test.
        ShadowDialog.reset();
        return b;
    }

    /**
     * JSON is passed with ' in place of ", so {'Status':true} is stored as {"Status":true}; an
     * apostrophe inside a value would be turned into a quote too.
     */
    static void seed(String path, String json) {
        b.seed(path, json.replace('\'', '"'));
    }

    /** Answers that let each step of CreateApplyCoreLogic pass for product P1. */
    static void seedApplySteps() {
        seed("api_v2/FundProduct/Public/P1", "{'Status':true,'Result':{'FundProductId':'P1','ProductName':'房抵贷'}}");
        seed("api_v2/FundProduct/Get3RdUrl/P1", "{'Result':''}");
        seed("api_v2/app/Customer/WorkAndLivingCity", "{'Status':true}");
        seed("api_v2/app/My/Agent", "{'Status':true,'Result':{'IsOnline':false,'Agent':{'Province':'330000','City':'330100'}}}");
        seed("api_v2/CreditApplicationExt/U1/CreditPersonInfo", "{'IDCard':'11010519491231002X'}");
        seed("api_v2/CreditApplication/CheckCanCreate", "{'Status':true,'Message':'','StatusCode':''}");
        seed("api_v2/FundProduct/GetFundProductConfigForCreateCreditApplication", "{'Result':{}}");
        seed("api_v2/CreditApplication/CreateForCustomer", "{'Status':true,'Result':{'CreditApplicationId':'A1'}}");
    }

    /** Starts the screen with the caller's extras as name, value pairs. */
    static Activity launch(Class<? extends Activity> cls, Object... extras) {
        Bundle bundle = new Bundle();
        // Extras sit at even (name) and odd (value) positions. A String, Integer or Boolean value
        // gets its typed put; anything else, null included, goes through putSerializable.
        for (int i = 0; i < extras.length; i += 2) {
            Object v = extras[i + 1];
            if (v instanceof String) bundle.putString((String) extras[i], (String) v);
            else if (v instanceof Integer) bundle.putInt((String) extras[i], (Integer) v);
            else if (v instanceof Boolean) bundle.putBoolean((String) extras[i], (Boolean) v);
            else bundle.putSerializable((String) extras[i], (Serializable) v);
        }
        return AppRun.launch(cls, new Intent().putExtras(bundle));
    }

    static String text(Activity a, String id) {
        return ((TextView) AppRun.view(a, id)).getText().toString();
    }

    static void click(Activity a, String id) {
        AppRun.view(a, id).performClick();
    }

    /**
     * Allows a longer wait (15000) than the dialog and request helpers (5000), and returns false
     * rather than failing when the text never matches.
     */
    static boolean waitText(Activity a, String id, String value) {
        return AppRun.waitUntil(() -> value.equals(text(a, id)), 15000);
    }

    /**
     * Re-reads the latest dialog's text on each poll and matches any part of it, so a long message
     * can be checked by one phrase.
     */
    static boolean dialogHas(String part) {
        return AppRun.waitUntil(() -> AppRun.latestDialogText() != null && AppRun.latestDialogText().contains(part), 5000);
    }

    static boolean requested(String path) {
        return AppRun.waitUntil(() -> !b.requests(path).isEmpty(), 5000);
    }

    /** The screen the activity started last (after waiting for it), of the class when one is given. */
    static Intent started(Activity a, Class<?> cls) {
        // The outcome of the wait is not checked. getNextStartedActivity removes the intent from
        // the queue, so a second call sees the next start. A null cls skips the class check.
        AppRun.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        Intent i = shadowOf(a).getNextStartedActivity();
        if (cls != null) assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * The first request recorded under the path, so after several calls it is the earliest one.
     */
    static Backend.Request request(String path) {
        return b.requests(path).get(0);
    }

    /** The finished screen's onDestroy: off the app's screen stack (toasts go to the top one). */
    static void destroyed(Activity finished) {
        com.fenrevan.finaassistant.utils.AppManager.getAppManager().removeActivity(finished);
    }

    static void clickInDialog(String label) {
        // Searches the latest dialog's whole decor view for a shown TextView with exactly this
        // text; the failure message includes the dialog text to show what was there instead.
        View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label, null);
        assertTrue("no " + label + " in " + AppRun.latestDialogText(), found != null);
        found.performClick();
        // Lets the app handle the click before the test goes on.
        AppRun.idle(100);
    }

    static void chooseInDialog(int position) {
        // Taps the item at position in the first ListView found in the latest dialog, passing no
        // row view and id 0.
        Dialog d = ShadowDialog.getLatestDialog();
        ((ListView) find(d.getWindow().getDecorView(), null, ListView.class)).performItemClick(null, position, 0);
        AppRun.idle(100);
    }

    /** The shown view with the label, or the first view of the type, under v. */
    static View find(View v, String label, Class<? extends View> type) {
        // With a type, the first view of that type in depth-first order matches, whatever its
        // visibility. Without one, label must be non-null, and only a shown TextView with exactly
        // that text matches.
        if (type != null ? type.isInstance(v) : v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        // Children are searched in index order, and the first hit below any child ends the search.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label, type);
                if (f != null) return f;
            }
        }
        return null;
    }

    static ListView laidOut(ListView list) {
        // ListView creates its row views only when laid out. Measuring unspecified and laying out
        // at 480 by 800 gives rows that getChildAt can reach.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }
}
