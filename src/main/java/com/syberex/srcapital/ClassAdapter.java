package com.syberex.srcapital;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter for the class list. Both the closed spinner and its drop-down show the class
 * name in the given text view of the given row layout.
 */
public class ClassAdapter extends ArrayAdapter<Classes> {
    private int resource;
    private int textViewResourceId;

    public ClassAdapter(Context context, int resource, int textViewResourceId, List<Classes> classes) {
        super(context, resource, textViewResourceId, classes);
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    private View createView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        TextView tvClass = convertView.findViewById(textViewResourceId);
        tvClass.setText(getItem(position).getClassName());
        return convertView;
    }
}
