/*
 * Runs the home dashboard shown after login. Each resume reloads the active user's record from the
 * local database, using the "activeUser" preference, then either shows the update banner or runs a
 * sync. It wires the cards and menus to other screens and fills the drawer header and toolbar with
 * the user's name, roll number and picture. State is shared through the "your_preferences" file
 * and the static checkComplete counter: the file holds the active user, role, per-user sync date
 * and doUpdate flag, and the last server version, while the counter gates the cards during a sync.
 * The device id plus model is compared with a registered value to toggle the override banner.
 */
package com.syberex.srcapital;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Third_Activity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    public int library;
    public String sec, studentClass;
    /**
     * The cards read this but never write it. Any value other than 0 that is below 4 (for example
     * 1 to 3) makes every gated card show the "Sync in Progress" toast instead of opening.
     */
    static int checkComplete;
    /**
     * Assigned in SetListenerForAllButtons. SyncData only touches it when called from a swipe, so
     * the first SyncData run in onResume, which comes before that assignment, never reaches a null
     * reference.
     */
    static SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Rebuilt on every resume for the current active user. Rows from getInfoData are read here at
     * index 1 for the name, 2 for the class, 3 for the roll number and 10 for the registered
     * device string.
     */
    DatabaseHelper myDb;
    FrameLayout overRideBanner,userMgmt,updateBanner;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    RotateAnimation rotateAnimation;

    /**
     * Base server address taken from a string resource in onResume. Every server path in this
     * class is appended to it, so the version, model and picture requests only work after onResume
     * has set it.
     */
    String startOfURL;
    ImageButton sync;
    Uri sPicURI;

    TextView sName, sId;
    ImageView sPic;
    String password,fName,rollno,lName,model;

    Toolbar toolbar;
    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;

    /**
     * Returns true only when the connectivity service exists and its active network reports
     * connected. A null service or no active network gives false. SyncData uses this to skip
     * fetching while offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    /**
     * Preferences, the database helper and the user details are all reloaded here rather than in
     * onCreate. Switching accounts, adding a user or logging out then takes effect whenever the
     * screen comes back, and onNavigationItemSelected calls this method directly for that reason.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sharedPreferences = getSharedPreferences("your_preferences", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        startOfURL = getString(R.string.startURL);

        // Defaults to 0, so before any version reply has been stored the else branch runs and a
        // normal sync happens.
        int minAliveVer =  sharedPreferences.getInt("minAliveVer",0);
        myDb = new DatabaseHelper(this,sharedPreferences.getInt("activeUser",0));
        String[] details = myDb.getInfoData(sharedPreferences.getInt("activeUser",0));
        rollno = details[3];
        fName = details[1];
        model = details[10];
        studentClass = details[2];
        updateBanner = findViewById(R.id.flupdate);
        overRideBanner = findViewById(R.id.floverRide);


        // When the stored server version is above 43, only the version check runs and SyncData is
        // skipped for this resume. For example, a stored 45 shows the banner and asks the server
        // again, and that reply may hide the banner and store a new value.
        if(minAliveVer > 43){

            //When version code of current version is less than alive Version
            updateBanner.setVisibility(View.VISIBLE);
            isVersionAlive();

        }else{
            SyncData(false);
        }

        //Url of user profile pic
        sPicURI = Uri.parse(startOfURL+"stupicinfo/stupic.php?studentId="+rollno.trim());

        // Must run before the three Add calls below, because it assigns sName, sId, sPic and sync,
        // which those methods write into. UserMgmt also relies on the userMgmt overlay it finds.
        SetListenerForAllButtons();
        UserMgmt();

        AddInfoToNavDrawer(fName,rollno);
        AddPicToNavDrawer(sPicURI);
        AddPicToToolbar(sPicURI);

    }

    //Checking if the phone model is admin approved or not
    void isOverrided(){

        // Accounts with the "admin" role never see the override banner from this check, so the
        // banner keeps whatever visibility it already had.
        Log.e("Loggee",""+sharedPreferences.getString("role",""));

        if(sharedPreferences.getString("role","").equals("admin")){
            return;
        }

        //Getting stored model from database
        model = myDb.getInfoData(sharedPreferences.getInt("activeUser",0))[10];

        //Current model of device
        String currentModel = Build.MODEL;
        // The device string is built as ANDROID_ID followed by at most the first 10 characters of
        // the model, with all whitespace removed. For example, id "1f2e" and model "ABCDE FGHIJK"
        // give "ABCDE FGHI", then "1f2eABCDEFGHI". isPhoneRegistered builds the same string, and
        // both must stay identical for the comparison to mean anything.
        if(currentModel.length()>10)
            currentModel = currentModel.substring(0,10);

        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        currentModel = android_id + currentModel;

        currentModel = currentModel.replaceAll("\\s+", "");
        Log.e("121 current model is ",currentModel+" and regModel is "+model);

        //Checking if current phone model is registered previously or not
        // If a model is saved and it does not match the current phone model,
        // then show the override banner
        if(!currentModel.equals(model) && !model.equals("")){
            // An empty stored value counts as "not registered yet" and keeps the banner hidden.
            // Only a non-empty value that differs from this device shows it.
            overRideBanner.setVisibility(View.VISIBLE);
        }else{
            overRideBanner.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Only sets up the layout, toolbar and drawer toggle. Everything that depends on the active
     * user is left to onResume, which always follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        drawer = findViewById(R.id.drawer_layout);
        // The toggle is built without the toolbar, so the drawer opens through the home-as-up
        // button: onOptionsItemSelected passes menu clicks to the toggle. syncState after adding
        // the listener makes the icon match the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(
                this, drawer, R.string.navigation_drawer_open,R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        sharedPreferences = getSharedPreferences("your_preferences", MODE_PRIVATE);

        lName = sharedPreferences.getString("my_lname","lName");
        password = sharedPreferences.getString("my_password","null");

        updateBanner = findViewById(R.id.flupdate);


    }

    /**
     * Fetches the server version from a JSON array under "version" and reads its first element as
     * an int. If parsing fails, version stays 0, so the banner is hidden and 0 is stored, and the
     * next resume syncs normally. A network error only logs and stores nothing. For example,
     * {"version":[45]} shows the banner and stores 45.
     */
    void isVersionAlive(){
        String url = startOfURL+"versioninfo/version.php";
        RequestQueue queue = FetchData.queue(this);
        JsonObjectRequest request = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                int version=0;

                try {
                    JSONArray jsonArray = response.getJSONArray("version");

                    version = jsonArray.getInt(0);


                } catch (JSONException e) {
                    e.printStackTrace();
                }


                FrameLayout frameLayout = findViewById(R.id.flupdate);

                if(43 < version)
                    frameLayout.setVisibility(View.VISIBLE);
                else
                    frameLayout.setVisibility(View.GONE);

                SharedPreferences sharedPref = getApplicationContext()
                        .getSharedPreferences("your_preferences", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("minAliveVer",version);
                editor.apply();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Version Error",error.toString());
            }
        });

        queue.add(request);


    }

    /**
     * Details are read again here because a slot click in UserMgmt changes activeUser before
     * calling this method. The name, roll number and device string must match the newly selected
     * account.
     */
    void SyncData(boolean swipe){

        String[] details = myDb.getInfoData(sharedPreferences.getInt("activeUser",0));
        rollno = details[3];
        fName = details[1];
        model = details[10];
        studentClass = details[2];

        // Only student accounts run the device check on every sync. Admin and other roles skip it,
        // and isOverrided would return early for admins anyway.
        if(sharedPreferences.getString("role","").equals("student")) {

            //Check if Override is needed or not
            isOverrided();
        }


        //Checking for day change
        SimpleDateFormat formatter = new SimpleDateFormat("MMdd", Locale.getDefault());
        Date date = new Date();
        int today = Integer.parseInt(formatter.format(date));
        int updatedate = sharedPreferences.getInt("my_updatedate"+sharedPreferences.getInt("activeUser",0),0);
        boolean doUpdate = sharedPreferences.getBoolean("doUpdate"+sharedPreferences.getInt("activeUser",0),false);

        //Day changed, update requested or swiped, and network available
        if(((today != updatedate) || doUpdate || swipe) && isNetworkAvailable()){

            //Saving update Date
            editor.putInt("my_updatedate"+sharedPreferences.getInt("activeUser",0),today);
            //Clearing the update flag
            editor.putBoolean("doUpdate"+sharedPreferences.getInt("activeUser",0),false);
            // commit writes the new date and the cleared flag synchronously before the fetch is
            // started.
            editor.commit();



            //Fetching all studen info
            Toast.makeText(this, "Update Started", Toast.LENGTH_SHORT).show();

            // The current roll number is handed to FetchData to load the student's data. The
            // version check and, for students only, the server device check run in the same pass.
            FetchData fetchData = new FetchData(rollno,this);
            fetchData.FetchStudentData();
            isVersionAlive();
            if(sharedPreferences.getString("role","").equals("student"))
                isPhoneRegistered();
        } else if (swipe) {
            // No fetch runs, so nothing else would stop the swipe's spinner.
            swipeRefreshLayout.setRefreshing(false);
        }

    }



    /**
     * Finds every card and overlay, assigns the fields used by the drawer and picture methods, and
     * installs all click handlers. Because onResume calls it each time, the handlers are replaced
     * on every resume.
     */
    void SetListenerForAllButtons(){

        CardView btinfo = findViewById(R.id.btinfo);
        CardView btattendance = findViewById(R.id.btattendance);
        CardView btfees = findViewById(R.id.btfees);
        CardView btcalendar = findViewById(R.id.btcalendar);
        CardView btevents = findViewById(R.id.btevents);
        CardView btgallery = findViewById(R.id.btgallery);
        CardView btmessage = findViewById(R.id.btmessage);
        CardView bthw = findViewById(R.id.bthw);
        CardView btnotice = findViewById(R.id.btnotice);
        Button btngoto = findViewById(R.id.btngoto);
        Button btAddAccount = findViewById(R.id.btAddAccount);

        userMgmt = findViewById(R.id.flmultiaccount);
        sync = findViewById(R.id.btsync);

        //If role is not student
        if(!sharedPreferences.getString("role","").equals("student")){
            sync.setVisibility(View.GONE);
        }


        //Navigation Info bar
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The drawer's first header view holds the name, roll number and picture views.
        View header=navigationView.getHeaderView(0);
        sName = header.findViewById(R.id.stuname);
        sId = header.findViewById(R.id.stuid);
        sPic = header.findViewById(R.id.stupic);

        LinearLayout ndinfo = header.findViewById(R.id.ndinfo);

        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        // A swipe calls SyncData with swipe set to true. This forces a fetch whenever the network
        // is available, or just stops the spinner when no fetch can start.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        SyncData(true);

                    }
                }
        );

        // The picture button shows the account overlay, and tapping anywhere on the overlay hides
        // it again.
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                userMgmt.setVisibility(View.VISIBLE);

            }
        });

        userMgmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userMgmt.setVisibility(View.INVISIBLE);
            }
        });


        //Update app when new version available
        LinearLayout llupdate = findViewById(R.id.llupdate);
        llupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //To open play store
                String appname = getClass().getPackage().getName();

                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="+appname));
                startActivity(i);

            }
        });

        //If phone is overrided from back-end then logout
        LinearLayout lloverRide = findViewById(R.id.lloverRide);
        // Tapping the override banner removes the active user from this device and returns to the
        // login flow.
        lloverRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoutAndMoveToSecActivity();
            }
        });

        //Nav bar info click
        ndinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Third_Activity.this, ScrollingActivity.class);
                startActivity(i);

            }
        });


        //Library
        btinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Third_Activity.this, Library.class);
                startActivity(i);

            }
        });

        //Attendance
        btattendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Attendance opens only when stored attendance rows exist for the active user.
                // With none, the user is asked to swipe down, which forces a fetch.
                String[][] AttData = myDb.getAttData(sharedPreferences.getInt("activeUser",0));

                // checkComplete 2 blocks the card here, while 0 or any value of 4 or more lets the
                // check move on to the attendance data.
                if(!(checkComplete>=4) && (checkComplete!=0)){
                    Toast.makeText(Third_Activity.this, "Sync in Progress....Please Wait", Toast.LENGTH_SHORT).show();
                }else if(AttData != null && AttData.length>0){
                    Intent i = new Intent(Third_Activity.this, Attendance.class);
                    startActivity(i);
                }else{
                    Toast.makeText(Third_Activity.this, "No Data Available. Please swipe down to refresh", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Marksheet
        btcalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!(checkComplete>=4) && (checkComplete!=0))
                    Toast.makeText(Third_Activity.this, "Sync in Progress....Please Wait", Toast.LENGTH_SHORT).show();

                else{
                    // The marksheet is an image named after the upper-cased roll number, so "ab12"
                    // requests "AB12.jpg", and it is opened in an external viewer.
                    String url="http://portal.example/uploads/marksheet/"+rollno.toUpperCase()+".jpg";
                    Log.e("Link is",url);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri .parse(url));
                    startActivity(i);
                }

            }
        });

        //Gallery
        btgallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!(checkComplete>=4) && (checkComplete!=0))
                    Toast.makeText(Third_Activity.this, "Sync in Progress....Please Wait", Toast.LENGTH_SHORT).show();
                else {
                    Intent i = new Intent(Third_Activity.this, Gallery.class);
                    startActivity(i);
                }

            }
        });

        //Home Work
        bthw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!(checkComplete>=4) && (checkComplete!=0))
                    Toast.makeText(Third_Activity.this, "Sync in Progress....Please Wait", Toast.LENGTH_SHORT).show();

                else {
                    Intent i = new Intent(Third_Activity.this, HWandAssign.class);
                    startActivity(i);
                }

            }
        });

        //Notice
        btnotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!(checkComplete>=4) && (checkComplete!=0))
                    Toast.makeText(Third_Activity.this, "Sync in Progress....Please Wait", Toast.LENGTH_SHORT).show();

                else {
                    Intent i = new Intent(Third_Activity.this, Notice.class);
                    startActivity(i);
                }
            }
        });



        //Fees
        btfees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!(checkComplete>=4) && (checkComplete!=0))
                    Toast.makeText(Third_Activity.this, "Sync in Progress....Please Wait", Toast.LENGTH_SHORT).show();
                else {
                    Intent i = new Intent(Third_Activity.this, Fees.class);
                    startActivity(i);
                }
            }
        });

        //Events
        btevents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!(checkComplete>=4) && (checkComplete!=0))
                    Toast.makeText(Third_Activity.this, "Sync in Progress....Please Wait", Toast.LENGTH_SHORT).show();
                else {
                    Intent i = new Intent(Third_Activity.this, Events.class);
                    startActivity(i);
                }
            }
        });

        //Digiconnect
        btmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!(checkComplete>=4) && (checkComplete!=0))
                    Toast.makeText(Third_Activity.this, "Sync in Progress....Please Wait", Toast.LENGTH_SHORT).show();
                else {
                    Intent i = new Intent(Third_Activity.this, DigiConnect.class);
                    startActivity(i);
                }

            }
        });

        btngoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!(checkComplete>=4) && (checkComplete!=0)){
                    Toast.makeText(Third_Activity.this, "Sync in Progress....Please Wait", Toast.LENGTH_SHORT).show();
                }else{
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.school.example/"));
                    startActivity(i);
                }
            }
        });

        btAddAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new account can be added only while fewer than four are stored, matching the
                // four slots in UserMgmt. Before opening the login screen, the current user's
                // doUpdate flag is set so that returning to this account forces a fetch.
                if(myDb.getInfoDataAll().length<4) {
                    sharedPreferences = getSharedPreferences("your_preferences", MODE_PRIVATE);
                    editor.putBoolean("doUpdate" + sharedPreferences.getInt("activeUser", 0), true);
                    editor.apply();
                    Intent i = new Intent(Third_Activity.this, Second_Activity.class);
                    startActivity(i);
                }else{
                    Toast.makeText(Third_Activity.this,"User Limit Exceeded: Maximum 4 users can be allowed, Please Logout to add a new user.",Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Fills the four fixed switcher slots in the order the database returns accounts: item[0] is
     * the user number, item[1] the name and item[3] the roll number. The slot index i must stay
     * below 4, which the add-account limit keeps true.
     */
    void UserMgmt(){

        String[][] allData = myDb.getInfoDataAll();
        ImageButton[] imgUsers = new ImageButton[4];
        LinearLayout[] lluserArr = new LinearLayout[4];
        TextView[] tvUserArr = new TextView[4];
        imgUsers[0] = findViewById(R.id.imgUser1);
        imgUsers[1] = findViewById(R.id.imgUser2);
        imgUsers[2] = findViewById(R.id.imgUser3);
        imgUsers[3] = findViewById(R.id.imgUser4);
        lluserArr[0] = findViewById(R.id.lluser1);
        lluserArr[1] = findViewById(R.id.lluser2);
        lluserArr[2] = findViewById(R.id.lluser3);
        lluserArr[3] = findViewById(R.id.lluser4);
        tvUserArr[0] = findViewById(R.id.tvuser1);
        tvUserArr[1] = findViewById(R.id.tvuser2);
        tvUserArr[2] = findViewById(R.id.tvuser3);
        tvUserArr[3] = findViewById(R.id.tvuser4);

        int i=0;
        for(final String[] item:allData){

            final String tempRoll = item[3];
            final String tempUserName = item[1];
            final int userNo = Integer.parseInt(item[0]);
            final Uri tempURI = Uri.parse(startOfURL+"stupicinfo/stupic.php?studentId="+tempRoll.trim());

            Glide.with(getApplicationContext())
                    .load(tempURI)
                    .transform(new CircleTransform(getApplicationContext()))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .override(40,40)
                    .into(imgUsers[i]);

            lluserArr[i].setVisibility(View.VISIBLE);
            // Each slot gets its own editor so the click handler can switch the active user
            // without depending on the activity's editor field.
            final SharedPreferences.Editor editor = getSharedPreferences("your_preferences", MODE_PRIVATE).edit();

            lluserArr[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stores the slot's user number as active before SyncData, because SyncData
                    // reads "activeUser" to choose which details to load. The device check,
                    // pictures and drawer text are then refreshed for that account.
                    editor.putInt("activeUser", userNo);
                    editor.apply();

                    SyncData(false);
                    isOverrided();
                    AddPicToToolbar(tempURI);
                    AddPicToNavDrawer(tempURI);
                    AddInfoToNavDrawer(tempUserName,tempRoll);

                    userMgmt.setVisibility(View.INVISIBLE);

                }
            });

            tvUserArr[i].setText(tempUserName);
            i++;
        }

        // Hides the slots without an account. For example, with two stored accounts, slots 2 and 3
        // are made invisible.
        for(int k=i;k<4;k++){
            lluserArr[k].setVisibility(View.INVISIBLE);
        }

    }

    void AddInfoToNavDrawer(String name,String id){
        sName.setText(name);
        sId.setText(id);
    }

    /**
     * The drawer picture is loaded square at 100 by 100. The toolbar and slot pictures instead go
     * through CircleTransform at 40 by 40.
     */
    void AddPicToNavDrawer(Uri URI){
        Glide.with(getApplicationContext())
                .load(URI)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .override(100,100)
                .into(sPic);
    }

    //Displays photo
    void AddPicToToolbar(Uri URI){

        Glide.with(getApplicationContext())
                .load(URI)
                .transform(new CircleTransform(getApplicationContext()))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .override(40,40)
                .into(sync);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * deleteUser returns the user number that becomes active next. The doUpdate flag is keyed by
     * the removed user's number, because "activeUser" is read here before the new value is
     * applied. The screen is then replaced by the login activity.
     */
    public void LogoutAndMoveToSecActivity(){
        SharedPreferences sharedPreferences = getSharedPreferences("your_preferences",MODE_PRIVATE);
        int activeUser = myDb.deleteUser(sharedPreferences.getInt("activeUser",0));
        editor.putBoolean("doUpdate"+sharedPreferences.getInt("activeUser",0), true);
        editor.putInt("activeUser", activeUser);
        editor.apply();

        Intent i = new Intent(this, Second_Activity.class);
        startActivity(i);
        finish();

    }

    //Menu item code is written here
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_logout) {

            SharedPreferences sharedPreferences = getSharedPreferences("your_preferences",MODE_PRIVATE);
            // deleteUser's result is handled in three ways. 0 only shows an error toast. -1 means
            // no accounts are left: it goes to the start screen, clears all preferences and wipes
            // local data. Any other value becomes the new active user, and onResume is called to
            // reload everything for that account.
            int activeUser = myDb.deleteUser(sharedPreferences.getInt("activeUser",0));

            if (activeUser == 0) {
                Toast.makeText(this, "Some error occured, Please try again or reinstall app", Toast.LENGTH_SHORT).show();
            } else if (activeUser==-1) {

                Toast.makeText(this, "No student found, Please login again", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(Third_Activity.this, MainActivity.class));
                sharedPreferences.edit().clear().apply();
                clearApplicationData();
                finish();
            } else {

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("activeUser", activeUser);
                editor.apply();
                Toast.makeText(this, "Successfully Logged out", Toast.LENGTH_SHORT).show();

                LinearLayout lluser = findViewById(R.id.lluser1);
                lluser.setVisibility(View.INVISIBLE);
                onResume();
            }

        } else if (id == R.id.exams) {

            // Only the class text before the first space is used, so "X A" gives "X". A class with
            // no space leaves subclass empty.
            String subclass="";
            if (studentClass.contains(" "))
                subclass = studentClass.substring(0,studentClass.indexOf(" "));


            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.school.example/exams/"+subclass+".html")));

        }
        else if (id == R.id.nav_about) {

            startActivity(new Intent(Third_Activity.this, About.class));
        } else if (id == R.id.nav_princiMsg) {

            startActivity(new Intent(Third_Activity.this, Principal_message.class));
        } else if (id == R.id.nav_data_update) {

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.school.example/change-request.html")));
        } else if (id == R.id.nav_support) {

            startActivity(new Intent(Third_Activity.this, ITTEAM.class));
        } else if (id == R.id.nav_fb) {

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/example.school/")));
        }

        // Every menu choice closes the drawer, and returning true marks the item as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;

    }


    /**
     * Treats the parent of the cache directory as the app's data directory and deletes everything
     * in it except the "lib" entry.
     */
    public void clearApplicationData() {
        File cacheDirectory = getCacheDir();
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib")) {
                    deleteFile(new File(applicationDirectory, fileName));
                }
            }
        }
    }

    /**
     * Recursively deletes files depth-first. Directories are emptied but not removed themselves.
     * The recursive call comes before the && so that one failure does not stop the rest. The
     * result is true only when every file delete succeeded, and a null file gives true.
     */
    public static boolean deleteFile(File file) {
        boolean deletedAll = true;
        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    deletedAll = deleteFile(new File(file, children[i])) && deletedAll;
                }
            } else {
                deletedAll = file.delete();
            }
        }

        return deletedAll;
    }

    /**
     * Asks the server which device string is registered for this roll number and compares it with
     * the one built the same way as in isOverrided. Whatever the server returned is saved to the
     * local database, so later isOverrided calls compare against it. Network errors only log.
     */
    void isPhoneRegistered(){

        if(sharedPreferences.getString("role","").equals("admin")){
            return;
        }

        String currentModel = Build.MODEL;
        if(currentModel.length()>10)
            currentModel = currentModel.substring(0,10);

        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        final String finalCurrentModel = (android_id + currentModel).replaceAll("\\s+","");

        String url = startOfURL+"modelinfo/model.php?studentId="+rollno;

        RequestQueue queue = FetchData.queue(this);
        JsonObjectRequest request = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        String phoneModel="";

                        try {
                            JSONArray jsonArray = response.getJSONArray("model");

                            phoneModel = jsonArray.getString(0);


                        } catch (JSONException e) {
                            // An unreadable answer changes neither the banner nor the stored model.
                            e.printStackTrace();
                            return;
                        }


                        Log.e("Current model is"+finalCurrentModel,"phoneModel is "+phoneModel);

                        FrameLayout frameLayout = findViewById(R.id.floverRide);

                        // An empty phoneModel never matches here and so shows the banner.
                        // isOverrided instead hides it on an empty stored model.
                        if(!finalCurrentModel.equals(phoneModel)){
                            frameLayout.setVisibility(View.VISIBLE);
                            Log.e("current model is ",finalCurrentModel+" and reg model is "+phoneModel);
                        }
                        else{
                            frameLayout.setVisibility(View.INVISIBLE);
                        }

                        SharedPreferences sharedPref = getApplicationContext()
                                .getSharedPreferences("your_preferences", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();

                        myDb.updateModel(sharedPref.getInt("activeUser",0),phoneModel);
                        editor.apply();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Version Error",error.toString());
            }
        });

        queue.add(request);

    }

    /**
     * Glide transformation that crops a bitmap to a centred square and draws it as a circle. The
     * requested output size is ignored, so the size comes from the override in each load.
     */
    public static class CircleTransform extends BitmapTransformation {

        public CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return circleCrop(pool, toTransform);
        }

        private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            // The square side is the shorter edge, offset so the crop is centred. For example, 300
            // by 200 gives size 200, x 50 and y 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

            // Reuses a pooled bitmap of the right size when one is available, and allocates a new
            // one otherwise.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The clamped shader fills the circle with the square's pixels. A circle of radius
            // size/2 centred at (r, r) touches all four edges, so the corners are left undrawn.
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        /**
         * Glide uses this id in its cache key, and every instance returns the class name, so all
         * CircleTransform results share one key part.
         */
        @Override
        public String getId() {
            return getClass().getName();
        }
    }

}
