/*
 * Shows the active user's fee records: yearly and monthly rows are loaded from DatabaseHelper,
 * copied into fixed arrays and listed by an adapter, with yearly rows first. Before the list is
 * set, monthly rows are scanned to decide whether any fee is overdue, and a status line is set
 * from that. Tapping a row's month fills a shared receipt overlay with that fee's payment details
 * and shows it, and tapping the overlay hides it. A button opens a payment app, with a web page as
 * the fallback. The arrays and their row counts are shared between onCreate and the adapter.
 */
package com.syberex.srcapital;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Fees extends AppCompatActivity {
    Toolbar toolbar;
    CardView[] cv = new CardView[12];
    TextView outstanding, amtPaid, payDate;
    FrameLayout backGround;
    /**
     * Each row uses column 0 as status ("0" unpaid, "1" paid, "2" part-paid), 1 as amount paid, 3
     * as fee amount, 4 and 5 as epoch-second times and 6 as the payment time.
     */
    String[][] monthFee,yearFee;
    int monthFeeSize,yearFeeSize;
    DatabaseHelper myDb;
    int yfsCount=0;
    Button paytm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees);
        toolbar = findViewById(R.id.toolbar);
        paytm=findViewById(R.id.btpaytm);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        SharedPreferences prefs =  getSharedPreferences("your_preferences", MODE_PRIVATE);
        myDb = new DatabaseHelper(Fees.this, prefs.getInt("activeUser",0));
        // The second argument selects the fee kind: 1 returns monthly rows and 2 returns yearly
        // rows; each row needs at least seven columns for the copy below.
        String monthRows[][] = myDb.getFeeData(prefs.getInt("activeUser",0),1);
        String yearRows[][] = myDb.getFeeData(prefs.getInt("activeUser",0),2);
        monthFeeSize = monthRows.length;
        yearFeeSize = yearRows.length;
        // These arrays have fixed capacity: copying more than 25 yearly or 12 monthly rows would
        // overrun them, while the size fields keep the real row counts used by the adapter.
        yearFee = new String[25][7];
        monthFee = new String[12][7];

        Log.e("Feesa 0",""+yearFeeSize+",,,"+monthFeeSize);
        int monthRow = 0;
        for (String[] row : monthRows) {
            for(int col = 0;col < 7; col++) {
                monthFee[monthRow][col] = row[col];
            }
            monthRow++;
        }
        int yearRow=0;
        for (String[] row : yearRows) {
            for(int col=0;col<7;col++) {
                yearFee[yearRow][col] = row[col];
            }
            yearRow++;
        }

        outstanding = findViewById(R.id.tvoutstanding);
        backGround = findViewById(R.id.flclosereceipt);
        amtPaid = findViewById(R.id.tvamtpaid);
        payDate = findViewById(R.id.tvpaydate);

        SimpleDateFormat format = new SimpleDateFormat("MM", Locale.ENGLISH);
        int currentTime = Integer.parseInt(format.format(new Date()));
        Log.e("Time is",""+System.currentTimeMillis());


        boolean dueFlag = false;

        // A fee counts as outstanding when its column 4 time, in epoch seconds, is earlier than
        // now and its status is anything but "1"; only monthly rows are checked, and a single such
        // row is enough.
        for (int i = 0; i<monthFeeSize; i++) {
            Log.e("Fees", monthFee[i][5] + "");
            // Column 5 holds epoch seconds, so it is multiplied by 1000 before being formatted as
            // a month number from 1 to 12.
            int paidMonth = Integer.parseInt( format.format(new Date(Long.parseLong(monthFee[i][5])*1000)));
            // month index within a session starting in April
            if(paidMonth<4)
                paidMonth+=8;
            else paidMonth-=4;
            Log.e("Paid Month",paidMonth+"");

            if ((System.currentTimeMillis()/1000) > Long.parseLong(monthFee[i][4]) && !monthFee[i][0].equals("1"))
                dueFlag = true;
            Log.e("Fee Staus","Current Time millis "+System.currentTimeMillis()/1000+" Due date "+Long.parseLong(monthFee[i][4])+" status "+
                            monthFee[i][0]+" is Outstanding "+dueFlag);
        }

        if(dueFlag){
            outstanding.setText(R.string.feesOutstandingText);
        }
        else{
            outstanding.setText(R.string.feesOutstandingNULLText);
        }

        // Tapping the receipt overlay hides it again; a row click in the adapter is what shows it.
        backGround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backGround.setVisibility(View.INVISIBLE);
            }
        });

        paytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tries to open the installed app by its package name; if that throws for any
                // reason, the education web page opens in a browser instead.
                try
                {
                    Intent launchIntent = getPackageManager()
                            .getLaunchIntentForPackage("net.one97.paytm");
                    startActivity(launchIntent);
                }
                catch (Exception ex)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://paytm.com/education"));
                    startActivity(intent);
                }
            }
        });
        ((ListView)findViewById(R.id.lvfee)).setAdapter(new CustomAdapter());
    }

    /**
     * Positions 0 to yearFeeSize-1 map to yearFee, and later positions map to monthFee at position
     * minus yearFeeSize.
     */
    class CustomAdapter extends BaseAdapter{
        @Override
        public int getCount()
        {
            return yearFeeSize + monthFeeSize;
        }

        @Override
        public Object getItem(int i)
        {
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup)
        {
            TextView tvamt,tvmonth;
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.feesrvfile, viewGroup, false);
            tvmonth = view.findViewById(R.id.tvmonth);
            tvamt = view.findViewById(R.id.tvamt);
            // These views belong to the activity's receipt overlay, not to the row, so every row's
            // click writes into the same overlay.
            final TextView payDate = findViewById(R.id.tvpaydate);
            final TextView amtPaid = findViewById(R.id.tvamtpaid);
            final TextView dueDate = findViewById(R.id.tvduedate);
            final TextView forMonth = findViewById(R.id.tvformonth);
            final TextView feeAmount = findViewById(R.id.tvfeeamount);
            // Status "1" colours the amount as paid and "2" as part-paid; anything else leaves
            // colour 0, which is fully transparent.
            int selectedColr = 0;
            final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.ENGLISH);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

            String monthText =  "";
            String amountText = "";
            // Storing the position on the view lets the click listener read the row the view was
            // last bound to, even after it has been reused.
            tvmonth.setTag(i);

            if(i<yearFeeSize){
                monthText = monthFormat.format(new Date(Long.parseLong(yearFee[i][4]) * 1000))+" (Annual)";
                amountText = yearFee[i][3];
                if(yearFee[i][0].equals("1")){
                    selectedColr = getResources().getColor(R.color.colorFeesPaid);
                }
                else if(yearFee[i][0].equals("2")){
                    selectedColr = getResources().getColor(R.color.colorFeesPart);
                }
                else{
                    selectedColr = 0;
                }
            }
            else{
                // E.g. with 2 yearly rows, position 3 maps to monthly row 1.
                int j=i-yearFeeSize;
                monthText = monthFormat.format(new Date(Long.parseLong(monthFee[j][4])*1000));
                amountText = monthFee[j][3];
                if(monthFee[j][0].equals("1")){
                    selectedColr = getResources().getColor(R.color.colorFeesPaid);
                }
                else if(monthFee[j][0].equals("2")){
                    selectedColr = getResources().getColor(R.color.colorFeesPart);
                }
                else{
                    selectedColr = 0;
                }
            }

            tvmonth.setText(monthText);
            tvamt.setText(amountText);
            tvamt.setBackgroundColor(selectedColr);

            tvmonth.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    String paidOn = "";
                    String paidAmount = "";
                    // The tag is the list position, so it is split into yearly and monthly rows in
                    // the same way as in getView.
                    int j=Integer.parseInt(view.getTag().toString());
                    Log.e("Feesus",""+j);
                    if(j<yearFeeSize) {

                        // Column 6 is the payment time in epoch seconds; a Java null or the text
                        // "null" shows "NA" instead.
                        paidOn = yearFee[j][6] != null && !yearFee[j][6].equals("null") ?
                                dateFormat.format(new Date(Long.parseLong(yearFee[j][6]) * 1000)) : "NA";
                        paidAmount = yearFee[j][0].equals("0") ? "Not Paid" : yearFee[j][1];
                        // Status "0" overrides both values, so an unpaid fee shows "Not Paid" even
                        // when a payment time is stored.
                        if (yearFee[j][0].equals("0")) {
                            paidOn = "Not Paid";
                            paidAmount = "Not Paid";
                        }
                        payDate.setText(paidOn);
                        amtPaid.setText(paidAmount);
                        // Column 4 supplies the month shown, column 5 the due date and column 3
                        // the fee amount.
                        forMonth.setText(monthFormat.format(new Date(Long.parseLong(yearFee[j][4]) * 1000)));
                        dueDate.setText(dateFormat.format(new Date(Long.parseLong(yearFee[j][5]) * 1000)));
                        feeAmount.setText(yearFee[j][3]);
                    }else{
                        j=j-yearFeeSize;
                        // Same rules as the yearly branch, applied to the monthly row at the
                        // shifted index.
                        paidOn = monthFee[j][6]!=null && !monthFee[j][6].equals("null") ?
                                dateFormat.format(new Date(Long.parseLong(monthFee[j][6])*1000)) : "NA";
                        paidAmount = monthFee[j][0].equals("0") ? "Not Paid" : monthFee[j][1];
                        if (monthFee[j][0].equals("0"))
                        {
                            paidOn = "Not Paid";
                            paidAmount = "Not Paid";
                        }
                        payDate.setText(paidOn);
                        amtPaid.setText(paidAmount);
                        forMonth.setText(monthFormat.format(new Date(Long.parseLong(monthFee[j][4]) * 1000)));
                        dueDate.setText(dateFormat.format(new Date(Long.parseLong(monthFee[j][5]) * 1000)));
                        feeAmount.setText(monthFee[j][3]);

                    }
                    // The overlay is shown only after all its fields are set, so a parse failure
                    // above leaves it hidden.
                    backGround.setVisibility(View.VISIBLE);
                }



            });
            yfsCount++;
            return view;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            // As on the timetable screen, there is no break, so finish() is followed by the
            // superclass handler.
            case android.R.id.home:{
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
