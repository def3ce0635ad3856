/*
 * Polls a server for per-student update codes and turns each code into a system notification. When
 * the broadcast arrives, onReceive loads every stored user from DatabaseHelper, builds a query of
 * their roll numbers and fills the static lookup tables, then CheckData sends one Volley GET. The
 * JSON reply is kept in the static stResp, and NotifyTask parses it on a background thread into
 * the static updateInfo, noOfUpdates and updatedUsers arrays. Its onPostExecute then posts the
 * notifications and writes flags to the shared preferences. PollTask is a variant that starts
 * NotifyTask only when the reply's "main" counter is non-zero.
 */
package com.syberex.srcapital;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Holds the last server reply; it is static so that the tasks, which are static nested
     * classes, can read what the Volley listener stored.
     */
    static JSONObject stResp;
    static int updateCounter;
    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editor;
    static String[] updateCounters = new String[7];
    static int activeUsersCount;
    /**
     * Message text indexed by update code 1 to 8; index 0 is never set, and the code picks the
     * notification title with it.
     */
    static String[] toastMsg = new String[9];

    static int noOfUsersUpdated;
    static int[] notificationId = new int[9];
    String tag="Notificationn";
    String startOfUrl;
    /**
     * Indexed from 1 by each user's position in getInfoDataAll, the same n that is sent as uN. The
     * notification code indexes these arrays with the user numbers the server returns.
     */
    static String[] stuName = new String[54];
    static String[] stuID = new String[5];
    DatabaseHelper myDb;
    RequestQueue reqQ;

    /**
     * Row i holds the codes for the i-th user in the reply's "users" array; noOfUpdates[i] says
     * how many columns of that row are filled, and updatedUsers[i] holds that user's number.
     */
    static int updateInfo[][] = new int[5][10];
    static int totalUpdates;
    static int noOfUpdates[] = new int[5];
    static int[] updatedUsers = new int[5];

    StringBuilder rollNoString;

    String rollno;

    @Override
    public void onReceive(Context context, Intent intent) {

        startOfUrl = context.getString(R.string.startURL);
        SharedPreferences sharedPreferences = context.getSharedPreferences("your_preferences", Context.MODE_PRIVATE);
        // The database is opened for the stored active user, or for user 0 if none was saved.
        myDb = new DatabaseHelper(context, sharedPreferences.getInt("activeUser", 0));
        Log.e("Alarm Reveiver", "Check 0");

        String[][] infoDataAll = myDb.getInfoDataAll();
        // Starting at 1 makes the first stored user u1 and puts it at index 1 of stuName and
        // stuID.
        int i=1;
        String temp="";
        rollNoString = new StringBuilder();
        activeUsersCount = infoDataAll.length;
        for(String[] data: infoDataAll){
            stuName[i]=data[1];
            stuID[i]=data[0];
            if(i==0) temp="";
            else  temp="&";
            // Each user adds &uN=<column 3>. For two users with column 3 values 11 and 12, this
            // gives "&u1=11&u2=12".
            rollNoString.append(temp).append("u").append(i).append("=").append(data[3]);
            i++;
        }

        toastMsg[1]="Homework Updated";
        toastMsg[2]="Attendance Updated";
        toastMsg[3]="Fees Updated";
        toastMsg[4]="Exams Updated";
        toastMsg[5]="Gallery Updated";
        toastMsg[6]="Notice Updated";
        toastMsg[7]="Message Received";
        toastMsg[8]="Events Updated";

        notificationId[1]=1111;
        notificationId[2]=2222;
        notificationId[3]=3333;
        notificationId[4]=4444;
        notificationId[5]=5555;
        notificationId[6]=6666;
        notificationId[7]=7777;
        notificationId[8]=8888;

        // Runs last because the reply handling reads stuName, stuID and toastMsg, which are filled
        // above.
        CheckData(context);

    }

   void CheckData(final Context context){

        SharedPreferences sharedPreferences=context.getSharedPreferences("your_preferences", Context.MODE_PRIVATE);
        String askURL =  startOfUrl + "apis/updatecounterinfo1/updatecounter1.php?" + rollNoString;
        Log.e("Update Check Running", ""+ askURL);

        if (reqQ == null) {
            reqQ = FetchData.queue(context);
        }
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, askURL, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // Volley delivers this callback on the main thread. The reply is
                            // stored in the static field before NotifyTask is started, because
                            // NotifyTask reads nothing else.
                            stResp = response;
                            try {
                                // If "main" is missing, the error is only logged and NotifyTask
                                // still runs.
                                updateCounter = stResp.getInt("main");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            new NotifyTask(context).execute();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or parse error only a log line is written, and no notification
                    // is posted.
                    Log.e("Enter Correct Info", "" + error.toString());
                }
            });
            reqQ.add(request);

    }

    static class NotifyTask extends AsyncTask<Void, Void, Void> {
        boolean toRun =true;

        private WeakReference<Context> activityReference;

        NotifyTask(Context context) {
            activityReference = new WeakReference<>(context);
         }

        @Override
        protected Void doInBackground(Void... voids) {

            Context context = activityReference.get();
            try {
                // Example reply {"main":1,"users":[2],"2":[1,6]}: one user is updated,
                // updatedUsers[0]=2, updateInfo[0] gets 1 and 6, and noOfUpdates[0]=2.
                noOfUsersUpdated = stResp.getJSONArray("users").length();
                int i=0;
                while(i<noOfUsersUpdated){
                    int userId = stResp.getJSONArray("users").getInt(i);
                    updatedUsers[i]=userId;
                    // An empty code array leaves no codes for this user.
                    noOfUpdates[i]=0;
                    int j=0;
                    // Each user's codes sit under a key that is the user number written as a
                    // string.
                    while(j<stResp.getJSONArray(""+userId).length()){
                        updateInfo[i][j] = stResp.getJSONArray(""+userId).getInt(j);
                        noOfUpdates[i]=j+1;
                        Log.e("AlarmReceiver"," k is "+ j);

                        j++;
                    }
                    i++;
                }


            } catch (Exception e) {
                // No notification is built from a response read only in part.
                noOfUsersUpdated=0;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Context context = activityReference.get();
            if(toRun) {
                // One editor collects every write below, and it is applied once per posted
                // notification.
                SharedPreferences.Editor editor = context.getSharedPreferences("your_preferences", Context.MODE_PRIVATE).edit();

                int i=0;
                while(i<noOfUsersUpdated){
                    Log.e("No of updates", ""+ noOfUpdates[i]);
                    String updated;
                    int j=0;
                    while(j<(noOfUpdates[i])){
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        Intent notificationIntent = new Intent(context, MainActivity.class);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Every notification uses request code 0 and the same intent, so all of
                        // them share one PendingIntent. A tap opens MainActivity, clearing
                        // activities above an existing instance of it.
                        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String CHANNEL_ID = "default";
                            CharSequence name = "Daily Notification";
                            String Description = "Daily Notification";
                            int importance = NotificationManager.IMPORTANCE_DEFAULT;
                            // The channel id "default" must match the one given to the builder
                            // below.
                            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                            mChannel.setDescription(Description);
                            if (notificationManager != null) {
                                notificationManager.createNotificationChannel(mChannel);
                            }
                        }

                        updated="";
                        // Codes 1 to 4 get the student's name as a prefix and make that student
                        // the active user, so the last such code processed decides activeUser. For
                        // example, code 2 for user 2 gives "<stuName[2]>'s Attendance Updated",
                        // while code 6 gives just "Notice Updated".
                        if(updateInfo[i][j]<5){
                            updated=stuName[updatedUsers[i]]+"'s ";
                            editor.putInt("activeUser", Integer.parseInt((stuID[updatedUsers[i]])));

                        }
                        Notification.Builder nb;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            nb = new Notification.Builder(context, "default");
                        } else {
                            // Before API 26 notifications have no channel.
                            nb = new Notification.Builder(context);
                        }
                        nb.setAutoCancel(true)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setWhen(System.currentTimeMillis())
                                .setSmallIcon(R.mipmap.sr_capital)
                                .setTicker("")
                                .setContentTitle(updated+toastMsg[updateInfo[i][j]])
                                .setContentText("Click here to view")
                                .setContentInfo("INFO")
                                .setContentIntent(intent);
                        // Sets a per-student "doUpdate" flag keyed by the student's id, not by the
                        // user number.
                        editor.putBoolean("doUpdate"+stuID[updatedUsers[i]],true);
                        editor.apply();
                        if (notificationManager != null) {
                            // The notification id is the update code itself. A second update of
                            // the same kind, even for another student, replaces the earlier
                            // notification rather than adding one.
                            notificationManager.notify(updateInfo[i][j], nb.build());
                        }
                        j++;
                    }
                    i++;
                }
            }

        }
    }

    /**
     * Re-reads "main" from stResp in the background and starts NotifyTask only when it is
     * non-zero. It returns early if the context has already been collected.
     */
    static class PollTask extends AsyncTask<Void, Void, Void> {
        boolean toRun =true;

        private WeakReference<Context> activityReference;

        PollTask(Context context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Context context = activityReference.get();
            if (context == null)
                return null;

            try {
                updateCounter = stResp.getInt("main");

            } catch (Exception e) {
                // If stResp holds no "main", toRun stops onPostExecute from acting on a stale
                // counter.
                toRun=false;
                e.printStackTrace();
            }
            Log.e("Alarm Receiver", "Check 1 and counter is " + updateCounter);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Context context = activityReference.get();
            if (context == null)
                return;

            if(toRun) {
                sharedPreferences = context.getSharedPreferences("your_preferences", Context.MODE_PRIVATE);
                // A counter of 0 means nothing changed, and NotifyTask is not started.
                if (updateCounter!=0) {

                    Log.e("Alarm Reveiver", "Check 2");
                    new NotifyTask(context).execute();
                }
            }

        }
    }

}
