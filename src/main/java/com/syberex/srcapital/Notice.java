/*
 * Shows notices kept in SharedPreferences: a count under "my_noOfNotice", and for each index a
 * text under "my_notice" plus a Unix-seconds date under "my_noticeDate". They are copied into
 * arrays in reverse index order, with dates formatted in GMT+5:30. Each row renders its text as
 * HTML, and MyTagHandler adds bullets or numbers for list items.
 */
package com.syberex.srcapital;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.xml.sax.XMLReader;

public class Notice extends AppCompatActivity {
    /**
     * Both arrays hold 300 entries, so the stored count must not exceed 300 or the fill loop
     * throws.
     */
    String[] myNotice = new String[300];
    String[] myNoticeDates = new String[300];
    int noOfNotice;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        SharedPreferences prefs = getSharedPreferences("your_preferences", MODE_PRIVATE);
        noOfNotice = prefs.getInt("my_noOfNotice", 0);
        SimpleDateFormat s = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        s.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
        // stored notices are read from the last index down to 0
        for(int i = 0, j =  noOfNotice-1; j >= 0; i++, j--) {
            // Example: a count of 3 puts my_notice2 in slot 0, my_notice1 in slot 1 and my_notice0
            // in slot 2.
            myNotice[i] = prefs.getString("my_notice" + j, "Empty");
            // A missing date defaults to "0", the epoch; times 1000 turns seconds into the
            // milliseconds format expects.
            Long l = Long.parseLong(prefs.getString("my_noticeDate" + j, "0"));
            myNoticeDates[i] = s.format(l * 1000);
        }
        ListView lv = findViewById(R.id.lvdynamic);
        CustomAdapter adp = new CustomAdapter();
        lv.setAdapter(adp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rows match the filled array entries one to one.
            return noOfNotice;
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
        public View getView(int position, View v, ViewGroup parent) {
            // A recycled row is reused; only a missing one is inflated.
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.noticervfile, parent, false);
            }
            TextView tvnotice = v.findViewById(R.id.tvnotice);
            TextView tvNoticeDate = v.findViewById(R.id.tvNoticeDate);
            String html = myNotice[position];
            // The inner fromHtml turns escaped markup into plain text that contains tags. The
            // outer call parses that text as HTML and hands the tags it does not handle itself to
            // a new MyTagHandler.
            Spanned spann = Html.fromHtml(Html.fromHtml(html).toString(), null, new MyTagHandler());
            tvnotice.setText(spann);
            tvNoticeDate.setText(myNoticeDates[position]);
            Log.e("Notice",myNotice[position]);
            return v;
        }
    }
    /**
     * parent remembers the last ul or ol tag seen, and index is the running number for ordered
     * items.
     */
    public class MyTagHandler implements Html.TagHandler {
        boolean first= true;
        String parent=null;
        int index=1;
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            // if the tag is an 'ul' then the parent is an ul
            if(tag.equals("ul")) parent="ul";
                // if the tag is an 'ol' then the parent is an ol
            else if(tag.equals("ol")) parent="ol";
            // every other li tag gets a bullet or a number, depending on the parent list
            if(tag.equals("li")){
                // first flips on each li call. Since handleTag runs for both the opening and the
                // closing tag, the marker is added on one call and skipped on the next. Example in
                // an ol: the first li adds "1. ", its close adds nothing, and the next li adds "2.
                // ".
                if(parent.equals("ul")){
                    if(first){
                        output.append("\n\t\u2022");
                        first= false;
                    } else{
                        first = true;
                    }
                }
                else {
                    if(first){
                        output.append("\n\t"+index+". ");
                        first= false;
                        index++;
                    } else{
                        first = true;
                    }
                }
            }
        }
    }
}
