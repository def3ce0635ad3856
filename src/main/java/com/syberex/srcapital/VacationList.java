/*
 * Lists the student's leave applications as fetched from the server. onCreate builds the request
 * URL from the stored student id, fetches once, and starts a loop that fetches again every 20
 * seconds until onDestroy. Each response is parsed in MyDataAsyncTask into the fixed 100-slot date
 * and status arrays; onPostExecute then sets the entry count, copies the entries into preferences
 * and attaches the adapter. The floating button opens Leaveapplication.
 */
package com.syberex.srcapital;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VacationList extends AppCompatActivity {
    ListView list;
    CustomAdapter customAdapter;
    Handler handler;
    String url;
    String startOfURL;
    /**
     * Fixed capacity: responses with more than 100 entries are cut to the first 100.
     */
    String[] date=new String[100];
    String[] status=new String[100];
    /**
     * Number of filled slots, set only in onPostExecute once parsing has finished; the adapter
     * shows this many rows.
     */
    int noOfVacation;

            @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacation_list);

                startOfURL = getString(R.string.startURL);
                url = startOfURL + "myvacationinfo/myvacation.php?studentId=";
                SharedPreferences sharedPreferences = getSharedPreferences("your_preferences", MODE_PRIVATE);
                // Column 3 of the active user's profile row is the student id that completes the
                // URL below.
                String rno = new DatabaseHelper(this, sharedPreferences.getInt("activeUser", 0)).getInfoData(sharedPreferences.getInt("activeUser", 0))[3];

                FloatingActionButton floatingActionButton = findViewById(R.id.floatVac);
                floatingActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(VacationList.this, Leaveapplication.class);
                        startActivity(intent);
                    }
                });

                url = url + rno;

                // The first fetch runs at once; checkLoop's first fetch follows 500 ms later, then
                // one every 20 seconds.
                FetchVacations();

                list = findViewById(R.id.lvvacation);
                customAdapter = new CustomAdapter();
                checkLoop();



    }
            /**
             * The runnable re-posts itself after each fetch, forming a loop that only onDestroy's
             * removeCallbacksAndMessages stops.
             */
            void checkLoop(){
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("runnable", "every 20 sec");
                        FetchVacations();
                        handler.postDelayed(this, 20000);
                    }
                }, 500);
            }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The 20-second refresh ends with the screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Each call queues one GET on the shared queue; parsing is handed to MyDataAsyncTask so the
     * main thread only reads the array out of the response.
     */
    void FetchVacations() {

        Log.e("URL", url + "");
        RequestQueue requestQueue = FetchData.queue(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray jsonArray = null;
                try {
                    jsonArray = response.getJSONArray("myvacation");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A response without a "myvacation" array shows a message and leaves the current
                // list untouched.
                if (jsonArray != null) {
                    new MyDataAsyncTask(VacationList.this).execute(jsonArray);

                } else {

                    Toast.makeText(VacationList.this, "Some Problem Occured", Toast.LENGTH_SHORT).show();
                }
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Rest Response Class", error.toString());

            }
        });
        requestQueue.add(jsonObjectRequest);

    }

    static class MyDataAsyncTask extends AsyncTask<JSONArray,Void,String>{
        private WeakReference<VacationList> activityReference;
        /** Entries read, at most the 100 that date and status hold. */
        private int count;

        MyDataAsyncTask(VacationList context){
                activityReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(JSONArray... params) {
                final VacationList activity = activityReference.get();
                if(activity == null || activity.isFinishing()) return "Unsuccessful";

                JSONArray vacation = params[0];
                // Clamped to the array size: 130 entries give a count of 100, 3 entries give 3.
                count = Math.min(vacation.length(), activity.date.length);

            try {

                for (int i = 0; i < count; i++) {
                    JSONObject vacationObject = vacation.getJSONObject(i);
                    activity.date[i] = vacationObject.getString("date");
                    activity.status[i] = vacationObject.getString("status");
                }
                }
                catch(JSONException ex){
                    // A malformed entry stops the loop; slot 0 is blanked but count keeps its
                    // value, so onPostExecute still publishes that many slots.
                    activity.date[0] = "";
                    activity.status[0] = "";
            }
                return null;
        }

        @Override
        protected void onPostExecute(String s) {
            final VacationList activity = activityReference.get();
            if(activity == null || activity.isFinishing()) return;

            SharedPreferences preferences = activity.getSharedPreferences("your_preferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // The list shows the new entries only once all of them are read.
            activity.noOfVacation = count;
            // Entries are mirrored into preferences under indexed keys such as "my_vacdate0" and
            // "my_vacstatus0", with the count under "noOfVacation".
            editor.putInt("noOfVacation", activity.noOfVacation);
            for (int i = 0; i < activity.noOfVacation; i++) {
                editor.putString("my_vacdate" + i, activity.date[i]);
                editor.putString("my_vacstatus" + i, activity.status[i]);
            }
            // Setting the adapter again makes the ListView read the new noOfVacation and redraw
            // every row.
            activity.list.setAdapter(activity.customAdapter);
            editor.apply();
        }
    }

    class CustomAdapter extends BaseAdapter {

         @Override
        public int getCount() {
            return noOfVacation;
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
                if (convertView == null) {
                    convertView=getLayoutInflater().inflate(R.layout.vacationrvfile,parent,false);
                }
                TextView date=convertView.findViewById(R.id.tvvacdate);
                TextView status=convertView.findViewById(R.id.tvvacnote);
                String vacationStatus;
                // A date of "0" is shown as no application instead of being formatted as a time.
                if(!VacationList.this.date[position].equals("0")) {
                DateFormat day = new SimpleDateFormat("dd/MM/yyyy");
                    // server sends the date in seconds
                    date.setText(day.format(Long.parseLong(VacationList.this.date[position])*1000));
                }
                else{
                    date.setText("No Vacation Applied");
                }

                // Only "-1", "1" and "2" have their own labels; any other status text, including
                // "0", is shown as "Rejected".
                switch (VacationList.this.status[position]){
                    case "-1":  vacationStatus = "Pending"; break;
                    case "1": vacationStatus = "Accepted"; break;
                    case "2": vacationStatus = "Empty"; break;
                    default:vacationStatus = "Rejected";
                }
                status.setText(vacationStatus);
            return convertView;
        }
    }
}
