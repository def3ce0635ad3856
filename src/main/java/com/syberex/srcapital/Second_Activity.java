/*
 * Logs a user in and opens the screen that matches the account's role. The login button checks
 * that both fields are filled and that the username is not already stored on the device, then
 * fetches the account record with Volley. If the record has an id, MyAsyncTask compares the typed
 * password with the bcrypt hash in the record and copies the profile fields onto this activity.
 * Back on the UI thread it stores a student's profile locally and saves the role in preferences,
 * then RegisterPhone sends the device string to the server and, on success, starts the next
 * screen. The disableButton flag and the greyed button colour block a second submission while a
 * request is running, and the failure paths clear both again.
 */
package com.syberex.srcapital;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.mindrot.jbcrypt.BCrypt;

public class Second_Activity extends AppCompatActivity {
    DatabaseHelper myDb;
    private String username;
    private String password;
    private EditText usernameEditText;
    private EditText passwordEditText;
    /**
     * Profile fields are public so the static MyAsyncTask can fill them in doInBackground and read
     * them back in onPostExecute.
     */
    public String fName;
    public String fatherName;
    public String dob;
    public String gender;
    public String phoneNo;
    public String studentClass;
    public String sec;
    public String address1;
    public String model;
    public String pno;
    public String pwd;
    public String role;
    /**
     * True from the moment a login request is sent until a failure resets it, so extra taps do
     * nothing meanwhile.
     */
    private boolean disableButton = false;

    SharedPreferences sharedPreferences;
    /**
     * One editor is shared by the whole login: onPostExecute queues the role and active user on it
     * and applies it, and RegisterPhone's success handler applies it again.
     */
    SharedPreferences.Editor editor;
    String startOfURL;
    /**
     * The device's ANDROID_ID followed by at most 10 characters of the model name, with whitespace
     * removed; it is sent to the server and stored as the user's model.
     */
    String phoneInfo;
    Button login;
    TextView fgtPswd;
    ProgressBar progressBar;

    /**
     * Treats the device as offline when there is no ConnectivityManager or no active network, so
     * the error listener can tell a server problem from a missing connection.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_);

        String modelName = Build.MODEL;
        // Caps the model name at 10 characters, so "Pixel 7 Pro XL" becomes "Pixel 7 Pr".
        if (modelName.length() > 10) {
            modelName = modelName.substring(0, 10);
        }
        startOfURL = getString(R.string.startURL);
        editor = getSharedPreferences("your_preferences", MODE_PRIVATE).edit();
        phoneInfo = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + modelName;
        // Whitespace is stripped because RegisterPhone appends phoneInfo to its URL without
        // encoding it.
        phoneInfo = phoneInfo.replaceAll("\\s+", "");
        myDb = new DatabaseHelper(this, 0);
        usernameEditText = findViewById(R.id.etusername);
        passwordEditText = findViewById(R.id.etpassword);
        progressBar = findViewById(R.id.progressbarsa);
        disableButton = false;

        login = findViewById(R.id.btslogin);
        fgtPswd = findViewById(R.id.btfgtpswd);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed values are kept in fields because the background task checks password
                // and RegisterPhone uses username after this listener has returned.
                username = usernameEditText.getText().toString();
                password = passwordEditText.getText().toString();
                if (!disableButton) {
                    // The guard tests each field separately, so a blank username or a blank
                    // password alone stops the login here.
                    if(passwordEditText.getText().toString().equals("")|| usernameEditText.getText().toString().equals("")) {
                        Toast.makeText(Second_Activity.this,"Username and Password field cannot be empty",Toast.LENGTH_SHORT).show();

                    }else {
                        // Column 3 of each stored row holds the student id, the same value
                        // onPostExecute inserts from username; a match means this account is
                        // already on the device, so the login stops and both fields are cleared.
                        String[][] allUsers = myDb.getInfoDataAll();
                        for (String[] us : allUsers) {
                            if (us[3].equals(username)) {
                                Toast.makeText(Second_Activity.this, us[1] + " is already Logged in, Press back button to go back or Login from another account", Toast.LENGTH_LONG).show();
                                usernameEditText.setText("");
                                passwordEditText.setText("");
                                return;
                            }
                        }
                        // The flag and the grey colour are set before the request is queued, so a
                        // second tap during the network round trip is ignored.
                        disableButton = true;
                        login.setBackgroundColor(getResources().getColor(R.color.disableButtonColor));
                        // Uri.encode keeps characters such as spaces or ampersands in the typed id
                        // from breaking the query string.
                        String url = startOfURL + "studentinfo2/student.php?studentId=" + Uri.encode(username);
                        progressBar.getIndeterminateDrawable().setColorFilter(Color.RED,
                                PorterDuff.Mode.MULTIPLY);
                        progressBar.setVisibility(View.VISIBLE);
                        FetchData.queue(Second_Activity.this).add(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                            public void onResponse(JSONObject response) {

                                Log.e("Second Activity respo", "before try");
                                try {
                                    JSONObject jsonObj = response.getJSONObject("info");
                                    String id = jsonObj.getString("id");
                                    // The server reports an unknown id by sending the text "null"
                                    // as the id, not by an HTTP error, so this branch resets the
                                    // button itself.
                                    if (id.equals("null")) {
                                        Toast.makeText(Second_Activity.this, "Please Enter correct id", Toast.LENGTH_SHORT).show();
                                        progressBar.setVisibility(View.INVISIBLE);
                                        disableButton = false;
                                        login.setBackgroundColor(getResources().getColor(R.color.toolbarcolor));
                                    } else {
                                        // The whole response is handed over; the task reads the
                                        // "info" object again off the UI thread before hashing the
                                        // password.
                                        new MyAsyncTask(Second_Activity.this).execute(response);
                                    }
                                } catch (JSONException e) {
                                    Log.e("Second Activity respo", "Catch");
                                    e.printStackTrace();
                                    loginFailed("Something went wrong, Contact School");
                                }
                            }
                        }, new Response.ErrorListener() {
                            public void onErrorResponse(VolleyError error) {

                                progressBar.setVisibility(View.INVISIBLE);
                                // A timeout shows its own message; a NoConnectionError while the
                                // device is online means the server could not be reached; any
                                // error while offline asks the user to check the connection.
                                if (error instanceof TimeoutError) {
                                    Toast.makeText(Second_Activity.this, "TIMEOUT", Toast.LENGTH_LONG).show();
                                } else if (error instanceof NoConnectionError && isNetworkAvailable()) {
                                    Toast.makeText(Second_Activity.this, "Can't connect to server, Please try again after some time", Toast.LENGTH_SHORT).show();
                                } else if (!isNetworkAvailable()) {
                                    Toast.makeText(Second_Activity.this, "Check your Internet Connection", Toast.LENGTH_SHORT).show();
                                }
                                // The button is re-enabled whatever the error type, including
                                // errors that matched none of the branches and showed no message.
                                disableButton = false;
                                login.setBackgroundColor(getResources().getColor(R.color.toolbarcolor));
                            }
                        }));
                    }
                }
            }
        });

        fgtPswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/forgetpwd"));
                startActivity(intent);
            }
        });
    }

    /**
     * Must run only after role has been set, because the success handler picks the next activity
     * from it; MyAsyncTask calls it last in onPostExecute.
     */
    void RegisterPhone(){
        String url = startOfURL + "deviceregisterupdate/deviceupdateregister.php?studentId=" + Uri.encode(username) + "&info=" + phoneInfo;
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Makes sure the queued preference writes are on disk before leaving this screen.
                editor.apply();
                Intent intent = null;
                if (role.equals("student")) {
                    intent = new Intent(Second_Activity.this, Third_Activity.class);
                } else if (role.equals("admin")) {
                    intent = new Intent(Second_Activity.this, AdminSecondActivity.class);

                }
                startActivity(intent);
                // Finishing removes the login screen from the back stack, so Back from the next
                // screen does not return here.
                Second_Activity.this.finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The HTTP status code is appended to the message, so a 500 shows as "Something
                // went wrong: Try Again500".
                loginFailed("Something went wrong: Try Again" + statusCode);
            }
        });

    }

    /** Tells the user why the login stopped, and lets them try again. */
    void loginFailed(String message) {
        progressBar.setVisibility(View.INVISIBLE);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        disableButton = false;
        login.setBackgroundColor(getResources().getColor(R.color.toolbarcolor));
    }

  /**
   * Checks the password and copies the profile off the UI thread, then stores the result on the UI
   * thread; it holds the activity weakly and stops if the activity is gone or finishing.
   */
  private static class  MyAsyncTask extends AsyncTask<JSONObject, Integer, String> {

        /**
         * Stays 1 unless the password check or JSON parsing fails; onPostExecute stores nothing
         * and registers nothing while it is 0.
         */
        int check=1;
        // weak reference so the task does not keep the activity alive
        private WeakReference<Second_Activity> activityReference;
        MyAsyncTask(Second_Activity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(JSONObject... responses) {
            JSONObject res = null;
            try {
                res = responses[0].getJSONObject("info");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // get a reference to the activity if it is still there
            final Second_Activity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) return "task unfinished";

            try {

                // The stored phone number and hash are trimmed so stray spaces in the record do
                // not spoil the hash comparison.
                activity.pno = res.getString("phoneNumber").trim();
                activity.pwd = res.getString("pwd").trim();
                // PHP bcrypt hashes carry the $2y$ prefix; convert to $2a$ for BCrypt
                String hash=activity.pwd.replaceFirst("2y","2a");

                // BCrypt.checkpw hashes the typed password with the salt and cost taken from the
                // stored hash and compares the results.
                if(!BCrypt.checkpw(activity.password,hash))
                {
                    // On a wrong password the UI changes run through runOnUiThread because this
                    // method is on a worker thread.
                    activity.disableButton = false;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(activity, "Enter Correct Password", Toast.LENGTH_SHORT).show();
                            activity.login.setBackgroundColor(activity.getResources().getColor(R.color.toolbarcolor));

                        }
                    });

                    check=0;

                    return "unfinished";
                }

                // Profile fields are copied only after the password has matched, so a failed
                // attempt leaves them as they were.
                activity.fName = res.getString("fullName");
                activity.fatherName = res.getString("fatherName");
                activity.dob = res.getString("dob");
                activity.gender = res.getString("gender");
                activity.phoneNo = res.getString("phoneNumber").trim();
                activity.studentClass = res.getString("studentClass");
                activity.sec = res.getString("studentSec");
                activity.address1 = res.getString("address");
                activity.model = activity.phoneInfo;
                activity.role = res.getString("role");

            } catch (JSONException ex) {
                // A missing key in the record lands here, and loginFailed re-enables the button on
                // the UI thread.
                Log.e("activity", "Something went wrong, Contact School" + ex);
                check=0;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.loginFailed("Something went wrong, Contact School");
                    }
                });
                return "unfinished";
            }
            return "task finished";
        }

      @Override
      protected void onPostExecute(String result) {
          // A finished task with check still 1 can also mean the activity vanished mid-task, so
          // the activity is looked up and tested again.
          if(check==1) {
              // get a reference to the activity if it is still there
              Second_Activity activity = activityReference.get();
              if (activity == null || activity.isFinishing()) return;
              Log.e("activityrole", "Something went wrong, Contact School" + activity.role);
              // Only student accounts get a local profile row; other roles save just the role
              // before the device is registered.
              if (activity.role.equals("student")) {
                  // Class and section are joined with a space, so "7" and "B" are stored as "7 B";
                  // username goes in the column that the already-logged-in check reads.
                  long ins = activity.myDb.insertInfoData(activity.fName, activity.studentClass + " " + activity.sec, activity.username, activity.fatherName, activity.dob, activity.gender, activity.phoneNo, activity.address1, activity.model);

                  if (ins != -1) {
                      Toast.makeText(activity, "Data Inserted", Toast.LENGTH_SHORT).show();
                      // The row id returned by the insert becomes the active user that other
                      // screens pass to DatabaseHelper.
                      activity.editor.putInt("activeUser", (int) ins);
                  } else {
                      Toast.makeText(activity, "Data Not Inserted", Toast.LENGTH_SHORT).show();
                  }
              }
              activity.editor.putString("role", activity.role);
              activity.editor.apply();
              // Registration runs only after the role is set and the preferences are applied,
              // since its success handler reads role.
              activity.RegisterPhone();
          }

      }
    }
}
