// Stand-in for thoughtbot's expandable-RecyclerView library (com.thoughtbot:expandablerecyclerview),
// whose only served build (1.0) is made for the old support RecyclerView: the members the app uses,
// over the AndroidX RecyclerView.
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A child row. */
public class ChildViewHolder extends RecyclerView.ViewHolder {
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
