/*
 * Keeps its own copy of a flat row list that mixes group headers and servers, and picks one of two
 * view types and layouts for each row by its class. setItems swaps in a new copy and redraws
 * everything. A tap on a server row saves the choice to the user settings through select(), then
 * finishes the hosting activity when the context is one.
 */
package com.rallerex.vyprvpn.app.frontend.ui.serverlist;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.datamodel.model.ServerInfo;
import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server list's rows (written from its caller, ServerSelectActivity): group headers and
 * servers with their ping. Tapping a server makes it the targeted server and closes the list.
 */
public class ServerListAdapter extends RecyclerView.Adapter<ServerListAdapter.ViewHolder> {
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_SERVER = 1;

    private final Context context;
    public List<ServerListItem> items;

    public ServerListAdapter(Context context, List<ServerListItem> items) {
        this.context = context;
        // Copies the list, so later changes to the caller's list do not reach the adapter until
        // setItems is called.
        this.items = new ArrayList<>(items);
    }

    public void setItems(List<ServerListItem> newItems) {
        items = new ArrayList<>(newItems);
        notifyDataSetChanged();
    }

    /** The row of the given server (matched by id), or -1. */
    public int indexOf(ServerInfo server) {
        for (int i = 0; i < items.size(); i++) {
            ServerInfo info = items.get(i).getServerInfo();
            // Group rows return null server info and are skipped, as are servers without an id. A
            // server argument with a null id matches nothing.
            if (info != null && info.id != null && info.id.equals(server.id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof ServerGroupItem ? TYPE_GROUP : TYPE_SERVER;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_GROUP ? R.layout.server_list_item_section : R.layout.server_list_item_entry;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ServerListItem item = items.get(position);
        if (item instanceof ServerGroupItem) {
            ((TextView) holder.itemView.findViewById(R.id.list_item_section_text)).setText(item.getName());
            holder.itemView.setOnClickListener(null);
            return;
        }
        // Any row that is not a group must be a ServerItem for this cast. Its ping shows as empty
        // text while unmeasured and otherwise as, for example, "42 ms".
        final ServerItem serverItem = (ServerItem) item;
        ((TextView) holder.itemView.findViewById(R.id.server_name)).setText(serverItem.getName());
        ((TextView) holder.itemView.findViewById(R.id.ping_time))
                .setText(serverItem.ping == ServerItem.NO_PING ? "" : serverItem.ping + " ms");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(serverItem);
            }
        });
    }

    private void select(ServerItem item) {
        UserSettingsWrapper settings = UserSettingsWrapper.getInstance(context);
        // The fastest flag is saved on every tap. For a fastest row, the previously targeted
        // server is left unchanged.
        settings.setFastestServerSelected(item.fastest);
        if (!item.fastest) {
            // Both the name and the base name take the server's name; host, address and region are
            // copied from the same ServerInfo.
            ServerObject target = new ServerObject();
            target.setName(item.server.name);
            target.setBaseName(item.server.name);
            target.setHostName(item.server.hostname);
            target.setIpAddress(item.server.address);
            target.setRegion(item.server.region);
            settings.setCurrentlyTargettedServer(target);
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
