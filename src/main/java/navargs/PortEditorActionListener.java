package navargs;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.databinding.PortViews;

/**
 * Presses the port screen's apply button when the "Done" action is used and the button is
 * enabled.
 */
public final class PortEditorActionListener implements TextView.OnEditorActionListener {
    public final PortViews binding;

    public PortEditorActionListener(final PortViews binding) {
        this.binding = binding;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE && binding.applyButton.isEnabled()) {
            binding.applyButton.callOnClick();
            return true;
        }
        return false;
    }
}
