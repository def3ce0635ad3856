/*
 * Reads the active user's homework rows from the local database and shows them in an expandable
 * list, with one group per assigned day, newest day first. onCreate turns each row into a text
 * block in hws and a day key in hwDate at the same index, and sets subCount. getData then reads
 * only the first subCount entries of both arrays to build the day-to-list map. The map's keys are
 * sorted and handed to the adapter together with the map.
 */
package com.syberex.srcapital;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Homework extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * The four arrays are parallel: index j in each belongs to database row j. They have room for
     * 100 rows.
     */
    String[] hws = new String[100];
    String[] hwDate = new String[100];
    String[] hwSubName = new String[100];
    String[] hwDesc = new String[100];
    /**
     * Set to the number of rows returned by getHWData. getData stops at this count, so slots past
     * it are never read.
     */
    int subCount = 0;
    DatabaseHelper myDb;



    ExpandableListAdapter expandableListAdapter;
    ExpandableListView expandableListView;
    List<String> expandableListTitle;
    HashMap<String, List<String>> expandableListDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }




        //======== DATA RECEIVING ============================
        SharedPreferences sharedPreferences = getSharedPreferences("your_preferences", MODE_PRIVATE);


        myDb = new DatabaseHelper(this,sharedPreferences.getInt("activeUser",0));

        // Each row is read by position: 1 subject, 2 title, 3 description, 4 submission time and 5
        // assigned time, both in epoch seconds.
        String[][] s = myDb.getHWData(sharedPreferences.getInt("activeUser",0));

        subCount = s.length;

        int j=0;
        // A fixed GMT+5:30 zone makes the shown day independent of the device's zone. The same
        // formatter later parses the group keys, so formatting and parsing always agree.
        SimpleDateFormat homeworkDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        homeworkDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
        for(String[] temp: s){
            hwDesc[j] = temp[3];
            // The first pass turns escaped markup such as &lt;b&gt; into real tags, and the second
            // pass below parses those tags.
            String result = Html.fromHtml(hwDesc[j]).toString();
            Spanned spanned = Html.fromHtml(result);
            Log.e("Homework", hwDesc[j]);
            String endTime = temp[4];

            // An empty timestamp becomes 0, which formats as 01 Jan 1970 in this zone.
            if(endTime.equals(""))
                endTime = "0";
            Long timeStamp = Long.parseLong(endTime);
            // Seconds to milliseconds, e.g. 1600000000 becomes 1600000000000.
            long msTime = timeStamp * 1000;
            String dateString = homeworkDateFormat.format(msTime);
            // Concatenating the Spanned calls its toString, so the text keeps the parsed
            // characters but not their styling.
            hws[j] = "Subject: " + temp[1] + "\nSubmission Date: " + dateString+ "\nHomework Title: " + temp[2] + "\n" +spanned;
            Log.e("tag", hws[j]);
            String assignTime = temp[5];
            if(assignTime.equals(""))
                assignTime = "0";
            Long assignSeconds = Long.parseLong(assignTime);
            // Only day precision is kept, so rows assigned at different times on the same day
            // share one group key.
            hwDate[j] = homeworkDateFormat.format(assignSeconds*1000);
            j++;

        }

        //================================================================

        expandableListView = findViewById(R.id.xListView);
        expandableListDetail = getData();
        // HashMap key order is unspecified, which is why the titles are sorted next.
        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
        // Newest date first, compared as dates: "05 Mar 2021" comes before "31 Jan 2020".
        Collections.sort(expandableListTitle, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                try {
                    return homeworkDateFormat.parse(b).compareTo(homeworkDateFormat.parse(a));
                } catch (ParseException e) {
                    // If either key fails to parse, the keys are compared as strings in reverse
                    // order.
                    return b.compareTo(a);
                }
            }
        });
        expandableListAdapter = new CustomExpandableListAdapter(this, expandableListTitle, expandableListDetail,new String[4],0);
        expandableListView.setAdapter(expandableListAdapter);
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Returning false leaves the click unhandled, so the list's default handling still
                // applies.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Groups the rows by date. A date that shows up again later adds to its earlier group in the
     * map. With no rows it returns an empty map.
     */
    public HashMap<String, List<String>> getData(){
        HashMap<String, List<String>> expandableListDetail = new HashMap<String, List<String>>();
        List<String> plain = new ArrayList<String>();
        String toCompare = "";
        int groupOpen =0,closeGroup=0;
        // Example with days A, A, B, A: rows 0 and 1 collect in one list. At row 2 that list is
        // stored under A and a new list starts. At row 3 B's list is stored, A's stored list is
        // reused, and row 3 is added to it. The result is A → rows 0, 1, 3 and B → row 2.
        for(int p = 0;p< subCount;p++) {
            Log.e("Date",hwDate[p]);
            // groupOpen marks that a group is open. closeGroup asks for the previous group to be
            // closed under the previous row's date.
            if(!hwDate[p].equals(toCompare)) {
                toCompare = hwDate[p];
                if(groupOpen!=0)
                    closeGroup = 1;
                groupOpen=1;
                Log.e("First","Expandable");
            }

            if(closeGroup!=0){
                Log.e("Date put1",hwDate[p-1]);
                expandableListDetail.put(hwDate[p-1],plain);
                closeGroup=0;
                // Reusing the stored list makes a repeated day append to its earlier group instead
                // of replacing it.
                plain = expandableListDetail.containsKey(hwDate[p]) ? expandableListDetail.get(hwDate[p]) : new ArrayList<String>();

            }
            plain.add(hws[p]);
            // The last open group has no later change of date to close it, so it is stored here.
            if(p==subCount-1){
                Log.e("Date put2",hwDate[p]);
                expandableListDetail.put(hwDate[p],plain);
                Log.e("Second","Expandable");
            }

        }

        return expandableListDetail;
    }
}
