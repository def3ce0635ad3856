/*
 * Keeps a local SQLite copy of student records (profile, attendance, homework, assignments, fees,
 * marks, timetable, teachers and messages) in ten tables, each row tied to a users row through a
 * user column holding that row's id. The constructor fixes activeUser: the delete methods for
 * single tables, the marks readers and the timetable methods act on that user, while the other
 * inserts and readers take the user id as an argument. Many methods open the database, run one
 * insert, update, delete or query, copy cursor columns by position into String arrays and then
 * close the database. That makes the column order in the create statements part of every reader's
 * contract. The methods that return a Cursor leave the database open, and the caller must close
 * the cursor.
 */
package com.syberex.srcapital;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLiteOpenHelper runs onCreate the first time the file is opened and onUpgrade when the stored
 * version is lower than DATABASE_VERSION, both inside the first getWritableDatabase or
 * getReadableDatabase call.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Table names are spliced straight into SQL text, so each one must match a name used in the
     * create statements of onCreate and onUpgrade.
     */
    private static final String DATABASE_NAME = "syberex.db";
    private static final String INFO_TABLE_NAME_ATT = "attendance";
    private static final String INFO_TABLE_NAME_HW = "homework";
    private static final String INFO_TABLE_NAME_ASSIGN = "assignment";
    private static final String INFO_TABLE_NAME_FEE = "fees";
    private static final String INFO_TABLE_NAME_USERS = "users";
    private static final String INFO_TABLE_NAME_MARKS = "marks";
    private static final String INFO_TABLE_NAME_TT = "schedule";
    private static final String INFO_TABLE_NAME_TEACHER_LIST = "teachers";
    private static final String INFO_TABLE_NAME_MSGSLIST = "message_list";
    private static final String INFO_TABLE_NAME_MSG =  "message";
    /**
     * Set only by the constructor and read by the per-user delete, marks and timetable methods, so
     * acting on a different user needs a new helper instance.
     */
    int activeUser;
    /**
     * These constants are used as ContentValues keys and in WHERE clauses, but the create
     * statements spell the same names literally. If a constant is renamed without changing the
     * DDL, inserts hit an unknown column and return -1.
     */
    private static final String STU_NAME = "name";
    private static final String STU_CLASS = "class";
    private static final String STU_ADMNO = "admNo";
    private static final String STU_FNAME = "fName";
    private static final String STU_DOB = "dob";
    private static final String STU_GENDER = "gender";
    private static final String STU_MOBILE = "mobileNo";
    private static final String STU_ADD = "address";
    private static final String STU_MODEL = "model";
    private static final String TID = "teacherId";
    private static final String TNAME = "teacherName";
    private static final String MONTHORYEAR = "monthOrYear";
    private static final String STATUS = "status";
    private static final String PAIDAMT = "paidAmt";
    private static final String TITLE = "title";
    private static final String AMOUNT = "amount";
    private static final String PAYMENTDATE = "paymentDate";
    private static final String DUEDATE = "dueDate";
    private static final String PAIDTIME = "paidTime";
    private static final String UNIQID = "uniqId";
    private static final String USER = "user";
    private static final String HWDESC = "hwDesc";
    private static final String HWDEADLINE = "hwDeadline";
    private static final String DATE = "date";
    private static final String ASSIGNDESC = "assignDesc";
    private static final String ASSIGNDEADLINE = "assignDeadline";
    private static final String SUBJECT = "subject";
    private static final String SUBEXAM = "subExam";
    private static final String EXAMNAME = "examName";
    private static final String MARKS = "marks";
    private static final String MAXMARKS = "maxMarks";
    private static final String ISGRADE = "isGrade";
    private static final String DATA = "data";
    private static final String ROWS = "rows";
    private static final String COLS = "cols";
    private static final String MSG = "message";
    private static final String STM = "stm";
    private static final String MESSAGEID = "messageId";
    /**
     * Its value differs in case from the assignId column in the DDL; this still matches because
     * SQLite compares column names case-insensitively.
     */
    private static final String ASSIGNID = "assignID";
    /**
     * Raising this number makes the next open of an existing file call onUpgrade with the stored
     * version as oldVersion.
     */
    private static final int DATABASE_VERSION = 9;

    /**
     * The helper only opens the file on the first database call, so the constructor does no I/O
     * and just records the user id that the per-user methods act on.
     */
    public DatabaseHelper(Context context, int activeUser)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.activeUser = activeUser;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The column order here fixes the positions getInfoData and getInfoDataAll read: 0 id, 1
        // name through 8 address, 9 toUpdate, 10 model.
        String createTable ="create table "+ INFO_TABLE_NAME_USERS+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, name text, class text, admNo text, fName text, dob text, gender text, mobileNo text, address text, toUpdate INTEGER, model text)";

        db.execSQL(createTable);

        // The key allows one status per user per date, so a second insert for the same date
        // returns -1 and insertAttandanceData reports false.
        String createTable2 ="create table "+ INFO_TABLE_NAME_ATT+ " (user INTEGER, date text, status INTEGER, PRIMARY KEY(user, date))";


        db.execSQL(createTable2);


        // Two homework rows for one user clash only if title, description and date are all equal;
        // the subject and deadline are not part of the key.
        String createTable3 ="create table "+ INFO_TABLE_NAME_HW+ " (user INTEGER, subject text, title text, hwDesc text, hwDeadline text, date text, PRIMARY KEY(user,title,hwDesc, date))";

        db.execSQL(createTable3);

        // The key is assignId alone, so one id can be stored once across all users, not once per
        // user.
        String createTable4 ="create table "+ INFO_TABLE_NAME_ASSIGN+ " (user INTEGER, subject text, title text, assignDesc text, assignDeadline text, date text,assignId text, PRIMARY KEY(assignId))";

        db.execSQL(createTable4);


        // Positions matter to getFeeData: 0 user, 1 monthOrYear, 2 status through 8 paidTime, 9
        // uniqId, which is the key.
        String createTable5 ="create table "+ INFO_TABLE_NAME_FEE+ " (user INTEGER, monthOrYear INTEGER,status text,paidAmt text, title text, amount text, paymentDate text, dueDate text, paidTime text, uniqId text PRIMARY KEY)";

        db.execSQL(createTable5);

        // One mark per user, exam, sub-exam and subject; isGrade separates numeric rows (0) from
        // graded rows (1).
        String createTable6 ="create table "+ INFO_TABLE_NAME_MARKS+ " (user INTEGER, examName text, subject text, marks text,subExam text,maxMarks text,isGrade INTEGER, PRIMARY KEY(user, examName, subExam, subject))";
        db.execSQL(createTable6);

        // Each row is one timetable cell, where rows and cols hold its grid position and data
        // holds its text; the key allows one cell per position per user.
        String createTable7 ="create table "+ INFO_TABLE_NAME_TT+ " (user INTEGER, rows INTEGER, cols INTEGER, data text, PRIMARY KEY(user, rows, cols))";

        db.execSQL(createTable7);

        // The key is messageId with stm and leaves out user, so the same messageId and stm pair
        // can be stored only once even for different users.
        String createTable8 ="create table "+ INFO_TABLE_NAME_MSG+ " (user INTEGER, messageId INTEGER, stm INTEGER, teacherId INTEGER, teacherName text, message text, PRIMARY KEY(messageId,stm))";

        db.execSQL(createTable8);

        // One summary row per user and teacher pair; insertMsgsListData writes its stm argument
        // into the status column.
        String createTable9 ="create table "+ INFO_TABLE_NAME_MSGSLIST+ " (user INTEGER, status INTEGER, teacherId INTEGER, message text, PRIMARY KEY(user,teacherId))";

        db.execSQL(createTable9);

        // teacherId is text here but INTEGER in message and message_list.
        String createTable10 ="create table "+ INFO_TABLE_NAME_TEACHER_LIST+ " (user INTEGER, teacherId text, teacherName text, PRIMARY KEY(user,teacherId))";

        db.execSQL(createTable10);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Only marks, homework, assignment, teachers and message_list are dropped and rebuilt, so
        // their rows are lost on upgrade. Users, attendance, fees, schedule and message keep both
        // their rows and their old schema.
        if (newVersion>oldVersion) {
            String dropTableSql = "drop table if exists " + INFO_TABLE_NAME_MARKS;
            db.execSQL(dropTableSql);

            String droptable = "drop table if exists " + INFO_TABLE_NAME_HW;
            db.execSQL(droptable);

            String droptable2 = "drop table if exists " + INFO_TABLE_NAME_ASSIGN;
            db.execSQL(droptable2);

            String droptable3 = "drop table if exists " + INFO_TABLE_NAME_TEACHER_LIST;
            db.execSQL(droptable3);

            String droptable4 = "drop table if exists " + INFO_TABLE_NAME_MSGSLIST;
            db.execSQL(droptable4);

            // These statements repeat the ones in onCreate; they must be kept identical so an
            // upgraded install and a fresh install end up with the same tables.
            String createTableSql = "create table " + INFO_TABLE_NAME_MARKS + " (user INTEGER, examName text,"
                    + " subject text, marks text,subExam text,maxMarks text, isGrade INTEGER, " +
                    "PRIMARY KEY(user, examName, subExam, subject))";
            db.execSQL(createTableSql);

            String createTableSql2 = "create table " + INFO_TABLE_NAME_HW + " (user INTEGER, subject text," +
                    " title text, hwDesc text, hwDeadline text, date text, PRIMARY KEY(user,title,hwDesc, date))";
            db.execSQL(createTableSql2);

            String createTableSql3 = "create table " + INFO_TABLE_NAME_ASSIGN + " (user INTEGER, subject text, title text, " +
                    "assignDesc text, assignDeadline text, date text,assignId text, PRIMARY KEY(assignId))";
            db.execSQL(createTableSql3);

            String createTableSql4 = "create table " + INFO_TABLE_NAME_TEACHER_LIST+ " (user INTEGER, teacherId text, teacherName text, PRIMARY KEY(user,teacherId))";

            db.execSQL(createTableSql4);

            String createTableSql5 = "create table " + INFO_TABLE_NAME_MSGSLIST+ " (user INTEGER, status INTEGER, teacherId INTEGER, message text, PRIMARY KEY(user,teacherId))";

            db.execSQL(createTableSql5);
        }

    }

    /**
     * Empties every table but keeps the schema. Because users uses AUTOINCREMENT, SQLite's stored
     * sequence is not reset, so the next profile gets an id above any id used before.
     */
    public void deleteAll(){
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("delete from "+ INFO_TABLE_NAME_USERS);

        db.execSQL("delete from "+ INFO_TABLE_NAME_ATT);

        db.execSQL("delete from "+ INFO_TABLE_NAME_HW);

        db.execSQL("delete from "+ INFO_TABLE_NAME_ASSIGN);

        db.execSQL("delete from "+ INFO_TABLE_NAME_FEE);

        db.execSQL("delete from "+ INFO_TABLE_NAME_MARKS);

        db.execSQL("delete from "+ INFO_TABLE_NAME_TT);

        db.execSQL("delete from "+ INFO_TABLE_NAME_MSG);

        db.execSQL("delete from "+ INFO_TABLE_NAME_MSGSLIST);

        db.execSQL("delete from "+ INFO_TABLE_NAME_TEACHER_LIST);

    }

    /**
     * Inserting a second row for the same user and teacher breaks the table key and returns false;
     * existing pairs have to go through updateMsgsListData instead.
     */
    public boolean insertMsgsListData(int userId, int stm, int tid, String msg)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(USER,userId);
        contentValues.put(STATUS,stm);
        contentValues.put(TID,tid);
        contentValues.put(MSG, msg);

        long result = db.insert(INFO_TABLE_NAME_MSGSLIST, null, contentValues);
        db.close();
        if(result == -1)
            return false;
        else
            return true;
    }

    /**
     * Rewrites only the row matching both user and teacher. If none exists, zero rows change, that
     * count is logged, and nothing is inserted.
     */
    public void updateMsgsListData(int userId, int stm, int tid, String msg)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(USER,userId);
        contentValues.put(STATUS,stm);
        contentValues.put(TID,tid);
        contentValues.put(MSG, msg);

        long result = db.update(INFO_TABLE_NAME_MSGSLIST, contentValues, USER + "=" + userId +" and "+TID+" = "+tid, null);
        Log.e("Result is ",result+"");
        db.close();
    }

    /**
     * Returns two values, the status column and the message column, both null when no row matches.
     * The key allows at most one row, so the loop fills them at most once.
     */
    public String[] getMsgsListData(int userId, int tid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + INFO_TABLE_NAME_MSGSLIST + " where user = " + userId +" and "+TID+" = "+tid, null);
        String[] data = new String[2];
        while(res.moveToNext()) {
            data[0] = res.getString(1);
            data[1] = res.getString(3);
        }

        if (!res.isClosed()){
            res.close();
        }
        db.close();

        return data;
    }

    /**
     * Returns false when the messageId and stm pair already exists, since that pair is the whole
     * table key.
     */
    public boolean insertMessageData(int userId, int msgId, int stm, int tid, String tName, String msgs)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(USER,userId);
        contentValues.put(MESSAGEID,msgId);
        contentValues.put(STM, stm);
        contentValues.put(TID, tid);
        contentValues.put(TNAME, tName);
        contentValues.put(MSG, msgs);

        long result = db.insert(INFO_TABLE_NAME_MSG, null, contentValues);
        db.close();
        if(result == -1)
            return false;
        else
            return true;
    }

    /**
     * Each row becomes the values at cursor positions 1 to 5: messageId, stm, teacherId,
     * teacherName and message, with user skipped. No ORDER BY is given, so rows come in whatever
     * order SQLite returns them.
     */
    public String[][] getMessageData(int userId, int tid){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + INFO_TABLE_NAME_MSG + " where user = " + userId + " and "+TID+" = "+tid, null);

        // The array is sized from getCount before iterating, so a user or teacher with no messages
        // gives a zero-length array rather than null.
        String[][] data = new String[res.getCount()][5];
        int rowcount = 0;
        while(res.moveToNext()){
            data[rowcount][0] = res.getString(1);
            data[rowcount][1] = res.getString(2);
            data[rowcount][2] = res.getString(3);
            data[rowcount][3] = res.getString(4);
            data[rowcount][4] = res.getString(5);
            rowcount++;
        }

        if (!res.isClosed()){
            res.close();
        }
        db.close();

        return data;
    }

    /**
     * Counts only messages whose stm is 1 for this user and teacher; COUNT(*) always yields one
     * row, so moveToFirst and getInt(0) are valid even when the count is 0.
     */
    public int msgSize(int userId, int tid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select COUNT(*) from "  + INFO_TABLE_NAME_MSG + " where "+TID+" = "+tid+" and " + USER + " = " + userId+" and "+STM+" = 1", null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();

        return count;

    }

    

    /**
     * Returns the new rowid, or -1 when the user and teacher pair already exists.
     */
    public long insertTeacherData(int userId, String tid, String tname)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(USER,userId);
        contentValues.put(TID,tid);
        contentValues.put(TNAME, tname);

        long result = db.insert(INFO_TABLE_NAME_TEACHER_LIST, null, contentValues);
        db.close();
        return result;

    }

    /**
     * Removes teacher rows for activeUser, whatever id other methods were given, and returns how
     * many rows went.
     */
    public int deleteTeacherData(){
        SQLiteDatabase db = this.getWritableDatabase();
        int res = db.delete(INFO_TABLE_NAME_TEACHER_LIST, USER + " = " + activeUser, null);

        return res;

    }

    /**
     * Each entry holds teacherId then teacherName from positions 1 and 2; the user column is not
     * copied.
     */
    public String[][] getTeacherData(int userId){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + INFO_TABLE_NAME_TEACHER_LIST + " where "+USER+" = "+ userId, null);

        String[][] data = new String[res.getCount()][2];
        int rowcount = 0;
        while(res.moveToNext()){
            data[rowcount][0] = res.getString(1);
            data[rowcount][1] = res.getString(2);
            rowcount++;
        }

        if (!res.isClosed()){
            res.close();
        }
        db.close();

        return data;
    }

    /**
     * Package-private; the arguments map one to one onto the users columns in DDL order, with id
     * assigned by SQLite.
     */
    long insertInfoData(String stuName, String stuClass, String stuAdmNo, String stuFName,String stuDob, String stuGender,
                               String stuMob, String stuAdd, String stuModel)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(STU_NAME,stuName);
        contentValues.put(STU_CLASS,stuClass);
        contentValues.put(STU_ADMNO,stuAdmNo);
        contentValues.put(STU_FNAME,stuFName);
        contentValues.put(STU_DOB,stuDob);
        contentValues.put(STU_GENDER,stuGender);
        contentValues.put(STU_MOBILE,stuMob);
        contentValues.put(STU_ADD,stuAdd);
        contentValues.put(STU_MODEL,stuModel);

        // Returns the new AUTOINCREMENT id, or -1 on failure. This id is what the other methods
        // take as userId and store in each table's user column. toUpdate is not set, so it
        // starts NULL.
        long result = db.insert(INFO_TABLE_NAME_USERS,null,contentValues);
        db.close();
        return result;
    }

    /**
     * Returns the number of rows changed: 1 when the id exists and 0 otherwise.
     */
    public long updateModel(int userId, String model){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(STU_MODEL,model);

        long result = db.update(INFO_TABLE_NAME_USERS, contentValues,"id="+userId,null);
        db.close();
        return result;

    }

    /**
     * Array indices equal column positions, so data[0] is the id and data[10] is the model. An
     * unknown id returns an array of eleven nulls, not null.
     */
    public String[] getInfoData(int userId){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery("select * from "+ INFO_TABLE_NAME_USERS+" where id = "+ userId,null);
        String[] data = new String[11];

        while(res.moveToNext()) {

            data[0] = res.getString(0);
            data[1] = res.getString(1);
            data[2] = res.getString(2);
            data[3] = res.getString(3);
            data[4] = res.getString(4);
            data[5] = res.getString(5);
            data[6] = res.getString(6);
            data[7] = res.getString(7);
            data[8] = res.getString(8);
            data[9] = res.getString(9);
            data[10] = res.getString(10);
        }
            if (!res.isClosed()){
            res.close();
        }
        db.close();

        return data;
    }

    /**
     * Only columns 0 to 9 are copied, id through toUpdate, so the model column is not part of
     * these rows.
     */
    public String[][] getInfoDataAll(){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from "+ INFO_TABLE_NAME_USERS,null);

        String[][] data = new String[res.getCount()][10];
        int rowcount = 0;
        while(res.moveToNext()) {
            data[rowcount][0] = res.getString(0);
            data[rowcount][1] = res.getString(1);
            data[rowcount][2] = res.getString(2);
            data[rowcount][3] = res.getString(3);
            data[rowcount][4] = res.getString(4);
            data[rowcount][5] = res.getString(5);
            data[rowcount][6] = res.getString(6);
            data[rowcount][7] = res.getString(7);
            data[rowcount][8] = res.getString(8);
            // The post-increment advances rowcount only after the last column of the current row
            // has been stored.
            data[rowcount++][9] = res.getString(9);
        }

        if (!res.isClosed()){
            res.close();
        }
        db.close();

        return data;
    }

    /**
     * Status is stored as an integer; a duplicate user and date returns false and leaves the
     * existing status unchanged.
     */
    public boolean insertAttandanceData(int userId, String date, int stt)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(USER,userId);
        contentValues.put(DATE,date);
        contentValues.put(STATUS,stt);

        long result = db.insert(INFO_TABLE_NAME_ATT,null,contentValues);
        db.close();
        if(result==-1)
            return false;
        else
            return true;

    }

    /**
     * Deletes by activeUser, not by an argument, and returns the number of rows removed.
     */
    public int deleteAttendanceData(){
        SQLiteDatabase db = this.getWritableDatabase();

        int res = db.delete(INFO_TABLE_NAME_ATT, USER + " = " + activeUser, null);

        return res;

    }

    /**
     * Each entry holds date and status; status is an INTEGER column read with getString, so a
     * stored 1 comes back as "1".
     */
    public String[][] getAttData(int userId){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + INFO_TABLE_NAME_ATT + " where "+USER+" = "+ userId, null);

        String[][] data = new String[res.getCount()][2];
        int rowcount = 0;
        while(res.moveToNext()){
            data[rowcount][0] = res.getString(1);
            data[rowcount][1] = res.getString(2);
            rowcount++;
        }

        if (!res.isClosed()){
            res.close();
        }
        db.close();

        return data;
    }

    /**
     * Returns false when the user already has homework with the same title, description and date.
     */
    public boolean insertHWData(int userId, String subject, String title, String desc, String deadline, String date )
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(USER,userId);
        contentValues.put(SUBJECT,subject);
        contentValues.put(TITLE,title);
        contentValues.put(HWDESC,desc);
        contentValues.put(HWDEADLINE,deadline);
        contentValues.put(DATE,date);

        long result = db.insert(INFO_TABLE_NAME_HW, null, contentValues);
        db.close();
        if (result ==-1)
            return false;
        else
            return true;
    }

    public int deleteHWData(){
        SQLiteDatabase db = this.getWritableDatabase();

        int res = db.delete(INFO_TABLE_NAME_HW, USER + " = " + activeUser, null);

        return res;

    }

    /**
     * Unlike the attendance reader, all six columns are copied, so index 0 of each entry is the
     * user id and subject starts at index 1.
     */
    public String[][] getHWData(int userId){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + INFO_TABLE_NAME_HW + " where "+USER+" = "+ userId, null);

        String[][] data = new String[res.getCount()][6];
        int rowcount = 0;
        while(res.moveToNext()){
            data[rowcount][0] = res.getString(0);
            data[rowcount][1] = res.getString(1);
            data[rowcount][2] = res.getString(2);
            data[rowcount][3] = res.getString(3);
            data[rowcount][4] = res.getString(4);
            data[rowcount][5] = res.getString(5);
            rowcount++;
        }

        if (!res.isClosed()){
            res.close();
        }
        db.close();

        return data;
    }

    /**
     * Fails when assid is already stored for any user, since assignId alone is the key.
     */
    public boolean insertAssignData(int userId, String subject, String title, String desc, String deadline, String date, String assid)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(USER,userId);
        contentValues.put(SUBJECT,subject);
        contentValues.put(TITLE,title);
        contentValues.put(ASSIGNDESC,desc);
        contentValues.put(ASSIGNDEADLINE,deadline);
        contentValues.put(DATE,date);
        contentValues.put(ASSIGNID,assid);

        long result = db.insert(INFO_TABLE_NAME_ASSIGN, null, contentValues);
        db.close();
        return result != -1;
    }

    public int deleteAssignData(){
        SQLiteDatabase db = this.getWritableDatabase();

        int res = db.delete(INFO_TABLE_NAME_ASSIGN, USER + " = " + activeUser, null);

        return res;

    }

    /**
     * All seven columns are copied in DDL order: user, subject, title, assignDesc, assignDeadline,
     * date, assignId.
     */
    public String[][] getAssignData(int userId){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + INFO_TABLE_NAME_ASSIGN + " where "+USER+" = "+ userId, null);

        String[][] data = new String[res.getCount()][7];
        int rowcount = 0;
        while(res.moveToNext()){
            data[rowcount][0] = res.getString(0);
            data[rowcount][1] = res.getString(1);
            data[rowcount][2] = res.getString(2);
            data[rowcount][3] = res.getString(3);
            data[rowcount][4] = res.getString(4);
            data[rowcount][5] = res.getString(5);
            data[rowcount][6] = res.getString(6);
            rowcount++;
        }

        if (!res.isClosed()){
            res.close();
        }
        db.close();

        return data;
    }

    /**
     * uniqId comes before paidTime in the parameter list but each value is stored under its column
     * name, so column order is not affected. A repeated uniqId returns false.
     */
    public boolean insertFeeData(int userId, int monthOrYear, String statuss, String paidAmt,String title,String amount, String paymentDate, String dueDate, String uniqId, String paidTime)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(USER,userId);
        contentValues.put(MONTHORYEAR,monthOrYear);
        contentValues.put(STATUS,statuss);
        contentValues.put(PAIDAMT,paidAmt);
        contentValues.put(TITLE,title);
        contentValues.put(AMOUNT,amount);
        contentValues.put(PAYMENTDATE,paymentDate);
        contentValues.put(DUEDATE,dueDate);
        contentValues.put(PAIDTIME,paidTime);
        contentValues.put(UNIQID,uniqId);

        long result = db.insert(INFO_TABLE_NAME_FEE, null, contentValues);
        db.close();
        return result != -1;
    }

    public int deleteFeeData(){
        SQLiteDatabase db = this.getWritableDatabase();

        int res = db.delete(INFO_TABLE_NAME_FEE, USER + " = " + activeUser, null);

        return res;

    }

    /**
     * Rows match both month or year and user. Positions 2 to 8 are copied, giving status, paidAmt,
     * title, amount, paymentDate, dueDate and paidTime; user, monthOrYear and uniqId are left out.
     */
    public String[][] getFeeData(int userId, int monthOrYear){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + INFO_TABLE_NAME_FEE + " where "+MONTHORYEAR+" = "+ monthOrYear + " and " + USER +" = " +userId , null);

        String[][] data = new String[res.getCount()][7];
        int rowcount = 0;
        while(res.moveToNext()){
            data[rowcount][0] = res.getString(2);
            data[rowcount][1] = res.getString(3);
            data[rowcount][2] = res.getString(4);
            data[rowcount][3] = res.getString(5);
            data[rowcount][4] = res.getString(6);
            data[rowcount][5] = res.getString(7);
            data[rowcount][6] = res.getString(8);
            rowcount++;
        }

        if (!res.isClosed()){
            res.close();
        }
        db.close();

        return data;
    }



    /**
     * isGradeStr must parse as an integer, or Integer.parseInt throws NumberFormatException before
     * the database is opened. "0" stores a numeric mark and "1" a graded one.
     */
    public boolean insertMarksData(int userId, String examName, String subExam, String subject, String marks, String maxMarks, String isGradeStr)
    {
        int isGrade = Integer.parseInt(isGradeStr);
        Log.e("max marks is ","grade "+maxMarks);
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(USER,userId);
        contentValues.put(EXAMNAME,examName);
        contentValues.put(SUBEXAM,subExam);
        contentValues.put(SUBJECT,subject);
        contentValues.put(MARKS,marks);
        contentValues.put(MAXMARKS,maxMarks);
        contentValues.put(ISGRADE,isGrade);

        long result = db.insert(INFO_TABLE_NAME_MARKS,null,contentValues);

        db.close();
        if (result ==-1)
            return false;
        else
            return true;
    }

    public int deleteMarksData(){
        SQLiteDatabase db = this.getWritableDatabase();

        int res = db.delete(INFO_TABLE_NAME_MARKS, USER + " = " + activeUser, null);

        return res;

    }

    /**
     * Groups all users' marks by exam name, one row per distinct exam, with the other columns
     * taken from a row SQLite picks. The database is left open so the returned cursor stays
     * readable; the caller must close it.
     */
    public Cursor getExamsData() {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery("select * from " + INFO_TABLE_NAME_MARKS + " GROUP BY " + EXAMNAME, null);

        return res;
    }

    /**
     * The exam name is bound through the ? argument, so quotes in a name do not alter the SQL.
     * Only numeric rows (isGrade 0) of activeUser are returned, sorted by subject, then sub-exam.
     */
    public Cursor getMainMarksData(String examName) {
        SQLiteDatabase db = this.getReadableDatabase();
        Log.e("DBHELPER",examName);

        Cursor res = db.rawQuery("select * from " + INFO_TABLE_NAME_MARKS + " where " + EXAMNAME + " = ? and " +USER +" = "+activeUser + " and " + ISGRADE + " = 0 ORDER BY "+SUBJECT+" , "+SUBEXAM , new String[] {examName});

        return res;
    }

    /**
     * Same query as getMainMarksData but for graded rows (isGrade 1), with the same sort order and
     * the caller closing the cursor.
     */
    public Cursor getGradeMarksData(String examName) {
        SQLiteDatabase db = this.getReadableDatabase();
        Log.e("DBHELPER",examName);

        Cursor res = db.rawQuery("select * from " + INFO_TABLE_NAME_MARKS + " where " + EXAMNAME + " = ? and " +USER +" = "+activeUser + " and " + ISGRADE + " = 1 ORDER BY "+SUBJECT+" , "+SUBEXAM , new String[] {examName});

        return res;
    }

    /**
     * Counts distinct sub-exams for the exam and activeUser, graded rows included. Rows (Math,
     * Theory), (Math, Practical) and (Science, Theory) give 2.
     */
    public int subExamSize(String examName){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select COUNT(DISTINCT "+SUBEXAM+") from "  + INFO_TABLE_NAME_MARKS + " where "+EXAMNAME+ " = ? and " + USER + " = " + activeUser, new String[] {String.valueOf(examName)});
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();

        return count;
    }

    /**
     * Counts distinct subjects among numeric rows only. With the three rows from subExamSize, all
     * numeric, the result is 2 (Math and Science).
     */
    public int subSize(String examName){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select COUNT(DISTINCT "+SUBJECT+") from "  + INFO_TABLE_NAME_MARKS + " where "+EXAMNAME+ " = ? and " + USER + " = " + activeUser + " and "+ ISGRADE + " = 0", new String[] {String.valueOf(examName)});
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();

        return count;
    }

    /**
     * The cell is stored under activeUser; inserting a second value at an existing rows and cols
     * position returns false.
     */
    public boolean insertTTData(int rows, int cols, String data )
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(USER,activeUser);
        contentValues.put(ROWS,rows);
        contentValues.put(COLS,cols);
        contentValues.put(DATA,data);

        long result = db.insert(INFO_TABLE_NAME_TT, null, contentValues);
        db.close();
        if (result ==-1)
            return false;
        else
            return true;
    }

    public int deleteTTData(){
        SQLiteDatabase db = this.getWritableDatabase();

        int res = db.delete(INFO_TABLE_NAME_TT, USER + " = " + activeUser, null);

        return res;

    }

    /**
     * The grid size comes from the number of distinct row and column values, so stored positions
     * must run from 0 without gaps. Cells (0,0), (0,1), (1,0), (1,1) give a 2 by 2 grid. Rows
     * stored as 1 and 2 count as 2, so index 2 falls outside the array and throws.
     */
    public String[][] getTTData(){

        int[] dimensions = new int[2];
        SQLiteDatabase db = this.getReadableDatabase();

        // COUNT always returns one row, so moveToFirst succeeds; with no cells both counts are 0
        // and an empty grid is returned.
        Cursor c = db.rawQuery("select count(distinct "+ROWS+") as total from " + INFO_TABLE_NAME_TT + " where "+USER+" = "+ activeUser,null);
        c.moveToFirst();
        dimensions[0] = c.getInt(0);
        c.close();
        Cursor cs = db.rawQuery("select count(distinct "+COLS+") as total from " + INFO_TABLE_NAME_TT + " where "+USER+" = "+ activeUser,null);
        cs.moveToFirst();
        dimensions[1] = cs.getInt(0);
        cs.close();


        Cursor res = db.rawQuery("select * from " + INFO_TABLE_NAME_TT + " where "+USER+" = "+ activeUser, null);

        // stored row and column values are used directly as grid indices
        String[][] data = new String[dimensions[0]][dimensions[1]];
        // Positions with no stored cell stay null in the returned grid.
        while(res.moveToNext()){
            data[res.getInt(1)][res.getInt(2)] = res.getString(3);
        }

        if (!res.isClosed()){
            res.close();
        }
        db.close();

        return data;
    }

    /**
     * Removes the profile plus its attendance, homework, fees, marks and schedule rows; rows in
     * assignment, message, message_list and teachers for this user are not touched.
     */
    public int deleteUser(int userId){

        SQLiteDatabase db = this.getWritableDatabase();

        // Only this first delete's count decides the result; the counts from the other tables are
        // discarded.
        int usersDeleted = db.delete(INFO_TABLE_NAME_USERS,"id=?",new String[] {userId+""});
        db.delete(INFO_TABLE_NAME_ATT,"user=?",new String[] {userId+""});
        db.delete(INFO_TABLE_NAME_HW,"user=?",new String[] {userId+""});
        db.delete(INFO_TABLE_NAME_FEE,"user=?",new String[] {userId+""});
        db.delete(INFO_TABLE_NAME_MARKS,"user=?",new String[] {userId+""});
        db.delete(INFO_TABLE_NAME_TT,"user=?",new String[] {userId+""});

        Log.e("Database Helper: ", "re is" + usersDeleted);
        boolean success = usersDeleted != 0;
        // The database is closed before getInfoDataAll, which opens it again, reads all remaining
        // profiles and closes it itself.
        db.close();
        // returns the id of the first remaining user, -1 if none remain, 0 if nothing was deleted
        if(success){
            String[][] data = this.getInfoDataAll();
            if(data.length == 0){
                return -1;
            }
            else {
                // The id comes from the first row returned by an unordered select, so it is
                // whichever remaining user SQLite lists first.
                return Integer.parseInt(data[0][0]);
            }
        }
        else
            return 0;

    }
}
