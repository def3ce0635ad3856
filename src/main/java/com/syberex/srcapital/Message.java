/*
 * Runs a chat screen with one contact whose id comes from the "tid" extra. It first shows the
 * conversation stored in the local database, then polls the server every 4 seconds and appends
 * only the messages past the count already shown. Typed messages appear at once and are sent by a
 * GET request. Each message the server confirms as sent, and each new message polled, passes
 * through updateLoopOfMessages. That method stores the message in the database, updates the
 * contact's summary row and writes it into a 20-slot ring in SharedPreferences.
 */
package com.syberex.srcapital;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Objects;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class Message extends AppCompatActivity {
    /**
     * The contact's id, parsed from the "tid" extra; it keys every database call and is the fromId
     * or toid of each request.
     */
    int tId;
    EditText msgEdit;
    RequestQueue reqQ;
    String startOfURL;
    /**
     * Next free slot of the 20-slot message ring kept in preferences, restored from
     * "my_loopOfMessage" so the ring continues across visits.
     */
    int loopOfMessage = 0;
    /**
     * id is the active user's id, taken from index 3 of getInfoData and sent as studentId or id in
     * the URLs.
     */
    String id, tName;
    DatabaseHelper myDb;
    ImageButton sendBtn;
    CustomAdapter customAdapter;
    ListView list;
    String receivedMsg = null;
    /**
     * Number of messages already shown for this contact; fetchMessages treats server entries from
     * this index on as new.
     */
    int counter = 0;
    Toolbar toolbar;
    Button leave;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        startOfURL = getString(R.string.startURL);
        // requireNonNull throws if the "tid" extra is absent, and parseInt throws if it is not an
        // integer, so this screen needs a numeric tid.
        tId = Integer.parseInt(Objects.requireNonNull(getIntent().getStringExtra("tid")));
        tName = getIntent().getStringExtra("tname");
        sendBtn = findViewById(R.id.btsend);
        msgEdit = findViewById(R.id.etmessage);
        list = findViewById(R.id.messages_view);

        SharedPreferences prefs = getSharedPreferences("your_preferences", MODE_PRIVATE);
        loopOfMessage = prefs.getInt("my_loopOfMessage", 0);
        myDb = new DatabaseHelper(Message.this, prefs.getInt("activeUser", 0));
        // Rewrites this contact's summary row with flag value 1 and its current last message text
        // before the list is built.
        resetNewMsg();
        id = myDb.getInfoData(prefs.getInt("activeUser", 0))[3];

        customAdapter = new CustomAdapter(Message.this);
        list.setAdapter(customAdapter);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = msgEdit.getText().toString();
                // The row is shown before the server answers; a failed send only shows a toast and
                // the row stays.
                customAdapter.addSentMsg(msg);
                msgEdit.setText("");
                sendMsg(msg);
            }
        });
        // Loads stored rows and starts polling; the scroll is posted, so it runs after the list
        // has its rows.
        getLastMessages();
        scrollMyListViewToBottom();
    }

    void resetNewMsg() {
        SharedPreferences prefs = getSharedPreferences("your_preferences", MODE_PRIVATE);
        // Index 1 of the summary row holds the last message text, which is written back unchanged.
        String[] lastMsgList = myDb.getMsgsListData(prefs.getInt("activeUser", 0), tId);
        String lastMsg = lastMsgList[1];
        myDb.updateMsgsListData(prefs.getInt("activeUser", 0), 1, tId, lastMsg);
    }

    private void getLastMessages() {
        SharedPreferences prefs = getSharedPreferences("your_preferences", MODE_PRIVATE);
        // Each row holds the direction at index 1 (0 sent, 1 received) and the text at index 4;
        // rows with any other direction are skipped.
        String[][] lastMsgList = myDb.getMessageData(prefs.getInt("activeUser", 0), tId);

        Log.e("Message Length is: ", lastMsgList.length + "");
        for (String[] msg : lastMsgList) {
            int stm = Integer.parseInt(msg[1]);
            String myMsg = msg[4];
            if (stm == 0) {
                Log.e("mysentMsg", myMsg);
                customAdapter.addSentMsg(myMsg);
            } else if (stm == 1) {
                Log.e("myReceivedMsg", myMsg);
                // messageId 0 keeps addReceivedMsg from storing a message that is already in the
                // database.
                customAdapter.addReceivedMsg(myMsg, 0);
            }
        }
        checkMessages();
    }

    void checkMessages() {
        final SharedPreferences prefs = getSharedPreferences("your_preferences", MODE_PRIVATE);
        // Seeding counter with the stored count means the first poll only adds server entries
        // beyond that many.
        counter = myDb.msgSize(prefs.getInt("activeUser", 0), tId);
        handler = new Handler();
        // First fetch after 500 ms; the runnable then re-posts itself every 4000 ms until
        // onDestroy clears the handler.
        handler.postDelayed(new Runnable() {
            public void run() {
                fetchMessages(tId);
                handler.postDelayed(this, 4000);
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The polling ends with the screen.
        handler.removeCallbacksAndMessages(null);
    }

    void fetchMessages(int fromId) {
        String url = startOfURL + "messageinfo/message.php?studentId=" + id + "&fromId=" + fromId;
        if (reqQ == null) {
            reqQ = FetchData.queue(Message.this);
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int count = response.getJSONArray("message").length();
                            Log.e("Messaage", "message saved counter is " + counter + " and message received counter is " + count);
                            // Example: counter 5 and 7 server entries add indices 5 and 6, then
                            // counter becomes 7; an equal or smaller count adds nothing.
                            if (counter < count) {
                                Log.e("Messaagee", "Updated");
                                for (int i = counter; i < count; i++) {
                                    String s = response.getJSONArray("message").getJSONObject(i).getString("message");
                                    int messageId = response.getJSONArray("message").getJSONObject(i).getInt("messageId");
                                    // A nonzero messageId makes addReceivedMsg persist the message
                                    // through updateLoopOfMessages.
                                    customAdapter.addReceivedMsg(s, messageId);
                                }
                                counter = count;
                            }
                        } catch (JSONException e) {
                            Log.e("Nott Found", "error");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Message", error.toString());
            }
        });
        reqQ.add(jsonObjectRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    void sendMsg(final String msg) {
        // Uri.encode keeps spaces, '&' and other reserved characters in the text from breaking the
        // query string.
        String url = startOfURL + "messageupdate/updatemessage.php?id=" + id + "&toid=" + tId + "&message=" + Uri.encode(msg);
        Log.e("URL is", url);
        if (reqQ == null) {
            reqQ = FetchData.queue(Message.this);
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int updated = response.getInt("status");
                            // A nonzero status is taken as the message id to store; 0 means the
                            // server did not accept it.
                            if (updated != 0) {
                                updateLoopOfMessages(updated, msg, 0);
                                Toast.makeText(Message.this, "Message is sent", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(Message.this, "Message is not sent: Error", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Log.e("Not Found", e.getLocalizedMessage());
                            Toast.makeText(Message.this, "Message is not sent: Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Message.this, "Message is not sent: Error", Toast.LENGTH_SHORT).show();
            }
        });
        reqQ.add(jsonObjectRequest);
    }

    /**
     * Posting to the list's queue lets the selection happen after the adapter's latest change is
     * laid out.
     */
    private void scrollMyListViewToBottom() {
        list.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                list.setSelection(customAdapter.getCount() - 1);
            }
        });
    }

    /**
     * Keeps its own listItems instead of ArrayAdapter's storage, so getCount and getItem are
     * overridden. Positions in mSeparatorsSet are received rows and every other position is a sent
     * row.
     */
    class CustomAdapter extends ArrayAdapter<String> {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_SEPARATOR = 1;
        private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
        final ArrayList<String> listItems = new ArrayList<>();
        private TreeSet<Integer> mSeparatorsSet = new TreeSet<>();
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        CustomAdapter(@NonNull Context context) {
            // Layout id 0 is passed because getView inflates its own two layouts.
            super(context, 0);
        }

        void addSentMsg(String msg) {
            listItems.add(msg);
            notifyDataSetChanged();
        }

        void addReceivedMsg(String msg, int messageId) {
            listItems.add(msg);
            // Marks the index of the row just added as received.
            mSeparatorsSet.add(listItems.size() - 1);
            if (messageId != 0) {
                updateLoopOfMessages(messageId, msg, 1);
            }
            notifyDataSetChanged();
            Log.e("Messaagee", "added");
        }

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public String getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, sent and received. getView inflates a new row for each call and does
            // not reuse convertView.
            return TYPE_MAX_COUNT;
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            int rowType = getItemViewType(position);
            switch (rowType) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.mymessagervfile, parent, false);
                    TextView myText = convertView.findViewById(R.id.tvmymsg);
                    myText.setText(listItems.get(position));
                    break;
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.theirmessagervfile, parent, false);
                    TextView theirText = convertView.findViewById(R.id.tvtheirmsg);
                    theirText.setText(listItems.get(position));
                    Log.e("Message", "Message received");
                    break;
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Persists one message; sentOrReceived is 0 for sent and 1 for received, and an id of -1 is
     * replaced by a timestamp.
     */
    void updateLoopOfMessages(int id, String msg, int sentOrReceived) {
        // Called for each stored message, so the list follows the newest one.
        scrollMyListViewToBottom();
        SharedPreferences prefs = getSharedPreferences("your_preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        myDb.updateMsgsListData(prefs.getInt("activeUser", 0), 1, tId, msg);
        if (id == -1) {
            // Uses current Unix seconds, for example 12345678 ms gives 12345.
            id = (int) (System.currentTimeMillis() / 1000);
        }
        myDb.insertMessageData(prefs.getInt("activeUser", 0), id, sentOrReceived, tId, tName, msg);

        // The direction is stored plus one, so sent is saved as 1 and received as 2.
        editor.putInt("mystm" + loopOfMessage, sentOrReceived + 1);
        editor.putString("myMessage" + loopOfMessage, msg);
        loopOfMessage = loopOfMessage + 1;
        // The ring wraps after slot 19 back to 0, overwriting the oldest of the 20 entries.
        if (loopOfMessage >= 20) {
            loopOfMessage = 0;
        }
        editor.putInt("my_loopOfMessage", loopOfMessage);
        editor.apply();
    }

}
