package app.callbacks;

import com.rallerex.vyprvpn.app.troubleshoot.TroubleshootState;
import com.rallerex.vyprvpn.app.ui.MainActivity;

import app.component.ActionGlobalContactFragment;
import app.ext.ActivityNavigationKt;

/**
 * Callback with no arguments. Kind 0 opens the contact screen and any other kind moves
 * troubleshooting to START. Both paths return the same qc.k.a.
 */
public final class TroubleshootStartAction implements fd.a_2 {

    public final MainActivity activity;
    public final int kind;
    public TroubleshootStartAction(MainActivity activity, int kind) {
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
                ActivityNavigationKt.navigate(activity, new ActionGlobalContactFragment((String) null, false, true), null, 14);
                return qc.k.a;
            }
            default: {
                int marker = MainActivity.companionMarker;
                activity.getTroubleshootController().updateState(TroubleshootState.START);
                return qc.k.a;
            }
        }
    }
}
