package com.syberex.srcapital;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Homework and assignments: a button that opens Homework, and the active user's assignments.
 */
public class HWandAssign extends AppCompatActivity {

    Toolbar toolbar;
    Button bthomework;
    DatabaseHelper myDb;
    /**
     * Rows from getAssignData: 0 user, 1 subject, 2 title, 3 assignDesc, 4 assignDeadline,
     * 5 date, 6 assignId.
     */
    String[][] assignData;
    SimpleDateFormat assignDateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hwand_assign);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        SharedPreferences sharedPreferences = getSharedPreferences("your_preferences", MODE_PRIVATE);
        int activeUser = sharedPreferences.getInt("activeUser", 0);
        myDb = new DatabaseHelper(this, activeUser);
        assignData = myDb.getAssignData(activeUser);

        assignDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        // Same fixed offset as Homework, so deadlines read the same on every device.
        assignDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));

        bthomework = findViewById(R.id.bthomework);
        bthomework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HWandAssign.this, Homework.class);
                startActivity(i);
            }
        });

        ListView lv = findViewById(R.id.lvassign);
        lv.setAdapter(new CustomAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return assignData.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            if (v == null)
                v = getLayoutInflater().inflate(R.layout.assignrvfile, parent, false);
            TextView tvassignsubject = v.findViewById(R.id.tvassignsubject);
            TextView tvassigntitle = v.findViewById(R.id.tvassigntitle);
            TextView tvassigndesc = v.findViewById(R.id.tvassigndesc);
            TextView tvassigndeadline = v.findViewById(R.id.tvassigndeadline);

            String[] row = assignData[position];
            // The deadline comes from the same server field as the homework one, epoch seconds,
            // and an empty value becomes 0 as it does in Homework.
            String endTime = row[4];
            if (endTime.equals(""))
                endTime = "0";
            long timeStamp = Long.parseLong(endTime);

            tvassignsubject.setText(getString(R.string.assign_subject, row[1]));
            tvassigntitle.setText(row[2]);
            // The description is escaped markup like the homework one: the first pass unescapes
            // it and the second renders it.
            tvassigndesc.setText(Html.fromHtml(Html.fromHtml(row[3]).toString()));
            tvassigndeadline.setText(getString(R.string.assign_deadline, assignDateFormat.format(timeStamp * 1000)));
            return v;
        }
    }
}
