/*
 * Shows one string resource, the one held in text, in a text view under a toolbar whose up arrow
 * closes the screen. A subclass swaps the text by setting text in an instance initializer, which
 * runs during construction and so before onCreate reads the field.
 */
package com.syberex.srcapital;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * About the app. The other plain text screens (Principal_message, ITTEAM, MessageOther) are this
 * screen with their own text.
 */
public class About extends AppCompatActivity {

    Toolbar toolbar;
    TextView tvabout;
    /**
     * This is a string resource id, not the text itself; setText(int) in onCreate resolves it.
     */
    int text = R.string.about_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        tvabout = findViewById(R.id.tvabout);
        tvabout.setText(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
