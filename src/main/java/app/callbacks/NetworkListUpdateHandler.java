package app.callbacks;

import androidx.activity.OnBackPressedCallback;

import com.rallerex.vyprvpn.app.ui.BaseFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The back-press handler BaseFragment registers for its view (kind 0): it hands the back press to
 * the fragment's registerListeners().
 */
public final class NetworkListUpdateHandler implements Function1<OnBackPressedCallback, Unit> {
    public final int kind;
    public final Object target;

    public NetworkListUpdateHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Unit invoke(OnBackPressedCallback callback) {
        ((BaseFragment) target).registerListeners();
        return Unit.INSTANCE;
    }
}
