package com.syberex.srcapital;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks of one exam, passed as the "exam" extra, for the active user. Non-graded marks are shown
 * as a table with one row per subject and one column per sub-exam, each cell "marks/maxMarks".
 * Graded rows follow as subject, sub-exam and grade.
 */
public class Calender extends AppCompatActivity {

    Toolbar toolbar;
    DatabaseHelper myDb;
    TableLayout tlmarks, tlgrades;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calender);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String exam = getIntent().getStringExtra("exam");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(exam);
        }

        SharedPreferences sharedPreferences = getSharedPreferences("your_preferences", MODE_PRIVATE);
        myDb = new DatabaseHelper(this, sharedPreferences.getInt("activeUser", 0));
        tlmarks = findViewById(R.id.tlmarks);
        tlgrades = findViewById(R.id.tlgrades);

        //======== NON-GRADED MARKS ============================
        // Marks columns: 0 user, 1 examName, 2 subject, 3 marks, 4 subExam, 5 maxMarks, 6 isGrade.
        int subjects = myDb.subSize(exam);
        // subExamSize also counts sub-exams that only have graded rows, so it is an upper bound
        // for the columns used here.
        int subExams = myDb.subExamSize(exam);
        // Row 0 and column 0 are the headers.
        String[][] grid = new String[subjects + 1][subExams + 1];
        List<String> subExamNames = new ArrayList<String>();
        grid[0][0] = getString(R.string.marks_subject);

        // Rows come sorted by subject, then sub-exam, so a new subject starts a new row.
        Cursor cursor = myDb.getMainMarksData(exam);
        int row = 0;
        String lastSubject = null;
        while (cursor.moveToNext()) {
            String subject = cursor.getString(2);
            if (!subject.equals(lastSubject)) {
                row++;
                lastSubject = subject;
                grid[row][0] = subject;
            }
            String subExam = cursor.getString(4);
            int col = subExamNames.indexOf(subExam);
            if (col == -1) {
                subExamNames.add(subExam);
                col = subExamNames.size() - 1;
                grid[0][col + 1] = subExam;
            }
            grid[row][col + 1] = cursor.getString(3) + "/" + cursor.getString(5);
        }
        cursor.close();

        if (subjects > 0) {
            for (int i = 0; i <= subjects; i++) {
                TableRow tr = new TableRow(this);
                for (int j = 0; j <= subExamNames.size(); j++)
                    tr.addView(cell(grid[i][j] == null ? "-" : grid[i][j]));
                tlmarks.addView(tr);
            }
        }

        //======== GRADED MARKS ============================
        Cursor gradeCursor = myDb.getGradeMarksData(exam);
        if (gradeCursor.getCount() > 0) {
            TableRow header = new TableRow(this);
            header.addView(cell(getString(R.string.marks_subject)));
            header.addView(cell(getString(R.string.marks_subexam)));
            header.addView(cell(getString(R.string.marks_grade)));
            tlgrades.addView(header);
        }
        while (gradeCursor.moveToNext()) {
            TableRow tr = new TableRow(this);
            tr.addView(cell(gradeCursor.getString(2)));
            tr.addView(cell(gradeCursor.getString(4)));
            // For graded rows the marks column holds the grade.
            tr.addView(cell(gradeCursor.getString(3)));
            tlgrades.addView(tr);
        }
        gradeCursor.close();
    }

    TextView cell(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setPadding(16, 8, 16, 8);
        return tv;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
