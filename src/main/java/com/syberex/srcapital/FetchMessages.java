/*
 * Pulls the message history between the logged-in student and one sender from the server, and
 * stores the messages that are not yet saved locally. The constructor picks the active user's
 * database from shared preferences and reads the base URL from resources. fetchMessages then
 * queues a GET request on the shared Volley queue and returns at once. The response listener
 * compares the server's message count with the saved count for that sender and writes only the
 * messages beyond that count, so the code relies on the server list keeping the saved order and
 * only growing at its end.
 */
package com.syberex.srcapital;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchMessages {

    /**
     * Base address from the startURL string resource; each request URL is built by appending a
     * path to it.
     */
    String startOfURL;
    private Context mCtx;
    DatabaseHelper myDb;

    RequestQueue reqQ;
    /**
     * Rows of [text, id] for the latest batch of new messages; set to null when a response brings
     * nothing new.
     */
    String[][] msgData;
    String rollno;
    FetchMessages(String roll,Context ctx){
        rollno=roll;
        mCtx=ctx;
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences("your_preferences", Context.MODE_PRIVATE);
        // Opens the database for the user stored under "activeUser", or for user 0 when none has
        // been stored.
        myDb=new DatabaseHelper(mCtx,sharedPreferences.getInt("activeUser",0));
        startOfURL=ctx.getString(R.string.startURL);
    }

    /**
     * Asks for the conversation with toID. Nothing comes back from this call: the answer arrives
     * later and goes into the database.
     */
    void fetchMessages(int toID,String name){
        // rollno and toID go into the query string exactly as given.
        String url=startOfURL+"apis/messageinfo/message.php?studentId="+rollno+"&fromId="+toID;
        // The app's shared queue, taken on first use.
        if(reqQ==null) {
            reqQ = FetchData.queue(mCtx);
        }
        JsonObjectRequest obreq=new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            SharedPreferences sharedPreferences = mCtx.getSharedPreferences("your_preferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            int msgNoServer=response.getJSONArray("message").length();
                            // With an empty array, a "No Messages" row is written to the message
                            // list for toID; the count check below then finds nothing new.
                            if(msgNoServer==0) {
                                myDb.insertMsgsListData(sharedPreferences.getInt("activeUser", 0), 1, toID,"No Messages");

                            }
                            int msgNoSaved=myDb.msgSize(sharedPreferences.getInt("activeUser", 0),toID);
                            Log.e("Message","message saved counter is "+msgNoSaved+" and message received counter is "+msgNoServer);
                            // Example: with 3 saved and 5 on the server, newMessages is 2, and the
                            // loop copies server positions 3 and 4 into msgData rows 0 and 1. The
                            // variable a indexes the server array and i indexes msgData.
                            if(msgNoSaved<msgNoServer){
                                int newMessages = msgNoServer - msgNoSaved;
                                msgData = new String[newMessages][2];
                                int i = 0;
                                for (int a = msgNoSaved; a < msgNoServer; a++) {
                                        msgData[i][0] = response.getJSONArray("message").getJSONObject(a).getString("message");
                                        msgData[i][1] = response.getJSONArray("message").getJSONObject(a).getInt("messageId")+"";
                                    // A name of "0" still fills msgData but writes nothing to the
                                    // database.
                                    if(!name.equals("0")) {
                                        myDb.insertMessageData(sharedPreferences.getInt("activeUser", 0),Integer.parseInt(msgData[i][1]), 1, toID, name, msgData[i][0]);
                                        // Only the last new message, at index msgNoServer-1,
                                        // becomes the conversation's latest entry in the message
                                        // list.
                                        if(a==msgNoServer-1){
                                            myDb.updateMsgsListData(sharedPreferences.getInt("activeUser",0),0,toID,msgData[i][0]);
                                        }
                                    }
                                    i++;
                                }
                                // Stores the server count after each batch; apply writes it to
                                // disk asynchronously.
                                editor.putInt("my_uCounter6", msgNoServer);
                                editor.apply();
                            }
                            else {
                                msgData=null;
                            }
                        } catch (JSONException e) {
                            // A missing "message" array or field stops the handler; rows inserted
                            // before the failure stay in the database.
                            Log.e("Not Found",e.getLocalizedMessage());
                        }

                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){}
                }
        );

    reqQ.add(obreq);
    }
}
