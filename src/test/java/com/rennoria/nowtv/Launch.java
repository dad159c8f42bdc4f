/*
 * Entry point that launches the app by hand: main runs this class's one test through JUnit, prints
 * each failure's trace and exits with 0 on success or 1 otherwise. The test starts the splash with
 * permissions granted, follows every activity the current one starts, idling three seconds at
 * each, then prints the last activity's visible texts and those of any showing dialog, and stops
 * the backend.
 */
package com.rennoria.nowtv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.rennoria.nowtv.activity.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: mvn -q test-compile exec:java. Launches the app under Robolectric against the backend
 * stand-in, with the runtime permissions granted, and prints what the screen shows.
 */
public class Launch extends AppHarness {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        // System.exit is needed because the backend and request threads would otherwise keep the
        // JVM running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        grantPermissions(PERMISSIONS);
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3000);
        // Follows the activities it starts, as Android would show them.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null; ) {
            // The class named in the intent is loaded by name, so any activity in the app can be
            // followed, not just known ones.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            idle(3000);
        }
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        for (String text : visibleTexts(activity.getWindow().getDecorView())) System.out.println(text);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            System.out.println("=== dialog ===");
            for (String text : visibleTexts(dialog.getWindow().getDecorView())) System.out.println(text);
        }
        // Stopped here because main exits right after; regular tests keep the shared backend
        // running.
        backend.stop();
    }
}
