/*
 * Backs an expandable list whose groups are the titles in list order and whose children are the
 * strings the map holds under each title. Every lookup goes from title-list position to title,
 * then to the map entry, then to the child position. So each title must be a key in the map with a
 * non-null list, or getChildrenCount and getChild fail. Views come from two row layouts with one
 * text view each, and a recycled view is reused when the list passes one.
 */
package com.syberex.srcapital;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * One group per date title, its children the homework texts stored under that date. The texts
 * are already plain text, Homework strips the markup while building them.
 */
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> expandableListTitle;
    private HashMap<String, List<String>> expandableListDetail;
    /**
     * Kept as passed. Homework gives an empty String[4] and 0, and nothing here reads them.
     */
    private String[] extras;
    private int flag;

    public CustomExpandableListAdapter(Context context, List<String> expandableListTitle,
                                       HashMap<String, List<String>> expandableListDetail, String[] extras, int flag) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
        this.extras = extras;
        this.flag = flag;
    }

    @Override
    public int getGroupCount() {
        return expandableListTitle.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the children of the title at this position; the map's own key order is never
        // used.
        return expandableListDetail.get(expandableListTitle.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return expandableListTitle.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, so they change when titles or children move, which is why
        // hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.hwgrouprvfile, parent, false);
        TextView tvhwdate = convertView.findViewById(R.id.tvhwdate);
        // The cast holds because getGroup returns the title string.
        tvhwdate.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.hwchildrvfile, parent, false);
        TextView tvhw = convertView.findViewById(R.id.tvhw);
        // Children are shown exactly as given, with no markup handling here.
        tvhw.setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Lets child rows be selected and clicked.
        return true;
    }
}
