/*
 * Instances are handed to code expecting a Kotlin Function0; invoke reads the activity and kind
 * stored at construction, so repeated calls repeat the same action.
 */
package app.callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.rallerex.vyprvpn.app.troubleshoot.TroubleshootState;
import com.rallerex.vyprvpn.app.ui.MainActivity;

import app.component.ActionGlobalPlansFragment;
import app.ext.ActivityNavigationKt;

/**
 * Callback with no arguments. Kind 0 opens the plans screen with argument 0 and any other kind
 * resets troubleshooting to NONE. Both return Unit.
 */
public final class TroubleshootResetAction implements Function0<Unit> {

    public final MainActivity activity;
    public final int kind;
    public TroubleshootResetAction(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Unit invoke() {
        int kind = this.kind;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0: {
                // Uses the same navigate helper as the other listeners, passing null and 14 after
                // the directions.
                ActivityNavigationKt.navigate(activity, new ActionGlobalPlansFragment(4), null, 14);
                return Unit.INSTANCE;
            }
            default: {
                // The reset is written to the activity's global state manager; nothing is stored
                // in this object.
                activity.getGlobalStateManager().setTroubleshootState(TroubleshootState.NONE);
                return Unit.INSTANCE;
            }
        }
    }
}
