/*
 * Backs an expandable list from two parallel string arrays read once from resources: titles give
 * the group rows, and the entry at the same index in licenses gives that group's single child row.
 * Row views are inflated only when the list offers none to reuse, and only their text is
 * refreshed.
 */
package com.rallerex.vyprvpn.app.frontend.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;

/**
 * The licence list of SettingsLicenseActivity (written from its caller): one group per library,
 * named in R.array.licenses, whose one child is its licence from R.array.license_urls.
 */
public class LicenseListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final String[] titles;
    private final String[] licenses;

    public LicenseListAdapter(Context context) {
        this.context = context;
        this.titles = context.getResources().getStringArray(R.array.licenses);
        this.licenses = context.getResources().getStringArray(R.array.license_urls);
    }

    @Override
    public int getGroupCount() {
        return titles.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Groups are counted from titles alone, so a group past the end of licenses gets no child
        // and getChild is never asked for a missing entry; with 5 titles and 4 licences, group 4
        // has 0 children.
        return groupPosition < licenses.length ? 1 : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titles[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return licenses[groupPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Always 0, as each group has at most one child; ids aren't declared stable, so the list
        // doesn't rely on them across data changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_license_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.groupTitle)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_license_child, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.childLabel)).setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows ignore taps; the licence text is there to read only.
        return false;
    }
}
