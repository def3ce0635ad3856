/*
 * Lists the books issued to the user, newest first, in a ListView. onCreate copies the titles and
 * authors from indexed shared-preference keys into two parallel arrays, and the inner adapter
 * reads them by row position.
 */
package com.syberex.srcapital;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Library extends AppCompatActivity {
//========================================================
    //Variables
    int noOfBooks;
    /**
     * The arrays are parallel, with room for 30 books.
     */
    String[] myBookName = new String[30];
    String[] myBookAuthor = new String[30];

    //===========================================================
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        //===========================================================
        //Assisgning Views, Files and variables

        SharedPreferences sharedPreferences = getSharedPreferences("your_preferences", MODE_PRIVATE);

        // When the count key is absent the default of 1 yields a single row showing the
        // placeholder "No Book Issued" / "Empty" from the getString defaults.
        noOfBooks = sharedPreferences.getInt("my_libraryCount",1);

        // Stored books are listed newest first
        int i = 0;
        // The key index runs backwards into slots counting up: with 3 books, keys 2, 1 and 0 go to
        // slots 0, 1 and 2, so the highest index is shown first.
        for(int j = noOfBooks - 1;j>=0;j--){
            myBookName[i] = sharedPreferences.getString("my_libBook"+j, "No Book Issued");
            myBookAuthor[i] = sharedPreferences.getString("my_libAuthor"+j,"Empty");
            i++;
        }

        ListView lv = findViewById(R.id.lvlibrary);
        lv.setAdapter(new CustomAdapter());


    }//-----------------------------------------------------------------------------------------------------------------

    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    class CustomAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count is the same value that bounded the filling loop, so every row position has
            // a filled array slot.
            return noOfBooks;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A recycled row is reused when offered, and a new one is inflated only when needed.
            if(convertView==null)
                convertView = getLayoutInflater().inflate(R.layout.libraryrvfile, viewGroup, false);
            TextView tvname = convertView.findViewById(R.id.tvbookname);
            TextView tvAuthor = convertView.findViewById(R.id.tvbookauthor);
            tvname.setText(myBookName[i]);
            tvAuthor.setText(myBookAuthor[i]);

            return convertView;
        }
    }
}
