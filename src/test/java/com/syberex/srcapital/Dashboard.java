package com.syberex.srcapital;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Test setup: a student stored as Second_Activity stores one, and the screens the app opens. */
final class Dashboard {

    private Dashboard() {
    }

    /** Stores the student (id, name, class) as a login does and makes it the active user. */
    static int store(String id, String name, String cls) {
        Context app = RuntimeEnvironment.getApplication();
        String model = Build.MODEL.length() > 10 ? Build.MODEL.substring(0, 10) : Build.MODEL;
        model = (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) + model).replaceAll("\\s+", "");
        int user = (int) new DatabaseHelper(app, 0).insertInfoData(name, cls, id, "Father", "01/01/2011", "Male", "9876500000", "Pune", model);
        app.getSharedPreferences("your_preferences", Context.MODE_PRIVATE).edit()
                .putInt("activeUser", user).putString("role", "student").commit();
        return user;
    }

    /** Stores the student, opens the dashboard and waits for its first sync of the day. */
    static Third_Activity signIn(String id, String name, String cls) {
        Third_Activity.checkComplete = 0; // static: a sync cut off in an earlier test leaves it set
        store(id, name, cls);
        ShadowToast.reset();
        Third_Activity dashboard = Robolectric.buildActivity(Third_Activity.class).setup().get();
        assertTrue("no SYNCED", SchoolServer.await(() -> ShadowToast.showedToast("SYNCED")));
        return dashboard;
    }

    static Third_Activity signIn() {
        return signIn("S101", "Aarav Sharma", "10 A");
    }

    /** Taps the view and opens the activity that the tap started. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return (T) open(started());
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of row i of the list, as its adapter draws it. */
    static List<String> row(ListView list, int i) {
        return texts(list.getAdapter().getView(i, null, list));
    }

    /** Runs the main looper for about the given real time, for polls and their answers. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        SchoolServer.await(() -> System.currentTimeMillis() > end);
    }

    interface Change {
        void apply(JSONObject data) throws Exception;
    }

    /** Changes the stand-in's data file. */
    static void edit(SchoolServer server, Change change) throws Exception {
        JSONObject data = new JSONObject(server.read());
        change.apply(data);
        server.write(data.toString());
    }

    static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) return array.getJSONObject(i);
        }
        throw new AssertionError(value);
    }

    /** The visible texts under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
