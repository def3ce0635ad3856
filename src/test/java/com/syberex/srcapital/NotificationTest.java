/*
 * Tests that call AlarmReceiver and BootReceiver directly through onReceive. The alarm test seeds
 * the server's updates map, which gives each student id a list of codes. It then expects one
 * notification per code, with the notification id equal to that code. It also expects a doUpdate
 * preference for each stored student who had codes, and the server's map emptied afterwards. The
 * boot test checks that only BOOT_COMPLETED schedules the alarm again.
 */
package com.syberex.srcapital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 16: update notifications from the alarm, and the alarm set again after a boot. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * The Robolectric application, used both as the receivers' context and to reach system
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void alarmPostsANotificationPerPendingCodeAndFlagsThoseStudents() throws Exception {
        try (SchoolServer server = new SchoolServer()) {
            // S101 has codes 2 and 5, S102 has code 1, and S103 has none, so three notifications
            // are expected.
            Dashboard.edit(server, data -> data.put("updates", new JSONObject()
                    .put("S101", new JSONArray().put(2).put(5)).put("S102", new JSONArray().put(1))));
            // store returns the stored row's id, which the doUpdate preference keys use below.
            int aarav = Dashboard.store("S101", "Aarav Sharma", "10 A");
            int diya = Dashboard.store("S102", "Diya Patel", "10 B");
            int kabir = Dashboard.store("S103", "Kabir Singh", "9 A");

            new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
            ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
            // Notifications are posted only after the server answers, so await runs the looper
            // until all three are there.
            assertTrue(SchoolServer.await(() -> notifications.size() == 3));
            // Code 2 gives an attendance title with the student's name, code 5 a gallery title
            // without a name, and code 1 a homework title.
            assertEquals("Aarav Sharma's Attendance Updated", title(notifications.getNotification(2)));
            assertEquals("Gallery Updated", title(notifications.getNotification(5)));
            assertEquals("Diya Patel's Homework Updated", title(notifications.getNotification(1)));

            SharedPreferences prefs = app.getSharedPreferences("your_preferences", Context.MODE_PRIVATE);
            // Each key is "doUpdate" plus the row id; Kabir had no codes, so his flag stays unset.
            assertTrue(prefs.getBoolean("doUpdate" + aarav, false) && prefs.getBoolean("doUpdate" + diya, false));
            assertFalse(prefs.getBoolean("doUpdate" + kabir, false));
            // The receiver empties the server's updates map once it has handled them.
            assertEquals(0, new JSONObject(server.read()).getJSONObject("updates").length());
        }
    }

    /**
     * The title is read from the notification's extras.
     */
    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void bootCompletedSetsTheAlarmAgain() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        // A locked boot leaves no alarm scheduled.
        assertNull(alarms.getNextScheduledAlarm());
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The scheduled alarm's pending intent targets AlarmReceiver.
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
