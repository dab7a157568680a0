package app.callbacks;

import android.view.View;

import com.rallerex.vyprvpn.app.ui.BaseFragment;
import com.rallerex.vyprvpn.patterns.ConnectionTypeRadioButton;
import com.rallerex.vyprvpn.patterns.ProtocolRadioButton;

import kotlin.jvm.functions.Function1;
import ui.WebPageDialog;

/**
 * One click listener type for several views; the kind decides how target is cast and what runs.
 * Kind 0 is a screen's title bar icon, which goes back as the screen's back press does. Kind 2
 * opens the end user licence agreement over the About screen. Kind 5 hands a connection type option
 * to its onClick function. Any other kind checks a protocol option.
 */
public final class LicenseClickListener implements View.OnClickListener {

    public final Object target;
    public final int kind;

    public LicenseClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((BaseFragment) target).registerListeners();
                return;
            case 2:
                // The same terms page the TV licence screen shows as a QR code.
                new WebPageDialog(view.getContext(), "https://www.company.example/terms").show();
                return;
            case 5: {
                ConnectionTypeRadioButton button = (ConnectionTypeRadioButton) target;
                // An option with no onClick function set ignores the click.
                Function1<ConnectionTypeRadioButton, kotlin.Unit> onClick = button.getOnClick();
                if (onClick != null) {
                    onClick.invoke(button);
                }
                return;
            }
            default:
                // Checking the radio runs the option's check listener.
                ((ProtocolRadioButton) target).setChecked(true);
                return;
        }
    }
}
