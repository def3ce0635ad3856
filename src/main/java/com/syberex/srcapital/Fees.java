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

/**
 * Lists annual fee rows, then monthly fee rows. Tapping a month opens a shared receipt overlay.
 * Row columns used here are: 0 status ("1" paid, "2" part, "0" unpaid), 1 amount paid, 3 fee
 * amount, 4 and 5 epoch seconds, and 6 payment epoch seconds or null.
 */
public class Fees extends AppCompatActivity {
    Toolbar toolbar;
    CardView[] cv = new CardView[12];
    TextView outstanding, amtPaid, payDate;
    FrameLayout backGround;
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
        String str[][] = myDb.getFeeData(prefs.getInt("activeUser",0),1);
        String str1[][] = myDb.getFeeData(prefs.getInt("activeUser",0),2);
        monthFeeSize = str.length;
        yearFeeSize = str1.length;
        // Capacity is fixed. More than 25 annual rows or 12 monthly rows throws
        // ArrayIndexOutOfBoundsException in the copy loops below, and every row needs at least 7
        // columns.
        yearFee = new String[25][7];
        monthFee = new String[12][7];

        Log.e("Feesa 0",""+yearFeeSize+",,,"+monthFeeSize);
        int temp1 = 0;
        for (String[] row : str) {
            for(int temp2 = 0;temp2 < 7; temp2++) {
                monthFee[temp1][temp2] = row[temp2];
            }
            temp1++;
        }
        int tmp=0;
        for (String[] rowi : str1) {
            for(int j=0;j<7;j++) {
                yearFee[tmp][j] = rowi[j];
            }
            tmp++;
        }

        outstanding = findViewById(R.id.tvoutstanding);
        backGround = findViewById(R.id.flclosereceipt);
        amtPaid = findViewById(R.id.tvamtpaid);
        payDate = findViewById(R.id.tvpaydate);

        SimpleDateFormat format = new SimpleDateFormat("MM", Locale.ENGLISH);
        SimpleDateFormat format4 = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        int currentTime = Integer.parseInt(format.format(new Date()));
        Log.e("Time is",""+System.currentTimeMillis());


        boolean dueFlag = false;

        for (int i = 0; i<monthFeeSize; i++) {
            Log.e("Fees", monthFee[i][5] + "");
            // Stored times are epoch seconds, so they are multiplied by 1000 for Date.
            int paidMonth = Integer.parseInt( format.format(new Date(Long.parseLong(monthFee[i][5])*1000)));
            // month index within a session starting in April
            if(paidMonth<4)
                paidMonth+=8;
            else paidMonth-=4;
            // For example, July becomes 3 and February becomes 10. The result is only logged.
            Log.e("Paid Month",paidMonth+"");

            // Only monthly rows are checked. A row counts as outstanding once its column 4 time
            // has passed and its status is not "1", so a part-paid "2" also sets the flag.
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

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                Log.e("Fees",""+view.getId());
                backGround.setVisibility(View.VISIBLE);
            }
        };

        // Tapping the receipt overlay hides it again.
        backGround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backGround.setVisibility(View.INVISIBLE);
            }
        });

        paytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    // getLaunchIntentForPackage returns null when the app is not installed.
                    // Starting it then throws, and the catch opens the web page instead.
                    Intent LaunchIntent = getPackageManager()
                            .getLaunchIntentForPackage("net.one97.paytm");
                    startActivity(LaunchIntent);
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
     * Positions below yearFeeSize map to annual rows and the rest map to monthly rows. With 2
     * annual and 5 monthly rows, the count is 7 and position 3 shows monthly row 1.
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
            // These views are looked up on the activity, not on the row, so every row writes into
            // the same receipt overlay.
            final TextView payDate = findViewById(R.id.tvpaydate);
            final TextView amtPaid = findViewById(R.id.tvamtpaid);
            final TextView dueDate = findViewById(R.id.tvduedate);
            final TextView forMonth = findViewById(R.id.tvformonth);
            final TextView feeAmount = findViewById(R.id.tvfeeamount);
            int selectedColr = 0;
            final SimpleDateFormat format = new SimpleDateFormat("MMM", Locale.ENGLISH);
            SimpleDateFormat format4 = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

            String temp1 =  "";
            String temp11 = "";
            // The position is kept on the view so the click handler reads the row bound most
            // recently, even after the view is recycled.
            tvmonth.setTag(i);

            if(i<yearFeeSize){
                temp1 = format.format(new Date(Long.parseLong(yearFee[i][4]) * 1000))+" (Annual)";
                temp11 = yearFee[i][3];
                if(yearFee[i][0].equals("1")){
                    selectedColr = getResources().getColor(R.color.colorFeesPaid);
                    Log.e("Harami No. 1","Chhota");
                }
                else if(yearFee[i][0].equals("2")){
                    selectedColr = getResources().getColor(R.color.colorFeesPart);
                }
                else{
                    selectedColr = 0;
                }
            }
            else{
                int j=i-yearFeeSize;
                temp1 = format.format(new Date(Long.parseLong(monthFee[j][4])*1000));
                temp11 = monthFee[j][3];
                if(monthFee[j][0].equals("1")){
                    selectedColr = getResources().getColor(R.color.colorFeesPaid);
                    Log.e("Harami No. 2","Bada");
                }
                else if(monthFee[j][0].equals("2")){
                    selectedColr = getResources().getColor(R.color.colorFeesPart);
                }
                else{
                    selectedColr = 0;
                }
            }

            tvmonth.setText(temp1);
            tvamt.setText(temp11);
            // Colour 0 is transparent. Setting it on every bind clears a colour a recycled view
            // carried over from another position.
            if(selectedColr != 0){
                tvamt.setBackgroundColor(selectedColr);
            }
            else {
                tvamt.setBackgroundColor(0);
            }

            tvmonth.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    String temp1 = "";
                    String temp3 = "";
                    int j=Integer.parseInt(view.getTag().toString());
                    Log.e("Feesus",""+j);
                    if(j<yearFeeSize) {

                        // Column 6 may be null or the literal text "null", which shows "NA". A
                        // status of "0" then replaces both the date and the amount with "Not
                        // Paid".
                        temp1 = yearFee[j][6] != null && !yearFee[j][6].equals("null") ?
                                format4.format(new Date(Long.parseLong(yearFee[j][6]) * 1000)) : "NA";
                        temp3 = yearFee[j][0].equals("0") ? "Not Paid" : yearFee[j][1];
                        if (yearFee[j][0].equals("0")) {
                            temp1 = "Not Paid";
                            temp3 = "Not Paid";
                        }
                        payDate.setText(temp1);
                        amtPaid.setText(temp3);
                        forMonth.setText(format.format(new Date(Long.parseLong(yearFee[j][4]) * 1000)));
                        dueDate.setText(format4.format(new Date(Long.parseLong(yearFee[j][5]) * 1000)));
                        feeAmount.setText(yearFee[j][3]);
                    }else{
                        j=j-yearFeeSize;
                        temp1 = monthFee[j][6]!=null && !monthFee[j][6].equals("null") ?
                                format4.format(new Date(Long.parseLong(monthFee[j][6])*1000)) : "NA";
                        temp3 = monthFee[j][0].equals("0") ? "Not Paid" : monthFee[j][1];
                        if (monthFee[j][0].equals("0"))
                        {
                            temp1 = "Not Paid";
                            temp3 = "Not Paid";
                        }
                        payDate.setText(temp1);
                        amtPaid.setText(temp3);
                        forMonth.setText(format.format(new Date(Long.parseLong(monthFee[j][4]) * 1000)));
                        dueDate.setText(format4.format(new Date(Long.parseLong(monthFee[j][5]) * 1000)));
                        feeAmount.setText(monthFee[j][3]);

                    }
                    backGround.setVisibility(View.VISIBLE);
                }



            });
            // This counts getView calls only and plays no part in choosing rows.
            yfsCount++;
            return view;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            case android.R.id.home:{
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
