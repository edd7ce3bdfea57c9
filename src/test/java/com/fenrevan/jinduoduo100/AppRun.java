package com.fenrevan.jinduoduo100;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric the way the system would: the backend stand-in, the main looper,
 * and the activities that the app starts (results handed back to the screen that asked for them).
 */
public final class AppRun {

    private static Backend backend;
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    private AppRun() {
    }

    /** The backend stand-in, emptied, with ConstantValues pointed at it (call before any screen starts). */
    public static Backend backend() {
        try {
            if (backend == null) backend = new Backend();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        backend.reset();
        backend.serveData(null);
        ConstantValues.HOST = backend.url();
        ConstantValues.RESOURCE_MAIN = backend.url() + "m/";
        // no chat server runs unless a test starts one: the gate setting points at this machine
        ConstantValues.CHAT_GATE_HOST = "127.0.0.1";
        stack.clear();
        // process-wide singletons hold the previous test's (closed) databases and screens
        resetStatic("com.fenrevan.finaassistant.common.db.MyDB", "mInstance");
        resetStatic("com.fenrevan.finaassistant.common.db.message.MsgDB", "mInstance");
        resetStatic("android.support.v4.content.LocalBroadcastManager", "mInstance");
        com.fenrevan.finaassistant.utils.AppManager.getAppManager().getStack().clear();
        // the H5 pages' double-tap gate reopens only when a page is destroyed, which no test does
        com.fenrevan.finaassistant.utils.H5Utils.isCanClick = true;
        return backend;
    }

    private static void resetStatic(String className, String field) {
        try {
            java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores the login state that LoginInfo.saveUserInfo and LoginActivity write. */
    public static void loggedIn(String userId, String userName, String personName) {
        android.content.SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
                .getSharedPreferences("UserInfo", 0).edit();
        e.putBoolean("LOGINSTATUS", true).putString("USERID", userId).putString("USERNAME", userName)
                .putString("PERSONNAME", personName).apply();
        RuntimeEnvironment.getApplication().getSharedPreferences("First", 0).edit()
                .putBoolean("USERPICTURE", false).putBoolean("LOGINSTATUS", false).apply();
    }

    /** The view with the given id name in the activity's window. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return (V) activity.getWindow().getDecorView().findViewById(id);
    }

    /** Text of all TextViews in the latest shown dialog's window, joined by "|", or null. */
    public static String latestDialogText() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null || d.getWindow() == null) return null;
        StringBuilder out = new StringBuilder();
        collectText(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collectText(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectText(((ViewGroup) v).getChildAt(i), out);
    }

    /** Text of the latest toast, or null. */
    public static String latestToast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        if (intent == null) intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), cls.getName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(controller);
        idle(100);
        return controller.get();
    }

    /** Runs the main looper (virtual time moves on too) for about the given virtual milliseconds. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            sleep();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper until the condition holds or the real-time deadline passes. */
    public static boolean waitUntil(BooleanSupplier condition, long realMs) {
        long end = System.currentTimeMillis() + realMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            sleep();
        }
        return condition.getAsBoolean();
    }

    /** Waits for the app to start another activity, starts it and returns it (null when none was started). */
    public static Activity follow(long realMs) {
        final Intent[] next = new Intent[1];
        waitUntil(() -> {
            deliverResults();
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null;
        }, realMs);
        if (next[0] == null || next[0].getComponent() == null) return null;
        try {
            Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            return launch(cls, next[0]);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands a finished activity's result to the screen below it that asked for one. */
    private static void deliverResults() {
        for (int i = stack.size() - 1; i > 0; i--) {
            Activity top = stack.get(i).get();
            if (!top.isFinishing()) continue;
            ShadowActivity shadowTop = shadowOf(top);
            for (int j = i - 1; j >= 0; j--) {
                Activity below = stack.get(j).get();
                ShadowActivity.IntentForResult asked = shadowOf(below).peekNextStartedActivityForResult();
                if (asked != null && asked.requestCode >= 0 && asked.intent.getComponent() != null
                        && asked.intent.getComponent().getClassName().equals(top.getClass().getName())) {
                    shadowOf(below).getNextStartedActivityForResult();
                    shadowOf(below).receiveResult(asked.intent, shadowTop.getResultCode(), shadowTop.getResultIntent());
                    break;
                }
            }
            stack.remove(i);
        }
    }

    /** The activity class, then each visible view with its id and text. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getName() + "\n");
        dump(activity.getWindow().getDecorView(), out, 1);
        return out.toString();
    }

    private static void dump(View v, StringBuilder out, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() > 0) {
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (Exception ignored) {
            }
        }
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            for (int i = 0; i < depth; i++) out.append("  ");
            out.append(v.getClass().getSimpleName()).append(id.isEmpty() ? "" : " #" + id)
                    .append(text.isEmpty() ? "" : " \"" + text.replace("\n", " ") + "\"").append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), out, depth + 1);
        }
    }

    /** Draws the window into target/screenshots/<Activity>.png. */
    public static void screenshot(Activity activity) {
        View root = activity.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
