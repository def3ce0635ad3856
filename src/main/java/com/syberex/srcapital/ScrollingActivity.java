/*
 * Shows the active user's profile. It reads the stored info row from the local database, loads the
 * photo from the server with a spinner shown while loading, and fills the text views. The phone
 * and address fields start disabled, with both edit flags false.
 */
package com.syberex.srcapital;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ScrollingActivity extends AppCompatActivity {
    TextView name, studentClass, id, fatherName, dob, gender, hardCodeAdd;
    EditText phoneNo, address;
    ImageView pic;
    /**
     * Both start false in onCreate, matching the disabled phone and address fields.
     */
    boolean isPhoneEditable, isAddressEditable;
    String startOfURL;
    LinearLayout saveCancel, update;
    DatabaseHelper myDb;
    Button phUpdate, addUpdate, save, cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        startOfURL = getString(R.string.startURL);
        SharedPreferences prefs = getSharedPreferences("your_preferences", MODE_PRIVATE);
        // The database helper is opened for the active user id saved in preferences.
        myDb = new DatabaseHelper(ScrollingActivity.this, prefs.getInt("activeUser", 0));
        saveCancel = findViewById(R.id.llsavecancel);
        update = findViewById(R.id.llupdate);
        phUpdate = findViewById(R.id.btupdatephone);
        addUpdate = findViewById(R.id.btupdateaddress);
        save = findViewById(R.id.btsave);
        cancel = findViewById(R.id.btcancel);
        pic = findViewById(R.id.ivPic);
        name = findViewById(R.id.nametext);
        // A TextView only runs a marquee while selected, so long names can scroll if the layout
        // sets marquee ellipsizing.
        name.setSelected(true);
        studentClass = findViewById(R.id.classtext);
        id = findViewById(R.id.rollnotext);
        fatherName = findViewById(R.id.fnametext);
        fatherName.setSelected(true);
        dob = findViewById(R.id.dobtext);
        gender = findViewById(R.id.gendertext);
        phoneNo = findViewById(R.id.fphonenotext);
        address = findViewById(R.id.faddr);
        hardCodeAdd = findViewById(R.id.hfaddr);
        // Indexes 1 to 8 hold name, class, id, father's name, date of birth, gender, phone and
        // address.
        String[] info = myDb.getInfoData(prefs.getInt("activeUser", 0));

        // The id is trimmed so stray whitespace does not enter the query.
        Uri myPic = Uri.parse(startOfURL + "stupicinfo/stupic.php?studentId=" + (info[3].trim()));
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(ScrollingActivity.this);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        // The drawable must be started to animate; Glide shows it until the image arrives.
        circularProgressDrawable.start();

        // The application context ties the load to the app rather than this activity; RESULT
        // caches the final transformed image on disk.
        Glide.with(getApplicationContext()).load(myPic).diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(circularProgressDrawable).into(pic);

        name.setText(info[1]);
        studentClass.setText(info[2]);
        id.setText(info[3]);
        fatherName.setText(info[4]);
        dob.setText(info[5]);
        gender.setText(info[6]);
        phoneNo.setText(info[7]);
        address.setText(info[8]);
        // Disabling the fields and turning off touch focus keeps both from being edited.
        phoneNo.setEnabled(false);
        address.setEnabled(false);
        phoneNo.setFocusableInTouchMode(false);
        address.setFocusableInTouchMode(false);
        isPhoneEditable = false;
        isAddressEditable = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
