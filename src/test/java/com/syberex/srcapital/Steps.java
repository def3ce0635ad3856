package com.syberex.srcapital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps the tests of jobs 1-6 share: what a user does, and waiting for what the app does. */
final class Steps {

    private Steps() {
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("your_preferences", Context.MODE_PRIVATE);
    }

    static DatabaseHelper db() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication(), 0);
    }

    /** Waits for the next activity the app starts. */
    static Intent next() {
        Intent[] next = new Intent[1];
        SchoolServer.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull("no activity started", next[0]);
        return next[0];
    }

    /** Waits for the next started activity, checks that it is the given one, and opens it. */
    static <T extends Activity> T open(Class<T> type) {
        Intent intent = next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the app has shown this toast, then forgets the toasts shown so far. */
    static boolean toast(String text) {
        boolean shown = SchoolServer.await(() -> ShadowToast.showedToast(text));
        ShadowToast.reset();
        return shown;
    }

    /** Types an id and a password into the login screen and taps Log In. */
    static void logIn(Activity login, String id, String password) {
        ((EditText) login.findViewById(R.id.etusername)).setText(id);
        ((EditText) login.findViewById(R.id.etpassword)).setText(password);
        login.findViewById(R.id.btslogin).performClick();
    }

    /** A new install logging in: splash, login screen, dashboard. */
    static Third_Activity firstLogin(String id, String password) {
        Robolectric.buildActivity(MainActivity.class).setup();
        Second_Activity login = open(Second_Activity.class);
        logIn(login, id, password);
        return open(Third_Activity.class);
    }

    /** Waits until the stand-in's data file holds the text. */
    static boolean serverHolds(SchoolServer server, String text) {
        return SchoolServer.await(() -> {
            try {
                return server.read().contains(text);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
