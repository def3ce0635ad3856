/*
 * Loads the active user's attendance once, in onCreate, from the DatabaseHelper opened for that
 * user, and the list adapter reads that array each time it draws a row. The user index comes from
 * shared preferences under "activeUser", with 0 if none is stored. The rows are not reloaded while
 * the screen stays open.
 */
package com.syberex.srcapital;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Lists the active user's attendance, one row per stored day with its date and status.
 */
public class Attendance extends AppCompatActivity {

    Toolbar toolbar;
    DatabaseHelper myDb;
    /**
     * Rows of [date, status] from getAttData. The date is epoch seconds, the status 1 or 0.
     */
    String[][] attData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        SharedPreferences sharedPreferences = getSharedPreferences("your_preferences", MODE_PRIVATE);
        int activeUser = sharedPreferences.getInt("activeUser", 0);
        myDb = new DatabaseHelper(this, activeUser);
        // This must be set before the adapter is attached below, because getCount and getView read
        // this field directly.
        attData = myDb.getAttData(activeUser);

        ListView lv = findViewById(R.id.lvattendance);
        lv.setAdapter(new CustomAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    class CustomAdapter extends BaseAdapter {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

        CustomAdapter() {
            // Dates are always rendered in GMT+5:30, whatever the device time zone.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
        }

        @Override
        public int getCount() {
            return attData.length;
        }

        @Override
        public Object getItem(int position) {
            // No item objects or ids are provided; each row is built only from attData by its
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Reuses the recycled row when the list passes one, so only the two texts need to be
            // set below.
            if (v == null)
                v = getLayoutInflater().inflate(R.layout.attendancervfile, parent, false);
            TextView tvattdate = v.findViewById(R.id.tvattdate);
            TextView tvattstatus = v.findViewById(R.id.tvattstatus);
            // Stored as seconds, shown in milliseconds.
            long timeStamp = Long.parseLong(attData[position][0]);
            // Example: a stored 0 becomes 0 ms, which is 05:30 on 01/01/1970 in GMT+5:30 and
            // prints "01/01/1970". Long.parseLong throws on an empty or non-numeric date.
            tvattdate.setText(sdf.format(timeStamp * 1000));
            // Any status other than the string "1", null included, shows as absent. Calling equals
            // on the constant keeps a null status from throwing.
            if ("1".equals(attData[position][1]))
                tvattstatus.setText(R.string.att_present);
            else
                tvattstatus.setText(R.string.att_absent);
            return v;
        }
    }
}
