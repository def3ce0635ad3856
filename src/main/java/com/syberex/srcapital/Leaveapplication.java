/*
 * Lets the user pick a range of leave dates from today up to one year ahead and lists the chosen
 * dates, marking the weekly day off. It then sends the dates that are not days off to the server
 * in one GET request and opens MessageOther. onCreate builds the request URL with the student id
 * and loads the day-off settings from shared preferences. The leave button captures the selected
 * dates into dates, and both the row adapter and the accept button read that list. The leave
 * button therefore has to be pressed before accept.
 */
package com.syberex.srcapital;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.timessquare.CalendarPickerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Leaveapplication extends AppCompatActivity  {

    //=========================================================
    int datesSize=0;
    /**
     * Snapshot of the picker's selection, taken at the last press of the leave button.
     */
    List<Date> dates;
    Button leave;
    TextView lv;
    String startOfURL;
    RelativeLayout rlDates;
    Button button1, button2;
    EditText leaveEdit;

    String id, myname;

    private int year;
    private int month;
    private int day;

    private Calendar calendar;

    private DatePicker datePicker;

    private TextView dateView;

    String url;

    int weekDaysOffLen = 0, officialDaysOffLen = 0;
    /**
     * weekDaysOff holds one weekday number on a 1 = Sunday to 7 = Saturday scale; isDayOff
     * compares against index 0 only. officialDaysOff has room for 50 entries.
     */
    int[] weekDaysOff = new int[1];
    int[] officialDaysOff = new int[50];
    Toolbar toolbar;
    //=========================================================


    //=========================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaveapplication);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        startOfURL = getString(R.string.startURL);
        // The id is appended once in onCreate. The accept button adds the from[] parameters when
        // it sends it.
        url = startOfURL+"vacationupdate/updatevacation.php?id=";
        //----------------------------------------------------
        //Assigning Views
        leave = findViewById(R.id.btleave);
        rlDates = findViewById(R.id.rldates);
        Button button = findViewById(R.id.btaccept);
        datesSize = 0;


        //Slot for fetching data from shared preferneces
        //----------------------------------------------------------------------------------------------------
        SharedPreferences sharedPreferences = getSharedPreferences("your_preferences", MODE_PRIVATE);
        // Position 3 of the user info row is used as the student id, and position 1 as the name
        // shown in the success message.
        String[] user = new DatabaseHelper(this, sharedPreferences.getInt("activeUser", 0)).getInfoData(sharedPreferences.getInt("activeUser", 0));
        id = user[3];
        url+=id;
        myname = user[1];


        // The counts tell how many indexed keys to read, e.g. a count of 1 reads only
        // my_weekDaysOff0. A missing key gives 0 and no loop iterations.
        weekDaysOffLen = sharedPreferences.getInt("weekDaysOffLen", 0);
        officialDaysOffLen = sharedPreferences.getInt("officialDaysOffLen", 0);




        for(int pp=0;pp<weekDaysOffLen;pp++){
            weekDaysOff[pp] = sharedPreferences.getInt("my_weekDaysOff"+pp,0);
            Log.e("Off is",""+weekDaysOff[pp]);
        }
        for(int pp=0;pp<officialDaysOffLen;pp++){
            officialDaysOff[pp] = sharedPreferences.getInt("my_officialDaysOff"+pp,0);
        }
        //============================================================================================================================================
        //Calendar Configuration
        //----------------------------------------------------------------------------------------------------

        Date today = new Date();
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);

        final CalendarPickerView datePicker = findViewById(R.id.calendarr);
        // In RANGE mode the picker reports every day from the first tapped date to the second as
        // selected. Today is preselected.
        datePicker.init(today, nextYear.getTime())
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDate(today);




        //=================================================================================================
        //Button to add all selected dates to scrollable view
        //----------------------------------------------------------------------------------------------------
        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later taps on the calendar are not seen by the accept button until this button
                // is pressed again.
                dates = datePicker.getSelectedDates();
                datesSize = dates.size();
                ListView lvv = findViewById(R.id.lvconf);
                lvv.setAdapter(new CustomAdapter());


                rlDates.setVisibility(View.VISIBLE);
            }
        });

        datePicker.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // Calendar months are zero-based, hence the +1; 5 March 2021 shows as "5 3 2021".
                String cur = cal.get(Calendar.DAY_OF_MONTH) + " " + (cal.get(Calendar.MONTH) + 1) + " " + cal.get(Calendar.YEAR);
                Toast.makeText(Leaveapplication.this, cur, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });






        button.setOnClickListener(new View.OnClickListener(){


            @Override
            public void onClick(View v) {



                // One from[] per chosen date that is not the weekly day off, whether or not its
                // row has been drawn.
                String request = url;
                for (Date date : dates) {
                    if (!isDayOff(date))
                        request += "&from[]=" + date.getTime() / 1000;
                }
                applyVac(request);

            }
        });

    }
    //=========================================================

    void applyVac(String url){
        Log.e("Leave",url);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The status starts at a value other than 1, so a missing or unreadable "status"
                // field falls through to the retry message.
                int status = 8;
                try {
                    status = response.getInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("Leave","STatus is: "+status);
                if(status==1){

                    String txt = "You have applied for "+ myname + "'s leave";
                    Toast.makeText(Leaveapplication.this,txt,Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(Leaveapplication.this,"Soomething went wrong, Please retry after sometime",Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Leaveapplication.this,"Something went wrong, Please retry after sometime",Toast.LENGTH_SHORT).show();

            }
        });
        requestQueue.add(jsonObjReq);

        // MessageOther is started as soon as the request is queued, without waiting for the reply.
        // The toasts appear later, when the reply arrives.
        Intent i = new Intent(Leaveapplication.this,MessageOther.class);
        startActivity(i);

    }

    boolean isDayOff(Date date){
        // Pattern "u" gives the ISO weekday, 1 = Monday to 7 = Sunday. Adding 1 and wrapping 8 to
        // 1 moves it to 1 = Sunday to 7 = Saturday: Saturday 6 becomes 7, and Sunday 7 becomes 8
        // and then 1.
        DateFormat weekdayFormat = new SimpleDateFormat("u");
        int dayOfWeek = Integer.parseInt(weekdayFormat.format(date))+1;
        if(dayOfWeek>7)
            dayOfWeek = 1;
        return dayOfWeek==weekDaysOff[0];
    }

    //=========================================================
    //Custom Adapter
    //----------------------------------------------------------------------------------------------------
    class CustomAdapter extends BaseAdapter{



        @Override
        public int getCount() {

            // One row per captured date, so the list always matches the last snapshot.
            return dates.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused when offered, and a new row is inflated only when none is.
            if(convertView==null)
                convertView = getLayoutInflater().inflate(R.layout.vacationrvfile, parent, false);

            TextView tvvd = convertView.findViewById(R.id.tvvacdate);
            TextView tvvn = convertView.findViewById(R.id.tvvacnote);
            // Formats in the device's default zone and locale.
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");

            tvvd.setText(df.format(dates.get(position)));

            Log.e("Boolean",""+dates.get(position).getTime()/1000);

            if(isDayOff(dates.get(position))){

                tvvn.setText("Day Off");
            }
            else{
                // A recycled row may still show "Day Off" from an earlier date, so the note is
                // cleared explicitly.
                tvvn.setText("");
            }






            return convertView;
        }
    }
    //=========================================================

    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

}
