package app.callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.rallerex.vyprvpn.app.troubleshoot.TroubleshootState;
import com.rallerex.vyprvpn.app.ui.MainActivity;

import app.component.ActionGlobalContactFragment;
import app.ext.ActivityNavigationKt;

/**
 * Callback with no arguments. Kind 0 opens the contact screen and any other kind moves
 * troubleshooting to START. Both paths return the same Unit.
 */
public final class TroubleshootStartAction implements Function0<Unit> {

    public final MainActivity activity;
    public final int kind;
    public TroubleshootStartAction(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Unit invoke() {
        int kind = this.kind;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0: {
                ActivityNavigationKt.navigate(activity, new ActionGlobalContactFragment((String) null, false, true), null, 14);
                return Unit.INSTANCE;
            }
            default: {
                activity.getGlobalStateManager().setTroubleshootState(TroubleshootState.START);
                return Unit.INSTANCE;
            }
        }
    }
}
