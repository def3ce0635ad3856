/*
 * Splash screen: it animates the logo and school name, waits 300 ms, then routes the user. Admins
 * get the local database cleared and go to the admin screen. For other users, a roll number still
 * present in shared preferences triggers a one-time move of the stored profile into the database,
 * marks it as the active user and registers the device with the server. Routing then goes to
 * Third_Activity when a roll number is known, and to Second_Activity otherwise. onResume schedules
 * repeating broadcasts to AlarmReceiver and enables BootReceiver.
 */
package com.syberex.srcapital;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class MainActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds.
     */
    final int SPLASH_TIME_OUT = 300;
    ImageView logo;
    String rollNo;
    LinearLayout schoolName;
    Animation fromBottom,fromTop;
    SharedPreferences sharedPreferences;
    /**
     * "empty" means no profile is waiting to be moved from preferences into the database.
     */
    String oldRollNo;
    /**
     * Set by the non-admin route. The delayed runnable routes only while it is false, so that
     * route is taken once.
     */
    boolean loginCheck = false;
    DatabaseHelper myDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.e("Main Activity", "I am here");
        sharedPreferences = getSharedPreferences("your_preferences", MODE_PRIVATE);
        oldRollNo = sharedPreferences.getString("my_rno", "empty");

        myDb = new DatabaseHelper(this, sharedPreferences.getInt("activeUser", 0));
        // Position 3 of the info row is treated as the roll number. When it is null, rollNo
        // becomes the string "null", which later selects Second_Activity.
        String[] s = myDb.getInfoData(sharedPreferences.getInt("activeUser", 0));

        //===========================================================================//


        if (s[3] != null) {
            rollNo = s[3];
        } else
            rollNo = "null";
        schoolName = findViewById(R.id.tvsname);
        logo = findViewById(R.id.ivlogo);

        fromBottom = AnimationUtils.loadAnimation(this, R.anim.from_bottom);
        fromTop = AnimationUtils.loadAnimation(this, R.anim.from_top);

        schoolName.setAnimation(fromBottom);
        logo.setAnimation(fromTop);

        waitBeforeMoving();


    }

    void waitBeforeMoving() {
        Log.e("MainActivity3", "Roll No is" + rollNo);
        //Wait for certain time and then move to the succeeding activity

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!loginCheck) {
                    GoToAnotherActivity();
                    // Closing the splash means the back button does not return to it.
                    finish();
                }

            }
        }, SPLASH_TIME_OUT);
    }

    void GoToAnotherActivity() {
        String roleTemp = sharedPreferences.getString("role", "");
        Log.e("Role is", "" + roleTemp);

        if (roleTemp.equals("admin")) {
            // The admin route clears the local database before opening the admin screen.
            myDb.deleteAll();
            Intent i = new Intent(MainActivity.this, AdminSecondActivity.class);
            startActivity(i);
        } else {
            loginCheck = true;

            //=====================================================================//
            // Move data from old database to the new database
            if (!oldRollNo.equals("empty")) {
                String model = Build.MODEL;
                // The model is cut to 10 characters, appended to the ANDROID_ID, and stripped of
                // whitespace so it fits the query string as is, e.g. model "Model ABC 1234"
                // becomes "Model ABC " and then "ModelABC".
                if (model.length() > 10)
                    model = model.substring(0, 10);

                String phoneModel = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                phoneModel += model;
                phoneModel = phoneModel.replaceAll("\\s+", "");
                String fName, clsName, fatherName, dob, gender, address, phoneNo;
                SharedPreferences.Editor edit = sharedPreferences.edit();
                fName = sharedPreferences.getString("my_fname", "");
                clsName = sharedPreferences.getString("my_class", "");
                String sec = sharedPreferences.getString("my_sec", "");
                rollNo = sharedPreferences.getString("my_rno", "");
                fatherName = sharedPreferences.getString("my_fathname", "");
                dob = sharedPreferences.getString("my_dob", "");
                gender = sharedPreferences.getString("my_gender", "");
                address = sharedPreferences.getString("my_address", "");
                phoneNo = sharedPreferences.getString("my_pno", "");
                // Class and section are stored together, separated by a space. A return of -1 is
                // treated as a failed insert.
                long activeUser = myDb.insertInfoData(fName, clsName + " " + sec, rollNo, fatherName, dob, gender, phoneNo, address, phoneModel);
                if (activeUser != -1) {
                    edit.putInt("activeUser", (int) activeUser);
                    edit.putBoolean("doUpdate" + activeUser, true);
                    // Removing my_rno makes oldRollNo "empty" on the next start, so the move runs
                    // only once. On failure the key stays and the move is tried again on the next
                    // launch.
                    edit.remove("my_rno");
                    RegisterPhone(rollNo, phoneModel);
                    // apply updates the in-memory preferences at once, so the asynchronous success
                    // callback can read the new activeUser.
                    edit.apply();
                } else {
                    Toast.makeText(this, "Some Error Occured, Please Uninstall and install it again", Toast.LENGTH_SHORT).show();
                }

                //======================================================================================//

            }
            // After a move, rollNo holds the roll number taken from preferences, not the database
            // value.
            if (!rollNo.equals("null")) {

                Intent i = new Intent(MainActivity.this, Third_Activity.class);
                startActivity(i);
                finish();
            } else {
                Intent i = new Intent(MainActivity.this, Second_Activity.class);
                startActivity(i);
                finish();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        //=====================================================================


        PreferenceManager.getDefaultSharedPreferences(this);

        //==========================================================================

        PackageManager pm = getPackageManager();
        ComponentName receiver = new ComponentName(this, BootReceiver.class);
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        if (manager != null) {
            // A daily alarm starts one minute from now. On API 23 and above, the next call uses
            // the same PendingIntent, so it replaces the daily alarm with an inexact one repeating
            // every minute.
            manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,AlarmManager.INTERVAL_DAY, pendingIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
                        60000, pendingIntent);
            }
        }
        // Enables the boot receiver component without killing the app.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    //==========================================================
    //Register this device for the student with the server


    void RegisterPhone(String student, String cName) {
        // The student id and device string go into the query without encoding. The device string
        // has already had its whitespace removed.
        String url = getString(R.string.startURL) + "deviceregisterupdate" +
                "/deviceupdateregister.php?studentId=" + student + "&info=" + cName;

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                SharedPreferences sharedPreferences = getSharedPreferences("your_preferences", MODE_PRIVATE);
                // The device info is saved locally only after the server call succeeds.
                // The dashboard is already open: GoToAnotherActivity started it.
                myDb.updateModel(sharedPreferences.getInt("activeUser", 0), cName);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The status code is appended directly to the message, e.g. "Something went
                // wrong404".
                Toast.makeText(MainActivity.this,"Something went wrong" + statusCode,Toast.LENGTH_SHORT).show();

            }
        });

    }

}
