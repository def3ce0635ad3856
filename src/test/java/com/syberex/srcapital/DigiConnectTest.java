/*
 * Covers the DigiConnect hub and its screens for teacher messages, leave, events and exams. Each
 * test starts a fresh SchoolServer, edits its data file where needed, signs in through Dashboard,
 * then taps through the hub or builds a screen directly. Several screens fill in from server
 * answers or repeated polls, so assertions wait with SchoolServer.await, and Dashboard.settle
 * spends real time on the main looper to let polls run. Two tests drive activity lifecycles to
 * check that polling and refreshing stop once a screen is paused or destroyed.
 */
package com.syberex.srcapital;

import static com.syberex.srcapital.Dashboard.edit;
import static com.syberex.srcapital.Dashboard.row;
import static com.syberex.srcapital.Dashboard.signIn;
import static com.syberex.srcapital.Dashboard.tap;
import static com.syberex.srcapital.Dashboard.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.squareup.timessquare.CalendarPickerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/** Job 15: DigiConnect's messages, leave, events and exams. */
@RunWith(RobolectricTestRunner.class)
public class DigiConnectTest {

    /**
     * Its data file is read back in some tests to check what the app sent.
     */
    private SchoolServer server;

    @Before
    public void start() throws Exception {
        server = new SchoolServer();
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    /**
     * With no arguments the default student signs in; otherwise the values are id, name and class,
     * in signIn's order.
     */
    private static DigiConnect digiConnect(String... student) {
        return tap(student.length == 0 ? signIn() : signIn(student[0], student[1], student[2]), R.id.btmessage);
    }

    /** The teacher list once the sync's message answers are in. */
    private static ListView teachers(DigiConnect screen) {
        ListView list = tap(screen, R.id.btdigimessages).findViewById(R.id.lvtlist);
        // Rows first show a No Messages placeholder until the sync's message answers arrive;
        // waiting for three rows with real last messages in the first two avoids reading that
        // placeholder.
        assertTrue(SchoolServer.await(() -> list.getChildCount() == 3
                && !"No Messages".equals(texts(list.getChildAt(0)).get(1))
                && !"No Messages".equals(texts(list.getChildAt(1)).get(1))));
        return list;
    }

    private static boolean highlighted(View row) {
        // An unread teacher's row has a ColorDrawable background of this exact colour; any other
        // background, or none, counts as read.
        return row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor() == 0xff00ff00;
    }

    @Test
    public void teachersWithLastMessagesAndUnreadHighlighted() {
        ListView list = teachers(digiConnect());
        assertEquals(Arrays.asList("Mrs. Anita Rao", "Aarav, please bring your maths notebook tomorrow."), texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("Mr. Vikram Das", "Project submission is on 20 December."), texts(list.getChildAt(1)));
        // The third teacher has no messages, so shows the placeholder and no highlight.
        assertEquals(Arrays.asList("Ms. Meera Iyer", "No Messages"), texts(list.getChildAt(2)));
        assertEquals(Arrays.asList(true, true, false),
                Arrays.asList(highlighted(list.getChildAt(0)), highlighted(list.getChildAt(1)), highlighted(list.getChildAt(2))));
    }

    @Test
    public void aReadChatStaysUnhighlightedWhileTheListPolls() {
        DigiConnect screen = digiConnect();
        teachers(screen).getChildAt(0).performClick();
        Dashboard.open(Dashboard.started()); // the chat marks the teacher's messages read
        ListView list = teachers(screen);
        // The list is fetched again and left to poll for three seconds, so a poll that brought
        // back the unread state would show as a highlight.
        Dashboard.settle(3000);
        assertEquals(false, highlighted(list.getChildAt(0)));
        // Only the opened teacher loses the highlight.
        assertEquals(true, highlighted(list.getChildAt(1)));
    }

    @Test
    public void chatShowsHistorySendsAndReceivesPolledMessages() throws Exception {
        teachers(digiConnect()).getChildAt(0).performClick();
        Message chat = (Message) Dashboard.open(Dashboard.started());
        ListView messages = chat.findViewById(R.id.messages_view);
        // all flattens every row's texts, and each message row gives one string.
        assertEquals(Arrays.asList("Aarav, please bring your maths notebook tomorrow."), all(messages));

        ((EditText) chat.findViewById(R.id.etmessage)).setText("Yes ma'am & thanks");
        chat.findViewById(R.id.btsend).performClick();
        // Sending is asynchronous; the toast shows the server answered before its file is read.
        assertTrue(SchoolServer.await(() -> ShadowToast.showedToast("Message is sent")));
        JSONArray stored = new JSONObject(server.read()).getJSONArray("messages");
        // The stored record gets messageId 5, the next after the four seeded messages, and its
        // text arrives exactly as typed, ampersand and apostrophe included.
        assertEquals("{\"messageId\":5,\"studentId\":\"S101\",\"teacherId\":\"201\",\"from\":\"student\",\"message\":\"Yes ma'am & thanks\"}",
                stored.getJSONObject(4).toString());

        // The reply is added only to the server file, so it reaches the open chat only by its
        // polling.
        edit(server, data -> data.getJSONArray("messages").put(new JSONObject().put("messageId", 6)
                .put("studentId", "S101").put("teacherId", "201").put("from", "teacher").put("message", "See you in class.")));
        assertTrue(SchoolServer.await(() -> messages.getCount() == 3));
        assertEquals(Arrays.asList("Aarav, please bring your maths notebook tomorrow.", "Yes ma'am & thanks", "See you in class."), all(messages));
    }

    @Test
    public void moreThanTwentyTeachersAllListed() throws Exception {
        edit(server, data -> {
            JSONArray teachers = Dashboard.find(data.getJSONArray("classes"), "class", "10").getJSONArray("tList");
            // Adds teachers 4 to 21, eighteen more; with the three already in class 10 that makes
            // 21, so the list must go past twenty.
            for (int i = 4; i <= 21; i++) teachers.put(new JSONObject().put("id", String.valueOf(300 + i)).put("name", "Teacher " + i));
        });
        ListView list = tap(digiConnect(), R.id.btdigimessages).findViewById(R.id.lvtlist);
        assertEquals(21, list.getCount());
        // Row 20 is the last row, the last teacher added.
        assertEquals("Teacher 21", row(list, 20).get(0));
    }

    @Test
    public void theChatAndTheTeacherListPollOnlyWhileShown() throws Exception {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        // The active user is the DatabaseHelper row stored by signIn; messages are counted per
        // user and teacher id.
        int user = Steps.prefs().getInt("activeUser", 0);
        DatabaseHelper db = new DatabaseHelper(app, user);
        // The sync stores the one seeded message with teacher 201 before any screen opens.
        assertTrue(SchoolServer.await(() -> db.msgSize(user, 201) == 1));
        ActivityController<TeacherList> list = Robolectric.buildActivity(TeacherList.class).setup();
        Intent chat = new Intent(app, Message.class).putExtra("tid", "201").putExtra("tname", "Mrs. Anita Rao");
        // Both screens are out of view before the new message is added: the chat is torn down
        // fully and the list is paused.
        Robolectric.buildActivity(Message.class, chat).setup().pause().stop().destroy(); // opened, then left
        list.pause();
        edit(server, data -> data.getJSONArray("messages").put(new JSONObject().put("messageId", 6)
                .put("studentId", "S101").put("teacherId", "201").put("from", "teacher").put("message", "See you in class.")));
        Dashboard.settle(3000); // several polls' worth of the main looper's time
        // Still one: no hidden screen fetched the reply.
        assertEquals(1, db.msgSize(user, 201));
        list.resume();
        // Resuming the list restarts its poll, which stores the reply.
        assertTrue(SchoolServer.await(() -> db.msgSize(user, 201) == 2));
    }

    private static List<String> all(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) texts.addAll(row(list, i));
        return texts;
    }

    /**
     * Formats epoch seconds as dd/MM/yyyy in the default time zone, the form the leave list is
     * expected to show.
     */
    private static String day(long seconds) {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(seconds * 1000));
    }

    @Test
    public void leaveListAndApplyingForARangeOfDates() throws Exception {
        // Adds a status 0 entry; it lands on row 1 as Rejected, between the seeded Accepted and
        // Pending rows, so rows follow date order.
        edit(server, data -> data.getJSONArray("vacations").put(new JSONObject().put("studentId", "S101")
                .put("date", "1796236200").put("status", "0")));
        DigiConnect screen = digiConnect();
        VacationList leave = tap(screen, R.id.btdigileave);
        ListView list = leave.findViewById(R.id.lvvacation);
        // The adapter is only set once the server answers, so its presence marks the load.
        assertTrue(SchoolServer.await(() -> list.getAdapter() != null));
        assertEquals(Arrays.asList(day(1795113000), "Accepted"), row(list, 0));
        assertEquals(Arrays.asList(day(1796236200), "Rejected"), row(list, 1));
        assertEquals(Arrays.asList(day(1797532200), "Pending"), row(list, 2));

        Calendar saturday = Calendar.getInstance();
        saturday.add(Calendar.DATE, 7);
        while (saturday.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) saturday.add(Calendar.DATE, 1);
        Calendar friday = (Calendar) saturday.clone(), monday = (Calendar) saturday.clone();
        friday.add(Calendar.DATE, -1);
        monday.add(Calendar.DATE, 2);
        Leaveapplication apply = tap(leave, R.id.floatVac);
        CalendarPickerView picker = apply.findViewById(R.id.calendarr);
        picker.selectDate(friday.getTime()); // today to Friday, added and then replaced
        apply.findViewById(R.id.btleave).performClick();
        SchoolServer.await(() -> true); // lays the date list out
        picker.selectDate(saturday.getTime());
        // Two picks make the new range Saturday to Monday.
        picker.selectDate(monday.getTime());
        apply.findViewById(R.id.btleave).performClick();
        SchoolServer.await(() -> true);
        // The expected dates are read back from the picker instead of computed, so they follow
        // whatever days it holds.
        List<String> dates = picker.getSelectedDates().stream().map(d -> day(d.getTime() / 1000)).collect(Collectors.toList());
        // Three selected days give four lines: Sunday, the middle day, is followed by a Day Off
        // line.
        assertEquals(Arrays.asList(dates.get(0), dates.get(1), "Day Off", dates.get(2)), texts(apply.findViewById(R.id.lvconf)));
        apply.findViewById(R.id.btaccept).performClick();
        // Accepting starts MessageOther instead of going back to the list.
        assertEquals(MessageOther.class.getName(), Dashboard.started().getComponent().getClassName());
        assertTrue(SchoolServer.await(() -> ShadowToast.showedToast("You have applied for Aarav Sharma's leave")));

        ListView again = ((VacationList) tap(screen, R.id.btdigileave)).findViewById(R.id.lvvacation);
        // Saturday and Monday become two new Pending rows, three rows to five; Sunday is not
        // applied for.
        assertTrue(SchoolServer.await(() -> again.getAdapter() != null && again.getCount() == 5));
        assertEquals(Arrays.asList(dates.get(0), "Pending"), row(again, 3));
        assertEquals(Arrays.asList(dates.get(2), "Pending"), row(again, 4));
    }

    @Test
    public void aLongLeaveListShowsWhatFitsAndStopsRefreshingWhenLeft() throws Exception {
        edit(server, data -> {
            // 101 entries one day apart, each with status 1, which shows as Accepted.
            for (int i = 0; i < 101; i++) data.getJSONArray("vacations").put(new JSONObject().put("studentId", "S101")
                    .put("date", String.valueOf(1700000000 + i * 86400)).put("status", "1"));
        });
        signIn();
        ActivityController<VacationList> controller = Robolectric.buildActivity(VacationList.class).setup();
        ListView list = controller.get().findViewById(R.id.lvvacation);
        assertTrue(SchoolServer.await(() -> list.getAdapter() != null));
        // Only 100 of the 101 entries are shown.
        assertEquals(100, list.getCount());
        assertEquals(Arrays.asList(day(1700000000), "Accepted"), row(list, 0));
        Dashboard.settle(1000); // the first refresh, half a second in, is answered

        controller.pause().stop().destroy();
        Steps.prefs().edit().putInt("noOfVacation", 0).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // past the next refresh
        Dashboard.settle(1500);
        // noOfVacation was zeroed after the screen was destroyed and time was run past the next
        // refresh; a refresh that still ran would store a count again, so 0 shows it stopped.
        assertEquals(0, Steps.prefs().getInt("noOfVacation", -1));
    }

    @Test
    public void leaveListWithNoneApplied() {
        ListView list = tap(digiConnect("S103", "Kabir Singh", "9 A"), R.id.btdigileave).findViewById(R.id.lvvacation);
        assertTrue(SchoolServer.await(() -> list.getAdapter() != null));
        // S103 has no leave entries, so the placeholder row is shown.
        assertEquals(Arrays.asList("No Vacation Applied", "Empty"), row(list, 0));
    }

    @Test
    public void eventsInIndianDatesAndRegistration() throws Exception {
        All_Events_list events = tap(digiConnect(), R.id.btdigievents);
        ListView calendar = events.findViewById(R.id.lvallevents);
        assertEquals(Arrays.asList("12/12/2026", "Parent-teacher meeting"), row(calendar, 0));
        assertEquals(Arrays.asList("26/01/2027", "Republic Day"), row(calendar, 2));
        ListView register = events.findViewById(R.id.lveventregister);
        // Registration rows are read from drawn children: each is a title plus a Register button.
        assertEquals(Arrays.asList("Art workshop, 9 January", "Register"), texts(register.getChildAt(0)));
        assertEquals(Arrays.asList("Inter-school quiz, 20 January", "Register"), texts(register.getChildAt(1)));

        register.getChildAt(0).findViewById(R.id.btregister).performClick();
        assertTrue(SchoolServer.await(() -> ShadowToast.showedToast("Registered")));
        JSONArray registrations = new JSONObject(server.read()).getJSONArray("registrations");
        // The new record follows one seeded registration and holds the event id as a string, with
        // the student's id and name.
        assertEquals("{\"eventID\":\"2\",\"studentId\":\"S101\",\"name\":\"Aarav Sharma\"}", registrations.getJSONObject(1).toString());
    }

    @Test
    public void examsListAndMarksOfTheTappedExam() {
        ListView exams = tap(digiConnect(), R.id.btdigiexams).findViewById(R.id.lvallexams);
        assertEquals(2, exams.getCount());
        // The exam order is not asserted, so the Unit Test 1 row is found by its text.
        View unitTest = texts(exams.getChildAt(0)).contains("Unit Test 1") ? exams.getChildAt(0) : exams.getChildAt(1);
        unitTest.performClick();
        Activity marks = Dashboard.open(Dashboard.started());
        // Calender shows the tapped exam's marks and puts the exam's name in its action bar title.
        assertEquals("Unit Test 1", ((Calender) marks).getSupportActionBar().getTitle());
        // Only the header row and the first subject row are compared, marks given as score/out of.
        assertEquals(Arrays.asList("Subject", "Internal", "Written", "English", "15/20", "62/80"),
                texts(marks.findViewById(R.id.tlmarks)).subList(0, 6));
        // The grades table is compared whole: its header, then each co-scholastic subject with its
        // grade.
        assertEquals(Arrays.asList("Subject", "Exam", "Grade", "Art Education", "Co-Scholastic", "A", "Discipline", "Co-Scholastic", "A+"),
                texts(marks.findViewById(R.id.tlgrades)));
    }
}
