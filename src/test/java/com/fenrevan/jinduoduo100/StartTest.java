/*
 * Tests of the launch path start WelcomeActivity with a launcher intent, seed the version-check
 * answer, and then either follow the next activity or read the latest dialog. The seeded
 * MinVersion and MaxVersion decide between carrying on, a forced update and an optional one. A
 * "First" preference flag decides whether the guide is shown. A missing or empty version answer
 * ends in a retry-or-exit dialog.
 */
package com.fenrevan.jinduoduo100;

import android.app.Activity;
import android.content.Intent;

import com.fenrevan.finaassistant.activity.GuidanceActivity;
import com.ui.visual.main.activity.MainPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start: splash, version check, splash ads, first run through the guide, later runs to the main page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String VERSION = "api_v2/AppVersion/AndroidJinDuoDuo";

    /**
     * The MAIN action with the LAUNCHER category mirrors a start from the home screen.
     */
    private static Activity launcher() {
        return AppRun.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void firstRunGoesThroughTheGuideToTheMainPage() {
        Backend backend = AppRun.backend();
        // Min and max both at 1.0 give no update dialog here, so the launch carries on.
        backend.seed(VERSION, "{\"MinVersion\":\"1.0\",\"MaxVersion\":\"1.0\",\"Url\":\"\"}");
        launcher();
        Activity guide = AppRun.follow(5000);
        assertTrue(guide instanceof GuidanceActivity);
        AppRun.view(guide, "guidance_iv_finish").performClick();
        assertTrue(AppRun.follow(5000) instanceof MainPageActivity);
        // The main page asks for the splash advertisements exactly once.
        assertEquals(1, backend.requests("api_v2/app/User/Advertisement").size());
    }

    @Test
    public void laterRunGoesStraightToTheMainPage() {
        Backend backend = AppRun.backend();
        backend.seed(VERSION, "{\"MinVersion\":\"1.0\",\"MaxVersion\":\"1.0\",\"Url\":\"\"}");
        // Writing USERPICTURE as false in the First preferences makes the launch skip the guide.
        RuntimeEnvironment.getApplication().getSharedPreferences("First", 0).edit().putBoolean("USERPICTURE", false).apply();
        launcher();
        assertTrue(AppRun.follow(5000) instanceof MainPageActivity);
    }

    @Test
    public void versionBelowTheMinimumForcesTheUpdateAndBetweenOffersIt() {
        AppRun.backend().seed(VERSION, "{\"MinVersion\":\"2.0\",\"MaxVersion\":\"3.0\",\"Url\":\"\"}");
        launcher();
        AppRun.waitUntil(() -> AppRun.latestDialogText() != null, 5000);
        String forced = AppRun.latestDialogText();
        assertNotNull(forced);

        // Clearing the dialog record makes the next read see only the second launch's dialog.
        org.robolectric.shadows.ShadowDialog.reset();
        AppRun.backend().seed(VERSION, "{\"MinVersion\":\"0.5\",\"MaxVersion\":\"2.0\",\"Url\":\"\"}");
        launcher();
        AppRun.waitUntil(() -> AppRun.latestDialogText() != null, 5000);
        String optional = AppRun.latestDialogText();
        assertNotNull(optional);
        // The two answers must produce different dialogs, which tells a forced update from an
        // optional one.
        assertTrue(!optional.equals(forced));
    }

    @Test
    public void networkFailureOffersRetryAndExit() {
        // Nothing is seeded for the version path, so the check fails.
        AppRun.backend();
        launcher();
        AppRun.waitUntil(() -> AppRun.latestDialogText() != null, 5000);
        String text = AppRun.latestDialogText();
        assertTrue(text, text.contains("连接服务器失败") && text.contains("重试") && text.contains("退出"));
        // While the failure dialog is up, no activity starts within half a second.
        assertNull(AppRun.follow(500));

        // an answer that isn't an update record gets the same dialog instead of a splash that never ends
        org.robolectric.shadows.ShadowDialog.reset();
        // An empty body, as opposed to no answer at all.
        AppRun.backend().seed(VERSION, "");
        launcher();
        AppRun.waitUntil(() -> AppRun.latestDialogText() != null, 5000);
        assertTrue(AppRun.latestDialogText().contains("连接服务器失败"));
    }
}
