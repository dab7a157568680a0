package app.callbacks;

import com.rallerex.vyprvpn.app.troubleshoot.TroubleshootState;
import com.rallerex.vyprvpn.app.ui.MainActivity;

import app.component.ActionGlobalPlansFragment;
import app.ext.ActivityNavigationKt;

/**
 * Callback with no arguments. Kind 0 opens the plans screen with argument 0 and any other kind
 * resets troubleshooting to NONE. Both return qc.k.a.
 */
public final class TroubleshootResetAction implements fd.a_2 {

    public final MainActivity activity;
    public final int kind;
    public TroubleshootResetAction(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0: {
                int marker = MainActivity.companionMarker;
                ActivityNavigationKt.navigate(activity, new ActionGlobalPlansFragment(0), null, 14);
                return qc.k.a;
            }
            default: {
                int marker = MainActivity.companionMarker;
                activity.getTroubleshootController().updateState(TroubleshootState.NONE);
                return qc.k.a;
            }
        }
    }
}
