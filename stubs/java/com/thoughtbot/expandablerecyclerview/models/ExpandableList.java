// Stand-in for thoughtbot's expandable-RecyclerView library (com.thoughtbot:expandablerecyclerview),
// whose only served build (1.0) is made for the old support RecyclerView: the members the app uses,
// over the AndroidX RecyclerView.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

/** The groups with their expanded flags, mapping flat positions to groups and children. */
public class ExpandableList {
    public List<? extends ExpandableGroup> groups;
    public boolean[] expandedGroupIndexes;

    public ExpandableList(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expandedGroupIndexes = new boolean[groups.size()];
    }

    /** The header plus, when expanded, the children. */
    public int numberOfVisibleItemsInGroup(int group) {
        return expandedGroupIndexes[group] ? groups.get(group).getItemCount() + 1 : 1;
    }

    public int getVisibleItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += numberOfVisibleItemsInGroup(i);
        }
        return count;
    }

    public ExpandableListPosition getUnflattenedPosition(int flatPosition) {
        int adapted = flatPosition;
        for (int i = 0; i < groups.size(); i++) {
            int visible = numberOfVisibleItemsInGroup(i);
            if (adapted == 0) {
                return new ExpandableListPosition(i, -1, ExpandableListPosition.GROUP);
            } else if (adapted < visible) {
                return new ExpandableListPosition(i, adapted - 1, ExpandableListPosition.CHILD);
            }
            adapted -= visible;
        }
        throw new RuntimeException("Unknown state");
    }

    /** Flat position of a group's header: the visible rows of all earlier groups. */
    public int getFlattenedGroupIndex(int groupIndex) {
        int runningTotal = 0;
        for (int i = 0; i < groupIndex; i++) {
            runningTotal += numberOfVisibleItemsInGroup(i);
        }
        return runningTotal;
    }
}
