/*
 * Feeds a non-clickable list of connection log events, one row per event. Each row shows a
 * timestamp, a bold event name in its own color, and an HTML block of whichever attributes are
 * set. setData replaces the whole list and updateColor changes the shared text color; both notify
 * the list view, which then calls getView again for the visible rows. getView reuses tagged rows
 * through a holder, and fillViewWithEventData writes every field on each call, so a reused row
 * never keeps text from an earlier event.
 */
package com.rallerex.vyprvpn.app.frontend.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.log.ConnectionLogEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ConnectionLogAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;

    private ArrayList<ConnectionLogEvent> logEvents = new ArrayList<>();

    /**
     * Maps event names to fixed name colors; it is filled once from resources in the constructor.
     */
    private Map<String, Integer> eventTextColors = new HashMap<>();
    /**
     * Color for the date and info text of every row; the name text uses eventTextColors instead.
     */
    private int currentTextColor;

    public ConnectionLogAdapter(Context context, int textColor) {
        inflater = LayoutInflater.from(context);
        currentTextColor = textColor;
        setEventTextColors(context.getResources());
    }

    private void setEventTextColors(Resources r) {
        int red = r.getColor(R.color.connect_button_red);
        int yellow = r.getColor(R.color.connect_button_yellow);
        int green = r.getColor(R.color.server_select_green);

        eventTextColors.put("Application start", green);

        eventTextColors.put("Log on", green);
        eventTextColors.put("Logon success", green);
        eventTextColors.put("Logon failure", red);

        eventTextColors.put("Log off", green);

        eventTextColors.put("Connection start", yellow);
        eventTextColors.put("Connection state", yellow);

        eventTextColors.put("Connect cancel", green);
        eventTextColors.put("Connect failure", red);
        eventTextColors.put("Connect success", green);

        eventTextColors.put("Disconnect", green);

        eventTextColors.put("Connectivity change", green);
    }

    /**
     * Notifies only when the color really changes, so a repeated call does not rebind every
     * visible row.
     */
    public void updateColor(int color) {
        if (color != currentTextColor) {
            currentTextColor = color;
            notifyDataSetChanged();
        }
    }

    /**
     * The list is kept by reference, so later changes the caller makes to it show up on the next
     * redraw.
     */
    public void setData(ArrayList<ConnectionLogEvent> logEvents) {
        this.logEvents = logEvents;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return logEvents.size();
    }

    /**
     * Every row reports itself as disabled, so the list view treats no row as clickable or
     * selectable.
     */
    @Override
    public boolean isEnabled(int i) {
        return false;
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the ConnectionLogEvent.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View rowView;
        ViewHolder viewHolder;

        // A recycled view without a tag has no holder, so it is treated like a missing view and a
        // fresh row is inflated.
        if (convertView == null || convertView.getTag() == null) {
            rowView = inflater.inflate(R.layout.listitem_connection_log, null, false);

            viewHolder = new ViewHolder();
            viewHolder.date = (TextView) rowView.findViewById(R.id.log_event_date);
            viewHolder.name = (TextView) rowView.findViewById(R.id.log_event_name);
            viewHolder.info = (TextView) rowView.findViewById(R.id.log_event_info);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        fillViewWithEventData(viewHolder, logEvents.get(position));

        return rowView;
    }

    private void fillViewWithEventData(ViewHolder viewHolder, ConnectionLogEvent event) {
        // "hh" is a 12-hour hour followed by an AM/PM marker. The zone short name follows
        // daylight time at the event's moment.
        Date eventDate = new Date(event.getTime());
        String dateTime = (String) DateFormat.format("yyyy-MM-dd hh:mm:ss a ", eventDate);
        TimeZone timeZone = TimeZone.getDefault();
        dateTime += timeZone.getDisplayName(timeZone.inDaylightTime(eventDate), TimeZone.SHORT, Locale.getDefault());

        viewHolder.date.setText(dateTime);
        viewHolder.date.setTextColor(currentTextColor);

        viewHolder.name.setText(Html.fromHtml("<b>" + event.getName() + "</b>"));
        // Every event name must be a key of eventTextColors, because get returns null for any
        // other name and unboxing that to the int parameter throws a NullPointerException.
        viewHolder.name.setTextColor(eventTextColors.get(event.getName()));

        StringBuilder eventInfo = new StringBuilder();

        // The empty label makes the state value appear alone, in bold.
        addEventAttributeLine(eventInfo, "", event.getState());
        addEventAttributeLine(eventInfo, "Cause: ", event.getCause());

        // A zero duration is left out; any other value is shown with an "s" suffix.
        if (event.getDuration() != 0) {
            addEventAttributeLine(eventInfo, "Duration: ",  event.getDuration() + "s");
        }
        addEventAttributeLine(eventInfo, "User: ", event.getUser());
        addEventAttributeLine(eventInfo, "Server: ", event.getServer());
        addEventAttributeLine(eventInfo, "Protocol: ", event.getProtocol());
        addEventAttributeLine(eventInfo, "VyprVPN IP: ", event.getVyprIp());
        addEventAttributeLine(eventInfo, "User IP: ", event.getUserIp());

        // Firewall, DNS and, for auto reconnects, the back-off interval apply only to connection
        // starts; getCause must be non-null here for the equals call.
        if (event.getName().equals("Connection start")) {
            addEventAttributeLine(eventInfo, "Firewall: ", event.getFirewall());
            addEventAttributeLine(eventInfo, "DNS: ", event.getDns());
            if (event.getCause().equals(ConnectionLogEvent.ConnectionEvent.AUTO_RECONNECT)) {
                addEventAttributeLine(eventInfo, "BackOffIntervall: ", event.getBackoff());
            }
        }

        if (event.getName().equals("Connect failure")) {
            addEventAttributeLine(eventInfo, "Reason: ", event.getDisconnectReason());
            addEventAttributeLine(eventInfo, "Daemon Message: ", event.getDaemonMessage());
        }

        if (event.getDurationS() > 0) {
            String durationStr = String.valueOf(event.getDurationS());
            addEventAttributeLine(eventInfo, "Connection duration: ", durationStr + " sec");
        }

        // Hides the info view when no attribute was set, so the row collapses to just date and
        // name.
        if (eventInfo.length() > 0) {
            viewHolder.info.setVisibility(View.VISIBLE);
            viewHolder.info.setText(Html.fromHtml(eventInfo.toString()));
        } else {
            viewHolder.info.setVisibility(View.GONE);
            viewHolder.info.setText("");
        }
        viewHolder.info.setTextColor(currentTextColor);
    }

    /**
     * Skips null values and puts a <br> only between lines. For example, state "Connected", cause
     * null and user "u1" give "<b>Connected</b><br>User: <b>u1</b>".
     */
    private void addEventAttributeLine(StringBuilder eventInfo, String name, String value) {
        if (value != null) {
            if (eventInfo.length() > 0) {
                eventInfo.append("<br>");
            }

            eventInfo.append(name);
            eventInfo.append("<b>").append(value).append("</b>");
        }
    }

    /**
     * Caches the three text views of a row so that reused rows skip findViewById.
     */
    private static class ViewHolder {
        public TextView date;
        public TextView name;
        public TextView info;
    }
}
