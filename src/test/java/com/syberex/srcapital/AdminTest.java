/*
 * Robolectric tests of the admin student search: logging in as an admin, filling the class and
 * section spinners, searching by name within a class and section, and opening a student's
 * dashboard from a result. The last test starts with no server, so loading classes fails. It then
 * shows that search still works and that Load Class fetches the classes once a server is up.
 */
package com.syberex.srcapital;

import static com.syberex.srcapital.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    /**
     * Starts MainActivity, logs in with the admin credentials and returns the admin screen, after
     * checking that the role "admin" was stored and the classes loaded.
     */
    private static AdminSecondActivity adminSearch() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Second_Activity login = open(Second_Activity.class);
        logIn(login, "A001", "admin123");
        AdminSecondActivity admin = open(AdminSecondActivity.class);
        assertEquals("admin", prefs().getString("role", ""));
        assertTrue(toast("Classes Loaded"));
        return admin;
    }

    /**
     * Selects class and section by position, types the search text and taps search. The old
     * adapter is kept so the wait ends only when the list gets a new one, which is how a finished
     * search shows.
     */
    private static ListView search(AdminSecondActivity admin, String text, int classPos, int secPos) {
        Spinner classes = admin.findViewById(R.id.spinner11);
        classes.setSelection(classPos);
        SchoolServer.await(() -> true);
        ((Spinner) admin.findViewById(R.id.spinner22)).setSelection(secPos);
        ((EditText) admin.findViewById(R.id.etusername)).setText(text);
        ListView list = admin.findViewById(R.id.lvstu);
        Object before = list.getAdapter();
        admin.findViewById(R.id.btslogin).performClick();
        SchoolServer.await(() -> list.getAdapter() != before);
        return list;
    }

    /**
     * Builds a fresh row with no recycled view and reads one text view from it.
     */
    private static String row(ListView list, int pos, int id) {
        View row = list.getAdapter().getView(pos, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void searchByPartOfANameAndTapAStudentToOpenTheirDashboard() throws Exception {
        try (SchoolServer server = new SchoolServer()) {
            AdminSecondActivity admin = adminSearch();
            ListView list = search(admin, "sharma", 0, 0);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("Aarav Sharma", row(list, 0, R.id.tvstu));
            assertEquals("S101", row(list, 0, R.id.tvstuId));
            assertEquals("Rajesh Sharma", row(list, 0, R.id.tvstufath));
            // Tapping the result card makes that student the active account, whose stored info row
            // then holds id S101 and class "10 A".
            list.getAdapter().getView(0, null, list).findViewById(R.id.cvresult).performClick();
            open(Third_Activity.class);
            String[] stored = db().getInfoData(prefs().getInt("activeUser", 0));
            assertEquals("S101", stored[3]);
            assertEquals("10 A", stored[2]);
        }
    }

    @Test
    public void classesAndSectionsFillTheSpinnersAndNarrowTheSearch() throws Exception {
        try (SchoolServer server = new SchoolServer()) {
            AdminSecondActivity admin = adminSearch();
            Spinner classes = admin.findViewById(R.id.spinner11);
            // There are three class entries, and position 1 is class 10.
            assertEquals(3, classes.getAdapter().getCount());
            assertEquals("10", ((Classes) classes.getAdapter().getItem(1)).getClassName());
            // The spinner row shows the class name through Classes.toString in the spinnerText
            // view.
            assertEquals("10", ((TextView) classes.getAdapter().getView(1, null, classes).findViewById(R.id.spinnerText)).getText().toString());
            // Class 10, section position 1 ("B") and the text "a" narrow the results to S102
            // alone.
            ListView list = search(admin, "a", 1, 1);
            Spinner sections = admin.findViewById(R.id.spinner22);
            assertEquals(2, sections.getAdapter().getCount());
            assertEquals("B", sections.getSelectedItem());
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("S102", row(list, 0, R.id.tvstuId));
            list = search(admin, "nobody", 0, 0);
            // A search with no match still yields one row, which holds the "No Results Found"
            // text.
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("No Results Found", row(list, 0, R.id.tvstu));
        }
    }

    @Test
    public void whenClassesFailToLoadLoadClassTriesAgain() throws Exception {
        // Sets the admin role directly and opens the admin screen while no server runs, so the
        // class load fails at startup.
        prefs().edit().putString("role", "admin").commit();
        AdminSecondActivity admin = Robolectric.buildActivity(AdminSecondActivity.class).setup().get();
        assertTrue(toast("Some problem occured while loading classes, Click on Load Class to try manually"));
        View loadClass = admin.findViewById(R.id.btgetclass);
        assertEquals(View.VISIBLE, loadClass.getVisibility());
        try (SchoolServer server = new SchoolServer()) {
            ListView list = search(admin, "sharma", 0, 0); // no classes yet: by name alone
            assertEquals("S101", row(list, 0, R.id.tvstuId));
            // Once the server is running, Load Class fetches the three classes.
            loadClass.performClick();
            assertTrue(toast("Classes Loaded"));
            assertEquals(3, ((Spinner) admin.findViewById(R.id.spinner11)).getAdapter().getCount());
        }
    }
}
