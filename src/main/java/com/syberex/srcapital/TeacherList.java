/*
 * Shows the teachers stored locally for the active user, each with the last message, and polls the
 * server every 2 seconds for new messages from every teacher. onResume fills four parallel arrays
 * from the local database, reads the student id, starts the polling loop and attaches a fresh
 * adapter; onPause removes the pending polls. A poll response holding more messages than are saved
 * for that teacher saves the extra ones, updates that teacher's list entry and makes the adapter
 * reload the arrays. Tapping a row opens Message for that teacher and closes this screen.
 */
package com.syberex.srcapital;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherList extends AppCompatActivity {
    Toolbar toolbar;
    DatabaseHelper myDb;
    SharedPreferences sharedPreferences;
    CustomAdapter customAdapter;
    String startOfURL;
    /**
     * Row count for the adapter; tID, tName, tLastMsg and tStatus are parallel arrays of this
     * length, indexed by list position.
     */
    int tCount;
    String[] tID;
    String[] tName;
    String[] tLastMsg;
    String[] tStatus;
    /**
     * Student id of the active user, sent with every poll.
     */
    String id;
    RequestQueue reqQ;
    int counter;
    Handler handler;


    @Override
    protected void onResume() {
        super.onResume();
        startOfURL = getString(R.string.startURL);
        sharedPreferences = getSharedPreferences("your_preferences", MODE_PRIVATE);
        // The active user's row id, saved at login, selects both the helper and the rows read
        // below; 0 is used when none is saved.
        myDb = new DatabaseHelper(this, sharedPreferences.getInt("activeUser", 0));
        String[][] teachers = myDb.getTeacherData(sharedPreferences.getInt("activeUser", 0));
        tCount = teachers.length;
        sizeArrays();
        int i = 0;
        for (String[] us : teachers) {
            tID[i] = us[0];
            tName[i] = us[1];
            // Element 0 of the teacher's list entry is its status and element 1 its last message
            // text.
            String[] msgsList = myDb.getMsgsListData(sharedPreferences.getInt("activeUser", 0), Integer.parseInt(us[0]));
            tLastMsg[i] = msgsList[1];
            tStatus[i] = msgsList[0];
            i++;
        }
        // Column 3 of the profile row holds the student id.
        id = myDb.getInfoData(sharedPreferences.getInt("activeUser", 0))[3];
        // Polling starts before the adapter exists, but the first poll runs 500 ms later on this
        // same thread, so customAdapter is set by the time a response arrives.
        checkMessages(teachers);

        final ListView listView = findViewById(R.id.lvtlist);
        customAdapter = new CustomAdapter();
        listView.setAdapter(customAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_list);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // onResume starts the polling again.
        handler.removeCallbacksAndMessages(null);
    }

    /** Makes the row arrays as long as the teacher list. */
    void sizeArrays() {
        tID = new String[tCount];
        tName = new String[tCount];
        tLastMsg = new String[tCount];
        tStatus = new String[tCount];
    }

    void checkMessages(final String[][] res) {
        // A new Handler is made on each resume, which is why onPause must clear it or the old loop
        // would keep polling.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // One request is sent per teacher on each pass, so five teachers mean five
                // requests every 2 seconds.
                for (String[] p : res) {
                    fetchMessages(Integer.parseInt(p[0]), p[1]);
                }
                // The runnable posts itself again, so polling continues until onPause removes it.
                handler.postDelayed(this, 2000);
            }
        }, 500);


    }


    void fetchMessages(final int tid, final String tname) {
        counter = 0;

        String url = startOfURL + "messageinfo/message.php?studentId=" + id + "&fromId=" + tid;
        Log.e("URL is", url);
        // The queue is fetched once and reused by later polls.
        if (reqQ == null) {
            reqQ = FetchData.queue(this);
        }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int msgcounter;
                // Counted from this teacher's saved messages, so a conversation already read is
                // not marked new again on the next poll.
                int counter = myDb.msgSize(sharedPreferences.getInt("activeUser", 0), tid);
                try {
                    msgcounter = response.getJSONArray("message").length();
                    Log.e("Messaage", "message saved counter is " + counter + " and message received counter is " + msgcounter);
                    // Only messages beyond the saved count are stored: with 3 saved and 5
                    // received, indexes 3 and 4 are inserted and index 4 becomes the teacher's
                    // last message.
                    if (counter < msgcounter) {
                        Log.e("Messaagee", "Updated");
                        for (int j = counter; j < msgcounter; j++) {
                            String msg = response.getJSONArray("message").getJSONObject(j).getString("message");
                            int msgId = response.getJSONArray("message").getJSONObject(j).getInt("messageId");
                            myDb.insertMessageData(sharedPreferences.getInt("activeUser", 0), msgId, 1, tid, tname, msg);
                            if (j == msgcounter - 1) {
                                // Status 0 marks the conversation as having new messages; getView
                                // paints such rows green.
                                myDb.updateMsgsListData(sharedPreferences.getInt("activeUser", 0), 0, tid, msg);
                            }
                        }
                        // Rebuilds the arrays from the database so the new last message and status
                        // show at once.
                        customAdapter.refreshData();
                        counter = msgcounter;

                    }
                } catch (JSONException e) {
                    Log.e("Nott Found", "error");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TeacherList", error.toString());
            }
        });
        reqQ.add(req);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the activity's parallel arrays directly, so any change to them must be followed by
     * notifyDataSetChanged, as refreshData does.
     */
    class CustomAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        /**
         * Repeats the loading done in onResume, then tells the ListView to redraw; tCount may
         * change if the stored teacher list changed.
         */
        void refreshData() {
            String[][] teachers = myDb.getTeacherData(sharedPreferences.getInt("activeUser", 0));
            tCount = teachers.length;
            sizeArrays();

            int i = 0;
            for (String[] us : teachers) {
                tID[i] = us[0];
                tName[i] = us[1];
                String[] msgsList = myDb.getMsgsListData(sharedPreferences.getInt("activeUser", 0), Integer.parseInt(us[0]));
                tLastMsg[i] = msgsList[1];
                tStatus[i] = msgsList[0];
                i++;
            }
            notifyDataSetChanged();

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.tlistrvfile, parent, false);
            }
            TextView tvTName = convertView.findViewById(R.id.tvTName);
            TextView tvLMsg = convertView.findViewById(R.id.tvLastMessage);

            tvTName.setText(tName[position]);
            tvLMsg.setText(tLastMsg[position]);

            // A status of "0" (unread, as set by the poll) gets a green background; every other
            // status is cleared to transparent, which recycled row views need.
            if (tStatus[position].equals("0")) {
                convertView.setBackgroundColor(Color.parseColor("#00ff00"));
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

            // The listener is rebound on every getView so a recycled view opens the teacher at its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TeacherList.this, Message.class);
                    intent.putExtra("tid", tID[position]);
                    intent.putExtra("tname", tName[position]);
                    startActivity(intent);
                    // This screen is closed, so it is built again through onResume when the user
                    // comes back.
                    finish();
                }
            });

            return convertView;
        }
    }
}
