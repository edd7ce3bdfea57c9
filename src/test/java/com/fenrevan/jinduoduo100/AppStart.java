package com.fenrevan.jinduoduo100;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import backend.Backend;

/**
 * The app's start: `mvn -q test -Dtest=AppStart`. Starts the backend stand-in with stubs/server/data,
 * launches the launcher intent (or -Dlaunch.activity=<class>), follows each activity the app starts,
 * prints each screen and writes target/screenshots/<Activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend backend = AppRun.backend();
        backend.serveData(new File("stubs/server/data"));
        String name = System.getProperty("launch.activity", WelcomeActivity.class.getName());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = AppRun.launch(Class.forName(name).asSubclass(Activity.class), intent);
        for (int i = 0; screen != null && i < 5; i++) {
            AppRun.idle(500);
            System.out.println(AppRun.screen(screen));
            AppRun.screenshot(screen);
            if (screen instanceof com.fenrevan.finaassistant.activity.GuidanceActivity) {
                // the person at the screen closes the first-run guide
                AppRun.view(screen, "guidance_iv_finish").performClick();
            }
            screen = AppRun.follow(8000);
        }
        System.out.println("requests: " + backend.requests());
    }
}
