/*
 * Section header row that shows a fixed title and takes no clicks. It reports NO_SPEED_TEST and a
 * null server, which is how getPositionOfServer skips it.
 */
package com.rallerex.vyprvpn.app.frontend.ui.serverselector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;

public class ServerListTitleItem implements ServerListBaseEntryItem {

    private final String title;
    public ServerListTitleItem(String title) {
        this.title = title;
    }

    /**
     * Reuses convertView only when it contains the section text view, which marks an earlier
     * header; any other view, such as a recycled server row, leads to a new header view being
     * inflated.
     */
    @Override
    public View inflateView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // do we have a view already?
        if (convertView!=null) { // is the view the right one?
            TextView sll = ((TextView)convertView.findViewById(R.id.list_item_section_text));
            if (sll!=null) { // good!
                sll.setText(title);
                return convertView;
            }
        }
        View thisView = inflater.inflate(R.layout.server_list_item_section, null);
        TextView textView = ((TextView)thisView.findViewById(R.id.list_item_section_text));
        textView.setText(title);

        // don't respond to touches
        thisView.setEnabled(false);
        thisView.setOnClickListener(null);
        convertView = thisView;
        return convertView;
    }

    @Override
    public String hostNameForSpeedTest() {
        // Tells callers this row has nothing to ping.
        return NO_SPEED_TEST;
    }

    @Override
    public ServerObject getServer() {
        return null;
    }

    @Override
    public void clearPingTime() {
        //section titles don't have ping times anyway..
    }
}
