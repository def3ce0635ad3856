/*
 * Two-button chooser: one button starts GalleryImages and the other GalleryVideos, each with a
 * bare intent, leaving this screen beneath them on the back stack. The toolbar's up arrow finishes
 * it.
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
 * Chooses between the image gallery and the video gallery.
 */
public class Gallery extends AppCompatActivity {

    Toolbar toolbar;
    Button btimages, btvideos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is read only after setSupportActionBar installs the toolbar, and the null
        // check covers the case where there is none.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        btimages = findViewById(R.id.btimages);
        btvideos = findViewById(R.id.btvideos);

        btimages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery.this is needed because plain this here would be the click listener, not
                // a Context.
                Intent i = new Intent(Gallery.this, GalleryImages.class);
                startActivity(i);
            }
        });

        btvideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Gallery.this, GalleryVideos.class);
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item finishes the screen; every item, home included, still goes to the
        // superclass.
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
