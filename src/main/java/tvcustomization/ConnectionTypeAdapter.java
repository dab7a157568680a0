/*
 * Binds a list of connection types to text rows, one per item. Each row shows its item's title,
 * and a click passes that item to clickListener.
 */
package tvcustomization;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.ui.customization.ConnectionTypeItem;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * The rows of the TV connection type dialog: one focusable row per type, the selected one marked;
 * a click goes to clickListener.
 */
public final class ConnectionTypeAdapter extends RecyclerView.Adapter<ConnectionTypeAdapter.ViewHolder> {
    public final List<ConnectionTypeItem> items;
    public final ConnectionTypeItem selected;
    /**
     * Set after construction and read at click time, so a listener set after binding still gets
     * clicks; while null, clicks do nothing.
     */
    public Function1<ConnectionTypeItem, ?> clickListener;

    public ConnectionTypeAdapter(List<ConnectionTypeItem> items, ConnectionTypeItem selected) {
        this.items = items;
        this.selected = selected;
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public ViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast needs item_settings_tv's root to be a TextView; the row is not attached here,
        // because the RecyclerView adds it itself.
        return new ViewHolder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_tv, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ConnectionTypeItem item = items.get(position);
        holder.textView.setText(item.titleRes);
        // Compared by identity: an item equal to selected but not the same object is not marked.
        holder.textView.setSelected(item == selected);
        // The listener is replaced on every bind, so a recycled row never keeps the click of the
        // item it showed before.
        holder.textView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.invoke(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so changes to it show only once the adapter is notified.
        return items.size();
    }
}
