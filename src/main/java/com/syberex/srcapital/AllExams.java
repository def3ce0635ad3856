/*
 * Lists the stored exams for the active user and opens the calendar screen for the one that is
 * tapped. onCreate counts the rows with one query, then keeps a second cursor open for the
 * adapter, which moves that cursor to each row's position when it draws the row.
 */
package com.syberex.srcapital;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class AllExams extends AppCompatActivity {

    int examCount;

    DatabaseHelper myDb;
    Cursor cursor;
    ListView allExams;
    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_exams);

        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        SharedPreferences sharedPreferences=this.getSharedPreferences("your_preferences", Context.MODE_PRIVATE);

        // The database is chosen by the saved active user, or user 0 if none was saved.
        myDb = new DatabaseHelper(AllExams.this, sharedPreferences.getInt("activeUser", 0));

        cursor= myDb.getExamsData();
        examCount=cursor.getCount();
        // The first cursor is used only to count rows. A fresh cursor is then kept for the list so
        // that the count and the rows come from the same query.
        cursor.close();

        cursor= myDb.getExamsData();

        allExams = findViewById(R.id.lvallexams);
        Log.e("All Exams", "No of Exams: " + examCount);
        CustomAdapter customAdapter = new CustomAdapter();
        allExams.setAdapter(customAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list reads rows from the cursor until the screen goes.
        cursor.close();
        myDb.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count comes from the first query, and getView reads rows at positions 0 to
            // examCount-1 from the second cursor.
            return examCount;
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if(view==null)
                view = getLayoutInflater().inflate(R.layout.examsrvfile, viewGroup, false);

            TextView exam = view.findViewById(R.id.tvexam);

            Log.e("AllExams", "No of times"+i);
            // The shared cursor is moved to this row before column 1 is read as the exam label.
            cursor.moveToPosition(i);

            exam.setText(cursor.getString(1));
            exam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent= new Intent(AllExams.this, Calender.class);
                    // Drawing other rows moves the shared cursor, so the click handler moves it
                    // back to its own position before reading the label it passes on.
                    cursor.moveToPosition(i);
                    // The label is passed to Calender under the "exam" key.
                    intent.putExtra("exam",cursor.getString(1));
                    startActivity(intent);
                }
            });
            return view;
        }
    }
}
