// Stand-in for thoughtbot's expandable-RecyclerView library (com.thoughtbot:expandablerecyclerview),
// whose only served build (1.0) is made for the old support RecyclerView: the members the app uses,
// over the AndroidX RecyclerView.
package com.thoughtbot.expandablerecyclerview.listeners;

public interface ExpandCollapseListener {
    void onGroupExpanded(int positionStart, int itemCount);

    void onGroupCollapsed(int positionStart, int itemCount);
}
