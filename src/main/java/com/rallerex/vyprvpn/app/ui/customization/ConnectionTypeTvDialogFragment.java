/*
 * Shows a full-screen TV dialog that lists every ConnectionTypeItem in a RecyclerView and
 * preselects the entry whose key arrives in the "arg_init_connection_type" argument. onViewCreated
 * binds the view and sets the header. It then turns the stored key into an item, or null when the
 * argument is absent. That item is passed both to the ConnectionTypeAdapter and to its
 * ActionHandler click listener, and a SelectionScroller is queued on the list.
 */
package com.rallerex.vyprvpn.app.ui.customization;

import handlers.ActionHandler;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.rallerex.vyprvpn.app.R;

import java.util.Iterator;

import bindings.BindingHolder;
import kotlin.enums.EnumEntries;
import tvcustomization.ConnectionTypeAdapter;
import tvcustomization.SelectionScroller;

public final class ConnectionTypeTvDialogFragment extends Hilt_ConnectionTypeTvDialogFragment {
    public BindingHolder binding;
    public ConnectionTypeCallback callback;

    /**
     * The int argument is ignored, and construction goes through the no-argument constructor.
     */
    public ConnectionTypeTvDialogFragment(int i) {
        this();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.binding = BindingHolder.bind(view);
        BindingHolder binding = this.binding;
        ConnectionTypeItem connectionType;
        ((TextView) binding.title).setText(R.string.connection_type_header);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        Bundle arguments = this.getArguments();
        // The preselection is optional: without the argument, connectionType stays null and the
        // adapter gets no selected item.
        if (arguments != null && arguments.containsKey("arg_init_connection_type")) {
            int type = arguments.getInt("arg_init_connection_type");
            // Find the item whose key matches the stored connection type
            Iterator iterator = ConnectionTypeItem.ENTRIES.iterator();
            Object entry;
            // The do-while stops either on a matching key or, when the iterator runs out, with
            // entry set to null. A key with no matching item therefore reaches the throw below
            // instead of silently selecting nothing.
            do {
                if (!iterator.hasNext()) {
                    entry = null;
                    break;
                }
                entry = iterator.next();
            } while (((ConnectionTypeItem) entry).key != type);
            connectionType = (ConnectionTypeItem) entry;
            if (connectionType == null) {
                String message = "No ConnectionTypeItem value for the key " + type;
                throw new IllegalArgumentException(message);
            }
        } else {
            connectionType = null;
        }
        EnumEntries<ConnectionTypeItem> entries = ConnectionTypeItem.ENTRIES;
        ConnectionTypeAdapter adapter = new ConnectionTypeAdapter(entries, connectionType);
        // The same resolved item, possibly null, is given to both the adapter and the click
        // handler, so both start from one selection.
        adapter.clickListener = new ActionHandler(1, this, connectionType);
        ((RecyclerView) binding.list).setLayoutManager(layoutManager);
        SimpleItemAnimator animator = new DefaultItemAnimator();
        // Turning off change animations stops rows that are rebound in place from cross-fading.
        animator.setSupportsChangeAnimations(false);
        ((RecyclerView) binding.list).setItemAnimator(animator);
        ((RecyclerView) binding.list).setAdapter(adapter);
        ((RecyclerView) binding.list).post((Runnable) (new SelectionScroller(0, layoutManager, connectionType)));
    }

    public ConnectionTypeTvDialogFragment() {
    }
}
