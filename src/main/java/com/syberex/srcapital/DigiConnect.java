/*
 * Menu screen whose four buttons each start one other activity: the teacher list, the vacation
 * list, the event list and the exam list. The intents carry no extras, and this screen stays on
 * the back stack, so back returns here. The toolbar's up arrow finishes it.
 */
package com.syberex.srcapital;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Entry screen for messages, leave, events and exams.
 */
public class DigiConnect extends AppCompatActivity {

    Toolbar toolbar;
    Button btdigimessages, btdigileave, btdigievents, btdigiexams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digi_connect);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The four views are looked up after setContentView, because the layout must be inflated
        // first for findViewById to find them.
        btdigimessages = findViewById(R.id.btdigimessages);
        btdigileave = findViewById(R.id.btdigileave);
        btdigievents = findViewById(R.id.btdigievents);
        btdigiexams = findViewById(R.id.btdigiexams);

        // Each listener passes DigiConnect.this as the intent's context, because inside the
        // anonymous class plain this is the listener.
        btdigimessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DigiConnect.this, TeacherList.class));
            }
        });

        btdigileave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DigiConnect.this, VacationList.class));
            }
        });

        btdigievents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DigiConnect.this, All_Events_list.class));
            }
        });

        btdigiexams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DigiConnect.this, AllExams.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // finish closes the screen, and the call still falls through to the superclass, whose
        // result is returned.
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
