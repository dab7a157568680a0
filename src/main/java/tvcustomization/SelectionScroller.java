package tvcustomization;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.rallerex.vyprvpn.app.ui.customization.ConnectionTypeItem;

/**
 * Posted once the TV connection type list is laid out (kind 0): scrolls to the selected type, or
 * the first row without one, and gives that row focus.
 */
public final class SelectionScroller implements Runnable {
    public final int kind;
    public final LinearLayoutManager layoutManager;
    public final ConnectionTypeItem selected;

    public SelectionScroller(int kind, LinearLayoutManager layoutManager, ConnectionTypeItem selected) {
        this.kind = kind;
        this.layoutManager = layoutManager;
        this.selected = selected;
    }

    @Override
    public void run() {
        int position = selected == null ? 0 : ConnectionTypeItem.ENTRIES.indexOf(selected);
        layoutManager.scrollToPosition(position);
        View row = layoutManager.findViewByPosition(position);
        if (row != null) {
            row.requestFocus();
        }
    }
}
