/*
 * Backs a list view with a flat list of section titles and server rows, and lets each item build
 * its own row view. The adapter keeps its own items reference alongside ArrayAdapter's storage:
 * the lookups below read items, while the row count comes from the base adapter. setItems
 * therefore updates both before notifying the view.
 */
package com.rallerex.vyprvpn.app.frontend.ui.serverselector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;

import java.util.List;

public class MockServerListAdapter extends ArrayAdapter<ServerListBaseEntryItem> {
    private List<ServerListBaseEntryItem> items;
    private LayoutInflater inflater;
    /**
     * Returned by getPositionOfServer when no row matches on host name.
     */
    public static final int SERVER_NOT_IN_LIST = -1;

    public MockServerListAdapter(Context context, List<ServerListBaseEntryItem> objects) {
        super(context, 0, objects);
        items = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Repoints items first, then clears and refills the base adapter's storage so that getCount
     * agrees with the list that getView reads.
     */
    public void setItems(List<ServerListBaseEntryItem> i) {
        items = i;
        clear();
        addAll(i);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ServerListBaseEntryItem item = items.get(position);
        // Row recycling is left to each item: ServerListTitleItem reuses convertView, but
        // ServerListEntryItem inflates a new view every time.
        return item.inflateView(inflater, convertView, parent);
    }

    /**
     * Linear scan that compares host names and returns the index of the first match; title rows
     * have no server and are skipped.
     */
    public int getPositionOfServer(ServerObject s) {
        for (int i = 0; i < items.size(); i++) {
            ServerListBaseEntryItem slbei = items.get(i);
            ServerObject this_server = slbei.getServer();
            if (this_server != null) {
                if (this_server.getHostName().equals(s.getHostName())) {
                    return i;
                }
            }
        }
        return SERVER_NOT_IN_LIST;
    }

    public ServerObject getServerForPosition(int pos) {
        // Gives null when the position holds a section title.
        return items.get(pos).getServer();
    }

    /**
     * Puts every row back into its no-ping state; rows built after this use the layout without a
     * ping column.
     */
    public void clearAllPingTimes() {
        for (ServerListBaseEntryItem i : items) {
            i.clearPingTime();
        }
        notifyDataSetChanged();
    }
}
