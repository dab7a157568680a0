/*
 * Handles changes of the header switch. It reports the new state to the fragment's onToggled,
 * resets the header's on/off text and color, and asks the adapter to rebind the search row.
 */
package app.perapp.ui;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.ui.cpa.ConnectionPerAppFragment;

/**
 * Reports the header switch state and updates the header toggle text
 */
public final class ToggleCheckedListener
        implements CompoundButton.OnCheckedChangeListener {

    /**
     * Stored as the callbacks interface, although the constructor takes the fragment itself.
     */
    public final ConnectionPerAppAdapter.PerAppCallbacks callbacks;
    public final ConnectionPerAppAdapter.ToggleViewHolder holder;
    public final ConnectionPerAppAdapter adapter;

    public ToggleCheckedListener(
            ConnectionPerAppFragment callbacks,
            ConnectionPerAppAdapter.ToggleViewHolder holder,
            ConnectionPerAppAdapter adapter
    ) {
        this.callbacks = callbacks;
        this.holder = holder;
        this.adapter = adapter;

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The fragment is told first. The enabled field is not changed here, so the rebound search
        // row reflects the switch only if enabled has already been updated by then.
        callbacks.onToggled(isChecked);
        TextView toggleText = holder.toggleText;
        toggleText.setText(isChecked ? R.string.on : R.string.off);
        toggleText.setTextColor(adapter.application.getColor(R.color.white));
        // Position 1 is the search row, so its enabled state and text are bound again.
        adapter.notifyItemChanged(1);
    }
}
