/*
 * Shows two lists built from saved preferences: events the student can register for, and all
 * events with their dates. onCreate reads the counts and values saved under indexed keys, fills
 * fixed arrays, and gives each list a BaseAdapter that reads those arrays by position. A register
 * button sends the event id and the active student's details to the server in a GET request and
 * shows the result in a toast.
 */
package com.syberex.srcapital;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class All_Events_list extends AppCompatActivity {
    int noOfEvents;
    String[] myEvent = new String[50];
    String[] myEventRegister = new String[50];
    int[] myEventID = new int[50];
    String[] myEventDate = new String[50];
    SimpleDateFormat sdf;
    int noOfEventRegister;
    String name,stuId;
    String startOfURL;
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all__events_list);

        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        startOfURL = getString(R.string.startURL);
        SharedPreferences sharedPreferences= getSharedPreferences("your_preferences",Context.MODE_PRIVATE);
        noOfEvents = sharedPreferences.getInt("my_noOfEvents",0);
        // If no count was saved, the default of 1 still shows one register row, filled with the
        // "Empty" default.
        noOfEventRegister = sharedPreferences.getInt("my_noOfEventRegister",1);
        if (noOfEventRegister>0) {
            String[] user = new DatabaseHelper(this, sharedPreferences.getInt("activeUser", 0)).getInfoData(sharedPreferences.getInt("activeUser", 0));
            // Column 3 of the active user's record is sent as stuid and column 1 as name.
            stuId=user[3];
            name=user[1];

            // Fills the arrays in reverse of saved order. With 3 entries, saved index 2 goes to
            // row 0, 1 to row 1, and 0 to row 2, so the highest saved index is listed first.
            for(int i=noOfEventRegister-1,j=0;i>=0;i--,j++)

            {
                myEventRegister[j] = sharedPreferences.getString("my_eventRegister" + i, "Empty");
                myEventID[j] = sharedPreferences.getInt("my_eventID" + i,0);

            }
            ListView mylvEventRegister = findViewById(R.id.lveventregister);
            RegisterAdapter registerAdapter = new RegisterAdapter();
            mylvEventRegister.setAdapter(registerAdapter);
        }

        sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);
            // Dates are shown in the fixed GMT+5:30 zone, whatever the device zone is.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));

        for(int i=0;i<noOfEvents;i++)
        {
            myEvent[i] = sharedPreferences.getString("my_events"+i,"Empty");
            Long timeStamp =sharedPreferences.getLong("my_calendar"+i,0);
            // The saved value is in seconds and is multiplied by 1000 to give milliseconds. A
            // missing key gives 0, which prints as 01/01/1970 in this zone.
            String dateString = sdf.format(timeStamp*1000);
            myEventDate[i]=dateString;

        }
        ListView mylvEvents = findViewById(R.id.lvallevents);
        CustomAdapter customAdapter = new CustomAdapter();
        mylvEvents.setAdapter(customAdapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    class RegisterAdapter extends BaseAdapter {

        @Override
        public int getCount() { return noOfEventRegister;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if(view==null)
                view= getLayoutInflater().inflate(R.layout.eventsregisterrvfile, viewGroup, false);

            TextView register = view.findViewById(R.id.tvregister);
            Button registerEvent = view.findViewById(R.id.btregister);
            register.setText(myEventRegister[i]);
            registerEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The event id is written as a plain number, while stuid and name go through
                    // Uri.encode so that spaces and symbols in them keep the query string valid.
                    String updateURL=startOfURL+"registerupdate/updateregister.php"+"?id="+myEventID[i]+"&stuid="+Uri.encode(stuId)+"&name="+Uri.encode(name);
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.get(updateURL, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            Toast.makeText(All_Events_list.this,"Registered",Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            // The toast shows the HTTP status code, which is 0 when no response
                            // was received.
                            Toast.makeText(All_Events_list.this,"Message is not sent: Error"+statusCode,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            return view;
        }
    }


    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return noOfEvents;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view==null)
                view = getLayoutInflater().inflate(R.layout.alleventsrvfile, viewGroup, false);

            TableRow row = view.findViewById(R.id.trevent);
            // Odd rows are tinted dark orange and even rows are reset to transparent. The reset is
            // needed because a recycled view may still carry the tint of an odd row.
            if(i%2!=0)
                row.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.darkorange));
            else
                row.setBackgroundColor(Color.TRANSPARENT);
            TextView date = view.findViewById(R.id.tvevents1);
            TextView event = view.findViewById(R.id.tvevents2);
            date.setText(myEventDate[i]);
            event.setText(myEvent[i]);


            return view;
        }
    }
}
