package callbacks;

import android.widget.CompoundButton;

import com.rallerex.vyprvpn.app.ui.FeatureFragment;

/**
 * The header switch of a feature page (kind 0): shows the switch's text for the new state and
 * hands the state to the page.
 */
public final class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final Object target;
    public final int kind;

    public ToggleCheckedListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        FeatureFragment fragment = (FeatureFragment) target;
        fragment.updateToggleText(isChecked);
        fragment.onToggleChanged(isChecked);
    }
}
