/*
 * Pulls one student's records from the school server in a chain of six GET requests and stores
 * them in the local database and shared preferences for the active user. Each Fetch method queues
 * a request, and its listener passes the JSON to a matching handle method. On success or on a
 * parse failure, each handler calls checkIfSynced with its step number and then starts the next
 * fetch: student, class, notices, timetable, days off, messages. studentClass and sec are set in
 * the first step and go into the URLs of the class and timetable steps, so that order is needed. A
 * static counter in Third_Activity collects the successes, and the refresh spinner is stopped once
 * all six have arrived or any step fails.
 */
package com.syberex.srcapital;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchData {

    private String startOfURL;
    private String rollno;
    private String pno;
    private String studentClass;
    private String sec;
    private int yearFeeArrSize;
    private int monthFeeArrSize;
    /**
     * Number of library books kept from the last student fetch, at most the 100 slots of libBook
     * and libAuthor; it is also the count saved under my_libraryCount.
     */
    public int library;
    private int exams;
    private int subCount;
    private String [] [] monthFee = new String [12][7];
    private String [] [] yearFee = new String [25][7];
    private String [] attend = new String[366];
    private int attendanceArrSize=0;
    private Context mCtx;
    private int presentAttSize;
    private int noOfImages=0,noOfEventRegister=0;
    private int noOfYoutube=0;
    int[] eventID = new int[100];
    /**
     * Fixed 100-slot buffers filled by the handlers; each handler clamps its count to the buffer
     * length, so a longer server list is cut off rather than overflowing.
     */
    private String [] hws = new String [100];
    private String [] hwdates = new String [100];
    private String [] hwAssignDates = new String [100];
    private String [] hwDesc = new String [100];
    private String [] hwSub = new String [100];
    private String [] notices = new String [100];
    private String [] noticeDates = new String [100];
    private Long [] calender_events = new Long [100];
    private String [] events = new String [100];
    private String [] imageNames = new String [100];
    private String [] imageIds = new String [100];
    private String [] eventRegister = new String [100];
    private String [] libBook = new String [100];
    private String [] libAuthor = new String [100];
    private String [] youtube = new String [100];
    private String [] examNames = new String [50];
    private String [] [] examSub = new String [30] [10];
    private String [] [] examMarks = new String [30] [10];
    private String [] [] examMaxMarks = new String [30] [10];
    private int noOfSubjects;
    private int noOfTeachers;
    private int noOfSubjectsInAssignment;
    private int noOfNotice;
    private int noOfEvents;
    DatabaseHelper myDb;
    /**
     * Held statically so every FetchData instance and every sync share the one queue returned by
     * queue().
     */
    private static RequestQueue requestQueue;

    /**
     * The app's one request queue, started on first use and kept for the life of the process, so
     * that no screen or sync starts threads of its own that nothing stops.
     */
    static RequestQueue queue(Context ctx) {
        if (requestQueue == null) {
            // The application context keeps the long-lived queue from holding on to the Activity
            // or other short-lived Context passed in.
            requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Reads the active user id from preferences, default 0, and binds the database helper to it;
     * each handler reads the same id again when inserting rows. startOfURL is the server prefix
     * from the startURL string resource, and each fetch appends its own script path to it.
     */
    FetchData(String roll, Context ctx){
        rollno = roll;
        mCtx = ctx;
        SharedPreferences sp = mCtx.getSharedPreferences("your_preferences", Context.MODE_PRIVATE);
        myDb = new DatabaseHelper(mCtx,sp.getInt("activeUser",0));
        startOfURL=mCtx.getString(R.string.startURL);
    }

    /**
     * Step one of the chain. A network or HTTP error counts as a failed step but still starts
     * FetchClassData, so the later steps run even without the student record.
     */
    void FetchStudentData(){
        String studentURL=startOfURL + "studentinfo2/student.php?studentId=" + rollno.trim();
        Log.e("Fetch Data","Roll no is " + rollno);
        RequestQueue queue= queue(mCtx);
        JsonObjectRequest resq=new JsonObjectRequest(Request.Method.GET, studentURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleStudentData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                checkIfSynced(false,1);
                FetchClassData();

            }
        });
        queue.add(resq);
    }

    /**
     * Parses the student object: info gives phone, class and section, then fees, attendance,
     * library books and exam marks are stored. Any missing key or wrong type jumps to the catch,
     * which reports step one as failed. The library preferences are written only when the whole
     * parse succeeded.
     */
    private void handleStudentData(JSONObject response){
        SharedPreferences sp = mCtx.getSharedPreferences("your_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        try{
            pno= response.getJSONObject("info").getString("phoneNumber").trim();
            studentClass=response.getJSONObject("info").getString("studentClass");
            sec= response.getJSONObject("info").getString("studentSec");
            JSONArray yearFeeArr = response.getJSONArray("yearlyfee");
            JSONArray monthFeeArr = response.getJSONArray("monthlyfee");
            yearFeeArrSize=yearFeeArr.length();
            monthFeeArrSize=monthFeeArr.length();
            Log.e("FETCHDATA","Month Fee Array Size "+ monthFeeArrSize + " Year Fee Array Size " + yearFeeArrSize);
            // Each table is cleared right before its inserts, so a parse error partway through
            // leaves it holding only the rows inserted before the error.
            myDb.deleteFeeData();
            for(int i=0;i<monthFeeArrSize;i++) {
                // The second argument marks the row type: 1 for entries of monthlyfee here, 2 for
                // yearlyfee below.
                Log.e("FeeInsertionMonth"+i,"" +myDb.insertFeeData(sp.getInt("activeUser",0),1,
                        monthFeeArr.getJSONObject(i).getString("paymentStatus"),
                        monthFeeArr.getJSONObject(i).getString("paidAmount"),
                        monthFeeArr.getJSONObject(i).getString("InvoiceTitle"),
                        monthFeeArr.getJSONObject(i).getString("amount"),
                        monthFeeArr.getJSONObject(i).getString("paymentDate"),
                        monthFeeArr.getJSONObject(i).getString("dueDate"),
                        monthFeeArr.getJSONObject(i).getString("uniqId"),
                        monthFeeArr.getJSONObject(i).getString("paidTime")));
                Log.e("FetchData", "Loop no Of Times" + i);
            }
            for (int i=0 ; i<yearFeeArrSize;i++){
                Log.e("FeeInsertionYear"+i,"" +myDb.insertFeeData(sp.getInt("activeUser",0),2,
                        yearFeeArr.getJSONObject(i).getString("paymentStatus"),
                        yearFeeArr.getJSONObject(i).getString("paidAmount"),
                        yearFeeArr.getJSONObject(i).getString("InvoiceTitle"),
                        yearFeeArr.getJSONObject(i).getString("amount"),
                        yearFeeArr.getJSONObject(i).getString("paymentDate"),
                        yearFeeArr.getJSONObject(i).getString("dueDate"),
                        yearFeeArr.getJSONObject(i).getString("uniqId"),
                        yearFeeArr.getJSONObject(i).getString("paidTime")));
            }
            JSONArray attendanceArr = response.getJSONArray("attendance");

            attendanceArrSize= attendanceArr.length();
            Log.e("FetchData","Attendance Arr Size" + attendanceArrSize);

            myDb.deleteAttendanceData();
            for(int i=0;i<attendanceArrSize;i++){
                // isPresent is read as an int, so a value that is not a number throws and ends the
                // whole step in the catch.
                myDb.insertAttandanceData(sp.getInt("activeUser",0),attendanceArr.getJSONObject(i).getString("date"),attendanceArr.getJSONObject(i).getInt("isPresent"));
            }

            JSONArray libBooks = response.getJSONArray("Library");
            // Clamped to the 100 buffer slots; with 130 books from the server, library becomes 100
            // and only the first 100 are kept.
            library=Math.min(libBooks.length(), Math.min(libBook.length, libAuthor.length));
            for(int i=0;i<library;i++){
                libBook[i]=libBooks.getJSONObject(i).getString("BookName");
                libAuthor[i]=libBooks.getJSONObject(i).getString("BookAuthor");
            }

            JSONArray exam = response.getJSONArray("Exams");
            exams=exam.length();
            myDb.deleteMarksData();
            // Each exam is an array of subject objects followed by the exam name as a string. For
            // an array of length 4, nameIndex is 3, and the inner loop inserts the objects at 0, 1
            // and 2, each tagged with that name.
            for(int i=0;i < exams;i++){
                // the last entry of each exam array holds the exam name
                int nameIndex = exam.getJSONArray(i).length() - 1;
                String examName = exam.getJSONArray(i).getString(nameIndex);
                // examNames has 50 slots; exams past that are still inserted into the database,
                // only their name is not kept in the array.
                if (i < examNames.length) {
                    examNames[i] = examName;
                }
                JSONArray exam2 = exam.getJSONArray(i);
                subCount=exam2.length()-1;
                for(int j=0;j < exam2.length()-1 ;j++){

                    myDb.insertMarksData(sp.getInt("activeUser",0),examName,exam2.getJSONObject(j).getString("subExam"),exam2.getJSONObject(j).getString("Subject"),exam2.getJSONObject(j).getString("Marks"),exam2.getJSONObject(j).getString("MaxMarks"),exam2.getJSONObject(j).getString("isGrade"));
                }
            }

        }
        catch (JSONException e) {
            // Reported as a failed step, as a failed request is, and the chain goes on.
            e.printStackTrace();
            checkIfSynced(false,1);
            FetchClassData();
            return;
        }

        // Books are stored as my_libBook0, my_libAuthor0 and so on, with the count beside them.
        // Keys past the new count left by an earlier, longer sync are not removed, so readers must
        // stop at my_libraryCount.
        edit.putInt("my_libraryCount",library);
        for(int i=0;i<library;i++){
            edit.putString("my_libBook"+i,libBook[i]);
            edit.putString("my_libAuthor"+i,libAuthor[i]);
        }
        edit.apply();
        checkIfSynced(true,1);
        FetchClassData();
    }

    void FetchClassData(){
        // Uses studentClass and sec set by handleStudentData. If the student fetch failed, they are
        // still unset when the URL is built.
        String classURL=startOfURL+"scheduleinfo/schedule.php?class="+studentClass+"&sec="+sec;
        Log.e("Schedule URL is",""+classURL);
        RequestQueue queue= queue(mCtx);
        JsonObjectRequest resq=new JsonObjectRequest(Request.Method.GET, classURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // All three arrays are read before any table is touched, so a response missing one
                // of them fails step two without clearing stored homework, assignments or
                // teachers.
                JSONArray hwArr = null;
                JSONArray assignArr =null ;
                JSONArray teacherArr = null;
                try {
                    hwArr = response.getJSONArray("homework");
                    assignArr  = response.getJSONArray("assignment");
                    teacherArr = response.getJSONArray("tList");
                } catch (JSONException e) {
                    e.printStackTrace();
                    checkIfSynced(false,2);
                    FetchGeneralData();
                    return;
                }

                // These fields are the loop bounds of handleClassData, so they must be set before
                // it is called.
                noOfSubjects = hwArr.length();
                noOfSubjectsInAssignment = assignArr.length();
                noOfTeachers = teacherArr.length();

                handleClassData(hwArr,assignArr,teacherArr);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Rest Response Class",error.toString());
                checkIfSynced(false,2);
                FetchGeneralData();
            }
        });
        queue.add(resq);
    }
    /**
     * Replaces the homework, assignment and teacher tables with the server lists. The teacher rows
     * written here are what FetchMessages reads in step six to know which teachers to fetch
     * messages for.
     */
    void handleClassData(JSONArray hwArr,JSONArray assignArr,JSONArray teacherArr){

        SharedPreferences sp = mCtx.getSharedPreferences("your_preferences", Context.MODE_PRIVATE);

        try{
            JSONObject hwSearch;
            JSONObject assignSearch;
            JSONObject teacherSearch;

            myDb.deleteHWData();
            for(int i=0;i<noOfSubjects;i++){
                hwSearch = hwArr.getJSONObject(i);
                myDb.insertHWData(sp.getInt("activeUser",0),hwSearch.getString("Subject"),hwSearch.getString("AssignTitle"),hwSearch.getString("HomeworkDesc"),hwSearch.getString("AssignDeadLine"),hwSearch.getString("AssignDate"));
            }
            myDb.deleteAssignData();
            for(int i=0;i<noOfSubjectsInAssignment;i++) {
                assignSearch = assignArr.getJSONObject(i);
                myDb.insertAssignData(sp.getInt("activeUser",0), assignSearch.getString("Subject"), assignSearch.getString("AssignTitle"), assignSearch.getString("HomeworkDesc"), assignSearch.getString("AssignDeadLine"), assignSearch.getString("AssignDate"), assignSearch.getString("AssignmentId"));
            }
            myDb.deleteTeacherData();
            Log.e("No Of Teachers is: ",""+noOfTeachers);
            for(int i= 0 ; i < noOfTeachers ; i++){
                teacherSearch = teacherArr.getJSONObject(i);
                Log.e("Teachers is: ",""+teacherSearch.getString("name"));
                myDb.insertTeacherData(sp.getInt("activeUser",0),teacherSearch.getString("id"),teacherSearch.getString("name"));
            }
        }
        catch (JSONException e){
            hwdates[0]="";
            hws[0]="";
            checkIfSynced(false,2);
            FetchGeneralData();
            return;
        }
        checkIfSynced(true,2);
        FetchGeneralData();
    }

    /**
     * Step three loads notices, calendar events, gallery entries, event registrations and video
     * entries from a script that takes no class or student parameter. A request error reports the
     * step failed and goes straight to the timetable.
     */
    void FetchGeneralData(){
        String classURL=startOfURL + "noticeinfo/notice.php";
        RequestQueue queue= queue(mCtx);
        JsonObjectRequest resq=new JsonObjectRequest(Request.Method.GET, classURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleGeneralData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                checkIfSynced(false,3);
                FetchTimeTable();
            }
        });
        queue.add(resq);
    }

    void handleGeneralData(JSONObject response){
        try {
            JSONArray noticeArr=response.getJSONArray("notice");
            noOfNotice = Math.min(noticeArr.length(), Math.min(notices.length, noticeDates.length));
            for (int i=0;i<noOfNotice;i++)
            {
                notices[i]=noticeArr.getJSONObject(i).getString("noticeString");
                noticeDates[i]=noticeArr.getJSONObject(i).getString("noticeDate");
            }

            // Dates and names come as two parallel arrays; the count follows the date array and
            // the buffer size, and each date string is trimmed and parsed as a long.
            JSONArray events_date = response.getJSONObject("calendar").getJSONArray("dateString");
            JSONArray events_text = response.getJSONObject("calendar").getJSONArray("eventName");
            noOfEvents=Math.min(events_date.length(), Math.min(calender_events.length, events.length));
            for (int i=0;i<noOfEvents;i++)
            {
                calender_events[i]=Long.parseLong(events_date.getString(i).trim());
                events[i]=events_text.getString(i);
            }

            //images
            JSONObject gallery = response.getJSONObject("gallery");
            JSONArray galleryNames = gallery.getJSONArray("galleryname");
            JSONArray galleryId = gallery.getJSONArray("galleryid");

            // The literal string "null" as the first name means no gallery, giving zero images. An
            // empty galleryname array makes getString(0) throw, which takes the catch and fails
            // the whole step.
            String s=galleryNames.getString(0);
            if(!s.equals("null")) {
                noOfImages = Math.min(galleryNames.length(), Math.min(imageNames.length, imageIds.length));
            }
            else{
                noOfImages=0;
            }
            for (int i = 0; i < noOfImages; i++) {
                imageNames[i] = galleryNames.getString(i);
                imageIds[i] = galleryId.getString(i);
            }
            //Event Register
            JSONArray eventReg = response.getJSONArray("eventregister");

            noOfEventRegister = Math.min(eventReg.length(), Math.min(eventRegister.length, eventID.length));
            for (int i = 0; i < noOfEventRegister; i++){
                eventRegister[i]=eventReg.getJSONObject(i).getString("eventText");
                // eventID arrives as a string and is parsed to an int before it is stored.
                eventID[i] = Integer.parseInt(eventReg.getJSONObject(i).getString("eventID"));
            }
            //Youtube
            JSONArray youtube_ = response.getJSONArray("youtube");

            noOfYoutube = Math.min(youtube_.length(), youtube.length);
            for (int i=0; i < noOfYoutube; i++){
                youtube[i]=youtube_.getString(i);
            }

        }catch (JSONException e) {
            e.printStackTrace();
            checkIfSynced(false,3);
            FetchTimeTable();
            return;
        }
        // Preferences are written only after the whole response parsed. Each list is stored as
        // indexed keys beside its count, and that count is what bounds readers.
        SharedPreferences sp = mCtx.getSharedPreferences("your_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putInt("my_noOfEvents",noOfEvents);
        edit.putInt("my_noOfNotice",noOfNotice);

        for (int i =0; i<noOfNotice; i++){
            edit.putString("my_notice"+i,notices[i]);
            edit.putString("my_noticeDate"+i,noticeDates[i]);
        }
        for (int i=0;i<noOfEvents;i++){
            edit.putLong("my_calendar"+i,calender_events[i]);
            edit.putString("my_events"+i,events[i]);
        }
        edit.putInt("my_noOfImages",noOfImages);
        for (int i=0;i<noOfImages;i++){
            edit.putString("my_imagenames"+i,imageNames[i]);
            edit.putString("my_imageids"+i,imageIds[i]);
        }
        edit.putInt("my_noOfEventRegister",noOfEventRegister);

        for (int i=0;i<noOfEventRegister;i++){
            edit.putString("my_eventRegister"+i,eventRegister[i]);
            edit.putInt("my_eventID"+i,eventID[i]);
        }
        edit.putInt("my_noOfYoutube",noOfYoutube);
        for(int i=0;i<noOfYoutube;i++){
            edit.putString("my_youtube"+i,youtube[i]);
        }
        edit.apply();
        checkIfSynced(true,3);
        FetchTimeTable();
    }
    /**
     * Step four requests the same schedule script as step two, with the same class and section,
     * this time reading its schedule array. A request error reports the step failed and does not
     * start FetchSettings, so steps five and six do not run in that sync.
     */
    void FetchTimeTable(){

        String classURL=startOfURL+"scheduleinfo/schedule.php?class="+studentClass+"&sec="+sec;
        Log.e("URL is",""+classURL);
        RequestQueue queue= queue(mCtx);
        JsonObjectRequest resq=new JsonObjectRequest(Request.Method.GET, classURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // If schedule is missing, the step is reported failed, yet the empty array still
                // goes to handleTTData, which goes on to the next step.
                JSONArray ttArr = new JSONArray();
                try{
                    ttArr = response.getJSONArray("schedule");
                }
                catch (JSONException e){
                    checkIfSynced(false,4);
                }

                handleTTData(ttArr);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                checkIfSynced(false,4);
            }
        });
        queue.add(resq);
    }

    /**
     * Writes a 7-row timetable, one row per ttArr entry, into the database. The period count is
     * the length of row 0, or 8 if row 0 cannot be read.
     */
    void handleTTData(JSONArray ttArr){
        String [] [] timetable = new String [9] [9];
        int timetablesize=8;
        try {
            timetablesize= ttArr.getJSONArray(0).length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        myDb.deleteTTData();
        for (int i=0; i< 7; i++) {
            for (int j = 0; j < timetablesize; j++) {
                try {
                    myDb.insertTTData(i, j, ttArr.getJSONArray(i).getString(j));
                } catch (JSONException e) {
                    // A row shorter than row 0 throws at its first missing index, and this ends
                    // that row. With row 0 of length 6 and row 3 of length 4, row 3 stops after
                    // index 3. With an empty ttArr, every row stops at index 0 and noOfPeriods is
                    // saved as 8.
                    j = timetablesize;
                    Log.e("Exception", "");
                }
            }
        }
        SharedPreferences sp = mCtx.getSharedPreferences("your_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putInt("noOfPeriods",timetablesize);
        edit.apply();
        checkIfSynced(true,4);
        FetchSettings();
    }

    /**
     * Step five fetches weekly and official days off. Like step four, a request error reports the
     * step failed and does not go on to messages.
     */
    void FetchSettings(){
        String classURL=startOfURL + "daysoffinfo/daysoff.php";
        Log.e("URL is",""+classURL);
        RequestQueue queue=queue(mCtx);
        JsonObjectRequest resq=new JsonObjectRequest(Request.Method.GET, classURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleSettingsData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                checkIfSynced(false,5);
            }
        });
        queue.add(resq);
    }

    /**
     * Missing arrays are caught and leave both lengths at 0, so zero counts are saved and the step
     * still reports success. weekDaysOff holds at most 7 entries and officialDaysOff 50; longer
     * lists are cut to those sizes.
     */
    void handleSettingsData(JSONObject response){
        int[] weekDaysOff = new int[7];
        int[] officialDaysOff = new int[50];
        int weekDaysOffLen = 0 ;
        int officialDaysOffLen = 0;

        try{
            weekDaysOffLen = Math.min(response.getJSONArray("weekDaysOff").length(), weekDaysOff.length);
            officialDaysOffLen = Math.min(response.getJSONArray("officialDaysOff").length(), officialDaysOff.length);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for(int i=0;i<weekDaysOffLen;i++){
            try {
                // Week days off arrive as strings and are parsed; official days off below are read
                // directly as ints.
                weekDaysOff[i] = Integer.parseInt(response.getJSONArray("weekDaysOff").getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for(int i=0;i<officialDaysOffLen;i++){
            try{
                officialDaysOff[i]=response.getJSONArray("officialDaysOff").getInt(i);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        SharedPreferences sp = mCtx.getSharedPreferences("your_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        for(int i =0;i<weekDaysOffLen;i++){
            edit.putInt("my_weekDaysOff"+i,weekDaysOff[i]);
        }
        for(int j=0;j<officialDaysOffLen;j++){
            edit.putInt("my_officialDaysOff"+j,officialDaysOff[j]);
        }
        edit.putInt("weekDaysOffLen",weekDaysOffLen);
        edit.putInt("officialDaysOffLen",officialDaysOffLen);
        edit.apply();
        checkIfSynced(true,5);
        FetchMessages();
    }
    /**
     * Step six walks the teacher rows stored by step two, each with the teacher id at index 0 and
     * the name at index 1, and queues a message fetch per teacher through FetchMessages. It
     * reports success once those requests are queued and does not wait for their answers.
     */
    void FetchMessages(){
        FetchMessages myMsgs = new FetchMessages(rollno,mCtx);
        SharedPreferences sp = mCtx.getSharedPreferences("your_preferences", Context.MODE_PRIVATE);
        String [][] arr=myDb.getTeacherData(sp.getInt("activeUser",0));
        int arrsize=arr.length;
        String [] teacherId= new String [arrsize];
        String [] teacherName= new String [arrsize];
        String [] lastMsg= new String [arrsize];
        int ii=0;
        for (String [] row:arr) {
            teacherId[ii]=row[0];
            teacherName[ii]=row[1];
            // The list row for this teacher; index 1 holds its last message, null when nothing is
            // stored yet.
            String listRow [] = myDb.getMsgsListData(sp.getInt("activeUser",0),Integer.parseInt(row[0]));
            lastMsg[ii]=listRow[1];
            myMsgs.fetchMessages(Integer.parseInt(row[0]),row[1]);
            // The answer comes later and writes its last message into this teacher's list row, so
            // a placeholder row is inserted when nothing is stored; stored conversations keep
            // their last message.
            if(lastMsg[ii]==null){
                myDb.insertMsgsListData(sp.getInt("activeUser",0),1,Integer.parseInt(row[0]),"No Messages");
            }
            ii++;
        }
        checkIfSynced(true,6);
    }
    /**
     * Shared tally for all six steps: a success adds one to Third_Activity.checkComplete, and a
     * failure shows a toast and stops the refresh spinner without changing the count. Volley calls
     * its listeners on the main thread, so these UI calls run there.
     */
    void checkIfSynced(boolean yes,int n){
        if(yes)
            Third_Activity.checkComplete++;
        else {
            Toast.makeText(mCtx,"Something went wrong, Update manually with refresh button",Toast.LENGTH_SHORT).show();
            Third_Activity.swipeRefreshLayout.setRefreshing(false);
        }

        // all six sync steps have reported success
        if(Third_Activity.checkComplete >= 6) {
            Toast.makeText(mCtx, "SYNCED", Toast.LENGTH_SHORT).show();
            Third_Activity.swipeRefreshLayout.setRefreshing(false);
            // The count is reset only here, so successes from a sync that had a failure stay in it
            // when the next sync starts.
            Third_Activity.checkComplete =0;
        }
    }
}
