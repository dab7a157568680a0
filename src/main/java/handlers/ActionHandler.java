package handlers;

import com.rallerex.vyprvpn.app.ui.customization.ConnectionTypeItem;
import com.rallerex.vyprvpn.app.ui.customization.ConnectionTypeTvDialogFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A click on a row of the TV connection type dialog (kind 1): a type other than the one the dialog
 * opened with goes to the dialog's callback; the dialog then closes.
 */
public final class ActionHandler implements Function1<ConnectionTypeItem, Unit> {
    public final int kind;
    public final ConnectionTypeTvDialogFragment fragment;
    public final ConnectionTypeItem initial;

    public ActionHandler(int kind, ConnectionTypeTvDialogFragment fragment, ConnectionTypeItem initial) {
        this.kind = kind;
        this.fragment = fragment;
        this.initial = initial;
    }

    @Override
    public Unit invoke(ConnectionTypeItem item) {
        if (item != initial && fragment.callback != null) {
            fragment.callback.onConnectionTypeSelected(item);
        }
        fragment.dismiss();
        return Unit.INSTANCE;
    }
}
