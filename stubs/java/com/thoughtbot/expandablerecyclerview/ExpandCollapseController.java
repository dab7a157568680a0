// Stand-in for thoughtbot's expandable-RecyclerView library (com.thoughtbot:expandablerecyclerview),
// whose only served build (1.0) is made for the old support RecyclerView: the members the app uses,
// over the AndroidX RecyclerView.
package com.thoughtbot.expandablerecyclerview;

import com.thoughtbot.expandablerecyclerview.listeners.ExpandCollapseListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableList;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;

/** Flips a group's expanded flag and tells the listener which rows came or went. */
public class ExpandCollapseController {
    public final ExpandCollapseListener listener;
    public final ExpandableList expandableList;

    public ExpandCollapseController(ExpandableList expandableList, ExpandCollapseListener listener) {
        this.expandableList = expandableList;
        this.listener = listener;
    }

    public boolean isGroupExpanded(int groupIndex) {
        return expandableList.expandedGroupIndexes[groupIndex];
    }

    /** Returns whether the group is expanded after the toggle. */
    public boolean toggleGroup(int flatPos) {
        ExpandableListPosition listPos = expandableList.getUnflattenedPosition(flatPos);
        int groupPos = listPos.groupPos;
        boolean expanded = !expandableList.expandedGroupIndexes[groupPos];
        expandableList.expandedGroupIndexes[groupPos] = expanded;
        int groupFlatPos = expandableList.getFlattenedGroupIndex(groupPos);
        int childCount = expandableList.groups.get(groupPos).getItemCount();
        if (expanded) {
            listener.onGroupExpanded(groupFlatPos + 1, childCount);
        } else {
            listener.onGroupCollapsed(groupFlatPos + 1, childCount);
        }
        return expanded;
    }
}
