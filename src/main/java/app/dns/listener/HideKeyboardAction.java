/*
 * A no-argument Kotlin function that hides the soft keyboard for one of the fragment's two DNS
 * text fields, chosen by the flag given at construction. invoke reads the field from the
 * fragment's binding on each call, passing its context and edit text to AppDialogs.
 */
package app.dns.listener;

import android.content.Context;

import com.rallerex.vyprvpn.app.ui.dns.DnsFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.util2.AppDialogs;

/**
 * Hides the keyboard for one of the two DNS input fields on the DNS fragment.
 */
public final class HideKeyboardAction implements Function0<Unit> {
    public final DnsFragment dnsFragment;
    public final boolean useSecondField;

    /**
     * Note the argument order: the flag comes first; true targets the secondary field, false the
     * primary one.
     */
    public HideKeyboardAction(final boolean useSecondaryField, final DnsFragment dnsFragment) {
        this.useSecondField = useSecondaryField;
        this.dnsFragment = dnsFragment;
    }

    @Override
    public Unit invoke() {
        if (!useSecondField) {
            AppDialogs appDialogs = AppDialogs.INSTANCE;
            Context context = dnsFragment.getBinding2().primaryTextField.getContext();
            appDialogs.hideKeyboard(context, dnsFragment.getBinding2().primaryTextField.getEditText());
        } else {
            AppDialogs appDialogs = AppDialogs.INSTANCE;
            Context context = dnsFragment.getBinding2().secondaryTextField.getContext();
            appDialogs.hideKeyboard(context, dnsFragment.getBinding2().secondaryTextField.getEditText());
        }
        return Unit.INSTANCE;
    }
}
