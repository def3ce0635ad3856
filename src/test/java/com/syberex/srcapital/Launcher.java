package com.syberex.srcapital;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the Android host does (README: the start command): the stand-in server, then
 * the launcher activity; each activity the app starts is opened in turn, and each screen's name
 * and visible texts are printed, until no new screen opens. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        try (SchoolServer server = new SchoolServer()) {
            Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
            while (screen != null) {
                show(screen);
                Intent[] next = new Intent[1];
                SchoolServer.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
                screen = null;
                if (next[0] == null) break;
                if (next[0].getComponent() == null) {
                    System.out.println("opens " + next[0].getAction() + " " + next[0].getData());
                    break;
                }
                Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next[0]).setup().get();
            }
        }
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + String.join(" | ", Dashboard.texts(screen)));
    }
}
