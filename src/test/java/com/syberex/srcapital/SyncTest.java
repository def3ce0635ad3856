/*
 * Tests of the dashboard's sync, each starting from a first login against its own SchoolServer.
 * The first resume of a day fills the database and preferences and toasts "SYNCED". An unreadable
 * answer ends in the failure toast instead. A second resume that day fetches nothing, while a
 * swipe fetches again. A higher server version shows an update banner that later dashboards keep.
 * A different device value on the server shows an override banner whose tap logs out.
 */
package com.syberex.srcapital;

import static com.syberex.srcapital.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Before
    public void noSyncRunning() {
        Third_Activity.checkComplete = 0; // static: kept from the previous test's activity
    }

    @Test
    public void firstResumeOfTheDayFetchesEverything() throws Exception {
        try (SchoolServer server = new SchoolServer()) {
            Third_Activity dashboard = firstLogin("S101", "pass101");
            // toast waits for "SYNCED" and then clears the shown toasts, so later checks start
            // from none.
            assertTrue(toast("SYNCED"));
            int user = prefs().getInt("activeUser", 0);
            DatabaseHelper db = db();
            // The same user has separate fee lists for the second argument 1 and 2, with 5 and 2
            // rows in the unedited data.
            assertEquals(5, db.getFeeData(user, 1).length);
            assertEquals(2, db.getFeeData(user, 2).length);
            // Only a lower bound is checked for attendance.
            assertTrue(db.getAttData(user).length > 10);
            assertEquals(2, db.getHWData(user).length);
            assertEquals(1, db.getAssignData(user).length);
            assertEquals(3, db.getTeacherData(user).length);
            // Marks are read through a helper built with the dashboard as context and the user id,
            // unlike db(), which uses the application and 0.
            assertEquals(10, new DatabaseHelper(dashboard, user).getMainMarksData("Unit Test 1").getCount());
            // "SYNCED" counts the messages step once each teacher's request is queued, not answered.
            SchoolServer.await(() -> !"No Messages".equals(db.getMsgsListData(user, 202)[1]));
            assertEquals("Project submission is on 20 December.", db.getMsgsListData(user, 202)[1]);
            // A teacher with no messages gets the "No Messages" text in index 1.
            assertEquals("No Messages", db.getMsgsListData(user, 203)[1]);
            SharedPreferences p = prefs();
            // The library count is 2, and the books are stored under keys numbered from 0.
            assertEquals(2, p.getInt("my_libraryCount", 0));
            assertEquals("Wings of Fire", p.getString("my_libBook0", ""));
            assertEquals(2, p.getInt("my_noOfYoutube", 0));
            assertEquals(8, p.getInt("noOfPeriods", 0));
            assertEquals(1, p.getInt("weekDaysOffLen", 0));
        }
    }

    @Test
    public void anUnreadableNoticeAnswerIsAFailedStepNotASync() throws Exception {
        try (SchoolServer server = new SchoolServer()) {
            // The youtube value becomes an object instead of a list of ids, so that answer cannot
            // be read.
            server.write(server.read().replace("\"youtube\": [\"VIDEO000001\", \"VIDEO000002\"]", "\"youtube\": {}"));
            firstLogin("S101", "pass101");
            assertTrue(SchoolServer.await(() -> prefs().contains("weekDaysOffLen"))); // the last step before messages
            // This is checked only after the later steps have run, so the failure toast is not
            // replaced by "SYNCED".
            assertTrue(ShadowToast.showedToast("Something went wrong, Update manually with refresh button"));
            assertFalse(ShadowToast.showedToast("SYNCED"));
            // The failed step stores no video count.
            assertEquals(0, prefs().getInt("my_noOfYoutube", 0));
        }
    }

    /**
     * Reads the refresh listener the dashboard set in SwipeRefreshLayout's private mListener field
     * and calls onRefresh, as a pull-down would; this depends on that private field's name.
     */
    private static void swipe(Third_Activity dashboard) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(dashboard.findViewById(R.id.swipeRefresh))).onRefresh();
    }

    @Test
    public void aSecondResumeTheSameDayDoesNotFetchButASwipeDoes() throws Exception {
        try (SchoolServer server = new SchoolServer()) {
            Third_Activity dashboard = firstLogin("S101", "pass101");
            assertTrue(toast("SYNCED"));
            // A second dashboard the same day must fetch nothing.
            Robolectric.buildActivity(Third_Activity.class).setup();
            // toast cleared the earlier toasts, so null means this resume showed none.
            assertNull(ShadowToast.getTextOfLatestToast());
            swipe(dashboard);
            assertTrue(toast("SYNCED"));
        }
    }

    @Test
    public void aNewerServerVersionShowsTheUpdateBanner() throws Exception {
        try (SchoolServer server = new SchoolServer()) {
            // Raising the version from 43 to 44 in the data file makes the server report a newer
            // version.
            server.write(server.read().replace("\"version\": 43", "\"version\": 44"));
            Third_Activity dashboard = firstLogin("S101", "pass101");
            View banner = dashboard.findViewById(R.id.flupdate);
            assertTrue(SchoolServer.await(() -> banner.getVisibility() == View.VISIBLE));
            assertEquals(44, prefs().getInt("minAliveVer", 0));
            // The new dashboard shows the banner from the stored minAliveVer value, before any
            // fetch.
            Third_Activity again = Robolectric.buildActivity(Third_Activity.class).setup().get();
            assertEquals(View.VISIBLE, again.findViewById(R.id.flupdate).getVisibility());
        }
    }

    @Test
    public void anotherDeviceOnTheServerShowsTheOverrideBannerWhoseTapLogsOut() throws Exception {
        try (SchoolServer server = new SchoolServer()) {
            Third_Activity dashboard = firstLogin("S101", "pass101");
            assertTrue(toast("SYNCED"));
            View banner = dashboard.findViewById(R.id.floverRide);
            assertNotEquals(View.VISIBLE, banner.getVisibility());
            // replaceFirst sets the first S101 entry's value to "otherPhone", so it no longer
            // matches this device's stored value.
            server.write(server.read().replaceFirst("\"S101\": \"[^\"]*\"", "\"S101\": \"otherPhone\""));
            swipe(dashboard);
            assertTrue(SchoolServer.await(() -> banner.getVisibility() == View.VISIBLE));
            // The tap opens the login screen, empties the database and finishes the dashboard, as
            // the checks below confirm.
            dashboard.findViewById(R.id.lloverRide).performClick();
            open(Second_Activity.class);
            assertEquals(0, db().getInfoDataAll().length);
            assertTrue(dashboard.isFinishing());
        }
    }
}
