/*
 * Checks each dashboard tile end to end. Every test gets a fresh SchoolServer, edits its JSON data
 * file through Dashboard.edit when it needs other data, signs a student in, then taps a tile and
 * reads what the opened screen's adapters draw. Rows are read by calling getView and collecting
 * texts, so only visible, non-empty TextViews count. The edits come before signIn because the
 * screens show what that login's sync stored. The static sync gate Third_Activity.checkComplete is
 * zeroed after each test.
 */
package com.syberex.srcapital;

import static com.syberex.srcapital.Dashboard.edit;
import static com.syberex.srcapital.Dashboard.find;
import static com.syberex.srcapital.Dashboard.row;
import static com.syberex.srcapital.Dashboard.signIn;
import static com.syberex.srcapital.Dashboard.tap;
import static com.syberex.srcapital.Dashboard.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The dashboard's own tiles (jobs 7, 8, 9, 11, 12, 13, 14, 17) after a login and sync. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTilesTest {

    /**
     * Recreated in start and closed in stop, so a data edit made by one test never reaches the
     * next.
     */
    private SchoolServer server;

    @Before
    public void start() throws Exception {
        server = new SchoolServer();
    }

    @After
    public void stop() throws Exception {
        server.close();
        // checkComplete is static and outlives the activity; the last test sets it to 2, and left
        // that way every tile in a later test would toast instead of opening.
        Third_Activity.checkComplete = 0;
    }

    @Test
    public void libraryListsSyncedBooksNewestFirst() {
        // tap opens whatever activity btinfo started, so this also checks that the button leads to
        // the screen holding lvlibrary.
        ListView list = tap(signIn(), R.id.btinfo).findViewById(R.id.lvlibrary);
        assertEquals(2, list.getCount());
        assertEquals(Arrays.asList("The Jungle Book", "Rudyard Kipling"), row(list, 0));
        assertEquals(Arrays.asList("Wings of Fire", "A. P. J. Abdul Kalam"), row(list, 1));
    }

    @Test
    public void libraryWithNothingStoredShowsNoBookIssued() {
        // Library is built without signIn, so no student data is stored; the screen then falls
        // back to one placeholder row instead of an empty list.
        ListView list = Robolectric.buildActivity(Library.class).setup().get().findViewById(R.id.lvlibrary);
        assertEquals(1, list.getCount());
        assertEquals(Arrays.asList("No Book Issued", "Empty"), row(list, 0));
    }

    @Test
    public void attendanceListsSyncedDays() {
        ListView list = tap(signIn(), R.id.btattendance).findViewById(R.id.lvattendance);
        // Rows 0 and 3 are the 1st and 4th of December, so there is one row per day in ascending
        // date order.
        assertEquals(13, list.getCount());
        assertEquals(Arrays.asList("01/12/2026", "Present"), row(list, 0));
        assertEquals(Arrays.asList("04/12/2026", "Absent"), row(list, 3));
    }

    @Test
    public void attendanceWithoutRowsToasts() throws Exception {
        // Only S103's attendance is emptied, and it is done before signing in that student.
        edit(server, data -> find(data.getJSONArray("students"), "id", "S103").put("attendance", new JSONArray()));
        signIn("S103", "Kabir Singh", "9 A").findViewById(R.id.btattendance).performClick();
        assertEquals("No Data Available. Please swipe down to refresh", ShadowToast.getTextOfLatestToast());
        // started returns null when nothing was started, so the toast replaced navigation instead
        // of coming with it.
        assertNull(Dashboard.started());
    }

    @Test
    public void marksheetOpensTheUpperCaseRollNumbersAddress() {
        // The roll number is given in lower case but the address ends in upper case, so the tile
        // upper-cases the id before building the path; only the ACTION_VIEW intent is checked,
        // nothing is opened.
        signIn("s101", "Aarav Sharma", "10 A").findViewById(R.id.btcalendar).performClick();
        Intent intent = Dashboard.started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://portal.example/uploads/marksheet/S101.jpg", intent.getDataString());
    }

    @Test
    public void homeworkByDateAndAssignments() {
        // HWandAssign lists assignments directly and reaches the dated homework list through
        // bthomework.
        HWandAssign screen = tap(signIn(), R.id.bthw);
        ListView assignments = screen.findViewById(R.id.lvassign);
        assertEquals(Arrays.asList("Subject: Science", "Project on Electricity", "Make a model of a simple circuit",
                "Deadline: 20 Dec 2026"), row(assignments, 0));

        ExpandableListView list = tap(screen, R.id.bthomework).findViewById(R.id.xListView);
        assertEquals(Arrays.asList("15 Dec 2026", "14 Dec 2026"), groups(list));
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Each child is one TextView whose text joins subject, submission date, title and
        // description with newlines, which is why element 0 of texts holds the whole block.
        assertEquals("Subject: English\nSubmission Date: 17 Dec 2026\nHomework Title: Essay\nWrite 200 words on My School",
                texts(adapter.getChildView(0, 0, true, null, list)).get(0));
        // The older date holds a single homework entry.
        assertEquals(1, adapter.getChildrenCount(1));
    }

    @Test
    public void homeworkGroupsRunNewestFirstAcrossMonths() throws Exception {
        // Puts the first two rows on consecutive days across a month end and adds a third on the
        // later day, so two rows must merge under one group and groups must sort across months.
        edit(server, data -> {
            JSONArray homework = find(data.getJSONArray("classes"), "class", "10").getJSONArray("homework");
            homework.getJSONObject(0).put("AssignDate", "1795977000"); // 30 Nov 2026
            homework.getJSONObject(1).put("AssignDate", "1796063400"); // 01 Dec 2026
            // By title, the rows come as Essay (01 Dec), Quadratic Equations (30 Nov), Ratios (01 Dec).
            homework.put(new JSONObject().put("Subject", "Maths").put("AssignTitle", "Ratios")
                    .put("HomeworkDesc", "Exercise 5.1").put("AssignDate", "1796063400").put("AssignDeadLine", "1796236200"));
        });
        ExpandableListView list = tap(tap(signIn(), R.id.bthw), R.id.bthomework).findViewById(R.id.xListView);
        // 01 Dec before 30 Nov shows the sort is by time; a descending sort of the formatted text
        // would put 30 Nov first.
        assertEquals(Arrays.asList("01 Dec 2026", "30 Nov 2026"), groups(list));
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                shown.add(adapter.getGroup(group) + " " + ((String) adapter.getChild(group, child)).split("\n")[2]);
            }
        }
        // Inside 01 Dec, Essay comes before Ratios, following the order the rows have in the data.
        assertEquals(Arrays.asList("01 Dec 2026 Homework Title: Essay", "01 Dec 2026 Homework Title: Ratios",
                "30 Nov 2026 Homework Title: Quadratic Equations"), shown);
    }

    /**
     * Reads group titles straight from the adapter, so collapsed groups count too; each group
     * object is a String.
     */
    private static List<String> groups(ExpandableListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            titles.add((String) list.getExpandableListAdapter().getGroup(i));
        }
        return titles;
    }

    @Test
    public void noticesNewestFirstWithIndianDatesAndBulletedLists() throws Exception {
        // The added notice is HTML-escaped, so it must be unescaped and its list markup rendered;
        // its date makes it the newest of the three.
        edit(server, data -> data.getJSONArray("notices").put(new JSONObject().put("noticeDate", "1797273000")
                .put("noticeString", "Bring:&lt;ul&gt;&lt;li&gt;ID card&lt;/li&gt;&lt;li&gt;Uniform&lt;/li&gt;&lt;/ul&gt;")));
        ListView list = tap(signIn(), R.id.btnotice).findViewById(R.id.lvdynamic);
        assertEquals(3, list.getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("15 Dec 2026", ((TextView) first.findViewById(R.id.tvNoticeDate)).getText().toString());
        Spanned notice = (Spanned) ((TextView) first.findViewById(R.id.tvnotice)).getText();
        // The rendered list may carry extra line breaks around items, so runs of newlines collapse
        // to one before comparing.
        assertEquals("Bring:\nID card\nUniform", notice.toString().replaceAll("\n+", "\n").trim());
        // One BulletSpan per list item, two items.
        assertEquals(2, notice.getSpans(0, notice.length(), BulletSpan.class).length);
        assertEquals("14 Dec 2026", row(list, 1).get(0));
        assertEquals(Arrays.asList("01 Dec 2026", "Parent-teacher meeting on Saturday, 12 December."), row(list, 2));
    }

    @Test
    public void feesRowsColoursReceiptAndPaytm() {
        Fees fees = tap(signIn(), R.id.btfees);
        assertEquals("Fees are outstanding. Please pay the amount due.", text(fees, R.id.tvoutstanding));
        ListView list = fees.findViewById(R.id.lvfee);
        assertEquals(7, list.getCount());
        int paid = fees.getColor(R.color.colorFeesPaid), part = fees.getColor(R.color.colorFeesPart);
        String[] amounts = {"12000", "1500", "2500", "2500", "2500", "2500", "2500"};
        // Expected amount backgrounds per row: the paid colour, the part-paid colour, or 0 for the
        // rows the test expects unpaid.
        int[] colours = {paid, 0, paid, paid, paid, part, 0};
        for (int i = 0; i < 7; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Only the first two rows, the annual charges, end in " (Annual)".
            assertEquals(i < 2, ((TextView) row.findViewById(R.id.tvmonth)).getText().toString().endsWith(" (Annual)"));
            TextView amount = row.findViewById(R.id.tvamt);
            assertEquals(amounts[i], amount.getText().toString());
            // The cast needs every amount view to have a ColorDrawable background, the unpaid rows
            // included.
            assertEquals(colours[i], ((ColorDrawable) amount.getBackground()).getColor());
        }

        View overlay = fees.findViewById(R.id.flclosereceipt);
        // A row built by getView still reaches the Fees screen on tap; row 5, the part-paid one,
        // shows 1000 paid of its 2500.
        list.getAdapter().getView(5, null, list).findViewById(R.id.tvmonth).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("1000", text(fees, R.id.tvamtpaid));
        list.getAdapter().getView(1, null, list).findViewById(R.id.tvmonth).performClick();
        // Row 1 is unpaid, so both the paid amount and the pay date read Not Paid.
        assertEquals(Arrays.asList("1500", "Not Paid", "Not Paid"),
                Arrays.asList(text(fees, R.id.tvfeeamount), text(fees, R.id.tvamtpaid), text(fees, R.id.tvpaydate)));
        overlay.performClick();
        // Closing the overlay makes it INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        fees.findViewById(R.id.btpaytm).performClick();
        // The pay button starts a view of a fixed web address.
        assertEquals("https://paytm.com/education", Dashboard.started().getDataString());
    }

    @Test
    public void feesWithNothingPastDueShowTheOtherLine() throws Exception {
        edit(server, data -> {
            JSONArray months = find(data.getJSONArray("students"), "id", "S102").getJSONArray("monthlyfee");
            // Moves S102's fifth month's payment and due dates well ahead, so none of that
            // student's rows is past due.
            months.getJSONObject(4).put("paymentDate", "4102425000").put("dueDate", "4103202600"); // 2100
        });
        Fees fees = tap(signIn("S102", "Diya Patel", "10 B"), R.id.btfees);
        // With nothing past due the line switches to the no-outstanding text.
        assertEquals("No fees are outstanding.", text(fees, R.id.tvoutstanding));
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void timetableForEightSevenAndSixPeriods() throws Exception {
        String[][] students = {{"S101", "Aarav Sharma", "10 A"}, {"S102", "Diya Patel", "10 B"}, {"S103", "Kabir Singh", "9 A"}};
        // Gives classes 0, 1 and 2 schedules of 8, 7 and 6 periods: the schedule's first row holds
        // times, one 0900-0945 slot then 1000-1045 slots, and the six day rows each hold Maths
        // then P1, P2 and so on.
        edit(server, data -> {
            for (int n = 8; n >= 6; n--) {
                JSONArray times = new JSONArray().put("0900-0945");
                JSONArray day = new JSONArray().put("Maths");
                for (int j = 1; j < n; j++) {
                    times.put("1000-1045");
                    day.put("P" + j);
                }
                JSONArray schedule = new JSONArray().put(times);
                for (int d = 0; d < 6; d++) schedule.put(day);
                // 8 - n maps n = 8, 7, 6 to class indexes 0, 1, 2, the same indexes used for the
                // students array below.
                data.getJSONArray("classes").getJSONObject(8 - n).put("schedule", schedule);
            }
        });
        for (int n = 8; n >= 6; n--) {
            String[] student = students[8 - n];
            Events grid = tap(signIn(student[0], student[1], student[2]), R.id.btevents);
            // The grid has eight columns: 8 periods fill columns 1 to 8, 7 fill 2 to 8, and 6 fill
            // 2 to 7. For n = 7, first = 2, so column 2 shows Maths, column 3 shows P1 and column
            // 1 is empty.
            int first = n == 8 ? 1 : 2, last = n == 6 ? 7 : 8;
            for (int col = 1; col <= 8; col++) {
                boolean used = col >= first && col <= last;
                // Row -1 is the time header, where 0900-0945 is shown as 09:00- and 09:45 on two
                // lines; row 5 is the sixth day.
                assertEquals(!used ? "" : col == first ? "09:00-\n09:45" : "10:00-\n10:45", cell(grid, -1, col));
                assertEquals(!used ? "" : col == first ? "Maths" : "P" + (col - first), cell(grid, 5, col));
            }
        }
    }

    private static String cell(Events grid, int row, int col) {
        // Cells are found by resource name, so row -1 and column 1 look up tvcal-11.
        int id = grid.getResources().getIdentifier("tvcal" + row + col, "id", grid.getPackageName());
        return ((TextView) grid.findViewById(id)).getText().toString();
    }

    @Test
    public void websiteTileAndEveryTileWaitsForASyncPartWay() {
        Third_Activity dashboard = signIn();
        dashboard.findViewById(R.id.btngoto).performClick();
        assertEquals("http://www.school.example/", Dashboard.started().getDataString());

        // A value of 2 stands for a sync still running; every tile, including the website tile
        // that just opened, must then toast.
        Third_Activity.checkComplete = 2;
        for (int tile : new int[]{R.id.btattendance, R.id.btcalendar, R.id.btgallery, R.id.bthw, R.id.btnotice,
                R.id.btfees, R.id.btevents, R.id.btmessage, R.id.btngoto}) {
            // Reset on each pass so the latest toast belongs to this tap.
            ShadowToast.reset();
            dashboard.findViewById(tile).performClick();
            assertEquals("Sync in Progress....Please Wait", ShadowToast.getTextOfLatestToast());
        }
        // The website intent was already taken by started above, so null means no tile started
        // anything while the sync was pending.
        assertNull(Dashboard.started());
    }
}
