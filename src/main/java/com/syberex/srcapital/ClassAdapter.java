package com.syberex.srcapital;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter for the class list. Both the closed spinner and its drop-down show the class
 * name (Classes.toString) in the given text view of the given row layout.
 */
public class ClassAdapter extends ArrayAdapter<Classes> {

    public ClassAdapter(Context context, int resource, int textViewResourceId, List<Classes> classes) {
        super(context, resource, textViewResourceId, classes);
    }
}
