/*
 * Admin screen that searches students on the server and opens one student's full record. On
 * creation it downloads the class list, caches it in SharedPreferences and builds the class and
 * section spinners from that cache; any role other than "admin" is sent to Second_Activity
 * instead. A search sends the typed name or ID, adding class and section unless the "Select Class"
 * entry is chosen, and the rows are shown through CustomAdapter, whose row count lives in the
 * shared studentsSize field. Tapping a row fetches that student's details. MyAsyncTask then copies
 * them into the activity's public fields, inserts them into the local database and opens
 * Third_Activity.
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
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminSecondActivity extends AppCompatActivity
{

    Button loadClassBtn, login, searchBtn;
    TextView fgtPswd;
    String startOfURL, phoneInfo;
    private EditText usernameEditText, passwordEditText;
    private String username,password;
    ProgressBar progressBar;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Filled from the selected student's "info" object by MyAsyncTask on a background thread, then
     * read by its onPostExecute to build the database row; pno and phoneNo both take the trimmed
     * phoneNumber value.
     */
    public String pno, pwd,fName, dob, gender, phoneNo, address1, fatherName, studentClass, sec, model;
    DatabaseHelper myDb;
    private boolean disableButton = false;
    Spinner spinClass, spinSec;

    /**
     * Used by the error handlers only to choose the toast text. It returns false when the
     * connectivity service is unavailable or there is no active network, and otherwise reports
     * whether that network is connected.
     */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connMgr != null)
            networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_second);

        startOfURL = getString(R.string.startURL);
        usernameEditText = findViewById(R.id.etusername);
        progressBar = findViewById(R.id.progressbarsa);
        loadClassBtn = findViewById(R.id.btgetclass);
        disableButton = false;
        spinClass = findViewById(R.id.spinner11);
        spinSec = findViewById(R.id.spinner22);
        spinClass.setPrompt("Class");
        spinSec.setPrompt("Section");

        // Sent before the role check, so a redirected non-admin still starts this request. Its
        // listeners run later on the main thread, after onCreate has assigned every view they
        // touch.
        FetchClassesData();
        sharedPreferences = getSharedPreferences("your_preferences", Context.MODE_PRIVATE);
        // A missing role reads as the empty string and is handled like any other non-admin role,
        // so only the exact value "admin" stays on this screen.
        if (!sharedPreferences.getString("role","").equals("admin"))
        {
            startActivity(new Intent(AdminSecondActivity.this, Second_Activity.class));
            finish();
        }

        searchBtn = findViewById(R.id.btslogin);

        loadClassBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Hidden while the retry is in flight; the class request's error listener shows it
                // again if this attempt also fails.
                loadClassBtn.setVisibility(View.INVISIBLE);
                FetchClassesData();
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                progressBar.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                progressBar.setVisibility(View.VISIBLE);
                // Until the classes are loaded the spinners hold nothing, and the search is by name
                // or id alone, as with "Select Class".
                Classes c = (Classes) spinClass.getSelectedItem();
                String s = String.valueOf(spinSec.getSelectedItem());
                String stuNameId = usernameEditText.getText().toString();
                findStudents(stuNameId,c == null ? "Select Class" : c.getClassName(),s);
            }
        });

        myDb = new DatabaseHelper(this, 0);
        // Runs on every creation of the screen, before MyAsyncTask can insert a student row later
        // in this activity's life.
        myDb.deleteAll();

    }

    /**
     * Builds the search URL and shows the result rows. The class "Select Class" means no filter,
     * so only stu is sent; any other class also sends class and sec. Each value goes through
     * Uri.encode, so a query such as Ann Lee is sent as stu=Ann%20Lee instead of breaking the URL.
     */
    void findStudents(final String studentId, String studentClass, String studentSec)
    {
        String url;
        String encodedId = Uri.encode(studentId);
        if (studentClass.equals("Select Class"))
            url = startOfURL+"admin_allStudentsinfo/admin_allStudents.php?stu="+encodedId;
        else
            url = startOfURL+"admin_allStudentsinfo/admin_allStudents.php?stu="+encodedId+"&class="+Uri.encode(studentClass)+"&sec="+Uri.encode(studentSec);

        Log.e("URL is ",""+url);
        final SharedPreferences.Editor editor = getSharedPreferences("your_preferences",MODE_PRIVATE).edit();
        RequestQueue rQueue = FetchData.queue(this);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                JSONArray studentNames = null;
                JSONArray studentIds = null;
                JSONArray fatherNames = null;
                try
                {
                    // The three arrays are parallel, with index i of each describing the same
                    // student. If any one is absent, the whole result is dropped with a toast and
                    // the old list stays.
                    studentNames = response.getJSONArray("students");
                    studentIds = response.getJSONArray("studentsId");
                    fatherNames = response.getJSONArray("fatherName");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Log.e("Second Activity","SA");
                    Toast.makeText(AdminSecondActivity.this, "Some error occured", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.INVISIBLE);
                    return;
                }

                // Zero matches still yields one row: the "No Results Found" placeholder with an
                // empty ID and father name. The fill loop below then runs no times, so that row
                // stays as set here.
                int noOfStudents = studentNames.length();
                String[][] students;
                if(noOfStudents == 0)
                {
                    students = new String[1][3];
                    students[0][0] = "No Results Found";
                    students[0][1] = "";
                    students[0][2] = "";
                }
                else
                {
                    students = new String[noOfStudents][3];
                }

                // A JSONException at index i skips the rest of that row's cells, which stay null,
                // and the loop goes on with the next index.
                for(int i=0;i<noOfStudents;i++)
                {
                    try
                    {
                        students[i][0] = studentNames.getString(i);
                        students[i][1] =  studentIds.getString(i);
                        students[i][2] = fatherNames.getString(i);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                AddToList(noOfStudents,students);
                editor.apply();
                progressBar.setVisibility(View.INVISIBLE);

            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Any Volley failure ends here, including a body that is not a JSON object; the
                // list already on screen is left unchanged.
                Toast.makeText(AdminSecondActivity.this, "Some error occured", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        rQueue.add(objectRequest);

    }
    /**
     * Row count returned by CustomAdapter.getCount, set by AddToList before the adapter is
     * attached. It is 1 for the placeholder row when nothing matched, and it must match the row
     * count of the array handed to the adapter.
     */
    int studentsSize = 0;
    /**
     * Attaches a new adapter on each search instead of updating the old one, so earlier results
     * are replaced at once.
     */
    void AddToList(int noOfStudents,String[][] students)
    {
        studentsSize = noOfStudents;
        if(noOfStudents==0)
        {
            studentsSize=1;
        }
        ListView lvstu = findViewById(R.id.lvstu);
        CustomAdapter adapter = new CustomAdapter(students);
        lvstu.setAdapter(adapter);
    }
    /**
     * Rows come from the activity's studentsSize and the given array. getItem and getItemId return
     * fixed values, so this list does not rely on them.
     */
    class CustomAdapter extends BaseAdapter
    {
        String[][] stuData;
        public CustomAdapter(String[][] students)
        {
            stuData = students;
        }
        @Override
        public int getCount()
        {
            return studentsSize;
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup)
        {
            // A recycled row is reused as it is. Every text and the click listener are overwritten
            // below, so nothing from its earlier position remains.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.allstusrvfile, viewGroup, false);
            }
            TextView tvName = view.findViewById(R.id.tvstu);
            final TextView tvId = view.findViewById(R.id.tvstuId);
            TextView tvFather = view.findViewById(R.id.tvstufath);
            CardView cv = view.findViewById(R.id.cvresult);
            String name =stuData[pos][0];
            final String stuIdTemp = stuData[pos][1];
            String fatherTemp = stuData[pos][2];
            tvName.setText(name);
            tvId.setText(stuIdTemp);
            tvFather.setText(fatherTemp);
            // Tapping the card fetches full details for the ID shown in this row; for the
            // placeholder row that ID is the empty string.
            cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    moveToAnotherActivity(stuIdTemp);
                }
            });
            return view;
        }
    }

    /**
     * Downloads the class list and caches it in SharedPreferences, then builds the spinners from
     * that cache.
     */
    void FetchClassesData()
    {
        progressBar.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        progressBar.setVisibility(View.VISIBLE);

        final String Url = startOfURL +"t_classinfo/t_class.php";
        final SharedPreferences.Editor editor = getSharedPreferences("your_preferences",MODE_PRIVATE).edit();
        RequestQueue rQueue = FetchData.queue(this);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, Url, null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                JSONArray jsonArray = null;

                    try
                    {
                        jsonArray = response.getJSONArray("classes");
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(AdminSecondActivity.this, "Some problem occured while loading classes, Contact support", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.INVISIBLE);
                        return;
                    }
                // Each element of classes is an array whose index 0 is the class name and whose
                // remaining entries are its sections. For [["5","A","B"]] this stores
                // noOfClasses=1, class0="5", secNoInClass0=2, sec00="A" and sec01="B". These are
                // the keys LoadDataInSpinners reads back.
                int classNum = jsonArray.length();
                editor.putInt("noOfClasses",classNum);
                Log.e("no Of Class",""+classNum);
                for (int i=0;i< classNum;i++)
                {
                    try {
                        // first entry is the class name, the rest are its sections
                        int secNuminClass = jsonArray.getJSONArray(i).length();
                        secNuminClass--;
                        editor.putString("class"+i,jsonArray.getJSONArray(i).getString(0));
                        editor.putInt("secNoInClass"+i,secNuminClass);
                            for (int p=0;p<secNuminClass;p++) {
                                editor.putString("sec" + i + p, jsonArray.getJSONArray(i).getString(p+1));
                            }
                    }
                    catch (JSONException e){
                        // A malformed class entry only shows a toast; the loop goes on to the next
                        // class.
                        Toast.makeText(AdminSecondActivity.this, "Some problem occured while loading classes, Contact support", Toast.LENGTH_SHORT).show();

                    }
                }
                // apply updates the in-memory preferences at once and writes to disk later, so
                // LoadDataInSpinners already sees the new values.
                editor.apply();
                LoadDataInSpinners();
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(AdminSecondActivity.this, "Classes Loaded", Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progressBar.setVisibility(View.INVISIBLE);
                // Showing the button again lets the user retry by hand.
                loadClassBtn.setVisibility(View.VISIBLE);
                if (!isNetworkAvailable())
                    Toast.makeText(AdminSecondActivity.this, "Check Internet connection", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(AdminSecondActivity.this, "Some problem occured while loading classes, Click on Load Class to try manually", Toast.LENGTH_SHORT).show();
            }
        });
        rQueue.add(objectRequest);


    }

    /**
     * Fetches one student's record by ID and hands the JSON to MyAsyncTask. The ID is kept in
     * username, which becomes the ID column of the row inserted afterwards.
     */
    void moveToAnotherActivity(String stuId)
    {
        username = stuId;
        final String Url = startOfURL+"studentinfo/student.php?studentId=" + stuId;
        progressBar.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue rQueue = FetchData.queue(this);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, Url, null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {

                MyAsyncTask myAsyncTask = new MyAsyncTask(AdminSecondActivity.this);
                myAsyncTask.execute(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // The error type picks the first toast. The second toast, shown for every error,
                // blames a wrong ID when the network is up and the connection otherwise.
                progressBar.setVisibility(View.INVISIBLE);
                if (error instanceof TimeoutError)
                {
                    Toast.makeText(AdminSecondActivity.this, "TIMEOUT", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError)
                {
                    Toast.makeText(AdminSecondActivity.this, "AuthFailureError", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NoConnectionError)
                {
                    Toast.makeText(AdminSecondActivity.this, "NoConnectionError", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError)
                {
                    Toast.makeText(AdminSecondActivity.this, "ServerError", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError)
                {
                    Toast.makeText(AdminSecondActivity.this, "NetworkError", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError)
                {
                    Toast.makeText(AdminSecondActivity.this, "ParseError", Toast.LENGTH_SHORT).show();
                }
                disableButton = false;
                if (login != null)
                    login.setBackgroundColor(getResources().getColor(R.color.toolbarcolor));
                if (isNetworkAvailable())
                    Toast.makeText(AdminSecondActivity.this, "Enter Correct ID", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(AdminSecondActivity.this, "Check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

        rQueue.add(objectRequest);//add the object request in the queue

    }

    /**
     * Static, holding only a weak reference, so a pending task does not keep a closed activity
     * alive. Each step fetches the activity again and stops if it is gone or finishing.
     */
    private static class MyAsyncTask extends AsyncTask<JSONObject, Integer, String>
    {
        /**
         * Set to 0 when a field is missing from info, which stops onPostExecute from storing or
         * navigating. It stays 1 when the task exits early because the activity is gone;
         * onPostExecute then stops on its own null check.
         */
        int check = 1;
        private WeakReference<AdminSecondActivity> activityReference;

        // only retain a weak reference to the activity
        MyAsyncTask(AdminSecondActivity context)
        {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(JSONObject... responses)
        {
            JSONObject jsonObjectData = null;
            // Stays empty when the response has no info, so the reads below fail as they do for a
            // missing field.
            JSONObject jsonObjectFirst = new JSONObject();
            try
            {
                jsonObjectData = responses[0];
                jsonObjectFirst = jsonObjectData.getJSONObject("info");


            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            // get a reference to the activity if it is still there
            final AdminSecondActivity af = activityReference.get();
            if (af == null || af.isFinishing())
            {
                return "task unfinished";
            }

            try
            {
                // These assignments run off the main thread and write the activity's public fields
                // directly, and onPostExecute reads them after this method returns. A single
                // missing key ends the block at that point, leaving the earlier fields already
                // overwritten.
                af.pno = jsonObjectFirst.getString("phoneNumber").trim();
                af.pwd = jsonObjectFirst.getString("pwd").trim();
                af.fName = jsonObjectFirst.getString("fullName");
                af.fatherName = jsonObjectFirst.getString("fatherName");
                af.dob = jsonObjectFirst.getString("dob");
                af.gender = jsonObjectFirst.getString("gender");
                af.phoneNo = jsonObjectFirst.getString("phoneNumber").trim();
                af.studentClass = jsonObjectFirst.getString("studentClass");
                af.sec = jsonObjectFirst.getString("studentSec");
                af.address1 = jsonObjectFirst.getString("address");
                af.model = af.phoneInfo;

            } catch (JSONException e)
            {
               // Nothing is stored and no dashboard opens for a student read only in part.
               check = 0;
               // Toasts and views must be touched on the main thread, hence runOnUiThread from
               // inside this background method.
               af.runOnUiThread(new Runnable()
               {
                   @Override
                   public void run()
                   {
                       Toast.makeText(af, "Something went wrong, Contact School", Toast.LENGTH_SHORT).show();
                       af.progressBar.setVisibility(View.INVISIBLE);
                   }
               });
            }

            return "task finished";
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (check == 1)
            {
                // get a reference to the activity if it is still there
                AdminSecondActivity af = activityReference.get();
                if (af == null || af.isFinishing()) return;

                af.editor = af.getSharedPreferences("your_preferences", MODE_PRIVATE).edit();
                // The class column joins class and section with a space; class 5 and section A
                // become "5 A". The returned row ID, with -1 meaning the insert failed, decides
                // whether activeUser is saved.
                long activeUser = af.myDb.insertInfoData(af.fName, af.studentClass + " " + af.sec, af.username, af.fatherName, af.dob, af.gender, af.phoneNo, af.address1, af.model);
                if (activeUser != -1)
                {
                    Toast.makeText(af, "Data Inserted", Toast.LENGTH_SHORT).show();
                    // The cast to int keeps the row ID unchanged only while it fits in 32 bits.
                    af.editor.putInt("activeUser", (int) activeUser);
                } else
                    Toast.makeText(af, "Data Not Inserted", Toast.LENGTH_SHORT).show();
                af.editor.apply();
                // Third_Activity opens whether or not the insert succeeded. After a failure,
                // activeUser keeps whatever value it held before.
                af.startActivity(new Intent(af, Third_Activity.class));
            }
        }
    }

    /**
     * Rebuilds the class spinner from the cached keys. The loop starts at -1 so that position 0 is
     * the "Select Class" entry with the single section "Select Sec"; findStudents reads that class
     * name as no filter. With noOfClasses=2 the spinner holds three entries.
     */
    private void LoadDataInSpinners() {
        List<Classes> classesList = new ArrayList<>();
        List<String> classNames = new ArrayList<>();
        String className = "Select Class";
        SharedPreferences pref = getSharedPreferences("your_preferences", MODE_PRIVATE);
        int noOfClasses = pref.getInt("noOfClasses",0);
        Log.e("Homework","Class Number is "+noOfClasses);
        for (int i = -1; i< noOfClasses;i++)
        {
            List<String> sections = new ArrayList<String>();
            if (i==-1) {
                sections.add("Select Sec");
                Classes c = new Classes(className, sections);
                classesList.add(c);
                classNames.add(className);
            }

            else
            {
                // Missing keys fall back to an empty class name and zero sections, which gives an
                // entry with an empty section list.
                className = pref.getString("class"+i,"");

                int noOfSecInClass = pref.getInt("secNoInClass"+i,0);
                for (int p=0;p<noOfSecInClass;p++)
                {
                    String sectionTemp = pref.getString("sec"+i+p,"");
                    sections.add(sectionTemp);
                }
                Classes c = new Classes(className, sections);
                classesList.add(c);
                classNames.add(className);
            }
        }
        final ClassAdapter classAdapter = new ClassAdapter(this, R.layout.class_list, R.id.spinnerText,  classesList);
        spinClass.setAdapter(classAdapter);
        // Each class selection swaps in a new section adapter built from that class's own list, so
        // the section spinner offers only the chosen class's sections.
        spinClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                List<String> sections = classAdapter.getItem(position).getSections();
                ArrayAdapter<String> secAdapter = new ArrayAdapter<String>(AdminSecondActivity.this, R.layout.sec_list, R.id.secSpinnerText, sections);
                spinSec.setAdapter(secAdapter);


            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

}
