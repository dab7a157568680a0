package ui;

import android.widget.CompoundButton;

import com.rallerex.vyprvpn.patterns.ProtocolRadioButton;

/**
 * Check listener that ProtocolRadioButton puts on its inner radio button: the card is refreshed
 * (background and focus order follow the checked state), then the card's own check listener, if
 * any, is told.
 */
public final class ProtocolRadioCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final ProtocolRadioButton view;

    public ProtocolRadioCheckListener(ProtocolRadioButton view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        view.refresh();
        CompoundButton.OnCheckedChangeListener listener = view.getCheckChangeListener();
        if (listener != null) {
            listener.onCheckedChanged(buttonView, isChecked);
        }
    }
}
