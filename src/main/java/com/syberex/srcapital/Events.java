/*
 * Fills a timetable grid of text views from rows that DatabaseHelper returns for the user id
 * stored under "activeUser" in shared preferences. The stored period count decides which grid
 * columns are used. A nested loop then builds each cell's resource name, looks up the view and
 * writes the matching data cell into it. Row 0 of the data holds period times, which are
 * reformatted onto two lines; later rows are written unchanged. The toolbar's up arrow closes the
 * screen.
 */
package com.syberex.srcapital;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Events extends AppCompatActivity {
    /**
     * One header row plus six further rows, by up to eight period columns, holding the views found
     * for each cell.
     */
    TextView tvtt[][] = new TextView[7][8];
    Toolbar toolbar;
    DatabaseHelper myDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        SharedPreferences prefs =  getSharedPreferences("your_preferences", MODE_PRIVATE);
        myDb = new DatabaseHelper(Events.this, prefs.getInt("activeUser",0));
        int i=0,j=0,ids=0;
        int strtIndex=1,endIndex=0;
        // Six periods skip the first and last of eight columns, seven skip only the first, and any
        // other count uses all eight; e.g. six gives 8-1-1 = 6 columns, looked up as view columns
        // 2 to 7.
        if(prefs.getInt("noOfPeriods",8) == 6) {
            strtIndex = 1;
            endIndex = 1;
        }
        else if(prefs.getInt("noOfPeriods",8) == 7) {
            strtIndex = 1;
            endIndex = 0;
        }
        else {
            strtIndex = 0;
            endIndex = 0;
        }
        String dataTT[][] = myDb.getTTData();
        Log.e("Timetable length is ",""+dataTT.length);

        // Row -1 is the time row and is stored at index 0 of both tvtt and dataTT; data columns
        // always start at 0, while view column numbers are shifted by strtIndex.
        for(i = -1; i <6; i++)
        {
            for(j=0; j<8-strtIndex-endIndex; j++)
            {
                try
                {
                    // cell views are named tvcal<row><column>, looked up by name
                    ids = getResources().getIdentifier("tvcal" + i + (j + 1 + strtIndex), "id", getApplicationContext().getPackageName());
                    tvtt[i + 1][j] = findViewById(ids);
                    String tmp = dataTT[i+1][j];
                    Log.e("TMP Is",tmp);
                    if(i==-1){
                        if(tmp.equals("empty")||tmp.equals("Empty")){
                            tvtt[i+1][j].setText("0000-\n0000");
                        }
                        else {
                            // Splits by position: "0900-1000" gives hh1 "09", mm1 "00-", hh2 "10"
                            // and mm2 "00", shown as "09:00-" above "10:00".
                            String hh1 = tmp.substring(0, 2);
                            String mm1 = tmp.substring(2, 5);
                            String hh2 = tmp.substring(5, 7);
                            String mm2 = tmp.substring(7, tmp.length());
                            String mmhh = hh1 + ":" + mm1 + "\n" + hh2 + ":" + mm2;

                            tvtt[i + 1][j].setText(mmhh);
                        }
                    }
                    else {
                        tvtt[i + 1][j].setText(tmp);
                    }

                }
                catch(IndexOutOfBoundsException e){
                    Toast.makeText(this, "Timetable not inserted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            // There is no break, so after finish() the item still goes to the superclass handler,
            // whose result is returned.
            case android.R.id.home:{
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
