/*
 * Tests how MainActivity routes at launch, each with its own SchoolServer. A new install goes to
 * the login screen, schedules the alarm and enables BootReceiver. A stored student goes to the
 * dashboard. The admin role empties the database and opens AdminSecondActivity. The old per-field
 * preferences are moved into a database row, and that device is registered.
 */
package com.syberex.srcapital;

import static com.syberex.srcapital.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newInstallShowsLoginSetsTheAlarmAndEnablesBootReceiver() throws Exception {
        try (SchoolServer server = new SchoolServer()) {
            Context app = RuntimeEnvironment.getApplication();
            // setup runs the activity through create, start and resume; open then waits for the
            // screen MainActivity starts.
            Robolectric.buildActivity(MainActivity.class).setup();
            open(Second_Activity.class);
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
            assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            // a wall-clock alarm, due about a minute from now
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            // Requiring more than fifty seconds ahead allows for the time the test has taken and
            // still shows a delay of about a minute.
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 50000);
            // The receiver must be explicitly enabled, not left in its default state.
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                    .getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
        }
    }

    @Test
    public void storedStudentOpensTheDashboard() throws Exception {
        try (SchoolServer server = new SchoolServer()) {
            // insertInfoData returns the new row id as a long; it is cast because activeUser is
            // stored as an int.
            long user = db().insertInfoData("Aarav Sharma", "10 A", "S101", "Rajesh Sharma", "14/03/2011", "Male", "9876500101", "Pune", "");
            // commit writes the values synchronously, so they are in place before MainActivity
            // reads them.
            prefs().edit().putInt("activeUser", (int) user).putString("role", "student").commit();
            Robolectric.buildActivity(MainActivity.class).setup();
            open(Third_Activity.class);
        }
    }

    @Test
    public void adminRoleWipesTheDatabaseAndOpensAdminSearch() throws Exception {
        try (SchoolServer server = new SchoolServer()) {
            db().insertInfoData("Aarav Sharma", "10 A", "S101", "", "", "", "", "", "");
            // An admin role with no activeUser set.
            prefs().edit().putString("role", "admin").commit();
            Robolectric.buildActivity(MainActivity.class).setup();
            open(AdminSecondActivity.class);
            // The student row stored earlier is gone.
            assertEquals(0, db().getInfoDataAll().length);
        }
    }

    @Test
    public void oldInstallPreferencesBecomeAUserAndTheDeviceIsRegistered() throws Exception {
        try (SchoolServer server = new SchoolServer()) {
            // The class "10" and section "B" kept under separate old keys become the single value
            // "10 B" in row[2].
            prefs().edit().putString("my_rno", "S102").putString("my_fname", "Diya Patel").putString("my_class", "10")
                    .putString("my_sec", "B").putString("my_fathname", "Sanjay Patel").commit();
            Robolectric.buildActivity(MainActivity.class).setup();
            open(Third_Activity.class);
            int user = prefs().getInt("activeUser", 0);
            String[] row = db().getInfoData(user);
            assertEquals("Diya Patel", row[1]);
            assertEquals("10 B", row[2]);
            assertEquals("S102", row[3]);
            assertEquals("Sanjay Patel", row[4]);
            // The old id key is removed once the row is made.
            assertFalse(prefs().contains("my_rno"));
            assertNotNull(row[10]);
            // The new device value is registered on the server against S102.
            assertTrue(serverHolds(server, "\"S102\": \"" + row[10] + "\""));
            // settle gives the registration's answer time to arrive, and then no further activity
            // may have been started.
            Dashboard.settle(1500); // the registration's answer opens no second dashboard
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }
}
