/*
 * Represents one server row and its live ping display. inflateView builds a new row view on every
 * call, choosing the layout by whether a ping is known, and keeps it in thisView; setPingTime then
 * colors and reveals the ping column on that same view, animating it in the first time. Tapping
 * the star flips the favorite flag in the database and reports the new value to the
 * FavoritesHolder. compareTo puts the fastest-server entry first and orders the rest by name.
 */
package com.rallerex.vyprvpn.app.frontend.ui.serverselector;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.datamodel.database.DatabaseWrapper;
import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;
import com.rallerex.vyprvpn.app.service.data.UriConverter;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ServerListEntryItem implements ServerListBaseEntryItem, Comparable<ServerListEntryItem> {
    private static final int NO_METER = -100; // sentinel: no ping time measured yet
    /**
     * Last view built by inflateView; setPingTime updates it in place. It is null until the row is
     * first shown, and then only the stored values change.
     */
    private ViewGroup thisView;
    private boolean selected;
    /**
     * Assigned by setPingTime, so it is non-null whenever pingTimeMs holds a measurement, which is
     * the only time the ping views read it.
     */
    private BkColor bkColor;
    private int pingTimeMs = NO_METER;
    public ServerObject server;
    private ImageLoader imageLoader;
    private DatabaseWrapper dbWrapper;
    private FavoritesHolder holder;

    private final Context context;

    /**
     * Row backgrounds: green, yellow and red grade ping times, and blue marks the selected row.
     */
    public enum BkColor {
        GREEN(R.color.server_select_green),
        YELLOW(R.color.server_select_yellow),
        RED(R.color.server_select_red),
        BLUE(R.color.server_select_blue);

        private final int colorId;
        BkColor(int colorId) {
            this.colorId = colorId;
        }

        public int getColorId() {
            return colorId;
        }
    }
    public String getRegion(){
        return server.getRegion();
    }
    public String getName(){
        return server.getName();
    }
    /**
     * The image loader and database wrapper come from the application singleton; select makes the
     * row draw with the blue background.
     */
    public ServerListEntryItem(ServerObject s, Context context, FavoritesHolder f, boolean select)
    {
        server = s;
        this.context = context;
        imageLoader = VpnApplication.getInstance().getImageLoader();
        dbWrapper = VpnApplication.getInstance().getDatabaseWrapper();
        holder = f;
        selected = select;

    }

    @Override
    public View inflateView(LayoutInflater inflater, View convertView, ViewGroup parent) {
       // The layout with a ping column is used only once a ping has been set; convertView is
       // ignored, so every call creates a new view.
       if(pingTimeMs == NO_METER) {
           thisView = (ViewGroup)inflater.inflate(R.layout.server_list_item_entry, null);
       } else {
           thisView = (ViewGroup)inflater.inflate(R.layout.server_list_item_entry_ping, null);
       }
        if (selected){
            thisView.setBackgroundColor(context.getResources().getColor(BkColor.BLUE.getColorId()));
        }
       // Animates child layout changes, such as the ping column appearing.
       LayoutTransition transition = new LayoutTransition();
       thisView.setLayoutTransition(transition);
       TextView textView = (TextView) thisView.findViewById(R.id.server_name);
       textView.setText(server.getName());

       //download and display the flag
       ImageView img = (ImageView) thisView.findViewById(R.id.flag_drawable);
       // The flag URL is converted by UriConverter and then loaded into the ImageView
       // asynchronously by Universal Image Loader.
       imageLoader.displayImage(UriConverter.getInstance().convertUri(server.getFlagUrl()), img);

        if (pingTimeMs != NO_METER){
            // Restores a known ping on the rebuilt view without animation.
            addPingTimeView(thisView, false);
        }


        ImageView star = (ImageView) thisView.findViewById(R.id.star_drawable);
        // The fastest-server entry, recognised by its localized display name, gets no favorite
        // star.
        if(server.getName().equals(context.getString(R.string.fastestserver_fastest_server))){
            star.setVisibility(View.INVISIBLE);
        } else {


            // The star image reflects the favorite flag stored in the database at the moment the
            // view is built.
            star.setImageResource(dbWrapper.checkifServerIsFavorite(server)? R.drawable.favorite_star_active : R.drawable.favorite_star_inactive);

            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the current flag from the database at tap time instead of caching it,
                    // then stores and reports the inverse.
                    boolean newFavoriteStatus = dbWrapper.checkifServerIsFavorite(server) ? false : true;
                    dbWrapper.setServerFavorite(server, newFavoriteStatus);
                    holder.FavoriteStatusChangedForServer(server, newFavoriteStatus);

                }
            });
        }
        return thisView;
    }

    /**
     * addSubView is true only for the first measurement after construction or clearPingTime, so
     * the column animates in once and later calls only relabel and recolor it. Example: 80 gives
     * GREEN, 150 gives YELLOW, and 250 or -1 give RED.
     */
    public void setPingTime(int pingTimeMs){
        boolean addSubView = false;
        if (this.pingTimeMs == NO_METER) {
            addSubView = true;
        }

        this.pingTimeMs = pingTimeMs;
        // -1 marks a failed measurement, shown in red with a dash; the boundaries are 100 and 200
        // ms, so 100 to 199 is yellow.
        if (this.pingTimeMs == -1 || this.pingTimeMs >= 200) {
            bkColor = BkColor.RED;
        } else if (this.pingTimeMs < 100) {
            bkColor = BkColor.GREEN;
        } else {
            bkColor = BkColor.YELLOW;
        }

        if (addSubView) {
            addPingTimeView(thisView, true);
        } else {
            updatePingTimeView(thisView);
        }
    }

    /**
     * Sets the ping text and color on ping_time if the group contains it, then paints
     * ping_time_layout in the same color. Since findViewById also matches the group itself,
     * passing the layout paints the layout; if neither is found, the group itself is painted.
     */
    private void updatePingTimeView(ViewGroup itemView) {
        int color = context.getResources().getColor(bkColor.getColorId());

        if (itemView != null) {
            LinearLayout rl = (LinearLayout) itemView.findViewById(R.id.text_layout);
            TextView ping = (TextView) itemView.findViewById(R.id.ping_time);
            if (ping != null) {
                ping.setText((pingTimeMs == -1) ? "-" : ""+pingTimeMs);
                ping.setBackgroundColor(color);
            }
            View v = itemView.findViewById(R.id.ping_time_layout);
            if (v == null)
                v = itemView;
            v.setBackgroundColor(color);
        }
    }

    /**
     * Receives the whole row but colors only its ping_time_layout child and makes it visible. With
     * animate, the column slides in from 50 pixels to the left over one second while the text
     * block slides right by the column's width over 750 ms; setFillAfter keeps both at their end
     * positions.
     */
    private void addPingTimeView(ViewGroup itemView, boolean animate) {
        if (itemView != null){
           RelativeLayout to = (RelativeLayout) itemView.findViewById(R.id.ping_time_layout);
           LinearLayout tol = (LinearLayout) itemView.findViewById(R.id.text_layout);
           updatePingTimeView(to);

           if(animate&&itemView!=null) {
               TranslateAnimation a = new TranslateAnimation(-50, 0, 0, 0);
               a.setDuration(1000);
               a.setFillAfter(true);
               TranslateAnimation b = new TranslateAnimation(0, to.getWidth(), 0, 0);
               b.setDuration(750);
               b.setFillAfter(true);
               tol.setAnimation(b);
               to.setAnimation(a);
           }
            to.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the fastest-server entry ahead of all others, then compares names with
     * String.compareTo, which is case-sensitive. Example: Berlin sorts before amsterdam because
     * uppercase letters compare lower.
     */
    @Override
    public int compareTo(ServerListEntryItem another) {
        if(getName().equals(context.getString(R.string.fastestserver_fastest_server))){
            return -1;
        } else if(another.getName().equals(context.getString(R.string.fastestserver_fastest_server))){
            return 1;
        } else {
            return getName().compareTo(another.getName());
        }
    }

    @Override
    public String hostNameForSpeedTest() {
        return server.getHostName();
    }

    @Override
    public ServerObject getServer() {
        return server;
    }

    @Override
    public void clearPingTime() {
        // Only resets the value; bkColor and any existing view keep the old ping until inflateView
        // rebuilds the row.
        pingTimeMs = NO_METER;
    }
}
