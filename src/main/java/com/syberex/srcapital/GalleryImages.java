/*
 * Builds the image gallery screen from image ids and names cached in shared preferences. It turns
 * each id into a server URL and hands the cards to GalleryAdapter. It also receives the storage
 * permission result that GalleryAdapter requests with this activity's request code, and it closes
 * when the toolbar's up button is pressed.
 */
package com.syberex.srcapital;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class GalleryImages extends AppCompatActivity {

    RecyclerView recyclerView;
    GalleryAdapter adapter;
    List<GalleryCards> galleryCards;
    /**
     * The request code GalleryAdapter passes when asking for storage permission.
     */
    static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 1;
    /**
     * Set by the permission callback; GalleryAdapter checks the permission itself instead of
     * reading this flag.
     */
    static boolean ifPermissionGranted;
    public static int noOfImages;
    String startOfURL;
    /**
     * Slot i holds the entry stored under key suffix i-1, so slot 0 is never filled.
     */
    String[] imageNames= new String[100];
    String[] imageIds= new String[100];
    public ConstraintLayout layout;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_images);
        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        startOfURL=getString(R.string.startURL);

        SharedPreferences sharedPreferences = getSharedPreferences("your_preferences", Context.MODE_PRIVATE);
        noOfImages=sharedPreferences.getInt("my_noOfImages",0);
        galleryCards = new ArrayList<>();
        recyclerView=findViewById(R.id.rvgallery);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        int j;
        // Counting down from noOfImages puts the newest entry first: with 3 stored images the keys
        // read have suffix 2, then 1, then 0.
        for (int i=noOfImages;i>0;i--){
            j=i-1;
            imageNames[i]=sharedPreferences.getString("my_imagenames"+j,"");
            imageIds[i]=sharedPreferences.getString("my_imageids"+j,"");
            // An id stored as the text "null" has no image and is skipped, so there can be fewer
            // cards than noOfImages.
            if(!imageIds[i].equals("null")) {
                Uri imageUri = Uri.parse(startOfURL + "gallerypicinfo/gallery.php?id=" + imageIds[i]);
                Log.e("URI is ",imageUri+"");
                // The caption drops everything from the first dot onward: "photo.final.jpg"
                // becomes "photo".
                galleryCards.add(new GalleryCards(imageUri, imageNames[i].split("\\.",2)[0]));
            }
        }

        adapter=new GalleryAdapter(GalleryImages.this,galleryCards);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_STORAGE: {
                // An empty grantResults, as when the request is cancelled, counts as denied.
                ifPermissionGranted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // This case has no break, so the home button also reaches the superclass call below.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
