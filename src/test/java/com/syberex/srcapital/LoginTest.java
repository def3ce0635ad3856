/*
 * Robolectric tests of the login screen against SchoolServer, each opened in try-with-resources so
 * the server process stops even when an assertion fails. They check that a good login stores the
 * user row, the role and a device entry on the server. They also check the toasts for empty
 * fields, an already stored student, an unknown id and a wrong password, recovery after a failed
 * device registration, and the forgot-password link.
 */
package com.syberex.srcapital;

import static com.syberex.srcapital.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void studentLoginStoresTheUserRegistersTheDeviceAndOpensTheDashboard() throws Exception {
        try (SchoolServer server = new SchoolServer()) {
            // firstLogin fails unless the splash screen opens the login screen and the login then
            // opens Third_Activity.
            firstLogin("S101", "pass101");
            // activeUser holds the stored row's id; 0 is only the fallback when the key is
            // missing.
            int user = prefs().getInt("activeUser", 0);
            // Columns read here: 1 is the name, 2 is the class with its section, 3 is the student
            // id, and 10 is the value sent to the server as this device.
            String[] row = db().getInfoData(user);
            assertEquals("Aarav Sharma", row[1]);
            assertEquals("10 A", row[2]);
            assertEquals("S101", row[3]);
            assertEquals("student", prefs().getString("role", ""));
            // serverHolds polls the data file until the entry "S101": followed by that device
            // value appears.
            assertTrue(serverHolds(server, "\"S101\": \"" + row[10] + "\""));
        }
    }

    @Test
    public void refusesEmptyFieldsAndAStudentAlreadyStored() throws Exception {
        try (SchoolServer server = new SchoolServer()) {
            // S101 is already stored, so logging in as S101 again must be refused, and the row
            // count stays at one.
            db().insertInfoData("Aarav Sharma", "10 A", "S101", "", "", "", "", "", "");
            Second_Activity login = Robolectric.buildActivity(Second_Activity.class).setup().get();
            logIn(login, "S102", "");
            // toast clears the shown toasts after waiting, so the next check cannot pass on this
            // one.
            assertTrue(toast("Username and Password field cannot be empty"));
            logIn(login, "S101", "pass101");
            assertTrue(toast("Aarav Sharma is already Logged in, Press back button to go back or Login from another account"));
            assertEquals(1, db().getInfoDataAll().length);
        }
    }

    @Test
    public void unknownIdAndWrongPasswordAreRefused() throws Exception {
        try (SchoolServer server = new SchoolServer()) {
            Second_Activity login = Robolectric.buildActivity(Second_Activity.class).setup().get();
            logIn(login, "S999", "pass101");
            assertTrue(toast("Please Enter correct id"));
            logIn(login, "S101", "pass102");
            assertTrue(toast("Enter Correct Password"));
            assertEquals(0, db().getInfoDataAll().length);
            // The data file's devices object still begins with the S103 entry after both refusals.
            assertTrue(server.read().contains("\"devices\": {\"S103\""));
        }
    }

    @Test
    public void aFailedDeviceRegistrationLetsTheUserTryAgain() throws Exception {
        try (SchoolServer server = new SchoolServer()) {
            // The unedited data is kept so it can be restored once the failure has been seen.
            String data = server.read();
            Dashboard.edit(server, d -> d.put("devices", new JSONArray())); // the server fails the registration
            Second_Activity login = Robolectric.buildActivity(Second_Activity.class).setup().get();
            logIn(login, "S101", "pass101");
            assertTrue(SchoolServer.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Something went wrong: Try Again")));
            // After the failure, the progress bar is hidden again so the form can be used.
            assertEquals(View.INVISIBLE, login.findViewById(R.id.progressbarsa).getVisibility());
            // With the data restored, a second login by another student reaches the dashboard, so
            // the failed attempt left nothing blocking.
            server.write(data);
            logIn(login, "S102", "pass102");
            open(Third_Activity.class);
        }
    }

    @Test
    public void forgotPasswordOpensThePortalPage() {
        // No server is started, because this button only starts a view intent.
        Second_Activity login = Robolectric.buildActivity(Second_Activity.class).setup().get();
        login.findViewById(R.id.btfgtpswd).performClick();
        // next waits for the started intent and fails if none comes.
        assertEquals("http://portal.example/forgetpwd", next().getDataString());
    }
}
