/*
 * Robolectric tests of several student accounts on one device: adding a second account from the
 * dashboard, switching between saved accounts, refusing a fifth one, and logging out one at a
 * time. Each test starts a SchoolServer in try-with-resources, so the server is closed even when
 * an assertion fails. The tests drive the screens through the Steps helpers and then check shared
 * preferences, database rows and the toasts shown.
 */
package com.syberex.srcapital;

import static com.syberex.srcapital.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * JUnit runs this before every test method.
     */
    @Before
    public void noSyncRunning() {
        Third_Activity.checkComplete = 0; // static: kept from the previous test's activity
    }

    private static String text(Third_Activity dashboard, int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    /**
     * Clicks Add Account on the dashboard, logs in on the Second_Activity that opens, and returns
     * the Third_Activity the login leads to. That returned dashboard is a new object, not the one
     * passed in.
     */
    private static Third_Activity addAccount(Third_Activity dashboard, String id, String password) {
        dashboard.findViewById(R.id.btAddAccount).performClick();
        logIn(open(Second_Activity.class), id, password);
        return open(Third_Activity.class);
    }

    /**
     * Fires the logout item through the drawer menu, as a tap on it would.
     */
    private static void logOut(Third_Activity dashboard) {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
    }

    @Test
    public void addAnAccountAndSwitchBetweenTheTwo() throws Exception {
        try (SchoolServer server = new SchoolServer()) {
            Third_Activity first = firstLogin("S101", "pass101");
            // Keeps the first account's index, so the test can later check that tapping its slot
            // restores it.
            int aarav = prefs().getInt("activeUser", 0);
            assertTrue(toast("SYNCED"));
            Third_Activity dashboard = addAccount(first, "S103", "pass103");
            assertTrue(toast("SYNCED"));
            assertEquals(View.VISIBLE, dashboard.findViewById(R.id.lluser2).getVisibility());
            // With two accounts, the second slot shows and the third stays invisible.
            assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.lluser3).getVisibility());
            assertEquals("Aarav Sharma", text(dashboard, R.id.tvuser1));
            assertEquals("Kabir Singh", text(dashboard, R.id.tvuser2));
            assertEquals("S103", text(dashboard, R.id.stuid));
            dashboard.findViewById(R.id.lluser1).performClick();
            assertEquals(aarav, prefs().getInt("activeUser", 0));
            assertEquals("Aarav Sharma", text(dashboard, R.id.stuname));
            assertEquals("S101", text(dashboard, R.id.stuid));
            assertTrue(toast("SYNCED")); // flagged for update when the account was added
            ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.exams, 0);
            // The exams item starts an intent whose data is this page for the account that is now
            // active.
            assertEquals("http://www.school.example/exams/10.html", next().getDataString());
        }
    }

    @Test
    public void aFifthAccountIsRefused() throws Exception {
        try (SchoolServer server = new SchoolServer()) {
            Third_Activity dashboard = firstLogin("S101", "pass101");
            // Three rows inserted directly, plus the logged-in account, make four accounts, which
            // is the most allowed.
            for (String id : new String[] {"S102", "S103", "S104"}) {
                db().insertInfoData("Student " + id, "9 A", id, "", "", "", "", "", "");
            }
            dashboard.findViewById(R.id.btAddAccount).performClick();
            assertTrue(toast("User Limit Exceeded: Maximum 4 users can be allowed, Please Logout to add a new user."));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    @Test
    public void logOutOfOneOfTwoKeepsTheOtherAndOfTheLastStartsAgain() throws Exception {
        try (SchoolServer server = new SchoolServer()) {
            Third_Activity first = firstLogin("S101", "pass101");
            int aarav = prefs().getInt("activeUser", 0);
            assertTrue(toast("SYNCED"));
            Third_Activity dashboard = addAccount(first, "S102", "pass102");
            assertTrue(toast("SYNCED"));
            logOut(dashboard);
            assertTrue(toast("Successfully Logged out"));
            assertEquals(aarav, prefs().getInt("activeUser", 0));
            // Logging out the second account leaves one stored account and makes the first one
            // active again.
            assertEquals(1, db().getInfoDataAll().length);
            assertEquals("S101", text(dashboard, R.id.stuid));
            assertTrue(toast("SYNCED"));
            logOut(dashboard);
            open(MainActivity.class);
            assertEquals(0, db().getInfoDataAll().length);
            // Reopening MainActivity after the last logout finds no accounts, and neither
            // preference key remains; if the check fails, the message prints all preferences.
            assertFalse(prefs().getAll().toString(), prefs().contains("activeUser") || prefs().contains("my_libraryCount"));
        }
    }
}
