/*
 * Checks the dashboard's navigation drawer after a first login with roll number and password,
 * using the static helpers from Steps. Tapping the header opens the signed-in student's profile;
 * each menu item either opens an in-app text screen whose text comes from a string resource or
 * starts a view intent, whose address web reads back.
 */
package com.syberex.srcapital;

import static com.syberex.srcapital.Steps.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void theHeaderOpensTheActiveStudentsProfile() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (SchoolServer server = new SchoolServer()) {
            Third_Activity dashboard = firstLogin("S102", "pass102");
            NavigationView drawer = dashboard.findViewById(R.id.nav_view);
            // The tap goes to a view inside header 0, not to the header itself.
            drawer.getHeaderView(0).findViewById(R.id.ndinfo).performClick();
            ScrollingActivity profile = open(ScrollingActivity.class);
            assertEquals("Diya Patel", text(profile, R.id.nametext));
            assertEquals("10 B", text(profile, R.id.classtext));
            assertEquals("S102", text(profile, R.id.rollnotext));
            assertEquals("Sanjay Patel", text(profile, R.id.fnametext));
            assertEquals("9876500102", text(profile, R.id.fphonenotext));
        }
    }

    @Test
    public void menuItemsOpenTheirScreensAndWebAddresses() throws Exception {
        try (SchoolServer server = new SchoolServer()) {
            Third_Activity dashboard = firstLogin("S101", "pass101");
            NavigationView drawer = dashboard.findViewById(R.id.nav_view);
            // performIdentifierAction runs the item as if it were chosen, without opening the
            // drawer.
            drawer.getMenu().performIdentifierAction(R.id.nav_about, 0);
            assertEquals(getString(R.string.about_text), text(open(About.class), R.id.tvabout));
            drawer.getMenu().performIdentifierAction(R.id.nav_princiMsg, 0);
            assertEquals(getString(R.string.principal_message_text), text(open(Principal_message.class), R.id.tvabout));
            drawer.getMenu().performIdentifierAction(R.id.nav_support, 0);
            assertEquals(getString(R.string.support_text), text(open(ITTEAM.class), R.id.tvabout));
            drawer.getMenu().performIdentifierAction(R.id.exams, 0);
            // The address ends in 10, the class number of the signed-in student's class 10 A.
            assertEquals("http://www.school.example/exams/10.html", web());
            drawer.getMenu().performIdentifierAction(R.id.nav_data_update, 0);
            assertEquals("http://www.school.example/change-request.html", web());
            drawer.getMenu().performIdentifierAction(R.id.nav_fb, 0);
            assertEquals("http://www.facebook.com/example.school/", web());
        }
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String web() {
        // Takes the next started intent and checks it is a view action before returning its
        // address.
        Intent intent = next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
