package ui;

import android.widget.CompoundButton;

import com.rallerex.vyprvpn.patterns.MultiLineRadioButton;

/**
 * Check listener that MultiLineRadioButton puts on its inner radio button: the row's background
 * follows the checked state, then the row's own check listener, if any, is told.
 */
public final class MultiLineRadioCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final MultiLineRadioButton view;

    public MultiLineRadioCheckListener(MultiLineRadioButton view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        view.updateBackground(isChecked);
        CompoundButton.OnCheckedChangeListener listener = view.checkChangeListener;
        if (listener != null) {
            listener.onCheckedChanged(buttonView, isChecked);
        }
    }
}
